/*
 * Runs one web-service request through the transaction engine and returns a reply string.
 * doService maps the transaction name to a flow through webServTransMap, takes a per-flow lock,
 * fetches the flow and its context, unformats the request into the context, executes the flow and
 * formats the context into the reply. The public hooks preProcess, handleResponse and
 * handlerRespString are where a subclass acts before execution, rewrites a good reply or shapes an
 * error reply. The finally block releases the lock, the online count and the context on every
 * path.
 */
package com.welbera.cbif.cbi.webservice;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.etp.base.TransactionFlow;

/**
 * <p>描述: 提供基本WebServiceHandler的默认实现，可以直接使用，也可以通过继承扩充实现。</p>
 * 缺省先在webServTransMap.properties文件中查找transName映射的交易流程，如果没有，则直接使用transName作为交易流程名
 */
public class WebServiceDefaultAdaptor implements WebServiceHandler {
    public WebServiceDefaultAdaptor() {
    }

    /**
     * 在调用交易引擎完成交易并格式化响应报文后调用，可对响应报文进行加工
     * @param transName 交易名
     * @param respText 格式化后的响应报文
     * @return 最终返回的响应报文
     */
    public String handleResponse(String transName, String respText){
    	// The default passes the formatted reply through unchanged.
    	return respText;
    }
    
    /**
     * 在交易执行前调用
     * @param transName 交易名
     * @param context 交易上下文
     */
    public void preProcess(String transName, Context context) throws ETPException{
    }
    
    /**
     * 在抛出异常时调用，执行用户格式化出错响应
     * @param context 交易上下文，可能为空
     * @param e 异常
     * @return 出错响应
     */
    public String handlerRespString(Context context, Exception e){
    	// Every exception raised in doService ends here, so its message becomes the whole reply;
    	// context is null when the failure came before the flow was fetched.
    	return "ERROR:"+e.getMessage();
    }
    
    /**
     * 响应请求，返回响应
     * @param transName 交易名，先按webServTransMap.properties查找映射的交易流程，没有则直接作为交易流程名
     * @param requestData  请求字符串
     * @return String 响应字符串
     */
    public String doService(String transName, String requestData) {
        TransactionFlow transactionFlow = null;
        Context context = null;
    	String transFlowName = null;
        String result = "";
        boolean isLocked = false;
        // Counted before the try so that the matching onlineCountReduce in finally runs on every
        // path, early failures included.
        ETPConstance.onlineCountPlus();
        try {
            // Resolve the transaction flow name from transName
            transFlowName = getTransMapProperty("Flow_"+transName);
            // With no Flow_ entry the name itself is the flow, e.g. transName "q01" looks up key
            // "Flow_q01" and falls back to flow "q01".
            if(transFlowName == null)transFlowName = transName;
            if (transFlowName == null || "".equals(transFlowName))
                throw new ETPException("transName not found in requestParams or "
                                       + "webServTransMap.properties!");
            
            try{
            	ETPConstance.transactionLock(transFlowName);
            	// Set only after the lock call returns, so finally never unlocks a flow this call
            	// did not lock.
            	isLocked = true;
            }catch(ETPException ee){
            	throw ee;
            }

        	// create a transaction object and run it.
        	synchronized (this) {
        		transactionFlow = 
              (TransactionFlow) ETPObjectFactory.getETPObjectFactory().
              getTransactionFlow(transFlowName);
        		if (transactionFlow == null) {
        			throw new ETPException(
        				"Faild to get transFlow[" + transFlowName + "]");
        		}
        		context = transactionFlow.getContext();
        	}
            // Runs after the context exists but before the request is unformatted into it.
            this.preProcess(transName, context);
        	FormatElement reqFormat = findFormatElement(transactionFlow, transName, "ReqFmt");
        	if(reqFormat == null)
        		throw new ETPException("[WebServReqFmt] is not defined in Transaction or ResourceBundle!");
        	reqFormat.unformat(requestData, context);

            // begin any transaction
            transactionFlow.execute(context);
            // A flow can record its failure in the context under "transException" instead of
            // throwing; a missing key means success, while a present one is rethrown so it takes
            // the error path.
            TransactionFailException rte = null;
            try {
            	rte = (TransactionFailException) 
            		context.getValueAt("transException");
            }
            catch (ETPObjectNotFoundException e0) {
            	//ignore...
            }
            
            if (rte != null) {
                throw rte;
            }
        	FormatElement respFormat = findFormatElement(transactionFlow, transName, "RespFmt");
        	if(respFormat == null)
        		throw new ETPException("[WebServRespFmt] is not defined in Transaction or ResourceBundle!");

            result = (String) respFormat.format(context);
            // The monitor sees the formatted reply before handleResponse may change it.
            ETPConstance.sendMessageToMonitor("功能码[" + transName + "]执行结果：" + result);
            result = this.handleResponse(transName, result);
            
        } catch (Exception e) {
        	result = this.handlerRespString(context, e);
        } finally {
            // Order is unlock, lower the online count, then close the context.
            if(isLocked) ETPConstance.transactionUnlock(transFlowName);
            ETPConstance.onlineCountReduce();
            if (context != null) {
                context.close();
            }
        }
        
        return result;
    }    

	// Looks up the format in the flow first, then through webServTransMap.properties
	private FormatElement findFormatElement(TransactionFlow trans, String transName, String fmtFlag){
		FormatElement reqFormat = null;
		String fmtName = "WebServReqFmt";
		// Only "RespFmt" selects "WebServRespFmt"; any other flag falls back to the request name.
		if("RespFmt".equals(fmtFlag)) fmtName = "WebServRespFmt";
        reqFormat = (FormatElement)trans.getFormatElement(fmtName);
        if(reqFormat == null){
        	try{
        		// The fallback key is the flag joined to the transaction name, e.g. "ReqFmt_q01";
        		// any failure here leaves null, which doService turns into an ETPException.
        		fmtName = getTransMapProperty(fmtFlag + "_" + transName);
        		reqFormat = ETPObjectFactory.getETPObjectFactory().getFormatElement(fmtName);
        	}catch(Exception _e){
        		// leave the format unresolved
        	}
        }
        
        return reqFormat;
	}
	
	private static String getTransMapProperty(String orgRequestUri){
		// The caller treats a null result as "no mapping".
		return ETPConfigs.getETPConfigs().getPropertyMessage("webServTransMap", orgRequestUri);
	}
}

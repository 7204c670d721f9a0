/*
 * Runs one MQ message through a transaction flow and returns the reply text. An optional 3-digit
 * length prefix gives the transaction code, and the rest of the message is the input. The code is
 * mapped to a flow name, that flow is locked, and its flow and context are taken from the factory.
 * The input is unformatted into the context with MQReqFmt, the flow runs, and the reply comes from
 * MQRespFmt. Subclasses change the behaviour through the hook methods. The finally block always
 * releases the lock, lowers the online count and closes the context.
 */
package com.welbera.cbif.cbi.mq;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.etp.base.TransactionFlow;

/**
 * MQ消息处理接口的默认实现类<br>
 * 此类实现提供了MQMessageHandler接口的默认逻辑实现，
 * 以达到同个语法来描述消息处理和应答<br>
 * @see MQMessageHandler
 */
public class MQMessageHandlerDefaultImpl implements MQMessageHandler{

	/**
	 * <p>从MQ消息字符串中获取交易码</p>
	 * @param  message consumed string
	 */
	public String analyseTransCode(String message){
		// Used whenever the message has no usable length prefix, or a prefix of zero.
		return "unDefinded";
	}
	/**
	 *<p>根据交易码获取交易流名称</p>
	 * @param transCode 交易码
	 * @throws ETPException
	 */
	public String getTransName(String transCode) throws ETPException{
		// Default mapping makes the transaction code itself the flow name.
		return transCode;
	}
	
	/**
	 * <p>初始化Context，可以将消息的相关上下文设置到Context中<br>
	 * 任何在预处理、被调交易流和后处理中都可以通过context。getValueAt或getValue()对应方法获取到
	 * <p>
	 * @param transCode
	 * @param context
	 * @throws ETPException
	 */
	public void preProcess(String transCode,Context context) throws ETPException{
	}
	
	public String handlerRespString(Context context,Exception e) {
		// Error reply for any failure in execute; context is null if the failure came before the
		// flow was fetched.
		return "ERROR:"+e.getMessage();
	}
	public String handleResponse(String transCode,String respString){
		return respString;
	}
	/**
	 * 业务上，在处理消息返回之前，可以通过context进行一系列的中间处理
	 * 例如，处理消息返回状态等
	 * 
	 * @param message MQ消息内容
	 */
	public String execute(String message) {
	
		// Width of the numeric length prefix.
		int transetp = 3;
		String transCode = null;
		String inputMessage;
		Context currentContext = null;
		String transName = null;
		boolean locked = false;

		try{
			// For "005ABCDEpayload", len is 5, the code is "ABCDE" and the input is "payload"; for
			// "000payload" the code comes from analyseTransCode.
			int len = Integer.parseInt(message.substring(0,transetp));
			//获取交易码
			if(len == 0){	
				transCode = analyseTransCode(message);
			}else{
				transCode = message.substring(transetp,transetp+len);
			}
			inputMessage = message.substring(transetp+len);
		}
		catch(NumberFormatException | IndexOutOfBoundsException e){
			transCode = analyseTransCode(message);
			inputMessage = message;
		}
		String retVal = null;
		//业务交易计数+1
		ETPConstance.onlineCountPlus();
		
		// The count was raised before this try, so the finally block lowers it on every path.
		try {
			//获取交易流名称
			transName = getTransName(transCode);
				try{
					ETPConstance.transactionLock(transName);
					// Set only after the lock is held, so finally never unlocks a flow it did not
					// lock; a lock failure goes on to handlerRespString.
					locked = true;
				}
				catch(ETPException ex){
					throw ex;
				}

			// Flow lookup is serialized on this handler instance; everything after it runs outside
			// the monitor.
			TransactionFlow rootTransFlow = null;
			//锁住当前对象
			synchronized(this){
				//获取TransactionFlow
				rootTransFlow = ETPObjectFactory.getETPObjectFactory().
							getTransactionFlow(transName);
				if(rootTransFlow == null)
					throw new ETPException("Faild to get transFlow["+transName+"]");
				currentContext = rootTransFlow.getContext();
				
			}
			//执行预处理
			//将消息的相关上下文设置到Context中,可以通过context.getValueAt(varName)			
			preProcess(transCode,currentContext);

				//请求格式转换
				FormatElement reqFormat = 
					rootTransFlow.getFormatElement("MQReqFmt");
				//应答格式转换
				FormatElement respFormat = 
					rootTransFlow.getFormatElement("MQRespFmt");
				// Only the request format is checked before the flow runs; a missing response
				// format fails after the flow has already executed.
				if(reqFormat == null)
					throw new ETPException("[MQReqFmt] is not defined in Transaction!");
			    //执行请求格式转换
				reqFormat.unformat(inputMessage,currentContext);
				//执行交易流对象
				rootTransFlow.execute(currentContext);
				
				// Flows report failure by storing "transException" in the context;
				// ETPObjectNotFoundException means none was stored, so the run succeeded.
				TransactionFailException exception = null;
				try{
					exception = 
						(TransactionFailException)currentContext.getValueAt("transException");
				}
				catch(ETPObjectNotFoundException ex){}
				if(exception != null)
					throw exception;
				//响应格式转化
				if(respFormat == null)
					throw new ETPException("[MQRespFmt] is not defined in Transaction!");				
				// The reply format must produce a String, otherwise the cast fails into the error
				// reply.
				retVal = (String)respFormat.format(currentContext);
				retVal = handleResponse(transCode,retVal);
			}
		catch(Exception e){
			retVal = handlerRespString(currentContext,e);
			}//end Catch		

		finally{
			if(locked){
				ETPConstance.transactionUnlock(transName);
			}
			//业务交易计数-1
			ETPConstance.onlineCountReduce();
			//关闭Context
			if(currentContext != null)
				currentContext.close();
		}
		
		
		
		return retVal;
	}
}

package com.welbera.cbif.etp.services.http;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.TransactionFailException;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * <p>Title: SystemDataSynchByHttpService</p>
 * <p>Description: 用于跨机构数据同步</p>
 *
 */
public class SystemDataSynchByHttpService extends HttpCommService{

    private static final long serialVersionUID = 1L;

    /**
     * 在应用服务请求报文的主目录后面增加的目录
     */
    private String httpURI = null;
    
    /**
     * 包名与servlet名
     */
    private String httpURL = null;

    /**
     * 构造函数
     */
    public SystemDataSynchByHttpService(){ 
    }

    /**
     * 
     * @param name  服务名称
     */
    public SystemDataSynchByHttpService(String name){
        super(name);
    }
    
    /* (non-Javadoc)
     * @see com.welbera.cbif.etp.base.ETPObject#instantiatedObject(org.w3c.dom.Node)
     */
    public ETPObject instantiatedObject(Node anode) throws ETPException{
        super.instantiatedObject(anode);
        httpURI = getNodeAttributeValue(anode, "httpURI");
        httpURL = getNodeAttributeValue(anode, "httpURL");
        // An absent or empty httpURL falls back to the default no-session request servlet path.
        // A missing httpURI adds nothing to the URL.
        if(null == httpURL || "".equals(httpURL)){
            httpURL = "servlet/com.welbera.cbif.cbi.http.CBINoSessionRequestServlet";
        }
        return this;
    }
    
    /**
     * 根据传入的同步资源数据，返回相应的结果集
     * @param syncResources 需要同步的资源名 类似于： "C1,A2"-->C1,A2为资源名;null(同步所有数据)
     * @param datas 需要同步的数据,目前默认上送字符串
     * @return 返回同步后的结果,其中key为资源的urlmsg，value则为此次同步返回的信息。
     * @throws TransactionFailException 交易级异常
     * @throws ETPException 基础异常
     */
    public HashMap<String, String> syncSystemData(String syncResources, String datas) throws TransactionFailException, ETPException{
        String[] syncResource = (String[])null;
        HttpCommResource hresource = null;
        // Each call builds and returns its own map, so it holds only this call's responses.
        HashMap<String, String> responseMsgs = new HashMap<String, String>();
        // Null selects every configured resource. An empty string still splits into one empty
        // name, which is looked up like any other name.
        if(syncResources != null){
            syncResource = syncResources.split(",");
        }
        if(syncResource != null){
            for(int i = 0; i < syncResource.length; i++){
                // Trimming lets a list written as "C1, A2" match the resource names.
                String tmpResName = syncResource[i].trim();
                hresource = this.getResource(tmpResName);
                // An unknown name ends the call with an exception. Responses already received are
                // not returned.
                if(hresource == null){
                    throw new ETPException("get HttpCommResource Exception", "SystemDataSynchByHttpService.syncSystemData(...)", "the HttpCommResource["+tmpResName+"] is not defined in this Service["+this.getName()+"]");
                }
                String responseStr = this.httpCommunicate(hresource, datas);
                // Results are keyed by URL message, so when two resources share one, only the last
                // response is kept.
                responseMsgs.put(hresource.getHttpURLMsg(), responseStr);
            }

        }else{
            // With no resources configured, no request is sent and the map is returned as it
            // stands.
            if(resources != null){
                for(int i = 0; i < resources.size(); i++){
                    hresource = resources.get(i);
                    String responseStr = this.httpCommunicate(hresource, datas);
                    responseMsgs.put(hresource.getHttpURLMsg(), responseStr);
                }
            }
        }
        return responseMsgs;
    }
    /**
     * 按照格式拼装URL后，通过代理或直接向对方服务器发送请求。
     * @param resource httpCommResource
     * @param datas 需要同步的数据,目前默认上送字符串
     * @throws TransactionFailException 交易级异常
     * @throws ETPException 基础异常
     * @return  返回同步后的结果
     */
    private String httpCommunicate(HttpCommResource resource, String datas) throws TransactionFailException, ETPException {
        // 组装正式的请求路径，即：在应用服务请求报文的主目录后面增加的目录+再后面的目录包名与servlet名
        String requestURL = resource.getHttpURLMsg() + (httpURI == null ? "" : httpURI) + httpURL;
        // 返回同步后的结果
        String responseMsg = null;
        // 如果设置了request的proxyIP，则使用代理模式发送报文
        if (reqProxyIP != null && !"".equals(reqProxyIP)) {
            // Both paths use the assembled URL. For example, URL message "A/" with httpURI "B/"
            // gives "A/B/" followed by httpURL.
            responseMsg = commProxy(requestURL, resource.getReqMethod(), datas);
        } else {
            responseMsg = sendAndWait(new HttpCommResource(resource.getName(), resource.getReqMethod(), requestURL), datas);
        }
        return responseMsg;
    }
}

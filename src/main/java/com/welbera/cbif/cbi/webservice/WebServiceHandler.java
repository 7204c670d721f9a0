package com.welbera.cbif.cbi.webservice;

/**
 * <p>描述: Web服务请求处理接口</p>
 */
public interface WebServiceHandler {

    /**
     * 接收由其他系统通过 web 服务调用的一次业务请求，并返回相关业务处理结果
     * @return String 返回处理后的字符串结果
     * @param requestData 客户端向系统传递的文本字符串请求
     * @param transName 交易名
     */
    public String doService(String transName, String requestData);
}

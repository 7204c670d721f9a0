package com.welbera.cbif.cbi.mq;

/**
 * MQ消息응답处理器，接口的具体实现类根据具体的业务需求，实现该接口的个性化逻辑<br>
 * 
 */
public interface MQMessageResponseHandler {

	/**
	 * 业务上，在处理消息返回之前，可以通过context进行一系列的中间处理
	 * 例如，处理消息返回状态等
	 * 
	 * @param message MQ消息内容
	 */
	//业务相关处理方法
	public void responseHandler(String message) throws MQMessageHandlerException;
	
}

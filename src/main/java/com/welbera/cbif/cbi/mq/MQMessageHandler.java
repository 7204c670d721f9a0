package com.welbera.cbif.cbi.mq;

/**
 * MQ消息处理器，接口的具体实现类根据具体的业务需求，实现该接口的个性化逻辑<br>
 * 1.根据交易码判断是哪一类的错误，并返回一定的错误信息描述<br>
 * 2.各种条件的判断和处理<br>
 * 3.错误处理机制<br>
 * 
 */
public interface MQMessageHandler {

	/**
	 * 业务上，在处理消息返回之前，可以通过context进行一系列的中间处理
	 * 例如，处理消息返回状态等
	 * 
	 * @param message MQ消息内容
	 */
	public String execute(String message) ;
}

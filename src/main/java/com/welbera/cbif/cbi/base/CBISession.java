/*
 * Session abstraction exposing only its identifier, which
 * AbstractChannelRequestHandler.getSessionId reads.
 */
package com.welbera.cbif.cbi.base;

public interface CBISession {
	/**
	 * 获取当前Session的标识，客户端和服务端都可以调用
	 * @return
	 */
	String getSessionId();
}

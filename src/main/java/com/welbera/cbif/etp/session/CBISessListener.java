/*
 * Callback contract for being told when a session is created and when one is destroyed.
 */
package com.welbera.cbif.etp.session;

/**
 * Session事件监听接口类
 * 
 * 
 */
public abstract interface CBISessListener {

	public abstract void sessionCreated(CBISessEvent paramCBISessEvent);

	public abstract void sessionDestroyed(CBISessEvent paramCBISessEvent);
}

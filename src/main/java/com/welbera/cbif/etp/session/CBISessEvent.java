/*
 * Session event that carries its CBISessData both as the event source and as a typed field, so
 * listeners can reach the session's context and id. getSessionId copies the id from the session
 * data when the base event has none.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPEvent;

/**
 * 主要定义Session的事件监听内容。
 */
public class CBISessEvent extends ETPEvent {

	private static final long serialVersionUID = 1L;

	private CBISessData sessData = null;

	public CBISessEvent(CBISessData source) {
		super(source);
		this.sessData = source;
	}

	/**
	 * 从当前事件中获取Session的上下文内容
	 * 
	 * @return 返回Session上下文
	 */
	public Context getSessionCtx() {
		Context sessCtx = null;

		try {
			// Any exception here is swallowed, so callers get null instead of an error.
			sessCtx = this.sessData.getContext();
		} catch (Exception e) {
		}
		return sessCtx;
	}

	/**
	 * 从当前事件中获取Session信息内容
	 * 
	 * @return 返回Session信息
	 */
	public CBISessData getCBISession() {
		return this.sessData;
	}

	public String getSessionId() {
		try {
			// The id is copied into the base event only once, on the first call that finds it
			// null.
			if (super.getSessionId() == null) {
				super.setSessionId(sessData.getSessionId());
			}
		} catch (Exception e) {
		}
		return super.getSessionId();
	}
}

/*
 * In-memory session holding an identifier and a name-to-value map; the no-argument constructor
 * generates the identifier through SessionIdGenerator, and the other uses the caller's.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.util.SessionIdGenerator;

import java.util.HashMap;

public class CBISessionImpl implements CBISession {
	
	private String sessionId;
	/**
	 * Putting an existing name replaces its value; getValue returns null for an absent name.
	 */
	private HashMap values = new HashMap();
	
	public CBISessionImpl(){
		// 创建唯一会话ID
		sessionId = generateKey();
	}
	
	public CBISessionImpl(String sessionId){
		this.sessionId = sessionId;
	}

	/**
	 * 创建唯一的会话Key
	 * @return
	 */
	protected static String generateKey(){
		return SessionIdGenerator.getAlphaUniqueCode();
	}

	
	public String getSessionId() {
		return this.sessionId;
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public void putValue(String name, Object value) {
		values.put(name,value);
	}

	public void removeValue(String name) {
		values.remove(name);
	}

}

/*
 * Detects duplicate form submissions for each session and page. A shared static map keyed by
 * "sessionPrefix.pageId" holds 1 while a request is underway and its completion time in
 * milliseconds afterwards. addUnderwayRequest marks a key, setCompleteTime turns the mark into a
 * timestamp, isRerequest reports underway keys, and isAgainRequest reports keys completed within
 * the window. getNextPageId separately keeps an increasing page counter in the session context.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.session.CBISessMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 重复请求验证服务类.
 *
 */

public class ValidateRequestService {
private static ValidateRequestService instance;

/**
 * Value 1 means underway; a value above 1 is a completion time from System.currentTimeMillis.
 * Every read and write happens while holding the lock on this map.
 */
private static HashMap requestMap = new HashMap();

/**
 * Resubmit window in milliseconds. Zero means completed requests are not remembered, and zero is
 * also the fallback when the setting is missing or not a number.
 */
private static long limitLifeCircle = 0;
static {
	try {
		limitLifeCircle = Long.parseLong(ETPConfigs.getETPConfigs()
				.getSettings().getValueAt(
						"htmlClient.minRequestResubmitTime").toString());
	} catch (NumberFormatException e) {
		ETPConstance.sendMessageToMonitor(new ETPException(
				"Exception when get limitLifeCircle:",
				"ValidateRequestService:static{}", e.getMessage()));
		limitLifeCircle = 0;
	} catch (ETPObjectNotFoundException e) {
		ETPConstance
				.sendMessageToMonitor("Warning：The limitLifeCircle not found in Setting Config!");
		limitLifeCircle = 0;
	}
}

private ValidateRequestService() {
}

/**
 * Lazily created; every caller shares the same static map either way.
 */
public static ValidateRequestService getInstance() {
	if (instance == null) {
		instance = new ValidateRequestService();
	}
	return instance;
}

/**
 * Cuts at the first dot, so "abc.n1" becomes "abc". An id starting with a dot is kept whole, and
 * null yields null, which makes the key "null.<pageId>".
 */
private static String getSessionPrefix(String sessionId) {
	if (sessionId == null)
		return null;
	int n = sessionId.indexOf(".");
	if (n > 0)
		return sessionId.substring(0, n);
	else
		return sessionId;
}

public void addUnderwayRequest(String sessionId, String pageId,CBIEntity entity) {
	sessionId = getSessionPrefix(sessionId);
	String key = sessionId + "." + pageId;
	//预处理，标志该请求正在处理中
	synchronized (requestMap) {
	// Only adds when absent, so an existing entry, including a completion timestamp, is left
	// unchanged.
	if (null == requestMap.get(key)) {
		requestMap.put(key, Long.valueOf(1));
	}
	}
	HttpServletRequest request = (HttpServletRequest)entity.getChannelRequest();
	request.setAttribute("currentPageId", pageId);
}

/**
 * Reads "sessionId" and "currentPageId" from the context; if either is missing, the failure is
 * reported to the monitor and the map is not touched.
 */
public void setCompleteTime(Context sysContext) {
	try {
		setCompleteTime((String) sysContext.getValueAt("sessionId"),
				(String) sysContext.getValueAt("currentPageId"));
	} catch (ETPObjectNotFoundException e) {
		ETPConstance.sendMessageToMonitor(new ETPException(
				"Exception in set Transcation completetime: "
						+ e.getMessage()));
	}
}

public void setCompleteTime(String sessionId, String pageId) {
	sessionId = getSessionPrefix(sessionId);
	String key = sessionId + "." + pageId;
		
	//若不进行在线请求防重拷贝则将其在请求表中去除
	synchronized (requestMap) {
	// With the window off, the key is dropped so neither check will match it again.
	if (0 == limitLifeCircle) {
		requestMap.remove(key);
		return;
	}
	
	// Only an underway marker is replaced, so a key never added by addUnderwayRequest stays
	// absent.
	if (Long.valueOf(1).equals(requestMap.get(key))) {
	requestMap.put(key, System.currentTimeMillis());
	}
	}
}

/**
 * Reads the session's "pageId" counter, treating a missing or unparsable value as 0, then adds one
 * and stores it back. The counter is added to the context if absent. For example, a stored 4
 * returns "5" and stores 5; with no session context the result is "1" and nothing is stored.
 */
public String getNextPageId(String sessionId) {
	Context sysContext = CBISessMgr.getInstance().getContextBySessionId(
			sessionId);
	int pageId = 0;
	if (sysContext != null) {
		try {
			pageId = Integer.parseInt(sysContext.getValueAt("pageId")
					.toString());
		} catch (Exception e) {
		}
		pageId = pageId + 1;
		try {
			sysContext.setValueAt("pageId", pageId);
		} catch (ETPTypeDataException e1) {
		} catch (ETPObjectNotFoundException e2) {
			try {
				sysContext.addValueAt("pageId", pageId);
			} catch (ETPObjectExistException e) {
			}
		}
	} else {
		pageId = pageId + 1;
	}
	return String.valueOf(pageId);
}

/**
 * 先清除已过期的已完成请求，再判断该请求是否在防重时间内已完成过
 * 
 * @param sessionId
 * @param pageId
 * @return 在防重时间内重复提交时返回true
 */
public boolean isAgainRequest(String sessionId, String pageId) {
	synchronized (requestMap) {
	Iterator its = requestMap.entrySet().iterator();
	Map.Entry item;
	while (its.hasNext()) {
		item = (Map.Entry) its.next();
		long temp = ((Long)item.getValue()).longValue();
		// Purges only completed entries older than the window. With a window of 3000, an entry
		// completed at time T is removed once the current time passes T+3000; underway markers (1)
		// are kept.
		if (temp > 1 && (temp + limitLifeCircle) < System.currentTimeMillis()) {
			its.remove();
		}
	}

	sessionId = getSessionPrefix(sessionId);
	String key = sessionId + "." + pageId;

	// True only when the key holds a completion time that is still inside the window.
	if ((null != requestMap.get(key)) && ( ((Long)(requestMap.get(key))).longValue() > 1 ) &&
	    ( ((Long)(requestMap.get(key))).longValue() + limitLifeCircle > System.currentTimeMillis())) {
		return true;
	} 
		return false;
	}
}

/**
 * 是否正在处理的请求
 * 
 * @param sessionId
 * @param pageId
 * @return 该请求正在处理中时返回true
 */
public boolean isRerequest(String sessionId, String pageId) {
	sessionId = getSessionPrefix(sessionId);
	String key = sessionId + "." + pageId;
	// 值为1表示该请求正在处理中
	synchronized (requestMap) {
	// True only while the key holds the underway marker 1.
	if ((null != requestMap.get(key)) && 
		(1 == ((Long)(requestMap.get(key))).longValue()) ) {
		return true;
	} 
		return false;
	}
}

/**
 * The field is static, so this changes the window for all callers; 0 turns off remembering
 * completed requests.
 */
public void setLimitLifeCircle(long limitLifeCircle1) {
	limitLifeCircle = limitLifeCircle1;
}

}

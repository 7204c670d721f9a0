/*
 * Holds one session's state: id, net type, last-activity timestamp, TID, a Context, an arbitrary
 * session object, and expired and lazy flags. isExpired and isLazy check the flag first and then a
 * time test: the session has timed out once timeStamp plus the inactivity window lies before the
 * current time. Setting either flag to true fires an ETPEvent carrying the session id through
 * ETPEventListener. The inactivity timeout is read from the session configuration on every call.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPEvent;
import com.welbera.cbif.etp.base.ETPEventListener;
import com.welbera.cbif.etp.base.ETPException;

/**
 * 主要定义CBISessData的基本数据内容。
 */
public class CBISessData {

	private static final long serialVersionUID = 0L;

	private String sessionId;

	private String netType;

	/**
	 * Epoch milliseconds compared with System.currentTimeMillis(); isExpired and isLazy require it
	 * to be positive.
	 */
	private long timeStamp;

	private String TID;

	private Context context;

	private Object sessObj;

	private boolean expired;

	private boolean lazy;

	public CBISessData() {
	}

	/**
	 * This constructor and the no-argument one leave timeStamp at 0 and context at null, so
	 * setTimeStamp must be given a positive value before isExpired or isLazy is called.
	 */
	public CBISessData(String sessionId) {
		this.sessionId = sessionId;
	}

	public CBISessData(String sessionId, String netType, long timeStamp, String TID, Context context, Object sessObj) {
		this.sessionId = sessionId;
		this.netType = netType;
		this.timeStamp = timeStamp;
		this.TID = TID;
		this.context = context;
		this.sessObj = sessObj;
		this.expired = false;
		this.lazy = false;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public String getNetType() {
		return this.netType;
	}

	public long getTimeStamp() {
		return this.timeStamp;
	}

	public String getTID() {
		return this.TID;
	}

	public Context getContext() {
		return this.context;
	}

	public Object getSessObj() {
		return this.sessObj;
	}

	public boolean getExpired() {
		return this.expired;
	}

	public boolean getLazy() {
		return this.lazy;
	}

	public static long getSessInactiveTimeOut() {
		// Default of 600000 ms (10 minutes), kept when the configuration lookup or the number
		// parse fails.
		long timeBetweenSessionCheck = 600000L;
		try {
			timeBetweenSessionCheck = new Long((String) ETPConfigs.getETPConfigs().getSessionConfigs()
					.getValueAt("sessInactiveTimeOut")).longValue();
			// The configured value is in minutes, e.g. 30 becomes 30*60*1000 = 1800000 ms.
			timeBetweenSessionCheck = timeBetweenSessionCheck * 60L * 1000L;
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("No config for [sessInactiveTimeOut]");
		}
		return (timeBetweenSessionCheck);
	}

	public static long getSessInactiveLazy() throws ETPException {
		// Returns zero, so isLazy's time test is true as soon as the clock moves past timeStamp.
		return (0L);
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public void setSessObj(Object sessObj) {
		this.sessObj = sessObj;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setTID(String tid) {
		this.TID = tid;
	}

	public void setExpired(boolean expired) throws ETPException {
		this.expired = expired;
		// Only setting true fires "sesionTimeout", and the flag is stored before the event fires;
		// setting false fires nothing.
		if (expired) {
			ETPEventListener.fireEvent(new ETPEvent(this, getSessionId(), "sesionTimeout"));
		}
	}

	public void setLazy(boolean lazy) throws ETPException {
		this.lazy = lazy;
		if (lazy) {
			ETPEventListener.fireEvent(new ETPEvent(this, getSessionId(), "lazy"));
		}
	}

	public void pruneContext() {
		// The context must be non-null here.
		this.context.prune();
	}

	public boolean isExpired() throws ETPException {
		// A flag that was set explicitly wins, even when the timestamp is invalid.
		if (getExpired()) {
			return (true);
		}
		// A zero or negative timestamp is raised as an error rather than reported as expired.
		if (getTimeStamp() <= 0L) {
			throw new ETPException("The timestamp was incorrect for isExpired!");
		}
		// With timeStamp 1000000 and the 600000 ms default, the session counts as expired once the
		// clock passes 1600000.
		if (getTimeStamp() + getSessInactiveTimeOut() < System.currentTimeMillis()) {
			return (true);
		}
		return (false);
	}

	public boolean isLazy() throws ETPException {
		if (getLazy()) {
			return (true);
		}
		if (getTimeStamp() <= 0L) {
			throw new ETPException("The timestamp was incorrect for isExpired!");
		}
		// With a zero window, a timeStamp of 1000000 is lazy from clock value 1000001 on.
		if (getTimeStamp() + getSessInactiveLazy() < System.currentTimeMillis()) {
			return (true);
		}
		return (false);
	}
}

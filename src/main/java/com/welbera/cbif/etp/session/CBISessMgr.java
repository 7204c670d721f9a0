/*
 * Process-wide session registry. A static HashMap maps session ids, cut at their first dot by
 * handlerSessionId, to CBISessData, so "abc.n1" and "abc" share one entry. The first getInstance
 * builds the singleton, which starts a CBISessCheckThread using the configured check interval.
 * checkSession first prunes expired state-machine records from the root context. It then walks a
 * copy of the pool, flags timed-out sessions and fires timeout events for expired state machines
 * of live sessions. Static helpers read per-net-type switches from the session configuration.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPEventListener;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.stateMachine.StateMachineInfo;
import com.welbera.cbif.etp.stateMachine.StateMachineManager;
import com.welbera.cbif.etp.stateMachine.StateMachineTimeoutEvent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CBISessMgr {
	private static CBISessMgr instance;

	/**
	 * Keyed by the id before its first dot; writes lock on the map itself.
	 */
	private static HashMap<String, CBISessData> sessionPool = new HashMap<String, CBISessData>();

	/**
	 * A value of zero or less means no limit; with a positive value, createSession and
	 * reEstablishSession refuse once the pool size reaches it.
	 */
	private static int poolMaxSize = 0;

	/**
	 * Milliseconds between background checks; the static block below replaces this from
	 * configuration, given in minutes.
	 */
	private static long timeBetweenSessionCheck = 3600000L;

	/**
	 * Derived during class initialisation as the inactivity timeout minus 60, e.g. 599940 with the
	 * 600000 ms default.
	 */
	public static long defaultStateMachineTimeout = CBISessData.getSessInactiveTimeOut() - 60L;

	private ICBISessPersisMgr sessPersisMgr = new CBISessPersisMgrImpl();

	private Thread poolListener = null;

	private CBISessMgr() {
		// The constructor is private and only getInstance calls it, so one checker thread is
		// started per loaded class.
		this.poolListener = new Thread(new CBISessCheckThread(timeBetweenSessionCheck));
		this.poolListener.start();
	}

	static {
		try {
			timeBetweenSessionCheck = new Long((String) ETPConfigs.getETPConfigs().getSessionConfigs()
					.getValueAt("timeBetweenSessionCheck")).longValue();
			// Minutes to milliseconds, e.g. 5 becomes 300000.
			timeBetweenSessionCheck = timeBetweenSessionCheck * 60L * 1000L;
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->CBI",
					"No config for timeBetweenSessionCheck,use default value : 1 * 3600 * 1000");
		}
		try {
			poolMaxSize = Integer.valueOf((String) ETPConfigs.getETPConfigs().getSessionConfigs()
					.getValueAt("poolMaxSize"));
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->CBI", "No config for poolMaxSize in the sessionConfig,use default value:1000");

			// Falls back to 0, which means the pool has no size limit.
			poolMaxSize = 0;
		}
	}

	public static synchronized CBISessMgr getInstance() {
		if (instance == null) {
			instance = new CBISessMgr();
		}
		return (instance);
	}

	// 去掉sessionId中第一个"."及其后的部分
	static String handlerSessionId(String sessionId){
		if(sessionId==null)
			return null;
		// E.g. "A1B2.n3" becomes "A1B2"; an id with no dot, or with a dot only at index 0, is
		// returned unchanged.
		int index = sessionId.indexOf(".");
		if(sessionId!=null&&index>0){
			return sessionId.substring(0,index);
		}
		else
			return sessionId;
	}
	
	private void addSession(String sessionId, CBISessData cbiSessData) {
		sessionId = handlerSessionId(sessionId);
		synchronized (sessionPool) {
			// An existing entry with the same cut id is replaced with no event.
			sessionPool.put(sessionId, cbiSessData);
		}
		ETPConstance.sendMessageToMonitor(new StringBuilder().append("CBISessData with sessionId [").append(sessionId)
				.append("] was created.").toString());
	}

	public void createSession(CBISessData cbiSessData) throws ETPSessPoolOutOfMaxSizeException, ETPException {
		// With poolMaxSize 1000, a new session is refused while the pool already holds 1000
		// entries.
		if ((poolMaxSize > 0) && (sessionPool.size() >= poolMaxSize)) {
			throw new ETPSessPoolOutOfMaxSizeException(
					"CBISessData create fail because of SessionPool overflowed.");
		}
		addSession(cbiSessData.getSessionId(), cbiSessData);
	}

	public void releaseSession(String sessionId) throws ETPException {
		sessionId = handlerSessionId(sessionId);
		// An unknown id skips the listener and the pruning but is still logged as removed.
		CBISessData sessionEnty = getSessDataBySessionId(sessionId);
		if (sessionEnty != null) {
			CBISessListener listener = new CBISessListenerImpl();
			// Listeners are told before the context is pruned, so they can still read the
			// session's data.
			listener.sessionDestroyed(new CBISessEvent(sessionEnty));
			try {
				Context context = sessionEnty.getContext();
				if (context != null)
					context.prune();
			} catch (Exception e) {
				// A pruning failure throws before removal, so the session stays in the pool.
				throw new ETPException(new StringBuilder().append("release session:").append(sessionId)
						.append("fail. ").append(e.getMessage()).toString());
			}
			synchronized (sessionPool) {
				sessionPool.remove(sessionId);
			}
		}
		ETPConstance.sendMessageToMonitor(new StringBuilder().append("Session: ").append(sessionId)
				.append(" was removed from CBI sessionPool.").toString());
	}

	public CBISessData getSessDataBySessionId(String sessionId) {
		// A null id is reported to the monitor and yields null instead of an exception.
		if (sessionId == null) {
			ETPConstance.sendMessageToMonitor(new ETPObjectNotFoundException(new StringBuilder().append(
					"The CBISessData with the id of [").append(sessionId).append("] is not found!").toString()));
			return null;
		}
		sessionId = handlerSessionId(sessionId);
		CBISessData sessionEnty = (CBISessData) sessionPool.get(sessionId);
		return sessionEnty;
	}

	public Context getContextBySessionId(String sessionId) {
		CBISessData sessData = getSessDataBySessionId(sessionId);
		if (sessData != null) {
			return sessData.getContext();
		}
		return null;
	}

	public void clearAll() {
		// Every context is pruned before the map is emptied; no destroy events are fired.
		for (CBISessData cbisessdata : sessionPool.values()) {
			cbisessdata.pruneContext();
		}
		synchronized (sessionPool) {
			sessionPool.clear();
		}
		ETPConstance.sendMessageToMonitor("SessionPool has bean reseted!");
	}

	public void checkSession() {
		// Root-context state-machine records are pruned first, whatever sessions exist.
		checkStateMachineInNoSession();

		HashMap<String, CBISessData> snapshot;
		synchronized (sessionPool) {
			// The loop runs over a shallow copy, so sessions can be added or released while the
			// check is running.
			snapshot = (HashMap<String, CBISessData>) sessionPool.clone();
		}
		Iterator it = snapshot.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();

			CBISessData cbisessdata = (CBISessData) entry.getValue();
			// Sessions already flagged are skipped, so this path fires each session's timeout
			// event only once.
			if ((cbisessdata != null) && (cbisessdata.getExpired()))
				continue;
			checkSession(cbisessdata);
		}
	}

	public void checkSession(CBISessData cbiSessData) {
		if (cbiSessData == null)
			return;
		try {
			// Expired sessions are flagged but left in the pool; live ones have their state
			// machines checked.
			if (cbiSessData.isExpired()) {
				cbiSessData.setExpired(true);
			} else {
				checkStateMachine(cbiSessData);
			}
		} catch (ETPException e) {
			ETPConstance.sendMessageToMonitor(new ETPException(new StringBuilder().append(
					"Exception in set sessionstate when checkSession ID: ").append(cbiSessData.getSessionId())
					.append("! ").toString(), "CBISessMgr:checkSession(CBISessData)", e.getMessage()));
		}
	}

	private void checkStateMachine(CBISessData cbiSessData) {
		String sessionId = cbiSessData.getSessionId();
		Hashtable<String ,StateMachineInfo> stateMachineInfos = StateMachineManager.getInstance().getStateMachineInfosForSessionCheck(sessionId);
		if ((stateMachineInfos == null) || (stateMachineInfos.isEmpty())) {
			return;
		}
		Iterator<String> keys = stateMachineInfos.keySet().iterator();
		while (keys.hasNext()) {
			StateMachineInfo stateMachineInfo = stateMachineInfos.get(keys.next());
			// Each expired state machine raises a StateMachineTimeoutEvent but is not removed
			// here.
			if (stateMachineInfo.isExpired()) {
				StateMachineTimeoutEvent smtEvent = new StateMachineTimeoutEvent(stateMachineInfo, sessionId,
						"stateMachineTimeout");
				ETPEventListener.fireEvent(smtEvent);
			}
		}
	}

	private void checkStateMachineInNoSession() {
		Context rootCtx = Context.getRoot();
		try {
			// A missing "stateMachineInfos" entry throws ETPObjectNotFoundException, which the
			// empty catch treats as nothing to prune.
			KeyedCollection smInfos = (KeyedCollection) rootCtx.getElementAt("stateMachineInfos");
			// Indexing a clone keeps the loop steady while emptied entries are removed from the
			// original collection.
			KeyedCollection smInfosClone = smInfos.clone();
			for (int i = 0; i < smInfosClone.size(); i++) {
				DataElement element =(DataElement) smInfosClone.getElementAt(i);
				Object obj = smInfos.getValueAt(element.getName());
				if (Hashtable.class.isInstance(obj)) {
					Hashtable<String ,StateMachineInfo> smInfoMap = (Hashtable) obj;
					Iterator<String> iterator = smInfoMap.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						StateMachineInfo smInfo = smInfoMap.get(key);
						if (smInfo.isExpired()) {
							// Removing through the iterator drops the entry from the Hashtable
							// during the walk without a ConcurrentModificationException.
							iterator.remove();
						}
					}
					// A map left empty by this pruning is removed from the root collection.
					if (smInfoMap.isEmpty())
						smInfos.removeElementAt(element.getName());
				}
			}
		} catch (ETPObjectNotFoundException e) {
		}
	}

	public CBISessData reEstablishSession(String sessionId) throws ETPSessEstablishException,
			ETPSessPoolOutOfMaxSizeException {
		sessionId = handlerSessionId(sessionId);
		CBISessData cbiSessData;
		try {
			// Loads the session from the persistence manager; a storage failure becomes an
			// ETPSessEstablishException.
			cbiSessData = this.sessPersisMgr.getSession(sessionId);
		} catch (ETPSessPersisException e) {
			throw new ETPSessEstablishException(new StringBuilder().append("Fail to reEstablishSession:")
					.append(sessionId).toString());
		}
		// The limit is checked before any in-memory copy is released, so a full pool refuses even
		// a session it already holds.
		if ((poolMaxSize > 0) && (sessionPool.size() >= poolMaxSize)) {
			throw new ETPSessPoolOutOfMaxSizeException(new StringBuilder().append(
					"SessionPool overflowed when add session:").append(sessionId).toString());
		}
		try {
			// Releasing the old copy fires its destroy event and prunes its context before the
			// restored data is added; any failure of that release is ignored.
			releaseSession(cbiSessData.getSessionId());
		} catch (ETPException e) {
		}
		addSession(cbiSessData.getSessionId(), cbiSessData);
		ETPConstance.sendMessageToMonitor(new StringBuilder().append("Session: ").append(sessionId)
				.append(" was reestablish.").toString());
		return cbiSessData;
	}

	public static boolean isSessLazy() {
		try {
			// Only a case-insensitive "true" turns this on; a missing key gives false.
			return "true".equalsIgnoreCase((String) ETPConfigs.getETPConfigs().getSessionConfigs()
					.getValueAt("lazy"));
		} catch (ETPObjectNotFoundException e) {
		}
		return false;
	}

	public static boolean isSessPersis(String sessionId, String netType) {
		// A null netType is read from the session context's "netType" value, and an unknown
		// session or any error gives "".
		if (netType == null)
			try {
				Context context = getInstance().getContextBySessionId(sessionId);

				netType = context == null ? "" : (String) context.getValueAt("netType");
			} catch (Exception e) {
				netType = "";
			}
		try {
			// The key is "sessionPersistent" followed by the net type, e.g. netType "A" reads
			// "sessionPersistentA", and "" reads the bare key.
			return "true".equalsIgnoreCase((String) ETPConfigs.getETPConfigs().getSessionConfigs()
					.getValueAt(new StringBuilder().append("sessionPersistent").append(netType).toString()));
		} catch (ETPObjectNotFoundException e) {
		}
		return false;
	}

	public static boolean usingCookies(String sessionId, String netType) {
		if (netType == null)
			try {
				// A null or empty id skips the pool lookup and reads the bare "cookies" key.
				if ((sessionId == null) || ("".equals(sessionId))) {
					netType = "";
				} else {
					Context context = getInstance().getContextBySessionId(sessionId);

					netType = context == null ? "" : (String) context.getValueAt("netType");
				}
			} catch (Exception e) {
				netType = "";
			}
		try {
			return "true".equalsIgnoreCase((String) ETPConfigs.getETPConfigs().getSessionConfigs()
					.getValueAt(new StringBuilder().append("cookies").append(netType).toString()));
		} catch (ETPObjectNotFoundException e) {
		}
		return false;
	}

	public static boolean isSessAffinity(String sessionId, String netType) {
		if (netType == null)
			try {
				// For an unknown session the call throws inside the try, and netType falls back to
				// "", the bare "sessionAffinity" key.
				netType = (String) getInstance().getContextBySessionId(sessionId).getValueAt("netType");
			} catch (Exception e) {
				netType = "";
			}
		try {
			return "true".equalsIgnoreCase((String) ETPConfigs.getETPConfigs().getSessionConfigs()
					.getValueAt(new StringBuilder().append("sessionAffinity").append(netType).toString()));
		} catch (ETPObjectNotFoundException e) {
		}
		return false;
	}
	
	public boolean isContainSessionId(String sessionId){
		sessionId = handlerSessionId(sessionId);
		// The id is cut at its first dot, so "abc.x" is found when "abc" is stored.
		return sessionPool.containsKey(sessionId);
	}
}

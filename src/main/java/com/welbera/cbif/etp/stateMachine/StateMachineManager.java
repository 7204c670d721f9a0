/*
 * Keeps StateMachineInfo objects in a per-session Hashtable keyed by state machine id. There are
 * two stores for that table. When the session is persistent and uses cookies, the table is the
 * "stateMachineInfos" attribute of the HttpSession. Otherwise it lives in the session's Context,
 * or, when the session has no Context, under the session id inside a shared "stateMachineInfos"
 * collection in the root Context. Each public load, save and remove first cuts the session id at
 * its first dot and then picks the store with the same test. Save and remove then flag the session
 * data as changed.
 */
package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataField;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.session.CBISessData;
import com.welbera.cbif.etp.session.CBISessMgr;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class StateMachineManager {
	/**
	 * Shared instance; it is created by the first getInstance call and kept for the life of the
	 * class.
	 */
	private static StateMachineManager eInstance = null;

	private StateMachineManager() {
	}


	public static StateMachineManager getInstance() {
		if (eInstance==null)
			eInstance = new StateMachineManager();
		return eInstance;
	}
	
	/**
	 * The id is normalized first. With the persistent cookie store, a missing entry throws
	 * ETPObjectNotFoundException and a found one gets a fresh timestamp. With the Context store, a
	 * missing entry returns null and the timestamp is left as it is.
	 */
	public StateMachineInfo loadStateMachineInfo(String sessionId, String stateMachineId) throws ETPException {
		sessionId = this.handlerSessionId(sessionId);
		if(CBISessMgr.isSessPersis(sessionId, null) && CBISessMgr.usingCookies(sessionId, null))
			return this.loadStateMachinePersistent(sessionId, stateMachineId);
		else
			return this.loadStateMachineNoPersistent(sessionId, stateMachineId);
	}

	public Context getStateMachineContext(String sessionId, String stateMachineId) {
		try {
			// Any ETPException from loading is swallowed, so callers cannot tell a failure apart
			// from a missing entry; both give null.
			StateMachineInfo stateMachineInfo = this.loadStateMachineInfo(sessionId, stateMachineId);

			if (stateMachineInfo == null)
				return null;

			return stateMachineInfo.getStateMachineContext();
		} catch (ETPException e) {
		}

		return null;
	}
	
	/**
	 * Only reads the table held directly in the session's Context and never creates it. The id is
	 * used as given, without cutting a dot suffix, and the root-Context fallback is not searched.
	 */
	public Hashtable<String, StateMachineInfo> getStateMachineInfosForSessionCheck(String sessionId){
		try {
			Context context = CBISessMgr.getInstance().getContextBySessionId(sessionId);
			if (context == null)
				return null;
			return (Hashtable<String,StateMachineInfo>)context.getValueAt("stateMachineInfos");
		} catch (ETPObjectNotFoundException e) {
			ETPConstance.sendMessageToMonitor("->STATEMACHINE", "StateMachine infos for session " + sessionId + " not found.");
		}
		
		return null;
	}

	@SuppressWarnings("unchecked")
	private Hashtable<String, StateMachineInfo> getStateMachineInfos(
			String sessionId) {
		// Finds or creates the Context-based table for a session. Every path returns a non-null
		// table, because failures fall back to a fresh empty one.
		Hashtable<String, StateMachineInfo> stateMachineInfos = null;

		// (1) Tries to get the stateMachinesInfos from the Context which
		// corresponds to the sessionId.
		Context context = CBISessMgr.getInstance().getContextBySessionId(
				sessionId);
		String smInfosKey = "stateMachineInfos";
		// With no session Context, the lookup key becomes a path into the root collection: for
		// session "S1" it is "stateMachineInfos.S1".
		if (context == null) { // If there is no session defined, we stores the
								// stateMachine infos the "root" context.
			context = Context.getRoot();
			// The shared root collection is created only once; if adding it fails, the error is
			// ignored and the lookup below falls into the create path.
			if (!context
					.containElement("stateMachineInfos")) {
				try {
					context.addElement(new KeyedCollection(
							"stateMachineInfos"));
				} catch (ETPException e1) {
				}
			}
			smInfosKey += "." + sessionId;
		}
		try {
			stateMachineInfos = (Hashtable<String, StateMachineInfo>) context
					.getValueAt(smInfosKey);
			// A stored null is treated like a missing entry, so both cases lead to the creation
			// branch.
			if (stateMachineInfos == null)
				throw new ETPObjectNotFoundException(
						"StateMachine infos for session " + sessionId
								+ " not found.");
		} catch (ETPObjectNotFoundException e) {
			// The StateMachine infos have not been found, so a new one is created and added to the Context
			ETPConstance.sendMessageToMonitor("->STATEMACHINE",
					"StateMachine infos for session " + sessionId
					  + " not found.Creating a new one...");
			// If registering this new table fails, it is still returned but not stored, so the
			// next call creates a different table.
			stateMachineInfos = new Hashtable<String, StateMachineInfo>();
			try {
				DataField dataField = new DataField();				
				//判断是否为根节点的session,如果是,则实际的key值为stateMachineInfos.sessionId,否则实际的key值就为stateMachineInfos
                if(smInfosKey.indexOf(".")>0){
                	dataField.setName(sessionId);
                	dataField.setValue(stateMachineInfos);
                	//获取到根节点的stateMachineInfos节点,将新建的信息以实际sessionId为key保存
                	KeyedCollection temp =  (KeyedCollection)context.getElementAt("stateMachineInfos");
                	// The new table is added as a child named by the session id, so the path
                	// "stateMachineInfos.S1" resolves to it on later calls.
                	temp.addElement(dataField);
                }else{
                	// In the session's own Context, the table sits directly under the plain key
                	// "stateMachineInfos".
                	dataField.setName(smInfosKey);
                	dataField.setValue(stateMachineInfos);
                	context.addElement(dataField);
                }
				
			} catch (Exception ee) {
				ETPConstance
						.sendMessageToMonitor(
								"->STATEMACHINE",
								new ETPException(
										"Exception caught when adding the stateMachine infos  to the session: "
												+ sessionId, "StateMachineManager.getStateMachineInfos(String sessionId)",
										ee.getMessage()));
			}

		}

		return stateMachineInfos;
	}

	// Saves an application state to be later reloaded.
	public void saveStateMachineInfo(String sessionId,StateMachineInfo stateMachineInfo) throws ETPException {
		// Normalizing here keeps save, load and remove on the same key, so "S1.x" and "S1" share
		// one table.
		sessionId = this.handlerSessionId(sessionId);
		if(CBISessMgr.isSessPersis(sessionId, null) && CBISessMgr.usingCookies(sessionId, null))
			this.saveStateMachineInfoPersistent(sessionId, stateMachineInfo);
		else
			this.saveStateMachineInfoNoPersistent(sessionId, stateMachineInfo);

		// Marks the session data as changed
		markSessionUpdate(sessionId);
	}
	
	/**
	 * Keeps the text before the first dot, so "S1.node2" becomes "S1". An id with no dot, or with
	 * a dot at index 0 such as ".x", is returned unchanged, and null stays null.
	 */
	private String handlerSessionId(String sessionId){
		if(sessionId == null)
			return null;
		int index = sessionId.indexOf(".");
		if(sessionId != null && index > 0 )
			return sessionId.substring(0,index);
		else return sessionId;
	}

	// Removes an application state.
	public void removeStateMachineInfo(String sessionId, String stateMachineId) throws ETPException{
		// Removes only the named entry; its parents are kept.
		this.removeStateMachineInfo(sessionId, stateMachineId, false);
	}

	// Removes an application state, and optionally its parents.
	public void removeStateMachineInfo(String sessionId, String stateMachineId, boolean removeParent) throws ETPException{

		sessionId = this.handlerSessionId(sessionId);

		// Uses the same store test as load and save, so an entry is removed from the store chosen
		// for this session at the time of the call.
		if(CBISessMgr.isSessPersis(sessionId, null) && CBISessMgr.usingCookies(sessionId, null))
			this.removeStateMachinePersistent(sessionId, stateMachineId, removeParent);
		else
			this.removeStateMachineNoPersistent(sessionId, stateMachineId,
					removeParent);

		// Marks the session data as changed
		markSessionUpdate(sessionId);
	}


	public void removeStateMachineInfosInSession(String sessionId) throws ETPException {
		sessionId = this.handlerSessionId(sessionId);

		// In the Context store, each entry is removed together with its parent chain. In the
		// HttpSession store, the table is simply cleared.
		if(!CBISessMgr.isSessPersis(sessionId, null) || !CBISessMgr.usingCookies(sessionId, null)) {
			Hashtable<String,StateMachineInfo> stateMachineInfos = getStateMachineInfos(sessionId);
			// An empty table is only logged; the loop below then does nothing.
			if (stateMachineInfos.isEmpty()) {
				ETPConstance.sendMessageToMonitor("->STATEMACHINE",
						"There no stateMachine associated in the session ["
								+ sessionId + "]");
			}
	
			// Iterates over a copy of the keys, since entries are removed while iterating
			Iterator<String> keys = new ArrayList<String>(stateMachineInfos.keySet()).iterator();
			while (keys.hasNext()) {
				String stateMachineId = (String) keys.next();
				// A parent chain removed here can include ids still waiting in the key copy. When
				// their turn comes, the lookup finds nothing and returns early.
				this.removeStateMachineInfo(sessionId, stateMachineId,true);
			}
		} else {
			// The HttpSession branch clears the table in one step and does not mark the session
			// data as changed.
			Hashtable<String,StateMachineInfo> stateMachineInfos = this.getStateMachineInfosForHttpSession(sessionId);
			stateMachineInfos.clear();
		}
	}

	private StateMachineInfo loadStateMachinePersistent(String sessionId,
			String stateMachineId) throws ETPException {
		StateMachineInfo stateMachineInfo = getPersistentStateMachineInfo(
				sessionId, stateMachineId);

		if (stateMachineInfo == null) {
			throw new ETPObjectNotFoundException(
					"It has not been possible to retrieve stateMachineInfo information for sessionId: "
							+ sessionId + " and stateMachineId: "
							+ stateMachineId);
		} else {
			// Loading counts as activity, so the timestamp is set to the current time.
			stateMachineInfo.setTimeStamp(new Long(System.currentTimeMillis()));
		}

		return stateMachineInfo;
	}

	private StateMachineInfo getPersistentStateMachineInfo(String sessionId,
			String stateMachineId) {
		// Any exception during the lookup is logged and turned into a null result.
		try {
			Hashtable<String, StateMachineInfo> stateMachineInfos = this.getStateMachineInfosForHttpSession(sessionId);
			if (stateMachineInfos == null)
				return null;

			return stateMachineInfos.get(stateMachineId);
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->STATEMACHINE",
					"StateMachineManager.getStateMachineInfo(): No persistent data could be loaded for given stateMachine id [" + stateMachineId + "], " + e.getMessage());
		}
		return null;
	}

	private Hashtable<String, StateMachineInfo> getStateMachineInfosForHttpSession(
			String sessionId) {
		HttpSession httpSession = this.getHttpSession(sessionId);
		@SuppressWarnings("unchecked")
		Hashtable<String, StateMachineInfo> stateMachineInfos = (Hashtable<String, StateMachineInfo>) httpSession
				.getAttribute("stateMachineInfos");

		// The new table is stored as the attribute right away, so later calls in the same session
		// get this same instance.
		if (stateMachineInfos == null) {
			stateMachineInfos = new Hashtable<String, StateMachineInfo>();
			httpSession.setAttribute("stateMachineInfos",
					stateMachineInfos);
		}

		return stateMachineInfos;
	}

	private HttpSession getHttpSession(String sessionId) {
		// Returns an HttpSession only when cookies are used and the session object really is an
		// HttpSession; otherwise it returns null.
		if(CBISessMgr.usingCookies(sessionId, null)) {
			CBISessData sessData = CBISessMgr.getInstance()
					.getSessDataBySessionId(sessionId);
			Object sessObj = sessData.getSessObj();
			if (HttpSession.class.isInstance(sessObj)) {
				HttpSession httpSession = (HttpSession) sessObj;
				return httpSession;
			}
		}
		return null;
	}

	private StateMachineInfo loadStateMachineNoPersistent(String sessionId,
			String stateMachineId) throws ETPException {
		StateMachineInfo stateMachineInfo = null;

		try {
			Hashtable<String, StateMachineInfo> stateMachineInfos = getStateMachineInfos(sessionId);

			stateMachineInfo = stateMachineInfos.get(stateMachineId);
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->STATEMACHINE",
					"StateMachineManager.getStateMachineInfo(): No persistent data could be loaded for given stateMachine id [" + stateMachineId + "], " + e.getMessage());
		}

		return stateMachineInfo;
	}


	/**
	 * Removes the entry, then walks up the parent chain through the public remove method. That
	 * method normalizes the id again, checks the store again and marks the session update at each
	 * step. For example, with C → B → A, removing C also removes B and A. The walk stops at a null
	 * parent id or at an id that is not found.
	 */
	private void removeStateMachinePersistent(String sessionId, String stateMachineId,boolean removeParent) throws ETPException{

		if (stateMachineId == null) {
			return;
		}
		StateMachineInfo stateMachineInfo = getPersistentStateMachineInfo(
				sessionId, stateMachineId);

		if (stateMachineInfo == null) {
			return;
		}

		String parentId = stateMachineInfo.getParentId();

		Hashtable<String,StateMachineInfo> stateMachineInfos = this.getStateMachineInfosForHttpSession(sessionId);
		stateMachineInfos.remove(stateMachineId);

		if (removeParent) {
			removeStateMachineInfo(sessionId, parentId, removeParent);
		}
	}

	/**
	 * Context-store counterpart of the method above, with the same parent-chain walk and the same
	 * stopping rules.
	 */
	private void removeStateMachineNoPersistent(String sessionId,
			String stateMachineId, boolean removeParent) throws ETPException {

		if (stateMachineId == null) {
			return;
		}

		Hashtable<String, StateMachineInfo> stateMachineInfos = getStateMachineInfos(sessionId);

		if (stateMachineInfos == null) {
			return;
		}

		StateMachineInfo stateMachineInfo = stateMachineInfos
				.get(stateMachineId);

		if (stateMachineInfo == null) {
			return;
		}

		String parentId = stateMachineInfo.getParentId();

		stateMachineInfos.remove(stateMachineId);

		if (removeParent) {
			removeStateMachineInfo(sessionId, parentId, removeParent);
		}
	}
	
	/**
	 * Sets "session_data_changed" to "changed" in the Context's data collection, adding the entry
	 * if it is absent. There is nothing to mark when the session has no Context, and errors are
	 * ignored.
	 */
	private void markSessionUpdate(String sessionId) {
		Context context = CBISessMgr.getInstance().getContextBySessionId(sessionId);
		if (context == null)
			return;
		
		KeyedCollection kColl = context.getDataCollection();
		try {
			if (kColl.containElement("session_data_changed")) {
				kColl.setValueAt("session_data_changed", "changed");
			} else {
				kColl.addElement("session_data_changed", "changed");
			}
		} catch (Exception e) {
			// nothing to do
		}
		
	}

	/**
	 * Replaces any entry with the same id: the old one is removed without its parents, and the new
	 * one is stamped with the current time, marked not expired and stored. Any failure, including
	 * a null argument, is logged and rethrown as an ETPException.
	 */
	private void saveStateMachineInfoPersistent(String sessionId, StateMachineInfo stateMachineInfo) throws ETPException {
		try {
			String stateMachineId = stateMachineInfo.getStateMachineId();
			// Removes previous aplication state, if any.
			removeStateMachineInfo(sessionId, stateMachineId);

			stateMachineInfo.setTimeStamp(new Long(System.currentTimeMillis()));
			stateMachineInfo.setExpired(false);

			Hashtable<String, StateMachineInfo> stateMachineInfos = this.getStateMachineInfosForHttpSession(sessionId);
			stateMachineInfos.put(stateMachineId, stateMachineInfo);
		} catch(Exception e) {
			ETPConstance.sendMessageToMonitor("->STATEMACHINE", "The stateMachine save fail: "+e.toString());
			throw new ETPException("Exception caught while saving stateMachine: ",
					"StateMachineManager.saveStateMachineInfoPersistent()",
					e.getMessage());
		}
	}

	/**
	 * Same steps as the persistent save, but against the Context-based table.
	 */
	private void saveStateMachineInfoNoPersistent(String sessionId,
			StateMachineInfo stateMachineInfo) throws ETPException {
		try {
			String stateMachineId = stateMachineInfo.getStateMachineId();

			// Removes previous aplication state, if any.
			removeStateMachineInfo(sessionId, stateMachineId);

			stateMachineInfo.setTimeStamp(new Long(System.currentTimeMillis()));
			stateMachineInfo.setExpired(false);

			Hashtable<String, StateMachineInfo> stateMachineInfos = getStateMachineInfos(sessionId);

			stateMachineInfos.put(stateMachineId, stateMachineInfo);
		}catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->STATEMACHINE","The stateMachine save fail: "+e.toString());
			throw new ETPException(
					"Exception caught while saving stateMachine: ",
					"StateMachineManager.saveStateMachineInfoNoPersistent()",
					e.getMessage());
		}

	}

}

/*
 * Contract that CBISessPersisMgrImpl implements over database tables: save a session with its
 * context, reload it by id, update its fields or context, check existence, and delete one session,
 * all of them or those past the inactive timeout.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.Context;

public interface ICBISessPersisMgr {

	void saveSession(CBISessData sessData, String fmtName) throws ETPSessPersisException;

	CBISessData getSession(String sessionId) throws ETPSessEstablishException, ETPSessPersisException;

	void delSessionTimeOut() throws ETPSessPersisException;

	void delSession(String sessionId) throws ETPSessPersisException;

	void delSessionAll() throws ETPSessPersisException;

	void updateSession(String sessionId, String type, long timestamp, String TID) throws ETPSessPersisException;
	
	void updateSessionContext(String sessionId, Context sessionContext, String fmtName) throws ETPSessPersisException;

	boolean isExist(String sessionId) throws ETPSessPersisException;
	
}

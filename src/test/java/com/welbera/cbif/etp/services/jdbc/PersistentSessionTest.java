/*
 * Saves a context with errorPage set under a freshly generated session id, using
 * CBISessPersisMgrImpl. It then restores the session through CBISessMgr and checks the context
 * value and net type survived. Finally it deletes the session and confirms it no longer exists.
 */
package com.welbera.cbif.etp.services.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.session.CBISessData;
import com.welbera.cbif.etp.session.CBISessMgr;
import com.welbera.cbif.etp.session.CBISessPersisMgrImpl;
import com.welbera.cbif.util.SessionIdGenerator;
import com.welbera.cbif.test.ShippedConfigTest;

import org.junit.Test;

/**
 * 持久化会话：以生成的会话号保存到SystemJDBCResource，再由CBISessMgr从数据库恢复，最后删除。
 */
public class PersistentSessionTest {

	@Test
	public void saveThenReEstablishFromDatabase() throws Exception {
		ShippedConfigTest.loadShippedConfig();
		// A newly generated id avoids clashing with sessions stored by earlier runs.
		String sessionId = SessionIdGenerator.getAlphaUniqueCode();
		Context ctx = ETPObjectFactory.getETPObjectFactory().getContext("sessionCtx");
		ctx.setSessionId(sessionId);
		ctx.setValueAt("errorPage", "saved.jsp");
		CBISessPersisMgrImpl persisMgr = new CBISessPersisMgrImpl();
		// The "1" passed here is the net type that the restored session must report.
		persisMgr.saveSession(new CBISessData(sessionId, "1", System.currentTimeMillis(), "T1", ctx, null), "");

		// Restoring through the CBISessMgr singleton rather than persisMgr shows the manager
		// itself reads the session from the database.
		CBISessData restored = CBISessMgr.getInstance().reEstablishSession(sessionId);
		assertEquals("saved.jsp", restored.getContext().getValueAt("errorPage"));
		assertEquals("1", restored.getNetType());

		// Deletes the stored session, so isExist must then report it gone.
		persisMgr.delSession(sessionId);
		assertFalse(persisMgr.isExist(sessionId));
	}
}

/*
 * Stores, reloads and removes sessions in two database tables: cbi_session holds one row per
 * session id with its net type, TID and start time, and cbi_sessioncontext holds the session's
 * Context as Java-serialized bytes. Each public method that reaches the database takes a
 * connection from getConnection, runs its statements, commits or rolls back on that connection
 * itself, and hands it back through releaseConnection in a finally block. Writes that touch both
 * tables run in one transaction, so saveSession, delSession and delSessionAll change both tables
 * or neither. Most public methods first pass the id through CBISessMgr.handlerSessionId, so rows
 * are keyed by the shortened id.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPLog;
import com.welbera.cbif.etp.services.jdbc.JDBCDBResourceService;
import com.welbera.cbif.util.DBConnPool.DBConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CBISessPersisMgrImpl implements ICBISessPersisMgr {

	/**
	 * Looks up the connection resource named "SystemJDBCResource" through the configured JDBC
	 * service, and the caller must release what it gets. The null-connection exception thrown
	 * inside the try is itself an ETPException, so it is caught below and rethrown with the "A
	 * SQLException when get usefull connnection:" prefix.
	 */
	private DBConnection getConnection() throws ETPSessPersisException{
		DBConnection dbconn;
		try {
			JDBCDBResourceService jdbcDBResourceService = ETPConfigs.getETPConfigs().getJDBCDBResourceService();
			dbconn = jdbcDBResourceService.getDBConnection("SystemJDBCResource");
			if (dbconn == null) {
				throw new ETPSessPersisException("Can not get a usefull connection!");
			}
		} catch (ETPException e) {
			throw new ETPSessPersisException("A SQLException when get usefull connnection:" + e.getMessage());
		}
		return dbconn;
	}

	/**
	 * Every public method calls this in its finally block, so the connection is handed back
	 * whether the work committed, rolled back or threw.
	 */
	private void releaseConnection(DBConnection connection){
		connection.release();
	}

	/**
	 * True when at least one cbi_session row has this id. A null id returns false without opening
	 * a connection. Unlike most other methods here, the id is used as given, without
	 * handlerSessionId.
	 */
	public boolean isExist(String sessionId) throws ETPSessPersisException {
		boolean result = false;
		if(sessionId == null)
			return false;
		DBConnection dbconn = getConnection();
		Connection con = dbconn.getConnection();
		PreparedStatement statement = null;
		try {
			String strSQL = "Select * from cbi_session where sessionid = ?";
			statement = con.prepareStatement(strSQL);
			statement.setString(1, sessionId);
			ResultSet rest = statement.executeQuery();
			// Only whether a first row exists matters; the row's columns are never read.
			result = rest.next();
			return result;
		} catch (Exception e) {
			throw new ETPSessPersisException("Exception in check session is exist: " + e.getMessage());	
		} finally {
			try {
				statement.close();
			} catch (Exception e) {}
			releaseConnection(dbconn);
		}
	}

	/**
	 * Everything from the first dot on is dropped, so "abc.1" deletes rows for "abc"; an id
	 * without a dot is used as given.
	 */
	public void delSession(String sessionId) throws ETPSessPersisException {
		sessionId=CBISessMgr.handlerSessionId(sessionId);
		DBConnection dbconn = getConnection();
		Connection con = dbconn.getConnection();
		PreparedStatement statement = null;
		String strSQL = "";
		try {
			// The session row goes first, then its context rows; both deletes are committed
			// together, and an exception in either rolls both back.
			strSQL = "Delete from cbi_session where sessionid=?";
			statement = con.prepareStatement(strSQL);
			statement.setString(1, sessionId);
			statement.executeUpdate();
			statement.close();
			strSQL = "Delete from cbi_sessioncontext where sessionid=?";
			statement = con.prepareStatement(strSQL);
			statement.setString(1, sessionId);
			statement.executeUpdate();
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException ex) {}
			ETPConstance.sendMessageToMonitor(new ETPLog("Exception was occured when delete session " + sessionId + ":" + e.getStackTrace()));
			throw new ETPSessPersisException("Exception in delete session " + sessionId + ":" + e.getMessage());	
		} finally {
			try {
				statement.close();
			} catch (Exception e) {}
			releaseConnection(dbconn);
		}
	}

	/**
	 * Empties both tables in one transaction; if the second delete fails, the first is rolled back
	 * as well.
	 */
	public void delSessionAll() throws ETPSessPersisException {
		DBConnection dbconn = getConnection();
		Connection con = dbconn.getConnection();
		Statement statement = null;
		String strSQL = "";
		try {
			statement = con.createStatement();
			strSQL = "Delete from cbi_session";
			statement.executeUpdate(strSQL);
			strSQL = "Delete from cbi_sessioncontext";
			statement.executeUpdate(strSQL);
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException ex) {}
			ETPConstance.sendMessageToMonitor(new ETPLog("Exception occured when delete all session :" + e.getStackTrace()));
			throw new ETPSessPersisException("Exception in delete all session :" + e.getMessage());	
		} finally {
			try {
				statement.close();
			} catch (Exception ex) {}
			releaseConnection(dbconn);
		}
	}

	public void delSessionTimeOut() throws ETPSessPersisException {
		DBConnection dbconn = getConnection();
		Connection con = dbconn.getConnection();
		Statement statement = null;
		String strSQL = "";
		try {
			// A session expires when its start time is older than now minus the inactive timeout.
			// For example, with now at 1,000,000 ms and a timeout of 600,000 ms, the cutoff is
			// 400,000: a row started at 399,999 is removed and one at 400,000 stays.
			long timeOutOff = System.currentTimeMillis()- CBISessData.getSessInactiveTimeOut();
			statement = con.createStatement();
			// Context rows go first because they are found through a subquery on cbi_session;
			// deleting the session rows first would leave that subquery empty and the contexts
			// behind. startmilltime is stored as text (saveSession writes String.valueOf of the
			// timestamp), hence to_Number before comparing.
			strSQL = 
				"delete from cbi_sessioncontext cs where cs.sessionid in (select sessionid from cbi_session where to_Number(startmilltime)<"
						+ timeOutOff
						+ ")";				
			statement.executeUpdate(strSQL);
			strSQL = 
				"delete from cbi_session cs where to_Number(cs.startmilltime)<"
						+ timeOutOff;
			statement.executeUpdate(strSQL);			
			con.commit();		
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException ex) {}
			ETPConstance.sendMessageToMonitor(new ETPLog("Exception occured when delete timeout session :" + e.getStackTrace()));
			throw new ETPSessPersisException("Exception in delete timeout session :" + e.getMessage());	
		} finally {
			try {
				statement.close();
			} catch (Exception ex) {}
			releaseConnection(dbconn);
		}
	}
	
	/**
	 * Rebuilds a session from its stored row and context. A missing row, a null context or a
	 * SQLException each end as ETPSessEstablishException, while a failed connection lookup
	 * surfaces as ETPSessPersisException. The timestamp is set to the current time, not read from
	 * startmilltime.
	 */
	public CBISessData getSession(String  sessionId) throws ETPSessEstablishException, ETPSessPersisException{
		sessionId=CBISessMgr.handlerSessionId(sessionId);
		CBISessData cbisessdata = new CBISessData(sessionId);
		DBConnection dbconn = getConnection();
		Connection con = dbconn.getConnection();
		PreparedStatement statement = null;
		try {
			String strSQL = "Select sessiontype, sessiontid, sessionfmtname,startmilltime from cbi_session where sessionid = ?";
			statement = con.prepareStatement(strSQL);
			statement.setString(1, sessionId);
			ResultSet rest = statement.executeQuery();
			if(!rest.next()){
				throw new ETPSessEstablishException("session data not found in Database with the sessionId[" + sessionId + "]!");
			}
			cbisessdata.setNetType(rest.getString("sessiontype"));
			cbisessdata.setTID(rest.getString("sessiontid"));
			cbisessdata.setTimeStamp(System.currentTimeMillis());
			// Read on the same connection while the cbi_session result set is still open.
			// getSessionData returns null both when no context rows exist and when reading them
			// fails, and both cases end in the exception below.
			byte[] sesscontextdata = getSessionData(con, sessionId);
			if(sesscontextdata==null){
				throw new ETPSessEstablishException("the sesscontextdata is null when reactive session:" + sessionId);
			}
			Context sessionCtx = null;
			try {
				// A ClassNotFoundException yields null here rather than an exception, so the
				// session can be returned with a null context.
				sessionCtx = bytesToContext(sesscontextdata);
			} catch (Exception e) {
				throw new ETPSessEstablishException("Fail to reestablish session context:" + e.getMessage() + " for sessionId:" + sessionId);
			}
			cbisessdata.setContext(sessionCtx);
			rest.close();
		} catch (SQLException e) {
			throw new ETPSessEstablishException("SQLException happened when reactive session:" + sessionId + e.getMessage());
		} finally {
			try {
				statement.close();
			} catch (Exception ex) {}
			releaseConnection(dbconn);
		}
		return cbisessdata;
	}

	/**
	 * Inserts the session row and then its serialized context, committing only after both. The row
	 * key comes from the SESSIONSEQUENCES sequence, and the timestamp is stored as decimal text,
	 * so 12345 is written as "12345".
	 */
	public void saveSession(CBISessData sessData, String fmtName) throws ETPSessPersisException {
		String sessionId=null;
		if(sessData!=null){
			sessionId=CBISessMgr.handlerSessionId(sessData.getSessionId());
		}
		DBConnection dbconn = getConnection();
		Connection con = dbconn.getConnection();
		PreparedStatement pStatement = null;
		try {
			String SQLStr = "Insert into cbi_session (SDATAID,sessionid,sessiontype,sessiontid,startmilltime,sessionfmtname) values (SESSIONSEQUENCES.NEXTVAL,?,?,?,?,?)";
			pStatement = con.prepareStatement(SQLStr);
			pStatement.setString(1, sessionId);
			pStatement.setString(2, sessData.getNetType());
			pStatement.setString(3, sessData.getTID());
			pStatement.setString(4, String.valueOf(sessData.getTimeStamp()));
			pStatement.setString(5, fmtName);
			pStatement.execute();
			byte[] sesscontext = (byte[]) null;
			try {
				sesscontext = contextToBytes(sessData.getContext());
			} catch (Exception e) {
				// Rolls back the session row already inserted above, so a context that cannot be
				// serialized leaves no row behind.
				try {
					con.rollback();
				} catch (SQLException ex) {}
				throw new ETPSessPersisException("Fail to serializing session context:" + e.getMessage() + " for sessionId:" + sessData.getSessionId());
			}
			// On failure this helper rolls back and throws ETPSessPersisException itself. That
			// exception is not a SQLException, so it skips the catch below and only the finally
			// runs.
			updateSessionContext(con, sessionId,sesscontext);
			
			con.commit();
		} catch (SQLException e) {
			try {
				con.rollback();
			} catch (SQLException ex) {}
			ETPConstance.sendMessageToMonitor(new ETPLog("Exception occured when save session :" + e.getStackTrace()));
			throw new ETPSessPersisException("SQLException in save session :" + e.getMessage());
		} finally {
			try {
				pStatement.close();
			} catch (Exception ex) {}
			releaseConnection(dbconn);
		}
	}

	/**
	 * Builds the SET list only from the fields given: type and TID when non-null, and
	 * startmilltime when timestamp is zero or more, so a caller can change one field and leave the
	 * rest. For example, type "A", timestamp 5 and TID "T" give "update cbi_session set
	 * sessiontype=?, startmilltime=5, sessiontid=?  where sessionid=?".
	 */
	public void updateSession(String sessionId, String type, long timestamp, String TID) throws ETPSessPersisException {
		sessionId=CBISessMgr.handlerSessionId(sessionId);
		DBConnection dbconn = getConnection();
		Connection con = dbconn.getConnection();
		PreparedStatement statement = null;
		StringBuffer strSQL = new StringBuffer("update cbi_session set ");
		try {
			if(type != null)
				strSQL.append("sessiontype=?, ");
			if(timestamp >= 0)
				strSQL.append("startmilltime=" + timestamp + ", ");
			if(TID != null)
				strSQL.append("sessiontid=?, ");
			// drop the trailing comma
			strSQL.deleteCharAt(strSQL.length()-2);
			strSQL.append(" where sessionid=?");
			statement = con.prepareStatement(strSQL.toString());
			// Placeholders are bound in the order they were appended: type, then TID, then the id
			// last. The timestamp is written into the SQL text, so it takes no index; with only
			// TID given, TID binds to 1 and the id to 2.
			int index = 1;
			if(type != null)
				statement.setString(index++, type);
			if(TID != null)
				statement.setString(index++, TID);
			statement.setString(index, sessionId);
			statement.executeUpdate();
			con.commit();
		} catch (SQLException e) {
			try {
				con.rollback();
			} catch (SQLException ex) {
			}
			ETPConstance.sendMessageToMonitor(new ETPLog("Exception occured when update session :" + e.getStackTrace()));
			throw new ETPSessPersisException("SQLException in update session :" + e.getMessage());
		} finally {
			try {
				statement.close();
			} catch (Exception ex) {}
			releaseConnection(dbconn);
		}
	}
	
	/**
	 * Replaces the stored context of a session in its own transaction. Any failure, including a
	 * serialization error, is rolled back and rethrown with the "update sessioncontext external"
	 * prefix.
	 */
	public void updateSessionContext(String sessionId, Context sessionContext, String fmtName) throws ETPSessPersisException {
		sessionId=CBISessMgr.handlerSessionId(sessionId);
		DBConnection dbconn = getConnection();
		Connection con = dbconn.getConnection();
		try {
			byte[] sesscontext = (byte[]) null;
			try {
				sesscontext = contextToBytes(sessionContext);
			} catch (Exception e) {
				throw new ETPSessPersisException("Fail to serializing session context:" + e.getMessage() + " for sessionId:" + sessionId);
			}
			updateSessionContext(con, sessionId, sesscontext);
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException ex) {}
			throw new ETPSessPersisException("Exception in update sessioncontext external: " + e.getMessage());
		} finally {
			releaseConnection(dbconn);
		}
	}

	/**
	 * Uses the caller's connection and leaves the commit to the caller, but rolls back on its own
	 * failure. Existing context rows are deleted and one row is inserted. With null or empty bytes
	 * only the delete runs, so the session is left with no context and a later getSession on it
	 * fails with the "sesscontextdata is null" error.
	 */
	private void updateSessionContext(Connection con, String sessionId, byte[] sessionContext) throws ETPSessPersisException {
		PreparedStatement statement = null;
		PreparedStatement pStatement = null;
		try {
			String delStr = "delete cbi_sessioncontext where sessionid=?";
			String updateStr = "insert into cbi_sessioncontext (CDATAID,sessionid,sessioncontext) values (CONTEXTSEQUENCES.NEXTVAL,?,?)";
			statement = con.prepareStatement(delStr);
			statement.setString(1, sessionId);
			statement.executeUpdate();
			statement.close();
			pStatement = con.prepareStatement(updateStr);
			int pos = 0;
			if(sessionContext != null && sessionContext.length != 0){
				pStatement.setBytes(2, sessionContext);
				pStatement.setString(1, sessionId);
				pStatement.execute();
			}
			pStatement.close();				
		} catch (Exception e) {
			// Either statement may still be null here; each close swallows its exception so the
			// rollback and rethrow still happen.
			try {
				statement.close();
			} catch (Exception ex) {}
			try {
				pStatement.close();
			} catch (SQLException ex1) {}
			try {
				con.rollback();
			} catch (SQLException ex1) {}
			ETPConstance.sendMessageToMonitor(new ETPLog("Exception occured when update sessioncontext :" + e.getStackTrace()));
			throw new ETPSessPersisException("Exception in update sessioncontext: " + e.getMessage());
		}
	}

	/**
	 * Returns the joined bytes of all context rows for the id, or null when there are none. Any
	 * exception is reported to the monitor and also turns into null instead of being thrown.
	 */
	private byte[] getSessionData(Connection con, String sessionId) throws ETPSessPersisException {
		PreparedStatement statement = null;
		try {
			byte[] redata = (byte[]) null;
			String strSQL = "Select sessioncontext from cbi_sessioncontext where sessionid = ? order by cdataid asc";
			statement = con.prepareStatement(strSQL);
			statement.setString(1, sessionId);
			ResultSet rest = statement.executeQuery();
			// join the stored rows in order into one byte array
			while (rest.next()) {
				// Rows are joined in cdataid order: a 3-byte row followed by a 2-byte row gives
				// one 5-byte array, with the first row at offsets 0 to 2.
				byte[] aByte = rest.getBytes("sessioncontext");
				if (redata == null)
					redata = aByte;
				else {
					byte[] tmp = new byte[redata.length + aByte.length];
					System.arraycopy(redata, 0, tmp, 0, redata.length);
					System.arraycopy(aByte, 0, tmp, redata.length, aByte.length);
					redata = tmp;
				}
			}
			rest.close();
			statement.close();
			return redata;
		} catch (Exception e) {
			try {
				statement.close();
			} catch (Exception ex) {}
			ETPConstance.sendMessageToMonitor(new ETPLog("Exception occured when get sessioncontext :" + e.getStackTrace()));
			return null;
		}
	}

	/**
	 * Standard Java serialization of a detached copy (Context.clone: no parent, children or formats),
	 * as cookie mode stores the session context unchained; its data must be Serializable.
	 */
	private byte[] contextToBytes(Context context) throws IOException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream outObj = new ObjectOutputStream(byteOut);
		outObj.writeObject(context.clone());
		return byteOut.toByteArray();
	}

	/**
	 * An IOException from a bad or truncated stream propagates to the caller, while a
	 * ClassNotFoundException yields null instead.
	 */
	private Context bytesToContext(byte[] bytes) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return (Context) in.readObject();			
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

}

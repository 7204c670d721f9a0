/*
 * Sends one message to a CICS program through a connection borrowed from the pool service that the
 * root context holds under CICS_POOL_SERVICE_NAME. sendAndReceive picks the resource name, then
 * borrows and opens a connection through getConnection and runs the exchange. In its finally block
 * it hands any non-null connection back through releaseConnection, on success or failure. The pool
 * is looked up again on every call, so a missing pool yields a null connection rather than a
 * lookup error.
 */
package com.welbera.cbif.etp.services.cics;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.Service;
import com.welbera.cbif.etp.base.TransactionFailException;

public class CICSAccessService extends Service {
	private static final long serialVersionUID = 1L;
	public static final String CICS_POOL_SERVICE_NAME = "CICSConnectionPoolService";
	/**
	 * Resource name used whenever a caller passes no name; see getCICSResourceName.
	 */
	public static final String CICS_RESOURCE_ID = "CICSResource";
	
	public CICSAccessService(){
	}
	public CICSAccessService(String name){
		setName(name);
	}
	
	public void addElement(ETPObject etpObject) throws ETPException {
		// do nothing
	}

	public void close() throws ETPException {
		// do nothing
	}

	public String getChildElementStr() {
		// do nothing
		return null;
	}

	public String getExtenedAttributeStr() {
		// do nothing
		return null;
	}

	public String sendAndReceive(String CICSResourceName, String Message, long connTimeout , Context c) throws ETPException{
		return this.sendAndReceive(CICSResourceName, Message, connTimeout, c.getDataCollection());
	}
	
	/**
	 * Returns the reply text only when a message comes back with received flag 0, and null
	 * otherwise. With no pool the connection is null, the send call throws inside the try, the
	 * caller gets a wrapped ETPException, and the release step is skipped.
	 */
	public String sendAndReceive(String CICSResourceName, String Message, long connTimeout,KeyedCollection kColl) throws ETPException{
		String resourceName = null;
		String msg = null;
		if(CICSResourceName == null) {
			resourceName = this.getCICSResourceName(kColl);
		} else {
			resourceName = CICSResourceName;
		}
		CICSConnection conn = this.getConnection(resourceName);
		try {
			//send and receive message to and from Mainframe(CICS)
    		CICSMessage tmpCICSMsg = conn.CICSSendReceive(Message, connTimeout);
    		if( null != tmpCICSMsg && tmpCICSMsg.getReceivedFlag() ==0){
    			msg = tmpCICSMsg.getDataReceived();
    		}
		}catch(ETPException e){
			// Connection errors already arrive as ETPException, so they are rethrown as they are
			// and not wrapped a second time.
			throw e;
		}catch(Exception e){
			throw new ETPException("Exception when sending and receiveing the message!", "CICSAccessService.sendAndReceive(CICSResourceName, Message, connTimeout)",
					e.getMessage());
		}finally{
			if( conn != null ) {
				 this.releaseConnection( resourceName,  conn);
			}
		}
		return msg;
	}
	
	/**
	 * Returns null without error when no pool service is registered. Opening happens here, so
	 * callers receive a connection that is no longer "closed". On any failure the connection is
	 * given back before the TransactionFailException is raised.
	 */
	public CICSConnection getConnection(String CICSResourceName) throws TransactionFailException{
		CICSConnectionPool pool = (CICSConnectionPool)ETPConstance.getServiceInRootCtx(CICS_POOL_SERVICE_NAME);
        CICSConnection conn = null;
        if (null != pool) {
            try {
                conn = pool.getCICSConnection(CICSResourceName);
                // If the pool returns null, this throws and ends as a TransactionFailException.
                // A closed connection opens its gateway here.
                conn.CICSOpen();
            }catch(Exception e){
            	this.releaseConnection( CICSResourceName,  conn);
                throw new TransactionFailException("Exception when getting CICSConnetion!",
                        "CICSAccessService.getConnection(CICSConnPoolName, CICSResourceName)", e.getMessage());
            }
        } 
        return conn;
	}
	
	public void releaseConnection(String CICSResourceName, CICSConnection conn) throws TransactionFailException{
		CICSConnectionPool pool = (CICSConnectionPool)ETPConstance.getServiceInRootCtx( CICS_POOL_SERVICE_NAME );
        if (null != pool)
        	pool.releaseCICSConnection(CICSResourceName, conn);
	}
	
	/**
	 * Resolves to the fixed CICS_RESOURCE_ID, so every call without an explicit name uses that one
	 * resource.
	 */
	private String getCICSResourceName(KeyedCollection kColl) throws TransactionFailException {
		return CICS_RESOURCE_ID;
	}
}

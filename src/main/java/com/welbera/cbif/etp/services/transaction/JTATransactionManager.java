/*
 * Runs transactions through a JTA UserTransaction found in JNDI. Setup happens in addElement: the
 * JTASource child is stored, and init resolves the UserTransaction and the optional
 * TransactionManager. It tries the JNDI names first, then the overridable retrieve hooks, and last
 * a TransactionManager that also implements UserTransaction. At run time the base getTransaction
 * calls doGetTransaction to wrap a UserTransaction in a JTATransaction, and doBegin starts it.
 * doCommit and doRollBack act on that same UserTransaction, while the rollback-only flag stays on
 * the wrapper for the base commit to check.
 */
package com.welbera.cbif.etp.services.transaction;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.StringUtil;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * JTA数据库事务管理器，子元素为JTASource
 *
 * @see com.welbera.cbif.etp.services.transaction.ETPTransactionManager
 */

public class JTATransactionManager extends ETPTransactionManager {
	public JTATransactionManager(){}
	
	private static final long serialVersionUID = 2435886054174309215L;
	/**
	 * Transient, so after deserialization both fields are null until init runs again.
	 */
	private transient UserTransaction userTransaction;
	private transient javax.transaction.TransactionManager transactionManager;

	/**
	 * Must be set before doGetTransaction or init; both call checkJtaSource and throw
	 * TransactionException while it is null.
	 */
	private JTASource jtaSource;

	@Override
	public ETPTransaction doGetTransaction(TransactionDefine trxDef)
			throws TransactionException {
		checkJtaSource();
		UserTransaction ut = this.userTransaction;
		//不缓存时每次重新查找UserTransaction
		if(jtaSource.isCacheUserTransaction() == false && !StringUtil.isNullorEmpty(jtaSource.getUserTransactionName())){
			// With caching on, every transaction shares the UserTransaction resolved by init. With
			// caching off and a non-empty name, each call does a fresh JNDI lookup, and a failed
			// lookup surfaces as TransactionException from getTransaction. trxDef is not
			// consulted.
			ut = lookupUserTransaction(jtaSource.getUserTransactionName());
		}
		return new JTATransaction(ut);
	}

	@Override
	public ETPTransaction doGetTransaction(TransactionDefine trxDef,
			String dataSourceId) throws TransactionException {
		// Returns null for every data source id; JTA transactions are built only by the
		// one-argument doGetTransaction.
		return null;
	}

	@Override
	public void doBegin(ETPTransaction transaction)
			throws TransactionException {
		// Any failure, a wrong transaction type included, becomes one TransactionException, so the
		// base getTransaction throws before registering the transaction.
		try{
			JTATransaction txObject = convert2JTATransaction(transaction,"doBegin");
			this.doJtaBegin(txObject);
		} catch (Exception e) {
			throw new TransactionException( "Failed to begin transaction: ",e);
		}
	}
	
	/**
	 * Protected hook that doBegin calls after the type check, so a subclass can replace the start
	 * step.
	 */
	protected void doJtaBegin(JTATransaction txObject) throws NotSupportedException, SystemException {
        // Start JTA transaction.
		  txObject.getUserTransaction().begin();
	}
	
	@Override
	public void doCommit(ETPTransaction transaction) throws TransactionException {
		JTATransaction txObject = this.convert2JTATransaction(transaction,"doCommit");
		// Commit JTA transaction.
		try {
			// Checked JTA failures are wrapped in TransactionException. SecurityException and
			// IllegalStateException are unchecked and pass through unwrapped, and the base commit
			// reports either kind to the monitor and rethrows it.
			txObject.getUserTransaction().commit();
		}catch (RollbackException ex) {
			throw new TransactionException("JTA transaction unexpectedly rolled back (maybe due to a timeout)", ex);
		}catch (HeuristicMixedException ex) {
				throw new TransactionException("JTA failure on commit", ex);
		}
		catch (HeuristicRollbackException ex) {
				throw new TransactionException("JTA failure on commit", ex);
		}
		catch (SystemException ex) {
				throw new TransactionException("JTA failure on commit", ex);
		}		
	}

	@Override
	public void doRollBack(ETPTransaction transaction) throws TransactionException {
		JTATransaction txObject = this.convert2JTATransaction(transaction,"doRollBackOnly");
		try {
			// 6 = Status.STATUS_NO_TRANSACTION: 没有可回滚的事务
			if (txObject.getUserTransaction().getStatus() == 6) {
		    }else {
			  // Rolling back only when a transaction is associated avoids the
			  // IllegalStateException that UserTransaction.rollback throws when there is none. A
			  // SystemException from getStatus or rollback is wrapped.
			  txObject.getUserTransaction().rollback();
		    }
	    }catch (SystemException ex) {
	    	throw new TransactionException("JTA failure on rollback", ex);
	    }		
	}

	@Override
	public void doSetRollBackOnly(ETPTransaction transaction) throws TransactionException {
		JTATransaction txObject = this.convert2JTATransaction(transaction,"doSetRollBackOnly");
		// Marks only the wrapper, not the JTA transaction. The decision waits until the base
		// commit sees the flag and calls rollBack instead of doCommit.
		txObject.setRollbackOnly(true);
	}

	private void checkJtaSource() throws TransactionException{
		if(jtaSource == null){
			throw new TransactionException("Please init the JTASource in the JTATransactionManager.");
		}
	}

	private JTATransaction convert2JTATransaction(ETPTransaction transaction, String methodName) throws TransactionException {
		if (!JTATransaction.class.isInstance(transaction)) {
			throw new TransactionException(
					"Can not handler the Transaction [" + transaction + "].",
					"JTATransactionManager." + methodName + "()",
					"The parameter [Transaction] is must be the type of JTATranaction in the JTATransactionManager.");
		}
		return (JTATransaction) transaction;
	}

	public void init() throws TransactionException{
		checkJtaSource();
		
		//初始化UserTransaction
		if(!StringUtil.isNullorEmpty(jtaSource.getUserTransactionName())){
			// The name is non-empty unless a setter cleared it, because JTASource defaults it. A
			// failed lookup throws here, so in that case the retrieve hooks and the
			// TransactionManager fallback are never reached.
			userTransaction = this.lookupUserTransaction(jtaSource.getUserTransactionName());
		}
		if (this.userTransaction == null) {
			this.userTransaction = retrieveUserTransaction();
		}
		
		//初始化TransactionManager
		if(!StringUtil.isNullorEmpty(jtaSource.getTransactionManagerName())){
			// The TransactionManager is optional: if it stays null, init still succeeds once a
			// UserTransaction is found and only logs a warning.
			transactionManager = this.lookupTransactionManager(jtaSource.getTransactionManagerName());
		}
		if (this.transactionManager == null) {
			this.transactionManager = retrieveTransactionManager();
		}		

		if (this.userTransaction == null) {
			// Covers a TransactionManager object that also implements UserTransaction; the same
			// instance then serves both roles.
			if (this.transactionManager != null && UserTransaction.class.isInstance(this.transactionManager)) {
				this.userTransaction = (UserTransaction) this.transactionManager;
			}
		}	
		
		if (this.userTransaction == null) {
			throw new TransactionException("Either 'userTransaction' or 'userTransactionName' or 'transactionManager' or 'transactionManagerName' must be set.");

		}
		ETPConstance.sendMessageToMonitor("->SERVICE",
				"Using JTA UserTransaction:"+userTransaction, "I");
		
		if (this.transactionManager != null) {
			ETPConstance.sendMessageToMonitor("->SERVICE",
					"Using JTA TransactionManager:"+transactionManager, "I");
		}
		else {
			ETPConstance.sendMessageToMonitor("->SERVICE",
					"No JTA TransactionManager found: transaction suspension and synchronization with existing JTA transactions not available.", "W");
		}		
	}

	protected UserTransaction lookupUserTransaction(String userTransactionName)
	throws TransactionException {

		try {
			// Only NamingException is converted, and the JNDI name is put into the message.
			UserTransaction ut = (UserTransaction) lookupSource(userTransactionName);
			return ut;
		}
		catch (NamingException ex) {
			throw new TransactionException(
					"JTA UserTransaction is not available at JNDI location [" + userTransactionName + "]", ex);
		}
	}
	
	

    /**
     * Look up the JTA TransactionManager in JNDI via the configured name.
     * <p>Can be overridden in subclasses to provide a different TransactionManager object.
     * @param transactionManagerName the JNDI name of the TransactionManager
     * @return the TransactionManager object
     * @throws TransactionException if the JTA TransactionManager could not be found
     */
    protected javax.transaction.TransactionManager lookupTransactionManager(String transactionManagerName) throws TransactionException {
        try {
            javax.transaction.TransactionManager tm = (javax.transaction.TransactionManager) lookupSource(transactionManagerName);
            return tm;
        }catch (NamingException ex){
            throw new TransactionException("JTA TransactionManager is not available at JNDI location [" + transactionManagerName + "]", ex);
        }
    }	
	
    protected Object lookupSource(String jndiName) throws NamingException {
    	Properties properties = new Properties();
    	if(!StringUtil.isNullorEmpty(jtaSource.getInitialContextFactory())){
    		properties.setProperty(Context.INITIAL_CONTEXT_FACTORY, jtaSource.getInitialContextFactory());
    	}
    	if(!StringUtil.isNullorEmpty(jtaSource.getProviderUrl())){
    		properties.setProperty(Context.PROVIDER_URL, jtaSource.getProviderUrl());
    	}
    	if(!StringUtil.isNullorEmpty(jtaSource.getSecurityProncipal())){
    		properties.setProperty(Context.SECURITY_PRINCIPAL, jtaSource.getSecurityProncipal());
    	}
    	if(!StringUtil.isNullorEmpty(jtaSource.getSecurityCredentials())){
    		properties.setProperty(Context.SECURITY_CREDENTIALS, jtaSource.getSecurityCredentials());
    	}
    	if(!StringUtil.isNullorEmpty(jtaSource.getUrlPkgPrefixes())){
    		properties.setProperty(Context.URL_PKG_PREFIXES, jtaSource.getUrlPkgPrefixes());
    	}    	
    	Context ctx = null;
    	// Only non-empty JTASource settings become environment entries. Example: with just
    	// providerUrl set, the map has one entry and the properties constructor is used. With none
    	// set, the no-argument InitialContext takes its environment from system properties and
    	// jndi.properties.
    	if(properties.size()!=0){
    	   ctx = new InitialContext(properties);
    	}else {
     	   ctx = new InitialContext();
    	}
    	try {
    		// A new context is opened for each lookup and closed in finally; the returned object
    		// is kept by the caller after the context closes.
    		return ctx.lookup(jndiName);
    	} finally {
    		try {
    			ctx.close();
    		} catch (NamingException ex) {
    			// the looked-up object is already obtained; a close failure does not affect it
    		}
    	}
	}	
	
    /**
     * Retrieve the JTA UserTransaction when no JNDI lookup provided one.
     * If this returns null, the manager will try to find a TransactionManager
     * via {@link #retrieveTransactionManager()}.
     * <p>Subclasses can override this method to retrieve a specific UserTransaction object.
     * @return the JTA UserTransaction
     * @throws TransactionException if the retrieval failed
     */
    protected UserTransaction retrieveUserTransaction() throws TransactionException {
        // Returns null here, so without a subclass override init relies on the JNDI lookups alone.
        return null;
    }

    /**
     * Retrieve a JTA TransactionManager when no JNDI lookup provided one.
     * If no UserTransaction was found, a TransactionManager that also implements
     * UserTransaction is used as the UserTransaction.
     * <p>Subclasses can override this method to retrieve a specific TransactionManager object.
     * @return the JTA TransactionManager
     * @throws TransactionException if the retrieval failed
     */
    protected javax.transaction.TransactionManager retrieveTransactionManager() throws TransactionException {
        return null;
    }	
	
	@Override
	public void addElement(ETPObject element) throws ETPException {
		// Adding a JTASource runs init at once, so the source must be fully configured before it
		// is added. A later JTASource replaces the first and repeats the lookups.
		if(JTASource.class.isInstance(element)){
			this.jtaSource = (JTASource)element;
			this.init();
		}else 
			throw new ETPException("Can not add the children "+element+"to JTATransactionManager ["+this.getName()+"].",
				"JTATransactionManager.addElemenet()",
				"You can only add the type of [JTASource] to the JTATransactionManager.");
	}

	public void close() throws ETPException {
    	return ;
	}

	public String getChildElementStr() {
		return null;
	}


	public String getExtenedAttributeStr() {
		return null;
	}


	public JTASource getJtaSource() {
		return jtaSource;
	}


	public void setJtaSource(JTASource jtaSource) {
		this.jtaSource = jtaSource;
	}

}

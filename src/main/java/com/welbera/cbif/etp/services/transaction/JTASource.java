/*
 * Holds the JNDI settings that JTATransactionManager uses to find its UserTransaction and
 * TransactionManager. instantiatedObject fills it from a configuration node by reading two
 * attributes. The object is then added to the manager, whose addElement runs init at once. The
 * remaining fields are read later by the manager's JNDI lookups and by its doGetTransaction.
 */
package com.welbera.cbif.etp.services.transaction;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import org.w3c.dom.Node;

/**
 * JTA数据源配置，通过JNDI名称查找UserTransaction和TransactionManager。
 * 从节点属性userTransactionName和transactionManagerName读取配置。
 */
public class JTASource  extends ETPObject {
	private static final long serialVersionUID = -3186322601907931633L;
	
	//默认jndi
	public static final String DEFAULT_USER_TRANSACTION_NAME = "java:comp/UserTransaction";
	
	/**
	 * Attribute names read from the node; they are public and not final, so reassigning them
	 * changes what every later instantiatedObject reads.
	 */
	public static String JTASource_UserTransactionName = "userTransactionName";
	public static String JTASource_TransactionManagerName = "transactionManagerName";
	
	/**
	 * Kept when the node has no userTransactionName attribute.
	 */
	private String userTransactionName = DEFAULT_USER_TRANSACTION_NAME;
	private String transactionManagerName;
	
	/**
	 * When false, the manager looks the UserTransaction up in JNDI again for each new transaction
	 * instead of reusing the one found by init.
	 */
	private boolean isCacheUserTransaction = true; //是否缓存UserTransaction
	
	//JNDI连接信息（可选）
	private String initialContextFactory;
	/**
	 * Optional JNDI environment entries; lookupSource copies each non-empty one into the
	 * InitialContext properties. instantiatedObject never reads them, so they are set only through
	 * the setters.
	 */
	private String securityProncipal;
	private String securityCredentials;
	private String urlPkgPrefixes;
	private String providerUrl;	

	/**
	 * Discards any child element, so nested configuration under this node has no effect.
	 */
	@Override
	public void addElement(ETPObject element) throws ETPException {
	}

	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		this.setTagName(node.getNodeName());
		
		// A null result leaves the default JNDI name in place, while transactionManagerName is
		// overwritten with whatever the lookup returns.
		String userTransactionName = super.getNodeAttributeValue(node, JTASource_UserTransactionName);
		if (userTransactionName != null) {
			this.userTransactionName = userTransactionName;
		}
		this.transactionManagerName=super.getNodeAttributeValue(node, JTASource_TransactionManagerName);
		return this;	
	}

	public String getUserTransactionName() {
		return userTransactionName;
	}

	public void setUserTransactionName(String userTransactionName) {
		this.userTransactionName = userTransactionName;
	}

	public String getTransactionManagerName() {
		return transactionManagerName;
	}

	public void setTransactionManagerName(String transactionManagerName) {
		this.transactionManagerName = transactionManagerName;
	}

	public boolean isCacheUserTransaction() {
		return isCacheUserTransaction;
	}

	public void setCacheUserTransaction(boolean isCacheUserTransaction) {
		this.isCacheUserTransaction = isCacheUserTransaction;
	}

	public String getInitialContextFactory() {
		return initialContextFactory;
	}

	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}

	public String getSecurityProncipal() {
		return securityProncipal;
	}

	public void setSecurityProncipal(String securityProncipal) {
		this.securityProncipal = securityProncipal;
	}

	public String getSecurityCredentials() {
		return securityCredentials;
	}

	public void setSecurityCredentials(String securityCredentials) {
		this.securityCredentials = securityCredentials;
	}

	public String getUrlPkgPrefixes() {
		return urlPkgPrefixes;
	}

	public void setUrlPkgPrefixes(String urlPkgPrefixes) {
		this.urlPkgPrefixes = urlPkgPrefixes;
	}

	public String getProviderUrl() {
		return providerUrl;
	}

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}	
	
}

/*
 * Holds the settings for a named resource reached through a naming lookup rather than a driver
 * URL. These are a data source name, a provider URL, an initial context factory, and four security
 * values. Like JDBCResource, it keeps its name in the inherited resourceName field that
 * DBResourceManager keys pools by.
 */
package com.welbera.cbif.util.DBConnPool;

/**
 * @function: JNDI连接配置类
 */

public class JNDIResource extends DBResource {

	private static final long serialVersionUID = 3609862324903150589L;

	/**
	 * The data source name and provider URL start as empty strings, while the five fields below
	 * stay null until set, so readers of this object must handle both empty and null values.
	 */
	private String dataSourceName = "";
	private String providerURL = "";

	private String initCtxFactory;
	private String secAuthentication;
	private String secCredentials;
	private String secPrincipal;
	private String secProtocol;

	public String getProviderURL() {
		return providerURL;
	}

	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}

	public JNDIResource() {
		super();
	}

	/**
	 * Only the name is set here; every other field keeps its default until its setter is called.
	 */
	public JNDIResource(String resourceName) {
		super();
		this.resourceName = resourceName;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getInitCtxFactory() {
		return initCtxFactory;
	}

	public void setInitCtxFactory(String initCtxFactory) {
		this.initCtxFactory = initCtxFactory;
	}

	public String getSecAuthentication() {
		return secAuthentication;
	}

	public void setSecAuthentication(String secAuthentication) {
		this.secAuthentication = secAuthentication;
	}

	public String getSecCredentials() {
		return secCredentials;
	}

	public void setSecCredentials(String secCredentials) {
		this.secCredentials = secCredentials;
	}

	public String getSecPrincipal() {
		return secPrincipal;
	}

	public void setSecPrincipal(String secPrincipal) {
		this.secPrincipal = secPrincipal;
	}

	public String getSecProtocol() {
		return secProtocol;
	}

	public void setSecProtocol(String secProtocol) {
		this.secProtocol = secProtocol;
	}
}

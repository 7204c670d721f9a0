/*
 * Holds the driver class, URL, user name and password for one named JDBC resource; the name sits
 * in the inherited resourceName field.
 */
package com.welbera.cbif.util.DBConnPool;

/**
 * @function: JDBC连接配置类
 */
public class JDBCResource extends DBResource {
	private static final long serialVersionUID = -2653592014719438763L;
	/**
	 * These fields start as empty strings, so the no-argument constructor leaves them non-null
	 * until set.
	 */
	private String driverName = "";
	private String dbUrl = "";
	private String dbUserName = "";
	private String dbPassword = "";

	public JDBCResource() {
		super();
	}

	public JDBCResource(String resourceName, String driverName, String dbUrl,
						String userName, String password) {
		super();
		// The inherited name set here is the key DBResourceManager uses for the pool and its
		// timer.
		this.resourceName = resourceName;
		this.driverName = driverName;
		this.dbUrl = dbUrl;
		this.dbUserName = userName;
		this.dbPassword = password;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String url) {
		this.dbUrl = url;
	}

	public String getDbUserName() {
		return dbUserName;
	}

	public void setDbUserName(String userName) {
		this.dbUserName = userName;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String password) {
		this.dbPassword = password;
	}
	 
}

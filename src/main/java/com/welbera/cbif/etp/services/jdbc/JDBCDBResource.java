/*
 * Builds a JDBC pool resource from a configuration element. It reads the driver, URL and
 * credentials, lets parseDBUserNamePwd decrypt (or encrypt and write back) the credentials
 * according to cryptogramFlag, creates a JDBCResource with the element id as its name, and then
 * applies the shared pool attributes. toString turns it back into a self-closing element.
 */
package com.welbera.cbif.etp.services.jdbc;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.DBConnPool.JDBCResource;
import com.welbera.cbif.util.GeneralUtil;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
* <p> Description: JDBC 访问资源</p>
*	<p>cryptogramFlag:0表示不加密也不解密，1表示加密数据库连接密码并回写为2，3表示加密用户名与密码并回写为4，
*	2表示解密数据库连接密码，4表示解密用户名与密码</p>
*/
public class JDBCDBResource extends AbstractDBResource {

	private static final long serialVersionUID = -5499475697005964046L;
	
	/**
	 * Stays null until instantiatedObject runs; toString checks for that case.
	 */
	private JDBCResource jdbcResource;

	/**
	 * The element takes no child elements, so anything passed here is ignored.
	 */
	@Override
	public void addElement(ETPObject element) throws ETPException {
	}

	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		super.instantiatedObject(node);
		String driverName = getNodeAttributeValue(node, "driverName");
		String dbURL = getNodeAttributeValue(node, "dbURL");
		String dbUserName = getNodeAttributeValue(node, "dbUserName");
		String dbPassword = getNodeAttributeValue(node, "dbPassword");

		// Only the credentials go into params, so they are the only values that can be encrypted
		// or decrypted.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dbUserName", dbUserName);
		params.put("dbPassword", dbPassword);
		boolean flag = parseDBUserNamePwd(node, params);
		// Decrypted values are used only for flags 2 and 4. With flag 2, dbUserName was removed
		// from params, so the user name stays as read.
		if(flag)
		{
			if(params.containsKey("dbUserName"))
			{
				dbUserName = params.get("dbUserName");
			}
			if(params.containsKey("dbPassword"))
			{
				dbPassword = params.get("dbPassword");
			}
		}
		jdbcResource = new JDBCResource(this.name,driverName,dbURL,dbUserName,dbPassword);
		// Pool attributes are applied after construction, onto the new resource.
		setDBResourceAttr(node, jdbcResource);
		return this;
	}

	public JDBCResource getJdbcResource() {
		return jdbcResource;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("<");
		sb.append(this.tagName);
		sb.append(GeneralUtil.getAttrStr("id",this.name));
		if(this.getJdbcResource() != null)
		{	
			sb.append(GeneralUtil.getAttrStr("driverName",this.jdbcResource.getDriverName()));
			sb.append(GeneralUtil.getAttrStr("dbURL",this.jdbcResource.getDbUrl()));
			sb.append(GeneralUtil.getAttrStr("dbUserName",this.jdbcResource.getDbUserName()));
			sb.append(GeneralUtil.getAttrStr("dbPassword",this.jdbcResource.getDbPassword()));
			sb.append(toString(jdbcResource));
		}
		sb.append("/>\n");
		return sb.toString();
	}
	
}

/*
 * Turns a database resource element of the service XML into connection-pool settings. Subclasses
 * call instantiatedObject to take the tag name and id, build their own DBResource, and then pass
 * it to setDBResourceAttr, which checks the timeout, validation and pool-size attributes and
 * copies them in. parseDBUserNamePwd handles credentials according to cryptogramFlag: it either
 * decrypts values held in the element, or encrypts plaintext ones. When it encrypts, cryptogramDB
 * calls updateXmlFile to write the ciphertext and a new flag back into the service file, or into
 * whichever extended file defines the element.
 */
package com.welbera.cbif.etp.services.jdbc;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.DBConnPool.DBResource;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;
import com.welbera.cbif.util.XMLHelper;
import com.welbera.cbif.util.encode.CryptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* <p> Description: JDBC 访问资源抽象类</p>
* <p>支持现有JDBC与JNDI访问
*/
public abstract class AbstractDBResource extends ETPObject {

	private static final long serialVersionUID = -5699090416184357628L;
	 
	/**
	 * Each subclass renders itself as a self-closing XML element; toString(DBResource) supplies
	 * the pool attributes they share.
	 */
	public abstract String toString();
	
	/**
	 * Copies the pool attributes of the element onto dbResource. An attribute that is absent or
	 * blank leaves the resource's own value in place, so calling this on a new resource keeps
	 * whatever defaults it was built with.
	 */
	protected void setDBResourceAttr(Node node,DBResource dbResource) throws ETPException
	{
		String connectionTimeOut = getNodeAttributeValue(node, "connectionTimeOut");
		String queryTimeOut = getNodeAttributeValue(node, "queryTimeOut");
		String idleTimeOut = getNodeAttributeValue(node, "idleTimeOut");
		String maxConnection = getNodeAttributeValue(node, "maxConnections");
		String minConnection = getNodeAttributeValue(node, "minConnections");
		String validationSQL = getNodeAttributeValue(node, "validationSQL");
		String validationTimeOut = getNodeAttributeValue(node, "validationTimeOut");
		String reconnectTimeOut = getNodeAttributeValue(node, "reconnectTimeOut");
		String releaseSurplusConnInterval = getNodeAttributeValue(node, "releaseSurplusConnInterval");
		// These three timeouts are parsed with no catch, so a non-numeric value surfaces as
		// NumberFormatException rather than ETPException, and no range check is made on them.
		if(!StringUtil.isNullorEmpty(connectionTimeOut)){
			dbResource.setConnectionTimeOut(Integer.valueOf(connectionTimeOut));
		}
		if(!StringUtil.isNullorEmpty(queryTimeOut)){
			dbResource.setQueryTimeOut(Integer.valueOf(queryTimeOut));
		}
		if(!StringUtil.isNullorEmpty(idleTimeOut)){
			dbResource.setIdleTimeOut(Integer.valueOf(idleTimeOut));
		}
		// validationSQL is applied before the two timeouts below. Both of them require the
		// attribute to be present on this same node, not merely already set on the resource.
		if(!StringUtil.isNullorEmpty(validationSQL)){
			dbResource.setValidationSQL(validationSQL);
		}
		if(!StringUtil.isNullorEmpty(validationTimeOut)){
			if(StringUtil.isNullorEmpty(validationSQL))
			{
				throw new ETPException("AbstractDBResource validationSQL instantiate exception ",
											"AbstractDBResource.instantiatedObject(Node)",
											"The attribute validationSQL can not be null.");
			}
			try{
				int intValidationTimeOut = Integer.valueOf(validationTimeOut);
				// The timeout must be strictly positive, so "0" is rejected here; pool sizes and
				// the release interval below accept 0.
				if(intValidationTimeOut <= 0)
				{
					throw new ETPException("AbstractDBResource validationTimeOut instantiate exception ",
							"AbstractDBResource.instantiatedObject(Node)",
							"The attribute validationTimeOut illegal.");
				}
				dbResource.setValidationTimeOut(intValidationTimeOut);
			}
			catch(NumberFormatException e)
			{
				throw new ETPException("AbstractDBResource validationTimeOut instantiate exception ",
						"AbstractDBResource.instantiatedObject(Node)",
						"The attribute validationTimeOut illegal.");
			}
		}
		if(!StringUtil.isNullorEmpty(reconnectTimeOut)){
			if(StringUtil.isNullorEmpty(validationSQL))
			{
				throw new ETPException("AbstractDBResource validationSQL instantiate exception ",
											"AbstractDBResource.instantiatedObject(Node)",
											"The attribute validationSQL can not be null.");
			}
			try{
				int intReconnectTimeOut = Integer.valueOf(reconnectTimeOut);
				if(intReconnectTimeOut <= 0)
				{
					throw new ETPException("AbstractDBResource intReconnectTimeOut instantiate exception ",
												"AbstractDBResource.instantiatedObject(Node)",
												"The attribute intReconnectTimeOut illegal.");
				}
				dbResource.setReconnectTimeOut(intReconnectTimeOut);
			}
			catch(NumberFormatException e)
			{
				throw new ETPException("AbstractDBResource intReconnectTimeOut instantiate exception ",
											"AbstractDBResource.instantiatedObject(Node)",
											"The attribute intReconnectTimeOut illegal.");
			}
		}
		// maxConnections is handled before minConnections so that the minimum check sees the new
		// maximum. For example, max="10" with min="20" throws. When max is absent, min is compared
		// with the maximum the resource already had.
		if(!StringUtil.isNullorEmpty(maxConnection)){
			try
			{
				int maxConn = Integer.valueOf(maxConnection);
				if(maxConn < 0)
				{
					throw new ETPException("AbstractDBResource maxConnections instantiate exception ",
												"AbstractDBResource.instantiatedObject(Node)",
												"The attribute maxConnections illegal.");
				}
				dbResource.setMaxConnection(maxConn);
			}
			catch(NumberFormatException e){
				throw new ETPException("AbstractDBResource maxConnections instantiate exception ",
											"AbstractDBResource.instantiatedObject(Node)",
											"The attribute maxConnections illegal.");
			}
		}
		if(!StringUtil.isNullorEmpty(minConnection)){
			try{
				int minConn = Integer.valueOf(minConnection);
				if(minConn < 0)
				{
					throw new ETPException("AbstractDBResource minConnections instantiate exception ",
												"AbstractDBResource.instantiatedObject(Node)",
												"The attribute minConnections illegal.");
				}
				if(minConn > dbResource.getMaxConnection()){
					throw new ETPException("AbstractDBResource minConnections instantiate exception ",
												"AbstractDBResource.instantiatedObject(Node)",
												"The attribute minConnections's value can not larger then maxConnections's value.");
				}
				dbResource.setMinConnection(minConn);
			}
			catch(NumberFormatException e){
				throw new ETPException("AbstractDBResource minConnections instantiate exception ",
											"AbstractDBResource.instantiatedObject(Node)",
											"The attribute minConnections illegal.");
			}
		}
		// Negative intervals are rejected and 0 is accepted.
		if(!StringUtil.isNullorEmpty(releaseSurplusConnInterval)){
			try{
				int timeInterval = Integer.valueOf(releaseSurplusConnInterval);
				if(timeInterval < 0){
					throw new ETPException("AbstractDBResource releaseSurplusConnInterval instantiate exception ",
												"AbstractDBResource.instantiatedObject(Node)",
												"The attribute releaseSurplusConnInterval illegal.");
				}
				dbResource.setReleaseSurplusConnInterval(timeInterval);
			}
			catch(NumberFormatException e){
				throw new ETPException("AbstractDBResource releaseSurplusConnInterval instantiate exception ",
											"AbstractDBResource.instantiatedObject(Node)",
											"The attribute releaseSurplusConnInterval illegal.");
			}
		}
	}
	
	/**
	 * @param node
	 * @param params
	 * @return true if params now hold decrypted values to use
	 * @throws ETPException
	 */
	public boolean parseDBUserNamePwd(Node node,HashMap<String, String> params) throws ETPException
	{
		// Returns true only when params were replaced by decrypted values the caller should use.
		// False means the caller keeps the values it read from the element.
		boolean needCryptogramFlag = false;
		String tmpCryptogramFlag = getNodeAttributeValue(node, "cryptogramFlag");
		// An absent or blank flag returns false and leaves params untouched.
		if(StringUtil.isNullorEmpty(tmpCryptogramFlag))
		{
			return needCryptogramFlag;
		}
		int cryptogramFlag = 0;
		// A flag that is not an integer leaves cryptogramFlag at 0, so it is handled the same way
		// as "0".
		try
		{
			cryptogramFlag = Integer.parseInt(tmpCryptogramFlag);
		}
		catch (Exception e)
		{
		}
		//是否需要加密
		if(cryptogramFlag == 0)
		{
			return needCryptogramFlag;
		}
		// cryptogramDB reads the flag back out of params, so the flag has to be put there first.
		params.put("cryptogramFlag", tmpCryptogramFlag);
		cryptogramDB(node, params);
		// For flags 1 and 3, params now hold ciphertext that has been written to the file, so
		// false tells the caller to keep the plaintext it read. Flags 2 and 4 return true.
		if((cryptogramFlag == 1 || cryptogramFlag == 3))
		{
			needCryptogramFlag = false;
		}
		else
			needCryptogramFlag = true;
		return needCryptogramFlag;
	}
	
	/**
	 * @param node
	 * @param params
	 * @throws ETPException
	 */
	protected void cryptogramDB(Node node,HashMap<String, String> params) throws ETPException
	{
		// Flags 2 and 4 decrypt in place. Any other nonzero flag encrypts, writes the result back
		// to the XML, and rewrites the flag.
		int cryptogramFlag = Integer.parseInt(params.get("cryptogramFlag"));
		String xmlEncoding = node.getOwnerDocument().getXmlEncoding();
		// The byte-to-text conversion in both directions uses the encoding declared by the owning
		// document, or UTF-8 when none is declared.
		if(xmlEncoding == null)
		{
			xmlEncoding = "UTF-8";
		}
		if((cryptogramFlag == 2 || cryptogramFlag == 4))
		{
			// The flag entry is dropped so that it is not run through decryption.
			params.remove("cryptogramFlag");
			if(cryptogramFlag == 2)
			{
				// For flag 2 only the password is decrypted; without dbUserName in params, the
				// caller keeps the user name as read.
				params.remove("dbUserName");
			}
			// Replacing the values of existing keys during iteration does not change the map's
			// structure, so the iterator stays valid.
			Iterator<String> ite = params.keySet().iterator();
			while(ite.hasNext())
			{
				String paramName = ite.next();
				String paramValue = params.get(paramName);
				String cryptParamValue = null;
				try
				{
					// This is the reverse of the write path: Base64-decode, decrypt with
					// DBResource.db_key, then turn the bytes into text with the owning document's
					// XML encoding, or UTF-8 when none is declared.
					cryptParamValue = new String(CryptUtil.decrypt(CryptUtil.decryptBASE64(paramValue),DBResource.db_key),xmlEncoding);
				}
				catch (Exception e)
				{
					throw new ETPException("decrypt["+paramName+"] exception",
							"JDBCDBResource.cryptogramDB(Node, HashMap<String, String>)",
							e.getMessage());
				}
				params.put(paramName, cryptParamValue);
			}
		}
		else
		{
			// Flag 1 encrypts only the password and becomes "2"; otherwise both values are
			// encrypted and the flag becomes "4". The rewritten element then takes the decrypt
			// branch when it is loaded again.
			if(cryptogramFlag == 1)
			{
				params.remove("dbUserName");
				params.put("cryptogramFlag", "2");
			}
			else
			{
				params.put("cryptogramFlag", "4");
			}
			Iterator<String> ite = params.keySet().iterator();
			while(ite.hasNext())
			{
				String paramName = ite.next();
				String paramValue = params.get(paramName);
				// The new flag stays plaintext because it is written back with the other params.
				if("cryptogramFlag".equals(paramName))
				{
					continue;
				}
				String cryptParamValue = null;
				try
				{	
					// This mirrors the decrypt path: the text is turned into bytes in the document
					// encoding, encrypted with DBResource.db_key, and Base64-encoded.
					cryptParamValue = CryptUtil.encryptBASE64(CryptUtil.encrypt(paramValue.getBytes(xmlEncoding),DBResource.db_key));
				}
				catch (Exception e)
				{
					throw new ETPException("encrypt["+paramName+"] exception",
							"JDBCDBResource.cryptogramDB(Node, HashMap<String, String>)",
							e.getMessage());
				}
				params.put(paramName, cryptParamValue);
			}
			// Persists the ciphertext and new flag so the plaintext is not encrypted again on the
			// next load.
			updateXmlFile(node, params);
		}
	}
	/**
	 * @param node
	 * @param params
	 * @throws ETPException
	 */
	protected void updateXmlFile(Node node,HashMap<String, String> params) throws ETPException
	{
		// Applies params to the in-memory node first. The rest of the method finds which file
		// defines the element with id this.name and saves the owning document there.
		XMLHelper.updateNode(node, params);
		String nodeId = this.name;
		String fileName = ETPConfigs.getETPConfigs().getFileFullPath(ETPConfigs.getETPConfigs().getServiceFileName());
		boolean findFlag = false;
		findFlag = XMLHelper.findNodeFromXmlFile(nodeId, fileName);
		//文件中找不到时再到扩展文件中查找
		if(!findFlag)
		{
			try
			{
				ArrayList<String> extendedFilesPath = new ArrayList<String>();
				Document extendedDoc = XMLHelper.loadXMLFile(fileName);
				Node extendedNode = XMLHelper.getNodeById(XMLHelper.getRootNode(extendedDoc),
								"extendedFiles");
				saveChildNodeValue(extendedNode,extendedFilesPath);
				for(int i = 0; i < extendedFilesPath.size(); i++)
				{
					fileName = ETPConfigs.getETPConfigs().getFileFullPath(extendedFilesPath.get(i));
					findFlag = XMLHelper.findNodeFromXmlFile(nodeId, fileName);
					if(findFlag)
					{
						break;
					}
				}
			}
			catch (ETPException e1)
			{
				// ETPExceptions pass through unchanged; any other failure during the fallback is
				// wrapped.
				throw e1;
			}
			catch (Exception e)
			{
				throw new ETPException("update xml file error",
						"AbstractDBResource.updateXmlFile(Node, HashMap<String, String>)",
						e.getMessage());
			}
		}
		// After a failed search, fileName holds the last file checked, and that is what the error
		// message reports.
		if(!findFlag)
		{
			throw new ETPException("find defined [JDBCDBResource] node from service's xml file failure",
							"JDBCDBResource.updateXmlFile(Node, HashMap<String, String>)",
							"can't find the JDBCDBResource Node["+this.name+"],please check the service's xml file["+fileName+"]");
		}
		else
		{
			try
			{
				// Writes the whole owning document to the file where the id was found, not only
				// the changed node.
				XMLHelper.UpdateNode2XmlFile(node.getOwnerDocument(), fileName);
			}
			catch (Exception e)
			{
				throw new ETPException("update Node error",
						"AbstractDBResource.updateXmlFile(Node, HashMap<String, String>)",
						e.getMessage());
			}
		}
	}
	/**
	 * @param parent
	 * @param filePaths
	 */
	protected void saveChildNodeValue(Node parent,ArrayList<String> filePaths)
	{
		// Collects the "value" attribute of each element child, in document order, into filePaths.
		// Text and comment children are skipped, as are blank values and children whose attribute
		// read throws.
		NodeList children = parent.getChildNodes();
		String tmp = null;
		int childrenSize = children.getLength();
		for(int i = 0; i < childrenSize; i++)
		{
			Node child = children.item(i);
			if(child == null)
			{
				continue;
			}
			switch(child.getNodeType())
			{
				case Node.ELEMENT_NODE:{
					try
					{
						tmp = getNodeAttributeValue(child, "value");
						if(!StringUtil.isNullorEmpty(tmp))
						{
							filePaths.add(tmp);
						}
					}
					catch (Exception e)
					{
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Builds only the pool-setting attributes, to be placed inside an element tag after the
	 * resource-specific ones.
	 */
	public String toString(DBResource dbReSource)
	{	
		StringBuffer sb = new StringBuffer("");
		sb.append(GeneralUtil.getAttrStr("connectionTimeOut",dbReSource.getConnectionTimeOut()));
		sb.append(GeneralUtil.getAttrStr("idleTimeOut",dbReSource.getIdleTimeOut()));
		sb.append(GeneralUtil.getAttrStr("maxConnections",dbReSource.getMaxConnection()));
		sb.append(GeneralUtil.getAttrStr("minConnections",dbReSource.getMinConnection()));
		sb.append(GeneralUtil.getAttrStr("validationSQL",dbReSource.getValidationSQL()));
		sb.append(GeneralUtil.getAttrStr("validationTimeOut",dbReSource.getValidationTimeOut()));
		sb.append(GeneralUtil.getAttrStr("releaseSurplusConnInterval",dbReSource.getReleaseSurplusConnInterval()));
		return sb.toString();
	}
	
	/**
	 * Records the tag name and id. Subclasses call this first so that this.name is set before they
	 * build their resource.
	 */
	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		this.setTagName(node.getNodeName());
		String resourceName =getNodeAttributeValue(node, "id");
		this.setName(resourceName);
		return this;
	}
}

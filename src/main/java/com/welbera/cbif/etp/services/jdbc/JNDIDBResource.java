/*
 * Builds a JNDI data-source resource from a configuration element. It copies the data source name,
 * provider URL, context factory and security attributes unchanged into a JNDIResource named by the
 * element id, then applies the shared pool attributes. toString writes the same values back as a
 * self-closing element.
 */
package com.welbera.cbif.etp.services.jdbc;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.DBConnPool.JNDIResource;
import com.welbera.cbif.util.GeneralUtil;

import org.w3c.dom.Node;

public class JNDIDBResource extends AbstractDBResource {

	private static final long serialVersionUID = -271706172579213297L;

	private JNDIResource jndiResource;
	
	@Override
	public void addElement(ETPObject element) throws ETPException {
	}

	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		super.instantiatedObject(node);
		// No cryptogramFlag handling happens here, so secCredentials is stored and written out
		// exactly as read.
		String dataSourceName = getNodeAttributeValue(node, "dataSourceName");
		String providerURL = getNodeAttributeValue(node, "providerURL");
		String initCtxFactory = getNodeAttributeValue(node, "initCtxFactory");
		String secAuthentication = getNodeAttributeValue(node, "secAuthentication");
		String secCredentials = getNodeAttributeValue(node, "secCredentials");
		String secPrincipal = getNodeAttributeValue(node, "secPrincipal");
		String secProtocol = getNodeAttributeValue(node, "secProtocol");
		jndiResource = new JNDIResource(this.name);
		jndiResource.setDataSourceName(dataSourceName);
		jndiResource.setProviderURL(providerURL);
		jndiResource.setInitCtxFactory(initCtxFactory);
		jndiResource.setSecAuthentication(secAuthentication);
		jndiResource.setSecCredentials(secCredentials);
		jndiResource.setSecPrincipal(secPrincipal);
		jndiResource.setSecProtocol(secProtocol);
		// Pool attributes are applied after all the JNDI properties are set.
		setDBResourceAttr(node, jndiResource);
		return this;
	}

	public JNDIResource getJndiResource() {
		return jndiResource;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("<");
		sb.append(this.tagName);
		sb.append(GeneralUtil.getAttrStr("id",this.name));
		if(this.getJndiResource() != null)
		{
			sb.append(GeneralUtil.getAttrStr("dataSourceName",this.jndiResource.getDataSourceName()));
			sb.append(GeneralUtil.getAttrStr("providerURL",this.jndiResource.getProviderURL()));
			sb.append(GeneralUtil.getAttrStr("initCtxFactory",this.jndiResource.getInitCtxFactory()));
			sb.append(GeneralUtil.getAttrStr("secAuthentication",this.jndiResource.getSecAuthentication()));
			sb.append(GeneralUtil.getAttrStr("secCredentials",this.jndiResource.getSecCredentials()));
			sb.append(GeneralUtil.getAttrStr("secPrincipal",this.jndiResource.getSecPrincipal()));
			sb.append(GeneralUtil.getAttrStr("secProtocol",this.jndiResource.getSecProtocol()));
			sb.append(toString(jndiResource));
		}
		sb.append("/>\n");
		return sb.toString();
	}
}

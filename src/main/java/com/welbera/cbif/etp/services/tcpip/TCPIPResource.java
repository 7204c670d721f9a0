/*
 * TCP/IP listener configuration read from one configuration node: address, port, pool sizes,
 * keep-alive, socket timeout, length-field settings, handler class names, encoding and an optional
 * IP filter. Absent attributes keep the field defaults, except port, which is mandatory. The
 * listener thread and the connection tasks read these values through the getters.
 */
package com.welbera.cbif.etp.services.tcpip;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

/**
 * tcpip侦听资源：侦听地址、端口、线程池参数、报文处理类及可选的IP过滤器
 */
public class TCPIPResource extends ETPObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Key under which TCPIPResourceService stores this resource and the listener looks up its
	 * thread pool. It falls back to id.
	 */
	private String resourceId;
	private String hostAddress = "127.0.0.1";
	private int port;
	private int minConnections = 2;
	private int maxConnections = 10;
	private long keepAliveTime = 60000L;
	private int connectionTimeOut = 50000;
	private String inputProcessor = "com.welbera.cbif.cbi.tcpip.TCPIPChannelRequestAdaptor";
	private String responseHandler;
	private int contentLength = 6;
	private int graduation = 16;
	private boolean needEncodingConvert = true;
	private String encoding = "GBK";
	private IPFilter ipFilter;

	/**
	 * Only an IPFilter child is kept, and a later one replaces an earlier one. Other children are
	 * ignored.
	 */
	public void addElement(ETPObject element) throws ETPException
	{
		if (IPFilter.class.isInstance(element))
			ipFilter = (IPFilter) element;
	}

	public ETPObject instantiatedObject(Node node) throws ETPException
	{
		setTagName(node.getNodeName());
		setName(getNodeAttributeValue(node, "id"));
		// resourceId must be resolved before the getInt calls, because their error messages
		// include it.
		resourceId = getNodeAttributeValue(node, "resourceId");
		if (StringUtil.isNullorEmpty(resourceId))
			resourceId = getName();
		if (StringUtil.isNullorEmpty(resourceId))
			throw new ETPException("The tcpip resource id should not be null.");
		String host = getNodeAttributeValue(node, "host");
		if (!StringUtil.isNullorEmpty(host))
			hostAddress = host;
		// A default of -1 makes port mandatory: getInt throws when the attribute is absent.
		port = getInt(node, "port", -1);
		minConnections = getInt(node, "minConnections", minConnections);
		maxConnections = getInt(node, "maxConnections", maxConnections);
		// The long default is narrowed to int only to pass it through getInt, and the result is
		// widened back. For example, keepAliveTime="30000" gives 30000.
		keepAliveTime = getInt(node, "keepAliveTime", (int) keepAliveTime);
		connectionTimeOut = getInt(node, "connectionTimeOut", connectionTimeOut);
		contentLength = getInt(node, "contentLength", contentLength);
		graduation = getInt(node, "graduation", graduation);
		String value = getNodeAttributeValue(node, "inputProcessor");
		if (!StringUtil.isNullorEmpty(value))
			inputProcessor = value;
		responseHandler = getNodeAttributeValue(node, "responseHandler");
		// Conversion is on unless the attribute is exactly "false" in any letter case. An absent
		// attribute or any other text leaves it true.
		needEncodingConvert = !"false".equalsIgnoreCase(getNodeAttributeValue(node, "isNeedEncodingConvert"));
		value = getNodeAttributeValue(node, "encoding");
		if (!StringUtil.isNullorEmpty(value))
			encoding = value;
		return this;
	}

	/**
	 * An absent or empty attribute returns the default, but a negative default marks the attribute
	 * as required and throws instead. Present values are trimmed before parsing, so " 8080 " gives
	 * 8080, while "80a" throws naming the attribute and the resource.
	 */
	private int getInt(Node node, String attrName, int defaultValue) throws ETPException
	{
		String value = getNodeAttributeValue(node, attrName);
		if (StringUtil.isNullorEmpty(value))
		{
			if (defaultValue < 0)
				throw new ETPException("The tcpip resource " + resourceId + " needs the attribute [" + attrName + "].");
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new ETPException("The attribute [" + attrName + "] of tcpip resource " + resourceId + " is not integer: " + value);
		}
	}

	public String getResourceId()
	{
		return resourceId;
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	public int getPort()
	{
		return port;
	}

	public int getMinConnections()
	{
		return minConnections;
	}

	public int getMaxConnections()
	{
		return maxConnections;
	}

	public long getKeepAliveTime()
	{
		return keepAliveTime;
	}

	public int getConnectionTimeOut()
	{
		return connectionTimeOut;
	}

	public String getInputProcessor()
	{
		return inputProcessor;
	}

	public String getResponseHandler()
	{
		return responseHandler;
	}

	public int getContentLength()
	{
		return contentLength;
	}

	public int getGraduation()
	{
		return graduation;
	}

	public boolean isNeedEncodingConvert()
	{
		return needEncodingConvert;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public IPFilter getIPFilter()
	{
		return ipFilter;
	}
}

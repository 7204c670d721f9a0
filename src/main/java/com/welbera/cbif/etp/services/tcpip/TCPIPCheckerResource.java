/*
 * Configures one periodic reachability probe. instantiatedObject takes a required resourceId,
 * resolves the matching TCPIPResource through the already started TCPIPResourceService, and reads
 * the probe interval in milliseconds. The probing thread then reads the interval, host address and
 * port from this object, with fixed fallbacks when no resource is held.
 */
package com.welbera.cbif.etp.services.tcpip;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPInvalidParamException;
import com.welbera.cbif.etp.base.ETPObject;

import org.w3c.dom.Node;

public class TCPIPCheckerResource extends ETPObject
{
	private static final long serialVersionUID = 1L;

	private String resourceId = "";

	/**
	 * Defaults to 120000 ms (two minutes), and keeps that value whenever the checkinterval
	 * attribute cannot be parsed.
	 */
	private long checkInterval = 120000L;

	private TCPIPResource tcpipResource;

	/**
	 * Has only a getter in this class, and toString reads it.
	 */
	private TCPIPCheckerResource tcpipCheckerResource;
	
	public void addElement(ETPObject element) throws ETPException
	{
		
	}
	
	public ETPObject instantiatedObject(Node node) throws ETPException
	{
		setTagName(node.getNodeName());	
		// This local shadows the field, so the value reaches the field only through setResourceId.
		String resourceId = getNodeAttributeValue(node, "resourceId");
		
		if (resourceId == null || "".equals(resourceId))
		{
			throw new ETPInvalidParamException("The tcpipchecker resource id should not be null.");
		}
		setResourceId(resourceId);

		// The service must already be registered under "TCPIPResourceService", so it has to start
		// before these resources are built.
		TCPIPResourceService tcpipResoruceService = (TCPIPResourceService)ETPConfigs.getETPConfigs().getInitService("TCPIPResourceService");
		
		if (tcpipResoruceService == null)
			throw new ETPException("TCPIPResourceService must be start before init TCPIPCheckerResource.");
		
		tcpipResource	= tcpipResoruceService.getTCPIPResource(getResourceId());
		String checkInterval = getNodeAttributeValue(node, "checkinterval");
		
		try
		{
			// A missing or non-numeric attribute throws here, and so does a value beyond the int
			// range because parsing goes through Integer. The failure is only reported to the
			// monitor, and construction still succeeds with the current interval.
			this.checkInterval = Integer.valueOf(checkInterval).intValue();
		}
		catch (Exception e)
		{
			ETPConstance.sendMessageToMonitor(new ETPException("TCPIPCheckerResource Exception","TCPIPCheckerResource:instantiatedObject(node)", 
					"The tcpipchecker resource of " + getResourceId() + " 's checkInterval is not integer,pleae check it, and use the default checkInterval("+this.checkInterval+")" + e.getMessage()));
		}		
	
		return this;

	}

	public String toString()
	{
		// Writes the element back as XML text: the tag name, an id attribute when a name is set,
		// and a checkinterval attribute such as checkinterval="120000", closed with a slash and a
		// newline.
		StringBuffer sb = new StringBuffer("");

		sb.append("<");
		sb.append(tagName);

		if(getName() != null)
		{
			sb.append(" id= \"");
			sb.append(getName());
			sb.append("\" ");
		}
		// The checkinterval attribute shows the nested checker resource's interval when one is set,
		// and this resource's own interval otherwise.
		sb.append("checkinterval");
		sb.append("=\"");
		sb.append(getTcpipCheckerResource() != null ? tcpipCheckerResource.getCheckInterval() : checkInterval);
		sb.append("\" ");
		sb.append("/>\n");

		return sb.toString();
	}
	
	public long getCheckInterval()
	{
		return checkInterval;
	}

	public void setCheckInterval(long checkInterval)
	{
		this.checkInterval = checkInterval;
	}

	/**
	 * @return the hostAddress
	 */
	public String getHostAddress()
	{
		// Without a resolved resource, the probe falls back to a fixed address and port 80.
		if(tcpipResource != null)
			return tcpipResource.getHostAddress();
		else
			return "203.0.113.1";
	}

	/**
	 * @return the port
	 */
	public int getPort()
	{
		if(tcpipResource != null)
			return tcpipResource.getPort();
		else
			return 80;
	}

	/**
	 * @return the resourceId
	 */
	public String getResourceId()
	{
		return resourceId;
	}

	/**
	 * @param resourceId the resourceId to set
	 */
	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}

	/**
	 * @return the tcpipCheckerResource
	 */
	public TCPIPCheckerResource getTcpipCheckerResource()
	{
		return tcpipCheckerResource;
	}

}

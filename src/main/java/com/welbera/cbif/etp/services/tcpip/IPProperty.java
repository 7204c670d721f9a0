/*
 * Holds one address rule for IPFilter, either a single address or an inclusive start-end range,
 * parsed from a node's "ip" attribute by instantiatedObject.
 */
package com.welbera.cbif.etp.services.tcpip;

import com.welbera.cbif.cbi.filter.FilterException;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import org.w3c.dom.Node;

public class IPProperty extends ETPObject
{
	private static final long serialVersionUID = 1L;
	
	private boolean  isIPArea = false;
	
	private String ip;
	
	private String startIP;
	
	private String endIP;
	
	public IPProperty()
	{
	}
	
	public IPProperty(String name) throws ETPException
	{
		super(name);
	}
	
	public void addElement(ETPObject element) throws ETPException
	{
	
	}

	public ETPObject instantiatedObject(Node node) throws ETPException
	{
		String ipStr =  getNodeAttributeValue(node,"ip");
		
		// A missing or blank attribute leaves every field unset, so the rule counts as an exact
		// rule with a null address.
		if (ipStr != null && !"".equals(ipStr.trim()) )
		{
			if (ipStr.indexOf("-") > 0)
			{//ip区间配置
				String[] ips = ipStr.split("-");	
				if (ips.length != 2)
					throw new FilterException("属性[IPProperty.ip]配置有误");
				
				setIsIPArea(true);
				setStartIP(ips[0]);
				setEndIP(ips[1]);				
			}
			else 
				setIp(ipStr);			
		
		}
		
		return this;
	}

	public boolean getIsIPArea()
	{
		return isIPArea;
	}

	public void setIsIPArea(boolean isIPArea)
	{
		this.isIPArea = isIPArea;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public String getStartIP()
	{
		return startIP;
	}

	public void setStartIP(String startIP)
	{
		this.startIP = startIP;
	}

	public String getEndIP()
	{
		return endIP;
	}

	public void setEndIP(String endIP)
	{
		this.endIP = endIP;
	}

	
}

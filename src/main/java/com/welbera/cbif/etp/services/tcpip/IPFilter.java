/*
 * Decides whether the remote IPv4 address of a connecting Socket is allowed, and throws
 * FilterException to reject it. Configuration sets the mode from the node's "type" attribute
 * through instantiatedObject, and addElement collects IPProperty rules, each an exact address or a
 * start-end range. doFilter walks the rules in insertion order. In red mode the first rule the
 * address matches accepts it, and in black mode the first rule it matches rejects it. When no rule
 * matches, red mode rejects and black mode accepts, as long as at least one rule exists.
 */
package com.welbera.cbif.etp.services.tcpip;

import com.welbera.cbif.cbi.filter.FilterException;
import com.welbera.cbif.cbi.filter.IFilter;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import java.net.Socket;
import java.util.ArrayList;

import org.w3c.dom.Node;

public class IPFilter extends ETPObject implements IFilter
{
	private static final long serialVersionUID = 1L;

	public static final int IPTYPE_RED = 0;//默认red,区域内接入

	public static final int IPTYPE_BLACK = 1;//区域外接入

	private int		  type;

	private ArrayList<IPProperty> properties = new ArrayList<IPProperty>();

	/**
	 * Holds the socket from the most recent doFilter call and is overwritten on each call.
	 */
	private Socket client = null;
	
	public void doFilter(Object obj)throws FilterException
	{
		// Objects that are not sockets pass without any check.
		if (!Socket.class.isInstance(obj))
			return;

		client = (Socket) obj;
		String ip = client.getInetAddress().getHostAddress();
		int[] ips = getIntIP(ip);
		// Stays false when there are no rules, so an empty rule list rejects every socket in
		// either mode.
		boolean result = false;
		
		for (IPProperty prop : properties)
		{
			if (prop.getIsIPArea())
			{
				int[] sIps = getIntIP(prop.getStartIP());
				int[] eIps = getIntIP(prop.getEndIP());
				
				long testIP  =  ((long) ips[0] << 24) + ((long) ips[1] << 16) + ((long) ips[2] << 8) + ips[3];
				long startValue = ((long) sIps[0] << 24) + ((long) sIps[1] << 16) + ((long) sIps[2] << 8) + sIps[3];
				long endValue   = ((long) eIps[0] << 24) + ((long) eIps[1] << 16) + ((long) eIps[2] << 8) + eIps[3];
				
				if (getType() == IPTYPE_RED)
				{
					if (testIP < startValue || testIP > endValue)
					{
						result = false;
						continue;
					}
					else{
						result = true;
						break;
					}
				}
				else{
					// An address outside the range is accepted for now but the scan goes on, so a
					// later matching rule can still reject it.
					if (testIP < startValue || testIP > endValue)
					{
						result = true;
						continue;
					}
					else 
					{
						result = false;
						break;
					}
				}
			}
			else {
				if (getType() == IPTYPE_RED)
				{
					// Exact rules compare text with String.equals, so the configured address must
					// match the output of getHostAddress character for character.
					if (!ip.equals(prop.getIp()))
					{
						result = false;
						continue;
					}
					else 
					{
						result = true;
						break;
					}
				}
				else{
					if (!ip.equals(prop.getIp()))
					{
						result = true;
						continue;
					}
					else 
					{
						result = false;
						break;
					}
				}
			}
		}
		
		if (!result)
			throw new FilterException("客户端["+ip+"]不符合ip要求，请求被拒绝");
		
	}
	
	public void addElement(ETPObject element) throws ETPException
	{
		if (IPProperty.class.isInstance(element))
		{
			IPProperty prop = (IPProperty) element;
			properties.add(prop);
		}
	}

	public ETPObject instantiatedObject(Node node) throws ETPException
	{
		String iptype = getNodeAttributeValue(node, "type");
		
		try {
			// A value other than 0 or 1, a non-number or a missing attribute all reach the catch
			// below, which rethrows with the cause's message appended.
			if (Integer.parseInt(iptype) == IPTYPE_RED)
				setType(IPTYPE_RED);
			else if (Integer.parseInt(iptype) == IPTYPE_BLACK)
				setType(IPTYPE_BLACK);
			else
				throw new FilterException("属性[IPFilter.type]配置有误");
		} catch (Exception e) {
			throw new FilterException("属性[IPFilter.type]配置有误:"+e.getMessage());
		}

		return this;
	}
	
	private int[] getIntIP(String ip) throws FilterException
	{
		if (ip == null || "".equals(ip.trim()))
			return null;
		
		// The dot is escaped because split takes a regular expression, and the address must have
		// exactly four parts.
		String[] ips  = ip.split("\\.");
		if (ips.length != 4)
			throw new FilterException("ip地址不合法");
		
		int[] intIp = new int[4];
		
		for (int i = 0; i < 4; i++)
		{
			intIp[i] = Integer.parseInt(ips[i]);
		}
		
		return intIp;
	}
	
	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

}

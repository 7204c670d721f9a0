/*
 * Singleton service holding every TCPIPResource by resourceId. start and close pass that map to
 * TCPIPManager.getInstance, then update the started flag. close asks that manager to release all
 * threads.
 */
package com.welbera.cbif.etp.services.tcpip;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.Service;

import java.util.HashMap;

/**
 * tcpip侦听服务：按TCPIPResource配置由TCPIPManager建立线程池和侦听线程
 */
public class TCPIPResourceService extends Service
{
	private static final long serialVersionUID = 1L;

	private HashMap<String,TCPIPResource> tcpipResourceGroup = new HashMap<String,TCPIPResource>();

	public void addElement(ETPObject element) throws ETPException
	{
		if (TCPIPResource.class.isInstance(element))
		{
			TCPIPResource tcpipResource = (TCPIPResource) element;
			// Resources with the same resourceId overwrite each other, so the last one configured
			// wins. Other child types are ignored.
			tcpipResourceGroup.put(tcpipResource.getResourceId(), tcpipResource);
		}
	}

	public TCPIPResource getTCPIPResource(String resourceId)
	{
		return tcpipResourceGroup.get(resourceId);
	}

	public boolean isSingleton()
	{
		return true;
	}

	public void start() throws ETPException
	{
		TCPIPManager.getInstance(tcpipResourceGroup);
		setStarted(true);
	}

	public void close() throws ETPException
	{
		try
		{
			// An interruption while releasing threads is rethrown as ETPException. In that case
			// the started flag is left unchanged.
			TCPIPManager.getInstance(tcpipResourceGroup).releasAllThreads();
		}
		catch (InterruptedException e)
		{
			throw new ETPException("TCPIPResourceService close interrupted: " + e.getMessage());
		}
		setStarted(false);
	}

	public String getExtenedAttributeStr()
	{
		return null;
	}

	public String getChildElementStr()
	{
		return null;
	}
}

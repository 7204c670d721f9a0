/*
 * Runs one background probe thread for each configured TCPIPCheckerResource. addElement collects
 * resources keyed by resourceId, start launches a TCPIPCheckerServiceThreadImpl for each and marks
 * the service started, and close asks every recorded thread to stop. Threads are stored under the
 * same resourceId keys as their resources, so close(resourceId) finds the matching thread.
 */
package com.welbera.cbif.etp.services.tcpip;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.Service;

import java.util.HashMap;
import java.util.Iterator;

public class TCPIPCheckerService extends Service
{	
	private static final long serialVersionUID = -3215484495913020892L;

	// resourceId
	// TCPIPCheckerResource
	private HashMap<String,TCPIPCheckerResource> tcpipCheckResourceGroup = new HashMap<String,TCPIPCheckerResource>();
	private HashMap<String,TCPIPResourceServiceThread> tcpipCheckThread = new HashMap<String,TCPIPResourceServiceThread>();

	public void addElement(ETPObject element) throws ETPException
	{
		if (TCPIPCheckerResource.class.isInstance(element))
		{
			TCPIPCheckerResource tcpipCheckerResource = (TCPIPCheckerResource) element;
			// A second resource with the same resourceId replaces the first.
			tcpipCheckResourceGroup.put(tcpipCheckerResource.getResourceId(),tcpipCheckerResource);
		}
	}	
	public String getExtenedAttributeStr()
	{
		return null;
	}

	public String getChildElementStr()
	{
		return null;
	}

	public boolean isSingleton()
	{
		return true;
	}

	public void start()
	{
		execute();
		// Started is set even when execute stopped part way, because execute reports its errors
		// instead of throwing them.
		setStarted(true);
	}

	public void execute()
	{
		try
		{
			Iterator<String> keyIds = tcpipCheckResourceGroup.keySet().iterator();
			
			if (keyIds == null)
			{
				return;
			}
			String keyId;
			TCPIPCheckerResource tcpipCheckerResource;
			TCPIPResourceServiceThread t;
			
			while (keyIds.hasNext())
			{
				keyId = (String) keyIds.next();
				tcpipCheckerResource = (TCPIPCheckerResource)tcpipCheckResourceGroup.get(keyId);
				// Each call to execute builds a new thread per resource and replaces the stored
				// one under the same key.
				t = new TCPIPCheckerServiceThreadImpl(tcpipCheckerResource);
				tcpipCheckThread.put(keyId, t);
				t.start();
			}
		}
		catch (Exception e)
		{
			// An error ends the loop, so resources after the failing one get no thread.
			ETPConstance.sendMessageToMonitor(e);
		}
	}
	
	public void close() throws ETPException
	{		
		
		Iterator<String> keyIds = tcpipCheckThread.keySet().iterator();
		
		String keyId;
		while (keyIds.hasNext())
		{
			keyId = (String) keyIds.next();
			close(keyId);
		}
	}
	
	/**
	 * Only signals the thread, which finishes its current sleep and probe before it exits, and
	 * unknown ids are ignored.
	 */
	public void close(String resourceId) throws ETPException
	{
		TCPIPResourceServiceThread t = (TCPIPResourceServiceThread)tcpipCheckThread.get(resourceId);
		if (t != null)
			t.close();
	}
	
	public void finalize() throws ETPException
	{
		close();
	}
	
}

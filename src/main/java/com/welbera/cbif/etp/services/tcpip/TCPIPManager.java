/*
 * Owns a thread pool and a listener thread for each TCPIPResource. The single instance is built on
 * the first getInstance call, which creates a pool and starts a TCPIPResourceServiceThreadImpl for
 * each resource. Pools and listener threads are stored by resourceId, while the release methods
 * look pools up by the keys of the resource map, so those keys must equal the resource ids. The
 * release methods shut pools down and then close the listener threads.
 */
package com.welbera.cbif.etp.services.tcpip;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TCPIPManager
{
	private static TCPIPManager tcpipManager = null;
	private HashMap<String,TCPIPResource> tcpipResourceGroup = new HashMap<String,TCPIPResource>();
	private HashMap<String,ThreadPoolExecutor> tcpipPoolGroup = new HashMap<String,ThreadPoolExecutor>();
	private HashMap<String,TCPIPResourceServiceThread> tcpipResServiceThreadGroup = new HashMap<String,TCPIPResourceServiceThread>();

	/**
	 * The argument is used only on the first call, and later calls return the existing instance
	 * without looking at it.
	 */
	public static TCPIPManager getInstance(HashMap<String,TCPIPResource> tcpipResourceGroup)
	{
		if(tcpipManager == null)
		{
			tcpipManager = new TCPIPManager(tcpipResourceGroup);
		}
		return tcpipManager;
	}

	private TCPIPManager(HashMap<String,TCPIPResource> tcpipResourceGroup)
	{
		this.tcpipResourceGroup = tcpipResourceGroup;

		try
		{
			// startTCPIPResourceService reports its own failures, so the loop goes on after them.
			// An exception from initialPools, such as bad pool sizes, ends the loop, and later
			// resources then get no pool or listener.
			Iterator<String> keyIds = this.tcpipResourceGroup.keySet().iterator();
			
			if (keyIds == null)
			{
				return;
			}
			String keyId;
			TCPIPResource tcpipResource;

			while (keyIds.hasNext())
			{
				keyId = (String) keyIds.next();
				tcpipResource = this.tcpipResourceGroup.get(keyId);
				initialPools(tcpipResource);
				
				//监听线程启动 
				startTCPIPResourceService(tcpipResource);
			}
		}
		catch (Exception e){
			ETPConstance.sendMessageToMonitor(e);
		}
	}

	public TCPIPResource getTcpipResource(String keyId)
	{
		return (TCPIPResource)tcpipResourceGroup.get(keyId);
	}

	public ThreadPoolExecutor getTcpipPool(String keyId)
	{
		return (ThreadPoolExecutor)tcpipPoolGroup.get(keyId);
	}

	private void startTCPIPResourceService(TCPIPResource tcpipResource) throws ETPException
	{
		try
		{
			TCPIPResourceServiceThread t = new TCPIPResourceServiceThreadImpl(tcpipResource,this);
			t.start();
			// A thread is registered only after start returns, so a thread that failed to start is
			// never closed later.
			tcpipResServiceThreadGroup.put(tcpipResource.getResourceId(),t);
		}
		catch (Exception ex){
			ETPConstance.sendMessageToMonitor(new StringBuilder().append("TCPIPManager Exception : from startTCPIPResourceService: ").append(ex).toString());
		}
	}

	private void initialPools(TCPIPResource tcpipResource) throws IllegalArgumentException
	{
		// The core size is minConnections and the maximum is maxConnections, with keepAlive in
		// milliseconds. ThreadPoolExecutor throws IllegalArgumentException if the core is
		// negative, the maximum is not positive or is below the core, or keepAlive is negative.
		// With a queue bound of 10, threads beyond the core start only once 10 tasks are waiting.
		// When the queue is full and all threads are busy, the oldest waiting task is dropped to
		// admit the new one.
		ThreadPoolExecutor tcpipPool = 
			new ThreadPoolExecutor(tcpipResource.getMinConnections(),			
				tcpipResource.getMaxConnections(), 			
				tcpipResource.getKeepAliveTime(), 
				TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(10),
				new ThreadPoolExecutor.DiscardOldestPolicy());

		tcpipPoolGroup.put(tcpipResource.getResourceId(), tcpipPool);			
	}
	
	public void socketThreadClosed(Runnable eventSrc, String keyId)
	{
		// ThreadPoolExecutor.remove only drops a task that is still waiting in the queue, and a
		// running task is left alone.
		tcpipPoolGroup.get(keyId).remove(eventSrc);
	}

	/**
	 * The statistics getters need a known resourceId, because an unknown one gives a null pool and
	 * a NullPointerException.
	 */
	public int getPoolSize(String keyId)
	{
		return tcpipPoolGroup.get(keyId).getPoolSize();

	}

	public int getActiveCount(String keyId)
	{
		return tcpipPoolGroup.get(keyId).getActiveCount();
	}

	public long getCompletedTaskCount(String keyId)
	{
		return tcpipPoolGroup.get(keyId).getCompletedTaskCount();
	}

	public void releasAllGroupThreads() throws InterruptedException
	{
		Iterator<String> keyIds = tcpipResourceGroup.keySet().iterator();
		
		if (keyIds == null)
		{
			return;
		}

		String keyId;
		while (keyIds.hasNext())
		{
			keyId = (String) keyIds.next();
			releasGroupThreadById(keyId);
		}
	}
	
	public void releasAllThreads() throws InterruptedException
	{
		releasAllGroupThreads();
		releasAllTCPIPResServiceThread();
	}
	
	public void releasAllTCPIPResServiceThread() throws InterruptedException
	{
		String keyId;
		TCPIPResourceServiceThread tcpipResServiceThread = null;
		
		Iterator<String> keyIds = tcpipResServiceThreadGroup.keySet().iterator();
		if (keyIds == null)
		{
			return;
		}
		while (keyIds.hasNext())
		{
			keyId = (String) keyIds.next();
			// Shuts pools down again by key; calling shutdown on a pool already shut down has no
			// effect, so this also works after releasAllGroupThreads.
			releasGroupThreadById(keyId);
			tcpipResServiceThread = 
				tcpipResServiceThreadGroup.get(keyId);
			
			try
			{
				tcpipResServiceThread.close();
			}
			catch(ETPException e)
			{
				ETPConstance.sendMessageToMonitor(new StringBuilder().append("InterruptedException from TCPIPManager.releasAllTCPIPResServiceThread(): ").append(e).toString());
			}
		}	
	}

	public void releasGroupThreadById(String keyId) throws InterruptedException
	{
		ThreadPoolExecutor tcpipPool = null;
		
		try
		{
			tcpipPool = (ThreadPoolExecutor)tcpipPoolGroup.get(keyId);
			// Stops new submissions and waits up to 60 seconds for running and queued tasks. It
			// then interrupts whatever is still running.
			tcpipPool.shutdown();	
			if(!tcpipPool.isTerminated())
				tcpipPool.awaitTermination(60,TimeUnit.SECONDS);	
			tcpipPool.shutdownNow();	
		}catch(InterruptedException e){
			tcpipPool.shutdownNow();	
			// Restores the interrupt flag so callers still see the interruption, since the method
			// does not rethrow it.
			Thread.currentThread().interrupt();
			ETPConstance.sendMessageToMonitor(new StringBuilder().append("InterruptedException from TCPIPManager.releasAllThread(): ").append(e).toString());
		}
	}

	public void finalize() throws InterruptedException 
	{		
		releasAllThreads();		// release all thread
	}
}

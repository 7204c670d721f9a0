/*
 * Polls one host and port at a fixed interval by opening and at once closing a TCP connection, and
 * tells the monitor when a reachable line becomes unreachable. close sets a volatile flag that the
 * loop checks once per cycle.
 */
package com.welbera.cbif.etp.services.tcpip;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;

import java.net.Socket;

public class TCPIPCheckerServiceThreadImpl extends Thread implements TCPIPResourceServiceThread
{
	private static final long serialVersionUID = -3215484495913020892L;
	/**
	 * Holds the last probe outcome and starts false, so a line that is down from the start is
	 * never reported.
	 */
	private boolean isLineOn = false;
	public volatile boolean isStop = false;
	private TCPIPCheckerResource tcpipCheckResource;
	
	public TCPIPCheckerServiceThreadImpl(TCPIPCheckerResource tcpipCheckResource)
	{
		super();
		this.tcpipCheckResource = tcpipCheckResource;
	}

	public void run()
	{	
		long checkInterval = tcpipCheckResource.getCheckInterval();
		ETPConstance.sendMessageToMonitor("TCPIP侦听器：侦听频率为："+tcpipCheckResource.getCheckInterval()+"毫秒;侦听端口为："+tcpipCheckResource.getPort()+";开始侦听... ...");
		
		while(!isStop)
		{
			try
			{
				// The thread sleeps before its first probe and swallows interruptions, so only
				// isStop ends the loop. After close, it can take up to one interval, for example
				// 120000 ms, before the thread exits.
				Thread.sleep(checkInterval);
			}
			catch (Exception e)
			{
			}
			
			try
			{
				Socket socket = new Socket(tcpipCheckResource.getHostAddress(), tcpipCheckResource.getPort());
				socket.close();
				isLineOn = true;
			}  
			catch(Exception e)
			{				
				// Reports only the change from reachable to unreachable, not every failed probe.
				if (isLineOn)
					ETPConstance.sendMessageToMonitor(new ETPException("TCPIP侦听器：侦听"+tcpipCheckResource.getPort()+"端口失败,请检查！"));
					
				isLineOn = false;
			}
		}
	}
	
	public void close() throws ETPException
	{
		isStop = true;
	}
}

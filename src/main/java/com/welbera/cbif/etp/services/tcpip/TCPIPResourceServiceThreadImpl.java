/*
 * Listener thread for one TCPIPResource. It binds the server socket when constructed, then loops
 * accepting connections. Each accepted socket gets a read timeout, passes the optional IP filter,
 * and is handed with a freshly created, configured input handler to the resource's thread pool as
 * a SocketTask. close sets the stop flag and closes the server socket to break the loop.
 */
package com.welbera.cbif.etp.services.tcpip;

import com.welbera.cbif.cbi.tcpip.TCPIPInputHandler;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

/**
 * tcpip侦听线程：在资源的地址端口上接收连接，经IP过滤后由inputProcessor实例在资源的线程池中处理
 */
public class TCPIPResourceServiceThreadImpl extends Thread implements TCPIPResourceServiceThread
{
	private TCPIPResource tcpipResource;
	private TCPIPManager tcpipManager;
	private ServerSocket serverSocket;
	/**
	 * Volatile so the flag set by close on another thread is seen by the accept loop.
	 */
	private volatile boolean isStop = false;

	/**
	 * 构造时即绑定端口，端口不可用时抛出异常
	 */
	public TCPIPResourceServiceThreadImpl(TCPIPResource tcpipResource, TCPIPManager tcpipManager) throws IOException
	{
		super("TCPIPListener-" + tcpipResource.getResourceId());
		// As a daemon, the listener does not keep the JVM alive on its own.
		setDaemon(true);
		this.tcpipResource = tcpipResource;
		this.tcpipManager = tcpipManager;
		// The port is bound with a backlog of 50 at construction, so a busy port or bad host fails
		// before the thread starts.
		serverSocket = new ServerSocket(tcpipResource.getPort(), 50, InetAddress.getByName(tcpipResource.getHostAddress()));
	}

	public void run()
	{
		ETPConstance.sendMessageToMonitor("TCPIP侦听线程：开始侦听" + tcpipResource.getHostAddress() + ":" + tcpipResource.getPort());
		while (!isStop)
		{
			Socket socket = null;
			try
			{
				socket = serverSocket.accept();
				// The connection timeout becomes the socket read timeout, so a client that stops
				// sending makes the handler's reads fail instead of blocking.
				socket.setSoTimeout(tcpipResource.getConnectionTimeOut());
				if (tcpipResource.getIPFilter() != null)
					tcpipResource.getIPFilter().doFilter(socket);
				// A new handler instance is created for every connection, so handlers do not share
				// per-request state. The class must have a public no-argument constructor and
				// implement TCPIPInputHandler.
				TCPIPInputHandler handler = (TCPIPInputHandler) Class.forName(tcpipResource.getInputProcessor()).newInstance();
				handler.setContentLength(tcpipResource.getContentLength());
				handler.setGraduation(tcpipResource.getGraduation());
				handler.setEncoding(tcpipResource.getEncoding());
				handler.setNeedEncodingConvert(tcpipResource.isNeedEncodingConvert());
				// Any failure up to this point, including rejection by the filter or a bad handler
				// class, falls into the catch, which closes only this socket and keeps listening.
				tcpipManager.getTcpipPool(tcpipResource.getResourceId()).execute(new SocketTask(handler, socket));
			}
			catch (Exception e)
			{
				// close() closes the server socket, which makes accept throw. The flag tells that
				// shutdown apart from a real error and ends the loop without reporting.
				if (isStop)
					break;
				ETPConstance.sendMessageToMonitor("->CBI", e);
				closeSocket(socket);
			}
		}
	}

	public void close() throws ETPException
	{
		isStop = true;
		try
		{
			// Closing the socket is what unblocks a pending accept; setting the flag alone would
			// not.
			serverSocket.close();
		}
		catch (IOException e)
		{
			throw new ETPException("Close tcpip listener " + tcpipResource.getResourceId() + " failed: " + e.getMessage());
		}
	}

	private static void closeSocket(Socket socket)
	{
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * 一个连接的处理：读请求、处理并回写，出错时回写错误报文，最后关闭连接
	 */
	private class SocketTask implements Runnable
	{
		private TCPIPInputHandler handler;
		private Socket socket;

		SocketTask(TCPIPInputHandler handler, Socket socket)
		{
			this.handler = handler;
			this.socket = socket;
		}

		public void run()
		{
			OutputStream os = null;
			try
			{
				// The output stream is obtained first so that the catch block can still write an
				// error response if reading the request fails.
				os = socket.getOutputStream();
				HashMap request = handler.processInput(socket.getInputStream());
				if (tcpipResource.getResponseHandler() != null)
					request.put("responseHandler", tcpipResource.getResponseHandler());
				handler.processOutput(request, os);
			}
			catch (Exception e)
			{
				ETPConstance.sendMessageToMonitor("->CBI", e);
				try
				{
					if (os != null)
						handler.processExceptionOutput(os, e);
				}
				catch (Exception e2)
				{
					ETPConstance.sendMessageToMonitor("->CBI", e2);
				}
			}
			finally
			{
				closeSocket(socket);
			}
		}
	}
}

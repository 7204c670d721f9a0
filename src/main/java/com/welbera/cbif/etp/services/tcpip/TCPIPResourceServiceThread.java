/*
 * Lifecycle contract for tcpip service threads: start runs the thread, and close stops it.
 */
package com.welbera.cbif.etp.services.tcpip;

import com.welbera.cbif.etp.base.ETPException;

/**
 * tcpip服务线程（侦听线程、端口检查线程）
 */
public interface TCPIPResourceServiceThread
{
	public void start();

	public void close() throws ETPException;
}

/*
 * Implementations turn a connection's InputStream into a HashMap, then write a result HashMap, or
 * an exception reply, to its OutputStream, using the length, radix, encoding and conversion values
 * set beforehand.
 */
package com.welbera.cbif.cbi.tcpip;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * tcpip侦听线程调用的报文处理接口：每个连接一个实例，先设置参数，再processInput、processOutput，
 * 出错时processExceptionOutput
 */
public interface TCPIPInputHandler {

	public void setContentLength(int len);

	public void setGraduation(int radix);

	public void setEncoding(String encoding);

	public void setNeedEncodingConvert(boolean needEncodingConvert);

	public HashMap processInput(InputStream inputObj) throws Exception;

	public void processOutput(HashMap resultObj, OutputStream outputObj) throws Exception;

	public void processExceptionOutput(OutputStream os, Exception excp) throws Exception;
}

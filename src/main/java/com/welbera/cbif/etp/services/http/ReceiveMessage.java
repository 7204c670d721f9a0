/*
 * Reads an HTTP response body from an InputStream on a separate thread, so the caller can limit
 * how long it waits. Calls must go in order: startRead, then waitForData with a timeout in
 * milliseconds, then getMessage. run fills a growing byte buffer and calls readInputOK at end of
 * stream or once contentlength bytes have arrived; this sets readOK and wakes the waiter under
 * this object's monitor. If the timeout passes first, waitForData sets isStop so the reading loop
 * ends at its next check, and getMessage throws while readOK is false.
 */
package com.welbera.cbif.etp.services.http;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 接收响应报文的线程
 */
public class ReceiveMessage implements Runnable{
	//传输文本的长度，大于0时按此长度读取
	private int contentlength = -1;
	//定义输入流对象
	private InputStream inStream;
	//接收信息的线程
	private Thread readThread;
	//读取数据的每次增长的大小
	private int increSize = 1024;
	//读取的信息的长度
	private int readLen;
	//读取的信息储存的缓冲区
	private byte[] buffer = new byte[2048];
	//响应信息的解码方式
	private String encode;
	//读取信息结束的标识，true-结束；false-未结束
	private boolean readOK = false;
	//是否停止读取信息，仅用于超时停止操作
	private volatile boolean isStop = false;

	public ReceiveMessage(){}
	public ReceiveMessage(InputStream inStream,String encode){
		this.inStream = inStream;
		this.encode = encode;
	}

	/**
	 * A contentLength of 0 or less selects the loop in run that reads until end of stream.
	 */
	public ReceiveMessage(InputStream inStream,int contentLength,String encode){
		this.inStream = inStream;
		this.contentlength = contentLength;
		this.encode = encode;
	}

	public String getMessage() throws ETPException{
		try {
			// The result depends only on readOK at this point, not on whether the interrupt
			// actually stops the reader.
			this.readThread.interrupt();
		} catch (Exception e) {
			throw new ETPException("interrupt the readThread exception", "ReceiveMessage.getMessage()", e.getMessage());
		}
		if(!this.readOK){
			throw new ETPException("get Message exception", "ReceiveMessage.getMessage()", "the message is not read OK!");
		}
		//如果读取的信息长度小于等于0，则返回空字符串
		if(this.readLen <=0 ){
			return "";
		}
		//返回转码后的消息(根据编码)
		try {
			// Without a charset, the bytes are decoded with the platform default; an unknown
			// charset name raises ETPException.
			if(encode == null || "".equals(encode)){
				return new String(buffer,0,readLen);
			}
			return new String(buffer,0,readLen,encode);
		} catch (UnsupportedEncodingException e) {
			throw new ETPException("convert byte[] to String error", "ReceiveMessage.getMessage()", e.getMessage());
		}
	}

	/**
	 * 启动响应信息的读取操作
	 */
	public void startRead(){
		//启动线程
		readThread = new Thread(this);
		readThread.setName("Receive Message Thread");
		readThread.start();
	}

	@Override
	public void run(){
		//将读取的长度置为0
		readLen = 0;
		//缓冲区
		byte[] tmp = new byte[512];
		//如果有指定的总长度，则在此长度内获取信息
		if(contentlength > 0){
			// Example with contentlength 5000: the 2048-byte buffer grows to 4096 and then to
			// 5000, the cap. Each read asks for at most the bytes still missing, so nothing past
			// contentlength is consumed.
			while(!isStop){
				try {
					//缓冲区已满时按实际收到的数据扩容，最多扩到指定的总长度
					if(readLen >= buffer.length){
						int newSize = (int)Math.min((long)contentlength, (long)buffer.length*2);
						byte[] tmpByte = new byte[newSize];
						System.arraycopy(buffer,0,tmpByte,0,readLen);
						buffer = tmpByte;
					}
					int readLength = inStream.read(buffer,readLen,Math.min(contentlength-readLen,buffer.length-readLen));
					//如果读取的长度为-1，则表示信息读取结束
					if(readLength == -1){
						//通知读取操作已经结束
						this.readInputOK(this);
						//跳出循环
						return;
					}
					//累加读取的长度
					readLen += readLength;
					//读取的长度大于等于指定的总长，则跳出循环
					if(readLen >= contentlength){
						this.readInputOK(this);
						return;
					}
				} catch (Exception e) {
					// A read error is only reported; the loop keeps retrying until a timeout sets
					// isStop.
					ETPConstance.sendMessageToMonitor("->SERVICE","read the inputStream[length:"+contentlength+"] exception",ETPConfigs.getETPConfigs().getTID());
				}
			}
			return;
		}
		//如果没有指定长度，则循环获取信息
		while(!isStop){
			try {
				//读取数据长度
				int readLength = inStream.read(tmp);
				//如果返回数据长度为-1，则表示读取信息已经完成
				if(readLength == -1){
					//通知结束读取
					this.readInputOK(this);
					//跳出循环
					break;
				}
				//如果缓冲区不足，则扩容
				if((readLen+readLength) > buffer.length){
					//buffer用于存储数据
					byte[] tmpByte = new byte[buffer.length+increSize];
					//将旧的buffer数据复制到新的buffer中
					System.arraycopy(buffer,0,tmpByte,0,readLen);
					//置新的buffer为存储数据的对象
					buffer = tmpByte;
				}
				//拷贝数据
				System.arraycopy(tmp,0,buffer,readLen,readLength);
				//记录读取的长度为累加长度
				readLen += readLength;
			} catch (Exception e) {
				ETPConstance.sendMessageToMonitor("->SERVICE","read the inputStream exception",ETPConfigs.getETPConfigs().getTID());
			}
		}
	}
	/**
	 * Synchronizing on this lets notifyAll wake the thread blocked in waitForData; every call here
	 * passes this as recMsg.
	 */
	public synchronized void readInputOK(ReceiveMessage recMsg){
		recMsg.readOK = true;
		this.notifyAll();
	}
	public void waitForData(int timeout){
		synchronized(this){
			try
			{
				// Checking readOK under the same lock means a notify that fired before the wait
				// began is not missed.
				if(!readOK){
					this.wait(timeout);
				}
			}
			catch (Exception e)
			{
				ETPConstance.sendMessageToMonitor("->SERVICE",e,ETPConfigs.getETPConfigs().getTID());
			}
			if(!readOK){
				// Timeout path: setting the volatile flag ends the reader's loop at its next
				// check.
				isStop = true;
				synchronized(this.readThread){
					this.readThread.notify();
				}
			}
		}
	}
}

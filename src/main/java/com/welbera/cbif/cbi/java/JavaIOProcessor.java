/*
 * Frames data as a 4-byte big-endian length followed by UTF-8 bytes, for both sending and
 * receiving. To send, give it a DataOutputStream through the constructor or setOutputStream, call
 * sendBytes or sendString for each field, then endSend to flush. To receive, beginReceive first
 * reads a whole message of known length into memory, and each receive call then takes one field
 * from it.
 */
package com.welbera.cbif.cbi.java;

import com.welbera.cbif.etp.base.ETPException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 用于处理客户端与服务器数据交换请求
 * 同一产品，不进行字符集转换，强制全部UTF编码
 */

public class JavaIOProcessor {
	
	//输出流
	private DataOutputStream dos;
	
	//输入流
	 private DataInputStream dis;
	  	  
	 public JavaIOProcessor() {
	 }
	 
	 /**
	  * Reads the whole message at once; use receive afterwards.
	  */
	 public JavaIOProcessor(DataInputStream disw,int len) throws Exception{
		 beginReceive(disw,len);
	 }
	 
	 public JavaIOProcessor(DataOutputStream outstream){
		 this.dos = outstream;
	 }
	  	  
	  /**
	   * 读出前len长的字符申，有异常时抛出
	   * @param disw DataInputStream
	   * @param len int
	   */	  
	  public void beginReceive(DataInputStream disw,int len) throws Exception {
		  byte[] b = new byte[len];
		  int off = 0;		  
		  // read may return fewer bytes than asked, so loop until len bytes arrive; for len 10,
		  // reads of 6 and then 4 finish the loop.
		  while(off < len){
			  int cn = disw.read(b,off,len-off);
			  //流结束或未读到数据时抛出异常
			  if(cn <= 0)
				  throw new ETPException("Stream ended after " + off + " of " + len + " bytes for JavaIOProcessor!");
			  off = off + cn;
		  }
		  // Buffering the message lets receive check a field length against the bytes actually
		  // left.
		  dis = new DataInputStream(new ByteArrayInputStream(b));		  
	  }

	  /**
	   * 开始读取输入流，分解 sLength 与 字码
	   * @throws Exception
	   */
	public String receive() throws Exception{
	    String s = null;	    
	    int len = dis.readInt();	    
	    // If only 6 bytes follow the length int, a length of 10 is rejected here instead of
	    // blocking; receive before beginReceive fails on a null stream.
	    if(len < 0 || len > dis.available())
	    	throw new ETPException("Invalid data length ["+len+"] for JavaIOProcessor!");
	    byte[] b = new byte[len];    
	    dis.readFully(b);
	    s = new String(b,"UTF8");
	    return s;
	}
	
	/**
	 * 发送所有字节
	 * @param b
	 * @throws Exception
	 */
	public void sendBytes(byte[] b) throws Exception{
	    // dos is null when the no-argument constructor was used without setOutputStream.
	    if (dos != null ){
	      dos.writeInt(b.length);
	      dos.write(b);
	    }
	    else{
	      throw new ETPException("Out putstream not set for JavaIOProcessor!");
	    }            
	}
	
	/**
	 * 发送通信数据
	 * @param s String
	 * @throws Exception
	 */	
	public void sendString(String s) throws Exception{
	    if (dos != null ){
	    	byte[] b = getUTF8Buf(s);
	    	dos.writeInt(b.length);
		    dos.write(b);
	    }
	    else{
	      throw new ETPException("Out putstream not set for JavaIOProcessor!");
	    }    
	}
	
	/**
	 * 完成发送操作  
	 */
	public void endSend() throws ETPException{	
		try{
			// Only IOException is turned into an ETPException; any other exception here is
			// ignored.
			dos.flush();
		}	
		catch(IOException ee){
			throw new ETPException("Flush failed for JavaIOProcessor! " + ee.getMessage());
		}
		catch(Exception ee){}
	}
	
	/**
	 * UTF编码
	 * @param s
	 * @throws Exception
	 */
	public byte[] getUTF8Buf(String s) throws Exception{
    	// "UTF8" is a JDK alias for UTF-8; a null string throws NullPointerException.
    	byte[] b = s.getBytes("UTF8");
		return b;
	}

	/**
	 * @param os The os to set.
	 */
	public void setOutputStream(DataOutputStream os) {
		dos = os;
	}
	
	
}//end Class

/*
 * Wraps one TCP client exchange. connectsck opens the socket and a character writer, and senddata
 * writes a whole string and flushes. getdata reads one reply framed by a four-digit hex length,
 * then closes everything, so each connection carries a single request and reply. Failures are
 * printed, close the socket, and give false or null.
 */
package com.welbera.etp.cbi.tcpip.client;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class TCPIPChannelSocket{
	private Socket socket=null;
	private BufferedWriter writer=null;
	private InputStream input=null;
	private String host="";
	private String port="";

	public TCPIPChannelSocket(String host,String port){
		this.host=host;
		this.port=port;
	}

	public boolean connectsck(){
		boolean iscon=false;
		try {
			int tport=Integer.valueOf(this.port).intValue();
        	socket = new Socket(this.host,tport);
        	// Reads block at most 50 seconds; readFully swallows a timeout, and the short count
        	// makes getdata return null.
        	socket.setSoTimeout(50000);
    		// No charset is given, so outgoing text uses the platform default encoding.
    		writer=new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
    		input=socket.getInputStream();
        	return true;
        }catch (IOException e){
        	System.out.println(e.getMessage());
        	this.close();
        	return iscon;
        }
	}

	public boolean senddata(String data){
		if(data==null){
			return false;
		}
		boolean sendsuccess=false;
		try {
			writer.write(data,0,data.length());
			writer.flush();
			sendsuccess=true;
        }catch (IOException e){
        	System.out.println(e.getMessage());
        	this.close();
        	return sendsuccess;
        }
		return true;
	}

	public byte[] getdata(){
		byte[] data =null;
        try {
        	// 4 hex digits give the length of the rest of the package
        	byte[] headByte=new byte[4];
        	if(readFully(input, headByte, 0, 4) < 4){
        		return data;
        	}
        	// E.g. header "001A" means 26 bytes follow; the header is not part of the returned
        	// array.
        	int allpackage=Integer.parseInt(new String(headByte),16);
        	if(allpackage<=0){
        		System.out.println("contentSize length is "+allpackage+" ," +
        				"can't\tread full package");
        		return data;
        	}
        	data=new byte[allpackage];
            if(readFully(input, data, 0, allpackage) < allpackage){
            	data=null;
            }
        } catch (IOException e) {
        	this.close();
        	return data;
        } finally{
        	// Runs on every path, so the socket is closed even after a good reply; connectsck must
        	// be called again before the next send.
        	this.close();
        }
        return data;
	}

	private static int readFully(InputStream instream, byte buffer[], int offset,
            int length) throws IOException {
        int bytesRead = 0;
        try {
            // Stops on end of stream, a zero-byte read or an IOException and returns the count so
            // far; callers treat any count below length as failure.
            for (int i; bytesRead < length; bytesRead += i) {
                i = instream.read(buffer, bytesRead + offset, length - bytesRead);
                if (i == 0)
                    break;
              
                if (i == -1) {
                    break;
                }
            }

        }
        catch (IOException ignore) {
        }
        return bytesRead;
    }

	public void close(){
		try{
			if(this.writer != null){
				this.writer.close();
			}
			if(this.input != null){
				this.input.close();
			}
			if(this.socket != null){
				this.socket.close();
			}
		}catch(Exception e){

		}
		// Nulling the fields makes a second close do nothing.
		this.writer=null;
		this.input=null;
		this.socket=null;
	}

}

/*
 * Builds a request from the transaction fields, sends it over a fresh TCPIPChannelSocket, and
 * decodes the reply with the configured charset. Request fields carry six-digit hex byte-length
 * prefixes. Reply fields are read with four-digit hex prefixes after four leading characters.
 * getFunCode, getReusltCode, getSessionId and getBody slice the stored response by those prefixes.
 * A session id field is present on both sides only when trxType is non-blank.
 */
package com.welbera.etp.cbi.tcpip.client;

import com.welbera.cbif.etp.base.ETPConstance;

import java.io.IOException;
import java.util.HashMap;

public class TCPIPChannelSocketClient{
	private String host="";
	private String port="";
	//session相关的信息
	private String trxType="";
	private String sessionId="";
	private String trxCodeStr="";
	private String trxDataStr="";
	//encoding
	private String encoding="GBK";
	
	private String response="";
	private TCPIPChannelSocket socket=null;
	
	public static final int trxType_Logon=0;
	public static final int trxType_Default=1;
	public static final int trxType_LogOff=2;
	/**
	 * trxType holds these as decimal strings; of them only trxType_No_Session is compared against,
	 * in wrapMsg.
	 */
	public static final int trxType_No_Session=3;
	
	public TCPIPChannelSocketClient(HashMap pars){
		if(pars!=null){
			this.setHost((String)pars.get("host"));
			this.setPort((String)pars.get("port"));
			this.setTrxType((String)pars.get("trxType"));
			this.setSessionid((String)pars.get("sessionId"));
			this.setTrxCodeStr((String)pars.get("trxCode"));
			this.setTrxDataStr((String)pars.get("trxData"));
			this.setEncoding(pars.get("encoding")==null?this.encoding:(String)pars.get("encoding"));
		}
	}
	
	public String execute() throws IOException{
		try{
			socket=new TCPIPChannelSocket(this.host,this.port);
			boolean connsuccess=socket.connectsck();
			if(connsuccess){
				// The receive below runs even when connecting failed; with no open stream it
				// throws, and the catch turns that into null.
				this.sendMessage();
			}
			byte[] resp=this.receiveMessage();
			if(resp==null){
				return null;
			}
			response=new String(resp,0,resp.length,this.getEncoding());
			return response;
		}catch(Exception e){
			return null;
		}
	}
	
	public String execute(boolean isBody) throws IOException{
		try{
			socket=new TCPIPChannelSocket(this.host,this.port);
			boolean connsuccess=socket.connectsck();
			if(connsuccess){
				this.sendMessage();
			}
			byte[] resp=this.receiveMessage();
			if(resp==null){
				return null;
			}
			response=new String(resp,0,resp.length,this.getEncoding());
			if(isBody){
				return this.getBody();
			}
			return response;
		}catch(Exception e){
			return null;
		}
	}
	
	public String getBody(){
		if(response == null || "".equals(response.trim())){
			return null;
		}else{
			try{
				// Example with no trxType: k1=3 and k2=2 put the function code at 8..11, the
				// result code at 15..17 and the body at 21; the four characters just before the
				// body are skipped, not parsed.
				int k1 = Integer.valueOf(response.substring(4,8), 16);
				int k2 = Integer.valueOf(response.substring(8+k1,8+4+k1), 16);
				if(this.getTrxType()==null || "".equals(this.getTrxType())){
					int k4 = 8+4+k1+4+k2;
					return response.substring(k4);
				}else{
					// With a trxType, a session id of length k3 follows the result code, and the
					// body starts four characters after it.
					int k3 = Integer.valueOf(response.substring(8+4+k1+k2,8+4+k1+4+k2), 16);
					int k4 = 8+4+k1+4+k2+4+k3;
					return response.substring(k4);
				}
			}catch(Exception e){
				ETPConstance.sendMessageToMonitor("->CBI", e);
				return null;
			}
		}
	}

	public Object getFunCode(Object key){
		if(response == null || "".equals(response.trim())){
			return null;
		}else{
			try{
				int k1 = Integer.valueOf(response.substring(4,8), 16);
				String funCode = response.substring(8,8+k1);
				return funCode;
			}catch(Exception e){
				ETPConstance.sendMessageToMonitor("->CBI", e);
				return null;
			}
		}
	}
	
	public String getReusltCode(){
		if(response == null || "".equals(response.trim())){
			return null;
		}else{
			try{
				int k1 = Integer.valueOf(response.substring(4,8), 16);
				int k2 = Integer.valueOf(response.substring(8+k1,8+4+k1), 16);
				String resultCode = response.substring(8+4+k1,8+4+k1+k2);
				return resultCode;
			}catch(Exception e){
				ETPConstance.sendMessageToMonitor("->CBI", e);
				return null;
			}
		}
	}
	
	public String getSessionId(){
		if(response == null || "".equals(response.trim())){
			return null;
		}else{
			try{
				// Without a trxType the reply has no session id field.
				if(this.getTrxType()==null || "".equals(this.getTrxType())){
					return null;
				}
				int k1 = Integer.valueOf(response.substring(4,8), 16);
				int k2 = Integer.valueOf(response.substring(8+k1,8+4+k1), 16);
				int k3 = Integer.valueOf(response.substring(8+4+k1+k2,8+k1+4+k2+4), 16);
				String sessionId = response.substring(8+k1+4+k2+4,8+k1+4+k2+4+k3);
				return sessionId;
			}catch(Exception e){
				ETPConstance.sendMessageToMonitor("->CBI", e);
				return null;
			}
		}
	}
	
	public String wrapMsg(){
		String message=null;
		String h_TrxType=this.getTrxType();
		String h_sessionId=this.getSessionid();
		String h_TrxCodeStr=this.getTrxCodeStr();
		String h_TrxDataStr=this.getTrxDataStr();
		
		String body=null;
		if(h_TrxType!= null && !"".equals(h_TrxType)){
			// For trxType "3" the session id is replaced by the literal "no session".
			if(String.valueOf(trxType_No_Session).equals(h_TrxType)){
				h_sessionId="no session";
			}
			// Lengths count bytes in the platform default charset, the same one the socket writer
			// uses.
			body=toPaddedHex(h_TrxType.getBytes().length)+h_TrxType+
				toPaddedHex(h_sessionId.getBytes().length)+h_sessionId+
				toPaddedHex(h_TrxCodeStr.getBytes().length)+h_TrxCodeStr+
				toPaddedHex(h_TrxDataStr.getBytes().length)+h_TrxDataStr;
		}else{
			body=toPaddedHex(h_TrxCodeStr.getBytes().length)+h_TrxCodeStr+
			toPaddedHex(h_TrxDataStr.getBytes().length)+h_TrxDataStr;
		}
		// E.g. no trxType, code "A1" and data "xyz" give body "000002A1000003xyz" of 17 bytes and
		// message "000011000002A1000003xyz".
		message=toPaddedHex(body.getBytes().length)+body;
		return message;
	}
	
	public void sendMessage(){
		try {
			String message=this.wrapMsg();
			if(socket!=null){
				// If sending fails, the socket closes itself, and execute then returns null.
				socket.senddata(message);
			}
		}catch(Exception e){
		}
	}
	
	public byte[] receiveMessage(){
		if(socket!=null){
			byte[] message=socket.getdata();
			return message;
		}
		return null;
	}
	
	// six hex digits, zero-padded on the left
	private static String toPaddedHex(int length){
        // Digits are lowercase, e.g. 26 becomes "00001a"; values above 0xffffff keep only their
        // last six digits.
        String hex = (new StringBuilder()).append("000000").append(Integer.toHexString(length)).toString();
        return hex.substring(hex.length() - 6);
    }
	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
	
	public String getSessionid() {
		// A blank value is replaced by a single space and stored, so every request field has
		// length at least 1; getTrxCodeStr and getTrxDataStr do the same.
		if(sessionId==null || "".equals(sessionId))
			sessionId=" ";
		return sessionId;
	}

	public void setSessionid(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTrxCodeStr() {
		if(trxCodeStr==null || "".equals(trxCodeStr))
			trxCodeStr=" ";
		return trxCodeStr;
	}

	public void setTrxCodeStr(String trxCodeStr) {
		this.trxCodeStr = trxCodeStr;
	}

	public String getTrxDataStr() {
		if(trxDataStr==null || "".equals(trxDataStr))
			trxDataStr=" ";
		return trxDataStr;
	}

	public void setTrxDataStr(String trxDataStr) {
		this.trxDataStr = trxDataStr;
	}

	public String getTrxType(){
		// Whitespace-only types are stored as empty, the form the other methods test for.
		if(trxType==null || "".equals(trxType.trim())){
			trxType="";
		}
		return trxType;
	}
	
	public void setTrxType(String trxType){
		this.trxType=trxType;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

}

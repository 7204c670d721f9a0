/*
 * Writes HTTP replies to a Java client in a frame of length-prefixed UTF-8 fields built with
 * JavaIOProcessor, choosing the fields by transaction type. Type 0 sends OK, the server TID and a
 * session id; type 2 sends OK and a logout message; any other type sends OK, the reply format name
 * and its formatted value. Each branch sets the content length before writing, as 4 bytes per
 * field plus the field bytes. Any failure while replying is passed to handleResponseException,
 * which sends an error type and stack trace in the same frame.
 */
package com.welbera.cbif.cbi.java;

import com.welbera.cbif.cbi.base.AbstractChannelResponseHandler;
import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.CBISession;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.session.ETPSessEstablishException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 回放处理器
 * 
 */
public class JavaChannelResponseHandler extends AbstractChannelResponseHandler{

	public JavaChannelResponseHandler(){
		super();
	}
	
	
	/**
	 * 回放异常处理
	 * @param cbiEntity     Entity instance which includes entity data and request out data
	 * @param exception     Exception object
	 */
	public void handleResponseException(CBIEntity cbiEntity,Exception exception){
		// Default error type; session setup failures get a separate code so the client can tell
		// them apart.
		String responseType = "exception";	
		//判断异常类型
		if(exception instanceof ETPSessEstablishException)
			responseType = "SessException";
		//返回异常数据给Client
		HttpServletResponse httpResponse = (HttpServletResponse)cbiEntity.getChannelResponse();
		try{
			httpResponse.setContentType("application/octet-plain");
			DataOutputStream outStream = new DataOutputStream(httpResponse.getOutputStream());
			JavaIOProcessor javaIO = new JavaIOProcessor(outStream);
			//返回异常类型码
			byte[] typeBufs = javaIO.getUTF8Buf(responseType);
			//返回堆栈信息
			ByteArrayOutputStream baos = new ByteArrayOutputStream();	
			// Autoflush PrintWriter over an in-memory buffer captures the full stack trace as
			// text.
			PrintWriter pw = new PrintWriter(baos,true);
			exception.printStackTrace(pw);		
			String errorDetails = baos.toString();
			byte[] errBufs = javaIO.getUTF8Buf("Exception in server operation: "+
					errorDetails);
			// Each field goes out as a 4-byte int length plus its bytes; for example, a 9-byte
			// type and a 200-byte message give 4+9+4+200 = 217.
			int contentLen = 4+typeBufs.length+4+errBufs.length;  //设置返回消息内容长度
			httpResponse.setContentLength(contentLen);
			javaIO.sendBytes(typeBufs);
			javaIO.sendBytes(errBufs);
			javaIO.endSend();
			// Reported to the monitor only after the error reply has been flushed.
			ETPConstance.sendMessageToMonitor("->CBI",exception,ETPConfigs.getETPConfigs().getTID());
		}
		catch(Exception ex){
			// Errors while sending the error reply are only reported to the monitor; nothing
			// reaches the caller.
			ETPConstance.sendMessageToMonitor(ex);
		}
	}
	
	/**
	 * 回放交易结果
	 * @param cbiEntity     Entity instance which includes entity data and request out data
	 */
	public void handleChannelResponse(CBIEntity cbiEntity) throws ETPException{
		// Type 0 is the session reply, which carries the id the client must send back later.
		if(cbiEntity.getTrxType() == 0){
			try {
				String sessionId = getSessionId(cbiEntity);
				// getUTF8Buf cannot encode null, so a missing session is sent as "-1".
				if(sessionId == null)
					sessionId = "-1";
				//CBI同一字符集，所有的字符串都通过javaIO的UTF编码方式进行编码
				HttpServletResponse httpResponse = (HttpServletResponse)cbiEntity.getChannelResponse();
				httpResponse.setContentType("application/octet-plain");
				DataOutputStream outStream = new DataOutputStream(httpResponse.getOutputStream());
				//构建JavaIOProcessor发送所需返回数据
				//获取TID配置信息
				String Cfg_tid = ETPConfigs.getETPConfigs().getTID();
				// Null or empty TID is sent as the literal text "null" so the field is never
				// empty.
				if(Cfg_tid == null || "".equals(Cfg_tid))
					Cfg_tid = "null";
				JavaIOProcessor javaIO = new JavaIOProcessor(outStream);
				//返回调用结果信息
				byte[] codeBufs = javaIO.getUTF8Buf("OK");
				//返回服务端TID
				byte[] tidBufs = javaIO.getUTF8Buf(Cfg_tid);
				//session_id
				byte[] sessBufs = javaIO.getUTF8Buf(sessionId);
				// For example, a 4-byte TID and a 32-byte session id give 4+2+4+4+4+32 = 50.
				int contentLen = 4+codeBufs.length+4+tidBufs.length+4+sessBufs.length;  //设置返回消息内容长度
				httpResponse.setContentLength(contentLen);
				javaIO.sendBytes(codeBufs);
				javaIO.sendBytes(tidBufs);
				javaIO.sendBytes(sessBufs);
				javaIO.endSend();
				ETPConstance.sendMessageToMonitor("->CBI",
						"Sending the session reply to client: "+sessionId+"  contentLength: "+contentLen,
						ETPConfigs.getETPConfigs().getTID());
				outStream.flush();
				outStream.close();	

			} catch (Exception e) {
				// Any failure, including a failed getOutputStream, becomes an error reply on the
				// same response.
				handleResponseException(cbiEntity,e);
			}
		}else if(cbiEntity.getTrxType() == 2){
			try {
				// The id comes from the request, not the channel session; a non-String value fails
				// the cast and goes to the error reply, and null is sent as "session:null".
				Object sessID_ = cbiEntity.getRequestValue("sessionId");
				String sessionID = (String)sessID_;
				HttpServletResponse httpResponse = (HttpServletResponse)cbiEntity.getChannelResponse();
				httpResponse.setContentType("application/octet-plain");
				DataOutputStream outStream = new DataOutputStream(httpResponse.getOutputStream());
				//构建JavaIOProcessor发送所需返回数据
				JavaIOProcessor javaIO = new JavaIOProcessor(outStream);
				//返回调用结果信息
				byte[] codeBufs = javaIO.getUTF8Buf("OK");
				//返回session logout信息
				String resInfo = "session:"+sessionID+" logout success!";
				byte[] resBufs = javaIO.getUTF8Buf(resInfo);
				int contentLen = 4+codeBufs.length+4+resBufs.length;  //设置返回消息内容长度
				httpResponse.setContentLength(contentLen);
				javaIO.sendBytes(codeBufs);
				javaIO.sendBytes(resBufs);
				javaIO.endSend();
				outStream.flush();
				outStream.close();
			}
			catch(Exception e){
				this.handleResponseException(cbiEntity,e);
			}
		}
		else{
			//获取通信信息
			HttpServletResponse httpResponse = (HttpServletResponse)cbiEntity.getChannelResponse();
			try{
				httpResponse.setContentType("application/octet-plain");
				DataOutputStream outStream = new DataOutputStream(httpResponse.getOutputStream());
				//构建JavaIOProcessor发送所需返回数据
				String calFormatName = "null";
				String calLength = "null";
				FormatElement respFormat = cbiEntity.getTransFlowContext().getFormatElement(
						"csReplyFormat");
				if(respFormat != null){
					calFormatName = respFormat.getName();
					// The formatted result must be a String; any other type throws
					// ClassCastException and leads to the error reply.
					calLength = (String)respFormat.format(cbiEntity.getTransFlowContext());  //此处只做输出到Client读出信息的时候使用
				}
				JavaIOProcessor javaIO = new JavaIOProcessor(outStream);
				//返回调用结果信息
				byte[] codeBufs = javaIO.getUTF8Buf("OK");
				byte[] formatBufs = javaIO.getUTF8Buf(calFormatName);
				byte[] valueBufs = javaIO.getUTF8Buf(calLength);
				int contentLen = 4+codeBufs.length+4+formatBufs.length+4+valueBufs.length;  //设置返回消息内容长度
				httpResponse.setContentLength(contentLen);
				javaIO.sendBytes(codeBufs);
				javaIO.sendBytes(formatBufs);
				javaIO.sendBytes(valueBufs);
				javaIO.endSend();
				ETPConstance.sendMessageToMonitor("->CBI",
						"Sending operation results to client [" + calLength + "]"+
						"  length: ["+(new Integer(contentLen)).toString()+"]");
			}
			catch(Exception e){
				handleResponseException(cbiEntity,e);
			}
		}
	}
	
	
	/**
	 * Returns the id of an HttpSession or CBISession, and null for any other session type or no
	 * session, since instanceof is false for null.
	 */
	protected String getSessionId(CBIEntity cbiEntity){
		String sessId = null;
		if(cbiEntity.getChannelSession() instanceof HttpSession)
			sessId = ((HttpSession)(cbiEntity.getChannelSession())).getId();
		else if(cbiEntity.getChannelSession() instanceof CBISession)
			sessId = ((CBISession)(cbiEntity.getChannelSession())).getSessionId();		
		return sessId;
	}
}

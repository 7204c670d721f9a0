/*
 * Streams one file from the upload save directory to the client as an attachment; doPost delegates
 * to doGet. doGet reads netType, fileName and showFileName from request attributes first and then
 * from parameters, and calls the prepare hook. It then refuses paths outside
 * CBIFileUploadChannelEntity's save directory, copies the file in 1 KB chunks, and deletes it
 * unless delAfterDownload is "false". Any exception on that path becomes a small HTML error page
 * written by printResponse.
 */
package com.welbera.cbif.cbi.http;

import com.welbera.cbif.cbi.fileupload.CBIFileUploadChannelEntity;
import com.welbera.cbif.etp.base.ETPConstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 下载多通道请求<br><br>
 * 请求参数先从request中的Attributes里获取，没有时再从请求参数获取：<br>
 * 	<table border="1" cellspacing="0" cellpadding="0" bordercolor="#000000" width="80%" align="left">
 *		<tr><td width="15%">参数</td><td width="45%">意义</td><td width="20%">说明</td></tr>
 *		<tr><td>netType</td><td>调用网络类型</td><td>可选</td></tr>
 *		<tr><td>fileName</td><td>要下载的文件名</td><td></td></tr>
 *		<tr><td>showFileName</td><td>显示给客户的文件名</td><td></td></tr>
 *	</table>
 * <br><br>应答正常时返回下载文件，出错时以HTML页面返回错误信息<br>
 * <br><br>配置文件配置说明：<br>
 * 	<table border="2" cellspacing="0" cellpadding="0" bordercolor="#000000" width="80%">
 *		<tr><td colspan="4" align="center">CBIFChannelConfiguration</td></tr>
 *		<tr><td>参数名</td><td>含义</td><td>状态</td><td>说明</td></tr>
 *		<tr><td><b>delAfterDownload</b></td><td>下载后删除</td><td>可选</td><td>false－下载后不删除文件，其他值或未配置时下载后删除文件</td></tr>
 *	</table>
 */
public class CBIFileDownloadServlet extends HttpServlet {

	private static final long serialVersionUID = -8178766242430448061L;

	public CBIFileDownloadServlet() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String netType = (String)request.getAttribute("netType");
		if(netType == null) {
			netType = request.getParameter("netType");
		}
		if(netType == null) {
			netType = "";
		}
		// This charset is used only to encode the HTML error page.
		String encoding = ETPConstance.getCharSet(netType, false);
		FileInputStream sin = null;
		try {
			prepare(request, response);
			String fullFileName=null;
			String simpleName=null;
			String fileName = (String)request.getAttribute("fileName");
			if(fileName == null) {
				fileName = request.getParameter("fileName");
			}
			if(fileName == null) {
				throw new IllegalArgumentException("paramter[fileName] not found!");
			}
			String separator = System.getProperty("file.separator");
			// Both '/' and '\' become the platform separator, so up\a/b.txt on Unix becomes
			// up/a/b.txt and simpleName is "b.txt".
			fullFileName = fileName.replace('/', separator.charAt(0));
			fullFileName = fullFileName.replace('\\', separator.charAt(0));
			ETPConstance.sendMessageToMonitor("fullFileName:"+fullFileName);
			simpleName = fullFileName.substring(fullFileName.lastIndexOf(separator)+1);
			String showFileName = (String)request.getAttribute("showFileName");
			if(showFileName == null) {
				showFileName = request.getParameter("showFileName");
			}
			if(showFileName == null) {
				showFileName = simpleName;
			}
	        response.setContentType("application/octet-stream; charset=iso-8859-1");
	        // The name's bytes in the default charset are reread as ISO-8859-1, which maps each
	        // byte to one char, so the header carries those bytes unchanged.
	        response.setHeader("Content-disposition", "attachment; filename=" + new String(showFileName.getBytes(),"ISO8859_1"));
			ServletOutputStream sout = response.getOutputStream();
			// 只下载上传目录中的文件，目录外的路径按文件不存在处理
			String saveDir = CBIFileUploadChannelEntity.getSaveDir();
			// Canonical paths resolve ".." before the prefix test: with save directory /data/up,
			// /data/up/../etc/x becomes /data/etc/x, fails the "/data/up/" test and is reported as
			// missing. The trailing separator also rejects siblings such as /data/upload, and a
			// null save directory refuses every download.
			if(saveDir == null || !new File(fullFileName).getCanonicalPath().startsWith(new File(saveDir).getCanonicalPath() + separator)){
				throw new Exception("指定文件不存在！");
			}
			try{				
				sin = new FileInputStream(fullFileName);
			}catch (FileNotFoundException e) {
				ETPConstance.sendMessageToMonitor("->CBI",e);
				throw new Exception("指定文件不存在！");
			}
			File f = new File(fullFileName);
			// The length is cast to int, and that value is both the Content-Length sent and the
			// byte count the loop copies.
			int fileSize = (int)f.length();
			response.setContentLength(fileSize);
			int HUNK = 1024;
			byte[] buff = new byte[HUNK];
			for (int mkk = 0, b = 0; mkk < fileSize;) {
				// Each pass asks for at most 1024 bytes and advances by what read returned, so a
				// 2500-byte file goes out as 1024, 1024 and 452.
				if ((fileSize - mkk) > HUNK) {
					b = HUNK;
				} else {
					b = (int)(fileSize - mkk);
				}
				b = sin.read(buff, 0, (int)b);
				sout.write(buff, 0, (int)b);
				mkk += b;
			}
			sout.flush();			   
			sin.close();
			try{
				String delAfterDown = this.getInitParameter("delAfterDownload");
				// Deletion is the default: only "false", in any case, keeps the file, and an error
				// while reading the setting also deletes it.
				if(delAfterDown == null || !("false".equalsIgnoreCase(delAfterDown))){
					f = new File(fullFileName);
					f.delete();
				}
			}catch(Exception e){
				f = new File(fullFileName);
				f.delete();
			}
		}catch(Exception e) {
			// The content type and disposition are reset so the message is shown inline as HTML in
			// the netType charset.
			ServletOutputStream sout = response.getOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(sout, encoding);
		    response.setContentType("text/html; charset="+encoding);
	        response.setHeader("Content-disposition", "inline");
			this.printResponse(osw, e.getMessage());
		} finally {
			// This closes the input on the error path too; on success it was already closed above.
			if(sin != null) {
				try {
					sin.close();
				} catch(Exception e) {}
			}
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
	
	public void printResponse(OutputStreamWriter osw, String errMsg) throws IOException{
    	osw.write("<HTML><BODY><P>");
    	osw.write(errMsg);
    	osw.write("</P></BODY></HTML>");
    	osw.flush();
    	// Closing the writer also closes the response output stream.
    	osw.close();
    }
	
	/**
	 	* 对下载文件操作前的处理，预留作为外围处理调用用
	 	* @param request
	 	* @param response
		*/
	public void prepare(HttpServletRequest request, HttpServletResponse response) {
	}
}

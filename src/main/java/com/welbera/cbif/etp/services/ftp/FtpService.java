/*
 * Moves one file between the local disk and an FTP server using Apache Commons Net, taking the
 * server address and login from a DOM node's attributes. instantiatedObject must fill ftpServer,
 * userName and password before FtpFile is called. FtpFile connects and logs in with those fields
 * on each call, and its finally block disconnects whatever session is still open before it
 * returns. FtpFile reports failures to the monitor and turns them into a numeric code instead of
 * throwing. getExtenedAttributeStr writes the same three fields back out.
 */
package com.welbera.cbif.etp.services.ftp;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.Service;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.w3c.dom.Node;

public class FtpService extends Service 
{

	private static final long serialVersionUID = 3504247590500347026L;
	private String ftpServer = "";
	private String userName = "";
	private String password = "";
	
	/**
	 * 文件传输
	 * @param p_fileType		文件类型：0代表二进制，1代表文本文件
	 * @param p_transType		传输类：	0代表服务器传[get]文件到客户端，1代表客户端传[put]文件到服务器
	 * @param p_localFileName	本地文件名
	 * @param p_locakFilePath	本地文件全路径
	 * @param p_remoteFileName	远程文件名
	 * @param p_remoteFilePath	远程文件根路径
	 * @return					返回失败原因：1：找不到远程目录；2：找不到远程文件；3：本地路径；4：远程文件有错；-1：未知错误；0：成功
	 */
	public int FtpFile(String p_fileType,String p_transType,String p_localFileName,String p_locakFilePath,String p_remoteFileName,String p_remoteFilePath)
	{
		// Every failure return first reports its cause to the monitor. Only a run that reaches
		// logout reports the elapsed time and returns 0.
		long btime = System.currentTimeMillis();
		// Declared outside the try so the finally block can disconnect after any early return or
		// exception.
		FTPClient clt = null;
		byte[] buff = null;
		try {
			clt = new FTPClient();
			
			clt.connect(ftpServer);
			// Passive mode is set right after connecting, so this side opens the data connections
			// used by the transfer.
			clt.enterLocalPassiveMode();
			// A rejected login becomes an IOException carrying the server reply, which the outer
			// catch turns into -1.
			if (!clt.login(userName, password))
				throw new IOException(clt.getReplyString());

			try 
			{
				if (!clt.changeWorkingDirectory(p_remoteFilePath))
					throw new IOException(clt.getReplyString());
			}
			catch(Exception e1) {
				ETPConstance.sendMessageToMonitor(new ETPException("FtpService Exception",
						"FtpService:FtpFile()", "return 1:找不到远程目录,"
								+ e1.getMessage()));
				return 1;
			}
			

			// Any p_fileType other than "0" or "1" leaves the client's current transfer type as it
			// is; a null p_fileType throws and ends as -1.
			if (p_fileType.trim().equals("0"))
				clt.setFileType(FTP.BINARY_FILE_TYPE);
			else if (p_fileType.trim().equals("1"))
				clt.setFileType(FTP.ASCII_FILE_TYPE);
			
			buff = new byte[1024];
			
			// p_transType is compared untrimmed; a value other than "0" or "1" transfers nothing
			// yet still reaches logout and returns 0.
			if (p_transType.equals("0"))
			{
				// 服务器传文件，获取文件流
				InputStream os = null;
				FileOutputStream fi = null;
				
				int n;
				try {
					os = clt.retrieveFileStream(p_remoteFileName);
					if (os == null)
						throw new IOException(clt.getReplyString());
				} catch (Exception e1) {
					ETPConstance.sendMessageToMonitor(new ETPException("FtpService Exception",
								"FtpService:FtpFile()", "return 2:找不到远程文件,"
								+ e1.getMessage()));
					return 2;
				}
				
				try {
					// The directory and file name are joined with no separator, so the path must
					// end with one: "/data/" + "a.txt" gives "/data/a.txt".
					fi = new FileOutputStream(p_locakFilePath + p_localFileName);
				} catch (Exception e1) {
					ETPConstance.sendMessageToMonitor(new ETPException("FtpService Exception",
							"FtpService:FtpFile()", "return 3:本地路径有错,"
							+ e1.getMessage()));
					return 3;
				}
				
				try {
					// Copies in 1 KB blocks until read returns -1 or 0, flushing each block to the
					// local file.
					while ((n = os.read(buff)) != 0 && n != -1) 
					{
				   			fi.write(buff, 0, n);
				   			fi.flush();
				    }
				} finally {
					// The remote stream is closed first, and the nested finally closes the local
					// file even when that close throws.
					try {
						os.close();
					} finally {
						fi.close();
					}
				}
	        	
			    // The server's final reply for the transfer can only be read after the data stream
			    // is closed; a negative reply ends as -1 through the outer catch.
			    if (!clt.completePendingCommand())
			    	throw new IOException(clt.getReplyString());
			}
			else if (p_transType.equals("1"))
			{
				// 本地传文件，打开文件流		
				OutputStream os= null;
				FileInputStream fi = null;
				
				int n=0;
				
				try {
					// A null stream means the server refused the store; its reply text goes into
					// the code 4 report.
					os = clt.storeFileStream(p_remoteFileName);
					if (os == null)
						throw new IOException(clt.getReplyString());
				} catch (Exception e1) {
					ETPConstance.sendMessageToMonitor(new ETPException("FtpService Exception",
						"FtpService:FtpFile()", "return 4:远程文件有错,"
						+ e1.getMessage()));
					return 4;
				}
				
				try {
					fi = new FileInputStream(p_locakFilePath + p_localFileName);
				} catch (Exception e1) {
					ETPConstance.sendMessageToMonitor(new ETPException("FtpService Exception",
							"FtpService:FtpFile()", "return 3:本地路径或者文件有错,"
							+ e1.getMessage()));
					return 3;
				}

		        buff = new byte[1024];
		        
				try {
					while ((n = fi.read(buff)) != 0 && n !=-1)
					{
						os.write(buff,0,n);
					    os.flush();
					}
				} finally {
					try {
						os.close();
					} finally {
						fi.close();
					}
				}
		        
				// As with the download, the upload is confirmed only after the remote stream is
				// closed.
				if (!clt.completePendingCommand())
					throw new IOException(clt.getReplyString());
			}

			clt.logout();
			clt.disconnect();
		    
			ETPConstance.sendMessageToMonitor("服务["+this.getName()+"]耗时："+(new Long(System.currentTimeMillis() - btime)).toString() + "ms");
			return 0;
	    } 
		catch (Exception eption) 
		{
	    	ETPConstance.sendMessageToMonitor(new ETPException("FtpService Exception",
	    		"FtpService:FtpFile()", eption.getMessage()));
	    	return -1;
	    }
		finally
		{
			// Runs after returns 1 to 4 and after exceptions too; a disconnect error here is
			// swallowed so it cannot replace the return value.
			if (clt != null && clt.isConnected())
			{
				try {
					clt.disconnect();
				} catch (IOException e) {
				}
			}
		}
	}

	public ETPObject instantiatedObject(Node node) throws ETPException {
		// Attributes are checked in the order ftpServer, userName, password. The first one that is
		// null or blank after trimming throws, and the fields after it keep their previous values.
		super.instantiatedObject(node);
		
		ftpServer = getNodeAttributeValue(node, "ftpServer");
		if (ftpServer == null || "".equals(ftpServer.trim()))
			throw new ETPException("FtpService Initial Exception",
					"FtpService:instantiatedObject()", "FTP服务器地址参数[ftpServer]不能为空。");
	
		userName = getNodeAttributeValue(node, "userName");
		if (userName == null || "".equals(userName.trim()))
			throw new ETPException("FtpService Initial Exception",
					"FtpService:instantiatedObject()", "FTP登陆用户名参数[userName]不能为空。");
	
		password = getNodeAttributeValue(node, "password");
		if (password == null || "".equals(password.trim()))
			throw new ETPException("FtpService Initial Exception",
					"FtpService:instantiatedObject()", "FTP登陆密码参数[password]不能为空。");
		else
			return this;
	}

	public void addElement(ETPObject element) throws ETPException {
		
	}

	public void close() throws ETPException {
		
	}

	public String getChildElementStr() {
		return null;
	}

	/**
	 * ftpServer, userName and password are written after a space as name="value" pairs, each
	 * followed by a space.
	 */
	public String getExtenedAttributeStr() {
		StringBuffer sb = new StringBuffer(" ");
		sb.append("ftpServer");
		sb.append("=\"");
		sb.append(this.ftpServer);
		sb.append("\" ");
		sb.append("userName");
		sb.append("=\"");
		sb.append(this.userName);
		sb.append("\" ");
		sb.append("password");
		sb.append("=\"");
		sb.append(this.password);
		sb.append("\" ");
		
		return sb.toString();
	}

}

/*
 * Runs the application's startup work and lets the configuration be reloaded over HTTP. init
 * resolves a settings path from the initPath init parameter, reloads ETPConfigs when initStart is
 * "true", calls the appSystemInit hook and records a server ID in ETPConstance. GET and POST both
 * call processRequest, which reloads the configuration from a request-supplied path, and both
 * return its status text: POST as a length-prefixed UTF-8 frame, GET inside an HTML page.
 */
package com.welbera.cbif.cbi.http;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统初始化Servlet，用于系统初始级别的启动加载工作
 */
public class CBIFBaseStartupServlet extends HttpServlet {

	private static final long serialVersionUID = -2202672042058656063L;

	/**
	 * The body is a 4-byte big-endian length written by writeInt, followed by the UTF-8 bytes; for
	 * "Initialization OK" that is 00 00 00 11 and then 17 bytes.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        log("Begin of doPost");
		String respStr = processRequest(request, response);
		DataOutputStream outData = new DataOutputStream(response.getOutputStream());
		byte[] resultBytes = respStr.getBytes("UTF8");
		outData.writeInt(resultBytes.length);
		outData.write(resultBytes,0,resultBytes.length);
		outData.flush();
		outData.close();
		log("End of doPost");
	}    

	public void doGet(HttpServletRequest request, HttpServletResponse response)throws IOException {
		String respStr = processRequest(request, response);
		ServletOutputStream outStream = response.getOutputStream();
        outStream.println("<HEAD><H1><B>CBIFDemoStartupServlet</B></H1><HR size=0.5></HEAD>");
        outStream.println("<BODY>");       
		// getBytes() here uses the platform default charset, not the UTF-8 used by doPost.
		outStream.write(respStr.getBytes());
		outStream.println("<BR><HR size=0.5>");
        
        outStream.println("<p><a href='"+ETPConstance.getAppFullWebPath(request)+"index.jsp'><b>Sign in Page...</b></a></p>");
        outStream.println("</BODY></HTML>");
        outStream.close();
        log("End of doGet");
	}
	
	/* 
     * 系统初始化工作
     */
    public void init(ServletConfig conf) {
        try {
            // This must run first, because getInitParameter reads from the ServletConfig that
            // super.init stores.
            super.init(conf);
    		String initStart	= getInitParameter("initStart");
    		String initPath = conf.getInitParameter("initPath");
            initPath = getSettingRealPath(initPath);
			// Only the exact lowercase "true" triggers the reload; any other value, or none, skips
			// it.
			if (initStart!=null&&initStart.equals("true")) {
				ETPConfigs.getETPConfigs().resetConfigs(initPath);
			}
			
			appSystemInit();
			
			/* 获取应用服务器的ID */
			String appServerID;
			try {
				appServerID= (InetAddress.getLocalHost()).getHostAddress();
			} catch (Exception e1) {
				appServerID="unknown host ip";
			}
			String jvmID = conf.getInitParameter("JVMID");
			if (jvmID == null) jvmID = "";
			ETPConstance.appServerID = appServerID.trim() + jvmID.trim();
			
        } catch (Exception ex) {
            // Failures are only logged, so the servlet still starts, possibly without
            // configuration or a server ID.
            log("Exception in init: " + ex);
        }
        
		log("End of init");
    }
    
    protected String getSettingRealPath(String initPath){
		String realInitPath = null;
    	String fileSeparator = System.getProperty("file.separator");
    	String webInf = "?web-inf?";
		// Only a value that begins with "?web-inf?", in any letter case, is resolved; any other
		// value, including null, is returned unchanged.
		if (initPath != null && initPath.toLowerCase().startsWith(webInf)) {
			try{
				ClassLoader classLoader = this.getClass().getClassLoader();
				java.net.URL classPath= classLoader.getResource("/");
				File f = new File(classPath.getPath());
				File rf = new File(f.getParent());
				// Takes the parent of the directory the class loader returns for "/" and turns
				// "%20" back into spaces; /app/WEB-INF/classes/ yields
				// /app/WEB-INF/etpConfigs/settings.xml.
				realInitPath = rf.getPath().replaceAll("%20", " ");
				realInitPath += fileSeparator+"etpConfigs"+ fileSeparator +"settings.xml";
			}catch(Exception e){
				// This fallback runs if the first lookup throws, for example when it returns null,
				// and builds the path under the WEB-INF resource directory itself.
				java.net.URL classPath= Thread.currentThread().getContextClassLoader().getResource("WEB-INF");
				File rf = new File(classPath.getPath());
				realInitPath = rf.getPath().replaceAll("%20", " ");
				realInitPath += fileSeparator+"etpConfigs"+ fileSeparator +"settings.xml";
				ETPConstance.sendMessageToMonitor("获取setting.xml文件路径异常",e);
			}
		}else{
			realInitPath = initPath;
		}
    	return realInitPath;
    }
	
	public void appSystemInit() throws Exception {

	}

	protected String processRequest (HttpServletRequest request, HttpServletResponse response){
		String responseStr = "Initialization OK";
        try{
			//获取重置参数
			String resetPath = request.getParameter("initPath");
			if (resetPath == null) {
				responseStr = "ERROR in Server:  参数[initPath]未配置！";
			}
			else{
				// The parameter is relative to the application's full web path, and the
				// configuration is reloaded before the channel handler manager is reset.
				resetPath = ETPConstance.getAppFullWebPath(request) + resetPath;
				ETPConfigs.getETPConfigs().resetConfigs(resetPath);
				ChannelHandlerMgr.getInstance().resetInstance();
			}
		}catch (Throwable e) {
            log("Exception processing request: " + e);
            // Any Throwable becomes the returned "ERROR in Server" text instead of escaping the
            // servlet.
            responseStr = "ERROR in Server : " + e.toString();
		}
		return responseStr;
	}

    public void destroy() {
    	try{
    		ETPConfigs configs=ETPConfigs.getETPConfigs();
    		configs.release();
    	}catch(Exception e){
    		log("destroy exception:"+e.getMessage());
    	}
        super.destroy();
    }
}

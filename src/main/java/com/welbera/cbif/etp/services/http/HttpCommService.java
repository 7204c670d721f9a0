/*
 * Sends string messages to HTTP endpoints in two ways: through HttpURLConnection using a
 * resource's URL and method, or by writing a raw HTTP/1.1 request over a socket to the configured
 * proxy host and port and parsing the reply by hand. instantiatedObject reads the settings from
 * XML node attributes: the proxy address, optional Basic proxy credentials, and the connect and
 * read timeouts. addElement collects HttpCommResource children, and the first one serves as the
 * default whenever a call supplies none. The sendAndWait overloads resolve a resource by name or
 * from a data collection, then all reach the two-argument form. That form hands the response
 * stream to a ReceiveMessage reader thread and waits up to connTimeOut milliseconds for it.
 */
package com.welbera.cbif.etp.services.http;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.Service;
import com.welbera.cbif.etp.base.TransactionFailException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;

import org.w3c.dom.Node;

public class HttpCommService extends Service{
	private static final long serialVersionUID = 1L;
	/**
	 * Filled only by addElement and null until the first resource is added; index 0 is the default
	 * used when a call passes no resource.
	 */
	protected ArrayList<HttpCommResource> resources = null;
	protected String reqProxyIP;
	/**
	 * -1 means no port was configured; instantiatedObject replaces it only when the attribute is a
	 * non-empty integer.
	 */
	protected int reqProxyPort = -1;
	protected boolean useProxyAuthor = false;
	protected String proxyUserName;
	protected String proxyUserPass;
	/**
	 * Milliseconds; besides being the connection's connect timeout, sendAndWait also uses it as
	 * the longest wait for ReceiveMessage to finish reading.
	 */
	protected int connTimeOut = 4000;
	/**
	 * Milliseconds, passed to HttpURLConnection.setReadTimeout in setHeadParams.
	 */
	protected int readTimeOut = 3000;

	public HttpCommService(){
		super();
	}

	public HttpCommService(String name){
		this.name = name;
	}

	/**
	 * Any element that is not an HttpCommResource, including null, is reported to the monitor and
	 * dropped without an exception. Insertion order is kept, so the first resource added becomes
	 * the default.
	 */
	public void addElement(ETPObject element) throws ETPException{
		if(com.welbera.cbif.etp.services.http.HttpCommResource.class.isInstance(element)){
			if(resources == null){
				resources = new ArrayList<HttpCommResource>();
			}
			resources.add((HttpCommResource)element);
		}else{
			ETPConstance.sendMessageToMonitor("->SERVICE","the ETPObject["+(element==null?null:element.getName())+"] is not instance of HttpCommResource, can't add to HttpCommService["+this.getName()+"]"+"",ETPConfigs.getETPConfigs().getTID());       		
		}
	}

	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		// The base class reads the common attributes first; this class then reads its own from the
		// same node.
		super.instantiatedObject(node);
		this.reqProxyIP = getNodeAttributeValue(node,"reqProxyIP");
		String tmpReqProxyPort = getNodeAttributeValue(node,"reqProxyPort");
		//解析设定的代理端口，如果为空，默认用-1；如果不是整型，则抛出异常
		if(tmpReqProxyPort != null && !"".equals(tmpReqProxyPort)){
			try {
				// A value such as "80a" fails parseInt and aborts the whole configuration, unlike
				// the timeouts below, which fall back to their defaults.
				this.reqProxyPort = Integer.parseInt(tmpReqProxyPort);
			} catch (Exception e) {
				throw new ETPException("HttpCommResource Exception", "HttpCommResource.instantiatedObject(node)", "the HttpCommResource["+this.getName()+"]'s reqProxyPort is not integer,please redefine it!"+e.getMessage());
			}
		}
		//解析代理服务的安全类型，默认为false
		String tempUseProxyAuthor = getNodeAttributeValue(node,"useProxyAuthor");
		// Only a case-insensitive "true" enables authentication; any other value, or no attribute
		// at all, leaves the field unchanged.
		if("true".equalsIgnoreCase(tempUseProxyAuthor)){
			this.useProxyAuthor = true;
		}
		this.proxyUserName = getNodeAttributeValue(node,"proxyUserName");
		this.proxyUserPass = getNodeAttributeValue(node,"proxyUserPass");
		//连接超时时间
		String tmpConnTimeOut = getNodeAttributeValue(node,"connTimeOut");
		// A bad connect timeout is only reported to the monitor, so configuration continues.
		if(tmpConnTimeOut != null && !"".equals(tmpConnTimeOut)){
			try {
				this.connTimeOut = Integer.parseInt(tmpConnTimeOut);
			} catch (Exception e) {
				//如果为异常，则取得默认值为四秒
				ETPConstance.sendMessageToMonitor(new ETPException("HttpCommResource Exception", "HttpCommResource.instantiatedObject(node)", "the HttpCommResource["+this.getName()+"]'s connTimeOut is not integer,please redefine it!"+e.getMessage()));   
				this.connTimeOut = 4000;
			}
		}
		//读取超时时间
		String tmpReadTimeOut = getNodeAttributeValue(node,"readTimeOut");
		if(tmpReadTimeOut != null && !"".equals(tmpReadTimeOut)){
			try {
				this.readTimeOut = Integer.parseInt(tmpReadTimeOut);
			} catch (Exception e) {
				//如果为异常，则取得默认值为三秒
				ETPConstance.sendMessageToMonitor(new ETPException("HttpCommResource Exception", "HttpCommResource.instantiatedObject(node)", "the HttpCommResource["+this.getName()+"]'s readTimeOut is not integer, please check it, and use the default readTimeOut(3000)"+e.getMessage()));   
				this.readTimeOut = 3000;
			}
		}

		return this;
	}

	/**
	 * 通过代理通讯指定的URL
	 * @param requestURL
	 * @param reqMethod : GET or POST
	 * @param message
	 * @return
	 * @throws TransactionFailException 
	 * @throws ETPException 
	 */
	public String informByProxy(String requestURL,String reqMethod,String message) throws TransactionFailException, ETPException{
		String reponseMsg = null;
		if("GET".equalsIgnoreCase(reqMethod)){
			if(requestURL.indexOf("?")<0){
				requestURL += "?";
			}
			if(message != null){
				requestURL += message;
			}
			// The body is set to an empty string rather than null because commProxy calls getBytes
			// on it.
			message = "";
		}
		reponseMsg = commProxy(requestURL,reqMethod,message);
		return reponseMsg;
	}
	/**
	 * HttpService通过reqProxyIP(HttpCommService中定义的属性)直接发送消息(GET or POST)到服务端口号程序
	 * @param requestURL
	 * @param reqMethod
	 * @param message
	 * @return
	 * @throws TransactionFailException
	 * @throws ETPException
	 */
	public String commProxy(String requestURL,String reqMethod,String message) throws TransactionFailException,ETPException{
		Socket socket = null;
		DataInputStream in = null;
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			// Connects straight to the proxy; the full requestURL is placed on the request line,
			// so the proxy can tell where to forward it.
			socket = new Socket(reqProxyIP,reqProxyPort);
			outStream = socket.getOutputStream();
			inStream = socket.getInputStream();
			//获得Http head部分
			String reqData = getHttpHead(requestURL, reqMethod, message.getBytes().length, null);
			reqData += message+"\r\n";//将要发送的信息不编码发送
			outStream.write(reqData.getBytes());
			//从InputStream中读出应答头，再按Content-Length、分块或直到连接关闭读出消息体
			in = new DataInputStream(inStream);
			// The status line is read only to confirm that an answer arrived; its status code is
			// never checked, so the body of an error response is still returned.
			String line = in.readLine();
			if (line == null) {
				throw new EOFException("the proxy closed the connection without an answer");
			}
			int length = -1;
			boolean chunked = false;
			// Headers end at the first empty line. Only Content-Length and a chunked
			// Transfer-Encoding are recognised, matched case-insensitively through the lowercased
			// copy; for example, "Content-Length: 42" sets length to 42.
			while ((line = in.readLine()) != null && line.length() > 0) {
				String header = line.toLowerCase();
				if (header.startsWith("content-length:")) {
					length = Integer.parseInt(header.substring(15).trim());
				} else if (header.startsWith("transfer-encoding:") && header.contains("chunked")) {
					chunked = true;
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (chunked) {
				// Each chunk-size line is hexadecimal, with optional extensions after ";", so
				// "1a;x" means 26 bytes. A size of 0 ends the loop, and the update step reads the
				// line break that follows each chunk's data.
				for (int size; (size = Integer.parseInt(in.readLine().split(";")[0].trim(), 16)) > 0; in.readLine()) {
					byte[] chunk = new byte[size];
					in.readFully(chunk);
					body.write(chunk);
				}
			} else {
				// Up to Content-Length, or without it until the connection closes
				byte[] tmp = new byte[2048];
				// A length of -1 reads until end of stream and is never decremented. A positive
				// length caps each read and counts down to 0, which stops the loop; for example,
				// 3000 reads at most 2048 bytes and then 952.
				for (int n; length != 0 && (n = in.read(tmp, 0, length > 0 ? Math.min(length, tmp.length) : tmp.length)) != -1; length -= length > 0 ? n : 0) {
					body.write(tmp, 0, n);
				}
			}
			// The body is decoded with the platform default charset; any charset given in the
			// response headers is not used.
			return body.toString();
		} catch (Exception e) {
			// Every failure, including a non-numeric Content-Length or chunk size, is wrapped as
			// TransactionFailException.
			throw new TransactionFailException("HttpCommService003", "HttpCommService.informByProxy()", "informByProxy Service["+this.getName()+"] Exception"+e.getMessage());
		}finally{
			try {
				socket.close();
				outStream.close();
				inStream.close();
			} catch (Exception e) {
				ETPConstance.sendMessageToMonitor(e);      			
			}
		}
	}
	private String getHttpHead(String requestURL,String reqMethod,int contentLength,ETPObject dataColl) throws ETPException {
		StringBuffer reqData = new StringBuffer();
		//取出请求Host
		int index = requestURL.indexOf("/");
		String path = requestURL.trim().subSequence(index+2, requestURL.length()).toString();
		String hostName = path.split("[/?#]")[0];
		//HTTP请求的Http Head部分
		reqData.append(reqMethod+" "+requestURL+" HTTP/1.1\r\n");
		reqData.append("Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-powerpoint, application/vnd.ms-excel, application/msword, */*\r\n");
		reqData.append("Accept-Language: zh-cn\r\n");
		reqData.append("Accept-Encoding: gzip, deflate\r\n");
		reqData.append("User-Agent: Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)\r\n");
		reqData.append("Connection: Keep-Alive\r\n");
		reqData.append("Host: "+hostName+"\r\n");
		reqData.append("Content-Length: "+contentLength+"\r\n");
		reqData.append("content-type: application/x-www-form-urlencoded\r\n");
		// The header value is "Basic " followed by Base64 of "user:pass" in the default charset,
		// and it is sent to the proxy on every request.
		if(useProxyAuthor){
			//如果代理连接需要验证需求，则在包头添加代理消息
			String proxyMsg = this.proxyUserName+":"+this.proxyUserPass;
			String convertStr = "Basic "+Base64.getEncoder().encodeToString(proxyMsg.getBytes());
			reqData.append("Proxy-Authorization:"+convertStr+"\r\n");
		}
		// The blank line closes the header block, so the caller can append the body directly to
		// this string.
		reqData.append("Proxy-Connection:Keep-Alive\r\n\r\n");
		return reqData.toString();
	}

	public String sendAndWait(String message) throws ETPException{
		// Passing a null resource makes checkNullResource fall back to the first configured
		// resource; the typed local variable selects the HttpCommResource overload.
		HttpCommResource tmpResource = null;
		return sendAndWait(tmpResource,message);
	}

	public String sendAndWait(String resourceName,String message,ETPObject dataColl) throws ETPException{
		HttpCommResource resource;
		// An unknown name returns null here, so the next call quietly falls back to the first
		// resource's data name.
		resource = getResource(resourceName);
		return sendAndWait(resource,message,dataColl);
	}
	/**
	 * The request goes to the value stored in dataColl under the name held in the resource's
	 * httpURLMsg. With no dataColl or no such value the URL becomes "", which checkNullResource
	 * rejects. The shared resource itself is not changed.
	 */
	public String sendAndWait(HttpCommResource resource,String message,ETPObject dataColl) throws ETPException{
		if(resource == null){
			try {
				resource = (HttpCommResource)this.resources.get(0);
			} catch (Exception e) {
				throw new ETPException("the resource is null", "HttpCommService.sendAndWait(HttpCommResource resource, String message, ETPObject dataColl)", "the resource can't be null, and the HttpCommService["+this.getName()+"] don't define any HttpCommResource");
			}
		}
		// For this overload, the resource's httpURLMsg holds a data name rather than a URL; only
		// the URL is replaced, and the resource's name and method are kept.
		String urlStr = getURLFromData(dataColl,resource.getHttpURLMsg());
		return sendAndWait(new HttpCommResource(resource.getName(),resource.getReqMethod(),urlStr),message);
	}
	public String sendAndWait(String resourceName,String message) throws ETPException{
		// A null or unknown name gives a null resource, which checkNullResource then replaces with
		// the first configured resource.
		HttpCommResource resource = getResource(resourceName);
		return sendAndWait(resource,message);
	}

	public String sendAndWait(HttpCommResource resource,String message) throws TransactionFailException,ETPException {	
		HttpURLConnection httpConn = null;
		InputStream inStream = null;
		OutputStream outStream = null;
		int responseLength = -1;
		resource = checkNullResource(resource);
		if(message == null){
			message = "";
		}
		String urlStr = resource.getHttpURLMsg();
		if(reqProxyIP!=null && !"".equals(reqProxyIP)){
			// These are process-wide system properties, so they stay set after this call and are
			// shared with everything else in the JVM; nothing here removes them when reqProxyIP is
			// empty.
			System.getProperties().put("proxySet","true");
			System.getProperties().put("proxyHost",reqProxyIP);
			System.getProperties().put("proxyPort",reqProxyPort+"");
		}
		// GET请求时将消息拼接到URL后
		if("GET".equals(resource.getReqMethod()) && !"".equals(message)){
			if(urlStr.indexOf("?")!= -1){
				urlStr += "&"+message;
			}else{
				urlStr += "?"+message;
			}
			message = "";
		}
		// Byte length in the platform default charset, matching the bytes written below; it is 0
		// after a GET has moved the message into the URL.
		int contentLength = message.getBytes().length;
		try {
			//设置连接头参数
			httpConn = setHeadParams(resource,urlStr,contentLength);
			//连接接收方
			httpConn.connect();
			//向接收方发送消息
			if(message!=""){
				// A body is written only when message is not the empty literal assigned above,
				// which is why a GET sends no body.
				outStream = httpConn.getOutputStream();
				outStream.write(message.getBytes());
			}
			//接收响应的消息
			try {
				// HttpURLConnection throws here for error status codes. That failure becomes
				// TransactionFailException, which the catch below rethrows unchanged, while other
				// failures become ETPException.
				inStream = httpConn.getInputStream();
			} catch (Exception e) {
				throw new TransactionFailException("getInputStream Exception", "HttpCommService.sendAndWait(...)", "Exception when get the response of server at HttpComm["+this.getName()+"."+resource.getName()+"], \n the detail of exception is:\n"+e.getMessage());
			}
			// Returns -1 when the server sends no Content-Length, which makes ReceiveMessage read
			// until end of stream.
			responseLength = httpConn.getContentLength();
			// 用于返回消息的解码
			String contentEncode = httpConn.getContentEncoding();	
			if(contentEncode==null){
				try{
					// Falls back to the charset parameter of Content-Type, so "text/html;
					// charset=UTF-8" gives "UTF-8". When no charset is present, the value stays
					// null and the reply is decoded with the platform default.
					contentEncode = httpConn.getContentType().split("charset=")[1].trim();
				}catch(Exception e){
				}
			}
			ReceiveMessage recMsg = new ReceiveMessage(inStream,responseLength,contentEncode);
			recMsg.startRead();
			// Waits at most connTimeOut milliseconds (4000 by default). If reading has not
			// finished by then, getMessage throws instead of returning a partial body.
			recMsg.waitForData(connTimeOut);
			return recMsg.getMessage();
		} catch (TransactionFailException e) {
			throw e;
		} catch (Exception e){
			e.printStackTrace();
			throw new ETPException("sendAndWait Exception", "HttpCommService.sendAndWait(HttpCommResource resource, String message)", "Exception at HttpCommService["+this.getName()+"."+resource.getName()+"], \n the detail of exception is:\n"+e.getMessage());
		}finally{
			try {
				httpConn.disconnect();
				httpConn=null;
				outStream.close();
				inStream.close();		        	
			} catch (Exception ee) {
				ETPConstance.sendMessageToMonitor(ee.getMessage());        		
			}
		}
	}

	/**
	 * Opens a new connection to urlStr (the resource URL, with a GET's query appended).
	 */
	public HttpURLConnection setHeadParams(HttpCommResource resource,String urlStr,int contentLength) throws ETPException{
		try {
			// A malformed URL string, or any other setup failure, is wrapped as ETPException.
			URL url = new URL(urlStr);
			HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
			// 设置连接超时时间
			httpConn.setConnectTimeout(this.connTimeOut);
			// 设置访问超时时间
			httpConn.setReadTimeout(this.readTimeOut);
			// 设置请求方式
			httpConn.setRequestMethod(resource.getReqMethod());
			// 设置浏览器类别
			httpConn.setRequestProperty("User-Agent","Mozila/4.0(compatible;MSIE5.01;Window NT5.0)");
			// Uses the same Basic credential header that getHttpHead builds for the socket path.
			if(useProxyAuthor){
				//如果代理连接需要验证需求，则在包头添加代理消息
				String proxyMsg = this.proxyUserName+":"+this.proxyUserPass;
				String convertStr = "Basic "+Base64.getEncoder().encodeToString(proxyMsg.getBytes());
				httpConn.setRequestProperty("Proxy-Authorization",convertStr);

				httpConn.setRequestProperty("Proxy-Connection","Keep-Alive");
			}
			// 设置发送的字节长度
			httpConn.setRequestProperty("Content-Length",""+contentLength);
			httpConn.setUseCaches(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);

			return httpConn;
		} catch (Exception e) {
			throw new ETPException("set the request head Params Exception", "HttpCommService.setHeadParams(HttpCommResource resource, HttpURLConnection httpConn, String message)", "Exception when set the request head Parmas at HttpCommService["+this.getName()+"."+resource.getName()+"], \n the detail of exception is:\n"+e.getMessage());
		}
	}

	private HttpCommResource checkNullResource(HttpCommResource resource) throws ETPException{
		//请求资源是否为空，如果为空，则取默认值
		if(resource == null){
			try {
				resource = (HttpCommResource)this.resources.get(0);
			} catch (Exception e) {
				throw new ETPException("the resource is null", "HttpCommService.checkNullResource(HttpCommResource resource)", "the resource can't be null, and the HttpCommService["+this.getName()+"] don't define any HttpCommResource");
			}
		}
		//请求的URL
		if(!resource.getHttpURLMsg().toLowerCase().startsWith("http://")){
			throw new ETPException("the url is null", "HttpCommService.checkNullResource(HttpCommResource resource)", "the format of "+this.getName()+"."+resource.getName()+"'s url["+resource.getHttpURLMsg()+"] is wrong, please redefine it");
		}
		return resource;
	}

	private String getURLFromData(ETPObject dataColl,String dataName) throws ETPException{
		// Missing input produces an empty URL; checkNullResource rejects it later, not this
		// method.
		if(dataColl == null || dataName==null){
			return "";
		}
		Object dataValue = null;
		// Both supported containers are queried by name through getValueAt; any other ETPObject
		// type is an error.
		if(com.welbera.cbif.etp.base.KeyedCollection.class.isInstance(dataColl)){
			dataValue = ((KeyedCollection)dataColl).getValueAt(dataName);
		}else if(Context.class.isInstance(dataColl)){
			dataValue = ((Context)dataColl).getValueAt(dataName);
		}else{
			throw new ETPException("the type of data is error!", "HttpCommunicateService.getURLFromData(...)", "the type of data["+dataColl.getName()+"] is "+dataColl.getClass()+", not KeyedCollection or Context!");
		}
		if(dataValue==null){
			return "";
		}
		// The stored value must be a String; any other type makes this cast throw
		// ClassCastException.
		return (String) dataValue;
	}

	public HttpCommResource getResource(String resourceName){
		// Linear, case-sensitive search by exact name; if names repeat, the first match wins. An
		// unknown name is reported to the monitor, while a null name or an empty resource list
		// returns null without a report.
		if(resourceName != null && this.resources != null){
			for(int i = 0;i < resources.size();i++){
				if(resourceName.equals(this.resources.get(i).getName())){
					return (HttpCommResource)this.resources.get(i);
				}
			}
			ETPConstance.sendMessageToMonitor("->SERVICE","the resource["+resourceName+"] is not defined at HttpCommService["+this.getName()+"]"+"",ETPConfigs.getETPConfigs().getTID());       		
			return null;
		}
			return null;
	}
	public void close() throws ETPException {
	}
	public String getChildElementStr() {
		StringBuffer tmpStr = new StringBuffer("");
		if(resources != null){
			for(int i = 0;i < resources.size();i++){
				// Indents each resource with tabCount tab characters before appending its toString
				// text.
				for(int j = 0;j < tabCount;j++){
					tmpStr.append("	");
				}
				tmpStr.append(((HttpCommResource)resources.get(i)).toString());
			}	        		
		}
		return tmpStr.toString();
	}
	public String getExtenedAttributeStr() {
		StringBuffer tmpStr = new StringBuffer("");
		// With default settings, the output is ' reqProxyPort="-1" connTimeOut="4000"
		// readTimeOut="3000"'. reqProxyIP appears only when it is set, and the credentials appear
		// only when useProxyAuthor is true and they are non-empty.
		if(this.reqProxyIP != null && !"".equals(this.reqProxyIP)){
			tmpStr.append(" ");
			tmpStr.append("reqProxyIP");
			tmpStr.append("=\"");
			tmpStr.append(this.reqProxyIP);
			tmpStr.append("\"");
		}
		tmpStr.append(" ");
		tmpStr.append("reqProxyPort");
		tmpStr.append("=\"");
		tmpStr.append(this.reqProxyPort);
		tmpStr.append("\"");
		if(this.useProxyAuthor){
			tmpStr.append(" ");
			tmpStr.append("useProxyAuthor");
			tmpStr.append("=\"");
			tmpStr.append(this.useProxyAuthor);
			tmpStr.append("\"");
			//如果有用户名，则输出放入到属性中
			if(proxyUserName != null && !"".equals(proxyUserName)){
				tmpStr.append(" ");
				tmpStr.append("proxyUserName");
				tmpStr.append("=\"");
				tmpStr.append(this.proxyUserName);
				tmpStr.append("\"");
			}
			//如果有密码，则输出放入到属性中
			if(proxyUserPass != null && !"".equals(proxyUserPass)){
				tmpStr.append(" ");
				tmpStr.append("proxyUserPass");
				tmpStr.append("=\"");
				tmpStr.append(this.proxyUserPass);
				tmpStr.append("\"");
			}
		}
		tmpStr.append(" ");
		tmpStr.append("connTimeOut");
		tmpStr.append("=\"");
		tmpStr.append(this.connTimeOut);
		tmpStr.append("\"");
		tmpStr.append(" ");
		tmpStr.append("readTimeOut");
		tmpStr.append("=\"");
		tmpStr.append(this.readTimeOut);
		tmpStr.append("\"");
		return tmpStr.toString();
	}

	public String getReqProxyIP() {
		return reqProxyIP;
	}

	public void setReqProxyIP(String reqProxyIP) {
		this.reqProxyIP = reqProxyIP;
	}

	public int getReqProxyPort() {
		return reqProxyPort;
	}

	public void setReqProxyPort(int reqProxyPort) {
		this.reqProxyPort = reqProxyPort;
	}

	public boolean getUseProxyAuthor() {
		return useProxyAuthor;
	}

	public void setUseProxyAuthor(boolean useProxyAuthor) {
		this.useProxyAuthor = useProxyAuthor;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public String getProxyUserPass() {
		return proxyUserPass;
	}

	public void setProxyUserPass(String proxyUserPass) {
		this.proxyUserPass = proxyUserPass;
	}

	public int getConnTimeOut() {
		return connTimeOut;
	}

	/**
	 * Takes effect on the next setHeadParams call and on the next wait in sendAndWait.
	 */
	public void setConnTimeOut(int connTimeOut) {
		this.connTimeOut = connTimeOut;
	}
	public int getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}
}

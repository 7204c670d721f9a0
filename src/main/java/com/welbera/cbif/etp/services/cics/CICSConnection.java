/*
 * Wraps one gateway session to a CICS server: it holds settings read from a configuration node,
 * opens and closes a JavaGateway, and runs synchronous ECI calls over it. A status string drives
 * the life cycle. A new or reset connection is "closed", establishConnection moves it to "opened",
 * and CICSSendReceive passes through "dataSented" and "dataReceived" before returning to "opened",
 * or to "closed" on flow code 61444. The inUse flag and isFree mark whether the connection is
 * borrowed, and clone builds a fresh, closed copy of the settings. toString writes the settings
 * back out as a configuration element.
 */
package com.welbera.cbif.etp.services.cics;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.Service;

import java.io.IOException;

import org.w3c.dom.Node;

public class CICSConnection extends Service{
	private static final long serialVersionUID = 1L;
	/**
	 * Empty by default, but reset sets it to null; toString omits the attribute in both cases.
	 */
	private String gatewayName = "";
	/**
	 * Port passed to the JavaGateway; 0 until configured and again after reset.
	 */
	private int gatewayProt =0;
	private String serverName =null;
    private String userId =null;
    private String password =null;
    private String programName =null;
    /**
     * CICSSendReceive refuses to run unless this is true; the configuration enables it with
     * "enabled" or "true".
     */
    private boolean synchronousMode = false;
    /**
     * When true, instantiatedObject and clone open the gateway at once. The configuration accepts
     * only "enabled" for this flag, not "true".
     */
    private boolean autoConnEstablishment = false;
    /**
     * Minimum size in bytes of the comm area sent on each call; 0 sizes the area to the message
     * alone.
     */
    private int commAreaLength=0;
    private String transactionId = null;
    private String charSet = null;
    /**
     * Read from configuration and echoed by toString; -1 when not configured.
     */
    private int establishSessionTimeOut = -1;
    /**
     * Read from the connTimeOut attribute and echoed by toString. CICSSendReceive takes its
     * timeout from the caller instead.
     */
    private int connectionTimeOut	= 0;
    /**
     * Holds one of the five names returned by the get...StatusName methods; both constructors and
     * reset start it at "closed".
     */
    private String status = null;
    /**
     * Null until establishConnection runs, and null again after reset.
     */
    private JavaGateway gateway = null;
    
    /**
     * Marks a borrowed connection; isFree is its inverse and reset clears it.
     */
    private boolean inUse  = false;
    
	public CICSConnection() {
		super();
		status = getCICSClosedStatusName();
	}
	public CICSConnection(String name) {
		super();
		setName(name);
		status = getCICSClosedStatusName();
	}
    public void addElement(ETPObject etpObject) throws ETPException {
    	//no child element
    }
    
    @Override
    public ETPObject instantiatedObject(Node configNode) throws ETPException{
    	super.instantiatedObject(configNode);
    	String tmpGatewayName = this.getNodeAttributeValue(configNode, "gatewayName");
        if( null != tmpGatewayName && !"".equals(tmpGatewayName)){
        	this.setGatewayName(tmpGatewayName);
        }
        String tmpGatewayPort = this.getNodeAttributeValue(configNode, "gatewayPort");
        if( null != tmpGatewayPort && !"".equals(tmpGatewayPort)){
        	this.setGatewayProt(Integer.parseInt(tmpGatewayPort));
        }
        String tmpServerName= this.getNodeAttributeValue(configNode, "serverName");
        if( null != tmpServerName && !"".equals(tmpServerName)){
        	this.setServerName(tmpServerName);
        }
        String tmpUserId= this.getNodeAttributeValue(configNode, "userId");
        if( null != tmpUserId && !"".equals(tmpUserId)){
        	this.setUserId(tmpUserId);
        }
        String tmpPassword = this.getNodeAttributeValue(configNode, "password");
        if( null != tmpPassword && !"".equals(tmpPassword)){
        	this.setPassword(tmpPassword);
        }
        String tmpProgramName = this.getNodeAttributeValue(configNode, "programName");
        if( null != tmpProgramName && !"".equals(tmpProgramName)){
        	this.setProgramName(tmpProgramName);
        }
        String tmpSynchronousMode = this.getNodeAttributeValue(configNode, "synchronousMode");
        if( "enabled".equals(tmpSynchronousMode) || "true".equals(tmpSynchronousMode)){
        	this.setSynchronousMode(true);
        }
        String tmpAutoConnEstablishment = this.getNodeAttributeValue(configNode, "autoConnEstablishment");
        if( "enabled".equals(tmpAutoConnEstablishment)){
        	this.setAutoConnEstablishment(true);
        }
        String tmpCommAreaLength = this.getNodeAttributeValue(configNode, "commAreaLength");
        if( null != tmpCommAreaLength && !"".equals(tmpCommAreaLength)){
        	this.setCommAreaLength(Integer.parseInt(tmpCommAreaLength));
            this.initCommArea(this.getCommAreaLength());
        }
        String tmpTransactionId = this.getNodeAttributeValue(configNode, "transactionId");
        if( null != tmpTransactionId && !"".equals(tmpTransactionId)){
        	this.setTransactionId(tmpTransactionId);
        }
        String tmpCharSet = this.getNodeAttributeValue(configNode, "charSet");
        if( null != tmpCharSet && !"".equals(tmpCharSet)){
        	this.setCharSet(tmpCharSet);
        }
        String tmpEstablishSessionTimeOut =this.getNodeAttributeValue(configNode, "establishSessionTimeOut");
        if( null != tmpEstablishSessionTimeOut && !"".equals(tmpEstablishSessionTimeOut)){
        	this.setEstablishSessionTimeOut(Integer.parseInt(tmpEstablishSessionTimeOut));
        }
        String tmpConnectionTimeOut = this.getNodeAttributeValue(configNode, "connTimeOut");
        if( null != tmpConnectionTimeOut && !"".equals(tmpConnectionTimeOut)){
        	this.setConnectionTimeOut(Integer.parseInt(tmpConnectionTimeOut));
        }   
        // Runs last so that the gateway opens with the gateway name and port read above.
        this.autoEstablishConnection();
    	return this;
    }
    
    /*初始化commArea*/
    private byte[] initCommArea(int size){
    	if(size > 0){
    		byte[] commArea = new byte[size];
        	for(int i=0 ; i < size ; i++){
        		commArea[i]=' ';
        	}
        	return commArea;
    	}
    	return null;
    }
    
	/**
	 * 自动建立连接
	 * @throws ETPException
	 */
	public void autoEstablishConnection() throws ETPException {
        // Failures are rethrown as ETPException, and establishConnection has already left the
        // status "closed" in that case.
        if( this.isAutoConnEstablishment() ){
        	try{
        		this.establishConnection();
        	}catch(Exception e){
        		throw new ETPException("Exception trying to establish connection!", 
        				"CICSConnection.autoEstablishmentConnection()", e.getMessage());
        	}
        }
	}
	
    /**
     * Delegates to establishConnection, which returns at once unless the status is "closed", so
     * calling this on every borrow leaves an open gateway untouched.
     */
    public void CICSOpen() throws ETPException {
		try{
			this.establishConnection();
		}catch(Exception e){
			throw new ETPException("open connection exception!","CICSConnection.CICSOpen()",e.getMessage());
		}
	}
	
	
	/**
	 * Any earlier gateway is closed quietly before a new JavaGateway is built from gatewayName and
	 * gatewayProt. If building it fails, the status is forced back to "closed" so a later call can
	 * retry.
	 */
	public void establishConnection() throws ETPException{
		 // Opens only from "closed", which is also the status after reset().
		 if( ! getCICSClosedStatusName().equals(this.getStatus())){
			 return ;
	     }
    	try{
    		if( null != gateway ){
    			try{
    				gateway.close();
    			}catch(Exception ce){
    				// the previous gateway is replaced below either way
    			}
    		}
    		//打开session
            gateway = new JavaGateway(this.getGatewayName(), this.getGatewayProt());            
            this.setStatus(this.getCICSOpenedStatusName());
    	}catch (Exception e){
            status = this.getCICSClosedStatusName();
            throw new ETPException("Exception trying to establish the connection!","CICSConnection.establishConnection()",e.getMessage());
        }
	}

	/**
	 * Wraps the IOException from closeConnection in an ETPException.
	 */
	public void CICSClose() throws ETPException {
		try{
			this.closeConnection();
		}catch(Exception e){
			throw new ETPException("close connection exception!","CICSConnection.CICSClose()",e.getMessage());
		}
	}

	/**
	 * Closes for any status other than "closed", including "dataSented" and "dataReceived". If
	 * closing fails, the status stays as it was and an IOException is thrown.
	 */
	public void closeConnection() throws IOException {
		if(! getCICSClosedStatusName().equals(this.getStatus())){
        	try{
        		gateway.close();
                this.setStatus(this.getCICSClosedStatusName());
        	}catch (Exception e){
                throw new IOException( "CICSConnection.closeConnection()："+"Exception trying to close the connection!" );
            }
        }		
	}

	
	/**
	 * Close errors go to the monitor instead of being thrown, so reset always runs and the object
	 * ends "closed" with its gateway and identity settings cleared.
	 */
	public void terminate() {
		try{
			this.closeConnection();
		}catch(Exception e){
			ETPConstance.sendMessageToMonitor("->SERVICE", e, ETPConfigs.getETPConfigs().getTID());
		}
		this.reset();
	}
	
	/**
	 * Drops the gateway reference without closing it, and clears the gateway, server, user,
	 * program and transaction settings. synchronousMode, commAreaLength, charSet and both timeouts
	 * keep their values.
	 */
	public void reset() {
        gateway = null;
        this.autoConnEstablishment = false;
        this.gatewayName = null;
    	this.gatewayProt = 0;
    	this.serverName = null;
        this.userId = null;
        this.password = null;
        this.programName = null;
        this.transactionId = null;
        this.status = getCICSClosedStatusName();
        inUse  = false;
	}
	
	@Override
	public CICSConnection clone(){
		CICSConnection clone=new CICSConnection();
		clone.setName(this.getName());
		clone.setGatewayName(this.getGatewayName());
		clone.setGatewayProt(getGatewayProt());
		clone.setServerName(getServerName());
		clone.setUserId(getUserId());
		clone.setPassword(getPassword());
		clone.setProgramName(getProgramName());
		clone.setSynchronousMode(isSynchronousMode());
		clone.setCommAreaLength(getCommAreaLength());
		clone.initCommArea(clone.getCommAreaLength());
		clone.setTransactionId(getTransactionId());
		clone.setCharSet(getCharSet());
		clone.setAutoConnEstablishment(isAutoConnEstablishment());
		clone.setEstablishSessionTimeOut(getEstablishSessionTimeOut());
		clone.setConnectionTimeOut(getConnectionTimeOut());
		try{
			clone.autoEstablishConnection();
		}catch(ETPException e){
			ETPConstance.sendMessageToMonitor("->SERVICE", e, ETPConfigs.getETPConfigs().getTID());
		}
		return clone ;
	}
	
	/**
	 * These five methods supply the status values compared throughout this class, so changing a
	 * returned string changes every comparison that uses it.
	 */
	public String getCICSOpenedStatusName() {
		return "opened";
	}
	
	public String getCICSClosedStatusName() {
		return "closed";
	}
	
	public String getCICSDataReceivedStatusName() {
		return "dataReceived";
	}
	
	public String getCICSDataSentedStatusName() {
		return "dataSented";
	}
	
	public String getCICSErrorReceivedStatusName() {
		return "errorReceived";
	}
	
    /**************
     * This method sends a defined message to Mainframe and receive a message
     *
     * @param commAreaString the message to be sent
     * @param timeout timeout in milliseconds to be waited
     * @return the message received
     * @throws ETPException
     */
    public CICSMessage CICSSendReceive(String commAreaString, long timeout) throws ETPException {
    	if (isOffline()) {
    		throw new ETPException("Invalid request: The Session status is set to closed!", 
    				"CICSConnection.CICSSendReceive()", new ETPException().getMessage());
    	}
    	if( ! this.isSynchronousMode() ){
    		throw new ETPException("Invalid request: The synchronous mode is set to false!", 
    				"CICSConnection.CICSSendReceive()", new ETPException().getMessage());
    	}
    	byte[] commArea = null;
    	CICSMessage message = null;
    	ECIRequest request = null;
    	// Holds the flow return code so the catch block can tell code 61444 apart from other
    	// failures.
    	int tmpValue =0;
    	try {
    		byte[] tmpByte = null;
    		// An empty or null charSet falls back to the platform default encoding, both for
    		// sending and for reading the reply.
    		if( null != getCharSet() && !"".equals(getCharSet())){
    			tmpByte = commAreaString.getBytes(this.getCharSet());
    		}else{
    			tmpByte = commAreaString.getBytes();
    		}
    		// The comm area takes commAreaLength bytes, or the encoded message if that is longer. An
    		// empty message with no commAreaLength gives a null area, so the copy throws.
    		commArea = this.initCommArea(Math.max(tmpByte.length, getCommAreaLength()));
        	// For example, with commAreaLength 100 and a 20-byte message, the area is 100 bytes:
        	// the message followed by 80 spaces.
        	System.arraycopy(tmpByte, 0, commArea, 0, tmpByte.length);
            // 1: synchronous ECI call
            request = new ECIRequest(1, 
                    serverName,
                    userId, 
                    password,
                    programName,
                    transactionId,
                    commArea);   
            // Milliseconds become whole seconds by integer division: 30000 gives 30, and anything
            // under 1000 gives 0.
            request.setECITimeout((short)(timeout/1000));
            // Only the message bytes are marked as outbound, while the whole array stays available
            // for the reply.
            request.setCommareaOutboundLength(tmpByte.length);
            // Status reads "dataSented" while the flow call is in progress.
            setStatus(this.getCICSDataSentedStatusName());
            if ((tmpValue = gateway.flow(request)) != 0) {
            	// Code 61444 marks the connection "closed", so the next getConnection reopens the
            	// gateway through CICSOpen. Any other non-zero code ends with the status back at
            	// "opened" in the catch block below.
            	if(61444 == tmpValue){
            		this.setStatus(this.getCICSClosedStatusName());
            	}
            	throw new ETPException("Error "+tmpValue+" when trying to sent data","CICSConnection.CICSSendReceive()",new ETPException().getMessage());
            }
            //收到CICS端返回数据，连接状态变为 dataReceived
            setStatus(this.getCICSDataReceivedStatusName());
            
            // Reaching here means flow returned 0, so the received flag set below is always 0,
            // which CICSAccessService checks before reading the data.
            message = new CICSMessage();
            message.setDataSent(true);
            message.setReceivedFlag(tmpValue);
            // If no inbound data comes back, dataReceived keeps this status name as its text.
            message.setDataReceived(this.getCICSDataReceivedStatusName());
            int inboundLength = request.getInboundDataLength();
            if(inboundLength > 0){
            	// The reply is read back from the same array that was sent, up to the inbound
            	// length, in the request's charset.
            	if( null != getCharSet() && !"".equals(getCharSet())){
            		message.setDataReceived(new String(commArea,0,inboundLength,getCharSet()));
            	}else{
            		message.setDataReceived(new String(commArea,0,inboundLength));
            	}
            }
        } catch (Exception e) {
        	//如果为MBRC_SYSTEM_ERROR,则不必把连接状态恢复
        	if( tmpValue != 61444){
        		/** set status */
        		this.setStatus(this.getCICSOpenedStatusName());
        	}
 	        // Every failure in the try, including the non-zero flow code thrown above, is wrapped
 	        // again here, with the original message kept as detail.
 	        throw new ETPException("Exception when send and receive!", "CICSConnection.CICSSendReceive(String, long)",
 	        		e.getMessage());
        }
    	//上述操作成功之后,连接状态设置为 opened 
        this.setStatus(this.getCICSOpenedStatusName());
        // On success the status is back at "opened", ready for the next call.
        return message;
    }
    
	public void close() throws ETPException {
		// do nothing
	}
	public String getChildElementStr() {
		// do nothing
		return null;
	}
	public String getExtenedAttributeStr() {
		// do nothing
		return null;
	}
	
	@Override
	public String toString(){
        StringBuffer tmpStr= new StringBuffer("");
        for(int i=0 ; i< tabCount ; i++ ){
        	tmpStr.append("\t");
        }
		tmpStr.append("<");
		tmpStr.append(this.getTagName());
        if( null != this.getName() && !"".equals(this.getName())){
        	tmpStr.append(" ");
        	tmpStr.append("id");
        	tmpStr.append("=\"");
        	tmpStr.append(this.getName());
        	tmpStr.append("\"");
        }
        if( null != this.getGatewayName() && !"".equals(this.getGatewayName())){
        	tmpStr.append(" ");
        	tmpStr.append("gatewayName");
        	tmpStr.append("=\"");
        	tmpStr.append(this.getGatewayName());
        	tmpStr.append("\"");
        }
    	tmpStr.append(" ");
    	tmpStr.append("gatewayPort");
    	tmpStr.append("=\"");
    	tmpStr.append(this.getGatewayProt());
    	tmpStr.append("\"");
        if( null != this.getServerName() && !"".equals(this.getServerName())){
        	tmpStr.append(" ");
        	tmpStr.append("serverName");
        	tmpStr.append("=\"");
        	tmpStr.append(this.getServerName());
        	tmpStr.append("\"");
        }
        if( null != this.getUserId() && !"".equals(this.getUserId())){
        	tmpStr.append(" ");
        	tmpStr.append("userId");
        	tmpStr.append("=\"");
        	tmpStr.append(this.getUserId());
        	tmpStr.append("\"");
        }
        if( null != this.getPassword() && !"".equals(this.getPassword())){
        	tmpStr.append(" ");
        	tmpStr.append("password");
        	tmpStr.append("=\"");
        	tmpStr.append(this.getPassword());
        	tmpStr.append("\"");
        }
        if( null != this.getProgramName() && !"".equals(this.getProgramName())){
        	tmpStr.append(" ");
        	tmpStr.append("programName");
        	tmpStr.append("=\"");
        	tmpStr.append(this.getProgramName());
        	tmpStr.append("\"");
        }
    	tmpStr.append(" ");
    	tmpStr.append("synchronousMode");
    	tmpStr.append("=\"");
    	tmpStr.append(this.isSynchronousMode());
    	tmpStr.append("\"");
    	tmpStr.append(" ");
    	tmpStr.append("autoConnEstablishment");
    	tmpStr.append("=\"");
    	tmpStr.append(this.isAutoConnEstablishment());
    	tmpStr.append("\"");
    	tmpStr.append(" ");
    	tmpStr.append("commAreaLength");
    	tmpStr.append("=\"");
    	tmpStr.append(this.getCommAreaLength());
    	tmpStr.append("\"");
        if( null != this.getTransactionId() && !"".equals(this.getTransactionId())){
        	tmpStr.append(" ");
        	tmpStr.append("transactionId");
        	tmpStr.append("=\"");
        	tmpStr.append(this.getTransactionId());
        	tmpStr.append("\"");
        }
        if( null != this.getCharSet() && !"".equals(this.getCharSet())){
        	tmpStr.append(" ");
        	tmpStr.append("charSet");
        	tmpStr.append("=\"");
        	tmpStr.append(this.getCharSet() );
        	tmpStr.append("\"");
        }
    	tmpStr.append(" ");
    	tmpStr.append("establishSessionTimeOut");
    	tmpStr.append("=\"");
    	tmpStr.append(this.getEstablishSessionTimeOut());
    	tmpStr.append("\"");
    	tmpStr.append(" ");
    	tmpStr.append("connTimeOut");
    	tmpStr.append("=\"");
    	tmpStr.append(this.getConnectionTimeOut());
    	tmpStr.append("\"");    	
        String tmpExtenedStr = this.getExtenedAttributeStr();
        if( null != tmpExtenedStr && !"".equals(tmpExtenedStr)){
        	tmpStr.append(tmpExtenedStr);
        }
        this.tabCount++;
        String tmpChildStr = this.getChildElementStr();
        this.tabCount--;
        if( null != tmpChildStr && !"".equals(tmpChildStr)){
        	tmpStr.append(">\n");
        	tmpStr.append(tmpChildStr);
            for(int i=0 ; i< tabCount ; i++ ){
            	tmpStr.append("\t");
            }
        	tmpStr.append("</");
        	tmpStr.append(this.getTagName());
        	tmpStr.append(">\n");
        }else{
        	tmpStr.append("/>\n");
        }
        return tmpStr.toString();
	}
	/**
	 * @return the gatewayName
	 */
	public String getGatewayName() {
		return gatewayName;
	}
	/**
	 * @param gatewayName the gatewayName to set
	 */
	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}
	/**
	 * @return the gatewayProt
	 */
	public int getGatewayProt() {
		return gatewayProt;
	}
	/**
	 * @param gatewayProt the gatewayProt to set
	 */
	public void setGatewayProt(int gatewayProt) {
		this.gatewayProt = gatewayProt;
	}
	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}
	/**
	 * @param serverName the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * @return the programName
	 */
	public String getProgramName() {
		return programName;
	}
	/**
	 * @param programName the programName to set
	 */
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	/**
	 * @return the synchronousMode
	 */
	public boolean isSynchronousMode() {
		return synchronousMode;
	}
	/**
	 * @param synchronousMode the synchronousMode to set
	 */
	public void setSynchronousMode(boolean synchronousMode) {
		this.synchronousMode = synchronousMode;
	}
	/**
	 * @return the autoConnEstablishment
	 */
	public boolean isAutoConnEstablishment() {
		return autoConnEstablishment;
	}
	/**
	 * @param autoConnEstablishment the autoConnEstablishment to set
	 */
	public void setAutoConnEstablishment(boolean autoConnEstablishment) {
		this.autoConnEstablishment = autoConnEstablishment;
	}
	/**
	 * @return the commAreaLength
	 */
	public int getCommAreaLength() {
		return commAreaLength;
	}
	/**
	 * @param commAreaLength the commAreaLength to set
	 */
	public void setCommAreaLength(int commAreaLength) {
		this.commAreaLength = commAreaLength;
	}
	/**
	 * @return the transactionId
	 */
	public String getTransactionId() {
		return transactionId;
	}
	/**
	 * @param transactionId the transactionId to set
	 */
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	/**
	 * @return the charSet
	 */
	public String getCharSet() {
		return charSet;
	}
	/**
	 * @param charSet the charSet to set
	 */
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}
	/**
	 * @return the establishSessionTimeOut
	 */
	public int getEstablishSessionTimeOut() {
		return establishSessionTimeOut;
	}
	/**
	 * @param establishSessionTimeOut the establishSessionTimeOut to set
	 */
	public void setEstablishSessionTimeOut(int establishSessionTimeOut) {
		this.establishSessionTimeOut = establishSessionTimeOut;
	}
	/**
	 * @return the connectionTimeOut
	 */
	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}
	/**
	 * @param connectionTimeOut the connectionTimeOut to set
	 */
	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}
	/**
	 * @return the gateway
	 */
	public JavaGateway getGateway() {
		return gateway;
	}
	/**
	 * @param gateway the gateway to set
	 */
	public void setGateway(JavaGateway gateway) {
		// Sets the gateway without changing status; only establishConnection moves the status to
		// "opened".
		this.gateway = gateway;
	}	
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		// No check on the value, yet CICSSendReceive, establishConnection, closeConnection and
		// isOffline compare it against the status names.
		this.status = status;
	}
	
	/**
	 * @return the inUse
	 */
	public boolean isInUse() {
		return inUse;
	}
	/**
	 * @param inUse the inUse to set
	 */
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}	
	
	/**
	 * Inverse of inUse.
	 */
	public boolean isFree(){
		return !inUse ;
	}
	
	/***************************************
	 * 
	 * @return true:	Closed
	 * 		   false:	Opened	
	 ***************************************/
	public boolean isOffline(){
		// Only the exact "closed" status counts as offline. A null status does not.
		return getCICSClosedStatusName().equals(this.getStatus());
	}
}

/*
 * Reads a length-prefixed TCP/IP request, splits its body into named fields in a HashMap, and
 * drives that map through entity creation, session pre-processing and the registered channel
 * request handler. processInput calls analyse, which reads a header of contentLength characters
 * parsed in radix, reads that many body bytes, passes them through the subclass hook
 * handlerInputStream, then cuts the body into fields that each start with a six-hex-digit byte
 * length. processOutput then calls tcpipChannelDo, which relies on the subclass overrides of
 * createCBIEntity and preProcessChannelRequest. wrapMsg and getHexForLength build replies in the
 * same six-hex-digit field layout, and failures are written back as a shorter length-prefixed
 * message.
 */
package com.welbera.cbif.cbi.tcpip;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.CBIInvalidRequestException;
import com.welbera.cbif.cbi.base.CBISessionImpl;
import com.welbera.cbif.cbi.base.ChannelDescriptor;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;
import com.welbera.cbif.cbi.base.ChannelManager;
import com.welbera.cbif.cbi.base.IChannelRequestHandler;
import com.welbera.cbif.cbi.base.TranFailException;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.session.ETPSessEstablishException;
import com.welbera.cbif.util.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * tcpip消息处理通用功能类
 * @Filename: AbstractTCPIPInputHandler.java
 *
 */

public abstract class AbstractTCPIPInputHandler implements TCPIPInputHandler {
    /*报文中交易渠道类型*/
    public static final String TCPIP_Client_TrxType = "trxType";

    /*报文中sessionId*/
    public static final String TCPIP_Client_SessionId = "sessionId";

    /*报文中交易代码*/
    public static final String TCPIP_Client_TrxCode = "trxCode";

    /*报文中交易参数*/
    public static final String TCPIP_Client_TrxData = "trxData";

    /**
     * Transaction type codes; they are compared in their decimal string form ("0" to "3") against
     * the trxType field, and trxType_No_Session is also the type every entity starts with in
     * tcpipChannelDo.
     */
    public static final int trxType_Logon = 0;
    public static final int trxType_Default = 1;
    public static final int trxType_LogOff = 2;
    public static final int trxType_No_Session = 3;

    /**
     * 输入流总长 字节
     * 为2表示以00-FF表示 3则以000-FFF表示长度
     */
    private int contentLength = 6;

    /**
     * Paired with contentLength when parsing the header: six characters in radix 16, for example
     * "0001F4", declare a body of 500 bytes.
     */
    private int radix = 16; // 进制数

    private Socket clientSocket = null;
    
    /*是否需要处理编码的转换*/
	private boolean needEncodingConvert = true;
	
	/**
	 * Charset name used to decode fields in getEncodingString, to measure and build replies in
	 * wrapMsg, and passed on in the request data under "encoding".
	 */
	private String encoding = "GBK" ;

    public Socket getClientSocket() {
        return clientSocket;
    }

    public void setClientSocket(Socket clientSocket) {
        this.clientSocket = clientSocket;
    }

    /**
     * Field names in the order their fields appear in the body; only the last one may be kept as
     * raw bytes, depending on needEncodingConvert.
     */
    private String[] paramNames = { "transactionFlowName", "trxData" };

    /**
     * 配置流总长
     * @param len
     */
    public void setContentLength(int len) {
        // Number of header characters read before the body; the header value must fit in this many
        // digits of the configured radix.
        this.contentLength = len;
    }

    /**
     * 设置进制数
     * @param radix
     */
    public void setGraduation(int radix) {
        // The radix goes straight to Integer.parseInt, so a value outside 2 to 36 makes every
        // header parse fail and getInputData return null.
        this.radix = radix;
    }

    /**
     * 参数项名称
     * @param paramNames
     */
    protected void setParamName(String[] paramNames) {
        // A null array is ignored and the current names are kept.
        if (paramNames != null)
            this.paramNames = paramNames;
    }

    /**
     * 读取输入流总长度及报文内容
     * @param inputStream
     * @return
     */
    protected byte[] getInputData(InputStream inputStream) {
        // tmpbs stays null on every failure path, which analyse reports as an illegal message.
        byte[] contentBytes = null;
        byte[] tmpbs = null;
        try {
            // If the stream ends before contentLength bytes arrive, the unread tail stays as zero
            // bytes and the parse below throws, ending in a null result.
            contentBytes = new byte[contentLength];
            readBytes(inputStream, contentBytes, 0, contentLength);
            // Decoded with the platform default charset, which is enough for the ASCII digits the
            // header is expected to hold.
            String contentLengthStr = new String(contentBytes);
            int contentSize = Integer.parseInt(contentLengthStr, radix);
            // Zero is rejected, and so is a negative length, which parseInt accepts from a header
            // with a leading minus sign such as "-00001".
            if (contentSize <= 0) {
                ETPConstance.sendMessageToMonitor("->CBI",
                        new ETPException("contentSize length is " + contentSize
                                + ", can't read full package"));
                return null;
            }
            // The body can come back shorter than contentSize if the stream ends early;
            // addFieldToParams then rejects any field that runs past the real end.
            contentBytes = readContent(inputStream, contentSize);
            tmpbs = handlerInputStream(contentBytes); // TCPIP输入流处理
        } catch (Exception e) {
            // Parse and I/O errors are only logged here, so the caller sees null rather than the
            // exception.
            ETPConstance.sendMessageToMonitor("->CBI", e);
        }
        return tmpbs;
    }

    /**
     * 按实际到达的数据分块读取报文内容
     * @param in
     * @param size
     * @return
     * @throws IOException
     */
    private byte[] readContent(InputStream in, int size) throws IOException {
        // Reads in chunks of at most 8192 bytes, so a large declared size does not allocate a full
        // array before any data arrives; for a size of 20000 the chunks are 8192, 8192 and 3616.
        byte[] buf = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, buf.length));
        int remaining = size;
        while (remaining > 0) {
            int n = readBytes(in, buf, 0, Math.min(buf.length, remaining));
            // A zero count means the stream ended, so the loop stops and returns only what was
            // read.
            if (n <= 0) {
                break;
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * 读流
     * @param in
     * @param b
     * @param offset
     * @param length
     * @return
     * @throws IOException
     */
    protected int readBytes(InputStream in, byte[] b, int offset, int length)
            throws IOException {
        // Repeats read until length bytes are in place, or until read returns 0 or -1, and returns
        // the count actually read, which may be less than length.
        int bytesGot = 0;
        int bytesRead;
        while ((bytesGot < length)
                && ((bytesRead = in.read(b, offset + bytesGot,
                        (length - bytesGot))) != 0)
                && (bytesRead != -1)) {
            bytesGot += bytesRead;
        }
        return bytesGot;
    }

    /**
     * 解析输入流参数
     * @param inputStream
     * @return
     * @throws CBIInvalidRequestException 
     */
    protected HashMap analyse(InputStream inputStream)
            throws CBIInvalidRequestException, Exception {

        // Both the stream and the field names are required before any bytes are consumed.
        if (inputStream == null || paramNames == null) {
            throw new CBIInvalidRequestException(
                    "InputStream or paramName is null");
        }
        byte[] data = getInputData(inputStream);
        if (data == null) {
            throw new CBIInvalidRequestException("illegal message content.");
        }
        HashMap map = new HashMap();
        
        // 通过name("tcpip")获取通道配置中的ID(netType)
        String netType = "";
        // netType becomes the id of a channel descriptor named "tcpip"; if several match,
        // Hashtable order decides which one wins, and if none match it stays "".
        try {
            Hashtable channelsList = ChannelManager.getChannelManager().getChannelsList();
            Iterator source = channelsList.entrySet().iterator();
            while (source.hasNext()) {
                Map.Entry entry = (Map.Entry)source.next();
                ChannelDescriptor cd = (ChannelDescriptor)entry.getValue();
                if ("tcpip".equals(cd.getName())) {
                    netType = cd.getId();
                }
            }
        }  catch (Exception e) {
            // Any failure while reading the channel list is reported as a transaction failure and
            // no fields are parsed.
            throw new TranFailException(
                    "",
                    "TCPIPInputHandler.analyse",
                    "Failed to get netType",
                    ETPConstance.getExceptionStackMsg(e));
        }
        map.put("netType", netType);
        
        // Each call returns the start of the next field, so the fields must be read strictly in
        // paramNames order.
        int offset = 0;
        for (int i = 0; i < paramNames.length; i++) {
            // Only the last field follows isNeedEncodingConvert; earlier fields are always decoded
            // to strings. With the adaptor's four names, trxData may therefore stay as a byte
            // array.
            if (i == (paramNames.length - 1)) {
                offset = addFieldToParams(map,data,paramNames[i],offset,netType,isNeedEncodingConvert());
            } else {
                offset = addFieldToParams(map, data, paramNames[i], offset,netType,true);
            }
        }
        return map;
    }



    /**
     * 对从byte数组中截取出的内容，进行字符编码转换
     * 
     * @param netType
     * @param temp
     * @return
     */
    protected String getEncodingString(String netType, byte[] temp)
    {
        String encoding = getEncoding();
        // A null array decodes to an empty string rather than failing.
        if (temp == null)
        {
            return "";
        }

        String decEncoding = null;
        try
        {
            decEncoding = new String(temp, encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            // An unknown charset name is logged and the bytes are decoded with the platform
            // default charset instead.
            ETPConstance.sendMessageToMonitor("->CBI",
               new ETPException("not surport encoding:"+ encoding + ",Exception:" + e.getMessage()));
            decEncoding = new String(temp);
        }

        return decEncoding;
    }
    
    /**
     * 将一个元素添加到hashmap中
     * 
     * @param map 待添加元素的map
     * @param b 源字节数组
     * @param paramName 参数名
     * @param offset 开始位置
     * @param netType 通道Id
     * @param convert 是否转换，true做转换
     * @return 返回新的开始位置
     * @throws CBIInvalidRequestException 解析异常
     */
    protected int addFieldToParams(HashMap map, byte[] b, String paramName,
            int offset, String netType, boolean convert) throws CBIInvalidRequestException
    {
        int len = 0;
        int newLen = offset;
        try
        {
            // The six bytes at offset are read as a hex length and newLen moves past them. For
            // data "000003abc000002xy", offset 0 gives len 3 and value "abc" and returns 9; offset
            // 9 then gives len 2 and "xy" and returns 17.
            len = Integer.parseInt(new String(new byte[] { b[newLen++],
                    b[newLen++], b[newLen++], b[newLen++], b[newLen++],
                    b[newLen++] }), 16);
            // A field may not be negative or run past the end of the data actually received.
            if (len < 0 || len > b.length - newLen) {
                throw new IndexOutOfBoundsException("field length " + len
                        + " exceeds message content");
            }
            byte[] temp = new byte[len];
            System.arraycopy(b, newLen, temp, 0, len);
            if (convert)
            {
                map.put(paramName, getEncodingString(netType, temp));
            }
            else
            {
                // Without conversion the raw bytes are stored, so readers of this key must expect
                // a byte array rather than a String.
                map.put(paramName, temp);
            }
        }
        catch (Exception e)
        {
            // This also covers fewer than six bytes being left for a length, which raises
            // ArrayIndexOutOfBoundsException above; every case becomes an invalid-request error
            // naming the field.
            ETPConstance.sendMessageToMonitor(ETPConstance.getExceptionStackMsg(e));
            throw new CBIInvalidRequestException("illegal param [" + paramName + "] in message content: " + e.getMessage());
        }

        return (newLen + len);
    }
    
    /**
     * 验证渠道Channel是否启用
     * @param netType
     * @throws ServletException
     */
    protected void isChannelStarted(String netType) throws ServletException {
        // Accepts the channel only when its descriptor exists, its status is not INACTIVE and its
        // name is "tcpip"; any other case raises ServletException.
        ChannelDescriptor channel = ChannelManager.getChannelManager().getChannelDescriptor(netType);
        if (channel != null
                && (channel == null || !ChannelManager.INACTIVE.equals(channel.getStatus()))
                && "tcpip".equals(channel.getName())) {
            return;
        }
        throw new ServletException("Channel tcpip[netType=" + netType + "] is invalid!");
    }
    /**
     * tcp ip方式接收请求主控
     * @param map
     * @param os
     */
    public void tcpipChannelDo(HashMap map , OutputStream os) {
    	long timeStart=System.currentTimeMillis(); //获取开始时间
        CBIEntity entity = null;
        CBISessionImpl cbiSession = null;
        // Used only in monitor messages, so requests without a session still print a readable id.
        String sessionId = "no session";		//为没会话交易时显示用
        try {
            // Starts as a no-session transaction; preProcessChannelRequest may change the type
            // from the request's trxType field.
            entity = this.createCBIEntity(map, os, trxType_No_Session);
            try
            {
                // An existing "encoding" entry is left unchanged.
                entity.getChannelRequestData().addElement("encoding", getEncoding());
            }
            catch (ETPObjectExistException e)
            {
                // encoding already present
            }
            
            ETPConstance.sendMessageToMonitor("->CBI",">>tcpip channel preProcessChannelRequest start.<<[" + DateUtil.getSystemTime("HH:mm:ss:S") + "]\n");
            this.preProcessChannelRequest(entity);
            // The session is read only for session types, because pre-processing sets no session
            // for the no-session type.
            if (trxType_No_Session != entity.getTrxType()) {
                cbiSession = (CBISessionImpl)entity.getChannelSession();
                sessionId = cbiSession.getSessionId();
            }
            ETPConstance.sendMessageToMonitor("->CBI",">>tcpip channel handleChannelRequest start.[" + DateUtil.getSystemTime("HH:mm:ss:S") + "]" + " Sessionid ：" + sessionId + "\n" );

            // The request handler is chosen by the entity's channel type, which for
            // TCPIPChannelEntity is always "tcpip".
            IChannelRequestHandler cbiProxy = ChannelHandlerMgr.getInstance()
                    .getChannelHandler(entity.getChannelType())
                    .getChannelRequestHandler();
            cbiProxy.handleChannelRequest(entity);
            ETPConstance
                    .sendMessageToMonitor("->CBI",
                            ">>tcpip channel handleChannelRequest end.["
                                    + DateUtil.getSystemTime("HH:mm:ss:S")
                                    + "]" + " Sessionid ：" + sessionId + "\n");
        } catch (Exception e) {
            // Any failure is answered on the same stream through processExceptionOutput; if
            // writing that answer fails too, it is only logged.
            ETPConstance.sendMessageToMonitor(e);
            try {
                this.processExceptionOutput(os, e);
            } catch (Exception e2) {
                ETPConstance.sendMessageToMonitor("->CBI", e2);
            }
        } finally {
            // The elapsed time is logged on both success and failure.
            long timeEnd = System.currentTimeMillis();
            ETPConstance.sendMessageToMonitor("客户端请求 [共耗时 " + String.valueOf(timeEnd - timeStart) + " ms.]\n" + "Sessionid[" + sessionId + "]");
        }
    }

    /**
     * 输入预处理
     * 
     * @param inputObj Object
     * @return HashMap
     * @throws Exception
     */
    public HashMap processInput(InputStream inputObj)
            throws Exception {
        // Returns the field map, which is then handed to processOutput.
        return analyse(inputObj);
    }
    
    /**
     * 输出处理
     * 
     * @param resultObj HashMap
     * @param outputObj Object
     * @throws Exception
     */
    public void processOutput(HashMap resultObj, OutputStream outputObj)
            throws Exception {
        this.tcpipChannelDo(resultObj, outputObj);
    }
    
    /**
     * 产生CBIEntity的实体对象
     * @param obj
     * @param os
     * @param trxType 交易类型
     * @return CBIEntity对象
     * @throws ETPException
     */
    protected CBIEntity createCBIEntity(Object obj , Object os, int trxType) throws ETPException {        
        // Returns null here; TCPIPChannelRequestAdaptor overrides it to build a
        // TCPIPChannelEntity.
        return null;
    }
    /**
     * 在CBIEntity实体对象进行真正数据处理之前先做一些视图定制操作。
     * @param entity
     * @throws ETPException
     * @throws ETPSessEstablishException 
     */
    protected void preProcessChannelRequest(CBIEntity entity) throws ETPSessEstablishException,ETPException {

    }
    /**
     * tcp/ip输入流处理接口
     * @param inputBuff
     * @return
     */
    public abstract byte[] handlerInputStream(byte[] inputBuff);
    /**
     * 报文封装处理
     * @param hmap
     * @return
     */
    public String wrapMsg(HashMap hmap) {
        String retMsg = "";
        // trxcode and trxdata must be non-null Strings, since their lengths are taken without a
        // check.
        String trxType = (String)hmap.get(TCPIP_Client_TrxType);
        String sessionID = (String)hmap.get(TCPIP_Client_SessionId);
        String trxcode = (String)hmap.get(TCPIP_Client_TrxCode);
        String trxdata = (String)hmap.get(TCPIP_Client_TrxData);
        try {
            // Without a trxType the reply carries only the code and data fields; otherwise it
            // carries four fields in the order the adaptor parses requests.
            if (trxType == null || "".equals(trxType)) {
                // Lengths are measured in bytes of getEncoding, so the returned String must be
                // sent in that same charset. For example "查询" is 4 bytes in GBK and becomes
                // "000004查询".
                retMsg = this.getHexForLength(trxcode.getBytes(getEncoding()).length) + trxcode + 
                         this.getHexForLength(trxdata.getBytes(getEncoding()).length) + trxdata;
            } else {
                // Replies to no-session transactions carry the literal text "no session" in place
                // of an id.
                if(String.valueOf(trxType_No_Session).equals(trxType)) {
                    sessionID = "no session";
                }
                retMsg = this.getHexForLength(trxType.getBytes(getEncoding()).length) + trxType +
                         this.getHexForLength(sessionID.getBytes(getEncoding()).length) + sessionID +
                         this.getHexForLength(trxcode.getBytes(getEncoding()).length) + trxcode + 
                         this.getHexForLength(trxdata.getBytes(getEncoding()).length) + trxdata;
            }
        } catch (UnsupportedEncodingException e) {
            // If the charset is unsupported, retMsg is still "" because the failing assignment
            // never finished.
            ETPConstance.sendMessageToMonitor(e);
        }
        return retMsg;
    }
    /**
     * 数据长度转换
     * @param length
     * @return
     */
    public String getHexForLength(int length) {
        // Left-pads the lower-case hex length to six digits, so 500 gives "0001f4"; for lengths
        // above 0xFFFFFF only the last six digits are kept.
        String lStr = "000000" + Integer.toHexString(length);
        return lStr.substring(lStr.length()-6);
    }
    
    
    /**
     * 异常输出处理
     * @param os
     * @param excp
     * @throws Exception
     */
	public void processExceptionOutput(OutputStream os, Exception excp)
			throws Exception {
		String outStr = "";
		// Falls back to toString when the exception has no message, so msg is never null.
		String msg = excp.getMessage() != null ? excp.getMessage() : excp.toString();
		// Dropping the first two digits leaves a four-digit hex length: a 26-byte message gives
		// "00001a" and is sent as "001a" followed by the text. Both the length and the written
		// bytes use the platform default charset.
		outStr = this.getHexForLength(msg.getBytes().length).substring(2)
				+ msg;
		os.write(outStr.getBytes());
	}

	public boolean isNeedEncodingConvert() {
		return needEncodingConvert;
	}

	/**
	 * Affects only the last field parsed in analyse.
	 */
	public void setNeedEncodingConvert(boolean needEncodingConvert) {
		this.needEncodingConvert = needEncodingConvert;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return encoding;
	}

}

/*
 * A concrete TCP/IP adaptor: it declares the four request fields in wire order, passes the body
 * through unchanged, builds TCPIPChannelEntity objects, and turns the request's trxType field into
 * a transaction type and channel session. A logon creates a new session whose id is written back
 * into the request; logoff and default requests rebuild the session from the id they sent; a
 * no-session request gets none.
 */
package com.welbera.cbif.cbi.tcpip;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.CBISessionImpl;
import com.welbera.cbif.cbi.base.IChannelAdaptor;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.session.ETPSessEstablishException;

/**
 * 渠道适配器管理::tcpip消息适配器
 * @Filename: TCPIPChannelRequestAdaptor.java
 *
 */

public class TCPIPChannelRequestAdaptor extends AbstractTCPIPInputHandler
        implements IChannelAdaptor {

    /**
     * defualt构造函数，初始化配置
     */
    public TCPIPChannelRequestAdaptor() {
        super();
        // Wire order of the fields; trxData is last, so it alone may stay as raw bytes when
        // encoding conversion is off.
        this.setParamName(new String [] {
                TCPIP_Client_TrxType, 
                TCPIP_Client_SessionId,
                "transactionFlowName", 
                TCPIP_Client_TrxData});
    }

    public CBIEntity createCBIEntity(Object request, Object response,int trxType)
            throws ETPException {
     return new TCPIPChannelEntity(request, response, this,trxType);
    }

    public void preProcessChannelRequest(CBIEntity entity) throws
            ETPSessEstablishException , ETPException{
        /*
         * check the sessionId legitimacy
         */
        KeyedCollection channelRequestData = entity.getChannelRequestData();
        CBISessionImpl cbisession = null;
        // trxType is the decimal text parsed from the request, for example "0" for a logon.
        String trxType = (String) channelRequestData.getValueAt(TCPIP_Client_TrxType);
        try {
            if (String.valueOf(trxType_Logon).equals(trxType)) {
                /*
                 * Logon
                 */
                entity.setTrxType(trxType_Logon);
                cbisession = new CBISessionImpl();
                entity.setChannelSession(cbisession);
                // The fresh id replaces any sessionId sent with the logon request.
                entity.setRequestValue(TCPIP_Client_SessionId , cbisession.getSessionId());
            } else if (String.valueOf(trxType_LogOff).equals(trxType)) {
                /*
                 * LogOff
                 */
                entity.setTrxType(trxType_LogOff);
                // Logoff and default requests both rebuild the session object from the id supplied
                // by the client.
                String sessionId = (String) channelRequestData.getValueAt(TCPIP_Client_SessionId);
                cbisession = new CBISessionImpl(sessionId);
                entity.setChannelSession(cbisession);
            } else if (String.valueOf(trxType_Default).equals(trxType)) {
                /*
                 * 1 Others step transtype ,must be check session 
                 */
                entity.setTrxType(trxType_Default);
                String sessionId = (String)channelRequestData.getValueAt(TCPIP_Client_SessionId);
                cbisession = new CBISessionImpl(sessionId);
                entity.setChannelSession(cbisession);
            } else if(String.valueOf(trxType_No_Session).equals(trxType)) {
                /*
                 * 3 does not need session transtype 
                 * don't need check session
                 */
                entity.setTrxType(trxType_No_Session);
            }
            
        } catch (Exception e) {
            // Every failure becomes a session-establishment error, and only the message is kept.
            throw new ETPSessEstablishException(e.getMessage());
        }

    }

    /*
     * TCPIP输入流处理
     */
    public byte[] handlerInputStream(byte[] inputBuff)
    {
        // The body is returned unchanged, so the field parsing sees exactly the received bytes.
        return inputBuff;
    }

}

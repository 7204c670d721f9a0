/*
 * Wraps the field map built by AbstractTCPIPInputHandler.analyse as a channel entity for the
 * "tcpip" channel. analyse copies every map entry into the entity's KeyedCollection, overwriting
 * existing keys, and analyseChannelType confirms that a "tcpip" handler is configured before
 * returning that fixed type.
 */
package com.welbera.cbif.cbi.tcpip;

import com.welbera.cbif.cbi.base.AbstractCBIEntity;
import com.welbera.cbif.cbi.base.CBIChannelHandlerRegisteredException;
import com.welbera.cbif.cbi.base.IChannelAdaptor;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.KeyedCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * @Filename: TCPIPChannelEntity.java
 *
 */

public class TCPIPChannelEntity extends AbstractCBIEntity{

    public TCPIPChannelEntity(Object request,Object response,
            IChannelAdaptor channelAdaptor,int trxType)throws ETPException{
       super(request,response,channelAdaptor,trxType);
       
    }
    
    /**
     * 解析交易<br/>
     * 将请求HashMap中保存的报文存入KeyedCollection
     * 
     * @throws ETPException
     */
    public void analyse() throws ETPException{
        // Creates and attaches an empty collection when none exists yet, so the copy below always
        // has a target.
        KeyedCollection kc = getChannelRequestData();
        if (kc == null) {
            kc = new KeyedCollection();
            this.setChannelRequestData(kc);
        }
        HashMap request = (HashMap)this.getChannelRequest();
        if (request != null) {
            Set keys = request.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                try {
                    // addElement fails for a key that is already present, so the value is replaced
                    // instead and the request map's value wins.
                    kc.addElement(key, request.get(key));
                } catch (ETPObjectExistException e) {
                    kc.setValueAt(key, request.get(key));
                }
            }
        }
    }

    /**
     * 判断渠道类型，并返回渠道类型（channelHandlers下的Key）
     * 
     * @return - Chahnel注册类型
     * @throws CBIChannelHandlerRegisteredException
     */
    public String analyseChannelType()
        throws CBIChannelHandlerRegisteredException
    {
        // The channel type is fixed; the settings lookup below only checks that
        // channelHandlers.tcpip exists and discards its result.
        String channelType = "tcpip";
        try
        {
            ETPConfigs.getETPConfigs()
                .getSettings()
                .getElement("channelHandlers." + channelType);
        }
        catch (Exception e)
        {
            String msg = "Channel Handler was not found in "
                    + "server settings.xml file "
                    + ETPConfigs.getETPConfigs().getIniPath() + "  "
                    + "channel: " + channelType + "For Exception:"
                    + e.getMessage();
            ETPConstance.sendMessageToMonitor("->CBI",
                new ETPException(msg));
            // A missing handler entry is logged and rethrown as a registration error.
            throw new CBIChannelHandlerRegisteredException(msg);
        }
        return channelType;
    }

    /**
     * Returns null for every key.
     */
    public Object getRequestValue(String k){
        return null;
    }

}

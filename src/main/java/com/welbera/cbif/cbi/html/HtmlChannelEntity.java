/*
 * Channel entity for HTTP requests, which casts the constructor's request object to
 * HttpServletRequest throughout. analyse copies every request parameter into the keyed request
 * data and makes sure a pageId entry exists. getRequestValue reads from that data and falls back
 * to the raw request. analyseChannelType picks a channel name from the User-Agent header and
 * checks that a handler for that channel is configured.
 */
package com.welbera.cbif.cbi.html;

import com.welbera.cbif.cbi.base.AbstractCBIEntity;
import com.welbera.cbif.cbi.base.CBIChannelHandlerRegisteredException;
import com.welbera.cbif.cbi.base.IChannelAdaptor;
import com.welbera.cbif.cbi.base.ValidateRequestService;
import com.welbera.cbif.etp.base.DataField;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.KeyedCollection;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * @title: HtmlChannelEntity.java
 * @description: HTML通道，XHtml通道实体对象
 */
public class HtmlChannelEntity extends AbstractCBIEntity {

    /**
     * Lower-case substrings that isMobileAgent looks for in the lower-cased User-Agent; short
     * entries such as "lg" or "sec" also match inside longer words.
     */
    private final static String[] mobileKeywords = { "midp", "symbian", "iphone", "nokia", "ucweb", "android", "mmp", "wap", "up.browser", "up.link", "windows ce", "windows mobile",
        "blackberry", "opera mini", "ericsson", "netfront", "mot", "samsung", "sec", "dopod", "lg", "etc", "nec", "panasonic", "sharp", "cect", "compal", "palm", "ctl", "tcl", "philips", "alcatel",
        "sanyo", "zte", "bird", "daxian", "amoi", "emol", "panda", "zte", "dbtel", "eastcom", "pantech", "haier", "konka", "kejian", "lenovo", "benq", "capitel", "soutec", "avantgo", "blazer", "cellphone",
        "danger", "docomo", "elaine", "eudoraweb", "googlebot-mobile", "hiptop", "kyocera", "iemobile", "mmef", "modottel", "newt", "nintendo", "nitro", "playstation", "portalmmm", "proxinet", "shg", "small",
        "webos", "winwap", "yahooseeker" };

    /**
     * Stuff to do for construct a HtmlChannelEntity
     * @param req
     * @param res
     * @param ca
     * @param channelType
     */
    public HtmlChannelEntity(Object req, Object res, IChannelAdaptor ca, int channelType) throws ETPException {
        super(req, res, ca, channelType);
    }

    /*
     * (non-Javadoc)
     * @see com.welbera.cbif.cbi.base.AbstractCBIEntity#getRequestValue(java.lang.String)
     */
    public Object getRequestValue(String key) {
        // Any exception from this lookup, including a null collection before analyse has run,
        // switches to the raw servlet request.
        try {
            return this.getChannelRequestData().getValueAt(key);
        } catch (Exception e) {
            if (this.getChannelRequest() != null) {
                Object value ;
                // A parameter wins over a request attribute of the same name.
                value = ((HttpServletRequest) this.getChannelRequest()).getParameter(key);
                if (value == null) {
                    value = (String) ((HttpServletRequest) this.getChannelRequest()).getAttribute(key);
                }
                return value;
            }

            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.welbera.cbif.cbi.base.AbstractCBIEntity#analyse()
     */
    public void analyse() throws ETPException {
        // The collection is created and stored only when none exists yet, so getRequestValue later
        // reads this same object.
        HttpServletRequest req = (HttpServletRequest) this.getChannelRequest();
        KeyedCollection channelRequestData = this.getChannelRequestData();
        if (channelRequestData == null) {
            channelRequestData = new KeyedCollection();
            this.setChannelRequestData(channelRequestData);
        }

        try {
            Enumeration ns = req.getParameterNames();
            while (ns.hasMoreElements()) {
                String pName = (String) ns.nextElement();
                String[] pValue = req.getParameterValues(pName);
                // A single value is stored as a String and several values as the array; for
                // example, ?a=1&a=2 gives {"1","2"}. A null value array leaves the field without a
                // value.
                DataField df = new DataField();
                df.setName(pName);
                if (pValue != null) {
                    if (pValue.length == 1) {
                        df.setValue(pValue[0]);
                    } else {
                        df.setValue(pValue);
                    }
                }
                channelRequestData.addElement(df);
            }

            // pageId is resolved in this order: a pageId parameter, a pageId request attribute,
            // the next page id that ValidateRequestService returns for the sessionId parameter,
            // and otherwise "1".
            if (!channelRequestData.containElement("pageId")) {
                String pageId = (String) req.getAttribute("pageId");
                if (pageId == null) {
                    if (channelRequestData.containElement("sessionId")) {
                        String sessionCode = (String) channelRequestData.getValueAt("sessionId");
                        pageId = ValidateRequestService.getInstance().getNextPageId(sessionCode);
                    } else {
                        pageId = "1";
                    }
                }

                channelRequestData.addElement("pageId", pageId);
            }
        } catch (Exception e) {
            // Failures are reported but not thrown, so fields added before the failure stay in the
            // request data.
            ETPConstance.sendMessageToMonitor("->CBI", new ETPException("Exception in analyse htmlchannelRequestBizData" + e.getMessage()));
        }
    }

    /*
     * (non-Javadoc)
     * @see com.welbera.cbif.cbi.base.AbstractCBIEntity#analyseChannelType()
     */
    public String analyseChannelType() throws CBIChannelHandlerRegisteredException {
        HttpServletRequest req = (HttpServletRequest) this.getChannelRequest();
        String userAgent = req.getHeader("User-Agent");
        ETPConstance.sendMessageToMonitor("->CBI", "User-Agent:" + userAgent);
        String channelType;
        try {
            // The configured default, or xhtml if reading it throws ETPException, is kept when the
            // agent is null, empty or matches no rule below.
            channelType= ETPConfigs.getETPConfigs().getSettings().getValueAt("ETPKey.defaultChannel").toString();
        } catch (ETPException e) {
           
            channelType="xhtml";
        }
    
        if (userAgent != null && !"".equals(userAgent)) {

            // The first matching rule wins, and only the keyword test ignores case. For example,
            // an agent containing "Windows NT" and "Android" becomes html, not xhtml.
            if (userAgent.equals("CSClient")) {
                // CS client
                channelType = "java";
            } else if (userAgent.indexOf("MSIE") >= 0) {
                // XHtml 混淆IE 6. 7 8采用游览器类型
                channelType = "html";
            } else if (userAgent.indexOf("Windows NT") >= 0) {
                // 其它非IE及AdninistratorStudio采用游览器类型
                channelType = "html";
            } else if (userAgent.equals("XMLClient")) {
                // XMLClient
                channelType = "xml";
            } else if (userAgent.indexOf("KJava") != -1) {
                // Kjava 如摩托罗拉，诺基亚的KJava手机请求
                channelType = "KJava";
            } else if (isMobileAgent(userAgent)) {
                // XhtmlMP
                channelType = "xhtml";
            } else if (userAgent.indexOf("MIDP") != -1) {
                // Kjava Other
                channelType = "KJava";
            }
        }
        // The returned element is discarded; the call only checks for channelHandlers.<channel>,
        // and any exception it throws becomes CBIChannelHandlerRegisteredException.
        try{
        ETPConfigs.getETPConfigs().getSettings().getElement("channelHandlers." + channelType);
        }
        catch (Exception e) {
            throw new CBIChannelHandlerRegisteredException("Channel Handler was not found in server settings.xml file " + ETPConfigs.getETPConfigs().getIniPath() + " for user agent: "
                + userAgent + " and channel: " + channelType, "HtmlChannelEntity:analyseChannelType()", e.getMessage());
        }
        return channelType;
    }
    
    // 判断User-Agent是否包含移动设备关键字
    private static boolean isMobileAgent(String userAgent) {
        // Returns true at the first keyword found anywhere in the agent string.
        userAgent = userAgent.toLowerCase();
        for (int i = 0; i < mobileKeywords.length; i++) {
            if (userAgent.indexOf(mobileKeywords[i]) != -1) {
                return true;
            }
        }
        return false;
    }
}

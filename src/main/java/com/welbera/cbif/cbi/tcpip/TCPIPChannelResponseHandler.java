/*
 * Writes the success reply for a TCP/IP request. It picks an output format and formats the
 * transaction flow context into the body. It builds the header from the request's flow name and an
 * optional session id, then writes the length-prefixed frame to the channel's OutputStream. Write
 * failures become ETPException, while handleResponseException hands an error to the adaptor's own
 * exception output.
 */
package com.welbera.cbif.cbi.tcpip;

import com.welbera.cbif.cbi.base.AbstractChannelResponseHandler;
import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.util.StringUtil;

import java.io.OutputStream;

/**
 * TCP/IP渠道应答：HEX4(其后字节数) + HEX4(头长) + 头 + HEX4(体长) + 体，
 * 头 = HEX4+交易码 + HEX4+结果码 [+ HEX4+sessionId（请求带trxType时）]，体为输出格式格式化交易流上下文的结果
 */
public class TCPIPChannelResponseHandler extends AbstractChannelResponseHandler {

	public void handleChannelResponse(CBIEntity entity) throws ETPException {
		AbstractTCPIPInputHandler adaptor = (AbstractTCPIPInputHandler) entity.getChannelAdaptor();
		KeyedCollection requestData = entity.getChannelRequestData();
		Context ctx = entity.getTransFlowContext();
		String body = "";
		// The context's outputFormatName wins; otherwise the session config key is built from
		// netType, e.g. netType "01" gives "sessionTcpipOutputFmt01".
		String fmtName = getValue(ctx, "outputFormatName");
		if (StringUtil.isNullorEmpty(fmtName)) {
			fmtName = getValue(ETPConfigs.getETPConfigs().getSessionConfigs(),
					"sessionTcpipOutputFmt" + getValue(requestData, "netType"));
		}
		FormatElement fmt = ctx.getFormatElement(fmtName);
		// With no matching format the body stays empty and is still sent as a zero-length field.
		if (fmt != null) {
			Object out = fmt.format(ctx);
			body = out == null ? "" : out.toString();
		}
		String head = hex4(adaptor, getValue(requestData, "transactionFlowName")) + hex4(adaptor, "OK");
		// The session id field is added only when the request carried a trxType value.
		if (getValue(requestData, AbstractTCPIPInputHandler.TCPIP_Client_TrxType) != null) {
			head += hex4(adaptor, getValue(requestData, AbstractTCPIPInputHandler.TCPIP_Client_SessionId));
		}
		String rest = hex4(adaptor, head) + hex4(adaptor, body);
		try {
			byte[] bytes = rest.getBytes(adaptor.getEncoding());
			OutputStream os = (OutputStream) entity.getChannelResponse();
			// The outer prefix counts the encoded bytes of rest, while hex4 counts the characters
			// of each string.
			os.write((adaptor.getHexForLength(bytes.length).substring(2) + rest).getBytes(adaptor.getEncoding()));
			os.flush();
		} catch (Exception e) {
			throw new ETPException("TCPIPChannelResponseHandler", "handleChannelResponse(CBIEntity)", e.getMessage());
		}
	}

	public void handleResponseException(CBIEntity entity, Exception ex) {
		try {
			((AbstractTCPIPInputHandler) entity.getChannelAdaptor()).processExceptionOutput(
					(OutputStream) entity.getChannelResponse(), ex);
		} catch (Exception e) {
			// Errors while writing the exception reply are reported to the monitor, not rethrown.
			ETPConstance.sendMessageToMonitor("->CBI", e);
		}
	}

	/** 4位十六进制长度加内容 */
	private static String hex4(AbstractTCPIPInputHandler adaptor, String value) {
		// A null value becomes an empty string, so the field is sent with a zero length.
		String v = value == null ? "" : value;
		return adaptor.getHexForLength(v.length()).substring(2) + v;
	}

	/**
	 * Returns null when the key is missing, when the lookup throws, or when data is neither a
	 * Context nor a KeyedCollection, because the cast then fails.
	 */
	private static String getValue(Object data, String name) {
		try {
			Object v = data instanceof Context ? ((Context) data).getValueAt(name)
					: ((KeyedCollection) data).getValueAt(name);
			return v == null ? null : v.toString();
		} catch (Exception e) {
			return null;
		}
	}
}

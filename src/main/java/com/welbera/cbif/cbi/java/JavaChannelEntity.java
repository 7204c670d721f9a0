/*
 * Reads the Java channel's request body as a sequence of five serialized values and stores them in
 * the entity's request data under fixed names. The values are taken in stream order, so the
 * sender's order decides which key each lands under.
 */
package com.welbera.cbif.cbi.java;

import com.welbera.cbif.cbi.base.IChannelAdaptor;
import com.welbera.cbif.cbi.html.HtmlChannelEntity;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.KeyedCollection;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.servlet.http.HttpServletRequest;

public class JavaChannelEntity extends HtmlChannelEntity {
	public JavaChannelEntity(Object channelType, Object channelRequest, IChannelAdaptor channelAdaptor, int trxType)
			throws ETPException {
		super(channelType, channelRequest, channelAdaptor, trxType);
	}

	@Override
	public void analyse() throws ETPException {
		HttpServletRequest request = (HttpServletRequest) this.getChannelRequest();
		KeyedCollection kc = getChannelRequestData();

		// Creates and registers an empty collection when the entity has none, so the values added
		// below are kept on the entity.
		if (kc == null) {
			kc = new KeyedCollection();
			setChannelRequestData(kc);
		}
		try {
			DataInputStream in = new DataInputStream(request.getInputStream());
			JavaIOProcessor javaIOProcessor = new JavaIOProcessor();
			javaIOProcessor.beginReceive(in, request.getContentLength());
			try {
				Object transactionFlowName = javaIOProcessor.receive();
				kc.addElement("transactionFlowName", transactionFlowName);

				Object requestFormatName = javaIOProcessor.receive();
				kc.addElement("requestFormatName", requestFormatName);

				Object request_formattedData = javaIOProcessor.receive();
				kc.addElement("requestFormattedData", request_formattedData);

				Object parentContextName = javaIOProcessor.receive();
				kc.addElement("parentContextName", parentContextName);

				Object sessionId = javaIOProcessor.receive();
				kc.addElement("sessionId", sessionId);
			} catch (EOFException e) {
				return;

			}

		} catch (Exception e) {
			// Any other failure, including a failed cast of the request, is reported to the
			// monitor and rethrown as an ETPException carrying the original message.
			ETPException ex = new ETPException("Exception in analyse java channelRequestData" + e.getMessage());
			ETPConstance.sendMessageToMonitor(ex);
			throw ex;
		}
	}
}

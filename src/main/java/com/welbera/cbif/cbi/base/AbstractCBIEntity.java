/*
 * Holds the state of one channel request: the raw request, response, adaptor and session objects,
 * the transaction type, and the keyed collections of parsed request fields and protocol data. The
 * constructor stores the raw objects, asks the subclass for the channel type, and then runs the
 * subclass's analyse step. AbstractChannelRequestHandler later reads the type, channel type,
 * request data, session and flow context from it.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;

public abstract class AbstractCBIEntity implements CBIEntity {
	/**
	 * Set only through setTransFlowContext; AbstractChannelRequestHandler.clear closes it at the
	 * end of each request when it is non-null.
	 */
	private Context transFlowContext;
	private IChannelAdaptor channelAdaptor;
	//原始请求
	private Object channelRequest;
	//原始响应引用
	private Object channelResponse;
	//渠道的session引用
	private Object channelSession;
	//渠道类型
	private String channelType;
	//交易类型（登陆，登出，交易）
	private int trxType;
	//分析后的交易数据
	private KeyedCollection channelRequestData;
	//请求连接过程信息
	private KeyedCollection requestProtocolData;
	
	/**
	 * @param channelRequest
	 * @param channelResponse
	 * @param channelAdaptor
	 * @param trxType
	 * @throws ETPException
	 */
	public AbstractCBIEntity(Object channelRequest, Object channelResponse, IChannelAdaptor channelAdaptor,int trxType)
			throws ETPException {
		this.channelRequest = channelRequest;
		this.channelResponse = channelResponse;
		this.channelAdaptor = channelAdaptor;
		// analyseChannelType runs before trxType is assigned on the next line, so an override sees
		// trxType still at its default 0, while analyse runs last and sees every argument. Both
		// overrides run before subclass field initializers, so they can rely only on the fields
		// set here.
		this.channelType = analyseChannelType();
		this.trxType=trxType;
		analyse();
	}
	
	public abstract String analyseChannelType() throws CBIChannelHandlerRegisteredException;
	
	public abstract Object getRequestValue(String fieldName); 
	
	public abstract void analyse()throws ETPException ;
	
	public Context getTransFlowContext() {
		return transFlowContext;
	}

	public IChannelAdaptor getChannelAdaptor() {
		return channelAdaptor;
	}

	public Object getChannelRequest() {
		return channelRequest;
	}

	public Object getChannelResponse() {
		return channelResponse;
	}

	public Object getChannelSession() {
		return channelSession;
	}

	public String getChannelType() {
		return channelType;
	}

	public KeyedCollection getChannelRequestData() {
		return channelRequestData;
	}

	public KeyedCollection getRequestProtocolData() {
		return requestProtocolData;
	}

	/**
	 * 设置请求字段，已存在时覆盖原值
	 * @param fieldName
	 * @param fieldValue
	 */
	public void setRequestValue(String fieldName, Object fieldValue) {
		try {
			// A present name makes addElement throw ETPObjectExistException, and the value is then
			// overwritten. A type-data error, or a not-found error on the overwrite, leaves the
			// collection unchanged and throws nothing. channelRequestData must already be set.
			channelRequestData.addElement(fieldName, fieldValue);
		} catch (ETPTypeDataException e) {
		} catch (ETPObjectExistException e) {
			try {
				channelRequestData.setValueAt(fieldName, fieldValue);
			} catch (ETPObjectNotFoundException ee) {
			}
		}
	}
	
	/**
	 * 获取交易类型
	 * @return
	 */
	public int getTrxType(){
		// AbstractChannelRequestHandler treats 0 as logon and 2 as logout; other values run as
		// ordinary transactions.
		return this.trxType;
	}
	
	/**
	 * 设置交易类型
	 * @param trxtype
	 */
	public void setTrxType(int trxtype){
		this.trxType=trxtype;
	}

	public void setTransFlowContext(Context transFlowContext) {
		this.transFlowContext = transFlowContext;
	}

	public void setChannelRequestData(KeyedCollection channelRequestData) {
		this.channelRequestData = channelRequestData;
	}

	public void setChannelRequestProtocolData(KeyedCollection channelRequestProtocol) {
		this.requestProtocolData = channelRequestProtocol;
	}

	public void setChannelSession(Object channelSession) {
		this.channelSession = channelSession;
	}

}

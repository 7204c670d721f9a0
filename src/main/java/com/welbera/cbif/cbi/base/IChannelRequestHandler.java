package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.TransactionFlow;

/**
 * 
 *  渠道请求处理器
 */
public interface IChannelRequestHandler {
	/**
	 * 定制请求处理前需做的处理
	 * @param entity
	 * @throws ETPException
	 */
	public void preHandlerChannleRequest(CBIEntity entity) throws ETPException;

	/**
	 * 处理渠道请求入口
	 * @param entity
	 * @throws ETPException
	 */
	public void handleChannelRequest(CBIEntity entity) throws ETPException;	
	
	/**
	 * 创建渠道会话
	 * @param entity
	 * @throws ETPException
	 */
	public void creatCBISession(CBIEntity entity) throws ETPException;
	
	/**
	 * 清除CBI session
	 * 
	 * @param entity
	 * @throws ETPException
	 */
	public void pruneCBISession(CBIEntity entity) throws ETPException;
	
	/**
	 * 执行业务
	 * 
	 * @param entity
	 * @throws ETPException
	 */
	public TransactionFlow runTransactionFlow(CBIEntity entity) throws ETPException, Exception;
	
	/**
	 * 清除渠道会话资源
	 * 
	 * @param entity
	 * @throws ETPException
	 */
	public void clear(CBIEntity entity) throws ETPException;
}

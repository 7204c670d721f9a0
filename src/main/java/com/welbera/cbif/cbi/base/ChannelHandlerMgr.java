/*
 * Builds and caches one ChannelHandler per channel type from the settings under
 * channelHandlers.<type>. getChannelHandler returns the cached handler or builds it on first use,
 * turning a configuration failure into a monitor message and a null result. resetInstance empties
 * the cache so the next lookup rereads configuration. usingCookie and runInSession read flag
 * settings from the channel's handler.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.CompoundElement;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.KeyedCompoundElement;

import java.util.HashMap;

/**
 * 
 *  渠道处理器管理器
 */
public class ChannelHandlerMgr {
	/** 渠道处理器管理器实例 **/
	private static ChannelHandlerMgr instance;
	/** 渠道处理器缓存 **/
	private static HashMap handlers = new HashMap();

	/**
	 * 私有构造器，防止外部创建实例
	 */
	private ChannelHandlerMgr() {
	}

	/**
	 * @return 渠道处理器管理器实例
	 */
	public static ChannelHandlerMgr getInstance() {
		// The handler cache is static, so all callers share one set of handlers.
		if (instance == null) {
			instance = new ChannelHandlerMgr();
		}
		return instance;
	}

	/**
	 * 根据渠道编号，创建渠道处理器实例，并加入缓存。 如果缓存中已经存在当前渠道则直接返回，否则重新创建
	 * 
	 * @param channelType 渠道编号
	 * @return 渠道处理器
	 */
	public synchronized ChannelHandler getChannelHandler(String channelType) {
		// A null type gives null, the same result as a failed build, so callers must check for
		// null.
		if (channelType == null) {
			return null;
		}
		ChannelHandler chHandler = (ChannelHandler) handlers.get(channelType);
		if (chHandler == null) {
			try {
				// createChannelHandler puts the new handler in the cache itself; a failed build
				// caches nothing, so the next call tries again.
				chHandler = createChannelHandler(channelType);
			} catch (CBIChannelHandlerRegisteredException e) {
				ETPConstance.sendMessageToMonitor(e);
				return null;
			} catch (ETPException e) {
				ETPConstance.sendMessageToMonitor(new ETPException("Excetption in create channelhandler",
						"ChannelHandlerMgr:getChannelHandler(channelType)", e.getMessage()));
				return null;
			}
		}
		return chHandler;
	}
	
	/**
	 * 重置ChannelHandlerMgr，在配置更新时调用
	 */
	public void resetInstance() {
		// Clears only the cache: handlers already handed out keep working, and the next lookup for
		// a type builds a fresh one.
		handlers.clear();
	}

	/**
	 * 根据渠道号，为当前渠道创建渠道处理器，处理器的对象属性依据渠道配置信息，进行实例化创建
	 * 
	 * @param channelType
	 *            渠道编号
	 * @return 渠道处理器
	 * @throws CBIChannelHandlerRegisteredException
	 * @throws ETPException
	 */
	private ChannelHandler createChannelHandler(String channelType) throws CBIChannelHandlerRegisteredException, ETPException {
		ChannelHandler chHandler = new ChannelHandler(channelType);
		KeyedCollection chConfigs = null;
		try {
			// For type WEB this reads channelHandlers.WEB; a missing entry becomes a
			// CBIChannelHandlerRegisteredException, which getChannelHandler reports and turns into
			// null.
			chConfigs = (KeyedCollection) (Object) ETPConfigs.getETPConfigs().getSettings().getElementAt("channelHandlers." + channelType);
		} catch (ETPObjectNotFoundException e) {
			throw new CBIChannelHandlerRegisteredException("Channelhandler config was not found for channeltype " + channelType + ", " + e.getMessage());
		}
		// Each child entry is dispatched by name: requestHandler and responseHandler name classes
		// built with their no-argument constructor, responseBeans is a compound of bean classes,
		// and any other name is stored as a plain value. A later duplicate entry overwrites an
		// earlier one.
		for (int i = 0; i < chConfigs.size(); i++) {
			DataElement chConfig = chConfigs.getElementAt(i);
			if ("requestHandler".equals(chConfig.getName())) {
				IChannelRequestHandler chanelReqHandler = null;
				try {
					// A missing class, a failing constructor or a class of the wrong type, which
					// raises ClassCastException, all become a registration exception that aborts
					// the build.
					chanelReqHandler = (IChannelRequestHandler) Class.forName((String) chConfig.getValue()).newInstance();
				} catch (Exception e) {
					throw new CBIChannelHandlerRegisteredException("Fail to Create ChannelRequestHandler instance: " + e.getMessage());
				}
				chHandler.setChannelRequestHandler(chanelReqHandler);
			} else if ("responseHandler".equals(chConfig.getName())) {
				IChannelResponseHandler channelRespHandler = null;
				try {
					channelRespHandler = (IChannelResponseHandler) Class.forName((String) chConfig.getValue()).newInstance();
				} catch (Exception e) {
					throw new CBIChannelHandlerRegisteredException("Fail to Create ChannelResponseHandler instance: " + e.getMessage());
				}
				chHandler.setChannelResponseHandler(channelRespHandler);
			} else if ("responseBeans".equals(chConfig.getName())) {
			    HashMap chRespBeans = new HashMap();
			    // responseBeans must be a compound element; its children are then read as a
			    // KeyedCompoundElement.
			    if ((Object) chConfig instanceof CompoundElement == false)
			    	throw new CBIChannelHandlerRegisteredException("ERROR configuration for responseBeans");
			    KeyedCompoundElement chRespConfig = (KeyedCompoundElement) (Object) chConfig;
			    // Each child names a bean class. The bean gets that child's params map and is
			    // stored under the child's name, so an entry json is later found by
			    // getChannelResponseBean("json"). One failing bean aborts the whole channel.
			    for (int j=0; j<chRespConfig.size(); j++) {
			    	DataElement beanConfig = chRespConfig.getElementAt(j);
			    	ChannelResponseBean chRespBean = null;
			    	try {
			    		chRespBean = (ChannelResponseBean) Class.forName((String) beanConfig.getValue()).newInstance();
			    	} catch (Exception e) {
			    		throw new CBIChannelHandlerRegisteredException("Fail to load settings belong to responseBeans because of: " + e.getMessage());
			    	}
			    	//向渠道Bean传递一组配置信息
			    	chRespBean.setParameter(beanConfig.getParams());
			    	//将渠道配置Bean加入缓存
			    	chRespBeans.put(beanConfig.getName(), chRespBean);
			    }
			    chHandler.setChannelResponseBeans(chRespBeans);
			} else {
				chHandler.setValueAt(chConfig.getName(), chConfig.getValue()); 
			}
		}
		// The put happens only after every entry succeeds, so a handler with a failed entry never
		// reaches the cache.
		synchronized (handlers) {
			handlers.put(channelType, chHandler);
		}
		return chHandler;
	}
	
	/**
	 * @param channelType 渠道编号
	 * @return 渠道是否使用Cookies
	 * @throws ETPException
	 */
	public boolean usingCookie(String channelType) throws ETPException {
		// A null result means the type was null or its build failed; it is reported here as an
		// ETPException.
		ChannelHandler chHandler = ChannelHandlerMgr.getInstance().getChannelHandler(channelType);
		if (chHandler == null) {
			throw new ETPException("the channeltype has not been created yet! ");
		}
		// Only the exact string "true" counts. A missing key or "TRUE" gives false, and a
		// non-String value makes the cast throw ClassCastException.
		return "true".equals((String) chHandler.getValueAt("cookies"));
	}
	
	/**
	 * @param channelType 渠道编号
	 * @return 渠道是否在会话中运行
	 * @throws ETPException
	 */
	public boolean runInSession(String channelType) throws ETPException {
		ChannelHandler chHandler = ChannelHandlerMgr.getInstance().getChannelHandler(channelType);
		if (chHandler == null) {
			throw new ETPException("the channeltype has not been created yet! ");
		}
		// Same rule as usingCookie, applied to the runInSession setting.
		return "true".equals((String) chHandler.getValueAt("runInSession"));
	}
}

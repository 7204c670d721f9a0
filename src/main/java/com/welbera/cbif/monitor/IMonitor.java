/*
 * Declares the contract of a monitoring component. String constants name the keys its parameters
 * are stored under. The methods register monitored objects, append monitoring data addressed by
 * monitoring type and object name, and mark monitoring as ended. Data can be removed at three
 * levels of scope, and parameters and tasks are read back as Hashtables. A separate set of server
 * keys is kept through add, remove and contains calls.
 */
package com.welbera.cbif.monitor;

import java.util.Hashtable;

public interface IMonitor {	 
	public static final String SRV_ADDR_KEY = "mcServer";
	public static final String APP_KEY = "appId";
	public static final String USER_ID_KEY = "userId";
	public static final String MG_ID_KEY = "mgId";
	public static final String ML_ID_KEY = "mlId";
	public static final String OBJECT_NAME_KEY = "objectName";
	/**
	 * Holds the same string as MC_PROCESS_KEY, so both constants address one entry in any map
	 * keyed by them.
	 */
	public static final String OBJECT_TYPE_KEY = "sysProc";
	public static final String MC_TYPE_KEY = "MCType";
	public static final String MC_START_TIME_KEY = "bMCTime";
	public static final String MC_END_TIME_KEY = "eMCTime";
	public static final String MC_PROCESS_KEY = "sysProc";
	public static final String KEY_VALUE_KEY = "keyValue";
	public static final String KEY_NAME_KEY = "keyName";
	public static final String IO_TYPE_KEY = "ioType";
	/**
	 * This and the next constant are the two values offered for the entry stored under
	 * IO_TYPE_KEY.
	 */
	public static final String IO_ASCII_STREAM_VALUE = "asc";
	public static final String IO_OBJECT_STREAM_VALUE = "bin";
	public static final String SERVER_ID_KEY = "serverId";
	public static final String MC_LIMITED_KEY = "MCLimited";
	public static final String MC_CONDITION = "condition";
	public static final String MC_CONDITION_VALUE = "conditionValue";
	/**
	 * 注册监控对象
	 * @param objectName
	 * @param objectType
	 * @param serverId
	 */
	public void registObjectDescriptor(String objectName, String objectType, String serverId);
	/**
	 * 添加监控数据
	 * @param mctype 监控类型
	 * @param objectName 监控数据名称
	 * @param keyName 监控ID
	 * @param monitorData 监控数据本身 
	 */
	public void appendMCData(String mctype, String objectName, Object keyName, Object monitorData);
	/**
	 * 添加监控数据
	 * @param mctype 监控类型
	 * @param objectName 监控数据名称
	 * @param keyName 监控ID
	 * @param monitorData 监控数据本身 
	 * @param extendParam 扩展参数类型
	 */
	public void appendMCData(String mctype, String objectName, Object keyName, Object monitorData, String extendParam);
	//监控结束
	public void mcEnd(String mctype, String objectName);
	//删除监控数据内容
	public void remove(String mctype, String objectName);
	//删除监控数据内容
	public void remove(String mctype);
	//删除监控数据内容
	public void remove();
	
	
	public Hashtable getMCParams(String mcType, String objectName);
	
	public Hashtable getMCTask(String mcTpye, String objectName);
	
	/**
	 * Together with addSakerServer and containServer, this manages whether a key belongs to one
	 * collection of servers.
	 */
	public void removeSakerServer(Object key);
	
	public void addSakerServer(Object key);
	
	public boolean containServer(Object key);
	
}

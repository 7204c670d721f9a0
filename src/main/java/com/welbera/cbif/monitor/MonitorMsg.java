/*
 * Carries one monitoring event through the ETPLog hierarchy: a message type, a name, the monitored
 * object, optional data and an elapsed-time string in milliseconds. The constructor copies the
 * type into the log type and the name into the log title. It copies the data into the log content
 * only when the data is a String. getMessage renders the fields into a framed multi-line text,
 * adding the session id when the monitored object is a Context.
 */
package com.welbera.cbif.monitor;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPLog;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;

/**
 * 监控信息
 */

public class MonitorMsg extends ETPLog {

	private String name = null;
	private Object beMonitoredObject = null;
	//监控对象中需要记录的数据,此数据和被监控对象(beMonitoredObject)有关,参见以下字段说明

	private Object monitorMsgData = null;
	//表示监控了某事物某部分后花费的时间,为String型的毫秒数

	private String timeConsume = null;

	//进程监控信息
	//此类的监控对象为Context,监控数据为Context的sessionId,被监控一个新的事务流的
	//开始时的监控消息里记录消息所在线程的sessionId,以此辨别该线程是否为交易处理线程
	public static final String TYPE_TRANSACTIONFLOW = "TransactionFlow";
	//状态机监控信息
	//此类的监控对象为Context,监控数据为状态机的名字("0","1"...)
	//1.该消息在状态机开始执行前被监控
	//2.要求在生命周期的进出端口做监控,以便获得状态机运行时的各进出端口的状态数据
	public static final String TYPE_STATEMACHINE = "StateMachine";
	/**
	 * Has the same value as TYPE_STATEMACHINE, so messages of these two types cannot be told apart
	 * by their type string.
	 */
	public static final String TYPE_STATEMACHINESTATE = "StateMachine";
	//当前事务流从开始到结束耗费的时间
	//此类的监控对象为Context,监控数据为Context的sessionId,被监控在一个新的事务流的
	//最后一个消息监控处理的前一刻记录此消息.
	public static final String TYPE_TRANSFLOW_TIMECONSUME = "TransFlow_timeConsume";
	//事务步监控信息
	//此类的监控对象为Context,监控数据为Context的名字("2","stepName"...),
	//被监控在事务引擎处理下一步的事务前,即开始处理一步事务前,此时可获得正在执行的事务信息
	public static final String TYPE_TRANSACTIONSTEP = "TransactionStep";
	//当前事务步从开始到结束耗费的时间,以毫秒表示
	//此类的监控对象为Context,监控数据为Context的名字("2","stepName"...),
	//被监控在当前事务步处理结束之前记录此消息.
	public static final String TYPE_TRANSSTEP_TIMECONSUME = "TransStep_timeConsume";
	
	//状态机中当前状态的执行耗费的时间
	//此类的监控对象为Context,监控数据为Context的sessionId,被监控在一个状态机的当前状态执行前后分别记录两条此种类型的消息.
	public static final String TYPE_STATE_TIMECONSUME = "State_timeConsume";
	
	//http请求的消息监控
	public static final String TYPE_HTTPSERVLETREQUEST = "HttpServletRequest";
	//tcpip请求的消息监控
	public static final String TYPE_TCPIPREQUEST = "TcpipRequest";

	/**
	 * Private, so code outside the class can only build messages through the five-argument
	 * constructor.
	 */
	private MonitorMsg() {
	}

	/**
	 *
	 * @param mType String
	 * @param name String
	 * @param beMonitoredObject Object
	 * @param monitorMsgData Object
	 * @param timeConsume String
	 */
	public MonitorMsg(String mType, String name, Object beMonitoredObject,
			Object monitorMsgData, String timeConsume) {

		super.setMType(mType);
		this.name = name;
		this.beMonitoredObject = beMonitoredObject;
		this.monitorMsgData = monitorMsgData;
		this.timeConsume = timeConsume;
		super.setMTitle(name);
		// Data of another type, such as a Context, leaves the log content unset; getMessage still
		// prints that data through toString.
		if (String.class.isInstance(monitorMsgData)) {
			super.setMContent(String.valueOf(monitorMsgData));
		}
	}

	/**
	 * getBeMonitoredObject
	 *
	 * @return Object
	 */
	public Object getBeMonitoredObject() {
		return beMonitoredObject;
	}

	/**
	 *
	 * @param checkObject Object
	 */
	public void setBeMonitoredObject(Object checkObject) {
		this.beMonitoredObject = checkObject;
	}

	/**
	 * getMonitorMsgData
	 *
	 * @return Object
	 */
	public Object getMonitorMsgData() {
		return monitorMsgData;
	}

	/**
	 *
	 * @param mmData Object
	 */
	public void setMonitorMsgData(Object mmData) {
		this.monitorMsgData = mmData;
	}

	/**
	 * getName
	 *
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 *
	 * @param name String
	 */
	public void setName(String name) {
		// Changes only this field and does not call setMTitle again, so the title taken from the
		// name in the constructor is not refreshed here.
		this.name = name;
	}

	/**
	 * 获得TimeConsume的值
	 * @return String 使用毫秒表示的时间值
	 */
	public String getTimeConsume() {
		return timeConsume;
	}

	/**
	 * 设置TimeConsume的值
	 * @param timeConsume
	 */
	public void setTimeConsume(String timeConsume) {
		this.timeConsume = timeConsume;
	}

	/**
	 * Builds the text line by line. Type and name are always written, data only when non-null, the
	 * session id only for a Context object, and the time only when set. For example, a
	 * TransactionStep message named "2" with data "stepName", time "15" and a non-Context object
	 * yields the start marker, four tab-indented lines and the end marker.
	 */
	public String getMessage() {
		StringBuffer sb = new StringBuffer("");

		sb.append("Monitor Message Start >>>");

		sb.append("\n\tMonitor Object Type:" + this.getMType());

		sb.append("\n\tMonitor Object Name:" + this.getName());

		if (this.getMonitorMsgData() != null) {
			sb
					.append("\n\tMonitor Object Data:"
							+ this.getMonitorMsgData().toString());
		}

		if (Context.class.isInstance(this.getBeMonitoredObject())) {
			Context ctx = (Context) this.getBeMonitoredObject();
			String sessionId = null;
			// A Context without a session id throws ETPObjectNotFoundException; it is absorbed and
			// printed as null so the rest of the message is still built.
			try {
				sessionId = ctx.getSessionId();
			} catch (ETPObjectNotFoundException e) {
			}
			if (sessionId != null) {
				sb.append("\n\tMonitor Session Id is:" + sessionId);
			} else {
				sb.append("\n\tMonitor Session Id is:null");
			}
		}

		if (this.getTimeConsume() != null) {
			sb.append("\n\tMonitor Object TimeConsume:"
					+ this.getTimeConsume().toString());
		}
		sb.append("\n\tMonitor Message End <<<\n");

		return sb.toString();
	}
}

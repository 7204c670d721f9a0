/*
 * Stand-in for the IBM MQ client's MQException (com.ibm.mq): the checked error of the in-memory
 * queue manager; its message carries the real completion and reason codes (2 = failed;
 * 2033 = no message available, 2085 = unknown queue name).
 */
package com.ibm.mq;

public class MQException extends Exception {
	private static final long serialVersionUID = 1L;

	public MQException(int completionCode, int reasonCode, Object source) {
		super("Completion Code '" + completionCode + "', Reason '" + reasonCode + "'.");
	}
}

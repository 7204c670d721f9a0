/*
 * Stand-in for the IBM MQ client's MQGetMessageOptions (com.ibm.mq): options bit 1 (MQGMO_WAIT)
 * makes MQQueue.get wait up to waitInterval ms (-1 = no limit); without it get does not wait.
 */
package com.ibm.mq;

public class MQGetMessageOptions {
	public int options;
	public int waitInterval;
}

/*
 * Stand-in for the IBM MQ client's MQEnvironment (com.ibm.mq), which no queue manager here can
 * serve: the client connection settings the pool writes before each connect. The in-memory queue
 * manager (MQQueueManager) runs inside this JVM, so they are kept but not used.
 */
package com.ibm.mq;

public class MQEnvironment {
	public static String hostname;
	public static int port = 1414;
	public static String channel;
	public static int CCSID;
}

/*
 * Stand-in for the IBM MQ client's MQQueueManager (com.ibm.mq), as no queue manager can run here:
 * an in-memory queue manager inside this JVM, kept by name in a static registry, so every
 * connection to the same name (the program's pool, a listener, a test) sees the same queues.
 * A queue is made on its first access; an empty queue name fails with reason 2085.
 */
package com.ibm.mq;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MQQueueManager {
	private static final Map<String, Map<String, LinkedList<MQMessage>>> MANAGERS = new HashMap<>();

	private final Map<String, LinkedList<MQMessage>> queues;

	public MQQueueManager(String queueManagerName) throws MQException {
		synchronized (MANAGERS) {
			queues = MANAGERS.computeIfAbsent(queueManagerName, k -> new HashMap<>());
		}
	}

	public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
		if (queueName == null || queueName.trim().isEmpty()) {
			throw new MQException(2, 2085, this);
		}
		synchronized (queues) {
			return new MQQueue(queues.computeIfAbsent(queueName, k -> new LinkedList<>()));
		}
	}

	/** The queues live on in the registry, as they do on a real queue manager. */
	public void disconnect() throws MQException {
	}
}

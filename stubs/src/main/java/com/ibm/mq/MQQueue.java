/*
 * Stand-in for the IBM MQ client's MQQueue (com.ibm.mq): a handle on one in-memory queue of
 * MQQueueManager. put stores a copy and gives the message a fresh 24-byte messageId when it has
 * none (all zero); get takes the first message whose ids match the caller's non-empty messageId /
 * correlationId, waiting as MQGetMessageOptions say, else fails with reason 2033.
 */
package com.ibm.mq;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class MQQueue {
	private static final Random IDS = new Random();

	private final LinkedList<MQMessage> messages;

	MQQueue(LinkedList<MQMessage> messages) {
		this.messages = messages;
	}

	public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException {
		if (isNone(message.messageId)) {
			message.messageId = new byte[24];
			synchronized (IDS) {
				IDS.nextBytes(message.messageId);
			}
		}
		MQMessage stored = new MQMessage();
		message.copyTo(stored);
		synchronized (messages) {
			messages.add(stored);
			messages.notifyAll();
		}
	}

	public void get(MQMessage message, MQGetMessageOptions gmo) throws MQException {
		long now = System.currentTimeMillis();
		long end = (gmo.options & 1) == 0 ? now : gmo.waitInterval < 0 ? Long.MAX_VALUE : now + gmo.waitInterval;
		synchronized (messages) {
			while (true) {
				for (Iterator<MQMessage> it = messages.iterator(); it.hasNext();) {
					MQMessage m = it.next();
					if (matches(message.messageId, m.messageId) && matches(message.correlationId, m.correlationId)) {
						it.remove();
						m.copyTo(message);
						return;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new MQException(2, 2033, this);
				}
				try {
					messages.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new MQException(2, 2033, this);
				}
			}
		}
	}

	public void close() throws MQException {
	}

	private static boolean matches(byte[] wanted, byte[] id) {
		return isNone(wanted) || java.util.Arrays.equals(wanted, id);
	}

	private static boolean isNone(byte[] id) {
		if (id == null) {
			return true;
		}
		for (byte b : id) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}
}

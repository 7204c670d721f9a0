/*
 * Stand-in for the IBM MQ client's MQPutMessageOptions (com.ibm.mq): the callers use only the
 * defaults, so it carries nothing.
 */
package com.ibm.mq;

public class MQPutMessageOptions {
}

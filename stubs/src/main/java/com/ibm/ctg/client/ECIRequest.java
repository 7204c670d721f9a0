/*
 * Stand-in for the CICS Transaction Gateway client's ECIRequest (com.ibm.ctg.client), which no
 * public registry serves. Only the members CICSConnection calls: one ECI program call with its
 * commarea, run in-process by JavaGateway.flow.
 */
package com.ibm.ctg.client;

public class ECIRequest {
	final String program;
	final byte[] commarea;
	short timeout;
	int outboundLength;
	int inboundLength;

	/** callType 1 = synchronous call; server, user, password and transid are not checked here. */
	public ECIRequest(int callType, String server, String userId, String password, String program,
			String transId, byte[] commarea) {
		this.program = program;
		this.commarea = commarea;
		this.outboundLength = commarea == null ? 0 : commarea.length;
	}

	/** Seconds the program may run; 0 = no limit. */
	public void setECITimeout(short timeout) {
		this.timeout = timeout;
	}

	public void setCommareaOutboundLength(int length) {
		this.outboundLength = length;
	}

	/** Bytes the program wrote back into the commarea. */
	public int getInboundDataLength() {
		return inboundLength;
	}
}

/*
 * Stand-in for the CICS Transaction Gateway client's JavaGateway (com.ibm.ctg.client), which no
 * public registry serves. No gateway or CICS region is contacted: flow() hands the request's
 * commarea to an in-process program registered in PROGRAMS under the request's program name
 * (unknown names echo the commarea back). The reply is written into the same commarea, cut to its
 * length, as CICS does. Return codes as the callers read them: 0 = ok, 61444 = gateway closed.
 */
package com.ibm.ctg.client;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

public class JavaGateway {
	/** In-process CICS programs: program name -> (outbound bytes -> reply bytes). */
	public static final Map<String, UnaryOperator<byte[]>> PROGRAMS = new ConcurrentHashMap<>();

	private boolean open = true;

	/** host and port name the gateway; nothing is opened on the network. */
	public JavaGateway(String host, int port) {
	}

	public int flow(ECIRequest request) throws IOException {
		if (!open) {
			return 61444;
		}
		byte[] out = Arrays.copyOf(request.commarea, request.outboundLength);
		UnaryOperator<byte[]> program = PROGRAMS.getOrDefault(request.program, UnaryOperator.identity());
		byte[] reply;
		try {
			CompletableFuture<byte[]> call = CompletableFuture.supplyAsync(() -> program.apply(out));
			reply = request.timeout > 0 ? call.get(request.timeout, TimeUnit.SECONDS) : call.get();
		} catch (Exception e) {
			throw new IOException("program " + request.program + " failed: " + e, e);
		}
		request.inboundLength = Math.min(reply.length, request.commarea.length);
		System.arraycopy(reply, 0, request.commarea, 0, request.inboundLength);
		return 0;
	}

	public void close() {
		open = false;
	}
}

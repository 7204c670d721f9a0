/*
 * Stand-in for the IBM MQ client's MQMessage (com.ibm.mq): a message on a byte buffer with the
 * descriptor fields the callers use. Text is written and read in the charset of characterSet
 * (CCSID 1208 or 0 = UTF-8, 819 = ISO-8859-1, 1381/1386 = GBK, others Cp<ccsid>); writeObject
 * appends the Java serialization of the object.
 */
package com.ibm.mq;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MQMessage {
	public int characterSet;
	public byte[] messageId = new byte[24];
	public byte[] correlationId = new byte[24];

	private byte[] data = new byte[0];
	private int position;

	public void writeString(String str) throws IOException {
		write(str.getBytes(charset()));
	}

	public void writeObject(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		write(bytes.toByteArray());
	}

	public int getMessageLength() throws IOException {
		return data.length;
	}

	/** Bytes left to read after the cursor. */
	public int getDataLength() throws IOException {
		return data.length - position;
	}

	public String readStringOfByteLength(int numberOfBytes) throws IOException {
		if (numberOfBytes > getDataLength()) {
			throw new EOFException();
		}
		String str = new String(data, position, numberOfBytes, charset());
		position += numberOfBytes;
		return str;
	}

	/** Content and descriptor go to target, its cursor at the start (put and get). */
	void copyTo(MQMessage target) {
		target.data = data.clone();
		target.position = 0;
		target.characterSet = characterSet;
		target.messageId = messageId;
		target.correlationId = correlationId;
	}

	private void write(byte[] bytes) {
		data = Arrays.copyOf(data, data.length + bytes.length);
		System.arraycopy(bytes, 0, data, data.length - bytes.length, bytes.length);
		position = data.length;
	}

	private Charset charset() {
		switch (characterSet) {
		case 0:
		case 1208:
			return StandardCharsets.UTF_8;
		case 819:
			return StandardCharsets.ISO_8859_1;
		case 1381:
		case 1386:
			return Charset.forName("GBK");
		default:
			return Charset.forName("Cp" + characterSet);
		}
	}
}

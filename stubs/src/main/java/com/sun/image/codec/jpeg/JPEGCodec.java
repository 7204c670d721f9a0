package com.sun.image.codec.jpeg;

import java.io.OutputStream;

/**
 * Stand-in for the JDK's removed JPEG codec (gone since Java 7): only the member the callers use,
 * handing the work on to javax.imageio.ImageIO.
 */
public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}

/*
 * Copies one byte stream into another; the caller opens and closes both streams.
 */
package com.galrano.zalrobex.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies everything from is to os through a buffer. Neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 at the end of the stream; only the count bytes actually read are
		// written.
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}
}

/*
 * Reads a whole stream into memory and decodes it once at the end.
 */
package com.renmeren.kaoba.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Decoding the full buffer once means a multi-byte character split across two reads
			// still comes out whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

package com.android.sns.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtil {
	public static String inputStreamToString(InputStream in) throws IOException {
		// The stream is closed even if reading fails, and its bytes are read as UTF-8.
		try (InputStream input = in) {
			return new String(input.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Writes the stream to the file at path, creating its missing folders, and closes both. */
	public static void saveStreamToFile(InputStream in, String path) throws IOException {
		File file = new File(path);
		// path must name a parent folder, or getParentFile returns null and this throws.
		file.getParentFile().mkdirs();
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			input.transferTo(out);
		}
	}
}

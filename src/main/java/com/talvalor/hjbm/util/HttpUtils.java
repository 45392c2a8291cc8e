/*
 * Gives GET and POST one shared connection setup and one shared reply reader. open sets the
 * timeouts, read accepts only status 200 and returns the body, and getStringFromServerByGet turns
 * any IOException into an empty string.
 */
package com.talvalor.hjbm.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求
 */
public class HttpUtils {

	/**
	 * Returns the reply body, or "" when the request fails.
	 */
	public static String getStringFromServerByGet(String url) {
		try {
			return read(open(url));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Connecting may take up to 5 seconds and each read may wait up to 10. A malformed URL throws
	 * MalformedURLException, which is an IOException, so callers catch it along with network
	 * failures.
	 */
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn;
	}

	/** Reads a 200 reply as UTF-8; any other status is a failure. */
	static String read(HttpURLConnection conn) throws IOException {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

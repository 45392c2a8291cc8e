/*
 * Sends a POST built from name-value pairs and reuses HttpUtils for the connection settings and
 * the status check, so a non-200 reply also ends in the "-1" result.
 */
package com.talvalor.hjbm.util;

import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

/**
 * POST 请求
 */
public class MyHttpRequest {

	/**
	 * POSTs the parameters as a UTF-8 form and returns the reply body, or "-1" when the request
	 * fails.
	 */
	public static String getHttpPost(String url, List<BasicNameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			// Builds a urlencoded form: for example, (name, "a b") and (pwd, "1&2") become
			// name=a+b&pwd=1%262, and an empty list sends an empty body.
			for (BasicNameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			HttpURLConnection conn = HttpUtils.open(url);
			// The method, the output flag and the headers must all be set before getOutputStream,
			// because that call opens the connection.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return HttpUtils.read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "-1";
		}
	}
}

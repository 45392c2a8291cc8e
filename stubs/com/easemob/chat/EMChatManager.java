/*
 * Stand-in for the Easemob chat SDK's EMChatManager (not served by any registry), with the one
 * member this app calls: downloadFile fetches a file over HTTP on a worker thread, sending the
 * given headers, and reports progress, success or the error through the callback.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void downloadFile(final String remoteUrl, final String localFilePath,
			final Map<String, String> headers, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						callback.onError(code, conn.getResponseMessage());
						return;
					}
					long total = conn.getContentLengthLong();
					long done = 0;
					try (InputStream in = conn.getInputStream();
							OutputStream out = new FileOutputStream(localFilePath)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								callback.onProgress((int) (done * 100 / total), null);
							}
						}
					}
					callback.onSuccess();
				} catch (IOException e) {
					callback.onError(-1, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}

/*
 * Stand-in for the Easemob chat SDK's EMCallBack (not served by any registry): how an
 * asynchronous call such as EMChatManager.downloadFile reports back.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}

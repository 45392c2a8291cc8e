/*
 * Downloads the file attached to a chat message to its local path, then opens it. onCreate reads a
 * FileMessageBody from the "msgbody" intent extra and starts the download through EMChatManager.
 * Each callback switches to the UI thread with runOnUiThread before it touches views or the file.
 * On success the file is opened and the activity finishes. On error any file at the local path is
 * deleted, a toast shows the failure text plus the reason, and the activity finishes.
 */
package com.talvalor.hjbm.util.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.talvalor.hjbm.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载并打开其他文件
 * 
 * 
 */
public class ShowNormalFileActivity extends BaseActivity {

	private File file;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody fileMessageBody = (FileMessageBody) getIntent().getParcelableExtra(
				"msgbody");

		file = new File(fileMessageBody.getLocalUrl());

		Map<String, String> maps = new HashMap<String, String>();
		// The share-secret entry is added only when the message carries a non-empty secret;
		// otherwise an empty map is passed.
		if (!TextUtils.isEmpty(fileMessageBody.getSecret())) {
			maps.put("share-secret", fileMessageBody.getSecret());
		}

		EMChatManager.getInstance().downloadFile(fileMessageBody.getRemoteUrl(),
				fileMessageBody.getLocalUrl(), maps, new EMCallBack() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							public void run() {
								FileUtils.openFile(file, ShowNormalFileActivity.this);
								finish();
							}
						});
					}

					@Override
					public void onProgress(final int progress, String status) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setProgress(progress);
							}
						});

					}

					@Override
					public void onError(int error, final String msg) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (file != null && file.exists() && file.isFile()) {
									file.delete();
								}
								String st1= getResources().getString(R.string.Failed_to_download_file);
								Toast.makeText(ShowNormalFileActivity.this, st1 + msg,
										Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}
				});
	}
}

/*
 * Shows a fixed status screen whose return image closes it. LoginActivity opens it on login status
 * 6 or 7, and RegActivity opens it after registration status 1.
 */
package com.talvalor.hjbm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;

public class LoginStatus extends Activity {
	@ViewInject(R.id.login_status_imgv_return)
	private ImageView imgv_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_status);
		// Injection must come after setContentView, or imgv_return is still null when the listener
		// is attached below.
		ViewUtils.inject(this);
		
		imgv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginStatus.this.finish();
				
			}
		});
	}


}

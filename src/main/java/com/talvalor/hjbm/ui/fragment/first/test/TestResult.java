/*
 * Shows the "desc" text passed by the launching activity, which TestList supplies when an entry
 * with status "1" is tapped; the return image closes the screen.
 */
package com.talvalor.hjbm.ui.fragment.first.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;

public class TestResult extends Activity {

	@ViewInject(R.id.test_result_tv_result) private TextView tv_result;
	@ViewInject(R.id.test_result_imgv_return) private ImageView imgv_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_test_result);
		// This must come after setContentView, so that tv_result and imgv_return are bound before
		// they are used.
		ViewUtils.inject(this);
		Intent i=getIntent();
		tv_result.setText(i.getStringExtra("desc"));
		imgv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TestResult.this.finish();
			}
		});
	}
}

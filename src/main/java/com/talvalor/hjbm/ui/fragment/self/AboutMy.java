/*
 * Displays a fixed about screen from its layout; the only behaviour is the return image, which
 * closes the activity.
 */
package com.talvalor.hjbm.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;

// 关于我们
public class AboutMy extends Activity
{
	@ViewInject(R.id.about_my_return)
	private ImageView imgv_return;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_my);
		ViewUtils.inject(this);
		// Injection must run before this line, or imgv_return would still be unset.
		imgv_return.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}

/*
 * Shows the title and content of the MilitaryEntity passed in the "entity" intent extra, with an
 * image that closes the screen.
 */
package com.talvalor.hjbm.ui.fragment.military;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.MilitaryEntity;

// 军事详情
public class MilitaryDetails extends Activity
{
	@ViewInject(R.id.military_details_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.military_details_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.military_details_tv_time)
	private TextView tv_content;

	private MilitaryEntity entity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_military_details);
		ViewUtils.inject(this);

		// Callers must supply the "entity" extra; its title and content are copied into the views
		// once, at creation.
		entity = (MilitaryEntity) getIntent()
				.getSerializableExtra("entity");
		tv_title.setText(entity.getTitle());
		tv_content.setText(entity.getContent());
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

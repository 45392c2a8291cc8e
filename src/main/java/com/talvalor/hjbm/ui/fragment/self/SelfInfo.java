/*
 * Shows the saved user's name and avatar from LoginShare. An empty avatar shows the bundled logo;
 * otherwise BitmapUtils loads the picture from its URL into the head view. Both the return icon
 * and the confirm button simply close the screen.
 */
package com.talvalor.hjbm.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.util.LoginShare;

// 个人信息
public class SelfInfo extends Activity
{
	@ViewInject(R.id.selfinfo_imgv_head)
	private ImageView imgv_head;
	@ViewInject(R.id.name)
	private TextView tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_info);
		ViewUtils.inject(this);

		LoginShare share = new LoginShare(this);
		tv_name.setText(share.getUser_name());
		// An empty string means no avatar is saved, which is also the state after logging out in
		// Setting.
		if (share.getAvatar().equals(""))
		{
			imgv_head.setImageResource(R.drawable.logo);
		}
		else
		{
			new BitmapUtils(this).display(imgv_head, share.getAvatar());
		}
	}

	@OnClick({ R.id.selfinfo_imgv_return, R.id.selfinfo_bt_sure })
	public void onClick(View v)
	{
		finish();
	}
}

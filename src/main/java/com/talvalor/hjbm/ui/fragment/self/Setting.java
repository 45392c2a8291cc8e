/*
 * Offers four actions from one click handler: open ModifyPwd, empty the app cache directory, log
 * out by blanking every saved LoginShare field, or go back.
 */
package com.talvalor.hjbm.ui.fragment.self;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.util.LoginShare;

import java.io.File;

// 设置
public class Setting extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_setting);
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.setting_imgv_return, R.id.setting_ll_password_modify, R.id.setting_ll_clear_cache, R.id.setting_bt_exit })
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.setting_ll_password_modify:
			startActivity(new Intent(this, ModifyPwd.class));
			break;
		case R.id.setting_ll_clear_cache:
			deleteContents(getCacheDir());
			Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
			break;
		case R.id.setting_bt_exit:
			// 退出登录：清空保存的用户信息
			LoginShare share = new LoginShare(this);
			// All five fields are blanked, not just the id, so no earlier user's name or avatar
			// survives the logout.
			share.setId("");
			share.setMobile("");
			share.setAvatar("");
			share.setPassWord("");
			share.setUser_name("");
			finish();
			break;
		case R.id.setting_imgv_return:
			finish();
			break;
		}
	}

	/**
	 * Deletes everything under dir but keeps dir itself. Each child's contents are deleted before
	 * the child, because File.delete removes a directory only when it is empty. listFiles returns
	 * null for a plain file, which ends the recursion.
	 */
	private static void deleteContents(File dir)
	{
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				deleteContents(f);
				f.delete();
			}
		}
	}
}

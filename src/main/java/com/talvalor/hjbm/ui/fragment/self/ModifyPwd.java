/*
 * Lets the logged-in user change their password. The confirm button gathers the old password, the
 * new password twice and the user id from LoginShare. Once the fields pass a local non-empty
 * check, it posts them on a worker thread. The raw reply comes back through handler on the main
 * thread. Status 0 shows the server message and closes the screen; any other status shows the
 * message and keeps it open.
 */
package com.talvalor.hjbm.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// 修改密码
public class ModifyPwd extends Activity
{
	@ViewInject(R.id.modify_pwd_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.modify_pwd_edt_old_pwd)
	private EditText edt_old_pwd;
	@ViewInject(R.id.modify_pwd_edt_new_pwd)
	private EditText edt_new_pwd;
	@ViewInject(R.id.modify_pwd_edt_old_pwd_again)
	private EditText edt_new_pwd_again;
	@ViewInject(R.id.modify_pwd_bt_sure)
	private Button bt_sure;

	private LoginShare share_user;
	private List<BasicNameValuePair> params;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd);
		ViewUtils.inject(this);

		share_user = new LoginShare(ModifyPwd.this);

		// Each field gets a Done action on the soft keyboard instead of moving to the next field.
		edt_old_pwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edt_new_pwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edt_new_pwd_again.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * One xUtils-bound handler serves both the return image and the confirm button, told apart by
	 * view id.
	 */
	@OnClick(
	{ R.id.modify_pwd_imgv_return, R.id.modify_pwd_bt_sure })
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.modify_pwd_imgv_return:
			finish();
			break;
		case R.id.modify_pwd_bt_sure:
			String old_pwd = edt_old_pwd.getText().toString().trim();
			String new_pwd = edt_new_pwd.getText().toString().trim();
			String new_pwd_again = edt_new_pwd_again.getText().toString()
					.trim();

			// Parameters are built before validation, so they exist even when no request goes out;
			// no local check compares the two new entries, and both are sent as typed after
			// trimming.
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("uid", share_user.getId()));
			params.add(new BasicNameValuePair("old_passwd", old_pwd));
			params.add(new BasicNameValuePair("new_passwd", new_pwd));
			params.add(new BasicNameValuePair("confirm_password",
					new_pwd_again));

			// An empty old password shows a toast; an empty new or repeated entry sends nothing.
			if (old_pwd.length() == 0)
				Toast.makeText(ModifyPwd.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			else
			{
				if (new_pwd.length() != 0 && new_pwd_again.length() != 0)
				{
					new Thread()
					{
						public void run()
						{
							MyHttpRequest request = new MyHttpRequest();
							String result = request
									.getHttpPost("http://app.example/api/users/edit_password",
											params);
							Message message = new Message();
							message.obj = result;
							handler.sendMessage(message);
						}
					}.start();
				}
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			String result = msg.obj.toString().trim();

			// A "-1" reply is read as a network failure; anything else must be JSON carrying info
			// and status.
			if (result.equals("-1"))
			{
				Toast.makeText(ModifyPwd.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else
			{
				try
				{
					JSONObject object = new JSONObject(result);
					String info = object.getString("info");
					int status = object.getInt("status");
					switch (status)
					{
					case 0:
						Toast.makeText(ModifyPwd.this, info, Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						Toast.makeText(ModifyPwd.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					// Reached when the reply is not valid JSON or lacks info or status.
					Toast.makeText(ModifyPwd.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
}

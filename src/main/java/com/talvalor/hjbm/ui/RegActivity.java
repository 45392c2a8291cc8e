/*
 * Registers an account from a phone number, unit name, user name and a password entered twice. The
 * submit click shows the loading dialog and disables the submit button, checks the phone and
 * password, then posts the five fields on a worker thread. handler gets the response on the main
 * thread. Status 1 opens LoginStatus and closes this screen, while every failure path dismisses
 * the dialog and turns the button back on. A separate login method and handlerLogin follow the
 * same pattern for the login endpoint, closing the screen on status 0.
 */
package com.talvalor.hjbm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.util.Check;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 *
 */
public class RegActivity extends Activity implements View.OnClickListener{
   @ViewInject(R.id.reg_phonenum)
	private EditText edt_phone ; 						//手机号码填写框
	@ViewInject(R.id.reg_company_name)
	private EditText edt_company_name;					//单位名称
	@ViewInject(R.id.reg_name)
	private EditText edt_name;							//姓名
	@ViewInject(R.id.reg_password)
	private EditText edt_passwd;						//输入密码
	@ViewInject(R.id.reg_again_password)
	private EditText edt_again_passwd; 					//再次输入密码
	@ViewInject(R.id.reg_bt_submit)
	private Button bt_submit;							//提交按钮
	@ViewInject(R.id.reg_imgv_return)
	private ImageView imgv_return;						//返回按钮
	private LoginShare share;							//登录用户信息共享限
	/**
	 * Each list is rebuilt before its request and kept in a field so the anonymous worker thread
	 * can read it.
	 */
	private List<BasicNameValuePair> params_login;		//登录信息网络参数限
	private List<BasicNameValuePair> params_submit;		//注册信息网络参数限
	private Dialog dialog;								//加载动画对话框
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		// Must follow setContentView so the annotated ids resolve and onClick is bound to the
		// return and submit ids.
		ViewUtils.inject(this);
		share = new LoginShare(this);								//用户信息（昵称、头像信息）
		edt_phone.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	/**
	 * 按钮、View组件监听事件
	 */
	@OnClick({R.id.reg_imgv_return ,R.id.reg_bt_submit})
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reg_imgv_return:							//结束当前Activity
			finish();
			break;
		case R.id.reg_bt_submit:							//注册按钮处理操作
			dialog = createLoadingDialog(this);
			dialog.show();
			// Disabling the button blocks a second submit while one request is pending; each
			// failing check and each error response turns it back on.
			bt_submit.setEnabled(false);                  //按钮变灰色，无法使用
			// All five values are trimmed; unit and user names are sent as given, even when empty,
			// since only the phone and passwords are checked.
			String phoneNum  = edt_phone.getText().toString().trim();
			String unit_name = edt_company_name.getText().toString().trim();
			String user_name = edt_name.getText().toString().trim();
			String password = edt_passwd.getText().toString().trim();
			String again_password = edt_again_passwd.getText().toString().trim();
			if(!Check.PhoneNumCheck(phoneNum)){				//判断手机号码格式是否合格
				dialog.dismiss();
				bt_submit.setEnabled(true);
				Toast.makeText(this, R.string.phonenum_form_error, Toast.LENGTH_SHORT).show();
				break;
			}
			// Both password entries must pass the format check before they are compared, as on the
			// reset screen.
			if(!Check.PasswordCheck(password)||!Check.PasswordCheck(again_password)){		//判断密码格式是否合格
				dialog.dismiss();
				bt_submit.setEnabled(true);
				Toast.makeText(this, R.string.password_form_error, Toast.LENGTH_SHORT).show();
				break;
			}
			if(!password.equals(again_password)){			//判断两次填写的密码是否一致
				dialog.dismiss();
				bt_submit.setEnabled(true);
				Toast.makeText(this, R.string.password_no_equal, Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Field names sent to the register endpoint: mobile, unit_name, user_name, password
			// and confirm_password.
			params_submit = new ArrayList<BasicNameValuePair>();				//注册信息网络请求参数表
			params_submit.add(new BasicNameValuePair("mobile", phoneNum));
			params_submit.add(new BasicNameValuePair("unit_name", unit_name));
			params_submit.add(new BasicNameValuePair("user_name", user_name));
			params_submit.add(new BasicNameValuePair("password",password));
			params_submit.add(new BasicNameValuePair("confirm_password", again_password));
			// The post runs off the main thread and hands its raw result to handler.
			new Thread(){									//注册操作网络请求
				public void run() {
					MyHttpRequest request = new MyHttpRequest();
					String result = request.getHttpPost("http://app-server.example/api/user/register", params_submit);
					Message m = new Message();
					m.obj = result;
					handler.sendMessage(m);
				};
			}.start();
			break;
		}
	}
	/**
	 * 网络请求后操作数据传递至handler进行返回数据处理操作
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// "-1" from MyHttpRequest marks a network failure; otherwise the text is parsed as
			// JSON with info and status.
			String result = msg.obj.toString().trim();
			if(result.equals("-1")){
				Toast.makeText(RegActivity.this,R.string.network_error , Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				bt_submit.setEnabled(true);
			}else{
			try {
				JSONObject json = new JSONObject(result);
				String info = json.getString("info");
				int status = json.getInt("status");
				switch (status) {
				// Here success is status 1, not the 0 used by login and reset; the button stays
				// disabled because the screen closes.
				case 1:
					Intent i = new Intent(RegActivity.this,LoginStatus.class);
					startActivity(i);
					dialog.dismiss();
					finish();
					break;
				// Any other status shows the server's info and turns the button back on so the
				// form can be sent again.
				default:
					dialog.dismiss();
					bt_submit.setEnabled(true);
					Toast.makeText(RegActivity.this, info, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				bt_submit.setEnabled(true);
				Toast.makeText(RegActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			}
		};
	};
	
	/**
	 * 登录网络请求后返回数据处理操作
	 */
	private Handler handlerLogin = new Handler(){
		// Handles login responses with the same "-1" and JSON rules, but status 0 only closes the
		// screen; no user data is saved here.
		public void handleMessage(android.os.Message msg) {
			String result = msg.obj.toString().trim();
			if(result.equals("-1")){
				Toast.makeText(RegActivity.this,R.string.network_error , Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				bt_submit.setEnabled(true);
			}else{	
			try {
				JSONObject json = new JSONObject(result);
				String info = json.getString("info");
				int status = json.getInt("status");
				switch (status) {
				case 0:
					finish();
					break;
				default:
					dialog.dismiss();
					bt_submit.setEnabled(true);
					Toast.makeText(RegActivity.this, info, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				bt_submit.setEnabled(true);
				Toast.makeText(RegActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
			
		};
	};
	/**
	 * 使用手机号和密码进行登录操作
	 * @param mobile
	 * @param password
	 */
	private void login(String mobile,String password){
		
		// Posts mobile and passwd to the login endpoint on a worker thread; the result goes to
		// handlerLogin.
		params_login  = new ArrayList<BasicNameValuePair>();
		params_login.add(new BasicNameValuePair("mobile", mobile));
		params_login.add(new BasicNameValuePair("passwd", password));
		new Thread(){
			public void run() {
				MyHttpRequest request = new MyHttpRequest();
				String result = request.getHttpPost("http://app-server.example/api/user/login", params_login);
				Message m = new Message();
				m.obj = result;
				handlerLogin.sendMessage(m);
				
			};
		}.start();
		
	}
	
	/**
	 * 加载动画对话框制作
	 * @param context
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context) {
		// Same builder as on the other screens: dialog_view with its image animating, filling a
		// dialog that the caller shows and dismisses.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);

		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}
}

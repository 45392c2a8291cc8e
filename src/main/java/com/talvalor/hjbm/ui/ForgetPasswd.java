/*
 * Runs the password-reset screen in two steps: request a verification code for a phone number,
 * then submit that code with a new password entered twice. Each button click checks input on the
 * main thread, stores a parameter list in a field and starts a worker thread that posts it with
 * MyHttpRequest. The worker passes the raw response string in a Message to handler_yzm or
 * handler_fgp. Those handlers run on the main thread, parse the JSON status and info, and update
 * the UI. A successful code request starts the 60-second TimeCount that locks the code button, and
 * onDestroy cancels it.
 */
package com.talvalor.hjbm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
 * 忘记密码
 *
 */
public class ForgetPasswd extends Activity implements View.OnClickListener{
	@ViewInject(R.id.forget_phonenum)
	private EditText edt_phonenum;							//手机号码填写框
	@ViewInject(R.id.forget_edt_yzm)
	private EditText edt_yzm;								//验证码填写框
	@ViewInject(R.id.forget_new_password)
	private EditText edt_new_password;								//新密码填写框
	@ViewInject(R.id.forget_new_again_password)
	private EditText edt_new_again_password;						//再次填写新密码密码框
	@ViewInject(R.id.forget_bt_submit)
	private Button bt_submin;							//提交按钮
	@ViewInject(R.id.forget_bt_yzm)
	private Button bt_getyzm;							//获取验证码按钮
	@ViewInject(R.id.forget_imgv_return)
	private ImageView imgv_return;						//返回按钮
	private String phonenum;							//手机号码字符串
	private String password;							//密码字符串
	private String again_password;					//重填填写的密码字符串
	/**
	 * Set from data.code only when a code response has status 0; the submit step sends the code
	 * typed into edt_yzm, not this value.
	 */
	private int code;									//验证码
	private Dialog dialog;								//加载动画对话框
	/**
	 * Current countdown; a new one replaces it after each successful code request, so at most one
	 * runs at a time.
	 */
	private TimeCount time;
	private LoginShare share;							//用户信息限
	/**
	 * Kept in fields so the anonymous worker threads can read them; a new list is built on every
	 * click rather than reused.
	 */
	private List<BasicNameValuePair> yzm_params;		//请求验证码参数表
	private List<BasicNameValuePair> fgp_params;		//忘记密码参数表
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_passwd);
		// Must follow setContentView, since injection looks up the annotated view ids in the
		// inflated layout and also binds onClick to the three ids listed below.
		ViewUtils.inject(this);
		share = new LoginShare(this);						//用户信息（昵称、头像信息）
		// Both the phone number and the code field open the phone keypad.
		edt_phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
		edt_yzm.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * 按钮、View组件监听事件
	 */
	@OnClick({R.id.forget_imgv_return, R.id.forget_bt_submit , R.id.forget_bt_yzm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_imgv_return:						//结束当前Activity
			finish();
			break;
		case R.id.forget_bt_yzm:							//点击获取验证码，判断手机号码是否合格，并使其获取60秒验证码
			phonenum = edt_phonenum.getText().toString().trim();
			// On a bad number the field is cleared and no request is sent, so the countdown never
			// starts.
			if(!Check.PhoneNumCheck(phonenum)){
				Toast.makeText(this, R.string.phonenum_form_error, Toast.LENGTH_SHORT).show();
				edt_phonenum.setText("");
			}else {
				yzm_params = new ArrayList<BasicNameValuePair>();
				yzm_params.add(new BasicNameValuePair("mobile", phonenum));
				// The post runs off the main thread; views are touched only later in handler_yzm,
				// which the Message routes back to the main thread.
				new Thread(){
					public void run() {
						super.run();
						MyHttpRequest request = new MyHttpRequest();
						String result = request.getHttpPost(
								"http://app-server.example/api/users/getcode",
								yzm_params);
						Message m = new Message();
						m.obj = result;
						handler_yzm.sendMessage(m);
						
					};
				}.start();
			}
			break;
		case R.id.forget_bt_submit:
			// The dialog appears before the checks, so every failing check below dismisses it
			// before leaving the switch.
			dialog = createLoadingDialog(this);
			dialog.show();
			// Unlike the code request, this number is not trimmed before Check.PhoneNumCheck.
			phonenum = edt_phonenum.getText().toString();
			password = edt_new_password.getText().toString().trim();
			again_password = edt_new_again_password.getText().toString().trim();
			if(!Check.PhoneNumCheck(phonenum)){						//判断手机号码格式是否合格
				dialog.dismiss();
				Toast.makeText(this, R.string.phonenum_form_error, Toast.LENGTH_SHORT).show();
				break;
			}
			// Each entry must pass the format check on its own before the two are compared for
			// equality further down.
			if(!Check.PasswordCheck(password)||!Check.PasswordCheck(again_password)){		//判断密码格式是否合格
				dialog.dismiss();
				Toast.makeText(this, R.string.password_form_error, Toast.LENGTH_SHORT).show();
				break;
			}
			// Only emptiness is checked here; whether the code matches is left to the server.
			if(edt_yzm.getText().toString().trim().equals("")){				//判断是否填写了验证码
				dialog.dismiss();
				Toast.makeText(this, R.string.yzm_error_not, Toast.LENGTH_SHORT).show();
				break;
			}
			if(!password.equals(again_password)){		//判断密码重新填写的是否合格
				dialog.dismiss();
				Toast.makeText(this, R.string.password_no_equal, Toast.LENGTH_SHORT).show();
				break;
			}
			// The new password goes both as passwd and as confirm_password, which are equal by
			// this point.
			fgp_params = new ArrayList<BasicNameValuePair>();
			fgp_params.add(new BasicNameValuePair("mobile", phonenum));
			fgp_params.add(new BasicNameValuePair("verify_code", edt_yzm.getText().toString().trim()));	//验证码
			fgp_params.add(new BasicNameValuePair("passwd", password));
			fgp_params.add(new BasicNameValuePair("confirm_password",again_password));
			new Thread(){											//忘记密码网络操作
				public void run() {
					MyHttpRequest request = new MyHttpRequest();
					String result = request.getHttpPost("http://app-server.example/api/users/forget_password", fgp_params);
					Message m = new Message();
					m.obj = result;
					handler_fgp.sendMessage(m);
					
				};
			}.start();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, a running countdown would keep calling onTick on the button after the
		// screen is gone.
		if(time != null) time.cancel();					//离开页面时停止倒计时
	}
	
	/**
	 * 获取验证吗网络操作后返回结果处理操作
	 */
	private Handler handler_yzm = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A response of "-1" from MyHttpRequest is treated as a network failure; anything else
			// is parsed as JSON carrying info and status.
			String result = msg.obj.toString().trim();
			if(result.equals("-1")){
				Toast.makeText(ForgetPasswd.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else {
				try {
					JSONObject json = new JSONObject(result);
					String info = json.getString("info");
					int status = json.getInt("status");
					// The data object is read only on status 0; if it or its code key is absent,
					// the JSONException below shows the load-failure toast instead of starting the
					// timer.
					if(status == 0){
						JSONObject json_data = json.getJSONObject("data");
						code = json_data.getInt("code");
					}
					switch (status) {
					case 0:
						Toast.makeText(ForgetPasswd.this, info, Toast.LENGTH_SHORT).show();
						// Cancelling the earlier timer first keeps two countdowns from writing to
						// the button at once.
						if(time != null) time.cancel();
						// 60000 ms in total with a tick every 1000 ms, so the button counts down
						// through about sixty labels before onFinish unlocks it.
						time = new TimeCount(60000, 1000);			//60秒计时器
						time.start();
						break;
					default:
						Toast.makeText(ForgetPasswd.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPasswd.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
	};
	
	/**
	 * 忘记密码网络请求后返回数据处理操作
	 */
	private Handler handler_fgp = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String result = msg.obj.toString().trim();
			// The network-failure and error branches dismiss the dialog and leave the form as
			// filled, so the user can retry.
			if(result.equals("-1")){
				dialog.dismiss();
				Toast.makeText(ForgetPasswd.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else {
				try {
					JSONObject json = new JSONObject(result);
					String info = json.getString("info");
					int status = json.getInt("status");
					switch (status) {
					// On status 0 the server's info is shown and the screen closes, returning to
					// whatever started it.
					case 0:
						Toast.makeText(ForgetPasswd.this, info, Toast.LENGTH_SHORT).show();
						finish();
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
						Toast.makeText(ForgetPasswd.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(ForgetPasswd.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
	};


	/**
	 * 获取验证码意外限制防止更改倒计时定义变量
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_getyzm.setText(getResources().getText(R.string.yzm_get_again));
			bt_getyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick, so the button stays unclickable for the whole countdown.
			bt_getyzm.setClickable(false);
			// Integer division drops the fraction: 45800 ms left shows 45秒.
			bt_getyzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * 加载动画对话框制作
	 * @param context
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, then only the dialog_view child is placed in the dialog,
		// filling it in both directions.
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);

		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

}

/*
 * Logs a user in with phone number and password, and links to the password-reset and registration
 * screens. The login click shows a loading dialog that a touch outside cannot close, checks that
 * both fields are non-empty, and posts them on a worker thread. The response string comes back
 * through handler on the main thread. Status 0 maps the data object into a LoginEntity and saves
 * its fields through LoginShare before closing. Statuses 6 and 7 open LoginStatus, and any other
 * status shows the server's info; every path that ends the request dismisses the dialog.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.LoginEntity;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户登录页面
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener {
   @ViewInject(R.id.login_edt_phonenum)
    private EditText edt_phonenum;						//手机号码填写框
	@ViewInject(R.id.login_edt_password)
    private EditText edt_password; 						//密码填写框
    @ViewInject(R.id.login_bt_forget)
    private Button bt_forget;							//忘记密码
    @ViewInject(R.id.login_bt_log)
    private Button bt_log;								//登录按钮
    @ViewInject(R.id.login_bt_reg)
    private Button bt_reg;								//注册按钮
    @ViewInject(R.id.login_imgv_return)
    private ImageView imgv_return;						//返回按钮
    private Dialog dialog;								//加载动画对话窗
    private String phoneNum;							//手机号码字符串
    private String password; 							//密码字符串
    /**
     * Filled by Gson from the response data on a successful login; its fields are copied into
     * share.
     */
    private LoginEntity entity;							//用户信息限
    private LoginShare share;							//登录用户用户共享信
    /**
     * Held in a field so the worker thread started in onClick can read it.
     */
    private List<BasicNameValuePair> params;			//访问网络信息表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Runs after setContentView so the annotated ids resolve and onClick is bound to the four
		// ids below.
		ViewUtils.inject(this);
		share = new LoginShare(this);								//用户信息（昵称、头像信息）
		edt_phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	/**
	 * 按钮、View组件监听事件
	 */
	@OnClick({ R.id.login_bt_forget,
				R.id.login_bt_log, R.id.login_bt_reg,
			R.id.login_imgv_return })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_imgv_return:						//结束当前Activity
			finish();
			// finish only schedules the close, so the clicked view's window token is still usable
			// here to hide the keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //影藏键盘的操作
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
			
		case R.id.login_bt_log:							//登录按钮处理操作
			dialog = createLoadingDialog(this);
			// Touching outside cannot close the dialog while the request is running.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// Neither value is trimmed or format-checked; only an empty field is rejected, so a
			// lone space is sent on to the server.
			phoneNum = edt_phonenum.getText().toString();
			password = edt_password.getText().toString();
			if(phoneNum.equals("")){
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				// Returning here ends the click the same way break would, after the dialog is
				// gone.
				return;
			 }
			if(password.equals("")){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				 return;
			 }
			
			
			 params = new ArrayList<BasicNameValuePair>();
			 params.add(new BasicNameValuePair("mobile", phoneNum));	//手机号码
			 params.add(new BasicNameValuePair("password", password));	//密码

			 // The post runs off the main thread, and the result is handed to handler so the UI is
			 // updated only on the main thread.
			 new Thread() {											//登录网络请求处理操作
				public void run() {
					MyHttpRequest myHttpRequest = new MyHttpRequest();
					String str = myHttpRequest.getHttpPost("http://app-server.example/api/user/login",
							params);
					Message m = new Message();
					m.obj = str;
					handler.sendMessage(m);
				};
			}.start();
			break;
		case R.id.login_bt_forget:												//忘记密码
			startActivity(new Intent(this, ForgetPasswd.class));
			break;
		case R.id.login_bt_reg:													//注册按钮监听事件处理
			Intent i_reg = new Intent(this, RegActivity.class);
			startActivity(i_reg);
			break;
		}

	}

	/**
     * 网络请求后接受处理结果
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			 // "-1" from MyHttpRequest marks a network failure; any other text is parsed as JSON
			 // with info and status.
			 String str = msg.obj.toString().trim();
			 if(str.equals("-1")){
				 Toast.makeText(LoginActivity.this,R.string.network_error , Toast.LENGTH_SHORT).show();
				 dialog.dismiss();
			}else{
			 try {
				JSONObject jsonObject = new JSONObject(str);
				String info = jsonObject.getString("info");
				int status = jsonObject.getInt("status");
				switch (status) {
				case 0:
					Toast.makeText(LoginActivity.this, info, Toast.LENGTH_SHORT).show();
					// Gson maps the data object's fields onto LoginEntity, and each saved value is
					// read from that entity.
					Gson gson = new Gson();
					JSONObject data = jsonObject.getJSONObject("data");
					entity = gson.fromJson(data.toString(),
							LoginEntity.class);
					
					share.setId(entity.getId());				//保存用户信息
					share.setMobile(entity.getMobile());
					share.setAvatar(entity.getAvatar());
					share.setPassWord(entity.getPassword());
					share.setUser_name(entity.getUser_name());
					dialog.dismiss();
					finish();
					
					dialog.dismiss();
					finish();
					break;
				// Statuses 6 and 7 both open LoginStatus while this screen stays open underneath,
				// so returning from it lands back on the login form.
				case 6:
					startActivity(new Intent(LoginActivity.this, LoginStatus.class));
					dialog.dismiss();
					break;
				case 7:
					startActivity(new Intent(LoginActivity.this, LoginStatus.class));
					dialog.dismiss();
					break;
				// Any other status shows the server's info and leaves the fields filled for
				// another try.
				default:
					dialog.dismiss();
					Toast.makeText(LoginActivity.this, info, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			}
		}
	};

	
	/**
	 * 加载动画对话框制作
	 * @param context
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}
    
}

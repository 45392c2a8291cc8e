/*
 * Shows the details of one item chosen from a list screen. onCreate reads the entity and type
 * extras, picks the header title from type 1, 2 or 3, and calls getDetails with the entity id.
 * getDetails shows a loading dialog and posts data_id on a background thread. handler then parses
 * the response on the main thread and, depending on the flag field, either loads a page address
 * into the WebView or fills in title, source and time and renders the HTML content. The loading
 * dialog is dismissed on every path.
 */
package com.talvalor.hjbm.ui.fragment.firsttwo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.FirstOneEntity;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FirstOneDetails extends Activity {

	@ViewInject(R.id.first_one_details_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.first_one_details_tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.first_one_details_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.first_one_details_tv_source)
	private TextView tv_source;
	@ViewInject(R.id.first_one_details_tv_time)
	private TextView tv_time;
	@ViewInject(R.id.first_one_details_webview)
	private WebView webview;
	private Dialog dialog;
	private FirstOneEntity entity = null;
	private int pageSize = 15;
	/**
	 * getDetails adds data_id to this list, and the worker thread then reads it.
	 */
	private List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_one_details);
		ViewUtils.inject(this);
		Intent i = getIntent();
		// Needs a FirstOneEntity under "entity" and a string under "type". A null type would throw
		// at the equals calls below.
		entity = (FirstOneEntity) i.getSerializableExtra("entity");
		imgv_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String type = i.getStringExtra("type");
		// Any type other than 1, 2 or 3 leaves the header title as the layout sets it.
		if (type.equals("1")) {
			tv_top_title.setText("学习进行时详情");
		} else if (type.equals("2")) {
			tv_top_title.setText("保密常识详情");
		} else if (type.equals("3")) {
			tv_top_title.setText("教育案例详情");
		}
		// Called last, after the extras are read and the views are injected, because the handler
		// writes into those views.
		getDetails(entity.getId());

	}

	private void getDetails(String id) {
		dialog = createLoadingDialog(this);
		dialog.show();
		// 获取请求参数

		params.add(new BasicNameValuePair("data_id", id));
		// The POST blocks, so it runs off the main thread. The response reaches the views only
		// through handler.
		new Thread() {
			public void run() {
				String str = MyHttpRequest
						.getHttpPost(
								"http://app-server.example/api/index/case_view",
								params);
				Message m = new Message();
				m.obj = str;
				handler.sendMessage(m);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.obj.toString().trim();
			// Either an empty body or the literal text -1 counts as a network failure.
			if (str.equals("") || str.equals("-1")) {
				Toast.makeText(FirstOneDetails.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				try {
					JSONObject json = new JSONObject(str);
					final String info = json.getString("info");
					final int status = json.getInt("status");

					switch (status) {
					case 0:
						// The dialog is closed as soon as the status is 0, before data is read.
						dialog.dismiss();
						JSONObject o = json.getJSONObject("data");
						String flag = o.getString("flag");
						// Flag 2 loads the http field into the WebView as a URL. Flag 1 renders
						// the item's own fields and content. Any other flag fills nothing.
						if (flag.equals("2")) {
							webview.loadUrl(o.getString("http"));
						} else if (flag.equals("1")) {
							tv_title.setText(o.getString("title"));
							tv_source.setText(o.getString("source"));
							tv_time.setText(o.getString("create_time"));
							webview.getSettings().setDefaultTextEncodingName(
									"utf-8");
							// Root-relative /data/ paths become absolute server paths, because the
							// base URL passed below is null and could not resolve them. Every img
							// tag also gets fixed size attributes. For example, <img
							// src="/data/a.jpg"> becomes <img height="250px"; width="100%"
							// src="…/data/a.jpg"> with the server prefix in front of /data/.
							String contents = o
									.getString("content")
									.replace("/data/",
											"http://app-server.example/data/")
									.replace(
											"<img",
											"<img height=\"250px\"; width=\"100%\"");
							webview.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);

						}

						break;

					default:
						Toast.makeText(FirstOneDetails.this, info,
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(FirstOneDetails.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 等待框
	public static Dialog createLoadingDialog(Context context) {

		// Builds the same animated waiting dialog as EducationCase.createLoadingDialog: the
		// animation starts on the img view and dialog_view fills the styled dialog.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

		// loading_dialog.xml中的ImageView
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

		return loadingDialog;
	}
}

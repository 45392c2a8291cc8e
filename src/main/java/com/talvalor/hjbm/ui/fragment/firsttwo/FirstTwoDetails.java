/*
 * Shows one item in detail. onCreate reads the FirstTwoEntity and a "type" code from the launching
 * Intent, picks the header title from that code and calls getDetails with the entity id.
 * getDetails shows the loading dialog and posts the id on a background thread. The reply reaches
 * handler, which runs on the main thread and does one of two things: it loads a page URL into the
 * WebView, or it fills the title, source and time fields and renders the returned HTML. The dialog
 * field is shared by these steps, so getDetails must run before any message reaches handler.
 */
package com.talvalor.hjbm.ui.fragment.firsttwo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.talvalor.hjbm.entity.FirstTwoEntity;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一二级界面详情
 */
public class FirstTwoDetails extends Activity {

	@ViewInject(R.id.first_two_details_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.first_two_details_top_title)
	private TextView tv_top_title;

	@ViewInject(R.id.first_two_details_webview)
	private WebView webview;

	@ViewInject(R.id.first_two_details_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.first_two_details_tv_source)
	private TextView tv_source;
	@ViewInject(R.id.first_two_details_tv_time)
	private TextView tv_time;

	private FirstTwoEntity entity;
	private Dialog dialog;
	private int count = 15;
	private List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_two_details);
		ViewUtils.inject(this);
		Intent i = getIntent();
		// The entity must be in the Intent, because its id is the only value sent to the server.
		entity = (FirstTwoEntity) i.getSerializableExtra("entity");
		String type = i.getStringExtra("type");
		// Codes "1" to "5" each select a header title. Any other code leaves the title that the
		// layout sets.
		if (type.equals("1")) {
			tv_top_title.setText("法律法规详情");
		} else if (type.equals("2")) {
			tv_top_title.setText("保密管理详情");
		} else if (type.equals("3")) {
			tv_top_title.setText("保密技术详情");
		} else if (type.equals("4")) {
			tv_top_title.setText("保密提醒详情");
		} else if (type.equals("5")) {
			tv_top_title.setText("通知公告详情");
		}
		getDetails(entity.getId());
		imgv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getDetails(String id) {
		// 进度条
		dialog = createLoadingDialog(FirstTwoDetails.this);
		dialog.show();
		// params is an activity field. onCreate makes the only call here, so it holds a single
		// data_id pair when the request is sent.
		params.add(new BasicNameValuePair("data_id", id));
		// The POST runs off the main thread, and its raw response string travels back in
		// Message.obj.
		new Thread() {
			@Override
			public void run() {
				MyHttpRequest mhr = new MyHttpRequest();
				String result = mhr
						.getHttpPost(
								"http://service.example/api/army/army_view",
								params);
				Message m = new Message();
				m.obj = result;
				handler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there and
	 * may update views. Each branch dismisses the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result that is empty after trimming, or "-1", is treated as a network failure.
			String result = msg.obj.toString().trim();
			Log.e("aa", result);
			if (result.equals("") || result.equals("-1")) {
				Toast.makeText(FirstTwoDetails.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				try {
					JSONObject o = new JSONObject(result);
					String info = o.getString("info");
					int status = o.getInt("status");
					// Status 0 means success, and data holds the detail. Any other status shows
					// the server's info text as a toast.
					switch (status) {
					case 0:
						dialog.dismiss();
						JSONObject data = o.getJSONObject("data");
						String flag = data.getString("flag");
						// Flag "2" shows a remote page named by data.http. Flag "1" shows inline
						// HTML from data.content. Other flags leave the WebView unchanged.
						if (flag.equals("2")) {
							webview.loadUrl(data.getString("http"));
						} else if (flag.equals("1")) {
							tv_title.setText(data.getString("title"));
							tv_source.setText(data.getString("source"));
							tv_time.setText(data.getString("create_time"));
							webview.getSettings().setDefaultTextEncodingName(
									"utf-8");
							// Each "/data/" path in the HTML becomes an absolute server address.
							// loadDataWithBaseURL gets a null base URL below, so relative paths
							// could not be resolved.
							String contents = data.getString("content").replace(
									"/data/",
									"http://service.example/data/");

							// Fixed size attributes are added to every img tag so images span the
							// WebView width at 250px high. For example, <img src=x> becomes <img
							// height="250px"; width="100%" src=x>.
							String content = contents.replace("<img",
									"<img height=\"250px\"; width=\"100%\"");
							webview.loadDataWithBaseURL(null, content, "text/html",
									"utf-8", null);
						}
						break;
					default:
						Toast.makeText(FirstTwoDetails.this, info,
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						break;
					}
				} catch (JSONException e) {
					// A missing key or a reply that is not JSON ends here. The dialog is dismissed
					// and a load-failure toast is shown.
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(FirstTwoDetails.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Builds a full-screen dialog from the loading layout and starts loading_animation on its
	 * image, but does not show it. Callers show and dismiss the dialog.
	 */
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}

}

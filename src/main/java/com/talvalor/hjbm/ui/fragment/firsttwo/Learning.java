/*
 * Loads a single list of items of type "1" and opens FirstOneDetails for a tapped row. getList
 * runs once, from onCreate, and sends no page parameter. It shows the loading dialog and posts the
 * request on a background thread. handler_news runs on the main thread: it turns each entry of the
 * reply's data array into a FirstOneEntity in list_news and sets an adapter over that list. Each
 * row shows a thumbnail loaded by BitmapUtils with the title, time, source and a pin icon.
 */
package com.talvalor.hjbm.ui.fragment.firsttwo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.FirstOneEntity;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习园地
 */
public class Learning extends Activity {
	@ViewInject(R.id.learning_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.learning_lv)
	private ListView lv;

	/**
	 * Holds rows in reply order. Adapter positions and tap positions both index into it.
	 */
	private List<FirstOneEntity> list_news = new ArrayList<FirstOneEntity>();
	private List<BasicNameValuePair> params;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning);
		ViewUtils.inject(this);

		imgv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getList();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped entity and type "1" to FirstOneDetails.
				Intent i = new Intent(Learning.this, FirstOneDetails.class);
				i.putExtra("entity", list_news.get(position));
				i.putExtra("type", "1");
				startActivity(i);
			}
		});

	}

	/**
	 * 获取列表
	 */
	private void getList() {
		// 进度条
		dialog = createLoadingDialog(Learning.this);
		dialog.show();

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "1"));
		// The POST runs off the main thread, and the raw response string comes back in
		// Message.obj.
		new Thread() {
			public void run() {
				MyHttpRequest mhr = new MyHttpRequest();
				String result = mhr.getHttpPost(
						"http://service.example/api/index/case_list",
						params);
				Message m = new Message();
				m.obj = result;
				handler_news.sendMessage(m);
			};
		}.start();
	}

	/**
	 * The Handler is created with the activity on the main thread, so views can be updated here.
	 * Each branch dismisses the dialog.
	 */
	private Handler handler_news = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = msg.obj.toString().trim();
			// A result that is empty after trimming, or "-1", is treated as a network failure.
			if (result.equals("") || result.equals("-1")) {
				Toast.makeText(Learning.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				try {
					JSONObject o = new JSONObject(result);
					String info = o.getString("info");
					int status = o.getInt("status");
					// Status 0 means success. Any other status shows the server's info text as a
					// toast.
					switch (status) {
					case 0:
						JSONArray arr = o.getJSONArray("data");
						// Each entry must contain every key read with getString. A missing key
						// throws into the catch block before the adapter is set, and entries
						// parsed before it stay in list_news.
						for (int i = 0; i < arr.length(); i++) {
							FirstOneEntity entity = new FirstOneEntity();
							JSONObject temp = arr.getJSONObject(i);
							entity.setId(temp.getString("id"));
							entity.setImage_url(temp.getString("image_url"));
							entity.setTitle(temp.getString("title"));
							entity.setCreate_time(temp.getString("create_time"));
							entity.setSource(temp.getString("source"));
							entity.setTop(temp.getString("top"));
							list_news.add(entity);
						}
						// An empty data array still sets an adapter, which then reports zero rows.
						lv.setAdapter(new MyListViewAdapter(list_news));
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
						Toast.makeText(Learning.this, info, Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(Learning.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	/**
	 * Binds list_news rows into journalism_lv_item views. It keeps the list reference it is given.
	 */
	public class MyListViewAdapter extends BaseAdapter {

		private List<FirstOneEntity> entity;

		public MyListViewAdapter(List<FirstOneEntity> entity) {
			super();
			this.entity = entity;
		}

		@Override
		public int getCount() {
			return entity == null ? 0 : entity.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A row is inflated only when no recycled view is offered. ViewHolder caches the child
			// views in the row's tag so reused rows skip findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(Learning.this,
						R.layout.journalism_lv_item, null);
				vh.imgv_pic = (ImageView) convertView
						.findViewById(R.id.journalism_lv_item_imgv);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.journalism_lv_item_tv_content);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.journalism_lv_item_tv_time);
				vh.tv_source = (TextView) convertView
						.findViewById(R.id.journalism_lv_item_tv_source);
				vh.tv_count = (TextView) convertView
						.findViewById(R.id.journalism_lv_item_tv_chatcount);
				// 置顶
				vh.imgv_top = (ImageView) convertView
						.findViewById(R.id.journalism_lv_item_imgv_top);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// 置顶
			if (entity.get(position).getTop().equals("1")) {
				vh.imgv_top.setVisibility(View.VISIBLE);
			} else {
				vh.imgv_top.setVisibility(View.GONE);
			}

			vh.tv_content.setText(entity.get(position).getTitle());
			vh.tv_time.setText(entity.get(position).getCreate_time());
			vh.tv_source.setText(entity.get(position).getSource());

			// The xUtils BitmapUtils loads the image at image_url into the row's thumbnail view. A
			// new instance is made for each bound row.
			BitmapUtils bitmapUtils = new BitmapUtils(Learning.this);
			bitmapUtils.display(vh.imgv_pic,

			entity.get(position).getImage_url());

			return convertView;
		}

		class ViewHolder {
			ImageView imgv_pic;
			TextView tv_content;
			TextView tv_time;
			TextView tv_source;
			TextView tv_count;
			ImageView imgv_top;
		}
	}

	/**
	 * Builds the full-screen loading dialog and starts loading_animation on its image without
	 * showing it. getList shows it and handler_news dismisses it.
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

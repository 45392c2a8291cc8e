/*
 * Shows a list of videos fetched from the server and opens a player screen for the tapped one.
 * onCreate injects the views, wires the item click and calls getList, which runs a blocking GET on
 * a background thread and posts the raw response text to handler. The handler runs on the main
 * thread, parses the info/status/data envelope, appends entries to the shared list and binds a
 * MyListViewAdapter over that same list. The position handed to the click listener indexes that
 * list, so the list and the adapter's rows must stay in the same order.
 */
package com.talvalor.hjbm.ui.fragment.first.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.VideoListEntity;
import com.talvalor.hjbm.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class VideoList extends Activity implements OnClickListener {

	@ViewInject(R.id.video_list_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.video_list_imgv_call)
	private ImageView imgv_call;
	@ViewInject(R.id.video_list_listview)
	private ListView lv_video;
	@ViewInject(R.id.video_list_tv_error)
	private TextView tv_error;

	/**
	 * Shared by three users: the handler appends parsed entries, the adapter reads them and the
	 * item click listener indexes them by position. All three run on the main thread.
	 */
	private List<VideoListEntity> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_video_list);
		// 注入view和事件
		ViewUtils.inject(this);

		// Passes the clicked entry as the "entity" extra, which VideoListDetails reads back with
		// getSerializableExtra and casts to VideoListEntity.
		lv_video.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(VideoList.this,
						VideoListDetails.class);
				intent.putExtra("entity", list.get(position));
				startActivity(intent);
			}
		});

		// The list stays empty, and the ListView has no adapter, until the handler receives the
		// response.
		getList();
	}

	private void getList() {

		// The network call blocks, so it runs off the main thread. Views are only touched later in
		// handler, which gets the response through a Message.
		new Thread() {
			public void run() {
				String str = HttpUtils
						.getStringFromServerByGet("http://app-server.example/api/index/video_list");
				// obj carries the raw response text. what is left unset because this handler only
				// ever receives this one kind of message.
				Message m = new Message();
				m.obj = str;
				handler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * Built during construction on the main thread, so it binds to the main looper. handleMessage
	 * therefore runs there, which lets it change views and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.obj.toString().trim();
			Log.e("aa", str);
			// An empty body after trimming is treated as a network failure.
			if (str.equals("")) {
				Toast.makeText(VideoList.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(str);
					final String info = json.getString("info");
					final int status = json.getInt("status");

					// Status 0 means success with a data array. Any other status shows the
					// server's info text instead.
					switch (status) {
					case 0:

						JSONArray array = json.getJSONArray("data");
						// An empty data array reveals tv_error and sets no adapter. Otherwise
						// every element becomes a VideoListEntity, and getString throws
						// JSONException if id, image_url, title or video_url is missing, which
						// jumps to the catch below.
						if(array.length()==0){
							tv_error.setVisibility(View.VISIBLE);
						}else{
							tv_error.setVisibility(View.GONE);
							for (int i = 0; i < array.length(); i++) {
								VideoListEntity entity = new VideoListEntity();
								JSONObject temp = array.getJSONObject(i);
								entity.setId(temp.getString("id"));
								entity.setImage_url(temp.getString("image_url"));
								entity.setTitle(temp.getString("title"));
								entity.setVideo_url(temp.getString("video_url"));
								list.add(entity);
							}

							// The adapter wraps the shared list itself, so a clicked position
							// finds the same entry its row displays.
							lv_video.setAdapter(new MyListViewAdapter(list));
						}
						
						break;

					default:
						Toast.makeText(VideoList.this, info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					// If parsing fails partway, entries appended before the failure stay in list,
					// but no adapter is set for them.
					e.printStackTrace();
					Toast.makeText(VideoList.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	/**
	 * xUtils binds this method to both header images during ViewUtils.inject, in place of
	 * setOnClickListener calls.
	 */
	@OnClick(value = { R.id.video_list_imgv_return, R.id.video_list_imgv_call })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_list_imgv_return:
			finish();
			break;
		case R.id.video_list_imgv_call:
			// The dialog is shown first, and then its window content is replaced with
			// alertdialoglayout. Because of this, the title and buttons are looked up in the
			// dialog window rather than in the activity.
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.alertdialoglayout);
			TextView tv_title = (TextView) window
					.findViewById(R.id.alert_dialog_tv_title);
			Button bt_cancle = (Button) window
					.findViewById(R.id.alert_dialog_bt_cancle);
			Button bt_sure = (Button) window
					.findViewById(R.id.alert_dialog_bt_sure);
			tv_title.setText("拨打客服：100-0000-0000");
			bt_cancle.setText("取消");
			bt_sure.setText("拨打");

			bt_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			bt_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// requires the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:10000000000"));
					startActivity(intent);
					alertDialog.dismiss();
				}
			});

			break;

		default:
			break;
		}

	}

	// adapter
	public class MyListViewAdapter extends BaseAdapter {

		/**
		 * Holds the list reference passed in, which is the activity's own list.
		 */
		private List<VideoListEntity> entity;

		public MyListViewAdapter(List<VideoListEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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
			// Rows are recycled. A view is inflated and its children cached in a ViewHolder tag
			// only when convertView is null, and a recycled row reuses that tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(VideoList.this,
						R.layout.video_list_lv_item, null);
				vh.imgv_pic = (ImageView) convertView
						.findViewById(R.id.video_list_lv_item_imgv);
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.video_list_lv_item_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_title.setText(entity.get(position).getTitle());
			// BitmapUtils loads image_url into the row's image. A new instance is created each
			// time a row is bound.
			BitmapUtils bitmapUtils = new BitmapUtils(VideoList.this);
			bitmapUtils.display(vh.imgv_pic, entity.get(position)
					.getImage_url());

			return convertView;
		}

		class ViewHolder {
			ImageView imgv_pic;
			TextView tv_title;

		}
	}
}

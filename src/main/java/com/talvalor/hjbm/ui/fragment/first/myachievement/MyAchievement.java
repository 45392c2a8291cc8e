/*
 * Fetches the logged-in user's exam records and lists each record's id, creation time and score.
 * onCreate injects the views, builds the LoginShare and starts getList, which posts the user id on
 * a worker thread. The raw reply reaches the handler as a Message. The handler parses the JSON on
 * the main thread, toggles the error text and divider image, appends the entries to the shared
 * list and sets the adapter.
 */
package com.talvalor.hjbm.ui.fragment.first.myachievement;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.MyAchievementEntity;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAchievement extends Activity {

	/**
	 * Filled by the handler and handed by reference to the adapter, which reads it directly.
	 */
	private List<MyAchievementEntity> list = new ArrayList<MyAchievementEntity>();
	@ViewInject(R.id.my_achievement_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.my_achievement_lv)
	private ListView lv_my;
	@ViewInject(R.id.my_achievement_tv_error)
	private TextView tv_error;
	@ViewInject(R.id.my_achievement_imgv_line)
	private ImageView imgv_line;
	
	private List<BasicNameValuePair> params;
	private LoginShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_my_achievement);
		// Must follow setContentView so that the annotated ids resolve; otherwise the view fields
		// stay null.
		ViewUtils.inject(this);
		share = new LoginShare(this);
		// The reply is queued on the main looper and cannot be handled before onCreate returns, so
		// setting the listener after this call is still in time.
		getList();
		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 获得数据
	private void getList() {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid",share.getId()));
		// The request runs off the main thread because Android forbids network calls there; the
		// handler returns the result to the main thread.
		new Thread() {
			public void run() {
				MyHttpRequest httpRequest = new MyHttpRequest();
				String result = httpRequest
						.getHttpPost("http://app.example/api/study/my_examination",params);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 把结果转换成json格式，并显示列表
	private Handler handler = new Handler() {
		// Runs on the main thread, since the handler is bound to the creating thread's looper. A
		// reply that is blank after trim, or "-1" from a failed request, is treated as a network
		// error.
		public void handleMessage(android.os.Message msg) {
			String result = msg.obj.toString().trim();
			if (result.equals("") || result.equals("-1")) {
				Toast.makeText(MyAchievement.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsobj = new JSONObject(result);
					String info = jsobj.getString("info");
					int status = jsobj.getInt("status");
					// Only status 0 loads data; any other value toasts the server's info message.
					switch (status) {
					case 0:
						JSONArray darray = jsobj.getJSONArray("data");
						// An empty array shows the error text and hides the line image; a
						// non-empty one reverses both.
						if (darray.length() == 0) {
							tv_error.setVisibility(View.VISIBLE);
							imgv_line.setVisibility(View.GONE);
						}else{
							tv_error.setVisibility(View.GONE);
							imgv_line.setVisibility(View.VISIBLE);
							for (int i = 0; i < darray.length(); i++) {
								MyAchievementEntity entity = new MyAchievementEntity();
								JSONObject temp = darray.getJSONObject(i);
								entity.setId(temp.getString("id"));
								entity.setCreate_time(temp.getString("create_time"));
								// getString also accepts numeric JSON values, so a score of 85 is
								// stored as "85".
								entity.setScore(temp.getString("score"));
								list.add(entity);
							}
							lv_my.setAdapter(new MyListViewAdapter(list));
						}
						break;

					default:
						Toast.makeText(MyAchievement.this, info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyAchievement.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	public class MyListViewAdapter extends BaseAdapter {
		private List<MyAchievementEntity> entity;

		public MyListViewAdapter(List<MyAchievementEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// A null list is reported as zero rows.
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
			// A new row inflates the layout and caches its three TextViews in the tag; a recycled
			// row reuses them.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(MyAchievement.this,
						R.layout.my_achievement_lv_item, null);
				vh.tv_num = (TextView) convertView
						.findViewById(R.id.my_achievement_lv_item_tv_num);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.my_achievement_lv_item_tv_time);
				vh.tv_result = (TextView) convertView
						.findViewById(R.id.my_achievement_lv_item_tv_result);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The record's id fills the number column.
			vh.tv_num.setText(entity.get(position).getId());
			vh.tv_time.setText(entity.get(position).getCreate_time());
			vh.tv_result.setText(entity.get(position).getScore());
			return convertView;
		}

		class ViewHolder {
			TextView tv_num;
			TextView tv_time;
			TextView tv_result;

		}
	}

}

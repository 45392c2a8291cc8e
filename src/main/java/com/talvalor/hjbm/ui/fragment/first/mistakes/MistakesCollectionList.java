/*
 * Fetches the logged-in user's collected mistaken questions from the server and shows them as a
 * list of type and stem rows. onCreate injects the views, builds the LoginShare, sets the back and
 * row-click listeners, and then calls getCollection. getCollection posts the user id on a worker
 * thread and passes the raw reply string to the handler in a Message. The handler parses the JSON
 * on the main thread, appends the entries to the shared list and sets the adapter. Tapping a row
 * opens MistakesCollection with the row position as the "num" extra.
 */
package com.talvalor.hjbm.ui.fragment.first.mistakes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.MyCollectionEntity;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MistakesCollectionList extends Activity {

	/**
	 * Filled by the handler and passed by reference to the adapter, so the adapter reads this same
	 * list object.
	 */
	private List<MyCollectionEntity> list = new ArrayList<MyCollectionEntity>();

	@ViewInject(R.id.mistakes_collection_list_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.mistakes_collection_list_lv)
	private ListView lv_collection;
	@ViewInject(R.id.mistakes_collection_list_tv_no_data)
	private TextView tv_no_data;
	/**
	 * Rebuilt on each getCollection call and read by the worker thread for the request body.
	 */
	private List<BasicNameValuePair> params;
	private LoginShare share;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_mistakes_collection_list);
		// Must run after setContentView, because it looks up the @ViewInject ids in the inflated
		// layout; otherwise the view fields stay null and the listener calls below throw.
		ViewUtils.inject(this);
		share = new LoginShare(this);
		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(MistakesCollectionList.this,MistakesCollection.class);
				// The position is sent as a decimal string, so the third row gives "2", which is
				// its index in the order of the server's data array.
				i.putExtra("num", position+"");
				startActivity(i);
			}
		});
		// Runs last, so both listeners are in place before any reply is shown.
		getCollection();
	}

	//获得数据
	private void getCollection() {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid",share.getId()));
		// The request runs off the main thread because Android forbids network calls there; the
		// reply is returned through the handler because views may only be touched on the main
		// thread.
		new Thread() {
			public void run() {
				MyHttpRequest httpRequest = new MyHttpRequest();
				String result = httpRequest.getHttpPost(
						"http://app.example/api/theme/mistakes_collection",params);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 把结果转换成json格式，并显示各个问题列表
	private Handler handler = new Handler() {
		// Runs on the main thread, because the handler is bound to the looper of the thread that
		// creates the activity. A reply that is blank after trim, or "-1" from a failed request,
		// counts as a network error.
		public void handleMessage(android.os.Message msg) {
			String result = msg.obj.toString().trim();
			if (result.equals("") || result.equals("-1")) {
				Toast.makeText(MistakesCollectionList.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsobj = new JSONObject(result);
					String info = jsobj.getString("info");
					int status = jsobj.getInt("status");
					// Status 0 is the only success case; any other status shows the server's info
					// text as a toast.
					switch (status) {
					case 0:
						JSONArray darray = jsobj.getJSONArray("data");
						// With an empty array only the no-data text is shown, and no adapter is
						// set.
						if (darray.length() == 0) {
							tv_no_data.setVisibility(View.VISIBLE);
						}else{
							tv_no_data.setVisibility(View.GONE);
							for (int i = 0; i < darray.length(); i++) {
								MyCollectionEntity entity = new MyCollectionEntity();
								JSONObject temp = darray.getJSONObject(i);
								// getString throws JSONException for a missing key, which skips
								// the adapter call; entries parsed before that point stay in list.
								entity.setQuestion_number(temp.getString("question_number"));
								entity.setStem(temp.getString("stem"));
								entity.setType(temp.getString("type"));
								entity.setAnswer(temp.getString("answer"));
								entity.setContent(temp.getString("content"));
								entity.setStatus(temp.getString("status"));
								list.add(entity);
							}
							lv_collection.setAdapter(new MyListViewAdapter(list));
						}
						break;

					default:
						Toast.makeText(MistakesCollectionList.this, info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MistakesCollectionList.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	public class MyListViewAdapter extends BaseAdapter {
		private List<MyCollectionEntity> entity;

		public MyListViewAdapter(List<MyCollectionEntity> entity) {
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
			// A new row inflates the layout and caches its two TextViews in a ViewHolder stored as
			// the view's tag; a recycled row reuses that tag, so only the texts are reset.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(MistakesCollectionList.this,
						R.layout.my_collection_lv_item, null);
				vh.tv_type = (TextView) convertView
						.findViewById(R.id.my_collection_lv_item_tv_type);
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.my_collection_lv_item_tv_title);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_type.setText(entity.get(position).getType());
			vh.tv_title.setText(entity.get(position).getStem());
			return convertView;
		}

		class ViewHolder {
			TextView tv_type;
			TextView tv_title;

		}
	}

}

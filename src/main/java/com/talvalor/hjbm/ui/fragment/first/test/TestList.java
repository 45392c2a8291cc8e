/*
 * Shows the exam list for the logged-in user and routes each tap according to the entry's status.
 * getList adds the user id from LoginShare to params, then posts them on a background thread. The
 * main-thread handler parses the status/info/data envelope, switches between the empty-state text
 * and the divider, and fills list for the adapter. On a tap, status "0" opens TestListDetails with
 * id and title, and "1" opens TestResult with desc.
 */
package com.talvalor.hjbm.ui.fragment.first.test;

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
import com.talvalor.hjbm.entity.TestListEntity;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestList extends Activity {

	@ViewInject(R.id.test_list_listview) private ListView lv_test;
	@ViewInject(R.id.test_list_imgv_return) private ImageView imgv_return;
	/**
	 * tv_error is shown only when the data array is empty; imgv_line is shown only when it has
	 * entries.
	 */
	@ViewInject(R.id.test_list_tv_error) private TextView tv_error;
	@ViewInject(R.id.test_list_imgv_line) private ImageView imgv_line;
	@ViewInject(R.id.test_list_imgv_call) private ImageView imgv_call;
	
	/**
	 * share is created in onCreate before getList, which reads the user id from it.
	 */
	private LoginShare share;
	/**
	 * This holds the POST form fields; getList adds uid to it, and the worker thread reads the
	 * same list.
	 */
	private List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
	/**
	 * This is filled by the handler on status 0, and the adapter and the tap listener both index
	 * into it by row position.
	 */
	private List<TestListEntity> list=new ArrayList<TestListEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_test_list);
		ViewUtils.inject(this);
		// This must run before getList, because getList calls share.getId().
		share=new LoginShare(this);
		imgv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TestList.this.finish();
			}
		});
		
		lv_test.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String status=list.get(position).getStatus();
				
				// Only "0" and "1" are handled; an entry with any other status does nothing when
				// tapped.
				if (status.equals("0")) {
					Intent i=new Intent(TestList.this,TestListDetails.class);
					i.putExtra("data_id", list.get(position).getId());
					i.putExtra("title", list.get(position).getTitle());
					startActivity(i);
				}else if (status.equals("1")) {
					Intent i=new Intent(TestList.this, TestResult.class);
					i.putExtra("desc", list.get(position).getDesc());
					startActivity(i);
				}
			}
		});
		
		
		getList();
		
	}
	
	private void getList(){
		// uid is added before the thread starts, so the request always carries it.
		params.add(new BasicNameValuePair("uid", share.getId()));
		new Thread(){
			public void run() {
				MyHttpRequest request=new MyHttpRequest();
				// The POST runs off the UI thread, and its response string travels back as
				// Message.obj.
				String s=request.getHttpPost("http://server.example/api/study/examination_list", params);
				Message m=new Message();
				m.obj=s;
				handler.sendMessage(m);
			};
		}.start();
	}
	
	/**
	 * Created on the main thread as a field, so handleMessage runs on the UI thread, where views
	 * are changed.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String s=msg.obj.toString().trim();
			// Both an empty response and the literal "-1" count as a network error, and neither is
			// parsed.
			if (s.equals("") || s.equals("-1")) {
				Toast.makeText(TestList.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				
				try {
					JSONObject o=new JSONObject(s);
					String info=o.getString("info");
					int status=o.getInt("status");
					// Only status 0 is success; any other status shows the server's info text.
					switch (status) {
					case 0:
						JSONArray arr=o.getJSONArray("data");
						// An empty array shows the empty-state text and attaches no adapter, so
						// the list stays blank.
						if (arr.length()==0) {
							tv_error.setVisibility(View.VISIBLE);
							imgv_line.setVisibility(View.GONE);
						}else{
							tv_error.setVisibility(View.GONE);
							imgv_line.setVisibility(View.VISIBLE);
							for (int i = 0; i < arr.length(); i++) {
								TestListEntity entity=new TestListEntity();
								JSONObject temp=arr.getJSONObject(i);
								entity.setId(temp.getString("id"));
								entity.setTitle(temp.getString("title"));
								entity.setExamination_time(temp.getString("examination_time"));
								entity.setStatus(temp.getString("status"));
								// Every item must carry all five keys; a missing one throws
								// JSONException, and the failure toast below is shown.
								entity.setDesc(temp.getString("desc"));
								list.add(entity);
								
							}
							lv_test.setAdapter(new MyListViewAdapter(list));
						}
						break;

					default:
						Toast.makeText(TestList.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TestList.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	public class MyListViewAdapter extends BaseAdapter{
		private List<TestListEntity> entity;
		public MyListViewAdapter(List<TestListEntity> entity){
			this.entity=entity;
		}

		@Override
		public int getCount() {
			return entity==null?0:entity.size();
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
			ViewHolder vh;
			if (convertView==null) {
				vh=new ViewHolder();
				convertView=View.inflate(TestList.this, R.layout.test_list_lv_item, null);
				vh.tv_title=(TextView) convertView.findViewById(R.id.test_list_lv_item_tv_title);
				vh.tv_time=(TextView) convertView.findViewById(R.id.test_list_lv_item_tv_time);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder) convertView.getTag();
			}
			vh.tv_title.setText(entity.get(position).getTitle());
			// examination_time is shown as a duration with a time label and a minutes unit; for
			// example, "30" is shown as 30 minutes.
			vh.tv_time.setText("时间 ： "+entity.get(position).getExamination_time()+"分钟");
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_title;
			TextView tv_time;
		}
		
	}
}

/*
 * Loads a list of test-pattern types from the server and shows their titles in a list; tapping a
 * row opens SpecialTest for that type. A background thread does the GET and posts the raw response
 * as a Message to handler_type. handler_type parses a JSON envelope of status, info and data,
 * fills list_type and attaches the adapter. list_type is shared by the handler, the adapter and
 * the click listener, so a row's position is also its index in list_type.
 */
package com.talvalor.hjbm.ui.fragment.first.specialtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.talvalor.hjbm.entity.TestPatternTypeEntity;
import com.talvalor.hjbm.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialList extends Activity {

	
	/**
	 * These fields are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.special_list_lv) private ListView type_lv;
	@ViewInject(R.id.special_list_imgv_return) private ImageView imgv_return;
	
	
	/**
	 * Only handler_type adds to this list, and only on status 0; until then it is empty and no
	 * adapter is attached.
	 */
	private List<TestPatternTypeEntity> list_type=new ArrayList<TestPatternTypeEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_special_list);
		// This must come after setContentView, because injection looks the ids up in the inflated
		// layout; the listeners below would otherwise be set on null views.
		ViewUtils.inject(this);
		
		imgv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SpecialList.this.finish();
			}
		});
		
		// This returns at once; the list stays empty until the response reaches handler_type.
		getTypeList();
		
		type_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i=new Intent(SpecialList.this,SpecialTest.class);
				// The tapped entity's id and title travel as the extras "id" and "name".
				i.putExtra("id", list_type.get(position).getId());
				i.putExtra("name", list_type.get(position).getTitle());
				startActivity(i);
			}
		});
		
	}
	
	/**
	 * The adapter keeps a reference to the list it is given, not a copy; getCount treats a null
	 * list as zero rows.
	 */
	public class MyListViewAdapter extends BaseAdapter{
		private List<TestPatternTypeEntity> entity;
		public MyListViewAdapter(List<TestPatternTypeEntity> entity){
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
			// A row is inflated only when nothing is recycled; the ViewHolder kept in the tag lets
			// a reused row skip findViewById.
			if (convertView==null) {
				vh=new ViewHolder();
				convertView=View.inflate(SpecialList.this, R.layout.special_list_lv_item, null);
				vh.tv_type=(TextView) convertView.findViewById(R.id.special_list_lv_item_tv_type);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder) convertView.getTag();
			}
			vh.tv_type.setText(entity.get(position).getTitle());
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_type;
		}
		
	}
	
	private void getTypeList(){
		new Thread(){
			public void run() {
				// The blocking GET runs off the UI thread, and its result travels back as
				// Message.obj.
				String s=HttpUtils.getStringFromServerByGet("http://server.example/api/theme/type_list");
				Message m=new Message();
				m.obj=s;
				handler_type.sendMessage(m);
			};
		}.start();
	}
	
	/**
	 * Created in a field initializer while the Activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private Handler handler_type=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String s=msg.obj.toString().trim();
			Log.e("aa", s);
			// A response that trims to empty is reported as a network error, without any parsing.
			if (s.equals("")) {
				Toast.makeText(SpecialList.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				
				try {
					// Any missing key ("info", "status", "data", or an item's "id"/"title") or
					// text that is not JSON throws JSONException, which is handled by the catch
					// below.
					JSONObject o=new JSONObject(s);
					String info=o.getString("info");
					int status=o.getInt("status");
					// Only status 0 is success; any other status shows the server's info text as a
					// toast.
					switch (status) {
					case 0:
						JSONArray arr=o.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							TestPatternTypeEntity entity=new TestPatternTypeEntity();
							JSONObject temp=arr.getJSONObject(i);
							entity.setId(temp.getString("id"));
							entity.setTitle(temp.getString("title"));
							list_type.add(entity);
						}
						// Entries are appended to list_type, and a new adapter over that same list
						// is attached.
						type_lv.setAdapter(new MyListViewAdapter(list_type));
						break;

					default:
						Toast.makeText(SpecialList.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SpecialList.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

}

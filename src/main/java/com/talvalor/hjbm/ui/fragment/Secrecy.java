/*
 * Shows a list of type-5 entries fetched from the server and opens a detail screen for a tapped
 * entry. It also offers logged-in users a call dialog. onResume calls getList only while the
 * shared list is empty. getList posts the request on a worker thread and hands the raw reply to
 * handler_list, which parses the JSON into FirstTwoEntity objects and rebinds the ListView on the
 * handler's thread. The list field is the one store read by the item-click listener and by every
 * adapter built here, so click positions match the rows shown.
 */
package com.talvalor.hjbm.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.FirstTwoEntity;
import com.talvalor.hjbm.ui.LoginActivity;
import com.talvalor.hjbm.ui.fragment.firsttwo.FirstTwoDetails;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保密信息
 */
public class Secrecy extends Fragment implements View.OnClickListener{
	/**
	 * Holds the stored login state; isLogin treats an empty id as logged out.
	 */
	private LoginShare share;
	/**
	 * Form fields for the request; getList rebuilds them before the worker thread reads them.
	 */
	private List<BasicNameValuePair> params;
	/**
	 * Entries loaded so far. Every MyListViewAdapter created here is given this same list rather
	 * than a copy of it.
	 */
	private List<FirstTwoEntity> list=new ArrayList<FirstTwoEntity>();
	
	@ViewInject(R.id.secrecy_imgv_call)
	private ImageView imgv_call;
	@ViewInject(R.id.secrecy_lv)
	private ListView lv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.activity_secrecy, null);
		// Must run before lv is touched below: the annotated fields stay null until ViewUtils
		// fills them from v and binds the @OnClick handler.
		ViewUtils.inject(this, v);
		share=new LoginShare(getActivity());
		
		// position indexes list directly, which is correct because the adapter is built over this
		// same list.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent(getActivity(),FirstTwoDetails.class);
				i.putExtra("entity", list.get(position));
				// Passes the same type value that getList sends to the server.
				i.putExtra("type", "5");
				startActivity(i);
			}
		});
		// A recreated view shows the entries already loaded, since onResume skips the fetch then.
		lv.setAdapter(new MyListViewAdapter(list));
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning from the detail screen keeps the loaded entries with no new request. A reply
		// whose status is not 0, or whose status is 0 with an empty data array, leaves list empty,
		// so each later resume sends the request again.
		if(list.size()==0){
			getList();
		}
	}
	
	private void getList() {
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "5"));
		// The blocking POST runs off the main thread; its result reaches the views only through
		// handler_list.
		new Thread(){
			public void run() {
				MyHttpRequest httpRequest=new MyHttpRequest();
				String result=httpRequest.getHttpPost("http://api.example/api/army/army_list", params);
				Message m=new Message();
				// An empty response string or "-1" is read as a network error in handleMessage.
				m.obj=result;
				// Parsing and view updates happen in handleMessage on the handler's thread, not on
				// this worker.
				handler_list.sendMessage(m);
			};
		}.start();
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the fragment and delivers messages there.
	 */
	private Handler handler_list=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The user may have left before the reply arrived.
			if(getActivity()==null)
				return;
			// trim makes a whitespace-only reply count as empty.
			String s=msg.obj.toString().trim();
			if(s.equals("")||s.equals("-1")){
				Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject o=new JSONObject(s);
					// info is read before status, so a reply without an info key throws a
					// JSONException even when its status is 0.
					String info=o.getString("info");
					int status=o.getInt("status");
					// Status 0 means success. Any other status shows the server's info text and
					// adds nothing, leaving list empty.
					switch(status){
					case 0:
						JSONArray arr=o.getJSONArray("data");
						// Each element must have id, title, create_time and source keys. If one is
						// missing, getString throws and control jumps to the catch.
						for(int i=0;i<arr.length();i++){
							FirstTwoEntity entity=new FirstTwoEntity();
							JSONObject temp=arr.getJSONObject(i);
							entity.setId(temp.getString("id"));
							entity.setTitle(temp.getString("title"));
							entity.setCreate_time(temp.getString("create_time"));
							entity.setSource(temp.getString("source"));
							// Entries are appended; only a malformed reply clears them. This
							// relies on getList() running only while list is empty.
							list.add(entity);
						}
						// A new adapter over the same list makes the ListView redraw with the
						// added rows.
						lv.setAdapter(new MyListViewAdapter(list));
						break;
					default:
						Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Drops a partly read reply so the next resume fetches again.
					list.clear();
					Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * xUtils binds this method to the call icon during ViewUtils.inject.
	 */
	@OnClick({R.id.secrecy_imgv_call})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.secrecy_imgv_call:
			// A logged-out user goes to the login screen instead of seeing the dialog.
			if(isLogin()){
				// show() runs first, and the custom layout is then set on the dialog's window, so
				// that layout is what appears.
				final AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).create();
				alertDialog.show();
				Window w=alertDialog.getWindow();
				w.setContentView(R.layout.alertdialoglayout);
				TextView tv_title=(TextView) w.findViewById(R.id.alert_dialog_tv_title);
				Button bt_cancle=(Button) w.findViewById(R.id.alert_dialog_bt_cancle);
				Button bt_sure=(Button) w.findViewById(R.id.alert_dialog_bt_sure);
				tv_title.setText("咨询电话：555-0100");
				bt_cancle.setText("取消");
				bt_sure.setText("拨打");
				bt_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				bt_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call without a dialer confirmation and needs the
						// CALL_PHONE permission; the dialog closes after the call activity is
						// launched.
						Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:555-0100"));
						startActivity(intent);
						alertDialog.dismiss();
					}
				});
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		}
	}
	
	/**
	 * Relies on share, which onCreateView sets, so it must not run before the view exists.
	 */
	private boolean isLogin(){
		return !share.getId().equals("");
	}
	
	/**
	 * Binds rows from the list it is given; the item-click listener reads entries by position from
	 * list, not through getItem.
	 */
	public class MyListViewAdapter extends BaseAdapter{
		private List<FirstTwoEntity> entity;
		
		public MyListViewAdapter(List<FirstTwoEntity> entity) {
			this.entity=entity;
		}
		
		@Override
		public int getCount() {
			// A null list shows no rows.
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
			// A row is inflated only when there is no recycled view; its ViewHolder tag saves
			// repeating the findViewById lookups on reuse.
			if(convertView==null){
				vh=new ViewHolder();
				convertView=View.inflate(getActivity(), R.layout.first_two_lv_item, null);
				vh.tv_title=(TextView) convertView.findViewById(R.id.first_two_lv_item_tv);
				vh.tv_source=(TextView) convertView.findViewById(R.id.first_two_lv_item_tv_source);
				vh.tv_time=(TextView) convertView.findViewById(R.id.first_two_lv_item_tv_time);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			vh.tv_title.setText(entity.get(position).getTitle());
			vh.tv_source.setText(entity.get(position).getSource());
			vh.tv_time.setText(entity.get(position).getCreate_time());
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_title;
			TextView tv_source;
			TextView tv_time;
		}
	}
}

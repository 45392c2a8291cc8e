/*
 * Fetches one list of entries for request type "2" and shows each with a title, time, source,
 * picture and a top badge. onCreate injects the views and calls getList, which shows a loading
 * dialog and posts the request on a worker thread. The worker hands the raw reply to handler_news
 * as a Message. handler_news parses the JSON into list_news and attaches MyListViewAdapter over
 * that same list. A row click opens FirstOneDetails with the entity at the clicked position, so
 * the order of list_news must match the rows.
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
 * 保密常识
 */
public class SecretyCommonSense extends Activity {

	/**
	 * Both injected fields stay null until ViewUtils.inject runs in onCreate, which has to come
	 * after setContentView so the ids resolve in the inflated layout.
	 */
	@ViewInject(R.id.secrety_common_sense_imgv_return)private ImageView imgv_return;
	@ViewInject(R.id.secrety_common_sense_lv)private ListView lv;
	/**
	 * Request form fields, rebuilt by getList and read by the worker thread it starts.
	 */
	private List<BasicNameValuePair> params;
	
	/**
	 * Filled only by handler_news and shared by reference with the adapter and the click listener,
	 * so a row position and a list index are the same.
	 */
	private List<FirstOneEntity> list_news=new ArrayList<FirstOneEntity>();
	/**
	 * Created and shown in getList, then dismissed in every branch of handler_news.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secrety_common_sense);
		ViewUtils.inject(this);
		imgv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The reply arrives later through handler_news, so the click listener below is in place
		// before any row exists.
		getList();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent(SecretyCommonSense.this, FirstOneDetails.class);
				i.putExtra("entity", list_news.get(position));
				// The same "2" is sent as the request type in getList.
				i.putExtra("type", "2");
				startActivity(i);
			}
		});
	}
	
	/**
	 * Shows the loading dialog, then posts type=2 to the list endpoint off the main thread; the
	 * result only comes back through handler_news, never as a return value.
	 */
	private void getList() {
		dialog=createLoadingDialog(this);
		dialog.show();
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "2"));
		new Thread(){
			// Android does not allow network calls on the main thread, so the request runs on this
			// worker thread.
			public void run() {
				MyHttpRequest http=new MyHttpRequest();
				String str=http.getHttpPost("http://news.example/api/index/case_list", params);
				// The raw reply string travels in obj to handler_news, which turns it into rows.
				Message m=new Message();
				m.obj=str;
				handler_news.sendMessage(m);
			};
		}.start();
	}
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may update views and the dialog.
	 */
	private Handler handler_news=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// An empty or whitespace-only reply, or "-1", is treated as a network failure.
			String st = msg.obj.toString().trim();
			if (st.equals("") || st.equals("-1")) { 
				Toast.makeText(SecretyCommonSense.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}else{
				try {
					JSONObject json=new JSONObject(st);
					// Both keys are required: if "info" or "status" is missing, getString or
					// getInt throws and the catch below shows the load-failed toast.
					String info=json.getString("info");
					int status=json.getInt("status");
					// Status 0 is the only success case; any other value shows the server's info
					// text as a toast.
					switch (status) {
					case 0:
						JSONArray jsonarr=json.getJSONArray("data");
						// Each element needs all six keys; a missing one throws mid-loop into the
						// catch, after the elements before it were already added to list_news.
						for (int i = 0; i < jsonarr.length(); i++) {
							FirstOneEntity fe=new FirstOneEntity();
							JSONObject js_details=jsonarr.getJSONObject(i);
							fe.setId(js_details.getString("id"));
							fe.setImage_url(js_details.getString("image_url"));
							fe.setTitle(js_details.getString("title"));
							fe.setCreate_time(js_details.getString("create_time"));
							fe.setSource(js_details.getString("source"));
							fe.setTop(js_details.getString("top"));
							list_news.add(fe);
						}
						// The adapter holds list_news itself, not a copy, so the click listener
						// and the rows read the same data.
						lv.setAdapter(new MyListViewAdapter(list_news));
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
						Toast.makeText(SecretyCommonSense.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(SecretyCommonSense.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	/**
	 * Builds a dialog that shows the loading_dialog layout with its img view running
	 * loading_animation; it is only created here, and the caller shows and dismisses it.
	 */
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);  
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);  
		// The dialog's content is the dialog_view layout, sized to fill its parent under the
		// loading_dialog style.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}
	
	/**
	 * Binds each FirstOneEntity to a journalism_lv_item row; a null list gives zero rows.
	 */
	public class MyListViewAdapter extends BaseAdapter{
		private List<FirstOneEntity> entity;
		public MyListViewAdapter(List<FirstOneEntity> entity) {
			this.entity=entity;
		}

		@Override
		public int getCount() {
			return entity==null ? 0 : entity.size();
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
			// Views are inflated and looked up once per new row; the holder kept in the tag lets
			// recycled rows skip findViewById.
			if(convertView==null){
				vh=new ViewHolder();
				convertView=View.inflate(SecretyCommonSense.this, R.layout.journalism_lv_item, null);
				vh.imgv_pic=(ImageView) convertView.findViewById(R.id.journalism_lv_item_imgv);
				vh.tv_content=(TextView) convertView.findViewById(R.id.journalism_lv_item_tv_content);
				vh.tv_time=(TextView) convertView.findViewById(R.id.journalism_lv_item_tv_time);
				vh.tv_source=(TextView) convertView.findViewById(R.id.journalism_lv_item_tv_source);
				vh.tv_count=(TextView) convertView.findViewById(R.id.journalism_lv_item_tv_chatcount);
				vh.imgv_top=(ImageView) convertView.findViewById(R.id.journalism_lv_item_imgv_top);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			// Only the exact string "1" shows the top badge; the else branch must hide it because
			// a recycled row may still show it from an earlier item.
			if (entity.get(position).getTop().equals("1")) {
				vh.imgv_top.setVisibility(View.VISIBLE);
			}else{
				vh.imgv_top.setVisibility(View.GONE);
			}
			vh.tv_content.setText(entity.get(position).getTitle());
			vh.tv_time.setText(entity.get(position).getCreate_time());
			vh.tv_source.setText(entity.get(position).getSource());
			// BitmapUtils.display loads the picture at image_url into the row's ImageView; it runs
			// on every call so a recycled row gets the new item's picture.
			BitmapUtils bitmapUtils=new BitmapUtils(SecretyCommonSense.this);
			bitmapUtils.display(vh.imgv_pic, entity.get(position).getImage_url());
			return convertView;
		}
		/**
		 * Caches a row's child views so getView finds them once per inflated row.
		 */
		class ViewHolder{
			ImageView imgv_pic;
			TextView tv_content;
			TextView tv_time;
			TextView tv_source;
			TextView tv_count; 
			ImageView imgv_top;
		}
	}
}

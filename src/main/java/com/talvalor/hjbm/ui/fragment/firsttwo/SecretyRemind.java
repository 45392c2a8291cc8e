/*
 * Shows a paged list of FirstTwoEntity items requested with type "4", one page per request, from
 * the same endpoint SecretyManager uses. getList shows a loading dialog and posts the type and
 * page on a worker thread. handler_list, on the main thread, appends each non-empty page to list,
 * rebuilds the adapter, restores the scroll position and advances page. Coming to rest on the last
 * row starts the next load with lv disabled until handler_list enables it again. Tapping a row
 * opens FirstTwoDetails with that item and type "4".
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保密提醒
 */
public class SecretyRemind extends Activity {

	/**
	 * Both fields are filled by ViewUtils.inject, which needs the layout set by setContentView
	 * first.
	 */
	@ViewInject(R.id.secrety_remind_lv)private ListView lv;
	@ViewInject(R.id.secrety_remind_imgv_return)private ImageView imgv_return;
	private List<BasicNameValuePair> params;
	private Dialog dialog;
	/**
	 * Page number sent with the next request, starting at 1; only a parsed, non-empty page moves
	 * it on, so any failure or empty reply repeats the same page on the next load.
	 */
	private int page=1;
	/**
	 * Every page received so far, in order; the adapter and the click listener read it by the same
	 * positions.
	 */
	private List<FirstTwoEntity> list=new ArrayList<FirstTwoEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secrety_remind);
		ViewUtils.inject(this);
		imgv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loads page 1; every later page is started by the scroll listener.
		getList();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent(SecretyRemind.this, FirstTwoDetails.class);
				// Row position indexes list directly, because the adapter is built over list
				// itself.
				i.putExtra("entity", list.get(position));
				// The same "4" is sent as the request type in getList.
				i.putExtra("type", "4");
				startActivity(i);
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a scroll that has come to rest is checked, so one stop sends at most one
				// request.
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					//判断是否滚到最后一行
					if (view.getLastVisiblePosition()==view.getCount()-1) {
						// Clicks are blocked while the page loads. Every branch of handler_list
						// turns them back on.
						lv.setEnabled(false);
						getList();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
	}
	
	/**
	 * Builds a fresh loading dialog and form on each call, sending type 4 and the current page;
	 * page is advanced only by handler_list.
	 */
	private void getList() {
		dialog=createLoadingDialog(this);
		dialog.show();
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "4"));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		new Thread(){
			// Runs the request off the main thread and passes the raw reply to handler_list in
			// msg.obj.
			public void run() {
				MyHttpRequest http=new MyHttpRequest();
				String str=http.getHttpPost("http://news.example/api/army/army_list", params);
				Message m=new Message();
				m.obj=str;
				handler_list.sendMessage(m);
			};
		}.start();
	}
	
	/**
	 * Constructed with the activity on the main thread, so handleMessage may touch views; each
	 * branch dismisses the dialog and turns lv back on.
	 */
	private Handler handler_list=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// An empty or whitespace-only reply, or "-1", is treated as a network failure.
			String st = msg.obj.toString().trim();
			if (st.equals("") || st.equals("-1")) {
				Toast.makeText(SecretyRemind.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				lv.setEnabled(true);
			}else{
				try {
					JSONObject json=new JSONObject(st);
					String info=json.getString("info");
					// If "info" or "status" is absent, the JSONException goes to the catch; status
					// 0 means data, and any other value shows info to the user.
					int status=json.getInt("status");
					switch (status) {
					case 0:
						//lv第一个显示的position值  
						int count=list.size();
						// count holds the size before this page, which is the position of the
						// first new row: 15 old rows means the new ones start at 15.
						JSONArray jsonarr=json.getJSONArray("data");
						if (jsonarr.length()!=0) {
							// An element without one of the five keys throws partway through;
							// earlier items stay in list and page stays unchanged.
							for (int i = 0; i < jsonarr.length(); i++) {
								FirstTwoEntity fe=new FirstTwoEntity();
								JSONObject js_details=jsonarr.getJSONObject(i);
								fe.setId(js_details.getString("id"));
								fe.setTitle(js_details.getString("title"));
								fe.setCreate_time(js_details.getString("create_time"));
								fe.setSource(js_details.getString("source"));
								fe.setTop(js_details.getString("top"));
								list.add(fe);
							}
							//当前可见的item数量
							int visibleCount=lv.getChildCount();
							// The child count was taken before this call, while the old rows were
							// still showing; a new adapter returns the list to its top, so
							// setSelection below restores the place.
							lv.setAdapter(new MyListViewAdapter(list));
							lv.setEnabled(true);
							// For the first page count is 0, so the list opens at its top.
							if(count==0){
						           lv.setSelection(count);      
						    }else{
						           // Keeps the first new row at the bottom of the screen. With 20
						           // old rows and 8 visible, the selection is 13, so rows 13 to 20 are shown.
						           lv.setSelection(count-visibleCount+1);     
						     }
							// Incremented only here, after a page arrived with items.
							page= page+1; 
						}else{
							// An empty data array means there are no more pages, and page
							// stays as it is.
							Toast.makeText(SecretyRemind.this, "没有更多内容", Toast.LENGTH_SHORT).show();
							lv.setEnabled(true);
						}
						dialog.dismiss();
						break;
					default:
						Toast.makeText(SecretyRemind.this, info, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						lv.setEnabled(true);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					lv.setEnabled(true);
					Toast.makeText(SecretyRemind.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	/**
	 * Builds the animated loading dialog from loading_dialog and loading_animation; it returns the
	 * dialog unshown.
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
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}
	
	/**
	 * Shows FirstTwoEntity items as first_two_lv_item rows; with a null list it reports no rows.
	 */
	public class MyListViewAdapter extends BaseAdapter{
		private List<FirstTwoEntity> entity;
		public MyListViewAdapter(List<FirstTwoEntity> entity) {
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
			// A new row is inflated and its four child views found once; recycled rows reuse them
			// through the tag.
			if(convertView==null){
				vh=new ViewHolder();
				convertView=View.inflate(SecretyRemind.this, R.layout.first_two_lv_item, null);
				vh.tv_title=(TextView) convertView.findViewById(R.id.first_two_lv_item_tv);
				vh.imgv_top=(ImageView) convertView.findViewById(R.id.first_two_lv_item_imgv_top);
				vh.tv_source=(TextView) convertView.findViewById(R.id.first_two_lv_item_tv_source);
				vh.tv_time=(TextView) convertView.findViewById(R.id.first_two_lv_item_tv_time);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			vh.tv_title.setText(entity.get(position).getTitle());
			// Only "1" shows the top badge; hiding it in the else branch keeps a recycled row from
			// keeping an earlier item's badge.
			if (entity.get(position).getTop().equals("1")) {
				vh.imgv_top.setVisibility(View.VISIBLE);
			}else{
				vh.imgv_top.setVisibility(View.GONE);
			}
			vh.tv_source.setText(entity.get(position).getSource());
			vh.tv_time.setText(entity.get(position).getCreate_time());
			return convertView;
		}
		
		/**
		 * Per-row cache of the child views, stored in the row's tag.
		 */
		class ViewHolder{
			TextView tv_title;
			ImageView imgv_top;
			TextView tv_source;
			TextView tv_time;
		}
	}
}

/*
 * Lists items of type "1" page by page and opens FirstTwoDetails for a tapped row. getList shows
 * the loading dialog, builds params with the current page and posts them on a background thread.
 * handler_list runs on the main thread: it parses the reply, appends entities to list, rebinds the
 * adapter and advances page. When scrolling stops at the last row, the listener disables the
 * ListView and calls getList again. Every branch of handler_list re-enables the list, so a later
 * scroll can request the next page.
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
 * 法律法规界面
 */
public class LawAndRegulations extends Activity {

	@ViewInject(R.id.law_and_regulations_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.law_and_regulations_lv)
	private ListView lv;

	/**
	 * Collects every loaded page in request order. Row positions index into it both for taps and
	 * for the adapter.
	 */
	private List<FirstTwoEntity> list = new ArrayList<FirstTwoEntity>();
	private Dialog dialog;
	private List<BasicNameValuePair> params;

	/**
	 * page is the value sent as "page". It starts at 1 and only advances after a non-empty
	 * page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_and_regulations);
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
				// The tapped entity goes as a Serializable extra together with type "1", which
				// FirstTwoDetails uses to choose its header title.
				Intent i = new Intent(LawAndRegulations.this,
						FirstTwoDetails.class);
				i.putExtra("entity", list.get(position));
				i.putExtra("type", "1");
				startActivity(i);
			}
		});

		// 滑动到底部自动加载下一页
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once scrolling stops with the last row visible. For example, with 20 rows
				// getCount() - 1 is 19, so the next page is requested when position 19 is the last
				// visible row.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// The list stays disabled until handler_list handles the reply.
					lv.setEnabled(false);
					getList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void getList() {
		// 进度条
		dialog = createLoadingDialog(LawAndRegulations.this);
		dialog.show();

		// params is rebuilt on each call so that "page" carries the current page.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("page", page + ""));
		new Thread() {
			@Override
			public void run() {
				MyHttpRequest mhr = new MyHttpRequest();
				String result = mhr
						.getHttpPost(
								"http://service.example/api/army/army_list",
								params);
				Message m = new Message();
				m.obj = result;
				handler_list.sendMessage(m);
			}
		}.start();
	}

	/**
	 * The Handler is created with the activity on the main thread, so this code may touch the
	 * ListView and the dialog.
	 */
	private Handler handler_list = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = msg.obj.toString().trim();
			if (result.equals("") || result.equals("-1")) {
				Toast.makeText(LawAndRegulations.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				lv.setEnabled(true);
			} else {
				try {
					JSONObject o = new JSONObject(result);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						// count is the row count before this page is appended. It is used below to
						// keep the view near where the old rows ended.
						int count = list.size();

						JSONArray arr = o.getJSONArray("data");
						if (arr.length() != 0) {
							for (int i = 0; i < arr.length(); i++) {
								FirstTwoEntity entity = new FirstTwoEntity();
								JSONObject temp = arr.getJSONObject(i);
								entity.setId(temp.getString("id"));
								entity.setTitle(temp.getString("title"));
								entity.setCreate_time(temp
										.getString("create_time"));
								entity.setSource(temp.getString("source"));
								entity.setTop(temp.getString("top"));
								list.add(entity);
							}
							int visibleCount = lv.getChildCount();
							// A fresh adapter is set over the same list. This rebinds every row
							// and resets the scroll position, which is why setSelection follows.
							lv.setAdapter(new MyListViewAdapter(list));
							lv.setEnabled(true);
							// The first page has count 0, so the list starts at the top.
							// Otherwise, with 10 old rows and 8 visible children the selection is
							// 10 - 8 + 1 = 3, so rows 3 to 10 show: the last old row and the first
							// new one.
							if (count == 0) {
								lv.setSelection(count);
							} else {
								lv.setSelection(count - visibleCount + 1);
							}
							page++;
						} else {
							// An empty data array leaves list and the adapter as they were. It
							// only shows a toast and re-enables the list.
							Toast.makeText(LawAndRegulations.this, "没有更多内容",
									Toast.LENGTH_SHORT).show();
							lv.setEnabled(true);
						}
						dialog.dismiss();
						break;
					default:
						// Any non-zero status shows the server's info text. The list and the page
						// counter stay unchanged.
						Toast.makeText(LawAndRegulations.this, info,
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						lv.setEnabled(true);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					lv.setEnabled(true);
					Toast.makeText(LawAndRegulations.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	/**
	 * Builds the full-screen loading dialog with its animated image without showing it. getList
	 * shows it and handler_list dismisses it.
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

	/**
	 * Binds rows by position into first_two_lv_item views. It keeps the list reference it is
	 * given, so rows appended to list appear once handler_list sets a new adapter.
	 */
	public class MyListViewAdapter extends BaseAdapter {

		private List<FirstTwoEntity> entity;

		public MyListViewAdapter(List<FirstTwoEntity> entity) {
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
			// A row is inflated only when no recycled view is offered. Its child views are cached
			// in a ViewHolder tag so that recycled rows skip findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(LawAndRegulations.this,
						R.layout.first_two_lv_item, null);
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.first_two_lv_item_tv);
				// 置顶
				vh.imgv_top = (ImageView) convertView
						.findViewById(R.id.first_two_lv_item_imgv_top);
				vh.tv_source = (TextView) convertView
						.findViewById(R.id.first_two_lv_item_tv_source);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.first_two_lv_item_tv_time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_title.setText(entity.get(position).getTitle());
			// 置顶
			if (entity.get(position).getTop().equals("1")) {
				vh.imgv_top.setVisibility(View.VISIBLE);
			} else {
				vh.imgv_top.setVisibility(View.GONE);
			}
			vh.tv_source.setText(entity.get(position).getSource());
			vh.tv_time.setText(entity.get(position).getCreate_time());

			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			ImageView imgv_top;
			TextView tv_source;
			TextView tv_time;
		}
	}

}

/*
 * Shows a paged list of type "3" entries fetched from the server and loads the next page when the
 * user scrolls to the bottom. getList posts the type and current page on a worker thread and hands
 * the raw reply to handler_list. handler_list runs on the main thread, parses the reply, appends
 * to list and rebuilds the adapter. The list view is disabled while a request is in flight and
 * re-enabled on every reply path, so another bottom scroll cannot start an overlapping request.
 * Tapping a row opens FirstTwoDetails with that entry.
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

// 保密科技
public class SectetyTechnology extends Activity
{
	@ViewInject(R.id.sectety_technology_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.sectety_technology_lv)
	private ListView lv;

	/**
	 * Replaced on each getList call; every reply path in handler_list dismisses whichever dialog
	 * is current.
	 */
	private Dialog dialog;

	private List<BasicNameValuePair> params;
	/**
	 * Next page to request; starts at 1 and advances only after a reply that carries at least one
	 * item, so an empty page is asked for again on the next bottom scroll.
	 */
	private int page = 1;

	/**
	 * Accumulates all pages in order; row positions from the ListView index straight into it.
	 */
	private List<FirstTwoEntity> list = new ArrayList<FirstTwoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sectety_technology);
		ViewUtils.inject(this);

		imgv_return.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// The first page is requested here; the listeners below act only on later user input.
		getList();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Intent i = new Intent(SectetyTechnology.this,
						FirstTwoDetails.class);
				// Position maps directly into list because the adapter is always built over this
				// same list.
				i.putExtra("entity", list.get(position));
				i.putExtra("type", "3");
				startActivity(i);
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// Fires only when the final row is on screen, e.g. 10 items loaded and item 9
					// visible; disabling the view blocks further triggers until handler_list
					// re-enables it.
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						lv.setEnabled(false);
						getList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{

			}
		});

	}

	/**
	 * Created on the main thread, so replies posted from the worker thread are handled there and
	 * may touch views. An empty or "-1" reply is treated as a network error.
	 */
	private Handler handler_list = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			String result = msg.obj.toString().trim();

			if (result.equals("") || result.equals("-1"))
			{
				Toast.makeText(SectetyTechnology.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				lv.setEnabled(true);
			} else
			{
				try
				{
					JSONObject object = new JSONObject(result);
					String info = object.getString("info");
					int status = object.getInt("status");
					switch (status)
					{
						case 0:
							// Size before appending, used below to place the scroll position where
							// the new rows begin.
							int count = list.size();
							JSONArray array = object.getJSONArray("data");
							if (array.length() == 0)
							{
								Toast.makeText(SectetyTechnology.this, "没有更多内容",
										Toast.LENGTH_SHORT).show();
								lv.setEnabled(true);
							} else
							{
								for (int i = 0; i < array.length(); i++)
								{
									FirstTwoEntity entity = new FirstTwoEntity();

									JSONObject item = array.getJSONObject(i);
									entity.setId(item.getString("id"));
									entity.setTitle(item.getString("title"));
									entity.setCreate_time(item
											.getString("create_time"));
									entity.setSource(item.getString("source"));
									entity.setTop(item.getString("top"));
									list.add(entity);
								}
								// Child count is read before the adapter is replaced, because
								// setAdapter rebuilds the rows.
								int visibleCount = lv.getChildCount();
								lv.setAdapter(new MyListViewAdapter(list));
								lv.setEnabled(true);
								if (count == 0)
								{
									lv.setSelection(count);
								} else
								{
									// Scrolls so the first new row just appears: with 10 old items
									// and 6 rows on screen, selection is 10 - 6 + 1 = 5, showing
									// items 5 through 10.
									lv.setSelection(count - visibleCount + 1);
								}
								page++;
							}
							dialog.dismiss();
							break;
						// Any non-zero status shows the server's info text and leaves page
						// unchanged.
						default:
							Toast.makeText(SectetyTechnology.this, info, Toast.LENGTH_SHORT)
									.show();
							dialog.dismiss();
							lv.setEnabled(true);
							break;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					dialog.dismiss();
					lv.setEnabled(true);
					Toast.makeText(SectetyTechnology.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	private void getList()
	{
		dialog = createLoadingDialog(SectetyTechnology.this);
		dialog.show();

		params = new ArrayList<BasicNameValuePair>();
		// Type is fixed at "3"; page is sent as its decimal string.
		params.add(new BasicNameValuePair("type", "3"));
		params.add(new BasicNameValuePair("page", page + ""));

		new Thread()
		{
			public void run()
			{
				MyHttpRequest request = new MyHttpRequest();
				String result = request.getHttpPost(
						"http://app.example/api/army/army_list", params);
				Message message = new Message();
				message.obj = result;
				handler_list.sendMessage(message);
			}

		}.start();
	}

	/**
	 * Binds rows over the list it is given, recycling row views through ViewHolder tags.
	 */
	public class MyListViewAdapter extends BaseAdapter
	{
		private List<FirstTwoEntity> entity;

		public MyListViewAdapter(List<FirstTwoEntity> list)
		{
			this.entity = list;
		}

		@Override
		public int getCount()
		{
			return entity == null ? 0 : entity.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		class ViewHolder
		{
			TextView tv_title;
			ImageView imgv_top;
			TextView tv_source;
			TextView tv_time;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh;
			if (convertView == null)
			{
				vh = new ViewHolder();
				convertView = View.inflate(SectetyTechnology.this,
						R.layout.first_two_lv_item, null);

				vh.tv_title = (TextView) convertView
						.findViewById(R.id.first_two_lv_item_tv);
				vh.imgv_top = (ImageView) convertView
						.findViewById(R.id.first_two_lv_item_imgv_top);
				vh.tv_source = (TextView) convertView
						.findViewById(R.id.first_two_lv_item_tv_source);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.first_two_lv_item_tv_time);

				convertView.setTag(vh);
			} else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_title.setText(entity.get(position).getTitle());
			// Visibility is set both ways because a recycled row may still show the marker from an
			// earlier item.
			if (entity.get(position).getTop().equals("1"))
			{
				vh.imgv_top.setVisibility(View.VISIBLE);
			} else
			{
				vh.imgv_top.setVisibility(View.GONE);
			}
			vh.tv_source.setText(entity.get(position).getSource());
			vh.tv_time.setText(entity.get(position).getCreate_time());

			return convertView;
		}
	}

	/**
	 * Builds a styled dialog holding an animated image; the animation starts at creation, and the
	 * caller decides when to show and dismiss it.
	 */
	public static Dialog createLoadingDialog(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}

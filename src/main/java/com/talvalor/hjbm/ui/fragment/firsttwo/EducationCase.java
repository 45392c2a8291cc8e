/*
 * Lists education cases fetched from the server and opens FirstOneDetails for the tapped one.
 * getList shows a loading dialog, posts type 3 on a background thread and hands the raw response
 * to handler_news on the main thread. The handler parses the info/status/data envelope, fills
 * list_news, sets the adapter and dismisses the dialog on every path. Item clicks pass the entity
 * together with type "3", which FirstOneDetails uses to pick its header title. createLoadingDialog
 * builds the animated waiting dialog shown while the request runs.
 */
package com.talvalor.hjbm.ui.fragment.firsttwo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

@SuppressLint("HandlerLeak")
public class EducationCase extends Activity {

	@ViewInject(R.id.education_case_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.education_case_lv)
	private ListView lv;
	/**
	 * Created and shown in getList, then dismissed by handler_news on every outcome. The handler
	 * therefore relies on getList having run first.
	 */
	private Dialog dialog;
	private List<FirstOneEntity> list_news = new ArrayList<FirstOneEntity>();
	/**
	 * Built on the main thread before the worker thread starts, and then read by that worker.
	 */
	private List<BasicNameValuePair> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_case);
		ViewUtils.inject(this);
		imgv_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The request starts before the item listener is set. This order is harmless because
		// results only arrive later, through the handler.
		getList();
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(EducationCase.this,FirstOneDetails.class);
				i.putExtra("entity", list_news.get(position));
				// Type "3" selects the education-case title in FirstOneDetails. It matches the
				// type that getList posts.
				i.putExtra("type", "3");
				startActivity(i);
			}
		});
	}

	private void getList() {
		dialog = createLoadingDialog(this);
		dialog.show();
		// 获取请求参数
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "3"));
		// The POST blocks, so it runs off the main thread. The response reaches the UI only
		// through handler_news.
		new Thread() {
			public void run() {
				String str = MyHttpRequest
						.getHttpPost(
								"http://app-server.example/api/index/case_list",
								params);
				Message m = new Message();
				m.obj = str;
				handler_news.sendMessage(m);
			}
		}.start();

	}

	private Handler handler_news = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.obj.toString().trim();
			// Either an empty body or the literal text -1 counts as a network failure.
			if (str.equals("") || str.equals("-1")) {
				Toast.makeText(EducationCase.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				try {
					JSONObject json = new JSONObject(str);
					final String info = json.getString("info");
					final int status = json.getInt("status");

					// Status 0 appends every element of data to list_news, and a missing key
					// throws JSONException, which goes to the catch. Any other status shows info.
					switch (status) {
					case 0:
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							FirstOneEntity entity = new FirstOneEntity();
							JSONObject temp = array.getJSONObject(i);
							entity.setImage_url(temp.getString("image_url"));
							entity.setTitle(temp.getString("title"));
							entity.setId(temp.getString("id"));
							entity.setCreate_time(temp.getString("create_time"));
							entity.setSource(temp.getString("source"));
							entity.setTop(temp.getString("top"));
							list_news.add(entity);
						}

						// The adapter wraps list_news itself, so a clicked position indexes the
						// same entry its row shows. Every branch of this handler ends by
						// dismissing the dialog.
						lv.setAdapter(new MyListViewAdapter(list_news));
						dialog.dismiss();
						break;

					default:
						Toast.makeText(EducationCase.this, info,
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(EducationCase.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 等待框
	public static Dialog createLoadingDialog(Context context) {

		// Inflates loading_dialog and starts loading_animation on its img view. Only the
		// dialog_view LinearLayout is then set as the dialog's content, filling the dialog in both
		// directions.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

		// loading_dialog.xml中的ImageView
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		// The loading_dialog style supplies the dialog's look. The caller is still responsible for
		// showing and dismissing it.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

		return loadingDialog;
	}

	// adapter
	public class MyListViewAdapter extends BaseAdapter {

		private List<FirstOneEntity> entity;

		public MyListViewAdapter(List<FirstOneEntity> entity) {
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
			// A view is inflated and its six children cached in a ViewHolder tag only when no
			// recycled row is offered.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(EducationCase.this,
						R.layout.journalism_lv_item, null);
				vh.imgv_pic = (ImageView) convertView
						.findViewById(R.id.journalism_lv_item_imgv);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.journalism_lv_item_tv_content);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.journalism_lv_item_tv_time);
				vh.tv_source = (TextView) convertView
						.findViewById(R.id.journalism_lv_item_tv_source);
				vh.tv_count = (TextView) convertView
						.findViewById(R.id.journalism_lv_item_tv_chatcount);
				vh.imgv_top = (ImageView) convertView
						.findViewById(R.id.journalism_lv_item_imgv_top);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// A top value of "1" shows the pin image and any other value hides it. Both branches
			// are needed because a recycled row keeps the visibility from the previous row it
			// showed.
			if (entity.get(position).getTop().equals("1")) {
				vh.imgv_top.setVisibility(View.VISIBLE);
			} else {
				vh.imgv_top.setVisibility(View.GONE);
			}
			vh.tv_content.setText(entity.get(position).getTitle());
			vh.tv_time.setText(entity.get(position).getCreate_time());
			vh.tv_source.setText(entity.get(position).getSource());
			// BitmapUtils loads image_url into the row image. A new instance is created for each
			// bound row.
			BitmapUtils bitmapUtils = new BitmapUtils(EducationCase.this);
			bitmapUtils.display(vh.imgv_pic, entity.get(position)
					.getImage_url());
			// 设置listview的item具体控件的显示逻辑
			return convertView;
		}

		class ViewHolder {
			ImageView imgv_pic;
			TextView tv_content;
			TextView tv_time;
			TextView tv_source;
			TextView tv_count;
			ImageView imgv_top;
		}
	}

}

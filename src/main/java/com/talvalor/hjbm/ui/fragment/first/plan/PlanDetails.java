/*
 * Shows one study plan's detail screen. On creation it posts the plan id and the user id from
 * LoginShare on a background thread, and the reply returns through a main-thread Handler that
 * fills a video list and a pager of test questions. The video and theme buttons switch between two
 * sibling panes. Each question page is built in TestAdapter.instantiateItem from a
 * PlanDetailsThemeEntity, with an answer button and add/cancel collection buttons whose requests
 * follow the same thread-then-Handler path. list_video and list_theme are shared by reference with
 * the adapters and click listeners.
 */
package com.talvalor.hjbm.ui.fragment.first.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.PlanDetailsThemeEntity;
import com.talvalor.hjbm.entity.PlanDetailsVideoEntity;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;
import com.talvalor.hjbm.util.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a "data_id" string extra in its launching Intent. Views are touched only on the main
 * thread, while each network call runs on its own Thread.
 */
public class PlanDetails extends Activity implements View.OnClickListener{
	/**
	 * ViewUtils.inject fills every ViewInject field in onCreate; before that call they are null.
	 */
	@ViewInject(R.id.plan_details_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.plan_details_imgv_right)
	private ImageView imgv_right;
	@ViewInject(R.id.plan_details_imgv_left)
	private ImageView imgv_left;
	@ViewInject(R.id.plan_details_bt_video)
	private Button bt_video;
	@ViewInject(R.id.plan_details_bt_theme)
	private Button bt_theme;
	
	/**
	 * Its current item drives the tv_num counter and the enabled state of the two arrows.
	 */
	@ViewInject(R.id.plan_details_viewpager)
	private MyViewPager test_viewpage;
	@ViewInject(R.id.plan_details_listview)
	private ListView lv_video;
	
	@ViewInject(R.id.plan_details_ll_video)
	private LinearLayout ll_video;
	@ViewInject(R.id.plan_details_ll_theme)
	private LinearLayout ll_theme;
	
	@ViewInject(R.id.plan_details_tv_num)
	private TextView tv_num;
	@ViewInject(R.id.plan_details_tv_error)
	private TextView tv_error;
	
	/**
	 * Rebuilt on each getDetails call on the main thread, then read by that call's worker thread.
	 */
	private List<BasicNameValuePair> params;
	private LoginShare share;
	
	/**
	 * Filled only by handler on a status-0 reply and handed by reference to the adapters, so
	 * positions used by the click listeners match adapter positions.
	 */
	private List<PlanDetailsVideoEntity> list_video = new ArrayList<PlanDetailsVideoEntity>();
	private List<PlanDetailsThemeEntity> list_theme = new ArrayList<PlanDetailsThemeEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_plan_details);
		
		// Must follow setContentView, because inject looks the annotated ids up in the inflated
		// layout; it also binds the OnClick method.
		ViewUtils.inject(this);
		// Must exist before getDetails, which reads the user id from it.
		share = new LoginShare(this);
		
		Intent i = getIntent();
		String data_id = i.getStringExtra("data_id");
		
		lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads list_video by position rather than the adapter's getItem, which returns
				// null.
				Intent i = new Intent(PlanDetails.this,PlanDetailsVideoDetails.class);
				i.putExtra("entity", list_video.get(position));
				startActivity(i);
			}
		});
		// The request is asynchronous, so both lists stay empty and the panes unfilled until
		// handler runs.
		getDetails(data_id);
		
		test_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int arg0) {
				// Shows a 1-based number: page index 2 displays "第3题".
				int num = test_viewpage.getCurrentItem() + 1;
				tv_num.setText("第"+num+"题");
				// Index 0 blanks the left arrow to white and disables it; the last index does the
				// same to the right arrow. The first test wins, so with one question only the left
				// arrow is turned off.
				if(test_viewpage.getCurrentItem() == 0){
					imgv_left.setImageResource(R.color.white);
					imgv_left.setEnabled(false);
					imgv_right.setImageResource(R.drawable.arrowright);
					imgv_right.setEnabled(true);
				}else if(test_viewpage.getCurrentItem() == list_theme.size()-1){
					imgv_left.setImageResource(R.drawable.arrowleft);
					imgv_left.setEnabled(true);
					imgv_right.setImageResource(R.color.white);
					imgv_right.setEnabled(false);
				}else{
					imgv_left.setImageResource(R.drawable.arrowleft);
					imgv_left.setEnabled(true);
					imgv_right.setImageResource(R.drawable.arrowright);
					imgv_right.setEnabled(true);
				}
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
	}
	/**
	 * Builds the form, then posts it on a new thread and hands the raw reply string to handler.
	 */
	private void getDetails(final String data_id){
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("data_id", data_id));
		params.add(new BasicNameValuePair("uid", share.getId()));
		new Thread(){

			@Override
			public void run() {
				MyHttpRequest request = new MyHttpRequest();
				// Runs off the main thread because the post blocks until the reply arrives; the
				// string is passed on unparsed.
				String string = request.getHttpPost("http://service.example/api/study/plan_view", params);
				Message m = new Message();
				m.obj = string;
				// handler was created with the activity on the main thread, so its handleMessage
				// runs there and may update views.
				handler.sendMessage(m);
			}
			
		}.start();
	}
	
	/**
	 * Parses the plan reply. Status 0 fills both lists and sets the adapters; any other status
	 * shows the server's info text.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String string = msg.obj.toString().trim();
			// An empty reply, or "-1" from a failed request, is treated as a network failure.
			if(string.equals("") || string.equals("-1")){
				Toast.makeText(PlanDetails.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(string);
					// The "info" field is read before the status check, so a reply without it
					// throws. The catch block logs and toasts, and both lists stay empty.
					String info = jsonObject.getString("info");
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						
						// Each video object needs id, image_url, title and video_url, and each
						// theme object all seven fields read below. A missing field throws,
						// leaving only the entries already added in the lists.
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray video = data.getJSONArray("video");
						for(int i = 0; i < video.length(); i++){
							PlanDetailsVideoEntity entity = new PlanDetailsVideoEntity();
							JSONObject object = video.getJSONObject(i);
							entity.setId(object.getString("id"));
							entity.setImage_url(object.getString("image_url"));
							entity.setTitle(object.getString("title"));
							entity.setVideo_url(object.getString("video_url"));
							list_video.add(entity);
						}
						// The adapter is set after the loop, so the list shows every parsed video
						// at once.
						lv_video.setAdapter(new VideoListViewAdapter(list_video));
						
						JSONArray theme = data.getJSONArray("theme");
						for(int i = 0; i < theme.length(); i++){
							PlanDetailsThemeEntity entity = new PlanDetailsThemeEntity();
							JSONObject object = theme.getJSONObject(i);
							entity.setContent(object.getString("content"));
							entity.setCount(object.getString("count"));
							entity.setQuestion_number(object.getString("question_number"));
							entity.setStem(object.getString("stem"));
							entity.setType(object.getString("type"));
							entity.setStatus(object.getString("status"));
							entity.setAnswer(object.getString("answer"));
							list_theme.add(entity);
						}
						test_viewpage.setAdapter(new TestAdapter(list_theme));
						// Keeping every page alive stops the pager from destroying and rebuilding
						// pages, which would drop checked boxes and revealed answers.
						test_viewpage.setOffscreenPageLimit(list_theme.size());
						break;

					default:
						Toast.makeText(PlanDetails.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PlanDetails.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
	};
	/**
	 * Latest add-collection form; each call replaces it.
	 */
	private List<BasicNameValuePair> add_collection;
	/**
	 * Only a "-1" reply gets feedback. Other replies are parsed, but no branch changes the screen,
	 * since the buttons were already swapped when tapped.
	 */
	private Handler handler_add = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String string = msg.obj.toString().trim();
			if(string.equals("-1"))
			{
				Toast.makeText(PlanDetails.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(string);
					String info = jsonObject.getString("info");
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						
						break;
						
						default:
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	/**
	 * Sends the tapped question's question_number under the "data_id" key, together with the user
	 * id.
	 */
	private void addcollection(final String question_number){
		add_collection = new ArrayList<BasicNameValuePair>();
		add_collection.add(new BasicNameValuePair("data_id", question_number));
		add_collection.add(new BasicNameValuePair("uid", share.getId()));
		// Each thread sends the list built for its own tap, even if a second tap replaces the field.
		final List<BasicNameValuePair> form = add_collection;
		new Thread(){

			@Override
			public void run() {
				MyHttpRequest request = new MyHttpRequest();
				String string = request.getHttpPost("http://service.example/api/theme/add_collection", form);
				Message m = new Message();
				m.obj = string;
				handler_add.sendMessage(m);
				
			}
			
		}.start();
	}
	/**
	 * Latest cancel-collection form; each call replaces it.
	 */
	private List<BasicNameValuePair> cancel_collection;
	/**
	 * Handles cancel replies the same way handler_add handles add replies.
	 */
	private Handler handler_cancel = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String string = msg.obj.toString().trim();
			if(string.equals("-1"))
			{
				Toast.makeText(PlanDetails.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(string);
					String info = jsonObject.getString("info");
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						
						break;
						
						default:
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	private void cancelcollection(final String question_number){
		cancel_collection = new ArrayList<BasicNameValuePair>();
		cancel_collection.add(new BasicNameValuePair("data_id", question_number));
		cancel_collection.add(new BasicNameValuePair("uid", share.getId()));
		// Captured so each thread posts its own form, as in addcollection.
		final List<BasicNameValuePair> form = cancel_collection;
		new Thread(){

			@Override
			public void run() {
				MyHttpRequest request = new MyHttpRequest();
				String string = request.getHttpPost("http://service.example/api/theme/cancel_collection", form);
				Message m = new Message();
				m.obj = string;
				handler_cancel.sendMessage(m);
			}
			
		}.start();
	}
	/**
	 * xUtils binds this method from the annotation when inject runs. An id added to the annotation
	 * needs a matching case below.
	 */
	@OnClick({R.id.plan_details_imgv_return,R.id.plan_details_bt_video,R.id.plan_details_bt_theme,R.id.plan_details_imgv_left,R.id.plan_details_imgv_right})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_details_imgv_return:
			finish();
			break;
		case R.id.plan_details_bt_video://切换到视频界面
			// Only one pane is visible at a time. The selected tab's text turns black_deep and the
			// other tab's turns white.
			ll_video.setVisibility(View.VISIBLE);
			ll_theme.setVisibility(View.GONE);
			bt_video.setTextColor(getResources().getColor(R.color.black_deep));
			bt_theme.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.plan_details_bt_theme://切换到测试界面
			ll_video.setVisibility(View.GONE);
			ll_theme.setVisibility(View.VISIBLE);
			bt_video.setTextColor(getResources().getColor(R.color.white));
			bt_theme.setTextColor(getResources().getColor(R.color.black_deep));
			break;
		case R.id.plan_details_imgv_left://负1
			// Steps one page. onPageSelected then updates the counter and disables the arrow at
			// either end.
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() - 1);
			break;
		case R.id.plan_details_imgv_right://正1
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}
	//视频适配器
	public class VideoListViewAdapter extends BaseAdapter{
		
		/**
		 * In this screen this is list_video itself.
		 */
		private List<PlanDetailsVideoEntity> entity;
		public VideoListViewAdapter(List<PlanDetailsVideoEntity> entity) {
			this.entity = entity;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return entity == null ? 0 : entity.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return null and 0; the item-click listener in onCreate reads
			// list_video by position, so it does not rely on them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled row reuses the ViewHolder in its tag and skips inflation and
			// findViewById. A new row stores its holder for later reuse.
			if(convertView == null)
			{
				vh = new ViewHolder();
				convertView = View.inflate(PlanDetails.this, R.layout.video_list_lv_item, null);
				vh.imgv_pic = (ImageView) convertView.findViewById(R.id.video_list_lv_item_imgv);
				vh.tv_title = (TextView) convertView.findViewById(R.id.video_list_lv_item_tv);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_title.setText(entity.get(position).getTitle());
			// A BitmapUtils is created for each row and asked to load that entry's image_url into
			// the row's ImageView.
			BitmapUtils bitmapUtils  = new BitmapUtils(PlanDetails.this);
			bitmapUtils.display(vh.imgv_pic, entity.get(position).getImage_url());
			return convertView;
		}
		class ViewHolder{
			ImageView imgv_pic;
			TextView tv_title;
		}
		
	}
	//上下题切换适配器
	public class TestAdapter extends PagerAdapter{
		/**
		 * In this screen this is list_theme itself, which the collection listeners also index.
		 */
		private  List<PlanDetailsThemeEntity> entity;
		public TestAdapter(List<PlanDetailsThemeEntity> entity) {
			this.entity = entity;
		}
		
		@Override
		public int getCount() {
			return entity == null ? 0 : entity.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity check
			// matches a page to its key.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With the offscreen limit set to the question count, pages are removed here only if
			// the pager drops them.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Relies on the child order in order_test_vp_item: title at 0, five option rows A–E at
			// 1–5 (each a CheckBox then a TextView), answer text at 6 and the button row at 8.
			// Reordering the layout breaks these casts.
			LinearLayout ll = (LinearLayout) View.inflate(PlanDetails.this, R.layout.order_test_vp_item, null);
			final TextView tv_title = (TextView) ll.getChildAt(0);
			final LinearLayout ll_a = (LinearLayout) ll.getChildAt(1);
			final CheckBox cb_a = (CheckBox) ll_a.getChildAt(0);
			final TextView tv_a = (TextView) ll_a.getChildAt(1);
			final LinearLayout ll_b = (LinearLayout) ll.getChildAt(2);
			final CheckBox cb_b = (CheckBox) ll_b.getChildAt(0);
			final TextView tv_b = (TextView) ll_b.getChildAt(1);
			final LinearLayout ll_c = (LinearLayout) ll.getChildAt(3);
			final CheckBox cb_c = (CheckBox) ll_c.getChildAt(0);
			final TextView tv_c = (TextView) ll_c.getChildAt(1);
			final LinearLayout ll_d = (LinearLayout) ll.getChildAt(4);
			final CheckBox cb_d = (CheckBox) ll_d.getChildAt(0);
			final TextView tv_d = (TextView) ll_d.getChildAt(1);
			final LinearLayout ll_e = (LinearLayout) ll.getChildAt(5);
			final CheckBox cb_e = (CheckBox) ll_e.getChildAt(0);
			final TextView tv_e = (TextView) ll_e.getChildAt(1);
			final TextView jianda = (TextView) ll.getChildAt(6);
			LinearLayout ll_bt = (LinearLayout) ll.getChildAt(8);
			Button bt_answer = (Button) ll_bt.getChildAt(0);
			TextView tv_number = (TextView) ll_bt.getChildAt(1);
			final Button bt_add_collection = (Button) ll_bt.getChildAt(2);
			final Button bt_cancel_collection = (Button) ll_bt.getChildAt(3);
			// Status "0" shows the add button and "1" the cancel button; any other value leaves
			// both as inflated.
			if(entity.get(position).getStatus().equals("0")){
				bt_add_collection.setVisibility(View.VISIBLE);
				bt_cancel_collection.setVisibility(View.GONE);
			}else if(entity.get(position).getStatus().equals("1")){
				bt_add_collection.setVisibility(View.GONE);
				bt_cancel_collection.setVisibility(View.VISIBLE);
			}
			// Index 2 of ten questions reads "3/10".
			tv_number.setText(position + 1 + "/" + entity.size());
			// Final copy for the listeners below, which run after this method returns.
			final int itemPosition = position;
			tv_title.setText(position + 1 + ". " + entity.get(position).getStem());
			// Turns a quoted, bracketed list into options: ["x","y"] loses its quotes to give
			// [x,y], the first and last characters are cut to give x,y, and split yields x and y.
			String content = entity.get(position).getContent().replace("\"", "");
			final String[] options = content.substring(1, content.length() - 1).split(",");
			// Split on commas; only the fill-in branches use these pieces, as a count and as
			// texts.
			final String[] answers = entity.get(position).getAnswer().split(",");
			final String type = entity.get(position).getType();
			// For single choice, the option count decides which rows show: three options fill A–C
			// and hide D and E. Counts outside 1 to 5 change no rows.
			if(type.equals("单选")){
				jianda.setText("");
				if(options.length == 5){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					tv_e.setText(options[4]);
				}else if(options.length == 4){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					ll_e.setVisibility(View.GONE);
				}else if(options.length == 3){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(options.length == 2){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(options.length ==1){
					tv_a.setText(options[0]);
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
				// Checking one box unchecks the other four. Each unchecked box then fires its own
				// listener with false, which does nothing, so the listeners do not loop.
				cb_a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							cb_a.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_d.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_e.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
						}
					}
				});
			}else if(type.equals("多选")){
				jianda.setText("");
				if(options.length == 5){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					tv_e.setText(options[4]);
				}else if(options.length == 4){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					ll_e.setVisibility(View.GONE);
				}else if(options.length == 3){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(options.length == 2){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(options.length == 1){
					tv_a.setText(options[0]);
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
			}else  if(type.equals("判断")){
				// True/false uses the first two options and hides C–E. The paired listeners keep
				// at most one of A and B checked.
				tv_a.setText(options[0]);
				tv_b.setText(options[1]);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
				cb_a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							cb_b.setChecked(false);
						}
					}
				});
				cb_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							cb_a.setChecked(false);
						}
					}
				});
				jianda.setText("");
			}else if(type.equals("填空")){
				// For fill-in, every box is disabled and checked as a fixed marker. The number of
				// answers, not options, decides the rows: "x,y,z" keeps A–C. The answer texts are
				// written into the rows when the answer button is tapped.
				cb_a.setEnabled(false);
				cb_a.setChecked(true);
				cb_b.setEnabled(false);
				cb_b.setChecked(true);
				cb_c.setEnabled(false);
				cb_c.setChecked(true);
				cb_d.setEnabled(false);
				cb_d.setChecked(true);
				cb_e.setEnabled(false);
				cb_e.setChecked(true);
				jianda.setText("");
				if(answers.length == 5){
					
				}else if(answers.length == 4){
					ll_e.setVisibility(View.GONE);
				}else if(answers.length == 3){
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(answers.length == 2){
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(answers.length == 1){
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);					
					ll_d.setVisibility(View.GONE);					
					ll_e.setVisibility(View.GONE);					
				}
			}else if(type.equals("简答")){
				// Short answer hides all option rows; only the jianda text is used, and the answer
				// button fills it.
				ll_a.setVisibility(View.GONE);
				ll_b.setVisibility(View.GONE);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
			}
			// Shows the stored answer in the form that fits this question's type.
			bt_answer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//点击答案
					if(type.equals("单选")){
						// Clears all five boxes, then checks the one whose letter equals the whole
						// answer. Checking it also fires its exclusive listener. Any answer other
						// than one letter from A to E leaves all boxes unchecked.
						String yes = entity.get(itemPosition).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);
						cb_c.setChecked(false);
						cb_d.setChecked(false);
						cb_e.setChecked(false);
						if(yes.equals("A")){
							cb_a.setChecked(true);
						}else if(yes.equals("B")){
							cb_b.setChecked(true);
						}else if(yes.equals("C")){
							cb_c.setChecked(true);
						}else if(yes.equals("D")){
							cb_d.setChecked(true);
						}else if(yes.equals("E")){
							cb_e.setChecked(true);
						}
					}else if(type.equals("多选")){
						String yes = entity.get(itemPosition).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);
						cb_c.setChecked(false);
						cb_d.setChecked(false);
						cb_e.setChecked(false);
						// Each letter is tested on its own with contains, so "A,C" checks A and C.
						if(yes.contains("A")){
							cb_a.setChecked(true);
						}
						if(yes.contains("B")){
							cb_b.setChecked(true);
						}
						if(yes.contains("C")){
							cb_c.setChecked(true);
						}
						if(yes.contains("D")){
							cb_d.setChecked(true);
						}
						if(yes.contains("E")){
							cb_e.setChecked(true);
						}
					}else if(type.equals("判断")){
						String yes = entity.get(itemPosition).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);
						if(yes.equals("A")){
							cb_a.setChecked(true);
						}else if(yes.equals("B")){
							cb_b.setChecked(true);
						}
					}else if(type.equals("填空")){
						jianda.setText("");
						// Writes the answers over the row texts and hides the same rows as when
						// the page was built.
						if(answers.length == 5){
							tv_a.setText(answers[0]);
							tv_b.setText(answers[1]);
							tv_c.setText(answers[2]);
							tv_d.setText(answers[3]);
							tv_e.setText(answers[4]);
						}else if(answers.length == 4){
							tv_a.setText(answers[0]);
							tv_b.setText(answers[1]);
							tv_c.setText(answers[2]);
							tv_d.setText(answers[3]);
							ll_e.setVisibility(View.GONE);
						}else if(answers.length == 3){
							tv_a.setText(answers[0]);
							tv_b.setText(answers[1]);
							tv_c.setText(answers[2]);
							ll_d.setVisibility(View.GONE);
							ll_e.setVisibility(View.GONE);
						}else if(answers.length == 2){
							tv_a.setText(answers[0]);
							tv_b.setText(answers[1]);
							ll_c.setVisibility(View.GONE);
							ll_d.setVisibility(View.GONE);
							ll_e.setVisibility(View.GONE);
						}else if(answers.length ==1){
							tv_a.setText(answers[0]);
							ll_b.setVisibility(View.GONE);
							ll_c.setVisibility(View.GONE);
							ll_d.setVisibility(View.GONE);
							ll_e.setVisibility(View.GONE);
						}
					}else if(type.equals("简答")){
						// Short answer shows the whole answer string.
						jianda.setText(entity.get(itemPosition).getAnswer());
					}
				}
			});
			// Both collection buttons read list_theme, the list this adapter holds, at the
			// captured index.
			bt_add_collection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//收藏
					addcollection(list_theme.get(itemPosition).getQuestion_number());
					// The buttons swap at once, before the server replies, and stay swapped
					// whatever it answers.
					bt_add_collection.setEnabled(false);
					bt_add_collection.setVisibility(View.GONE);
					bt_cancel_collection.setEnabled(true);
					bt_cancel_collection.setVisibility(View.VISIBLE);
				}
			});
			bt_cancel_collection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//取消收藏
					cancelcollection(list_theme.get(itemPosition).getQuestion_number());
					// Reverses the add swap, so the user can toggle repeatedly, and each tap sends
					// its own request.
					bt_cancel_collection.setEnabled(false);
					bt_cancel_collection.setVisibility(View.GONE);
					bt_add_collection.setEnabled(true);
					bt_add_collection.setVisibility(View.VISIBLE);
				}
			});
			// PagerAdapter requires the page to be added to the container before it is returned as
			// the key.
			container.addView(ll);
			test_viewpage.setObjectForPosition(ll, position);
			return ll;
		}
		@Override
		public Parcelable saveState() {
			// Returning null leaves the pager no adapter state to save or restore.
			return null;
		}
	}
}

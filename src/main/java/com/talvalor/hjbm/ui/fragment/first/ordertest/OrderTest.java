/*
 * Runs an ordered practice quiz. onCreate shows a loading dialog and starts a background POST for
 * the user's questions; handler parses the JSON reply into list and seeds list_shown with up to
 * five of them. A TestAdapter over list_shown feeds the pager, and each forward page selection
 * appends one more question from list, so the shown list grows as the user moves on. Each page
 * fills or hides its option rows by question type and count, and a button reveals the stored
 * answer. Favorite buttons post add or cancel requests on worker threads, whose replies come back
 * through their own handlers on the main thread.
 */
package com.talvalor.hjbm.ui.fragment.first.ordertest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.TestPatternEntity;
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
 * 顺序练习题主界面
 */
public class OrderTest extends Activity implements View.OnClickListener {
	
	@ViewInject(R.id.order_test_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.order_test_imgv_left)
	private ImageView imgv_left;
	@ViewInject(R.id.order_test_imgv_right)
	private ImageView imgv_right;
	@ViewInject(R.id.order_test_tv_num)
	private TextView tv_num;
	@ViewInject(R.id.order_test_viewpager)
	private MyViewPager test_viewpage;//viewpager控件
	/**
	 * Starts at 6 because the first five questions are shown at load, so list index location-1 is
	 * the next question to append.
	 */
	private int location=6;//动态添加item子项的位置参考值
	private int number_po=1;//记录当前页卡子项位置+1的值
	/**
	 * Created only when the question list arrives with status 0 and stays null until then; the
	 * page listener that calls notifyDataSetChanged only fires once the pager has an adapter.
	 */
	private TestAdapter adapter;
	/**
	 * Shared between getTest, which creates and shows it, and handler, which dismisses it once the
	 * reply is processed.
	 */
	private Dialog dialog;
	/**
	 * Supplies the uid that getTest, addcollection and cancelcollection each send.
	 */
	private LoginShare share;
	
	/**
	 * Read by the worker thread started in getTest; getTest appends to it, so each call adds
	 * another uid pair.
	 */
	private List<BasicNameValuePair> params_getlist=new ArrayList<BasicNameValuePair>();//含有请求参数的list
	/**
	 * Replaced with a fresh two-pair list on every add or cancel click, before its worker thread
	 * starts.
	 */
	private List<BasicNameValuePair> add_collection;
	private List<BasicNameValuePair> cancel_collection;
	
	private List<TestPatternEntity> list=new ArrayList<TestPatternEntity>();//保存网络返回数据的list
	private List<TestPatternEntity> list_shown=new ArrayList<TestPatternEntity>();//数据量动态变化的list
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_order_test);
		// Must run after setContentView so the annotated views can be found in the inflated
		// layout, and before the listener below touches test_viewpage.
		ViewUtils.inject(this);
		share=new LoginShare(this);
		// getTest only starts the request; the reply arrives later on handler, so nothing below
		// may rely on list being filled.
		getTest();
		
		test_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {//页卡被选中时动态添加子项
				// getCurrentItem already equals the selected position here, so num is the 1-based
				// question number shown in the header.
				int num=test_viewpage.getCurrentItem()+1;
				tv_num.setText("第"+num+"题");
				// Arrow state is recomputed on each selection: the left arrow is blanked and
				// disabled on the first page, the right one on the last index of the full list
				// rather than of list_shown, and both are active in between. A single-question
				// list takes the first branch, leaving the right arrow enabled.
				if(test_viewpage.getCurrentItem()==0){
					imgv_left.setImageResource(R.color.white);
					imgv_left.setEnabled(false);
					imgv_right.setImageResource(R.drawable.arrowright);
					imgv_right.setEnabled(true);
				}else if(test_viewpage.getCurrentItem()==list.size()-1){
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
				// number_po holds the previous page number, so num at or above it means a forward
				// move. Moving back only decrements it and never removes items from list_shown.
				if(number_po<=num){//判断是向右滑还是向左滑
					// Forward paging keeps list_shown four items ahead of the page number. Starting
					// with five items and location 6, reaching page 2 appends list item 6 (index
					// 5) and moves location to 7. Page 3 then appends item 7, and so on.
					if((location-4)==num){//滑到参考位置时，动态添加下一个子项
						// Guards the tail: with seven questions, pages 2 and 3 append indexes 5
						// and 6, and on page 4 location is 8, which exceeds the size, so nothing
						// is added.
						if(location<=list.size()){
							list_shown.add(list.get(location-1));
							adapter.notifyDataSetChanged();
						}
						// Advances even when nothing was appended, so location-4 keeps tracking
						// the next page number and the guard above stays false from then on.
						location++;
					}
					number_po++;
				}else if(number_po>num){
					// Backward moves lower it to match the new page while location is left alone,
					// so moving forward again over pages already passed appends nothing until the
					// furthest page is passed: from page 3 back to 2 and on to 3 adds nothing,
					// then page 4 adds index 7.
					number_po--;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views and the dialog.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A null msg.obj would throw here, so the request thread must always post a non-null
			// result. An empty string or "-1" is the network-error signal for this handler.
			String data = msg.obj.toString().trim();
			// Any other text is treated as JSON; a body that is not JSON, or lacks info or status,
			// ends in the JSONException branch.
			if(data.equals("") || data.equals("-1")){
				Toast.makeText(OrderTest.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}else{
				try {
					JSONObject json=new JSONObject(data);
					// info is read before status is checked, so a reply without it fails even when
					// status is 0.
					String info=json.getString("info");
					switch (json.getInt("status")) {
					case 0:
						// Each element must carry all seven string fields; one missing key throws
						// and abandons the loop, leaving list and list_shown holding only the
						// questions parsed so far and no adapter set.
						JSONArray array=json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							TestPatternEntity entity=new TestPatternEntity();
							JSONObject object=array.getJSONObject(i);
							entity.setContent(object.getString("content"));
							entity.setCount(object.getString("count"));
							entity.setQuestion_number(object.getString("question_number"));
							entity.setStem(object.getString("stem"));
							entity.setType(object.getString("type"));
							entity.setStatus(object.getString("status"));
							entity.setAnswer(object.getString("answer"));
							list.add(entity);
							// With three questions all three are shown at once; with twenty, the
							// first five are, and paging appends the rest.
							if(i<5){//先加载前五题，之后滑动时再逐题追加
								list_shown.add(entity);
							}
						}
						// 缓存全部页卡
						adapter=new TestAdapter(list_shown,list.size());
						// num_total is the full question count, used for the n/total label, while
						// the page count comes from list_shown.
						test_viewpage.setAdapter(adapter);
						// Keeping as many offscreen pages as there are questions keeps pages, and
						// the checkbox states on them, rather than rebuilding them when the user
						// pages back.
						test_viewpage.setOffscreenPageLimit(list.size());
						dialog.dismiss();
						break;

					// Any non-zero status shows the server's info text and leaves the pager
					// without an adapter.
					default:
						dialog.dismiss();
						Toast.makeText(OrderTest.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					// A parse failure also leaves the pager empty; the dialog is still dismissed
					// so the screen is not left blocked.
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(OrderTest.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Handles the add-favorite reply. Only "-1" counts as a network error here; an empty reply
	 * goes to the JSON parser and its exception is only logged. The page's buttons were already
	 * swapped in the click listener before this reply arrives.
	 */
	private Handler handler_add=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String data = msg.obj.toString().trim();
			if(data.equals("-1")){
				Toast.makeText(OrderTest.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject json=new JSONObject(data);
					String info=json.getString("info");
					switch (json.getInt("status")) {
					case 0:
						
						break;
					case -1:
						
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Same handling as handler_add, for the cancel-favorite reply.
	 */
	private Handler handler_cancel=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String data = msg.obj.toString().trim();
			if(data.equals("-1")){
				Toast.makeText(OrderTest.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject json=new JSONObject(data);
					String info=json.getString("info");
					switch (json.getInt("status")) {
					case 0:
						
						break;
					case -1:
						
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	//获取题目数据
	private void getTest(){
		// The dialog is created before the thread starts, so it already exists when handler
		// dismisses it.
		dialog=createLoadingDialog(OrderTest.this);// 创建对话框
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// share.getId() is read on the main thread and stored in the pair before the worker thread
		// reads params_getlist.
		params_getlist.add(new BasicNameValuePair("uid", share.getId()));
		new Thread(){
			@Override
			public void run() {
				// The blocking POST runs off the main thread, since Android does not allow network
				// calls on the main thread.
				String data = new MyHttpRequest().getHttpPost("http://huajian.example/api/theme/order_practice" , params_getlist);
				Message message = new Message();//创建消息
				message.obj = data;//消息内容为data（服务器返回的值）
				// The handler dismisses the loading dialog on every path: status 0, another status,
				// the empty or failed reply and a malformed one.
				handler.sendMessage(message);//连接handler传值
			}
		}.start();
	}
	
	//添加收藏
	private void addcollection(String data_id){
		// A new list per call, assigned to the field that the worker thread then reads, carries
		// data_id and uid.
		add_collection=new ArrayList<BasicNameValuePair>();
		add_collection.add(new BasicNameValuePair("data_id", data_id));
		add_collection.add(new BasicNameValuePair("uid", share.getId()));
		new Thread(){
			@Override
			public void run() {
				String data = new MyHttpRequest().getHttpPost("http://huajian.example/api/theme/add_collection" , add_collection);
				Message message = new Message();//创建消息
				message.obj = data;//消息内容为data（服务器返回的值）
				handler_add.sendMessage(message);//连接handler传值
			}
		}.start();
	}
	
	//取消收藏
	private void cancelcollection(String data_id){
		// Mirrors addcollection but posts to the cancel endpoint and replies through
		// handler_cancel.
		cancel_collection=new ArrayList<BasicNameValuePair>();
		cancel_collection.add(new BasicNameValuePair("data_id", data_id));
		cancel_collection.add(new BasicNameValuePair("uid", share.getId()));
		new Thread(){
			@Override
			public void run() {
				String data = new MyHttpRequest().getHttpPost("http://huajian.example/api/theme/cancel_collection" , cancel_collection);
				Message message = new Message();//创建消息
				message.obj = data;//消息内容为data（服务器返回的值）
				handler_cancel.sendMessage(message);//连接handler传值
			}
		}.start();
	}
	
	/**
	 * ViewUtils.inject binds these three ids to this method; the activity also implements
	 * View.OnClickListener so the signature matches.
	 */
	@OnClick({R.id.order_test_imgv_return,R.id.order_test_imgv_left,R.id.order_test_imgv_right})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_test_imgv_return:
			finish();
			break;
		case R.id.order_test_imgv_left:
			// ViewPager clamps an out-of-range item, so left on the first page or right on the
			// last page stays put; onPageSelected also disables the arrows there.
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem()-1);
			break;
		case R.id.order_test_imgv_right:
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem()+1);
			break;
		}
	}
	
	/**
	 * Builds each question page on demand from list_shown, which the activity grows as the user
	 * pages forward.
	 */
	public class TestAdapter extends PagerAdapter{
		
		/**
		 * This is the same list_shown instance the activity appends to. notifyDataSetChanged therefore
		 * grows getCount without a new adapter.
		 */
		private List<TestPatternEntity> entity;
		/**
		 * Total question count for the n/total label; fixed at construction, unlike getCount.
		 */
		private int num_total;
		
		public TestAdapter(List<TestPatternEntity> entity,int num_total){
			this.entity=entity;
			this.num_total=num_total;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages instead of throwing.
			int a=0;
			if(entity==null){
				a=0;
			}else{
				a=entity.size();
			}
			return a;
		}

		/**
		 * Pages are the inflated LinearLayouts themselves, as returned by instantiateItem, so an
		 * identity comparison suffices.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every child is reached by index, so the code depends on order_test_vp_item keeping
			// the title at 0, five option rows at 1 to 5 each holding a CheckBox then a TextView,
			// the answer text at 6 and the button row at 8; reordering the layout breaks these
			// casts.
			LinearLayout ll=(LinearLayout) View.inflate(OrderTest.this, R.layout.order_test_vp_item, null);
			final TextView tv_title=(TextView) ll.getChildAt(0);
			final LinearLayout ll_a=(LinearLayout) ll.getChildAt(1);
			final CheckBox cb_a=(CheckBox) ll_a.getChildAt(0);
			final TextView tv_a=(TextView) ll_a.getChildAt(1);
			final LinearLayout ll_b=(LinearLayout) ll.getChildAt(2);
			final CheckBox cb_b=(CheckBox) ll_b.getChildAt(0);
			final TextView tv_b=(TextView) ll_b.getChildAt(1);
			final LinearLayout ll_c=(LinearLayout) ll.getChildAt(3);
			final CheckBox cb_c=(CheckBox) ll_c.getChildAt(0);
			final TextView tv_c=(TextView) ll_c.getChildAt(1);
			final LinearLayout ll_d=(LinearLayout) ll.getChildAt(4);
			final CheckBox cb_d=(CheckBox) ll_d.getChildAt(0);
			final TextView tv_d=(TextView) ll_d.getChildAt(1);
			final LinearLayout ll_e=(LinearLayout) ll.getChildAt(5);
			final CheckBox cb_e=(CheckBox) ll_e.getChildAt(0);
			final TextView tv_e=(TextView) ll_e.getChildAt(1);
			final TextView jianda=(TextView)ll.getChildAt(6);
			LinearLayout ll_bt=(LinearLayout) ll.getChildAt(8);
			Button bt_answer=(Button) ll_bt.getChildAt(0);
			TextView tv_number =(TextView) ll_bt.getChildAt(1);
			final Button bt_add_collection =(Button) ll_bt.getChildAt(2);
			final Button bt_cancel_collection =(Button) ll_bt.getChildAt(3);
			
			//判断默认情况下是否显示收藏、取消收藏的按钮
			if(entity.get(position).getStatus().equals("0")){
				// Status "0" shows add and "1" shows cancel; any other value leaves both buttons
				// as inflated.
				bt_add_collection.setVisibility(View.VISIBLE);
				bt_cancel_collection.setVisibility(View.GONE);
			}else if(entity.get(position).getStatus().equals("1")){
				bt_add_collection.setVisibility(View.GONE);
				bt_cancel_collection.setVisibility(View.VISIBLE);
			}
			
			// Shows the position against the full count; the third of twelve questions reads 3/12.
			tv_number.setText((position+1)+"/"+num_total);
			// list_shown is always a prefix of list, so this index addresses the same question in both
			// lists.
			final int itemIndex=position;
			tv_title.setText((position+1)+". "+entity.get(position).getStem());//题目标题
			// All double quotes are removed first; the string must still have at least its first
			// and last characters, which the next line drops.
			String content=entity.get(position).getContent().replace("\"", "");//网络返回的选项数据
			// For content ["A. x","B. y"] the quotes go, the outer two characters are cut, and the
			// split yields the two options A. x and B. y. A comma inside an option text splits it
			// in two.
			String []options=content.substring(1, content.length()-1).split(",");
			// The answer is split on commas too; for 填空 its part count decides how many rows stay
			// visible.
			final String []answer=entity.get(position).getAnswer().split(",");
			
			// The type string selects one of five layouts; any other type leaves all rows as
			// inflated with no listeners.
			final String type=entity.get(position).getType();
			if(type.equals("单选")){
				jianda.setText("");
				// Option counts 1 to 5 fill rows in order and hide the unused ones; other counts
				// match no branch and leave every row as inflated.
				if(options.length==5){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					tv_e.setText(options[4]);
				}else if(options.length==4){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					ll_e.setVisibility(View.GONE);
				}else if(options.length==3){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(options.length==2){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(options.length==1){
					tv_a.setText(options[0]);
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
				// 监听，如果其中一个复选框被选中，其他复选框就取消选中
				cb_a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Checking any box unchecks the other four; setChecked(false) calls these
					// listeners with false, which does nothing, so the chain stops after one
					// round.
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_a.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_d.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_e.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
						}
					}
				});
			}else if(type.equals("多选")){
				jianda.setText("");
				// 多选 fills rows like 单选 but attaches no listeners, so several boxes can be checked
				// together.
				if(options.length==5){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					tv_e.setText(options[4]);
				}else if(options.length==4){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					ll_e.setVisibility(View.GONE);
				}else if(options.length==3){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(options.length==2){
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(options.length==1){
					tv_a.setText(options[0]);
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
			}else if(type.equals("判断")){
				// Needs at least two options; fewer makes options[1] throw.
				tv_a.setText(options[0]);
				tv_b.setText(options[1]);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
				// 监听，如果其中一个复选框被选中，其他复选框就取消选中
				cb_a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_b.setChecked(false);
						}
					}
				});
				cb_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_a.setChecked(false);
						}
					}
				});
				jianda.setText("");
			}else if(type.equals("填空")){
				// For 填空 the boxes are checked and disabled, so they act as fixed markers the user
				// cannot change.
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
				// The answer part count, not the option count, sets the visible rows: an answer
				// A,B,C keeps rows a to c and hides d and e, while five parts hide nothing.
				if(answer.length==5){
					
				}else if(answer.length==4){
					ll_e.setVisibility(View.GONE);
				}else if(answer.length==3){
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(answer.length==2){
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}else if(answer.length==1){
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
			}else if(type.equals("简答")){
				// For 简答 every option row is hidden, and the answer appears later in jianda.
				ll_a.setVisibility(View.GONE);
				ll_b.setVisibility(View.GONE);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
			}
			//显示答案点击事件
			bt_answer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For 单选 the answer must be exactly one letter from A to E; any other text
					// leaves all five boxes unchecked after the clearing below.
					if(type.equals("单选")){
						String yes=entity.get(itemIndex).getAnswer();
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
						// 多选 checks each letter the answer contains: an answer A,C ticks boxes a
						// and c and leaves b, d and e clear.
						String yes=entity.get(itemIndex).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);
						cb_c.setChecked(false);
						cb_d.setChecked(false);
						cb_e.setChecked(false);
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
						// 判断 clears only the two visible boxes, then checks A or B.
						String yes=entity.get(itemIndex).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);
						if(yes.equals("A")){
							cb_a.setChecked(true);
						}else if(yes.equals("B")){
							cb_b.setChecked(true);
						}
						
					}else if(type.equals("填空")){
						// 填空 replaces the row texts with the answer parts, using the same counts
						// that set visibility when the page was built.
						jianda.setText("");
						if(answer.length==5){
							tv_a.setText(answer[0]);
							tv_b.setText(answer[1]);
							tv_c.setText(answer[2]);
							tv_d.setText(answer[3]);
							tv_e.setText(answer[4]);
						}else if(answer.length==4){
							tv_a.setText(answer[0]);
							tv_b.setText(answer[1]);
							tv_c.setText(answer[2]);
							tv_d.setText(answer[3]);
							ll_e.setVisibility(View.GONE);
						}else if(answer.length==3){
							tv_a.setText(answer[0]);
							tv_b.setText(answer[1]);
							tv_c.setText(answer[2]);
							ll_d.setVisibility(View.GONE);
							ll_e.setVisibility(View.GONE);
						}else if(answer.length==2){
							tv_a.setText(answer[0]);
							tv_b.setText(answer[1]);
							ll_c.setVisibility(View.GONE);
							ll_d.setVisibility(View.GONE);
							ll_e.setVisibility(View.GONE);
						}else if(answer.length==1){
							tv_a.setText(answer[0]);
							ll_b.setVisibility(View.GONE);
							ll_c.setVisibility(View.GONE);
							ll_d.setVisibility(View.GONE);
							ll_e.setVisibility(View.GONE);
						}
					}else if(type.equals("简答")){
						// 简答 shows the whole answer string in the text below the options.
						jianda.setText(entity.get(itemIndex).getAnswer());
					}
				}
			});
			//添加收藏点击事件
			bt_add_collection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request is sent and the buttons are swapped at once, before any reply;
					// handler_add does not change them back.
					addcollection(list.get(itemIndex).getQuestion_number());
					bt_add_collection.setEnabled(false);
					bt_add_collection.setVisibility(View.GONE);
					bt_cancel_collection.setEnabled(true);
					bt_cancel_collection.setVisibility(View.VISIBLE);
				}
			});
			//取消收藏点击事件
			bt_cancel_collection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same immediate swap in reverse, sent through cancelcollection.
					cancelcollection(list.get(itemIndex).getQuestion_number());
					bt_cancel_collection.setEnabled(false);
					bt_cancel_collection.setVisibility(View.GONE);
					bt_add_collection.setEnabled(true);
					bt_add_collection.setVisibility(View.VISIBLE);
				}
			});
			// Adding the view to the container here is what makes the page appear;
			// isViewFromObject then matches it by identity.
			container.addView(ll);
			test_viewpage.setObjectForPosition(ll, position);
			return ll;
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Removes the same view instantiateItem added, since the object is that view.
	        container.removeView((View) object);
	    }

		/**
		 * Returning null gives the pager no adapter state to save.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		
	}
	
	/**
	 * 加载动画
	 */
    public static Dialog createLoadingDialog(Context context) { 
        // Static and needing only a context, so any caller can build the same loading dialog; it
        // is returned unshown, and the caller shows and dismisses it.
        LayoutInflater inflater = LayoutInflater.from(context);//获取布局填充也就是加载布局
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        Animation hyperspaceJumpAnimation;
        hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // The spin animation starts on the image right away, before the dialog is displayed.
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog); 
        // The dialog_view layout fills the dialog window; FILL_PARENT is the older name of
        // MATCH_PARENT.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams. FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;
    }

}

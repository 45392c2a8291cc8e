/*
 * Shows a randomly generated practice paper, one question per ViewPager page, with each question's
 * correct answer already marked or printed. onCreate requests an unfiltered paper. It also chains
 * two list requests: the type list, then (once that is parsed) the subject list, which together
 * fill a two-column picker; choosing in the picker requests a new paper filtered by the chosen
 * ids. Each request runs on a background thread and posts the raw response string to a Handler
 * created on the main thread, which parses the JSON reply and updates the lists and views. Pages
 * are appended to the adapter lazily as the user moves forward, and each page's buttons add or
 * remove that question from the user's collection on the server.
 */
package com.talvalor.hjbm.ui.fragment.first.randomtest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.TestPatternEntity;
import com.talvalor.hjbm.entity.TestPatternTypeEntity;
import com.talvalor.hjbm.util.HttpUtils;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;
import com.talvalor.hjbm.util.MyViewPager;
import com.talvalor.hjbm.util.address.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @第一界面 随机练习
 * 
 */
public class RandomTest extends Activity {
	/**
	 * xUtils fills these fields from the layout ids during ViewUtils.inject, so they stay null
	 * until onCreate has called it.
	 */
	@ViewInject(R.id.random_test_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.random_test_imgv_left)
	private ImageView imgv_left;
	@ViewInject(R.id.random_test_tv_num)
	private TextView tv_num;
	@ViewInject(R.id.random_test_viewpager)
	private MyViewPager test_viewpage;
	@ViewInject(R.id.random_test_imgv_right)
	private ImageView imgv_right;

	/**
	 * First picker column, one label per subject, in the same order as list_subjects.
	 */
	private ArrayList<String> options1Items;
	/**
	 * Second picker column, one inner list per subject; every inner list holds the type titles in
	 * list_types order.
	 */
	private ArrayList<ArrayList<String>> options2Items;
	private OptionsPopupWindow pwOptions1;
	private Dialog dialog;
	/**
	 * 1-based number of the next question to append to list_shown. It starts at 6 because the
	 * first five are shown up front, and it is reset to 6 for each new paper.
	 */
	private int location = 6;
	/**
	 * Follows the page number as the user moves, so onPageSelected can tell a forward move from a
	 * backward one.
	 */
	private int number_po = 1;
	/**
	 * Supplies the user id sent as uid with every paper and collection request.
	 */
	private LoginShare share;

	private TestAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_random_test);
		// Injection has to happen before any view field is touched, including the ViewPager
		// listener set up below.
		ViewUtils.inject(this);
		share = new LoginShare(RandomTest.this);
		// Empty subject and type ask for a paper with no filter; the picker sends the same empty
		// value for an entry containing 全部.
		getTestList("",""); // 初始化出一套随机试卷

		options1Items = new ArrayList<>();
		options2Items = new ArrayList<>();
		pwOptions1 = new OptionsPopupWindow(this);

		// 选择专题按钮监听事件
		pwOptions1
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

					// options3 is ignored because the picker is only given two columns.
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// 返回的分别是三个级别的选中位置
						String subject = options1Items.get(options1);
						// The second-column label is read only to test for 全部; the id sent comes
						// from list_types.
						String type = options2Items.get(options1).get(option2);
						
						if(subject.contains("全部"))
						{
							subject = "";
						}
						else
						{
							// options1Items and list_subjects are filled in the same loop, so
							// options1 indexes both. The first column feeds the subject parameter.
							subject = list_subjects.get(options1).getId();
						}
						
						if(type.contains("全部"))
						{
							type = "";
						}
						else
						{
							// Every second-column list copies the list_types titles in order, so
							// option2 indexes list_types whatever the first column is. This column
							// feeds the type parameter.
							type = list_types.get(option2).getId();
						}
						
						// Example: choosing the second subject and the third type sends
						// list_subjects.get(1).getId() as subject and list_types.get(2).getId() as
						// type.
						getTestList(subject,type); // 初始化出一套随机试卷

					}
				});

		// 分页监听事件
		test_viewpage
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// getCurrentItem equals position here; adding 1 gives the page number that
						// is shown and then compared with number_po and location.
						int num = test_viewpage.getCurrentItem() + 1; // 页码从 1 开始
						tv_num.setText("第" + num + "题");
						// The left arrow is hidden by painting it white rather than by changing
						// its visibility, and disabling it makes taps do nothing.
						if (test_viewpage.getCurrentItem() == 0) { // 当滑倒第一页
							imgv_left.setImageResource(R.color.white); // 图标不显示
							imgv_left.setEnabled(false); // 左方向图标不可点击

							imgv_right.setImageResource(R.drawable.arrowright); // 右方向图标可以显示
							imgv_right.setEnabled(true); // 右方向图标可以点击
						} else if (test_viewpage.getCurrentItem() == (list.size() - 1)) {
							imgv_left.setImageResource(R.drawable.arrowleft); // 左方向图标可以显示
																				// 可以点击
							imgv_left.setEnabled(true);

							imgv_right.setImageResource(R.color.white); // 右方向图标不显示
																		// 不可可以点击
							imgv_right.setEnabled(false);
						} else {
							imgv_left.setImageResource(R.drawable.arrowleft); // 左方向图标可以显示
																				// 可以点击
							imgv_left.setEnabled(true);
							imgv_right.setImageResource(R.drawable.arrowright); // 右方向图标可以显示
																				// 可以点击
							imgv_right.setEnabled(true);
						}
						// 向后翻页时逐步把题目追加到适配器中
						if (number_po <= num) {
							// Lazy loading: list_shown starts with the first five questions, and
							// location is the 1-based number of the next question to append.
							// Reaching page location-4 appends question location, so the adapter
							// stays four pages ahead. Example with ten questions: page 2 appends
							// question 6 (location 6 to 7), and page 3 appends question 7. Because
							// location only grows, paging back and forward never appends a
							// duplicate. Once location passes list.size() it keeps counting but
							// appends nothing.
							if (location - 4 == num) {
								if (location <= list.size()) {
									list_shown.add(list.get(location - 1));
									adapter.notifyDataSetChanged();
								}
								location++;
							}
							// number_po starts at 1 and ends each step equal to num, so the test
							// above holds on every forward step and fails on every backward one.
							// Example: page 2 (1 to 2), page 3 (2 to 3), back to page 2 (3 to 2),
							// then page 3 again passes, but location is already 8 and nothing is
							// added.
							number_po++;
						} else {
							if (number_po > num) {
								number_po--;
							}
						}
					}

					// Only page selection drives the counter, the arrows and lazy loading; scroll
					// callbacks are left empty.
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

		// 初始化 类别
		getTypeList();

	}
	
	/**
	 * Type entries in server order; their indexes match the second picker column. Filled once,
	 * then read by the subject handler and the picker listener.
	 */
	private List<TestPatternTypeEntity> list_types = new ArrayList<>();
	
	/**
	 * 第一步 显示类别
	 */
	private void getTypeList()
	{
		// The body is handed to handler_types so that parsing and list changes happen on the main
		// thread.
		new Thread() {
			public void run() {
				String url = "http://exam.example/api/theme/type_list";
				String response = HttpUtils.getStringFromServerByGet(url);
				Message m = new Message();
				m.obj = response;
				handler_types.sendMessage(m);
			};
		}.start();
	}
	
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there.
	 */
	private Handler handler_types = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Only an empty trimmed body counts as a network error. Anything else must parse as
			// JSON with info and status; otherwise the exception is only printed and neither types
			// nor subjects load.
			String s = msg.obj.toString().trim();
			if (s.equals("")) {
				Toast.makeText(RandomTest.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					// Status 0 means success; any other status shows the server's info text.
					switch (status) {
					case 0:
						JSONArray arr = o.getJSONArray("data");
						for(int i = 0;i < arr.length();i++)
						{
							TestPatternTypeEntity entity = new TestPatternTypeEntity();
							JSONObject temp = arr.getJSONObject(i);
							entity.setId(temp.getString("id"));
							entity.setTitle(temp.getString("title"));
							list_types.add(entity);
						}
						
						// The subject list is requested only after type_list has been parsed,
						// because the second picker column is built from list_types. list_types is
						// never cleared, and getTypeList runs once, from onCreate.
						getSubjectList();
						
						break;
					default:
						Toast.makeText(RandomTest.this,
								info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	};
	
	/**
	 * Subject entries in the same order as options1Items, so a first-column index reads the
	 * subject id from here.
	 */
	private List<TestPatternTypeEntity> list_subjects = new ArrayList<>();
	
	/**
	 * 第二步 显示科目
	 */
	private void getSubjectList()
	{
		new Thread() {
			public void run() {
				String url = "http://exam.example/api/theme/subject_list";
				String response = HttpUtils.getStringFromServerByGet(url);
				Message m = new Message();
				m.obj = response;
				handler_subjects.sendMessage(m);
			};
		}.start();
	}
	
	private Handler handler_subjects = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Same reply shape and error handling as handler_types.
			String s = msg.obj.toString().trim();
			if (s.equals("")) {
				Toast.makeText(RandomTest.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						JSONArray arr = o.getJSONArray("data");
						for(int i = 0;i < arr.length();i++)
						{
							TestPatternTypeEntity entity = new TestPatternTypeEntity();
							JSONObject temp = arr.getJSONObject(i);
							entity.setId(temp.getString("id"));
							entity.setTitle(temp.getString("title"));
							options1Items.add(temp.getString("title"));
							
							// Each subject gets its own list of every type title, so the second
							// column offers the same choices whatever subject is selected.
							// Example: 3 subjects and 4 types give 3 first-column labels and 3
							// lists of 4 labels.
							ArrayList<String> options2Items_k = new ArrayList<>();
							for(int k = 0;k < list_types.size();k++)
							{
								options2Items_k.add(list_types.get(k).getTitle());
							}
							options2Items.add(options2Items_k);
							list_subjects.add(entity);
						}
						
						pwOptions1.setPicker(options1Items,
								options2Items, true);
						// Preselects the first entry in both columns.
						pwOptions1.setSelectOptions(0, 0);
						
						break;
					default:
						Toast.makeText(RandomTest.this,
								info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * list holds the whole paper. list_shown is the prefix of it given to the adapter, which grows
	 * as the user pages forward.
	 */
	private List<TestPatternEntity> list = new ArrayList<>();
	private List<TestPatternEntity> list_shown = new ArrayList<TestPatternEntity>();
	/**
	 * Stored in a field and read by the request thread after getTestList returns.
	 */
	private List<BasicNameValuePair> params;
	

	/**
	 * 生成一份模拟试卷
	 */
	private void getTestList(final String subject,final String type) {

		// Each request makes a new loading dialog. It is dismissed on an empty or failed reply, on
		// a parsed paper, on a non-zero status or on a malformed reply.
		dialog = createLoadingDialog(RandomTest.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Empty type and subject values are sent as they are, not left out.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", share.getId()));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("subject", subject));

		new Thread(new Runnable() {

			@Override
			public void run() {
				MyHttpRequest mhr = new MyHttpRequest();
				String url = "http://exam.example/api/theme/random_practice";
				String response = mhr.getHttpPost(url, params);
				Message m = new Message();
				m.obj = response;
				// The raw body goes to handler, which parses it on the main thread.
				handler.sendMessage(m);
			}
		}).start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty body or "-1" is treated as a network error.
			String s = msg.obj.toString().trim();
			// This check comes before parsing, so these two bodies never reach the JSON parser.
			if (s.equals("") || s.equals("-1")) {
				Toast.makeText(RandomTest.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						// Clearing both lists and resetting both counters lets a new paper start
						// at page 1 with lazy loading at its initial state.
						list.clear();
						list_shown.clear();
						// The old pages go with the lists they show.
						test_viewpage.setAdapter(null);
						location = 6;
						number_po = 1;
						JSONArray arr = o.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							TestPatternEntity entity = new TestPatternEntity();
							JSONObject temp = arr.getJSONObject(i);
							entity.setContent(temp.getString("content"));
							entity.setCount(temp.getString("count"));
							entity.setQuestion_number(temp.getString("question_number"));
							entity.setStem(temp.getString("stem"));
							entity.setStatus(temp.getString("status"));
							entity.setType(temp.getString("type"));
							entity.setAnswer(temp.getString("answer"));
							list.add(entity);
							// The first five questions seed list_shown; the rest wait in list
							// until onPageSelected appends them.
							if (i < 5) {
								list_shown.add(entity);
							}
						}

						// The adapter pages over list_shown but shows list.size() as the total, so a
						// counter such as "3/20" appears while fewer pages exist.
						adapter = new TestAdapter(list_shown,list.size());

						test_viewpage.setAdapter(adapter);
						// The limit is the whole paper's size, so pages that have been created are
						// kept instead of being destroyed and rebuilt while paging.
						test_viewpage.setOffscreenPageLimit(list.size());
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
						Toast.makeText(RandomTest.this, info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply still closes the dialog and shows a load-failure toast
					// instead of leaving the spinner up.
					dialog.dismiss();
					Toast.makeText(RandomTest.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Builds one question page per entry of the list it holds. It holds the list_shown object
	 * itself, so appending to list_shown and calling notifyDataSetChanged adds pages.
	 */
	public class TestAdapter extends PagerAdapter {

		private List<TestPatternEntity> entity;
		/**
		 * Used only for the "n/total" counter on each page.
		 */
		private int num_total;

		public TestAdapter(List<TestPatternEntity> entity,int num_total) {
			this.entity = entity;
			this.num_total = num_total;
		}

		@Override
		public int getCount() {
			if (entity == null) {
				return 0;
			} else {
				return entity.size();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key object for a page is the inflated view itself, which is why isViewFromObject
			// compares by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Children are read by index, so the layout order must stay as follows: title; five
			// option rows A to E, each a CheckBox then a TextView; the short-answer text at 6; and
			// the button row at 8. Child 7 is not read.
			LinearLayout ll = (LinearLayout) View.inflate(RandomTest.this,
							R.layout.test_vp_item, null);

			TextView tv_title = (TextView) ll.getChildAt(0);

			LinearLayout ll_a = (LinearLayout) ll.getChildAt(1); // ll_a
			CheckBox cb_a = (CheckBox) ll_a.getChildAt(0);
			TextView tv_a = (TextView) ll_a.getChildAt(1);

			LinearLayout ll_b = (LinearLayout) ll.getChildAt(2); // ll_b
			CheckBox cb_b = (CheckBox) ll_b.getChildAt(0);
			TextView tv_b = (TextView) ll_b.getChildAt(1);

			LinearLayout ll_c = (LinearLayout) ll.getChildAt(3); // ll_c
			CheckBox cb_c = (CheckBox) ll_c.getChildAt(0);
			TextView tv_c = (TextView) ll_c.getChildAt(1);

			LinearLayout ll_d = (LinearLayout) ll.getChildAt(4); // ll_d
			CheckBox cb_d = (CheckBox) ll_d.getChildAt(0);
			TextView tv_d = (TextView) ll_d.getChildAt(1);

			LinearLayout ll_e = (LinearLayout) ll.getChildAt(5); // ll_e
			CheckBox cb_e = (CheckBox) ll_e.getChildAt(0);
			TextView tv_e = (TextView) ll_e.getChildAt(1);
			
			TextView jianda = (TextView) ll.getChildAt(6); // 简答题

			LinearLayout ll_bt = (LinearLayout) ll.getChildAt(8); // 底部按钮
			final Button bt_type = (Button) ll_bt.getChildAt(0);
			TextView tv_number = (TextView) ll_bt.getChildAt(1);
			final Button bt_add_collection = (Button) ll_bt.getChildAt(2);
			final Button bt_cancel_collection = (Button) ll_bt.getChildAt(3);
			
			// 判断收藏状态
			if(entity.get(position).getStatus().equals("0"))
			{
				bt_add_collection.setVisibility(View.VISIBLE);
				bt_cancel_collection.setVisibility(View.GONE);
			}
			else if(entity.get(position).getStatus().equals("1"))
			{
				bt_add_collection.setVisibility(View.GONE);
				bt_cancel_collection.setVisibility(View.VISIBLE);
			}
			
			// Example: the third page of a 20-question paper reads 3/20, even while only five
			// pages exist.
			tv_number.setText((position + 1) + "/" + num_total);

			final int index = position;
			tv_title.setText((position + 1) + ". " // 题目
					+ entity.get(position).getStem());

			// Options are parsed by removing every double quote, dropping the first and last
			// character, and splitting on commas. Example: ["p","q"] becomes [p,q], then p,q, then
			// {"p","q"}.
			String str = entity.get(position).getContent().replace("\"", ""); // 截取选项

			String[] options = str.substring(1, str.length() - 1).split(","); // 0-4对应A-E选项
			
			// 正确答案
			String[] answers = entity.get(index).getAnswer().split(",");
			
			String type = entity.get(position).getType();
			// Type names are compared exactly; a type matching no branch leaves the rows as the
			// layout defines them.
			if (type.equals("单选")) { // 单选题
				
				jianda.setText("");
				// The whole answer is compared, so exactly one box from A to E is checked; any
				// other value checks none.
				String yes = entity.get(index).getAnswer();
				
				if(yes.equals("A"))
				{
					cb_a.setChecked(true);
				}
				else if(yes.equals("B"))
				{
					cb_b.setChecked(true);
				}
				else if(yes.equals("C"))
				{
					cb_c.setChecked(true);
				}
				else if(yes.equals("D"))
				{
					cb_d.setChecked(true);
				}
				else if(yes.equals("E"))
				{
					cb_e.setChecked(true);
				}
				
				// Rows beyond the option count are hidden. More than five options match no branch,
				// and the texts stay unset.
				if (options.length == 5) {
					
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					tv_e.setText(options[4]);
				} else if (options.length == 4) {
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					ll_e.setVisibility(View.GONE);
				} else if (options.length == 3) {
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (options.length == 2) {
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (options.length == 1) {
					tv_a.setText(options[0]);
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
			} else if (type.equals("多选")) { // 多选题
				
				jianda.setText("");
				String yes = entity.get(index).getAnswer();
				
				// contains is used here, so an answer such as "A,C" checks both A and C.
				if(yes.contains("A"))
				{
					cb_a.setChecked(true);
				}
				if(yes.contains("B"))
				{
					cb_b.setChecked(true);
				}
				if(yes.contains("C"))
				{
					cb_c.setChecked(true);
				}
				if(yes.contains("D"))
				{
					cb_d.setChecked(true);
				}
				if(yes.contains("E"))
				{
					cb_e.setChecked(true);
				}
				
				if (options.length == 5) {
					
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					tv_e.setText(options[4]);
				} else if (options.length == 4) {
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					tv_d.setText(options[3]);
					ll_e.setVisibility(View.GONE);
				} else if (options.length == 3) {
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					tv_c.setText(options[2]);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (options.length == 2) {
					tv_a.setText(options[0]);
					tv_b.setText(options[1]);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (options.length == 1) {
					tv_a.setText(options[0]);
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
			} else if (type.equals("判断")) { // 判断题
				// True/false uses rows A and B for the first two options and the same whole-answer
				// comparison as single choice.
				tv_a.setText(options[0]);
				tv_b.setText(options[1]);
				
				String yes = entity.get(index).getAnswer();
				if(yes.equals("A"))
				{
					cb_a.setChecked(true);
				}
				else if(yes.equals("B"))
				{
					cb_b.setChecked(true);
				}
				
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
				
				jianda.setText("");
			} else if (type.equals("填空")) { // 填空题
				
				jianda.setText("");
				
				// Fill-in pages check and disable all five boxes, then show the answer parts in
				// the rows. Example: answer "x,y" puts x in A and y in B and hides C to E.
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
				
				if (answers.length == 5) {
					
					tv_a.setText(answers[0]);
					tv_b.setText(answers[1]);
					tv_c.setText(answers[2]);
					tv_d.setText(answers[3]);
					tv_e.setText(answers[4]);
				} else if (answers.length == 4) {
					tv_a.setText(answers[0]);
					tv_b.setText(answers[1]);
					tv_c.setText(answers[2]);
					tv_d.setText(answers[3]);
					ll_e.setVisibility(View.GONE);
				} else if (answers.length == 3) {
					tv_a.setText(answers[0]);
					tv_b.setText(answers[1]);
					tv_c.setText(answers[2]);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (answers.length == 2) {
					tv_a.setText(answers[0]);
					tv_b.setText(answers[1]);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (answers.length == 1) {
					tv_a.setText(answers[0]);
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
			} else if (type.equals("简答")) { // 简答题
				
				// Short-answer pages show the full answer text and hide every option row.
				jianda.setVisibility(View.VISIBLE); // 简答题
				jianda.setText(entity.get(index).getAnswer());
				
				ll_a.setVisibility(View.GONE); 
				ll_b.setVisibility(View.GONE); 
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
			}

			// Every page's button opens the same picker; choosing in it replaces the whole paper.
			bt_type.setOnClickListener(new View.OnClickListener() { // 查看专题

						@Override
						public void onClick(View v) {
							pwOptions1.showAtLocation(bt_type, Gravity.BOTTOM,
									0, 0);

						}
					});
			
			// 添加收藏
			bt_add_collection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// list.get(index) is the same question as entity.get(index), because list_shown
					// always holds a prefix of list in the same order.
					addcollection(list.get(index).getQuestion_number());
					// The buttons swap at once, without waiting for the reply; handler_add does
					// not change them back.
					bt_add_collection.setEnabled(false);
					bt_add_collection.setVisibility(View.GONE);
					bt_cancel_collection.setEnabled(true);
					bt_cancel_collection.setVisibility(View.VISIBLE);
					
				}
			});
			
			// 取消收藏
			bt_cancel_collection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// list.get(index) is the question this page shows, for the same reason given
					// for the add button.
					cancelcollection(list.get(index).getQuestion_number());
					bt_cancel_collection.setEnabled(false);
					bt_cancel_collection.setVisibility(View.GONE);
					bt_add_collection.setEnabled(true);
					bt_add_collection.setVisibility(View.VISIBLE);
				}
			});

			container.addView(ll);

			test_viewpage.setObjectForPosition(ll, position);

			return ll;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter adds nothing to the pager's saved state.
			return null;
		}

	}
	
	/**
	 * Rebuilt on each call and read by the request thread after addcollection returns.
	 */
	private List<BasicNameValuePair> add_collection;
	
	/**
	 * 添加收藏
	 * @param question_number 题目ID
	 */
	private void addcollection(String question_number)
	{
		add_collection = new ArrayList<BasicNameValuePair>();
		add_collection.add(new BasicNameValuePair("data_id", question_number));
		add_collection.add(new BasicNameValuePair("uid", share.getId()));
		
		new Thread()
		{
			public void run() {
				
				MyHttpRequest mhr = new MyHttpRequest();
				String url = "http://exam.example/api/theme/add_collection";
				String response = mhr.getHttpPost(url, add_collection);
				Message m = new Message();
				m.obj = response;
				handler_add.sendMessage(m);
				
			};
		}.start();
	}
	
	/**
	 * Only "-1" is reported as a network error. Both status branches are empty, so a server reply
	 * changes nothing on screen.
	 */
	private Handler handler_add = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				Toast.makeText(RandomTest.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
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
	 * Rebuilt on each call and read by the request thread after cancelcollection returns.
	 */
	private List<BasicNameValuePair> cancel_collection;
	
	/**
	 * 取消收藏
	 * @param question_number 题目ID
	 */
	private void cancelcollection(String question_number)
	{
		cancel_collection = new ArrayList<BasicNameValuePair>();
		cancel_collection.add(new BasicNameValuePair("data_id", question_number));
		cancel_collection.add(new BasicNameValuePair("uid", share.getId()));
		
		new Thread()
		{
			public void run() {
				
				MyHttpRequest mhr = new MyHttpRequest();
				String url = "http://exam.example/api/theme/cancel_collection";
				String response = mhr.getHttpPost(url, cancel_collection);
				Message m = new Message();
				m.obj = response;
				handler_cancel.sendMessage(m);
				
			};
		}.start();
	}
	
	/**
	 * Same handling as handler_add: only "-1" shows a toast, and any status leaves the screen as
	 * it is.
	 */
	private Handler handler_cancel = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				Toast.makeText(RandomTest.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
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

	@OnClick({ R.id.random_test_imgv_return, R.id.random_test_imgv_left,
			R.id.random_test_imgv_right })
	public void onClick(View v) {
		// An arrow tap moves one page, and onPageSelected then updates the counter, the arrows and
		// lazy loading just as a swipe does.
		switch (v.getId()) {
		case R.id.random_test_imgv_return:
			finish();
			break;
		case R.id.random_test_imgv_left:
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() - 1);
			break;
		case R.id.random_test_imgv_right:
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 得到自定义的progressDialog 加载动画
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context) {

		// The animation is started on the image before the dialog is built; the caller shows and
		// dismisses the dialog.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		// loading_dialog中的ImageView
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		// The dialog gets a custom style, and its content is set to fill it.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

}

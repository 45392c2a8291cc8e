/*
 * Runs a practice quiz for one topic, with one question per page of a ViewPager. onCreate reads
 * the "id" and "name" extras, and getList posts the id and user id on a worker thread. handler
 * parses the reply into list and seeds list_shown with the first five questions, then builds
 * TestAdapter over list_shown. After that, the page-change listener updates the counter and arrows
 * and adds one more question as the user moves forward. Each page shows its question by type,
 * reveals the answer on request, and posts add or cancel requests to the collection endpoints.
 */
package com.talvalor.hjbm.ui.fragment.first.specialtest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class SpecialTest extends Activity implements OnClickListener {
	@ViewInject(R.id.special_test_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.special_test_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.special_test_tv_num)
	private TextView tv_num;
	@ViewInject(R.id.special_test_viewpager)
	private MyViewPager test_viewpage;
	@ViewInject(R.id.special_test_imgv_left)
	private ImageView imgv_left;
	@ViewInject(R.id.special_test_imgv_right)
	private ImageView imgv_right;

	/**
	 * Index, counted from 1, of the next question to append to list_shown. It must start one past the
	 * five preloaded questions.
	 */
	private int location = 6;//控制题库延迟加载
	/**
	 * Created and shown in getList; every branch of handler dismisses it, so a new exit path there
	 * must dismiss it too.
	 */
	private Dialog dialog;
	/**
	 * Starts at 1 and tracks the 1-based current page while the user moves one page at a time,
	 * which lets onPageSelected tell forward moves from backward ones. For example, going from
	 * page 2 to page 3 raises it from 2 to 3, and going back lowers it to 2.
	 */
	private int number_po = 1;//监听ViewPager的滑动页

	/**
	 * Form fields for the question request, filled once by getList and read by its worker thread.
	 */
	private List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	/**
	 * list holds every parsed question in server order; list_shown is always a prefix of it, so an
	 * index into list_shown gives the same entity in list.
	 */
	private List<TestPatternEntity> list = new ArrayList<TestPatternEntity>();
	private List<TestPatternEntity> list_shown = new ArrayList<TestPatternEntity>();
	/**
	 * Stays null until a successful, non-empty reply reaches handler.
	 */
	private TestAdapter adapter;
	private LoginShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_special_test);
		
		// Must follow setContentView so the annotated views exist, and must come before tv_title
		// is used below.
		ViewUtils.inject(this);
		share = new LoginShare(this);
		
		Intent i = getIntent();
		String id = i.getStringExtra("id");
		String name = i.getStringExtra("name");
		
		tv_title.setText(name);
		
		// Returns at once; the adapter is attached later on the main thread, so the listener below
		// is in place before any page exists.
		getList(id);

		test_viewpage.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// getCurrentItem is 0-based and the label is 1-based, so item 0 shows "第1题".
				int num = test_viewpage.getCurrentItem() + 1;
				tv_num.setText("第" + num + "题");

				// The first page hides the left arrow by painting it white and disabling it. The
				// last-page test compares against the full question count in list, not the size of
				// list_shown.
				if (test_viewpage.getCurrentItem() == 0) {
					imgv_left.setImageResource(R.color.white);
					imgv_left.setEnabled(false);

					imgv_right.setImageResource(R.drawable.arrowright);
					imgv_right.setEnabled(true);

				} else if (test_viewpage.getCurrentItem() == list.size() - 1) {
					imgv_left.setImageResource(R.drawable.arrowleft);
					imgv_left.setEnabled(true);

					imgv_right.setImageResource(R.color.white);
					imgv_right.setEnabled(false);

				} else {
					imgv_left.setImageResource(R.drawable.arrowleft);
					imgv_left.setEnabled(true);

					imgv_right.setImageResource(R.drawable.arrowright);
					imgv_right.setEnabled(true);

				}
				// Lazy loading: list holds every question, while list_shown (the adapter's data) starts
				// with the first five and gains one more each time the user moves forward onto a
				// new page. With location 6, reaching question 2 appends list.get(5), the sixth
				// question, and moves location to 7. Reaching question 3 then appends the seventh.
				// The adapter stays four pages ahead of the current one.
				if (number_po <= num) {
					// Only the first visit to a page matches, because location has already moved
					// on. After reaching page 3 (location 8), going back to 2 and forward to 3
					// again gives 8 - 4 = 4, not 3, so nothing is appended twice.
					if (location - 4 == num) {
						// Once every question is in list_shown, location keeps growing but nothing more
						// is added, so list.get never reads past the end.
						if (location <= list.size()) {
							// location is 1-based, so location - 1 is its index in list.
							list_shown.add(list.get(location - 1));
							adapter.notifyDataSetChanged();
						}
						// Advances even when nothing is appended, which keeps the location - 4 ==
						// num pairing in step with forward moves.
						location = location + 1;
					}
					number_po = number_po + 1;
				} else if (number_po > num) {
					number_po = number_po - 1;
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
	 * Built while the Activity is constructed on the main thread, so its messages run there and
	 * may touch views. msg.obj carries the raw reply string from getList's thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			// An empty reply or "-1" is reported as a network error rather than parsed.
			if (s.equals("") || s.equals("-1")) {
				Toast.makeText(SpecialTest.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				try {
					// The reply is expected to hold "info", "status" and "data"; status 0 is
					// success, and any other status shows info as the message.
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						JSONArray arr = o.getJSONArray("data");
						if (arr.length() == 0) {
							dialog.dismiss();
							Toast.makeText(SpecialTest.this, "暂无此类题型", Toast.LENGTH_SHORT).show();
						}else {
							// Each element must have all seven string keys. A missing key throws
							// JSONException, which the catch below reports as a failed load, and
							// entities added before it remain in list.
							for (int i = 0; i < arr.length(); i++) {
								TestPatternEntity entity=new TestPatternEntity();
								JSONObject temp = arr.getJSONObject(i);
								entity.setContent(temp.getString("content"));
								entity.setCount(temp.getString("count"));
								entity.setQuestion_number(temp.getString("question_number"));
								entity.setStem(temp.getString("stem"));
								entity.setStatus(temp.getString("status"));
								entity.setType(temp.getString("type"));
								entity.setAnswer(temp.getString("answer"));
								list.add(entity);
								// Up to five questions seed the pager, which matches location
								// starting at 6; changing one requires changing the other.
								if (i < 5) {
									list_shown.add(entity);
								}
							}
							// The adapter keeps list_shown itself, so later additions appear after
							// notifyDataSetChanged. list.size() is used only as the total in the
							// "p/total" label.
							adapter = new TestAdapter(list_shown, list.size());
							test_viewpage.setAdapter(adapter);
							// Keeping a page limit equal to the total means pages already built
							// stay alive instead of being destroyed and rebuilt. instantiateItem
							// rebuilds a page from the entity alone, so a rebuilt page would lose
							// the checked boxes.
							test_viewpage.setOffscreenPageLimit(list.size());
							dialog.dismiss();
						}
						break;
					default:
						dialog.dismiss();
						Toast.makeText(SpecialTest.this,info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(SpecialTest.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Shows the modal loading dialog, fills params and posts it on a new thread; the reply comes
	 * back through handler.
	 */
	private void getList(String id){
		dialog = createLoadingDialog(SpecialTest.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		list.clear();
		
		// For id "7" no "type" field is sent, so the request carries only the uid.
		if (!id.equals("7")) {
			params.add(new BasicNameValuePair("type", id));
		}
		params.add(new BasicNameValuePair("uid", share.getId()));

		// The request runs off the main thread, as Android requires for network calls, and hands
		// its String back by Message so that UI work happens on the main thread.
		new Thread() {
			public void run() {
				MyHttpRequest my_request = new MyHttpRequest();
				String s = my_request.getHttpPost("http://quiz.example/api/theme/study", params);
				Message m = new Message();
				m.obj = s;
				handler.sendMessage(m);
			}
		}.start();
	}
	
	/**
	 * Rebuilt on each addcollection call and read by that call's worker thread when it runs.
	 */
	private List<BasicNameValuePair> add_collection;
	@SuppressLint("HandlerLeak")
	private Handler handler_add = new Handler() {
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				Toast.makeText(SpecialTest.this, R.string.network_error, Toast.LENGTH_SHORT).show();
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
		}
	};
	/**
	 * Posts data_id (the question number) and uid to the add_collection endpoint off the main
	 * thread; handler_add receives the result.
	 */
	private void addcollection(String question_number) {
		add_collection = new ArrayList<BasicNameValuePair>();
		add_collection.add(new BasicNameValuePair("data_id", question_number));
		add_collection.add(new BasicNameValuePair("uid", share.getId()));
		new Thread() {
			public void run() {
				MyHttpRequest my_request = new MyHttpRequest();
				String s = my_request.getHttpPost("http://quiz.example/api/theme/add_collection", add_collection);
				Message m = new Message();
				m.obj = s;
				handler_add.sendMessage(m);
			}
		}.start();
	}
	
	private List<BasicNameValuePair> cancel_collection;
	/**
	 * Same handling as handler_add, for replies from cancel_collection.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_cancel = new Handler() {
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				Toast.makeText(SpecialTest.this, R.string.network_error, Toast.LENGTH_SHORT).show();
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
		}
	};
	/**
	 * Posts data_id and uid to the cancel_collection endpoint off the main thread; handler_cancel
	 * receives the result.
	 */
	private void cancelcollection(String question_number) {
		cancel_collection = new ArrayList<BasicNameValuePair>();
		cancel_collection.add(new BasicNameValuePair("data_id", question_number));
		cancel_collection.add(new BasicNameValuePair("uid", share.getId()));
		new Thread() {
			public void run() {
				MyHttpRequest my_request = new MyHttpRequest();
				String s = my_request.getHttpPost("http://quiz.example/api/theme/cancel_collection", cancel_collection);
				Message m = new Message();
				m.obj = s;
				handler_cancel.sendMessage(m);
			}
		}.start();
	}

	@OnClick({ R.id.special_test_imgv_return,R.id.special_test_imgv_left,R.id.special_test_imgv_right})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.special_test_imgv_return:
			finish();
			break;
		// The arrows move one page at a time. onPageSelected disables them at the first and last
		// pages.
		case R.id.special_test_imgv_left:
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() - 1);
			break;
		case R.id.special_test_imgv_right:
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() + 1);
			break;
		}
	}
	
	/**
	 * Builds each question page from a fresh inflate of order_test_vp_item and keeps the list it
	 * was given, so items appended to list_shown show up after notifyDataSetChanged.
	 */
	public class TestAdapter extends PagerAdapter {
		private List<TestPatternEntity> entity;
		private int num_total;

		public TestAdapter(List<TestPatternEntity> entity,int num_total) {
			this.entity = entity;
			this.num_total = num_total;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return entity == null ? 0 : entity.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int p) {
			final int currentPosition = p;
			
			// Child views are found by position, so the layout must keep this order: 0 stem, 1-5
			// option rows (each a CheckBox then a TextView), 6 answer text, 8 button row (answer,
			// number, add, cancel). Child 7 is not read.
			final LinearLayout ll = (LinearLayout) View.inflate(SpecialTest.this, R.layout.order_test_vp_item, null);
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
			
			// Status "0" shows the add button and "1" shows cancel; any other value leaves both as
			// the layout sets them.
			if (entity.get(p).getStatus().equals("0")) {
				bt_add_collection.setVisibility(View.VISIBLE);
				bt_cancel_collection.setVisibility(View.GONE);
			} else if (entity.get(p).getStatus().equals("1")) {
				bt_add_collection.setVisibility(View.GONE);
				bt_cancel_collection.setVisibility(View.VISIBLE);
			}

			// With p = 0 and 20 questions in total, this shows "1/20".
			tv_number.setText((p + 1) + "/" + num_total);
			tv_title.setText((p + 1) + ". " + entity.get(p).getStem());
			
			//选项答案的转换
			String str = entity.get(p).getContent().replace("\"", "");
			String[] options = str.substring(1, str.length() - 1).split(",");
			// Answers are comma-separated; fill-in questions use their count for the number of
			// rows and their text for those rows.
			final String[] answers = entity.get(p).getAnswer().split(",");
			//单选
			final String type = entity.get(p).getType();
			 // Single choice fills as many rows as there are options and hides the rest; the
			 // listeners below make the checkboxes act as one radio group.
			 if (type.equals("单选")) {
				jianda.setText("");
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

				// Unchecking the other boxes fires their listeners with isChecked false, which do
				// nothing, so the calls do not loop.
				cb_a.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_b.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cb_a.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_d.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_e.setChecked(false);
						}
					}
				});
				cb_e.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
						}
					}
				});

			} else if (type.equals("多选")) {
				// Multiple choice fills rows the same way but adds no listeners, so any set of
				// boxes may be checked.
				jianda.setText("");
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
			} else if (type.equals("判断")) {
				// True/false reads exactly two options into rows A and B and makes those two boxes
				// exclusive.
				tv_a.setText(options[0]);
				tv_b.setText(options[1]);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
				
				cb_a.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cb_b.setChecked(false);
						}
					}
				});
				cb_b.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cb_a.setChecked(false);
						}
					}
				});
				
				jianda.setText("");
			} else if (type.equals("填空")) {
				// Fill-in shows checked, disabled boxes as markers; the row count comes from
				// answers, and the row text is filled only when the answer button is pressed.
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
				
				if (answers.length == 5) {
					
				} else if (answers.length == 4) {
					ll_e.setVisibility(View.GONE);
				} else if (answers.length == 3) {
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (answers.length == 2) {
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (answers.length == 1) {
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
			} else if (type.equals("简答")) {
				// Short answer hides every option row; the answer appears only in jianda.
				ll_a.setVisibility(View.GONE);
				ll_b.setVisibility(View.GONE);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
			}

			// The answer button first clears the user's choices, then checks the correct ones, so
			// the page shows only the key.
			bt_answer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type.equals("单选")) {
						String yes = entity.get(currentPosition).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);
						cb_c.setChecked(false);
						cb_d.setChecked(false);
						cb_e.setChecked(false);

						// The single-choice key must be exactly one letter A-E; any other value
						// leaves every box unchecked.
						if (yes.equals("A")) {
							cb_a.setChecked(true);
						} else if (yes.equals("B")) {
							cb_b.setChecked(true);
						} else if (yes.equals("C")) {
							cb_c.setChecked(true);
						} else if (yes.equals("D")) {
							cb_d.setChecked(true);
						} else if (yes.equals("E")) {
							cb_e.setChecked(true);
						}

					} else if (type.equals("多选")) {
						String yes = entity.get(currentPosition).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);
						cb_c.setChecked(false);
						cb_d.setChecked(false);
						cb_e.setChecked(false);

						// Multiple-choice letters are found with contains, so a key of "A,C"
						// checks A and C.
						if (yes.contains("A")) {
							cb_a.setChecked(true);
						}
						if (yes.contains("B")) {
							cb_b.setChecked(true);
						}
						if (yes.contains("C")) {
							cb_c.setChecked(true);
						}
						if (yes.contains("D")) {
							cb_d.setChecked(true);
						}
						if (yes.contains("E")) {
							cb_e.setChecked(true);
						}

					} else if (type.equals("判断")) {
						String yes = entity.get(currentPosition).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);

						if (yes.equals("A")) {
							cb_a.setChecked(true);
						} else if (yes.equals("B")) {
							cb_b.setChecked(true);
						}

					} else if (type.equals("填空")) {
						jianda.setText("");
						
						// Writes each answer into its row, using the same row counts as the hiding
						// done when the page was built.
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
					} else if (type.equals("简答")) {
						jianda.setText(entity.get(currentPosition).getAnswer());
					}
				}
			});
			
			bt_add_collection.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button swap below happens at once, without waiting for the reply, and
					// handler_add never reverts it.
					addcollection(list.get(currentPosition).getQuestion_number());
					
					bt_add_collection.setEnabled(false);
					bt_add_collection.setVisibility(View.GONE);
					bt_cancel_collection.setEnabled(true);
					bt_cancel_collection.setVisibility(View.VISIBLE);
				}
			});
			
			bt_cancel_collection.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Mirrors the add button: the request is sent and the buttons swap back at
					// once, whatever the reply says.
					cancelcollection(list.get(currentPosition).getQuestion_number());
					
					bt_cancel_collection.setEnabled(false);
					bt_cancel_collection.setVisibility(View.GONE);
					bt_add_collection.setEnabled(true);
					bt_add_collection.setVisibility(View.VISIBLE);
				}
			});
			
			container.addView(ll);
			test_viewpage.setObjectForPosition(ll, p);
			return ll;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager stores no adapter state.
			return null;
		}
	}
	
	/**
	 * 得到自定义的加载对话框
	 */
	public static Dialog createLoadingDialog(Context context) {

		// Inflates the loading layout, starts the loading animation on its image and wraps the
		// layout in a Dialog with the loading_dialog style. The caller shows it and must dismiss
		// it.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		// loading_dialog.xml中的ImageView
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}
}

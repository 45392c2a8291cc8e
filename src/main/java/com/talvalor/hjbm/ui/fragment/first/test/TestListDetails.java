/*
 * Runs one exam paper. It posts the paper id and the stored user id to the examination endpoint on
 * a worker thread, builds one ViewPager page per returned question, records what the user picks or
 * types in a String array indexed by page, and then posts those answers to the assignment
 * endpoint. Each network reply comes back through a Handler on the main thread, which parses the
 * JSON and then either fills the pager or opens TestResult. list, answers and the pager position
 * share one index, so answers must be allocated before the adapter builds pages. Page listeners
 * feed addAnswer, which encodes each answer according to the question type.
 */
package com.talvalor.hjbm.ui.fragment.first.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试题目内容页
 */
public class TestListDetails extends Activity implements View.OnClickListener {

	/**
	 * Overwritten in onCreate by the "data_id" extra and sent as the "data_id" field of both the
	 * load request and the submit request.
	 */
	private String data_id = "";
	/**
	 * Questions in the order the server returned them. The handler appends to this list and the
	 * adapter receives the same instance, so an index here is also a page position and an answers
	 * slot.
	 */
	private List<TestPatternEntity> list = new ArrayList<TestPatternEntity>();

	/**
	 * These views are bound from the layout by ViewUtils.inject in onCreate and stay null until
	 * that call.
	 */
	@ViewInject(R.id.test_list_details_imgv_return)
	private ImageView imgv_return; // 返回
	@ViewInject(R.id.test_list_details_imgv_left)
	private ImageView imgv_left; // 上一题
	@ViewInject(R.id.test_list_details_imgv_right)
	private ImageView imgv_right; // 下一题
	@ViewInject(R.id.test_list_details_tv_num)
	private TextView tv_num;// 题的数字
	@ViewInject(R.id.test_list_details_tv_title)
	private TextView tv_title; // 头部标题
	@ViewInject(R.id.test_list_details_viewpager)
	private MyViewPager test_viewpage; // 滑动页

	/**
	 * Holds the latest submit confirmation. It is replaced each time submitDalog runs and is
	 * dismissed by its cancel button or by handler_submit after a successful submit.
	 */
	private AlertDialog alertDialog;
	/**
	 * Body of the load request. It is written on the main thread before the worker thread starts,
	 * and that thread then reads it.
	 */
	private List<BasicNameValuePair> params;
	private LoginShare share;

	/**
	 * One slot per question, null until the user answers. Single choice and true/false hold one
	 * letter, multiple choice holds letters in alphabetical order, fill-in holds blanks joined by
	 * commas, and short answer holds the typed text.
	 */
	private String[] answers;// 存储答案

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_test_list_details);
		// Injection has to follow setContentView so the annotated views can be found in the
		// inflated layout, and it must come before any use of tv_title or the pager below.
		ViewUtils.inject(this);

		share = new LoginShare(this);

		// 获取上个页面传递过来的数据
		Intent i = getIntent();
		data_id = i.getStringExtra("data_id");
		String name = i.getStringExtra("title");
		tv_title.setText(name);

		// viewpager 事件监听
		test_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The label is one-based: page index 0 shows 第1题 and index 4 shows 第5题.
				int num = test_viewpage.getCurrentItem() + 1;
				tv_num.setText("第" + num + "题");
				// On the first page the left arrow is blanked with a white image and disabled,
				// while the right arrow is restored.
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
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 获取试题详情
		getDetails(data_id);
	}

	// 获取试题详情
	private void getDetails(final String data_id) {
		// A new list is built on each call, and it must be filled here before start() because the
		// worker thread reads the field.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("data_id", data_id));
		params.add(new BasicNameValuePair("uid", share.getId()));
		// The request runs off the main thread and hands the raw response string to handler, which
		// does all parsing and view work on the main thread.
		new Thread() {
			public void run() {
				MyHttpRequest request = new MyHttpRequest();
				String response = request.getHttpPost("http://api.example/api/study/examination", params);
				Message m = new Message();
				m.obj = response;
				handler.sendMessage(m);

			};
		}.start();
	}

	// 处理返回数据
	private Handler handler = new Handler() {

		// This Handler is created while the activity is constructed on the main thread, so
		// handleMessage runs there. An empty body or "-1" counts as a network failure, and any
		// other non-JSON body logs a JSONException and says so.
		@Override
		public void handleMessage(Message msg) {
			// Trimming first lets a reply padded with whitespace or line breaks match the failure
			// test and parse as JSON.
			String data = msg.obj.toString().trim();
			if (data.equals("") || data.equals("-1")) { // 请求网络失败
				Toast.makeText(TestListDetails.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// info is read before status, so a reply without "info" fails as a parse error
					// even when status is 0.
					String msg_info = jsonObject.getString("info");
					int status = jsonObject.getInt("status");
					// Status 0 means success. Any other status shows the server's info text and
					// leaves the pager without an adapter.
					switch (status) {
					case 0:
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Each element must carry all seven keys. A missing key throws, ends the
						// loop and skips setAdapter, though entities added before it stay in list.
						for (int i = 0; i < jsonArray.length(); i++) {
							TestPatternEntity entity = new TestPatternEntity();
							JSONObject json = jsonArray.getJSONObject(i);
							entity.setContent(json.getString("content"));
							entity.setCount(json.getString("count"));
							entity.setQuestion_number(json.getString("question_number"));
							entity.setStem(json.getString("stem"));
							entity.setStatus(json.getString("status"));
							entity.setType(json.getString("type"));
							entity.setAnswer(json.getString("answer"));// 存储正确答案的
							list.add(entity);
						}
						// answers is allocated only after a successful load and has one slot per
						// loaded question. It comes before setAdapter, since a short-answer page
						// calls addAnswer while it is built. addAnswer and submit both index it by
						// page position.
						answers = new String[list.size()];// 存储答案
						test_viewpage.setAdapter(new TestAdapter(list));
						// A limit equal to the question count keeps every page alive once it is
						// built. Typed text, checkbox state and listeners therefore survive paging
						// instead of being rebuilt by instantiateItem.
						test_viewpage.setOffscreenPageLimit(list.size());
						break;
					default:
						Toast.makeText(TestListDetails.this, msg_info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TestListDetails.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * xUtils binds the three listed ids to this method during ViewUtils.inject.
	 */
	@Override
	@OnClick({ R.id.test_list_details_imgv_return, R.id.test_list_details_imgv_left, R.id.test_list_details_imgv_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_list_details_imgv_return:
			finish();
			break;
		case R.id.test_list_details_imgv_left:
			// The arrows step one page at a time. At the ends the arrow pointing outward is
			// already disabled by onPageSelected.
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() - 1);
			break;
		case R.id.test_list_details_imgv_right:
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}

	// 交卷对话框事件
	private void submitDalog() {

		// 初始化dialog
		alertDialog = new AlertDialog.Builder(this).create();
		// 展示
		alertDialog.show();
		// The custom layout goes onto the window after show(). The dialog sets up its own content
		// when it is first shown and would replace a layout set earlier.
		Window window = alertDialog.getWindow();
		// 加载布局
		window.setContentView(R.layout.alertdialoglayout);
		// 设置相关内容
		TextView tv_title = (TextView) window.findViewById(R.id.alert_dialog_tv_title);
		Button bt_cancle = (Button) window.findViewById(R.id.alert_dialog_bt_cancle);
		Button bt_sure = (Button) window.findViewById(R.id.alert_dialog_bt_sure);
		tv_title.setText("是否交卷？");
		bt_cancle.setText("取消");
		bt_sure.setText("确定");
		// 设置按钮点击事件
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// The dialog stays open while the answers are submitted. handler_submit dismisses it on
		// success, and each further tap starts another request.
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(); // 提交考试试题
			}
		});
	}

	/**
	 * Body of the submit request, rebuilt by submit and read by its worker thread.
	 */
	private List<BasicNameValuePair> params_submit;
	private JSONArray json_list = new JSONArray();;

	// 提交考试中的答案
	private void submit() {
		params_submit = new ArrayList<BasicNameValuePair>();
		params_submit.clear();
		// Reset here so a second submit does not send the entries of an earlier one again.
		json_list = new JSONArray();
		params_submit.add(new BasicNameValuePair("data_id", data_id));
		params_submit.add(new BasicNameValuePair("uid", share.getId()));
		// One entry per answers slot, in page order, pairing the slot with the question_number and
		// type of the question at the same index.
		for (int i = 0; i < answers.length; i++) {
			JSONObject json = new JSONObject();
			try {
				json.put("question_number", list.get(i).getQuestion_number());
				json.put("type", list.get(i).getType());
				// Concatenating with "" turns an unanswered null slot into "null", and the replace
				// then removes it, so the slot is sent as "". This also strips the "null"
				// placeholder that addAnswer can leave in multiple-choice and fill-in slots.
				json.put("answer", (answers[i] + "").replace("null", ""));
				json_list.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The answers go as one form field holding the JSON array text, for example
		// [{"question_number":"1","type":"3","answer":"B"}].
		params_submit.add(new BasicNameValuePair("answer", json_list.toString()));
		new Thread() {
			public void run() {
				MyHttpRequest request = new MyHttpRequest();
				// The reply is handed to handler_submit on the main thread.
				String response = request.getHttpPost("http://api.example/api/study/assignment", params_submit);
				Message m = new Message();
				m.obj = response;
				handler_submit.sendMessage(m);

			};
		}.start();
	}

	// 处理返回数据
	private Handler handler_submit = new Handler() {

		// Like handler, this Handler is created while the activity is constructed on the main
		// thread, and an empty or "-1" reply is reported as a network failure.
		@Override
		public void handleMessage(Message msg) {
			String data = msg.obj.toString().trim();
			if (data.equals("") || data.equals("-1")) { // 请求网络失败
				Toast.makeText(TestListDetails.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(data);
					String msg_info = jsonObject.getString("info");
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						// On success the reply's data object must hold "desc". It is passed to
						// TestResult and this screen closes.
						JSONObject result = jsonObject.getJSONObject("data");
						String desc = result.getString("desc");

						Intent i = new Intent(TestListDetails.this, TestResult.class);
						i.putExtra("desc", desc);
						startActivity(i);
						// alertDialog is set at this point because submit is reached only from the
						// dialog's confirm button.
						TestListDetails.this.finish();
						alertDialog.dismiss();
						break;
					default:
						Toast.makeText(TestListDetails.this, msg_info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TestListDetails.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// Viewpager适配器
	public class TestAdapter extends PagerAdapter {

		/**
		 * The same list instance the activity fills, so positions here match answers slots.
		 */
		private List<TestPatternEntity> entity;

		public TestAdapter(List<TestPatternEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			return entity == null ? 0 : entity.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own root view, which instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed. The answer for that position stays in answers.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Children are fetched by index, so the item layout's order is a contract: title, five
			// option rows A to E (each holding a checkbox, a text and an edit field), the
			// short-answer field, tv_jianda, then the button row. Reordering the layout breaks
			// these casts.
			LinearLayout ll = (LinearLayout) View.inflate(TestListDetails.this, R.layout.test_list_details_vp_item, null);
			TextView tv_title = (TextView) ll.getChildAt(0);

			LinearLayout ll_a = (LinearLayout) ll.getChildAt(1);
			final CheckBox cb_a = (CheckBox) ll_a.getChildAt(0);
			final TextView tv_a = (TextView) ll_a.getChildAt(1);
			final EditText edt_a = (EditText) ll_a.getChildAt(2);

			LinearLayout ll_b = (LinearLayout) ll.getChildAt(2);
			final CheckBox cb_b = (CheckBox) ll_b.getChildAt(0);
			final TextView tv_b = (TextView) ll_b.getChildAt(1);
			final EditText edt_b = (EditText) ll_b.getChildAt(2);

			LinearLayout ll_c = (LinearLayout) ll.getChildAt(3);
			final CheckBox cb_c = (CheckBox) ll_c.getChildAt(0);
			final TextView tv_c = (TextView) ll_c.getChildAt(1);
			final EditText edt_c = (EditText) ll_c.getChildAt(2);

			LinearLayout ll_d = (LinearLayout) ll.getChildAt(4);
			final CheckBox cb_d = (CheckBox) ll_d.getChildAt(0);
			final TextView tv_d = (TextView) ll_d.getChildAt(1);
			final EditText edt_d = (EditText) ll_d.getChildAt(2);

			LinearLayout ll_e = (LinearLayout) ll.getChildAt(5);
			final CheckBox cb_e = (CheckBox) ll_e.getChildAt(0);
			final TextView tv_e = (TextView) ll_e.getChildAt(1);
			final EditText edt_e = (EditText) ll_e.getChildAt(2);

			final EditText edt_jianda = (EditText) ll.getChildAt(6);
			TextView tv_jianda = (TextView) ll.getChildAt(7);

			LinearLayout ll_bt = (LinearLayout) ll.getChildAt(8);
			Button bt_submit = (Button) ll_bt.getChildAt(0);

			// Question numbers are one-based. For example, position 2 shows "3. " before the stem.
			tv_title.setText((position + 1) + ". " + entity.get(position).getStem());

			// Quotes are removed, the first and last characters are dropped, and the rest is split
			// on commas. For example, ["yes","no"] becomes [yes,no], then yes,no, giving two
			// options. [] gives one empty option.
			String content = entity.get(position).getContent().replace("\"", "");
			final String[] options = content.substring(1, content.length() - 1).split(",");
			final String type = entity.get(position).getType();
			// Type codes follow the Chinese comments: "3" single choice, "4" multiple choice, "2"
			// true/false, "1" fill-in and "5" short answer. Any other type keeps the layout as
			// inflated, with no listeners.
			if (type.equals("3")) { // 单选题
				edt_jianda.setVisibility(View.GONE);
				tv_jianda.setVisibility(View.VISIBLE);
				tv_a.setVisibility(View.VISIBLE);
				tv_b.setVisibility(View.VISIBLE);
				tv_c.setVisibility(View.VISIBLE);
				tv_d.setVisibility(View.VISIBLE);
				tv_e.setVisibility(View.VISIBLE);

				edt_a.setVisibility(View.GONE);
				edt_b.setVisibility(View.GONE);
				edt_c.setVisibility(View.GONE);
				edt_d.setVisibility(View.GONE);
				edt_e.setVisibility(View.GONE);

				// One to five options fill rows A onward and hide the rows past the count. For
				// example, three options hide rows D and E.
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

				// checkbox事件监听
				cb_a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						// An unchecked callback removes its letter, so unchecking the chosen box
						// leaves no answer. Unchecking the other boxes above fires their listeners
						// with false before the new letter is stored.
						if (arg1) {
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);

							addAnswer(type, "A", position);
						} else {
							addAnswer(type, "-A", position);// 去除一个答案
						}
					}
				});
				// For example, with A chosen, checking B first fires A's listener with false,
				// which turns "A" into "", and then B's listener stores "B".
				cb_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							cb_a.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);

							addAnswer(type, "B", position);
						} else {
							addAnswer(type, "-B", position);// 去除一个答案
						}
					}
				});
				cb_c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_d.setChecked(false);
							cb_e.setChecked(false);

							addAnswer(type, "C", position);
						} else {
							addAnswer(type, "-C", position);// 去除一个答案
						}
					}
				});
				cb_d.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_e.setChecked(false);

							addAnswer(type, "D", position);
						} else {
							addAnswer(type, "-D", position);// 去除一个答案
						}
					}
				});
				cb_e.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							cb_a.setChecked(false);
							cb_b.setChecked(false);
							cb_c.setChecked(false);
							cb_d.setChecked(false);

							addAnswer(type, "E", position);
						} else {
							addAnswer(type, "-E", position);// 去除一个答案
						}
					}
				});

			} else if (type.equals("4")) {// 多选题
				edt_jianda.setVisibility(View.GONE);
				tv_jianda.setVisibility(View.VISIBLE);
				tv_a.setVisibility(View.VISIBLE);
				tv_b.setVisibility(View.VISIBLE);
				tv_c.setVisibility(View.VISIBLE);
				tv_d.setVisibility(View.VISIBLE);
				tv_e.setVisibility(View.VISIBLE);

				edt_a.setVisibility(View.GONE);
				edt_b.setVisibility(View.GONE);
				edt_c.setVisibility(View.GONE);
				edt_d.setVisibility(View.GONE);
				edt_e.setVisibility(View.GONE);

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

				// checkbox事件监听
				cb_a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						// Each check or uncheck goes to addAnswer, which keeps the letters in
						// alphabetical order whatever order they are ticked in. For example,
						// ticking C then A stores "ACnull", which is sent as "AC".
						if (arg1) {
							addAnswer(type, "A", position);
						} else {
							addAnswer(type, "-A", position);// 去除一个答案
						}
					}
				});
				cb_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							addAnswer(type, "B", position);
						} else {
							addAnswer(type, "-B", position);// 去除一个答案
						}
					}
				});
				cb_c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							addAnswer(type, "C", position);
						} else {
							addAnswer(type, "-C", position);// 去除一个答案
						}
					}
				});
				cb_d.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							addAnswer(type, "D", position);
						} else {
							addAnswer(type, "-D", position);// 去除一个答案
						}
					}
				});
				cb_e.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							addAnswer(type, "E", position);
						} else {
							addAnswer(type, "-E", position);// 去除一个答案
						}
					}
				});
			} else if (type.equals("2")) { // 判断题
				// The true/false branch reads the first two options directly, so content must hold
				// at least two.
				tv_a.setText(options[0]);
				tv_b.setText(options[1]);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);

				tv_a.setVisibility(View.VISIBLE);
				tv_b.setVisibility(View.VISIBLE);
				edt_a.setVisibility(View.GONE);
				edt_b.setVisibility(View.GONE);

				// Checking one box unchecks the other. That box's listener then removes its letter
				// before the new letter is stored.
				cb_a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							cb_b.setChecked(false);
							addAnswer(type, "A", position);
						} else {
							addAnswer(type, "-A", position);// 去除一个答案
						}
					}
				});
				cb_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							cb_a.setChecked(false);
							addAnswer(type, "B", position);
						} else {
							addAnswer(type, "-B", position);// 去除一个答案
						}
					}
				});

				edt_jianda.setVisibility(View.GONE);
				tv_jianda.setVisibility(View.VISIBLE);
			} else if (type.equals("1")) { // 填空题
				// The checkboxes only mark the blanks. They are checked and disabled, and this
				// branch sets no checkbox listener, so they never write to answers.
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

				tv_a.setVisibility(View.GONE);
				tv_b.setVisibility(View.GONE);
				tv_c.setVisibility(View.GONE);
				tv_d.setVisibility(View.GONE);
				tv_e.setVisibility(View.GONE);
				
				edt_a.setVisibility(View.VISIBLE);
				edt_b.setVisibility(View.VISIBLE);
				edt_c.setVisibility(View.VISIBLE);
				edt_d.setVisibility(View.VISIBLE);
				edt_e.setVisibility(View.VISIBLE);
				edt_jianda.setVisibility(View.GONE);
				tv_jianda.setVisibility(View.VISIBLE);

				// Only the option count is used here, to decide how many blanks show. For example,
				// three options leave blanks A to C.
				if (options.length == 5) {
				} else if (options.length == 4) {
					ll_e.setVisibility(View.GONE);
				} else if (options.length == 3) {
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (options.length == 2) {
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (options.length == 1) {
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}

				// Each watcher prefixes its blank's letter to the trimmed text, so typing "cat" in
				// blank B sends "Bcat". addAnswer uses that first letter to pick the field.
				edt_a.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						addAnswer(type, "A" + edt_a.getText().toString().trim(), position);
					}
				});
				edt_b.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						addAnswer(type, "B" + edt_b.getText().toString().trim(), position);
					}
				});
				edt_c.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						addAnswer(type, "C" + edt_c.getText().toString().trim(), position);
					}
				});
				edt_d.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						addAnswer(type, "D" + edt_d.getText().toString().trim(), position);
					}
				});
				edt_e.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						addAnswer(type, "E" + edt_e.getText().toString().trim(), position);
					}
				});
			} else if (type.equals("5")) { // 简答题
				// A short answer has no option rows, so only edt_jianda takes input.
				ll_a.setVisibility(View.GONE);
				ll_b.setVisibility(View.GONE);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);

				// This runs while the page is being built, which is why answers must already
				// exist. It stores the field's current text as the slot's starting value.
				addAnswer(type, edt_jianda.getText().toString().trim(), position);
				edt_jianda.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						addAnswer(type, edt_jianda.getText().toString().trim(), position);
					}
				});
			}

			// Every page carries its own submit button, and all of them open the same confirmation
			// dialog.
			bt_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) { // 交卷按钮的对话款
					submitDalog();
				}
			});

			container.addView(ll);
			test_viewpage.setObjectForPosition(ll, position);
			return ll;
		}

		@Override
		public Parcelable saveState() {
			// The pager gets no adapter state to restore. Answers are kept only in the answers
			// array.
			return null;
		}
	}

	/**
	 * 添加答案的地方
	 * 
	 * @param type
	 *            题目的类型
	 * @param answer
	 *            要添加的答案
	 * @param position
	 *            第几题
	 */
	private void addAnswer(String type, String answer, int position) {
		if (type.equals("3")) {// 单选
			if (answer.contains("-")) {// 取消选中，去掉这个答案
				// Removing a letter from a slot that holds it leaves "", so "A" with "-A" gives
				// "". A null slot reads as "null" here and stays so until submit strips it.
				answers[position] = (answers[position] + "").replace(answer.replace("-", ""), "");
			} else {
				answers[position] = answer;
			}
		} else if (type.equals("4")) {// 多选
			// A null slot reads as "null" here, and the letters are placed around it until submit
			// strips it. For example, checking D then A gives "nullD", then "AnullD", which is
			// sent as "AD".
			String s = answers[position] + "";
			if (answer.contains("-")) {// 表示去掉多选题中的一个答案
				String letter = answer.replace("-", "");
				answers[position] = s.replace(letter, "");
			} else if (answer.equals("A")) {
				answers[position] = "A" + answers[position];
			} else if (answer.equals("B")) {
				// Letters go in by position, and each insert assumes the earlier letters are
				// already at the front. B goes after A, C after A and B, D before a trailing E,
				// and E at the end. For example, "AC" plus B gives "ABC".
				String ss = answers[position] + "";
				if (ss.contains("A")) {// 已存在A,再在A后添加B
					StringBuilder sb = new StringBuilder(ss);
					sb.insert(1, "B");
					ss = sb.toString();
				} else {// 没有A
					ss = "B" + ss;
				}
				answers[position] = ss;
			} else if (answer.equals("C")) {
				String ss = answers[position] + "";
				if (ss.contains("A")) {// 存在A，再加B或者C
					if (ss.contains("B")) {// 存在B，C加到B后面,后加的总是靠后
						StringBuilder sb = new StringBuilder(ss);
						sb.insert(2, "C");
						answers[position] = sb.toString();
					} else {// 不存在,添加到A后面
						StringBuilder sb = new StringBuilder(ss);
						sb.insert(1, "C");
						answers[position] = sb.toString();
					}
				} else {
					if (ss.contains("B")) {// 不存在A在B中添加
						StringBuilder sb = new StringBuilder(ss);
						sb.insert(1, "C");
						answers[position] = sb.toString();
					} else {// 从第一位添加
						ss = "C" + ss;
						answers[position] = ss;
					}
				}
			} else if (answer.equals("D")) {
				String ss = answers[position] + "";
				if (ss.contains("E")) {// 已经存在E,把D放在E前面
					StringBuilder sb = new StringBuilder(ss);
					// Inserting before the last character puts D ahead of an E, which only the E
					// branch adds and always at the end.
					sb.insert(ss.length() - 1, "D");
					answers[position] = sb.toString();
				} else {// 不存在
					ss += "D";
					answers[position] = ss;
				}
			} else if (answer.equals("E")) {
				answers[position] = answers[position] + "E";
			}
		} else if (type.equals("2")) {// 判断
			if (answer.contains("-")) {// 取消选中，去掉这个答案
				// True/false uses the same rule as single choice: one letter, removed when its box
				// is unchecked.
				answers[position] = (answers[position] + "").replace(answer.replace("-", ""), "");
			} else {
				answers[position] = answer;
			}
		} else if (type.equals("1")) {// 填空
			// answer is the blank's letter followed by its text, for example "Bcat". The letter
			// picks which field to rewrite.
			String letter = answer.substring(0, 1);
			// Up to three blanks are rebuilt field by field below. Blanks D and E, and any blank once
			// the answer holds four or five, take the last branch.
			int blanks = (answers[position] + "").split(",", -1).length;
			if (letter.equals("A") && blanks <= 3) {
				// Commas are removed from the typed text because a comma separates blanks. For
				// example, slot "x,y" and "Az" give "z,y".
				String realAnswer = answer.substring(1, answer.length()).replace(",", "");
				String ss = answers[position] + "";
				if (ss.contains(",")) {// 判断是否存在完整的数据
					// The limit -1 keeps trailing empty blanks, so "x,," gives three elements and a
					// cleared blank can be typed into again.
					String[] data = ss.split(",", -1); // 存在完整的数据，就拆分后修改A位的空
					if (data.length == 2) {
						answers[position] = realAnswer + "," + data[1];
					} else if (data.length == 3) {
						answers[position] = realAnswer + "," + data[1] + "," + data[2];
					} else if (data.length == 0) {
						answers[position] = realAnswer;
					} else if (data.length == 1) {
						answers[position] = realAnswer + ",";
					}
				} else {
					// With no comma yet, the slot holds only blank A, so it is replaced outright.
					answers[position] = realAnswer;
				}
			} else if (letter.equals("B") && blanks <= 3) {
				String realAnswer = answer.substring(1, answer.length()).replace(",", "");
				String ss = answers[position] + "";
				if (ss.contains(",")) {// 判断是否存在数据
					String[] data = ss.split(",", -1); // 存在完整的数据，就拆分后修改B位的空
					if (data.length == 2) {
						// For example, slot "x,y" and "Bcat" give "x,cat". With three fields only
						// the middle one changes.
						answers[position] = data[0] + "," + realAnswer;
					} else if (data.length == 3) {
						answers[position] = data[0] + "," + realAnswer + "," + data[2];
					} else if (data.length == 0) {
						answers[position] = "," + realAnswer;
					}
				} else {
					// With no comma yet, B is appended after whatever blank A holds, so "x" gives
					// "x,cat". A null slot gives "null,cat", which is sent as ",cat".
					answers[position] = ss + "," + realAnswer;
				}
			} else if (letter.equals("C") && blanks <= 3) {
				String realAnswer = answer.substring(1, answer.length()).replace(",", "");
				String ss = answers[position] + "";
				if (ss.contains(",")) {// 判断是否存在
					String[] data = ss.split(",", -1); // 存在完整的数据，就拆分后修改C位的空
					if (data.length == 2) {
						// C is appended as the third field, or it overwrites the third field when
						// three are present.
						answers[position] = data[0] + "," + data[1] + "," + realAnswer;
					} else if (data.length == 3) {
						answers[position] = data[0] + "," + data[1] + "," + realAnswer;
					} else if (data.length == 0) {
						answers[position] = "," + "," + realAnswer;
					}
				} else {
					// With no comma yet, an empty blank B is inserted, so "x" and "Cz" give
					// "x,,z".
					answers[position] = ss + ",," + realAnswer;
				}
			} else {
				// Empty blanks are added up to this one, whose field is then replaced.
				int n = letter.charAt(0) - 'A';
				// The four extra commas guarantee at least n+1 fields, and copyOf cuts the array
				// to the larger of the stored count and n+1. For example, with slot "a,b" and
				// "Dx", the split yields six fields, four are kept, and field 3 becomes x, giving
				// "a,b,,x".
				String[] data = Arrays.copyOf((answers[position] + ",,,,").split(",", -1), Math.max(blanks, n + 1));
				data[n] = answer.substring(1, answer.length()).replace(",", "");
				answers[position] = TextUtils.join(",", data);
			}
		} else if (type.equals("5")) { // 简答
			// Short answer stores the trimmed text as is, replacing the whole slot.
			answers[position] = answer;
		}
	}
}

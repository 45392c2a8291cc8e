/*
 * Shows a paged quiz review screen: background threads fetch the question list and a list of
 * question types, and each raw reply is posted to a Handler made on the main thread, which parses
 * the JSON and updates the views. A successful question reply fills list with every question but
 * gives TestAdapter only list_shown, seeded with five. onPageSelected then appends one more
 * question per forward step, using location and number_po. Choosing a type in the options popup
 * reloads the questions for that type. Each page's collect buttons post add or cancel requests for
 * that page's question number.
 */
package com.talvalor.hjbm.ui.fragment.first.testpattern;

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

public class TestPattern extends Activity implements View.OnClickListener {
	/**
	 * These view fields are filled by ViewUtils.inject in onCreate, so they stay null until
	 * setContentView and the injection have run.
	 */
	@ViewInject(R.id.test_pattern_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.test_pattern_tv_num)
	private TextView tv_num;
	@ViewInject(R.id.test_pattern_imgv_left)
	private ImageView imgv_left;
	@ViewInject(R.id.test_pattern_imgv_right)
	private ImageView imgv_right;
	@ViewInject(R.id.test_pattern_viewpager)
	private MyViewPager test_viewpage;

	/**
	 * Replaced with a new adapter on every successful question load.
	 */
	private TestAdapter adapter;
	/**
	 * The loading dialog of the latest getList call; every branch of handler dismisses whichever
	 * dialog this field holds when the reply arrives.
	 */
	private Dialog dialog;
	private LoginShare share;

	/**
	 * Type picker whose rows are options1Items; a pick calls getList for the chosen type.
	 */
	private OptionsPopupWindow pwOptions1;
	/**
	 * Titles kept in the same order as list_type, so one picker index addresses both lists.
	 */
	private ArrayList<String> options1Items;

	/**
	 * One-based number of the next question in list to append to list_shown. It starts at 6
	 * because five questions are seeded, and an append fires when the selected page number equals
	 * location - 4.
	 */
	private int location = 6;
	/**
	 * Number of the page last selected, used by onPageSelected to tell a forward step from a
	 * backward one.
	 */
	private int number_po = 1;

	private List<TestPatternTypeEntity> list_type = new ArrayList<TestPatternTypeEntity>();
	/**
	 * Parses the type list: an empty reply shows the network error, status 0 appends each item,
	 * and any other status shows the server's info text. Neither list is cleared here, so rows
	 * pile up across calls; onCreate calls getTypeList once.
	 */
	private Handler handler_type = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String string = msg.obj.toString().trim();
			if (string.equals("")) {
				Toast.makeText(TestPattern.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jObject = new JSONObject(string);
					String info = jObject.getString("info");
					int status = jObject.getInt("status");
					switch (status) {
					case 0:
						JSONArray jArray = jObject.getJSONArray("data");
						for (int i = 0; i < jArray.length(); i++) {
							TestPatternTypeEntity entity = new TestPatternTypeEntity();
							JSONObject jo = jArray.getJSONObject(i);
							entity.setId(jo.getString("id"));
							entity.setTitle(jo.getString("title"));
							options1Items.add(jo.getString("title"));
							list_type.add(entity);
						}
						// The picker gets the complete title list only after the loop, and
						// selection is set to the first row.
						pwOptions1.setPicker(options1Items);
						pwOptions1.setSelectOptions(0);
						break;
					default:
						Toast.makeText(TestPattern.this, info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Body of the latest getList request: the type filter plus the user id from share.
	 */
	private List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

	/**
	 * Every question of the latest load, in server order; list_shown below holds the leading part
	 * that the pager shows.
	 */
	private List<TestPatternEntity> list = new ArrayList<TestPatternEntity>();
	private List<TestPatternEntity> list_shown = new ArrayList<TestPatternEntity>();
	/**
	 * Handles the question list reply. An empty reply or "-1" counts as a network error, a JSON
	 * failure shows a load-failure toast, and every path dismisses the loading dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String string = msg.obj.toString().trim();
			if (string.equals("") || string.equals("-1")) {
				Toast.makeText(TestPattern.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				try {
					JSONObject jObject = new JSONObject(string);
					String info = jObject.getString("info");
					int status = jObject.getInt("status");
					switch (status) {
					case 0:
						// The paging state is reset when the new list arrives, so the lazy append
						// starts again from question 6 and a failed load leaves the old list shown.
						// The old pages go with the lists they show.
						list.clear();
						list_shown.clear();
						test_viewpage.setAdapter(null);
						location = 6;
						number_po = 1;
						JSONArray jArray = jObject.getJSONArray("data");
						for (int i = 0; i < jArray.length(); i++) {
							TestPatternEntity entity = new TestPatternEntity();
							JSONObject jo = jArray.getJSONObject(i);
							entity.setContent(jo.getString("content"));
							entity.setCount(jo.getString("count"));
							entity.setQuestion_number(jo
									.getString("question_number"));
							entity.setStem(jo.getString("stem"));
							entity.setStatus(jo.getString("status"));
							entity.setType(jo.getString("type"));
							entity.setAnswer(jo.getString("answer"));
							list.add(entity);
							// Only the first five questions seed the pager. The rest are appended
							// one at a time as the reader pages forward, so list_shown always stays a
							// prefix of list in the same order.
							if (i < 5)
								list_shown.add(entity);
						}
						// The full count is passed, so the counter reads "n/total" even while
						// list_shown holds fewer pages.
						adapter = new TestAdapter(list_shown, list.size());
						test_viewpage.setAdapter(adapter);
						// The limit equals the full question count, so pages already built stay
						// attached when scrolled away and are not rebuilt on return.
						test_viewpage.setOffscreenPageLimit(list.size());
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
						Toast.makeText(TestPattern.this, info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(TestPattern.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	/**
	 * Body of the latest add-to-collection request, replaced on each call.
	 */
	private List<BasicNameValuePair> add_collection;
	/**
	 * Reply to an add-to-collection request; only "-1" gets a toast, and a parse failure is only
	 * logged.
	 */
	private Handler handler_add = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String string = msg.obj.toString().trim();
			// An empty reply is not caught here; it goes on to the JSON parse, whose exception is
			// only printed.
			if (string.equals("-1")) {
				Toast.makeText(TestPattern.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jObject = new JSONObject(string);
					String info = jObject.getString("info");
					int status = jObject.getInt("status");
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
	 * Body of the latest cancel-collection request, replaced on each call.
	 */
	private List<BasicNameValuePair> cancel_collection;
	/**
	 * Reply to a cancel-collection request, handled the same way as handler_add.
	 */
	private Handler handler_cancel = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String string = msg.obj.toString().trim();
			if (string.equals("-1")) {
				Toast.makeText(TestPattern.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jObject = new JSONObject(string);
					String info = jObject.getString("info");
					int status = jObject.getInt("status");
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
	 * Order matters here: injection must run before any view is used, share before getList reads
	 * the user id, and options1Items and pwOptions1 must exist before the type reply reaches
	 * handler_type. Both replies arrive later on the main thread, after the page listener is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_test_pattern);
		ViewUtils.inject(this);
		share = new LoginShare(this);

		options1Items = new ArrayList<String>();

		pwOptions1 = new OptionsPopupWindow(TestPattern.this);
		pwOptions1
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// options1 indexes options1Items and list_type in parallel. A title
						// containing 全部 reloads with an empty type, and any other title reloads
						// with that type's id.
						if (options1Items.get(options1).contains("全部")) {
							getList("");
						} else {
							getList(list_type.get(options1).getId());
						}
					}
				});
		getList("");
		getTypeList();

		test_viewpage
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageSelected(int arg0) {
						// getCurrentItem is zero-based, so num is the one-based page number shown
						// in tv_num.
						int num = test_viewpage.getCurrentItem() + 1;
						tv_num.setText("第" + num + "题");
						// Arrow states: at index 0 the left arrow is painted white and disabled.
						// At the last index of list the right one is. Everywhere else both are
						// active.
						if (test_viewpage.getCurrentItem() == 0) {
							imgv_left
									.setImageResource(R.color.white);
							imgv_left.setEnabled(false);
							imgv_right
									.setImageResource(R.drawable.arrowright);
							imgv_right.setEnabled(true);
						} else if (test_viewpage.getCurrentItem() == list.size() - 1) {
							imgv_left
									.setImageResource(R.drawable.arrowleft);
							imgv_left.setEnabled(true);
							imgv_right
									.setImageResource(R.color.white);
							imgv_right.setEnabled(false);
						} else {
							imgv_left
									.setImageResource(R.drawable.arrowleft);
							imgv_left.setEnabled(true);
							imgv_right
									.setImageResource(R.drawable.arrowright);
							imgv_right.setEnabled(true);
						}
						// Add the next question page lazily while paging forward
						if (number_po <= num) {
							if (location - 4 == num) {

								// Once every question is in list_shown, nothing more is appended, but
								// location still advances. With 3 questions, location starts at 6,
								// which is past 3, so no page is ever added.
								if (location <= list.size()) {
									list_shown.add(list.get(location - 1));
									adapter.notifyDataSetChanged();
								}
								location++;
							}
							number_po++;
						} else if (number_po > num) {
							number_po--;
						}
					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}
	
	/**
	 * Fetches the type list with a GET on a new thread and posts the raw string, unparsed, to
	 * handler_type on the main thread.
	 */
	private void getTypeList() {
		new Thread() {
			public void run() {
				String url = "http://quiz.example/api/theme/type_list";
				String data = HttpUtils.getStringFromServerByGet(url);
				Message message = new Message();
				message.obj = data;
				handler_type.sendMessage(message);
			};
		}.start();
	}

	/**
	 * Shows a fresh loading dialog, builds the request body and posts the server reply to handler
	 * from a new thread. An empty type asks for all questions.
	 */
	private void getList(String type) {
		dialog = TestPattern.createLoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// A new list for each load, so an earlier request thread never reads one being cleared.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("uid", share.getId()));
		new Thread() {
			public void run() {
				MyHttpRequest httpRequest = new MyHttpRequest();
				String data = httpRequest.getHttpPost(
						"http://quiz.example/api/theme/study", params);
				Message message = new Message();
				message.obj = data;
				handler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * Posts the question number and user id on a new thread; the reply goes to handler_add.
	 */
	private void addcollection(String number) {
		add_collection = new ArrayList<BasicNameValuePair>();
		add_collection.add(new BasicNameValuePair("data_id", number));
		add_collection.add(new BasicNameValuePair("uid", share.getId()));
		new Thread() {
			public void run() {
				MyHttpRequest myHttpRequest = new MyHttpRequest();
				String data = myHttpRequest.getHttpPost(
						"http://quiz.example/api/theme/add_collection", add_collection);
				Message message = new Message();
				message.obj = data;
				handler_add.sendMessage(message);
			};
		}.start();
	}

	/**
	 * Same flow as addcollection, but it posts to the cancel endpoint and replies to
	 * handler_cancel.
	 */
	private void cancelcollection(String number) {
		cancel_collection = new ArrayList<BasicNameValuePair>();
		cancel_collection.add(new BasicNameValuePair("data_id", number));
		cancel_collection.add(new BasicNameValuePair("uid", share.getId()));
		new Thread() {
			public void run() {
				MyHttpRequest request = new MyHttpRequest();
				String data = request.getHttpPost(
						"http://quiz.example/api/theme/cancel_collection", cancel_collection);
				Message message = new Message();
				message.obj = data;
				handler_cancel.sendMessage(message);
			};
		}.start();
	}

	@Override
	@OnClick({ R.id.test_pattern_imgv_return, R.id.test_pattern_imgv_left,
			R.id.test_pattern_imgv_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_pattern_imgv_return:
			finish();
			break;
		case R.id.test_pattern_imgv_left:
			// The arrows move one page at a time, so onPageSelected sees consecutive page numbers,
			// which the location - 4 match depends on.
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() - 1);
			break;
		case R.id.test_pattern_imgv_right:
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one page per entry of the list it holds; the page counter uses num_total rather than
	 * that list's size.
	 */
	public class TestAdapter extends PagerAdapter {
		private List<TestPatternEntity> entity;
		private int num_total;

		/**
		 * The list is kept by reference, so entries appended to list_shown show up once
		 * notifyDataSetChanged is called.
		 */
		public TestAdapter(List<TestPatternEntity> list, int num_total) {
			this.entity = list;
			this.num_total = num_total;
		}

		@Override
		public int getCount() {
			return entity == null ? 0 : entity.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is its own key, because instantiateItem returns the inflated layout
			// itself.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Children of test_vp_item are read by index: title, five option rows, answer text, and a
		 * button bar at index 8 (index 7 is not read). Changing the layout order breaks these
		 * casts.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LinearLayout ll = (LinearLayout) View.inflate(TestPattern.this,
					R.layout.test_vp_item, null);
			TextView tv_title = (TextView) ll.getChildAt(0);
			LinearLayout ll_a = (LinearLayout) ll.getChildAt(1);
			CheckBox cb_a = (CheckBox) ll_a.getChildAt(0);
			TextView tv_a = (TextView) ll_a.getChildAt(1);
			LinearLayout ll_b = (LinearLayout) ll.getChildAt(2);
			CheckBox cb_b = (CheckBox) ll_b.getChildAt(0);
			TextView tv_b = (TextView) ll_b.getChildAt(1);
			LinearLayout ll_c = (LinearLayout) ll.getChildAt(3);
			CheckBox cb_c = (CheckBox) ll_c.getChildAt(0);
			TextView tv_c = (TextView) ll_c.getChildAt(1);
			LinearLayout ll_d = (LinearLayout) ll.getChildAt(4);
			CheckBox cb_d = (CheckBox) ll_d.getChildAt(0);
			TextView tv_d = (TextView) ll_d.getChildAt(1);
			LinearLayout ll_e = (LinearLayout) ll.getChildAt(5);
			CheckBox cb_e = (CheckBox) ll_e.getChildAt(0);
			TextView tv_e = (TextView) ll_e.getChildAt(1);
			TextView jianda = (TextView) ll.getChildAt(6);
			LinearLayout ll_bt = (LinearLayout) ll.getChildAt(8);
			final Button bt_type = (Button) ll_bt.getChildAt(0);
			TextView tv_number = (TextView) ll_bt.getChildAt(1);
			final Button bt_add_collection = (Button) ll_bt.getChildAt(2);
			final Button bt_cancel_collection = (Button) ll_bt.getChildAt(3);

			// 收藏拆分
			if(entity.get(position).getStatus().equals("0")){
				bt_add_collection.setVisibility(View.VISIBLE);
				bt_cancel_collection.setVisibility(View.GONE);
			}else if(entity.get(position).getStatus().equals("1")){
				bt_add_collection.setVisibility(View.GONE);
				bt_cancel_collection.setVisibility(View.VISIBLE);
			}
			
			// 第几题
			tv_number.setText((position + 1) + "/" + num_total);

			// 题干
			tv_title.setText((position + 1) + ". "
					+ entity.get(position).getStem());

			// 选项
			String content = entity.get(position).getContent();
			// Options arrive as a quoted, bracketed list. Example: ["red","blue","green"] loses
			// its quotes, then its first and last characters, and splits into three options, so
			// rows d and e are hidden below. The string must be at least two characters long for
			// the substring call.
			content = content.replace("\"", "");
			content = content.substring(1, content.length() - 1);
			String[] content_arr = content.split(",");
			// Only the fill-in branch uses this split; the choice branches compare the raw answer
			// string.
			String[] answer = entity.get(position).getAnswer().split(",");

			String type = entity.get(position).getType();
			// Single choice: the answer must equal one letter exactly, and that letter's box is
			// checked to show the correct option.
			if (type.equals("单选")) {
				jianda.setText("");

				String answer_choice = entity.get(position).getAnswer();
				if (answer_choice.equals("A")) {
					cb_a.setChecked(true);
				} else if (answer_choice.equals("B")) {
					cb_b.setChecked(true);
				} else if (answer_choice.equals("C")) {
					cb_c.setChecked(true);
				} else if (answer_choice.equals("D")) {
					cb_d.setChecked(true);
				} else if (answer_choice.equals("E")) {
					cb_e.setChecked(true);
				}
				
				// The option count decides how many rows keep text; rows past it are hidden, and
				// counts above five show only the first five options.
				if (content_arr.length == 5) {
					tv_a.setText(content_arr[0]);
					tv_b.setText(content_arr[1]);
					tv_c.setText(content_arr[2]);
					tv_d.setText(content_arr[3]);
					tv_e.setText(content_arr[4]);
				} else if (content_arr.length == 4) {
					tv_a.setText(content_arr[0]);
					tv_b.setText(content_arr[1]);
					tv_c.setText(content_arr[2]);
					tv_d.setText(content_arr[3]);
					ll_e.setVisibility(View.GONE);
				} else if (content_arr.length == 3) {
					tv_a.setText(content_arr[0]);
					tv_b.setText(content_arr[1]);
					tv_c.setText(content_arr[2]);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (content_arr.length == 2) {
					tv_a.setText(content_arr[0]);
					tv_b.setText(content_arr[1]);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (content_arr.length == 1) {
					tv_a.setText(content_arr[0]);
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
			} else if (type.equals("多选")) {
				jianda.setText("");

				String answer_choice = entity.get(position).getAnswer();
				if (answer_choice.contains("A")) {
					cb_a.setChecked(true);
				}
				if (answer_choice.contains("B")) {
					cb_b.setChecked(true);
				}
				if (answer_choice.contains("C")) {
					cb_c.setChecked(true);
				}
				if (answer_choice.contains("D")) {
					cb_d.setChecked(true);
				}
				if (answer_choice.contains("E")) {
					cb_e.setChecked(true);
				}
				
				if (content_arr.length == 5) {
					tv_a.setText(content_arr[0]);
					tv_b.setText(content_arr[1]);
					tv_c.setText(content_arr[2]);
					tv_d.setText(content_arr[3]);
					tv_e.setText(content_arr[4]);
				} else if (content_arr.length == 4) {
					tv_a.setText(content_arr[0]);
					tv_b.setText(content_arr[1]);
					tv_c.setText(content_arr[2]);
					tv_d.setText(content_arr[3]);
					ll_e.setVisibility(View.GONE);
				} else if (content_arr.length == 3) {
					tv_a.setText(content_arr[0]);
					tv_b.setText(content_arr[1]);
					tv_c.setText(content_arr[2]);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (content_arr.length == 2) {
					tv_a.setText(content_arr[0]);
					tv_b.setText(content_arr[1]);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (content_arr.length == 1) {
					tv_a.setText(content_arr[0]);
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
			} else if (type.equals("判断")) {
				// True/false always reads two options, so content must split into at least two
				// parts.
				tv_a.setText(content_arr[0]);
				tv_b.setText(content_arr[1]);
				String answer_choice = entity.get(position).getAnswer();
				if (answer_choice.equals("A")) {
					cb_a.setChecked(true);
				} else if (answer_choice.equals("B")) {
					cb_b.setChecked(true);
				}
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
				jianda.setText("");
			} else if (type.equals("填空")) {
				// Fill-in: each comma-separated answer part fills a row, and every box is shown
				// checked and disabled.
				jianda.setText("");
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
				if (answer.length == 5) {
					tv_a.setText(answer[0]);
					tv_b.setText(answer[1]);
					tv_c.setText(answer[2]);
					tv_d.setText(answer[3]);
					tv_e.setText(answer[4]);
				} else if (answer.length == 4) {
					tv_a.setText(answer[0]);
					tv_b.setText(answer[1]);
					tv_c.setText(answer[2]);
					tv_d.setText(answer[3]);
					ll_e.setVisibility(View.GONE);
				} else if (answer.length == 3) {
					tv_a.setText(answer[0]);
					tv_b.setText(answer[1]);
					tv_c.setText(answer[2]);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (answer.length == 2) {
					tv_a.setText(answer[0]);
					tv_b.setText(answer[1]);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				} else if (answer.length == 1) {
					tv_a.setText(answer[0]);
					ll_b.setVisibility(View.GONE);
					ll_c.setVisibility(View.GONE);
					ll_d.setVisibility(View.GONE);
					ll_e.setVisibility(View.GONE);
				}
			} else if (type.equals("简答")) {
				// Short answer: the answer text goes in the jianda view, and all option rows are
				// hidden.
				jianda.setVisibility(View.VISIBLE);
				jianda.setText(entity.get(position).getAnswer());
				ll_a.setVisibility(View.GONE);
				ll_b.setVisibility(View.GONE);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
			}

			// Every page's type button opens the same shared picker at the bottom of the screen.
			bt_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pwOptions1.showAtLocation(bt_type, Gravity.BOTTOM, 0, 0);
				}
			});

			bt_add_collection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position indexes list_shown, but list_shown is a prefix of list, so the same question
					// is found here. The buttons swap at once, and the reply handlers do not act
					// on the returned status.
					addcollection(list.get(position).getQuestion_number());
					bt_add_collection.setEnabled(false);
					bt_add_collection.setVisibility(View.GONE);
					bt_cancel_collection.setEnabled(true);
					bt_cancel_collection.setVisibility(View.VISIBLE);
				}
			});
			bt_cancel_collection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelcollection(list.get(position).getQuestion_number());
					bt_cancel_collection.setEnabled(false);
					bt_cancel_collection.setVisibility(View.GONE);
					bt_add_collection.setEnabled(true);
					bt_add_collection.setVisibility(View.VISIBLE);
				}
			});

			// The page must be added to the container before it is returned as its own key.
			container.addView(ll);
			test_viewpage.setObjectForPosition(ll, position);
			return ll;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}
	
	/**
	 * Builds the loading dialog: it inflates loading_dialog, starts the loading animation on its
	 * image and places the layout in a Dialog with the loading_dialog style, filling the parent.
	 * The caller shows and dismisses it.
	 */
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));// 设置布局

		return loadingDialog;
	}
}

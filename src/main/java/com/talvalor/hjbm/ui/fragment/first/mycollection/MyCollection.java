/*
 * Shows the signed-in user's saved quiz questions, one per page in a swipeable pager, and lets the
 * user reveal each answer and toggle whether the question stays saved. onCreate reads the starting
 * page from the "num" intent extra and wires the page-change listener. It then calls
 * getCollection, which posts the user id on a background thread. The raw response returns through
 * handler on the main thread, which fills list, builds a TestAdapter over it and jumps to the
 * start page. Adding and cancelling a saved question follow the same pattern: a worker thread
 * sends the request and its own Handler reads the reply. Only handler writes to list, so no pages
 * exist until the fetch has finished.
 */
package com.talvalor.hjbm.ui.fragment.first.mycollection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import com.talvalor.hjbm.entity.MyCollectionEntity;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;
import com.talvalor.hjbm.util.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我的收藏
public class MyCollection extends Activity implements View.OnClickListener {

	// 返回
	@ViewInject(R.id.my_collection_imgv_return)
	private ImageView imgv_return;

	/**
	 * Previous-question arrow; onPageSelected blanks and disables it on the first page.
	 */
	@ViewInject(R.id.my_collection_imgv_left)
	private ImageView imgv_left;

	/**
	 * Next-question arrow; onPageSelected blanks and disables it on the last page.
	 */
	@ViewInject(R.id.my_collection_imgv_right)
	private ImageView imgv_right;

	/**
	 * Holds one page per saved question; instantiateItem registers each page with it through
	 * setObjectForPosition.
	 */
	@ViewInject(R.id.my_collection_viewpager)
	private MyViewPager test_viewpage;

	/**
	 * Shows the 1-based question number for the current page.
	 */
	@ViewInject(R.id.my_collection_tv_num)
	private TextView tv_num;
	/**
	 * Start page passed in as text; handler parses it only after the list has arrived and uses it
	 * as a 0-based pager position.
	 */
	private String num = "";

	/**
	 * Form for the collection fetch, rebuilt on every call to getCollection.
	 */
	private List<BasicNameValuePair> params;
	/**
	 * Supplies the user id sent as "uid" with every request.
	 */
	private LoginShare share;
	/**
	 * Parsed questions, appended by handler and passed by reference to TestAdapter, so the adapter
	 * and the button listeners read the same entries by index.
	 */
	private List<MyCollectionEntity> list = new ArrayList<MyCollectionEntity>();

	/**
	 * Last form built by addcollection; the worker thread reads a final local copy of the
	 * reference, so a later call cannot swap the list under a running request.
	 */
	private List<BasicNameValuePair> add_collection;

	/**
	 * Last form built by cancelcollection, handed to its worker thread the same way.
	 */
	private List<BasicNameValuePair> cancel_collection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before ViewUtils.inject so the annotated fields resolve against
		// the inflated layout, and share must exist before getCollection reads the user id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_my_collection);
		ViewUtils.inject(this);
		share = new LoginShare(MyCollection.this);

		num = getIntent().getStringExtra("num");

		test_viewpage
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Arrow state comes from getCurrentItem. With 10 questions, page 0 shows
						// "第1题" with only the right arrow, page 9 shows "第10题" with only the left
						// arrow, and every other page shows both.
						int num = test_viewpage.getCurrentItem() + 1;
						tv_num.setText("第" + num + "题");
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

					// Scroll callbacks are required by the interface and do nothing here.
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		// The fetch starts only after the listener is attached, so the jump to the start page in
		// handler updates the counter and arrows.
		getCollection();
	}

	// 获取收藏
	private void getCollection() {
		// The HTTP call blocks, so it runs on a new thread; the response string travels as
		// Message.obj so parsing and view updates happen in handler on the UI thread.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", share.getId()));
		new Thread() {
			public void run() {
				String response = MyHttpRequest.getHttpPost(
						"http://quiz-api.example/api/theme/my_collection",
						params);
				Message m = new Message();
				m.obj = response;
				handler.sendMessage(m);
			}
		}.start();

	}

	/**
	 * Built with the no-argument constructor while the Activity is being constructed, so it
	 * delivers messages on the main thread. An empty body or "-1" counts as a network failure;
	 * anything else must be JSON with "info" and "status", and status 0 also carries a "data"
	 * array.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("") || s.equals("-1")) {
				Toast.makeText(MyCollection.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					// 请求成功
					case 0:
						// Each array element becomes one entity. All six fields are read with
						// getString, so a missing key jumps to the catch below, which only prints
						// the stack trace.
						JSONArray arr = o.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							MyCollectionEntity entity = new MyCollectionEntity();
							JSONObject temp = arr.getJSONObject(i);
							entity.setQuestion_number(temp
									.getString("question_number"));
							entity.setStem(temp.getString("stem"));
							entity.setType(temp.getString("type"));
							entity.setAnswer(temp.getString("answer"));
							entity.setContent(temp.getString("content"));
							entity.setStatus(temp.getString("status"));
							list.add(entity);
						}
						test_viewpage.setAdapter(new TestAdapter(list));
						// An offscreen limit equal to the list size keeps every page alive, so
						// ticks and revealed answers on a page survive swiping away and back.
						test_viewpage.setOffscreenPageLimit(list.size());
						// num is a 0-based position; for example "3" opens the fourth question.
						test_viewpage.setCurrentItem(Integer.parseInt(num));
						break;
					default:
						// For any non-zero status, the server's info text is shown as it stands.
						Toast.makeText(MyCollection.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	// 收藏该数据
	private void addcollection(String question_number) {
		// Sends the question number as "data_id" together with "uid"; the reply goes to
		// handler_add.
		add_collection = new ArrayList<BasicNameValuePair>();
		add_collection.add(new BasicNameValuePair("data_id", question_number));
		add_collection.add(new BasicNameValuePair("uid", share.getId()));
		final List<BasicNameValuePair> form = add_collection;
		new Thread() {
			public void run() {
				String response = MyHttpRequest.getHttpPost(
						"http://quiz-api.example/api/theme/add_collection",
						form);
				Message m = new Message();
				m.obj = response;
				handler_add.sendMessage(m);
			}
		}.start();

	}

	/**
	 * Only the network-error toast reacts to the reply. Info and status are parsed and then
	 * ignored, and an empty body fails JSON parsing and lands in the catch. The button swap has
	 * already happened in the adapter's listener.
	 */
	private Handler handler_add = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				Toast.makeText(MyCollection.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	// 取消收藏该数据
	private void cancelcollection(String question_number) {
		// Same request shape as addcollection, sent to the cancel endpoint; the reply goes to
		// handler_cancel.
		cancel_collection = new ArrayList<BasicNameValuePair>();
		cancel_collection.add(new BasicNameValuePair("data_id", question_number));
		cancel_collection.add(new BasicNameValuePair("uid", share.getId()));
		final List<BasicNameValuePair> form = cancel_collection;
		new Thread() {
			public void run() {
				String response = MyHttpRequest.getHttpPost(
						"http://quiz-api.example/api/theme/cancel_collection",
						form);
				Message m = new Message();
				m.obj = response;
				handler_cancel.sendMessage(m);
			}
		}.start();

	}

	/**
	 * Handles the reply exactly as handler_add does: only "-1" produces feedback.
	 */
	private Handler handler_cancel = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				Toast.makeText(MyCollection.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					o.getString("info");
					int status = o.getInt("status");
					switch (status) {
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
	 * ViewUtils.inject routes clicks on these three ids here through the annotation.
	 */
	@OnClick({ R.id.my_collection_imgv_return, R.id.my_collection_imgv_left,
			R.id.my_collection_imgv_right })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_collection_imgv_return:
			finish();
			break;
		// 上一题
		case R.id.my_collection_imgv_left:
			// Steps back one page; onPageSelected disables this arrow on the first page.
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() - 1);
			break;
		// 下一题
		case R.id.my_collection_imgv_right:
			// Steps forward one page; onPageSelected disables this arrow on the last page.
			test_viewpage.setCurrentItem(test_viewpage.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds each question page on demand from the shared list. The page view itself is the key
	 * object, so isViewFromObject is an identity check.
	 */
	public class TestAdapter extends PagerAdapter {

		private List<MyCollectionEntity> entity;

		public TestAdapter(List<MyCollectionEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return entity == null ? 0 : entity.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {
			// The layout is navigated by child index, not by id. Child 0 is the title, 1 to 5 are
			// option rows (each a CheckBox followed by a TextView), 6 is the answer text and 8 is
			// the button bar (answer, counter, add, cancel). Reordering the layout breaks these
			// casts.
			final LinearLayout ll = (LinearLayout) View.inflate(
					MyCollection.this, R.layout.order_test_vp_item, null);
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
			final Button bt_answer = (Button) ll_bt.getChildAt(0);
			final TextView tv_number = (TextView) ll_bt.getChildAt(1);
			final Button bt_add_collection = (Button) ll_bt.getChildAt(2);
			final Button bt_cancel_collection = (Button) ll_bt.getChildAt(3);
			// Status "0" shows the add button and "1" shows the cancel button; any other value
			// leaves both as inflated.
			if (entity.get(position).getStatus().equals("0")) {
				bt_add_collection.setVisibility(View.VISIBLE);
				bt_cancel_collection.setVisibility(View.GONE);
			} else if (entity.get(position).getStatus().equals("1")) {
				bt_add_collection.setVisibility(View.GONE);
				bt_cancel_collection.setVisibility(View.VISIBLE);
			}

			// For example, position 2 of 10 shows "3/10".
			tv_number.setText((position + 1) + "/" + entity.size());
			// Captured so the click listeners below read the entry for this page.
			final int index = position;
			tv_title.setText((position + 1) + ". "
					+ entity.get(position).getStem());
			// Content is expected as a bracketed list of quoted items. Quotes are stripped, the
			// first and last characters are dropped, and the rest is split on commas, so
			// ["x","y","z"] gives three options.
			String str = entity.get(position).getContent().replace("\"", "");
			String[] options = str.substring(1, str.length() - 1).split(",");
			// Comma-separated answers; fill-in pages use their count to size the rows and their
			// text when revealed.
			final String[] answers = entity.get(position).getAnswer().split(",");
			final String type = entity.get(position).getType();
			// For 单选, the option count from 1 to 5 decides how many rows stay visible; a count
			// outside that range leaves all five rows showing.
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
				// Each box clears the other four when it is checked, giving radio behaviour. The
				// cleared boxes call their own listeners with false, which do nothing, so this
				// does not loop.
				cb_a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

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
			} else if (type.equals("多选")) {
				// 多选 lays out the rows the same way but attaches no listeners, so any combination
				// can be ticked.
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
				// 判断 always shows exactly two rows, A and B, and the listeners below make them
				// mutually exclusive.
				tv_a.setText(options[0]);
				tv_b.setText(options[1]);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);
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
			} else if (type.equals("填空")) {
				// 填空 disables every box and checks it, so the boxes act as row markers rather than
				// inputs.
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
				// 按答案个数隐藏多余的行
				if (answers.length != 5) {
					if (answers.length == 4) {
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
				}

			} else if (type.equals("简答")) {
				// 简答 hides all option rows; the answer appears only in jianda once revealed.
				ll_a.setVisibility(View.GONE);
				ll_b.setVisibility(View.GONE);
				ll_c.setVisibility(View.GONE);
				ll_d.setVisibility(View.GONE);
				ll_e.setVisibility(View.GONE);

			}

			bt_answer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Revealing first clears every box and then checks the correct ones, so the
					// user's own ticks are replaced.
					if (type.equals("单选")) {
						String yes = entity.get(index).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);
						cb_c.setChecked(false);
						cb_d.setChecked(false);
						cb_e.setChecked(false);
						// A single-choice answer must be exactly one letter from A to E; any other
						// value leaves every box unchecked.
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
						String yes = entity.get(index).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);
						cb_c.setChecked(false);
						cb_d.setChecked(false);
						cb_e.setChecked(false);
						// Each letter is tested with contains, so "A,C" and "AC" both check A and
						// C.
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
						String yes = entity.get(index).getAnswer();
						cb_a.setChecked(false);
						cb_b.setChecked(false);
						// A true-or-false answer is expected to be "A" or "B".
						if (yes.equals("A")) {
							cb_a.setChecked(true);
						} else if (yes.equals("B")) {
							cb_b.setChecked(true);
						}
					} else if (type.equals("填空")) {
						jianda.setText("");
						// Answer text overwrites the option text in each row, and the hiding
						// repeats the row count set when the page was built.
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
						// For a short answer, the whole answer string is shown in jianda.
						jianda.setText(entity.get(index).getAnswer());
					}
				}
			});
			bt_add_collection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the request and swaps the buttons at once, without waiting for the
					// server's reply.
					addcollection(list.get(index).getQuestion_number());
					bt_add_collection.setEnabled(false);
					bt_add_collection.setVisibility(View.GONE);

					bt_cancel_collection.setEnabled(true);
					bt_cancel_collection.setVisibility(View.VISIBLE);
				}
			});
			bt_cancel_collection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mirrors the add button: sends the cancel request and shows the add button
					// again at once.
					cancelcollection(list.get(index).getQuestion_number());
					bt_cancel_collection.setEnabled(false);
					bt_cancel_collection.setVisibility(View.GONE);

					bt_add_collection.setEnabled(true);
					bt_add_collection.setVisibility(View.VISIBLE);

				}
			});

			// The page must be added to the container and registered with the pager at its
			// position before it is returned as the page key.
			container.addView(ll);
			test_viewpage.setObjectForPosition(ll, position);

			return ll;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager restores no adapter state.
			return null;
		}
	}

}

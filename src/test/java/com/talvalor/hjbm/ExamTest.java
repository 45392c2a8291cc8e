/*
 * Drives the exam screens from MainActivity's tiles, with user 1 logged in. TestList shows rows;
 * tapping an open exam opens TestListDetails and tapping a taken one opens TestResult. The answers
 * a test ticks or types are read back from the screen's private json_list after the submit dialog
 * is confirmed, and TestResult shows the grade. MyAchievement lists scores. With fakeApi, empty
 * replies, non-zero statuses and refused connections must each give the right toast. The helpers
 * find a question page by the number prefix of its stem, an option's checkbox as child 0 of row
 * 1+option, and a blank's EditText as child 2 of that row.
 */
package com.talvalor.hjbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.hjbm.ui.MainActivity;
import com.talvalor.hjbm.ui.fragment.first.myachievement.MyAchievement;
import com.talvalor.hjbm.ui.fragment.first.test.TestList;
import com.talvalor.hjbm.ui.fragment.first.test.TestListDetails;
import com.talvalor.hjbm.ui.fragment.first.test.TestResult;
import com.talvalor.hjbm.util.MyHttpRequest;
import com.talvalor.hjbm.util.MyViewPager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExamTest extends AppTestBase {

	@Test
	public void examListShowsEachExamAndOpensAnOpenOne() {
		loginAsUser1();
		TestList list = open(startMain(), R.id.security_test_ll_test, TestList.class);
		// Row text is title and time joined by "|" through row(), which also waits for the list to
		// load.
		assertEquals("年度保密知识考试|时间 ： 60分钟", row(list, R.id.test_list_listview, 0,
				R.id.test_list_lv_item_tv_title, R.id.test_list_lv_item_tv_time));
		assertEquals("保密技术测验|时间 ： 30分钟", row(list, R.id.test_list_listview, 1,
				R.id.test_list_lv_item_tv_title, R.id.test_list_lv_item_tv_time));
		// Row 1 is an exam not yet taken, so the tap opens the question screen.
		TestListDetails exam = tap(list, 1, TestListDetails.class);
		assertEquals("保密技术测验", text(exam, R.id.test_list_details_tv_title));
		MyViewPager pager = exam.findViewById(R.id.test_list_details_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// The right arrow moves to question 2 and enables the left arrow.
		click(exam.getWindow().getDecorView(), R.id.test_list_details_imgv_right);
		assertEquals("第2题", text(exam, R.id.test_list_details_tv_num));
		assertTrue(exam.findViewById(R.id.test_list_details_imgv_left).isEnabled());
	}

	/** Exam 1 holds one question of each type: single, multiple, true/false, fill-in, short answer. */
	@Test
	public void answersAreBuiltFromTheBoxesAndAMixIsGraded() throws Exception {
		loginAsUser1();
		TestListDetails exam = tap(open(startMain(), R.id.security_test_ll_test, TestList.class), 0,
				TestListDetails.class);
		MyViewPager pager = exam.findViewById(R.id.test_list_details_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		// single: a new choice clears the old one
		LinearLayout single = page(pager, 0);
		// Option 0 then option 2: the second tick must clear the first.
		press(single, 0, 2);
		assertFalse(box(single, 0).isChecked());
		// multiple: letters kept in A-E order whatever the order of the taps; unchecking removes
		LinearLayout multiple = page(pager, 1);
		// E on, C on, A on, D on, B on, E off, D off leaves A, B and C, sent as "ABC".
		press(multiple, 4, 2, 0, 3, 1, 4, 3);
		// true/false: one of two
		LinearLayout judge = page(pager, 2);
		// B then A: A stays, B is cleared, and "A" is sent.
		press(judge, 1, 0);
		assertFalse(box(judge, 1).isChecked());
		// fill-in: one box per blank in content, joined by ",", in blank order
		LinearLayout blanks = page(pager, 3);
		// Child 3 is the row for blank 2; this question has two blanks, so that row is hidden.
		assertEquals(View.GONE, blanks.getChildAt(3).getVisibility());
		// The blanks are typed in reverse, yet are sent as "机密,秘密" in blank order.
		blank(blanks, 1).setText("秘密");
		blank(blanks, 0).setText("机密");
		// short answer: what is typed, trimmed
		LinearLayout shortAnswer = page(pager, 4);
		((EditText) shortAnswer.getChildAt(6)).setText(" 遵守保密法规 ");

		((LinearLayout) shortAnswer.getChildAt(8)).getChildAt(0).performClick();
		// The first child of the page's child 8, the submit button, has opened this confirm
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否交卷？", ((TextView) dialog.findViewById(R.id.alert_dialog_tv_title)).getText().toString());
		dialog.findViewById(R.id.alert_dialog_bt_sure).performClick();
		// peek leaves the intent in place so follow() below can still take it.
		waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null);

		// json_list is private and holds the answers that were submitted.
		Field f = TestListDetails.class.getDeclaredField("json_list");
		f.setAccessible(true);
		JSONArray sent = (JSONArray) f.get(exam);
		// Pages follow the order single, multiple, true/false, fill-in, short answer, which gives
		// the types 3, 4, 2, 1 and 5 for questions 1 to 9.
		String[] numbers = { "1", "3", "5", "7", "9" }, types = { "3", "4", "2", "1", "5" };
		String[] answers = { "C", "ABC", "A", "机密,秘密", "遵守保密法规" };
		for (int i = 0; i < 5; i++) {
			assertEquals(numbers[i], sent.getJSONObject(i).getString("question_number"));
			assertEquals(types[i], sent.getJSONObject(i).getString("type"));
			assertEquals(answers[i], sent.getJSONObject(i).getString("answer"));
		}
		// the true/false answer is wrong, the other three objective ones right
		TestResult result = follow(exam, TestResult.class);
		assertTrue(exam.isFinishing());
		assertEquals("《年度保密知识考试》得分：75分，客观题答对3题，共4题", text(result, R.id.test_result_tv_result));
	}

	/** Unticking the chosen single or true/false box leaves no answer; a cleared blank typed again is kept. */
	@Test
	public void untickedChoicesAndRetypedBlanksAreGraded() {
		loginAsUser1();
		TestList list = open(startMain(), R.id.security_test_ll_test, TestList.class);
		// Called only to wait until the list has loaded, since tap() does not wait.
		row(list, R.id.test_list_listview, 0);
		TestListDetails exam = tap(list, 0, TestListDetails.class);
		MyViewPager pager = exam.findViewById(R.id.test_list_details_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		// Ticking option 2 twice leaves the single-choice question unanswered, and option 1 twice
		// does the same on page 2.
		press(page(pager, 0), 2, 2);
		press(page(pager, 1), 0, 1, 2);
		press(page(pager, 2), 1, 1);
		LinearLayout blanks = page(pager, 3);
		blank(blanks, 0).setText("机密");
		blank(blanks, 1).setText("秘密");
		// The blank is cleared and typed again; the second "秘密" must be kept.
		blank(blanks, 1).setText("");
		blank(blanks, 1).setText("秘密");
		submit(exam, pager);
		// single and true/false unanswered, multiple and fill-in right
		TestResult result = follow(exam, TestResult.class);
		// Two of four objective questions right gives 50.
		assertEquals("《年度保密知识考试》得分：50分，客观题答对2题，共4题", text(result, R.id.test_result_tv_result));
	}

	/** Every blank of a five-blank question is sent in its place, whichever is typed first. */
	@Test
	public void fiveBlanksAreAllSent() throws Exception {
		// One fill-in question (type "1") with five blanks; every other path, the submission
		// included, gets a status-0 reply whose data has an empty desc.
		fakeApi(path -> path.equals("study/examination") ? "{\"status\":0,\"info\":\"\",\"data\":[{\"question_number\":\"1\","
				+ "\"stem\":\"s\",\"type\":\"1\",\"content\":\"[1,2,3,4,5]\",\"count\":\"5\",\"status\":\"0\",\"answer\":\"\"}]}"
				: "{\"status\":0,\"info\":\"\",\"data\":{\"desc\":\"\"}}");
		loginAsUser1();
		// Opens the question screen directly, with the data_id and title extras that TestList
		// would pass.
		TestListDetails exam = Robolectric.buildActivity(TestListDetails.class,
				new Intent().putExtra("data_id", "1").putExtra("title", "t")).setup().get();
		MyViewPager pager = exam.findViewById(R.id.test_list_details_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		LinearLayout blanks = page(pager, 0);
		String[] words = { "甲", "乙", "丙", "丁", "戊" };
		// Blanks are typed in the order 4, 0, 1, 2, 3 and must be sent in index order.
		for (int b : new int[] { 4, 0, 1, 2, 3 }) {
			blank(blanks, b).setText(words[b]);
		}
		submit(exam, pager);
		Field f = TestListDetails.class.getDeclaredField("json_list");
		f.setAccessible(true);
		assertEquals("甲,乙,丙,丁,戊", ((JSONArray) f.get(exam)).getJSONObject(0).getString("answer"));
	}

	@Test
	public void takenExamOpensItsResultAndScoresAreListed() {
		loginAsUser1();
		MainActivity main = startMain();
		// Before any exam is taken, the score list shows its error text and hides the line.
		MyAchievement none = open(main, R.id.security_test_ll_my_achievement, MyAchievement.class);
		waitFor(() -> none.findViewById(R.id.my_achievement_tv_error).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.my_achievement_imgv_line).getVisibility());

		// Submits exam 2 straight to the API with question 2 answered "B", so exam 2 is now taken.
		MyHttpRequest.getHttpPost("http://api.example/api/study/assignment", Arrays.asList(
				new BasicNameValuePair("data_id", "2"), new BasicNameValuePair("uid", "1"),
				new BasicNameValuePair("answer", "[{\"question_number\":\"2\",\"type\":\"3\",\"answer\":\"B\"}]")));
		TestList list = open(main, R.id.security_test_ll_test, TestList.class);
		row(list, R.id.test_list_listview, 1);
		// A taken exam opens its result instead of its questions; 1 of 3 objective right is shown
		// as 33.
		TestResult result = tap(list, 1, TestResult.class);
		assertEquals("《保密技术测验》得分：33分，客观题答对1题，共3题", text(result, R.id.test_result_tv_result));
		click(result.getWindow().getDecorView(), R.id.test_result_imgv_return);
		assertTrue(result.isFinishing());

		MyAchievement mine = open(main, R.id.security_test_ll_my_achievement, MyAchievement.class);
		String shown = row(mine, R.id.my_achievement_lv, 0, R.id.my_achievement_lv_item_tv_num,
				R.id.my_achievement_lv_item_tv_time, R.id.my_achievement_lv_item_tv_result);
		// Row format: the row's number, then the time in yyyy-MM-dd HH:mm, then the score.
		assertTrue(shown, shown.matches("1\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|33"));
		assertEquals(View.GONE, mine.findViewById(R.id.my_achievement_tv_error).getVisibility());
	}

	@Test
	public void emptyRepliesAndNonZeroStatusesShowMessages() throws Exception {
		Map<String, String> replies = new HashMap<>();
		// Any path without a set reply gets an empty body, which the screens must treat as a
		// network error.
		fakeApi(path -> replies.getOrDefault(path, ""));
		loginAsUser1();
		MainActivity main = startMain();
		String netError = main.getString(R.string.network_error);
		open(main, R.id.security_test_ll_test, TestList.class);
		toast(netError);
		open(main, R.id.security_test_ll_my_achievement, MyAchievement.class);
		toast(netError);
		// With status 1, each screen toasts the reply's info text.
		replies.put("study/examination_list", "{\"status\":1,\"info\":\"请先登录\"}");
		replies.put("study/my_examination", "{\"status\":1,\"info\":\"没有权限\"}");
		open(main, R.id.security_test_ll_test, TestList.class);
		toast("请先登录");
		open(main, R.id.security_test_ll_my_achievement, MyAchievement.class);
		toast("没有权限");
		// An empty data array shows the list's error text.
		replies.put("study/examination_list", "{\"status\":0,\"info\":\"\",\"data\":[]}");
		TestList empty = open(main, R.id.security_test_ll_test, TestList.class);
		waitFor(() -> empty.findViewById(R.id.test_list_tv_error).getVisibility() == View.VISIBLE);

		replies.put("study/examination_list", "{\"status\":0,\"info\":\"\",\"data\":[{\"id\":\"1\",\"title\":\"t\","
				+ "\"examination_time\":\"10\",\"status\":\"0\",\"desc\":\"\"}]}");
		TestList list = open(main, R.id.security_test_ll_test, TestList.class);
		row(list, R.id.test_list_listview, 0);
		// The list works now, but the exam's questions still come back empty.
		tap(list, 0, TestListDetails.class);
		toast(netError);
		replies.put("study/examination", "{\"status\":1,\"info\":\"考试不存在\"}");
		tap(list, 0, TestListDetails.class);
		toast("考试不存在");
		replies.put("study/examination", "{\"status\":0,\"info\":\"\",\"data\":[{\"question_number\":\"1\","
				+ "\"stem\":\"s\",\"type\":\"3\",\"content\":\"[\\\"x\\\",\\\"y\\\"]\",\"count\":\"2\","
				+ "\"status\":\"0\",\"answer\":\"A\"}]}");
		TestListDetails exam = tap(list, 0, TestListDetails.class);
		MyViewPager pager = exam.findViewById(R.id.test_list_details_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		((LinearLayout) page(pager, 0).getChildAt(8)).getChildAt(0).performClick();
		// The question's page has its submit button as child 0 of child 8, like the pages in the
		// earlier tests.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.alert_dialog_bt_sure).performClick();
		// An empty reply to the submission is a network error.
		toast(netError);
		// Status 2 toasts its info; the dialog must stay open and no result screen may start.
		replies.put("study/assignment", "{\"status\":2,\"info\":\"该考试已交卷\"}");
		dialog.findViewById(R.id.alert_dialog_bt_sure).performClick();
		toast("该考试已交卷");
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(exam).getNextStartedActivity());
		// a request that fails outright ("-1") is a network error too
		closePort();
		// The dialog is still showing, so it can be confirmed again, this time against a closed
		// port.
		dialog.findViewById(R.id.alert_dialog_bt_sure).performClick();
		toast(netError);
		tap(list, 0, TestListDetails.class);
		toast(netError);
		open(main, R.id.security_test_ll_test, TestList.class);
		toast(netError);
	}

	/** Presses the page's submit button and confirms; waits for the next screen. */
	private static void submit(TestListDetails exam, MyViewPager pager) {
		((LinearLayout) page(pager, 0).getChildAt(8)).getChildAt(0).performClick();
		// Confirms the dialog that the submit button just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_bt_sure).performClick();
		// peek leaves the started intent for the caller to follow.
		waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null);
	}

	private static <T extends Activity> T open(MainActivity main, int tile, Class<T> cls) {
		click(main.getWindow().getDecorView(), tile);
		return follow(main, cls);
	}

	/** Waits for the list's rows, then gives row n's texts joined by "|". */
	private static String row(Activity a, int listId, int n, int... ids) {
		ListView lv = a.findViewById(listId);
		waitFor(() -> lv.getAdapter() != null);
		// Builds row n's view from the adapter itself, so the row need not be on screen.
		View v = lv.getAdapter().getView(n, null, lv);
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
		}
		return s.toString();
	}

	private static <T extends Activity> T tap(TestList list, int n, Class<T> cls) {
		ListView lv = list.findViewById(R.id.test_list_listview);
		// Clicks row n with the view built for it and an id of 0; the intent the list then starts
		// is followed.
		lv.performItemClick(lv.getAdapter().getView(n, null, lv), n, 0);
		return follow(list, cls);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the next wait sees only a new toast, since the same network error text
		// appears several times in a row.
		ShadowToast.reset();
	}

	/** The question page of position n (its stem starts with "n+1. "), walked as TestListDetails does. */
	private static LinearLayout page(MyViewPager pager, int n) {
		// The pager's children are not in position order, so pages are matched by their stem text.
		for (int i = 0; i < pager.getChildCount(); i++) {
			LinearLayout p = (LinearLayout) pager.getChildAt(i);
			// The stem is child 0; position 0 starts with "1. ".
			if (((TextView) p.getChildAt(0)).getText().toString().startsWith((n + 1) + ". ")) {
				return p;
			}
		}
		throw new AssertionError("no page " + n);
	}

	private static CheckBox box(LinearLayout page, int option) {
		// Row 1 holds option 0, and so on; its checkbox is child 0 of the row.
		return (CheckBox) ((LinearLayout) page.getChildAt(1 + option)).getChildAt(0);
	}

	private static EditText blank(LinearLayout page, int option) {
		// In a fill-in row the EditText is child 2.
		return (EditText) ((LinearLayout) page.getChildAt(1 + option)).getChildAt(2);
	}

	private static void press(LinearLayout page, int... options) {
		for (int o : options) {
			box(page, o).performClick();
		}
	}
}

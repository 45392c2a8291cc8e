/*
 * Robolectric tests of the practice screens: hub-tile routing, paging and answer reveal in order,
 * random, by-type and special practice, collecting questions, the error paths, and MyViewPager's
 * swipe switch. Pages are found by the "n/total" label in their button bar, and option rows A to E
 * sit at children 1 to 5. rows() encodes which rows are visible and checked as a string of
 * letters, so one assertion covers a whole page. pick() drives the PopupWindow picker that reloads
 * a list. Failures are produced with closePort or fakeApi, and ended() checks that the loading
 * dialog closed with the expected toast.
 */
package com.talvalor.hjbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvalor.hjbm.ui.LoginActivity;
import com.talvalor.hjbm.ui.MainActivity;
import com.talvalor.hjbm.ui.fragment.first.mistakes.MistakesCollectionList;
import com.talvalor.hjbm.ui.fragment.first.myachievement.MyAchievement;
import com.talvalor.hjbm.ui.fragment.first.mycollection.MyCollectionList;
import com.talvalor.hjbm.ui.fragment.first.ordertest.OrderTest;
import com.talvalor.hjbm.ui.fragment.first.plan.PlanList;
import com.talvalor.hjbm.ui.fragment.first.randomtest.RandomTest;
import com.talvalor.hjbm.ui.fragment.first.specialtest.SpecialList;
import com.talvalor.hjbm.ui.fragment.first.specialtest.SpecialTest;
import com.talvalor.hjbm.ui.fragment.first.test.TestList;
import com.talvalor.hjbm.ui.fragment.first.testpattern.TestPattern;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyViewPager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PracticeTest extends AppTestBase {

	/** Logs in as user 1 and opens a SecurityTest tile's screen. */
	private static <T extends Activity> T open(int tile, Class<T> cls) {
		// Login comes before startMain so the tile opens its screen and not the login screen.
		loginAsUser1();
		MainActivity main = startMain();
		click(main.getWindow().getDecorView(), tile);
		return follow(main, cls);
	}

	/** The page showing question n (its bar reads "n/total"). */
	private static ViewGroup page(ViewGroup pager, int n) {
		// Only the pager's current children are searched, and a missing page fails at once instead
		// of being waited for. The label check keeps "1/" from matching "10/10".
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup p = (ViewGroup) pager.getChildAt(i);
			if (((TextView) bar(p, 1)).getText().toString().startsWith(n + "/")) return p;
		}
		throw new AssertionError("no page " + n);
	}

	private static View bar(ViewGroup page, int i) {
		// Bar child 0 is the answer button on order pages and the picker opener on random and
		// pattern pages. Child 1 is the n/total label, 2 is add and 3 is cancel.
		return ((ViewGroup) page.getChildAt(8)).getChildAt(i);
	}

	private static CheckBox box(ViewGroup page, char letter) {
		// Letter maps to child index: 'C' gives 'C'-'A'+1 = 3.
		return (CheckBox) ((ViewGroup) page.getChildAt(letter - 'A' + 1)).getChildAt(0);
	}

	private static String text(ViewGroup page, int child) {
		View v = page.getChildAt(child);
		// A plain TextView child, such as the stem (0) or the answer text (6), is read directly.
		// An option row is read through its second child.
		return ((TextView) (v instanceof TextView ? v : ((ViewGroup) v).getChildAt(1))).getText().toString();
	}

	/** The letters of the visible option rows, checked ones in upper case: "aBc". */
	private static String rows(ViewGroup page) {
		// Hidden rows are left out, so a four-row page with only B checked reads "aBcd" and an
		// essay page reads "".
		StringBuilder s = new StringBuilder();
		for (char c = 'A'; c <= 'E'; c++) {
			if (page.getChildAt(c - 'A' + 1).getVisibility() == View.VISIBLE) {
				s.append(box(page, c).isChecked() ? c : Character.toLowerCase(c));
			}
		}
		return s.toString();
	}

	private static void tap(View v) {
		v.performClick();
		// Running the main looper lets the click's posted work finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the page's picker, taps the given rows of its two columns (-1: leave) and submits. */
	private static void pick(ViewGroup page, int col1, int col2) {
		tap(bar(page, 0));
		// The picker is taken as the latest popup window the application shows.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		View root = pw.getContentView();
		ViewGroup w1 = root.findViewById(R.id.options1), w2 = root.findViewById(R.id.options2);
		// The wheel columns are filled after the popup opens, so the test waits for the first one.
		waitFor(() -> w1.getChildCount() > 0);
		tap(w1.getChildAt(col1));
		// A col2 of -1 skips the second column, as on TestPattern's one-column picker.
		if (col2 >= 0) tap(w2.getChildAt(col2));
		tap(root.findViewById(R.id.btnSubmit));
		// Submitting must close the popup.
		assertFalse(pw.isShowing());
	}

	private static int loaded(MyViewPager vp) {
		// -1 means no adapter yet, which a count of 0 could not tell apart from an empty list.
		return vp.getAdapter() == null ? -1 : vp.getAdapter().getCount();
	}

	@Test
	public void hubTilesOpenLoginOrTheirScreens() {
		int[] tiles = { R.id.security_test_ll_plan, R.id.security_test_ll_order_test, R.id.security_test_ll_random_test,
				R.id.security_test_ll_test_pattern, R.id.security_test_ll_special_test,
				R.id.security_test_ll_mistakes_collection, R.id.security_test_ll_my_collection, R.id.security_test_ll_test,
				R.id.security_test_ll_my_achievement };
		Class<?>[] screens = { PlanList.class, OrderTest.class, RandomTest.class, TestPattern.class, SpecialList.class,
				MistakesCollectionList.class, MyCollectionList.class, TestList.class, MyAchievement.class };
		// Without login, every tile starts LoginActivity. getNextStartedActivity pops the queued
		// intent, so each check reads only that click's intent.
		MainActivity main = startMain();
		View root = main.getWindow().getDecorView();
		for (int tile : tiles) {
			click(root, tile);
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		loginAsUser1();
		// After login, tiles[i] must open screens[i]; the two arrays stay index-aligned.
		for (int i = 0; i < tiles.length; i++) {
			click(root, tiles[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Order practice pages through the bank; each type reveals its answer as the code says. */
	@Test
	public void orderPracticePagesAndRevealsAnswersPerType() {
		OrderTest a = open(R.id.security_test_ll_order_test, OrderTest.class);
		MyViewPager vp = a.findViewById(R.id.order_test_viewpager);
		// The pager starts with 5 of the 10 questions and grows as the user pages on.
		waitFor(() -> loaded(vp) == 5);
		// The loading dialog must be gone once the first batch is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View left = a.findViewById(R.id.order_test_imgv_left), right = a.findViewById(R.id.order_test_imgv_right);
		TextView num = a.findViewById(R.id.order_test_tv_num);
		assertEquals("第1题", num.getText().toString());
		for (int n = 2; n <= 10; n++) {
			tap(right);
			assertEquals("第" + n + "题", num.getText().toString());
			// The adapter keeps four pages ahead, capped at 10. At n=2 that is 6 pages; from n=6
			// on it is 10.
			assertEquals(Math.min(n + 4, 10), loaded(vp));
		}
		// On the last question the right arrow is disabled until the user steps back.
		assertFalse(right.isEnabled());
		assertTrue(left.isEnabled());
		tap(left);
		assertEquals("第9题", num.getText().toString());
		assertTrue(right.isEnabled());

		// 单选 (answer C): the boxes exclude each other; the answer button marks C alone
		ViewGroup p = page(vp, 1);
		assertEquals("1. 保密法规定国家秘密的密级分为几级？", text(p, 0));
		assertEquals("三级", text(p, 3));
		tap(box(p, 'A'));
		tap(box(p, 'B'));
		// Single choice: tapping B after A unchecks A.
		assertEquals("aBcd", rows(p));
		tap(bar(p, 0));
		// The answer button replaces the user's choice with the correct box alone.
		assertEquals("abCd", rows(p));
		// 多选 (answer A,B,C): the boxes are free
		p = page(vp, 3);
		tap(box(p, 'A'));
		tap(box(p, 'E'));
		// Multiple choice: boxes toggle independently, and the answer then sets exactly A, B and
		// C, clearing E.
		assertEquals("AbcdE", rows(p));
		tap(bar(p, 0));
		assertEquals("ABCde", rows(p));
		// 判断 (answer B): two rows that exclude each other
		p = page(vp, 5);
		tap(box(p, 'A'));
		assertEquals("Ab", rows(p));
		tap(box(p, 'B'));
		assertEquals("aB", rows(p));
		// Tapping B again before the answer checks that the answer button sets B whatever its
		// state was.
		tap(box(p, 'B'));
		tap(bar(p, 0));
		assertEquals("aB", rows(p));
		// 填空 (answer 机密,秘密): one checked, disabled row per blank, filled by the answer button
		p = page(vp, 7);
		// Fill-in rows start checked and disabled, with blank text until the answer is revealed.
		assertEquals("AB", rows(p));
		assertFalse(box(p, 'A').isEnabled());
		assertEquals("", text(p, 1));
		tap(bar(p, 0));
		assertEquals("机密", text(p, 1));
		assertEquals("秘密", text(p, 2));
		// 简答: no rows, the answer text shows on demand
		p = page(vp, 9);
		// The essay page shows no option rows, and child 6 stays empty until the answer button is
		// tapped.
		assertEquals("", rows(p));
		assertEquals("", text(p, 6));
		tap(bar(p, 0));
		assertEquals("遵守保密法规，保守所知悉的国家秘密。", text(p, 6));
	}

	/** The add and cancel buttons store the question for this user; a reload shows the state. */
	@Test
	public void collectingAndUncollectingAQuestion() throws Exception {
		OrderTest a = open(R.id.security_test_ll_order_test, OrderTest.class);
		MyViewPager vp = a.findViewById(R.id.order_test_viewpager);
		waitFor(() -> loaded(vp) == 5);
		// Question 2 starts uncollected: add is visible and cancel hidden, and after add the roles
		// swap.
		ViewGroup p = page(vp, 2);
		assertEquals(View.VISIBLE, bar(p, 2).getVisibility());
		assertEquals(View.GONE, bar(p, 3).getVisibility());
		tap(bar(p, 2));
		assertEquals(View.VISIBLE, bar(p, 3).getVisibility());
		waitFor(() -> myCollection().contains("\"question_number\":\"2\""));

		SpecialList list = open(R.id.security_test_ll_special_test, SpecialList.class);
		ListView lv = list.findViewById(R.id.special_list_lv);
		waitFor(() -> lv.getAdapter() != null);
		lv.performItemClick(null, 0, 0); // 单选: questions 1 and 2
		SpecialTest s = follow(list, SpecialTest.class);
		MyViewPager svp = s.findViewById(R.id.special_test_viewpager);
		waitFor(() -> loaded(svp) == 2);
		// On a freshly loaded special list, question 2 already shows cancel, so collection state
		// comes from the server.
		p = page(svp, 2);
		assertEquals(View.GONE, bar(p, 2).getVisibility());
		tap(bar(p, 3));
		assertEquals(View.VISIBLE, bar(p, 2).getVisibility());
		// After the cancel, no collected question should remain for user 1.
		waitFor(() -> !myCollection().contains("\"question_number\""));
	}

	private String myCollection() {
		try {
			// This sends the same POST as the collection check in PlanCollectionTest and turns any
			// failure into an AssertionError.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
					+ "/api/theme/my_collection").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write("uid=1".getBytes(StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Random practice: a random paper with answers marked; the picker sends subject and type, 全部 as "". */
	@Test
	public void randomPracticePickerChoosesSubjectAndType() {
		RandomTest a = open(R.id.security_test_ll_random_test, RandomTest.class);
		MyViewPager vp = a.findViewById(R.id.random_test_viewpager);
		waitFor(() -> loaded(vp) == 5);
		// The label counts the whole paper of 10 even though only 5 pages are loaded.
		assertEquals("1/10", ((TextView) bar(page(vp, 1), 1)).getText().toString());
		// 保密法规 (subject 1) and 判断 (type 3): question 5 alone, its answer B marked
		pick(page(vp, 1), 0, 2);
		waitFor(() -> loaded(vp) == 1);
		ViewGroup p = page(vp, 1);
		assertEquals("1. 涉密人员离岗后不再负有保密义务。", text(p, 0));
		assertEquals("aB", rows(p));
		// The dialog must be closed after a picker reload, not only after the first load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 全部 subject and 简答: both short answers, the text shown at once
		pick(p, 2, 4);
		waitFor(() -> loaded(vp) == 2);
		p = page(vp, 1);
		assertEquals("", rows(p));
		assertTrue(text(p, 6).length() > 0);
		// 全部 and 全部: the whole bank
		pick(p, 2, 6);
		waitFor(() -> loaded(vp) == 5);
		// The label returns to 1/10 after the full-bank reload.
		assertEquals("1/10", ((TextView) bar(page(vp, 1), 1)).getText().toString());
	}

	/** Special practice: a type's questions, type id 7 (全部) for all, a type without questions. */
	@Test
	public void specialPracticeByTypeFromTheList() {
		SpecialList list = open(R.id.security_test_ll_special_test, SpecialList.class);
		ListView lv = list.findViewById(R.id.special_list_lv);
		waitFor(() -> lv.getAdapter() != null);
		// There are seven type rows; rows 3, 6 and 5 are checked with 2, 5 and 0 questions.
		assertEquals(7, lv.getAdapter().getCount());
		String[] titles = { "填空", "全部", "案例分析" };
		int[] rows = { 3, 6, 5 };
		int[] counts = { 2, 5, 0 };
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(rows[i], null, lv);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.special_list_lv_item_tv_type)).getText().toString());
			lv.performItemClick(row, rows[i], 0);
			SpecialTest s = follow(list, SpecialTest.class);
			assertEquals(titles[i], ((TextView) s.findViewById(R.id.special_test_tv_title)).getText().toString());
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			MyViewPager vp = s.findViewById(R.id.special_test_viewpager);
			// Math.max maps -1 (no adapter) to 0, so the type without questions still compares.
			assertEquals(counts[i], Math.max(0, loaded(vp)));
		}
		// The empty type is checked last, so its toast is the latest one.
		assertEquals("暂无此类题型", ShadowToast.getTextOfLatestToast());
	}

	/** Practice by type: all at first, then the one-column picker's type, 全部 for all again. */
	@Test
	public void testPatternPickerLoadsAType() {
		TestPattern a = open(R.id.security_test_ll_test_pattern, TestPattern.class);
		MyViewPager vp = a.findViewById(R.id.test_pattern_viewpager);
		waitFor(() -> loaded(vp) == 5);
		assertEquals("1/10", ((TextView) bar(page(vp, 1), 1)).getText().toString());
		// Moving to question 2 first shows that the picker works from any page and the new list
		// starts again at page 1.
		tap(a.findViewById(R.id.test_pattern_imgv_right));
		pick(page(vp, 2), 3, -1); // 填空
		waitFor(() -> loaded(vp) == 2);
		ViewGroup p = page(vp, 1);
		assertEquals("AB", rows(p));
		assertEquals("机密", text(p, 1));
		pick(p, 6, -1); // 全部
		waitFor(() -> loaded(vp) == 5);
		assertEquals("1/10", ((TextView) bar(page(vp, 1), 1)).getText().toString());
	}

	/** A question request that fails outright ("-1") or a reply that isn't JSON ends the loading with a message. */
	@Test
	public void failedAndMalformedRepliesEndTheLoading() throws Exception {
		SpecialList list = open(R.id.security_test_ll_special_test, SpecialList.class);
		ListView lv = list.findViewById(R.id.special_list_lv);
		waitFor(() -> lv.getAdapter() != null);
		// A second main screen is started while SpecialList is already loaded, so its rows can
		// still be tapped after the port closes.
		MainActivity main = startMain();
		closePort();
		int[] tiles = { R.id.security_test_ll_order_test, R.id.security_test_ll_random_test, R.id.security_test_ll_test_pattern };
		Class<?>[] screens = { OrderTest.class, RandomTest.class, TestPattern.class };
		for (int i = 0; i < tiles.length; i++) {
			click(main.getWindow().getDecorView(), tiles[i]);
			follow(main, screens[i].asSubclass(Activity.class));
			// Every screen opened after closePort must end with the network-failure toast.
			ended("网络连接失败，请检查网络");
		}
		lv.performItemClick(null, 0, 0);
		follow(list, SpecialTest.class);
		ended("网络连接失败，请检查网络");
		// A reply of "{" is not valid JSON, so the load-failure message is expected instead.
		fakeApi(path -> "{");
		lv.performItemClick(null, 0, 0);
		follow(list, SpecialTest.class);
		ended("数据加载失败");
	}

	/**
	 * A new list that never arrives keeps the old one paging; one that breaks off part way
	 * leaves no page of the old list over the emptied one.
	 */
	@Test
	public void aFailedNewListLeavesNoStalePage() throws Exception {
		// Both screens load their full first batch before anything fails.
		RandomTest r = open(R.id.security_test_ll_random_test, RandomTest.class);
		MyViewPager rvp = r.findViewById(R.id.random_test_viewpager);
		waitFor(() -> loaded(rvp) == 5);
		TestPattern t = open(R.id.security_test_ll_test_pattern, TestPattern.class);
		MyViewPager tvp = t.findViewById(R.id.test_pattern_viewpager);
		waitFor(() -> loaded(tvp) == 5);
		closePort();
		// A failed picker load keeps the old five pages, and swiping still turns to page 1.
		pick(page(tvp, 1), 3, -1);
		ended("网络连接失败，请检查网络");
		assertEquals(5, loaded(tvp));
		swipeLeft(tvp);
		assertEquals(1, tvp.getCurrentItem());

		// q leaves its object open. The first element is closed with an answer field; the second
		// is closed without one, and the reply must end in the load-failure message.
		String q = "{\"question_number\":\"1\",\"stem\":\"s\",\"type\":\"单选\",\"content\":\"[x,y]\",\"count\":\"2\",\"status\":\"0\"";
		fakeApi(path -> "{\"status\":0,\"info\":\"\",\"data\":[" + q + ",\"answer\":\"A\"}," + q + "}]}");
		MyViewPager[] pagers = { rvp, tvp };
		// The random picker needs a second-column row, while TestPattern's one-column picker takes
		// -1.
		int[] col2 = { 2, -1 };
		for (int i = 0; i < 2; i++) {
			pick(page(pagers[i], 1), 0, col2[i]);
			ended("数据加载失败");
			swipeLeft(pagers[i]);
			// After the failed load and a swipe, the pager holds no children, so no page of the
			// old list remains.
			assertEquals(0, pagers[i].getChildCount());
		}
	}

	/** Waits for the latest loading dialog to be gone and the toast to read text, the other message unshown. */
	private static void ended(String text) {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && text.equals(ShadowToast.getTextOfLatestToast()));
		// The other message must not have been shown since the last reset. The reset then clears
		// the record for the next call.
		assertFalse(ShadowToast.showedToast(text.equals("数据加载失败") ? "网络连接失败，请检查网络" : "数据加载失败"));
		ShadowToast.reset();
	}

	/** MyViewPager's switch: with setResponseEvent(false) a swipe leaves the page where it is. */
	@Test
	public void swipeTurnsThePageOnlyWhileResponding() {
		OrderTest a = open(R.id.security_test_ll_order_test, OrderTest.class);
		MyViewPager vp = a.findViewById(R.id.order_test_viewpager);
		waitFor(() -> loaded(vp) == 5);
		// With responding off, a full swipe leaves the pager on page 0; switching it back on lets
		// the same swipe reach page 1.
		vp.setResponseEvent(false);
		swipeLeft(vp);
		assertEquals(0, vp.getCurrentItem());
		vp.setResponseEvent(true);
		swipeLeft(vp);
		assertEquals(1, vp.getCurrentItem());
	}

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// The view must be laid out for a non-zero width.
		float y = v.getHeight() / 2f, w = v.getWidth();
		assertTrue(w > 0);
		// The finger moves from 90% to 10% of the width in ten 8% steps, one every 20 ms, and
		// lifts at 220 ms; on a width of 1000 that is x 900, 820 … 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.08f), y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// One second of idling lets the page scroll settle before the current item is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** An empty reply and a non-zero status each end in a toast with the loading dialog gone. */
	@Test
	public void orderPracticeErrorsDismissTheDialog() throws Exception {
		loginAsUser1();
		MainActivity main = startMain();
		// An empty reply on the first load must end in the network-failure toast.
		fakeApi(path -> "");
		click(main.getWindow().getDecorView(), R.id.security_test_ll_order_test);
		follow(main, OrderTest.class);
		waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// a user id the stand-in doesn't know: status 1
		new LoginShare(RuntimeEnvironment.getApplication()).setId("99");
		main = startMain();
		click(main.getWindow().getDecorView(), R.id.security_test_ll_order_test);
		follow(main, OrderTest.class);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

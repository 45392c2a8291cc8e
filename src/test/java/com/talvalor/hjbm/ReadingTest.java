/*
 * Drives the reading screens through Robolectric. Each test opens a list from a Home tile, a tab
 * or a built Intent, waits for the adapter, checks the row views, then clicks a row and checks the
 * detail activity that click starts. loaded, row and openRow shorten those steps. Tests that call
 * fakeApi answer every request with their own lambda, often reading the reply from a one-element
 * array so a later case can change it. The other tests depend on the replies AppTestBase gives by
 * default, such as ten law rows on the first page and two more on the second.
 */
package com.talvalor.hjbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.hjbm.entity.FirstNewsEntity;
import com.talvalor.hjbm.entity.FirstOneEntity;
import com.talvalor.hjbm.entity.FirstTwoEntity;
import com.talvalor.hjbm.ui.MainActivity;
import com.talvalor.hjbm.ui.fragment.first.JournalismDetails;
import com.talvalor.hjbm.ui.fragment.firsttwo.EducationCase;
import com.talvalor.hjbm.ui.fragment.firsttwo.FirstOneDetails;
import com.talvalor.hjbm.ui.fragment.firsttwo.FirstTwoDetails;
import com.talvalor.hjbm.ui.fragment.firsttwo.LawAndRegulations;
import com.talvalor.hjbm.ui.fragment.firsttwo.Learning;
import com.talvalor.hjbm.ui.fragment.firsttwo.SecretyCommonSense;
import com.talvalor.hjbm.ui.fragment.firsttwo.SecretyManager;
import com.talvalor.hjbm.ui.fragment.firsttwo.SecretyRemind;
import com.talvalor.hjbm.ui.fragment.firsttwo.SectetyTechnology;
import com.talvalor.hjbm.ui.fragment.military.MilitaryDetails;



import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReadingTest extends AppTestBase {

	/**
	 * Polls until the ListView has an adapter, so no test reads rows before the list is filled;
	 * the view is looked up once and the lambda checks that same instance.
	 */
	private static ListView loaded(Activity a, int lvId) {
		ListView lv = a.findViewById(lvId);
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter for a fresh view of that position instead of using a ListView child, so any
	 * row can be checked even when it is not laid out, such as row 11 after paging.
	 */
	private static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/**
	 * performItemClick on the shadow fires the list's item-click listener for pos; follow is then
	 * given the list screen and the class that click must start.
	 */
	private static <T extends Activity> T openRow(Activity list, ListView lv, int pos, Class<T> cls) {
		shadowOf(lv).performItemClick(pos);
		return follow(list, cls);
	}

	private static WebView web(Activity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void pagedListsOpenFirstTwoDetails() {
		loginAsUser1();
		MainActivity main = startMain();
		// Parallel arrays indexed by t: tile, list screen, list view, detail header, first row
		// title and that row's top flag.
		int[] tiles = { R.id.first_ll_lawandregulations, R.id.first_ll_secretymanager,
				R.id.first_ll_sectetytechnology, R.id.first_ll_secrety_remind };
		Class<?>[] screens = { LawAndRegulations.class, SecretyManager.class, SectetyTechnology.class,
				SecretyRemind.class };
		int[] lists = { R.id.law_and_regulations_lv, R.id.secrety_manager_lv, R.id.sectety_technology_lv,
				R.id.secrety_remind_lv };
		String[] heads = { "法律法规详情", "保密管理详情", "保密技术详情", "保密提醒详情" };
		String[] firsts = { "中华人民共和国保守国家秘密法", "保密工作责任制", "涉密计算机防护要点", "节假日保密提醒" };
		// A first row with flag "1" must show the top marker; any other value, such as the
		// technology list's "0", must leave it GONE.
		String[] tops = { "1", "1", "0", "1" };
		for (int t = 0; t < 4; t++) {
			click(main.getWindow().getDecorView(), tiles[t]);
			@SuppressWarnings("unchecked")
			Activity list = follow(main, (Class<Activity>) screens[t]);
			ListView lv = loaded(list, lists[t]);
			View first = row(lv, 0);
			assertEquals(firsts[t], ((TextView) first.findViewById(R.id.first_two_lv_item_tv)).getText().toString());
			assertEquals(tops[t].equals("1") ? View.VISIBLE : View.GONE,
					first.findViewById(R.id.first_two_lv_item_imgv_top).getVisibility());
			assertTrue(((TextView) first.findViewById(R.id.first_two_lv_item_tv_time)).getText().length() > 0);
			FirstTwoDetails d = openRow(list, lv, 0, FirstTwoDetails.class);
			assertEquals(heads[t], text(d, R.id.first_two_details_top_title));
			// The header is compared at once, but the title is polled because it may fill in only
			// after the detail screen's own reply arrives.
			waitFor(() -> text(d, R.id.first_two_details_tv_title).length() > 0);
			assertEquals(firsts[t], text(d, R.id.first_two_details_tv_title));
			assertTrue(text(d, R.id.first_two_details_tv_source).length() > 0);
		}
	}

	/** Law: flag "1" renders the HTML with /data/ made absolute; flag "2" loads the given URL. */
	@Test
	public void pagingAndDetailFlags() {
		loginAsUser1();
		MainActivity main = startMain();
		click(main.getWindow().getDecorView(), R.id.first_ll_lawandregulations);
		LawAndRegulations list = follow(main, LawAndRegulations.class);
		ListView lv = loaded(list, R.id.law_and_regulations_lv);
		// Paging is driven by hand: the scroll listener is taken from the shadow and called with
		// SCROLL_STATE_IDLE once setSelection has made the last row visible.
		assertEquals(10, lv.getCount());
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		lv.setSelection(9);
		waitFor(() -> lv.getLastVisiblePosition() == 9);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page two adds two rows, so the count goes from 10 to 12 and row 11 is the second new
		// one.
		waitFor(() -> lv.getCount() == 12);
		assertEquals("涉密设备维修管理", ((TextView) row(lv, 11).findViewById(R.id.first_two_lv_item_tv)).getText().toString());
		// At row 11 a third page is asked for and brings no rows: the count stays 12, a
		// no-more-content toast shows, and the list must be enabled again.
		lv.setSelection(11);
		waitFor(() -> lv.getLastVisiblePosition() == 11);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> "没有更多内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, lv.getCount());
		assertTrue(lv.isEnabled());

		// Row 0 has flag "1": besides the absolute address, its image tag is expected to have a
		// 250px height and 100% width, and the time view shows the create time unchanged.
		FirstTwoDetails html = openRow(list, lv, 0, FirstTwoDetails.class);
		waitFor(() -> shadowOf(web(html, R.id.first_two_details_webview)).getLastLoadDataWithBaseURL() != null);
		String data = shadowOf(web(html, R.id.first_two_details_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(data, data.contains("<img height=\"250px\"; width=\"100%\" src=\"http://service.example/data/law.png\">"));
		assertEquals("2026-01-01", text(html, R.id.first_two_details_tv_time));
		// Row 1 has flag "2": the WebView loads the given URL itself and the title view stays
		// empty.
		FirstTwoDetails url = openRow(list, lv, 1, FirstTwoDetails.class);
		waitFor(() -> shadowOf(web(url, R.id.first_two_details_webview)).getLastLoadedUrl() != null);
		assertEquals("http://service.example/data/law.html", shadowOf(web(url, R.id.first_two_details_webview)).getLastLoadedUrl());
		assertEquals("", text(url, R.id.first_two_details_tv_title));
	}

	/** A refused, non-zero or malformed page reply closes the dialog, says why and frees the list. */
	@Test
	public void pageFailuresReenableList() throws Exception {
		// Built directly, with no login or MainActivity; the first page loads from the default
		// replies before fakeApi takes over, so the list starts at ten rows.
		LawAndRegulations list = Robolectric.buildActivity(LawAndRegulations.class).setup().get();
		ListView lv = loaded(list, R.id.law_and_regulations_lv);
		lv.setSelection(9);
		waitFor(() -> lv.getLastVisiblePosition() == 9);
		String[] reply = { "" };
		fakeApi(path -> reply[0]);
		// Kept so that every case with a reply can point http.proxyPort back at it after the null
		// case has called closePort.
		String fakePort = System.getProperty("http.proxyPort");
		String networkError = RuntimeEnvironment.getApplication().getString(R.string.network_error);
		// Each case is a reply and the toast it must cause: null means no connection and gives
		// network_error, status 1 gives its info text, and non-JSON gives the fixed load-failed
		// text.
		String[][] cases = { { null, networkError }, { "{\"status\":1,\"info\":\"服务维护中\"}", "服务维护中" },
				{ "<html>error</html>", "数据加载失败" } };
		for (String[] c : cases) {
			reply[0] = c[0];
			if (c[0] == null) {
				closePort();
			} else {
				System.setProperty("http.proxyPort", fakePort);
			}
			ShadowToast.reset();
			shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The list is disabled as soon as the page request starts; waiting for the toast then
			// shows that the failure path enabled it again, closed the dialog and added no rows.
			assertFalse(lv.isEnabled());
			waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(c[1], lv.isEnabled());
			assertFalse(c[1], ShadowDialog.getLatestDialog().isShowing());
			assertEquals(10, lv.getCount());
		}
	}

	/** An article body with '%', '#' and Chinese text reaches the WebView whole. */
	@Test
	public void detailHtmlShownWhole() throws Exception {
		String body = "<p>合格率 100%，见 #附件</p>";
		fakeApi(path -> "{\"status\":0,\"info\":\"\",\"data\":{\"flag\":\"1\",\"title\":\"t\",\"source\":\"s\","
				+ "\"create_time\":\"c\",\"content\":\"" + body + "\"}}");
		FirstTwoEntity two = new FirstTwoEntity();
		two.setId("1");
		// The detail screen gets only an entity holding an id, plus type "1"; the lambda ignores
		// the path, so every request it makes gets this article.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FirstTwoDetails.class).putExtra("entity", two).putExtra("type", "1");
		FirstTwoDetails d = Robolectric.buildActivity(FirstTwoDetails.class, i).setup().get();
		waitFor(() -> text(d, R.id.first_two_details_tv_title).equals("t"));
		// Compared whole rather than with contains, so text that is cut or changed at the '%' or
		// '#' fails.
		assertEquals(body, shadowOf(web(d, R.id.first_two_details_webview)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void caseListsOpenFirstOneDetails() {
		loginAsUser1();
		MainActivity main = startMain();
		int[] tiles = { R.id.first_ll_learning, R.id.first_ll_secrety_common_sense, R.id.first_ll_education_case };
		Class<?>[] screens = { Learning.class, SecretyCommonSense.class, EducationCase.class };
		int[] lists = { R.id.learning_lv, R.id.secrety_common_sense_lv, R.id.education_case_lv };
		String[] heads = { "学习进行时详情", "保密常识详情", "教育案例详情" };
		String[] firsts = { "学习新修订的保密法", "手机使用保密常识", "U盘交叉使用泄密案" };
		for (int t = 0; t < 3; t++) {
			click(main.getWindow().getDecorView(), tiles[t]);
			@SuppressWarnings("unchecked")
			Activity list = follow(main, (Class<Activity>) screens[t]);
			ListView lv = loaded(list, lists[t]);
			assertEquals(2, lv.getCount());
			View first = row(lv, 0);
			assertEquals(firsts[t], ((TextView) first.findViewById(R.id.journalism_lv_item_tv_content)).getText().toString());
			assertEquals(t == 0 ? View.VISIBLE : View.GONE, first.findViewById(R.id.journalism_lv_item_imgv_top).getVisibility());
			assertTrue(((TextView) first.findViewById(R.id.journalism_lv_item_tv_source)).getText().length() > 0);
			FirstOneDetails d = openRow(list, lv, 0, FirstOneDetails.class);
			assertEquals(heads[t], text(d, R.id.first_one_details_tv_top_title));
			waitFor(() -> text(d, R.id.first_one_details_tv_title).length() > 0);
			assertEquals(firsts[t], text(d, R.id.first_one_details_tv_title));
			// Only the learning list also checks both detail modes: row 0's HTML with its image
			// path made absolute, and row 1's page loaded by URL.
			if (t == 0) {
				String data = shadowOf(web(d, R.id.first_one_details_webview)).getLastLoadDataWithBaseURL().data;
				assertTrue(data, data.contains("src=\"http://app-server.example/data/case1.png\""));
				FirstOneDetails url = openRow(list, lv, 1, FirstOneDetails.class);
				waitFor(() -> shadowOf(web(url, R.id.first_one_details_webview)).getLastLoadedUrl() != null);
				assertEquals("http://app-server.example/data/law.html",
						shadowOf(web(url, R.id.first_one_details_webview)).getLastLoadedUrl());
			}
		}
	}

	@Test
	public void secrecyTabOpensNoticeDetails() {
		MainActivity main = startMain();
		((ViewGroup) main.findViewById(R.id.main_tabmain_indicator)).getChildAt(1).performClick();
		ListView lv = loaded(main, R.id.secrecy_lv);
		assertEquals(2, lv.getCount());
		FirstTwoDetails d = openRow(main, lv, 1, FirstTwoDetails.class);
		assertEquals("通知公告详情", text(d, R.id.first_two_details_top_title));
		// The detail title is polled until row 1's notice title shows, since it fills in after the
		// screen opens.
		waitFor(() -> text(d, R.id.first_two_details_tv_title).equals("保密知识竞赛报名通知"));
	}

	@Test
	public void militaryTabSlotsOpenDetails() {
		MainActivity main = startMain();
		((ViewGroup) main.findViewById(R.id.main_tabmain_indicator)).getChildAt(2).performClick();
		View slot4 = main.findViewById(R.id.military_ll4);
		// The click is retried inside the poll because slot 4 starts MilitaryDetails only once the
		// military reply has filled it; peekNextStartedActivity leaves the intent in place for
		// follow.
		waitFor(() -> {
			slot4.performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		assertEquals("军事保密", text(main, R.id.military_tv4));
		MilitaryDetails d = follow(main, MilitaryDetails.class);
		assertEquals("军事保密须知", text(d, R.id.military_details_tv_title));
		// The time view is expected to hold the entry's content text, not a date.
		assertEquals("军事设施禁止拍照。", text(d, R.id.military_details_tv_time));
		main.findViewById(R.id.military_ll2).performClick();
		assertEquals("军史上的保密故事", text(follow(main, MilitaryDetails.class), R.id.military_details_tv_title));
	}

	/** A military reply of n entries, each named by its slot word. */
	private static String militaryReply(String... names) {
		StringBuilder data = new StringBuilder();
		for (String n : names) {
			// A comma goes before every entry but the first, and id, list_title and title all
			// carry the same word, so whatever field a slot shows or opens is that word.
			data.append(data.length() == 0 ? "" : ",").append("{\"id\":\"").append(n)
					.append("\",\"list_title\":\"").append(n).append("\",\"title\":\"").append(n)
					.append("\",\"content\":\"\",\"create_time\":\"\",\"source\":\"\"}");
		}
		return "{\"status\":0,\"info\":\"\",\"data\":[" + data + "]}";
	}

	@Test
	public void militarySlotsFollowEachReloadAndShortListsStaySafe() throws Exception {
		// Two entries fill slots 1 and 2 only; slot 3 keeps its layout label and, when clicked,
		// toasts no-data and starts nothing.
		String[] reply = { militaryReply("五", "六") };
		fakeApi(path -> reply[0]);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		waitFor(() -> text(main, R.id.military_tv2).equals("六"));
		assertEquals("装备知识", text(main, R.id.military_tv3));
		main.findViewById(R.id.military_ll3).performClick();
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Pause and resume must send the military request again and refill every slot from the
		// four new entries.
		reply[0] = militaryReply("一", "二", "三", "四");
		c.pause().resume();
		waitFor(() -> text(main, R.id.military_tv1).equals("一"));
		assertEquals("四", text(main, R.id.military_tv4));
	}

	@Test
	public void repliesArrivingAfterTheAppClosesAreDropped() throws Exception {
		// The latch holds every request until the activity is destroyed, and the counter shows
		// that the replies were then really sent.
		CountDownLatch hold = new CountDownLatch(1);
		AtomicInteger answered = new AtomicInteger();
		fakeApi(path -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			answered.incrementAndGet();
			return "";
		});
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.pause().stop().destroy();
		// Released only after destroy; the empty body each request gets would toast network_error
		// on a live screen, as emptyReplyAndErrorStatusToast shows.
		hold.countDown();
		// The banner, military and secrecy requests.
		waitFor(() -> answered.get() == 3);
		// The sleep and the main-looper idle let any posted reply callback run; no toast means the
		// destroyed screen dropped the replies.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callDialogsDialOrCancel() {
		loginAsUser1();
		MainActivity main = startMain();
		ViewGroup tabs = main.findViewById(R.id.main_tabmain_indicator);
		int[] calls = { R.id.first_imgv_call, R.id.secrecy_imgv_call, R.id.military_imgv_call, R.id.security_test_imgv_call };
		for (int t = 0; t < 4; t++) {
			tabs.getChildAt(t).performClick();
			for (boolean dial : new boolean[] { true, false }) {
				click(main.getWindow().getDecorView(), calls[t]);
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(dialog.isShowing());
				String title = ((TextView) dialog.findViewById(R.id.alert_dialog_tv_title)).getText().toString();
				assertTrue(title, title.startsWith("咨询电话："));
				TextView button = dialog.findViewById(dial ? R.id.alert_dialog_bt_sure : R.id.alert_dialog_bt_cancle);
				assertEquals(dial ? "拨打" : "取消", button.getText().toString());
				button.performClick();
				assertFalse(dialog.isShowing());
				Intent call = shadowOf(main).getNextStartedActivity();
				if (dial) {
					assertEquals(Intent.ACTION_CALL, call.getAction());
					// The number is whatever follows the title prefix, so the shown title and the
					// dialed number must agree.
					assertEquals("tel:" + title.substring("咨询电话：".length()), call.getDataString());
				} else {
					// getNextStartedActivity also removed the dial intent of the first pass, so a
					// null here comes from the cancel alone.
					assertNull(call);
				}
			}
		}
	}

	@Test
	public void journalismDetailsShowsEntity() {
		FirstNewsEntity e = new FirstNewsEntity();
		e.setTitle("保密新闻");
		e.setCreate_time("2026-04-01");
		e.setContent("<p>新闻正文</p>");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JournalismDetails.class).putExtra("entity", e);
		JournalismDetails d = Robolectric.buildActivity(JournalismDetails.class, i).setup().get();
		// No waitFor is used, so the entity's fields must already be shown when setup returns,
		// without any request.
		assertEquals("保密新闻", text(d, R.id.journalism_details_tv_title));
		assertTrue(text(d, R.id.journalism_details_tv_time).endsWith("2026-04-01"));
		String html = shadowOf(web(d, R.id.journalism_details_webview)).getLastLoadDataWithBaseURL().data;
		// The content is expected inside a body tag of a page whose style sets a 15px font.
		assertTrue(html, html.contains("<body><p>新闻正文</p></body>") && html.contains("font-size: 15px"));
	}

	/** An empty reply toasts network_error; a non-zero status toasts the reply's info. */
	@Test
	public void emptyReplyAndErrorStatusToast() throws Exception {
		String[] reply = { "" };
		fakeApi(path -> reply[0]);
		FirstTwoEntity two = new FirstTwoEntity();
		two.setId("1");
		FirstOneEntity one = new FirstOneEntity();
		one.setId("101");
		// Two list screens and two detail screens; the details get an entity holding only an id,
		// with type "1".
		Intent[] screens = {
				new Intent(RuntimeEnvironment.getApplication(), LawAndRegulations.class),
				new Intent(RuntimeEnvironment.getApplication(), Learning.class),
				new Intent(RuntimeEnvironment.getApplication(), FirstTwoDetails.class).putExtra("entity", two).putExtra("type", "1"),
				new Intent(RuntimeEnvironment.getApplication(), FirstOneDetails.class).putExtra("entity", one).putExtra("type", "1") };
		String networkError = RuntimeEnvironment.getApplication().getString(R.string.network_error);
		for (String body : new String[] { "", "{\"status\":1,\"info\":\"服务维护中\"}" }) {
			reply[0] = body;
			String expected = body.isEmpty() ? networkError : "服务维护中";
			for (Intent i : screens) {
				ShadowToast.reset();
				// Built by class name from the intent so that one loop covers four activity types;
				// the built activities are left open.
				Robolectric.buildActivity(activityClass(i), i).setup();
				waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent i) throws ClassNotFoundException {
		return (Class<Activity>) Class.forName(i.getComponent().getClassName());
	}
}

/*
 * Robolectric tests that drive the plan, my-collection and mistakes screens against the local HTTP
 * server on server.getPort(), and check server-side collection state with direct form POSTs rather
 * than through the UI. Each test logs in as user 1, taps a hub tile and follows the started
 * activity, using waitFor wherever a reply arrives asynchronously. The page helpers index a
 * question page's children: child 0 is the stem, child 1+n is option row n (checkbox then text),
 * and child 8 is the button bar. Some tests swap the server's replies through fakeApi to hold
 * back, empty or fail them.
 */
package com.talvalor.hjbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.hjbm.ui.MainActivity;
import com.talvalor.hjbm.ui.fragment.first.mistakes.MistakesCollection;
import com.talvalor.hjbm.ui.fragment.first.mistakes.MistakesCollectionList;
import com.talvalor.hjbm.ui.fragment.first.myachievement.MyAchievement;
import com.talvalor.hjbm.ui.fragment.first.mycollection.MyCollection;
import com.talvalor.hjbm.ui.fragment.first.mycollection.MyCollectionList;
import com.talvalor.hjbm.ui.fragment.first.plan.PlanDetails;
import com.talvalor.hjbm.ui.fragment.first.plan.PlanDetailsVideoDetails;
import com.talvalor.hjbm.ui.fragment.first.plan.PlanList;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PlanCollectionTest extends AppTestBase {

	/** Logs in as user 1, starts MainActivity and taps a SecurityTest tile. */
	private static MainActivity tap(int tile) {
		// Login has to come before startMain; without it the tile click starts LoginActivity
		// instead of the tile's screen.
		loginAsUser1();
		MainActivity main = startMain();
		click(main.getWindow().getDecorView(), tile);
		return main;
	}

	/** POSTs a form to the stand-in directly (test setup and checks of its state). */
	private String post(String path, String form) {
		// Setting setDoOutput and writing the form makes HttpURLConnection send a POST, and the
		// whole reply body is read back as text. The IOException is rethrown unchecked so callers,
		// including waitFor conditions, need not declare it.
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/" + path)
					.openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private boolean collected(String number) {
		// The reply's raw JSON is searched for the exact key-value pair, so the closing quote
		// stops "1" from matching question "11".
		return post("theme/my_collection", "uid=1").contains("\"question_number\":\"" + number + "\"");
	}

	/** The question page at position pos (its stem reads "pos+1. ..."), once the pager has made it. */
	private static ViewGroup page(ViewGroup pager, int pos) {
		// A one-element array lets the lambda hand back the page it found, since a captured local
		// must be effectively final.
		ViewGroup[] found = new ViewGroup[1];
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ViewGroup p = (ViewGroup) pager.getChildAt(i);
				// Pages are matched by stem prefix, not by child index, because a pager child's
				// index need not equal its position; for pos 1 the stem must start with "2. ".
				if (((TextView) p.getChildAt(0)).getText().toString().startsWith((pos + 1) + ". ")) {
					found[0] = p;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static CheckBox box(ViewGroup page, int option) {
		// Option n lives in child 1+n, so option 2 (C) is child 3, and the checkbox is that row's
		// first child.
		return (CheckBox) ((ViewGroup) page.getChildAt(1 + option)).getChildAt(0);
	}

	private static String text(ViewGroup page, int option) {
		// This reads the row's second child, the text beside the box; on a fill-in page it holds
		// the blank's answer once revealed.
		return ((TextView) ((ViewGroup) page.getChildAt(1 + option)).getChildAt(1)).getText().toString();
	}

	/** Button bar child: 0 answer, 2 add, 3 cancel. */
	private static Button button(ViewGroup page, int i) {
		// The button bar is the page's ninth child.
		return (Button) ((ViewGroup) page.getChildAt(8)).getChildAt(i);
	}

	private static ListView loaded(Activity a, int id) {
		ListView lv = a.findViewById(id);
		// The adapter is only present once the list reply has been handled, so its appearance
		// marks the end of loading.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static PlanDetails openPlan() {
		// The plan list must hold two plans, with the first titled as asserted. Details is
		// returned only once its question pager has an adapter, so callers can look up pages at
		// once.
		PlanList list = follow(tap(R.id.security_test_ll_plan), PlanList.class);
		ListView lv = loaded(list, R.id.plan_list_listview);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("新入职人员保密学习计划",
				((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.plan_list_lv_item_tv)).getText());
		lv.performItemClick(null, 0, 0);
		PlanDetails details = follow(list, PlanDetails.class);
		waitFor(() -> ((ViewPager) details.findViewById(R.id.plan_details_viewpager)).getAdapter() != null);
		return details;
	}

	@Test
	public void planTabsSwitchAndQuestionsRevealAnswersAndCollect() {
		PlanDetails details = openPlan();
		View video = details.findViewById(R.id.plan_details_ll_video);
		View theme = details.findViewById(R.id.plan_details_ll_theme);
		Button btVideo = details.findViewById(R.id.plan_details_bt_video);
		Button btTheme = details.findViewById(R.id.plan_details_bt_theme);
		// The video tab lists two videos before any tab is switched.
		assertEquals(2, ((ListView) details.findViewById(R.id.plan_details_listview)).getAdapter().getCount());
		// Switching to the question tab hides the video pane and swaps the colours: the chosen
		// button turns black_deep, the other white.
		click(btTheme, R.id.plan_details_bt_theme);
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.VISIBLE, theme.getVisibility());
		int black = details.getResources().getColor(R.color.black_deep);
		int white = details.getResources().getColor(R.color.white);
		assertEquals(black, btTheme.getCurrentTextColor());
		assertEquals(white, btVideo.getCurrentTextColor());

		ViewGroup pager = details.findViewById(R.id.plan_details_viewpager);
		// Each answer button checks exactly the correct boxes. For this single-choice page that is
		// box 2 (C) only.
		ViewGroup single = page(pager, 0); // answer C
		button(single, 0).performClick();
		assertTrue(box(single, 2).isChecked() && !box(single, 0).isChecked());
		ViewGroup multiple = page(pager, 1); // A,B,C
		button(multiple, 0).performClick();
		assertTrue(box(multiple, 0).isChecked() && box(multiple, 1).isChecked() && box(multiple, 2).isChecked()
				&& !box(multiple, 3).isChecked());
		ViewGroup judge = page(pager, 2); // B
		button(judge, 0).performClick();
		assertTrue(box(judge, 1).isChecked() && !box(judge, 0).isChecked());
		// A two-blank page fills rows 0 and 1 with the answers and keeps the third option row
		// (child 3) hidden.
		ViewGroup blanks = page(pager, 3); // 机密,秘密
		button(blanks, 0).performClick();
		assertEquals("机密", text(blanks, 0));
		assertEquals("秘密", text(blanks, 1));
		assertEquals(View.GONE, blanks.getChildAt(3).getVisibility());
		ViewGroup essay = page(pager, 4);
		button(essay, 0).performClick();
		// The essay's answer text appears in child 6 once the answer button is tapped.
		assertEquals("遵守保密法规，保守所知悉的国家秘密。", ((TextView) essay.getChildAt(6)).getText().toString());

		assertEquals("第1题", ((TextView) details.findViewById(R.id.plan_details_tv_num)).getText().toString());
		// The right arrow advances the counter from 第1题 to 第2题.
		click(details.getWindow().getDecorView(), R.id.plan_details_imgv_right);
		assertEquals("第2题", ((TextView) details.findViewById(R.id.plan_details_tv_num)).getText().toString());

		// Cancel stays hidden until add is tapped. Add stores question 1 for user 1; the request
		// is asynchronous, so the server is polled until it lists the number.
		assertEquals(View.GONE, button(single, 3).getVisibility());
		button(single, 2).performClick();
		assertEquals(View.VISIBLE, button(single, 3).getVisibility());
		waitFor(() -> collected("1"));
		// Cancel removes the question again, which is also confirmed by polling the server.
		button(single, 3).performClick();
		waitFor(() -> !collected("1"));

		// Switching back restores the video pane and gives its button the selected colour.
		click(btVideo, R.id.plan_details_bt_video);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, theme.getVisibility());
		assertEquals(black, btVideo.getCurrentTextColor());
	}

	@Test
	public void planVideoPlaysAndLeavesFullScreenOnBack() {
		PlanDetails details = openPlan();
		((ListView) details.findViewById(R.id.plan_details_listview)).performItemClick(null, 1, 0);
		PlanDetailsVideoDetails video = follow(details, PlanDetailsVideoDetails.class);
		VideoRootFrame player = video.findViewById(R.id.plan_details_video_details_videoview);
		// Row 1 of the video list plays the second video.
		assertTrue(player.getPlaying().get(0).url.endsWith("/data/video2.mp4"));
		// Landscape is requested from the start and kept through full screen. The first back press
		// only leaves full screen and requests portrait without finishing; only the return button
		// finishes.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		player.toggleFullScreen();
		assertTrue(player.isFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		video.onBackPressed();
		assertFalse(player.isFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
		assertFalse(video.isFinishing());
		assertEquals(View.VISIBLE, video.findViewById(R.id.plan_details_video_details_ll_top).getVisibility());
		click(video.getWindow().getDecorView(), R.id.plan_details_video_details_imgv_return);
		assertTrue(video.isFinishing());
	}

	@Test
	public void uncollectedQuestionsLeaveMyCollection() {
		// Questions 1 and 5 are collected on the server before any screen opens.
		post("theme/add_collection", "uid=1&data_id=1");
		post("theme/add_collection", "uid=1&data_id=5");
		MainActivity main = tap(R.id.security_test_ll_my_collection);
		// A controller is built here, rather than using follow, so the loop can drive the list's
		// lifecycle later.
		ActivityController<MyCollectionList> c = Robolectric
				.buildActivity(MyCollectionList.class, shadowOf(main).getNextStartedActivity()).setup();
		MyCollectionList list = c.get();
		// Each pass opens the last row, cancels its collection, and then comes back to the list.
		// With 2 rows it removes row 1 (判断, question 5); with 1 row it removes row 0 (单选, question
		// 1).
		for (int expected = 2; expected > 0; expected--) {
			ListView lv = loaded(list, R.id.my_collection_list_lv);
			int rows = expected;
			// Waiting on both the adapter count and the laid-out children keeps rows left from
			// before the reload from passing the check.
			waitFor(() -> lv.getAdapter().getCount() == rows && lv.getChildCount() == rows);
			View row = lv.getAdapter().getView(rows - 1, null, lv);
			assertEquals(rows == 2 ? "判断" : "单选",
					((TextView) row.findViewById(R.id.my_collection_lv_item_tv_type)).getText());
			lv.performItemClick(null, rows - 1, 0);
			MyCollection pagerScreen = follow(list, MyCollection.class);
			// The pager must both contain the tapped question's page and be showing it as the
			// current item.
			ViewGroup page = page(pagerScreen.findViewById(R.id.my_collection_viewpager), rows - 1);
			assertEquals(rows - 1,
					((ViewPager) pagerScreen.findViewById(R.id.my_collection_viewpager)).getCurrentItem());
			assertEquals(View.VISIBLE, button(page, 3).getVisibility());
			button(page, 3).performClick();
			String number = rows == 2 ? "5" : "1";
			waitFor(() -> !collected(number));
			pagerScreen.finish();
			// Finishing the pager and cycling the list through stop and restart repeats the return
			// from MyCollection, so the list reloads with one row fewer.
			c.pause().stop().restart().start().resume();
		}
		ListView lv = list.findViewById(R.id.my_collection_list_lv);
		View noData = list.findViewById(R.id.my_collection_list_tv_no_data);
		// With both questions removed, the no-data text shows and the list lays out no rows.
		waitFor(() -> noData.getVisibility() == View.VISIBLE && lv.getChildCount() == 0);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void resumingMyCollectionKeepsItsRowsUntilTheReplyAndShowsEachOnce() throws Exception {
		post("theme/add_collection", "uid=1&data_id=1");
		post("theme/add_collection", "uid=1&data_id=5");
		// The two-row body is captured before fakeApi takes over, so every faked my_collection
		// reply carries the same two questions.
		String body = post("theme/my_collection", "uid=1");
		MainActivity main = tap(R.id.security_test_ll_my_collection);
		CountDownLatch[] held = { new CountDownLatch(1), new CountDownLatch(1) };
		AtomicInteger loads = new AtomicInteger();
		fakeApi(path -> {
			// Only my_collection requests are counted. Load 1 answers at once; load 2 waits on
			// held[0] and load 3 on held[1], each for up to 5 seconds.
			int n = path.endsWith("my_collection") ? loads.incrementAndGet() : 0;
			if (n > 1) {
				try {
					held[n - 2].await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			return body;
		});
		ActivityController<MyCollectionList> c = Robolectric
				.buildActivity(MyCollectionList.class, shadowOf(main).getNextStartedActivity()).setup();
		ListView lv = loaded(c.get(), R.id.my_collection_list_lv);
		waitFor(() -> lv.getChildCount() == 2);
		// back from MyCollection twice before the first reload answers; the list lays out meanwhile
		c.pause().resume().pause().resume();
		// Forcing a layout while both reloads are pending checks that the two shown rows are kept
		// rather than cleared until a reply comes.
		lv.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, lv.getChildCount());
		// Releasing the latches in order and waiting for a new adapter each time proves both
		// replies are applied. The final count of 2 shows the rows were not duplicated.
		for (CountDownLatch reply : held) {
			Object shown = lv.getAdapter();
			reply.countDown();
			waitFor(() -> lv.getAdapter() != shown);
		}
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void examMistakesListAndPageRevealAndCollect() throws Exception {
		// The answer list goes URL-encoded as a single form value. It covers questions 2, 4 and 6
		// of plan 2, and two of them must come back as mistakes.
		post("study/assignment", "uid=1&data_id=2&answer=" + URLEncoder.encode(
				"[{\"question_number\":\"2\",\"type\":\"3\",\"answer\":\"B\"},"
						+ "{\"question_number\":\"4\",\"type\":\"4\",\"answer\":\"A\"},"
						+ "{\"question_number\":\"6\",\"type\":\"2\",\"answer\":\"B\"}]", "UTF-8"));
		MistakesCollectionList list = follow(tap(R.id.security_test_ll_mistakes_collection), MistakesCollectionList.class);
		ListView lv = loaded(list, R.id.mistakes_collection_list_lv);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("涉密计算机不得接入互联网。", ((TextView) lv.getAdapter().getView(1, null, lv)
				.findViewById(R.id.my_collection_lv_item_tv_title)).getText());
		// Row 1 opens the pager at position 1, so the counter reads 第2题.
		lv.performItemClick(null, 1, 0);
		MistakesCollection mistakes = follow(list, MistakesCollection.class);
		ViewGroup page = page(mistakes.findViewById(R.id.mistakes_collection_viewpager), 1);
		assertEquals("第2题", ((TextView) mistakes.findViewById(R.id.mistakes_collection_tv_num)).getText().toString());
		button(page, 0).performClick();
		assertTrue(box(page, 0).isChecked() && !box(page, 1).isChecked());
		// Adding from this page collects question 6, which ties the second mistake row to that
		// question.
		button(page, 2).performClick();
		waitFor(() -> collected("6"));
	}

	@Test
	public void emptyListsAndFailedRepliesShowTheirMessages() throws Exception {
		// The body sits in an array so the test can change the reply between steps while the same
		// handler stays installed.
		String[] body = new String[1];
		// other pages' requests get an empty list; a null body drops the connection, so the POST fails ("-1")
		fakeApi(path -> {
			// Only the list and view endpoints named in the pattern get the controlled body;
			// "_collection" covers both collection lists and add_collection.
			if (!path.matches(".*(plan_list|_collection|plan_view|my_examination)")) {
				return "{\"status\":0,\"info\":\"\",\"data\":[]}";
			}
			if (body[0] == null) {
				throw new IllegalStateException("dropped");
			}
			return body[0];
		});
		// Each pair is a hub tile and the view that must become visible when that screen's list
		// arrives empty. It pairs by index with classes.
		int[][] screens = { { R.id.security_test_ll_plan, R.id.plan_list_tv_error },
				{ R.id.security_test_ll_my_collection, R.id.my_collection_list_tv_no_data },
				{ R.id.security_test_ll_mistakes_collection, R.id.mistakes_collection_list_tv_no_data } };
		Class<?>[] classes = { PlanList.class, MyCollectionList.class, MistakesCollectionList.class };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) classes[i];
			// Status 0 with empty data must show the screen's empty view.
			body[0] = "{\"status\":0,\"info\":\"获取成功\",\"data\":[]}";
			View empty = follow(tap(screens[i][0]), cls).findViewById(screens[i][1]);
			waitFor(() -> empty.getVisibility() == View.VISIBLE);

			// An empty body must end in the network-failure toast.
			body[0] = "";
			// The toast record is reset so that waitFor sees only the toast from this step.
			ShadowToast.reset();
			follow(tap(screens[i][0]), cls);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());

			// With a non-zero status, the reply's info text is shown as the toast.
			body[0] = "{\"status\":1,\"info\":\"请先登录\"}";
			ShadowToast.reset();
			follow(tap(screens[i][0]), cls);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
		// A null body makes every controlled request fail.
		body[0] = null;
		Class<?>[] all = { PlanList.class, MyCollectionList.class, MistakesCollectionList.class, PlanDetails.class,
				MyCollection.class, MistakesCollection.class, MyAchievement.class };
		for (Class<?> cls : all) {
			ShadowToast.reset();
			@SuppressWarnings("unchecked")
			Class<Activity> screen = (Class<Activity>) cls;
			// Each screen is built directly with data_id 1 and num 0 extras, so it sends its
			// request without prior navigation.
			Robolectric.buildActivity(screen, new Intent().putExtra("data_id", "1").putExtra("num", "0")).setup();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// The class name is the assertion message, so a failure names the screen.
			assertEquals(cls.getSimpleName(), "网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		}
	}
}

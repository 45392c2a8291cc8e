/*
 * Exercises the education-video screens. openList logs in, clicks the Home tile and follows to
 * VideoList; one test checks its rows, call dialog and return icon, and another reuses its intent
 * to build a fresh VideoList after fakeApi returns an empty data array. The last test opens row 1
 * and reads the VideoRootFrame player's playing list, the theme and the requested orientation
 * before and after full screen, then shows that back leaves full screen before it closes the
 * screen.
 */
package com.talvalor.hjbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talvalor.hjbm.ui.MainActivity;
import com.talvalor.hjbm.ui.fragment.first.video.VideoList;
import com.talvalor.hjbm.ui.fragment.first.video.VideoListDetails;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** VideoList from the Home tile, and playing a video in VideoListDetails. */
public class VideoTest extends AppTestBase {

	private VideoList openList() {
		loginAsUser1();
		MainActivity main = startMain();
		click(main.getWindow().getDecorView(), R.id.first_ll_education_video);
		return follow(main, VideoList.class);
	}

	@Test
	public void listShowsThumbnailsAndTitlesAndThePhoneIconOpensTheCallDialog() {
		VideoList list = openList();
		ListView lv = list.findViewById(R.id.video_list_listview);
		// Waits for three laid-out rows and for row 2's thumbnail, which arrives after the row
		// itself.
		waitFor(() -> lv.getChildCount() == 3
				&& ((ImageView) lv.getChildAt(2).findViewById(R.id.video_list_lv_item_imgv)).getDrawable() != null);
		assertEquals("典型泄密案例剖析",
				((TextView) lv.getChildAt(2).findViewById(R.id.video_list_lv_item_tv)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.video_list_tv_error).getVisibility());

		click(list.getWindow().getDecorView(), R.id.video_list_imgv_call);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打客服：100-0000-0000",
				((TextView) dialog.findViewById(R.id.alert_dialog_tv_title)).getText().toString());
		dialog.findViewById(R.id.alert_dialog_bt_sure).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The title shows the number with dashes, but the call intent must carry only its digits.
		assertEquals("tel:10000000000", call.getDataString());
		assertFalse(dialog.isShowing());

		click(list.getWindow().getDecorView(), R.id.video_list_imgv_return);
		assertTrue(list.isFinishing());
	}

	@Test
	public void anEmptyListShowsTheErrorText() throws Exception {
		// openList is used only for its intent; its screen stays open while a second VideoList is
		// built with the new reply.
		Intent open = openList().getIntent();
		fakeApi(path -> "{\"status\":0,\"info\":\"\",\"data\":[]}");
		VideoList list = Robolectric.buildActivity(VideoList.class, open).setup().get();
		waitFor(() -> list.findViewById(R.id.video_list_tv_error).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aRowPlaysItsUrlAndBackLeavesFullScreenBeforeClosing() {
		VideoList list = openList();
		ListView lv = list.findViewById(R.id.video_list_listview);
		waitFor(() -> lv.getChildCount() == 3);
		// Position 1 with its laid-out child, so the second video is opened.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		VideoListDetails details = follow(list, VideoListDetails.class);

		VideoRootFrame player = details.findViewById(R.id.video_details_videoview);
		// The player must get two entries for the same URL, labelled standard and then high
		// definition.
		List<VideoInfo> playing = player.getPlaying();
		assertEquals(2, playing.size());
		for (VideoInfo v : playing) {
			assertEquals("http://app-server.example/data/video2.mp4", v.url);
		}
		assertEquals("标清", playing.get(0).description);
		assertEquals("高清", playing.get(1).description);
		// Before full screen the theme is already lpf and the screen landscape, and toggling keeps
		// both.
		assertEquals(R.style.lpf, (int) shadowOf(details).callGetThemeResId());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, details.getRequestedOrientation());

		// The player's full-screen button goes through the toggle handler.
		player.toggleFullScreen();
		assertTrue(player.isFullScreen());
		assertEquals(R.style.lpf, (int) shadowOf(details).callGetThemeResId());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, details.getRequestedOrientation());

		// The first back press only leaves full screen: theme lpf1, top bar visible, portrait, and
		// no finish; the second press finishes.
		details.onBackPressed();
		assertFalse(details.isFinishing());
		assertFalse(player.isFullScreen());
		assertEquals(R.style.lpf1, (int) shadowOf(details).callGetThemeResId());
		assertEquals(View.VISIBLE, details.findViewById(R.id.video_details_ll_top).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, details.getRequestedOrientation());
		details.onBackPressed();
		assertTrue(details.isFinishing());

		VideoListDetails again = Robolectric.buildActivity(VideoListDetails.class, details.getIntent()).setup().get();
		// PopupMenu serves only as a source of an empty Menu for the activity to fill.
		Menu menu = new PopupMenu(again, again.findViewById(R.id.video_details_videoview)).getMenu();
		assertTrue(again.onCreateOptionsMenu(menu));
		assertTrue(again.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		click(again.getWindow().getDecorView(), R.id.video_details_imgv_return);
		assertTrue(again.isFinishing());
	}
}

/*
 * Tests the home banner carousel in the First fragment. It checks that banners load into the
 * MyViewPager and advance one page per 3 seconds of looper time, and that tapping the showing
 * banner opens BannerDetails with its text, HTML and image. It also checks that destroying
 * MainActivity leaves no carousel message on the fragment's handler. Last, after a failed first
 * fetch, a connectivity broadcast with no active network leaves the pager empty, and one with a
 * connected network loads it.
 */
package com.talvalor.hjbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalor.hjbm.ui.MainActivity;
import com.talvalor.hjbm.ui.fragment.First;
import com.talvalor.hjbm.ui.fragment.first.BannerDetails;
import com.talvalor.hjbm.util.MyViewPager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home banner carousel, BannerDetails, and the refetch when the network comes back. */
public class BannerTest extends AppTestBase {
	/** The pager's page showing its current item (ViewPager keeps the position in its LayoutParams). */
	private static ImageView currentPage(MyViewPager pager) {
		// The pager's children are not in item order, so each child's position is read from its
		// LayoutParams through reflection.
		for (int i = 0; i < pager.getChildCount(); i++) {
			int position = ReflectionHelpers.getField(pager.getChildAt(i).getLayoutParams(), "position");
			if (position == pager.getCurrentItem()) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page for item " + pager.getCurrentItem());
	}

	@Test
	public void bannersLoadTurnAndATapOpensThatBanner() {
		MainActivity main = startMain();
		MyViewPager pager = main.findViewById(R.id.first_viewpager);
		// Waits for both a page view and its loaded image, since the image arrives after the
		// banner list.
		waitFor(() -> pager.getChildCount() > 0 && currentPage(pager).getDrawable() != null);
		int item = pager.getCurrentItem();
		// Only the remainder modulo 3 is checked, so the test does not depend on the absolute
		// index the pager starts at.
		assertEquals(0, item % 3);
		// Three seconds of looper time must move the carousel forward by exactly one item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(item + 1, pager.getCurrentItem());

		// The tap hits the page shown after the advance, so the expected details below belong to
		// that banner.
		currentPage(pager).performClick();
		BannerDetails details = follow(main, BannerDetails.class);
		assertEquals("涉密载体管理规定解读",
				((TextView) details.findViewById(R.id.banner_details_tv_description)).getText().toString());
		WebView web = details.findViewById(R.id.banner_details_webview);
		assertEquals("<p>涉密载体须专人保管、登记造册。</p><img src=\"http://server.example/data/banner2.png\">",
				shadowOf(web).getLastLoadDataWithBaseURL().data);
		ImageView image = details.findViewById(R.id.banner_details_imgv_banner);
		waitFor(() -> image.getDrawable() != null);
		// The return button must finish the details screen.
		click(details.getWindow().getDecorView(), R.id.banner_details_imgv_return);
		assertTrue(details.isFinishing());
	}

	@Test
	public void closingTheAppStopsTheCarousel() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MyViewPager pager = c.get().findViewById(R.id.first_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		// Reads the First fragment's private handler "hand"; what 1 is the message the carousel
		// keeps pending while it runs.
		Handler hand = ReflectionHelpers.getField(c.get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof First).findFirst().get(), "hand");
		assertTrue(hand.hasMessages(1));
		// Taking the activity through pause, stop and destroy must remove that pending message.
		c.pause().stop().destroy();
		assertFalse(hand.hasMessages(1));
	}

	@Test
	public void downStandInToastsAndANetworkComingUpLoadsTheBanners() throws Exception {
		// Every request fails from the start, so the first banner fetch shows the network_error
		// toast.
		closePort();
		MainActivity main = startMain();
		waitFor(() -> main.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		MyViewPager pager = main.findViewById(R.id.first_viewpager);

		// Requests reach the ApiServer again, so any refetch from here on can succeed.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
		// With no active network the broadcast must not refetch: a second of looper time later the
		// pager still has no adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(pager.getAdapter());

		// A connected Wi-Fi network makes the same broadcast refetch the banners.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
	}
}

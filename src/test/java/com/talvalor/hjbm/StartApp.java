/*
 * Waits for the Home banner pager's adapter, then clicks each tab indicator child in turn and
 * prints the tab's label with every shown, non-empty text in the fragment at the pager's current
 * item. collect walks the view tree depth-first and treats every TextView as a leaf.
 */
package com.talvalor.hjbm;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvalor.hjbm.ui.MainActivity;

import org.junit.Test;

/**
 * The app's start on this machine (README): the API stand-in comes up, MainActivity is launched in
 * Robolectric, and each tab's page is printed as the texts it shows. Run with -Dtest=StartApp.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = startMain();
		final ViewPager banner = main.findViewById(R.id.first_viewpager);
		waitFor(() -> banner.getAdapter() != null);
		ViewGroup tabs = main.findViewById(R.id.main_tabmain_indicator);
		ViewPager pager = main.findViewById(R.id.main_tabmain_viewPager);
		System.out.println("API stand-in on 127.0.0.1:" + server.getPort() + "; banners loaded: "
				+ banner.getChildCount() + " pages");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			StringBuilder texts = new StringBuilder();
			// The fragment is picked by the pager's current item, which assumes the fragment
			// manager lists the tab fragments in pager order.
			collect(main.getSupportFragmentManager().getFragments().get(pager.getCurrentItem()).getView(), texts);
			System.out.println("[" + ((TextView) tabs.getChildAt(i)).getText() + "]" + texts);
		}
	}

	private static void collect(View v, StringBuilder out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown()) {
			out.append(" | ").append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}

/*
 * Checks that MainActivity shows five tab titles, each click selecting its pager page and the
 * fragment of the matching class. With no one logged in, the order-test tile opens LoginActivity.
 * Every int field in R's nested classes is looked up by name in the app's resources, and each one
 * found must have the id that R holds.
 */
package com.talvalor.hjbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.hjbm.ui.LoginActivity;
import com.talvalor.hjbm.ui.MainActivity;
import com.talvalor.hjbm.ui.fragment.First;
import com.talvalor.hjbm.ui.fragment.Military;
import com.talvalor.hjbm.ui.fragment.Secrecy;
import com.talvalor.hjbm.ui.fragment.SecurityTest;
import com.talvalor.hjbm.ui.fragment.Self;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsFiveTabsAndEachTabShowsItsPage() {
		MainActivity main = startMain();
		ViewPager pager = main.findViewById(R.id.main_tabmain_viewPager);
		LinearLayout tabs = main.findViewById(R.id.main_tabmain_indicator);
		String[] titles = { "首页", "保密信息", "军事", "保密考试", "个人中心" };
		Class<?>[] pages = { First.class, Secrecy.class, Military.class, SecurityTest.class, Self.class };
		assertEquals(5, tabs.getChildCount());
		// Going from the last tab back to the first makes every click move away from the current
		// page, tab 0 included.
		for (int i = 4; i >= 0; i--) {
			TextView tab = (TextView) tabs.getChildAt(i);
			assertEquals(titles[i], tab.getText().toString());
			tab.performClick();
			assertEquals(i, pager.getCurrentItem());
			// The fragment list follows tab order, so index i is the page just shown.
			Fragment shown = main.getSupportFragmentManager().getFragments().get(i);
			assertEquals(pages[i], shown.getClass());
			assertTrue(shown.isResumed());
			// Exactly the clicked tab is selected.
			for (int t = 0; t < 5; t++) {
				assertEquals(t == i, tabs.getChildAt(t).isSelected());
			}
		}
	}

	@Test
	public void loggedOutTileOpensLogin() {
		MainActivity main = startMain();
		// No login was stored, so the tile must open LoginActivity.
		click(main.getWindow().getDecorView(), R.id.security_test_ll_order_test);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Every resource whose name R.java holds sits in the apk at R.java's id. */
	@Test
	public void apkResourcesCarryRJavaIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field f : type.getFields()) {
				// Only plain int ids are compared; int[] styleable arrays are skipped.
				if (f.getType() != int.class) {
					continue;
				}
				// getIdentifier returns 0 for a name it cannot find, and such names are skipped.
				int byName = res.getIdentifier(f.getName(), type.getSimpleName(), "com.talvalor.hjbm");
				if (byName != 0) {
					found++;
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), byName);
				}
			}
		}
		// Guards against a lookup that finds nothing and so passes without checking anything.
		assertTrue(found > 100);
	}
}

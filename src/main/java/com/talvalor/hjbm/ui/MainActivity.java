/*
 * Builds the main screen: a ViewPager shows one fixed fragment per tab, and a row of inflated tab
 * labels in the indicator drives it. Clicking a label moves the pager to that page, and every page
 * change, whether by click or by swipe, calls selectTab so that exactly one label is marked
 * selected. The pages and titles arrays run in parallel, so the label at index i names the
 * fragment at index i.
 */
package com.talvalor.hjbm.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.ui.fragment.First;
import com.talvalor.hjbm.ui.fragment.Military;
import com.talvalor.hjbm.ui.fragment.Secrecy;
import com.talvalor.hjbm.ui.fragment.SecurityTest;
import com.talvalor.hjbm.ui.fragment.Self;

/**
 * 主界面：首页、保密信息、军事、保密考试、个人中心五个标签页
 */
public class MainActivity extends FragmentActivity {
	@ViewInject(R.id.main_tabmain_viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.main_tabmain_indicator)
	private LinearLayout indicator;

	/**
	 * Each fragment is created once along with the activity, and the adapter hands back that same
	 * instance every time; the order here must match titles.
	 */
	private final Fragment[] pages = { new First(), new Secrecy(), new Military(), new SecurityTest(), new Self() };
	private final int[] titles = { R.string.first_title, R.string.secrecy_title, R.string.military_title,
			R.string.security_test, R.string.self_title };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);

		// 五个页面都保留，切换时不重新加载
		viewPager.setOffscreenPageLimit(pages.length - 1);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		for (int i = 0; i < pages.length; i++) {
			final int position = i;
			TextView tab = (TextView) getLayoutInflater().inflate(R.layout.tab_main, indicator, false);
			tab.setText(titles[i]);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			indicator.addView(tab);
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The page listener is added after the adapter, so the starting page never reaches it; the
		// first label has to be marked here by hand.
		selectTab(0);
	}

	/**
	 * Child i is the label added for page i, as long as the indicator holds only these labels; for
	 * example, position 2 selects the third label and clears all the others.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			indicator.getChildAt(i).setSelected(i == position);
		}
	}
}

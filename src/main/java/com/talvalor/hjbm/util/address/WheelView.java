/*
 * Lays items out as a vertical list of TextViews, one per adapter item, and tracks the current
 * index. Clicking an item makes it current and notifies every added listener, and showCurrent
 * paints the current item black on a highlight background and the rest grey.
 */
package com.talvalor.hjbm.util.address;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择列：列出适配器的每一项，点选一项即成为当前项，并通知 OnWheelChangedListener
 */
public class WheelView extends LinearLayout {
	private WheelAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Replacing the adapter rebuilds every row and resets the current index to 0 without calling
	 * any listener.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			final int index = i;
			TextView item = new TextView(getContext());
			item.setText(adapter.getItem(i));
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, 12, 0, 12);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			addView(item);
		}
		showCurrent();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// An out-of-range index, a missing adapter or the current index is ignored, so listeners
		// hear only real changes; for example, moving from 0 to 2 calls onChanged(this, 0, 2).
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showCurrent();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void showCurrent() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView item = (TextView) getChildAt(i);
			item.setTextColor(i == currentItem ? Color.BLACK : Color.GRAY);
			item.setBackgroundColor(i == currentItem ? 0xFFDDEEFF : Color.TRANSPARENT);
		}
	}
}

/*
 * A ViewPager whose own touch handling can be switched off. While isResponseEvent is false,
 * onTouchEvent reports each touch as consumed without passing it to ViewPager. The flag starts
 * true.
 */
package com.talvalor.hjbm.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyViewPager extends ViewPager {

	private boolean isResponseEvent = true;
	private HashMap<Integer, Object> mObjs = new LinkedHashMap<Integer, Object>();

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isResponseEvent() {
		return isResponseEvent;
	}

	public void setResponseEvent(boolean isResponseEvent) {
		this.isResponseEvent = isResponseEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if (!isResponseEvent) {
			return true;
		} else {
			return super.onTouchEvent(arg0);
		}
	}

	public void setObjectForPosition(Object obj, int position) {
		// A later object for the same position replaces the earlier one.
		mObjs.put(position, obj);
	}
}

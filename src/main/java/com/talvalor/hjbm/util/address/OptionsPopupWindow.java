/*
 * Shows up to two linked WheelView columns in a full-width popup and reports the chosen positions
 * when submit is pressed. setPicker fills the columns. With linkage on, a change in the first
 * column swaps in the matching inner list as the second column's items, which resets that column
 * to position 0. Both buttons dismiss the popup, but only submit calls the listener. setPicker
 * always hides the third column and never gives it items, so its reported position stays 0.
 */
package com.talvalor.hjbm.util.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talvalor.hjbm.R;

import java.util.ArrayList;

/**
 * 条件选择器：一到三列 WheelView，确定后回调各列选中的位置（从 0 开始）
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {
	private View btnSubmit, btnCancel;
	private WheelView wv_option1, wv_option2, wv_option3;
	/**
	 * Inner list i holds the second-column items for first-column item i, so linkage needs one
	 * list for each first-column item.
	 */
	private ArrayList<ArrayList<String>> mOptions2Items;
	private boolean linkage;
	private OnOptionsSelectListener optionsSelectListener;

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	public OptionsPopupWindow(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		View rootView = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
		btnSubmit = rootView.findViewById(R.id.btnSubmit);
		btnCancel = rootView.findViewById(R.id.btnCancel);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		wv_option1 = (WheelView) rootView.findViewById(R.id.options1);
		wv_option2 = (WheelView) rootView.findViewById(R.id.options2);
		wv_option3 = (WheelView) rootView.findViewById(R.id.options3);
		// 联动：第一列变化时，第二列换成对应的选项
		wv_option1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (linkage && mOptions2Items != null) {
					wv_option2.setAdapter(new ArrayWheelAdapter(mOptions2Items.get(newValue)));
				}
			}
		});
		setContentView(rootView);
	}

	public void setPicker(ArrayList<String> optionsItems) {
		setPicker(optionsItems, null, false);
	}

	public void setPicker(ArrayList<String> options1Items,
			ArrayList<ArrayList<String>> options2Items, boolean linkage) {
		this.mOptions2Items = options2Items;
		this.linkage = linkage;
		wv_option1.setAdapter(new ArrayWheelAdapter(options1Items));
		// options2Items, when given, must hold at least one list, because the second column starts
		// out showing the first inner list.
		if (options2Items == null) {
			wv_option2.setVisibility(View.GONE);
		} else {
			wv_option2.setAdapter(new ArrayWheelAdapter(options2Items.get(0)));
			wv_option2.setVisibility(View.VISIBLE);
		}
		wv_option3.setVisibility(View.GONE);
	}

	public void setSelectOptions(int option1) {
		wv_option1.setCurrentItem(option1);
	}

	/**
	 * Order matters here: setting the first column can swap the second column's items and reset it
	 * to 0, so the second position is applied afterwards. For example, (3, 2) with linkage shows
	 * inner list 3 at position 2.
	 */
	public void setSelectOptions(int option1, int option2) {
		wv_option1.setCurrentItem(option1);
		wv_option2.setCurrentItem(option2);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit && optionsSelectListener != null) {
			optionsSelectListener.onOptionsSelect(wv_option1.getCurrentItem(),
					wv_option2.getCurrentItem(), wv_option3.getCurrentItem());
		}
		dismiss();
	}

	/** 字符串列表适配器 */
	private static class ArrayWheelAdapter implements WheelAdapter {
		private final ArrayList<String> items;

		ArrayWheelAdapter(ArrayList<String> items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public String getItem(int index) {
			return items.get(index);
		}

		@Override
		public int getMaximumLength() {
			return -1;
		}
	}
}

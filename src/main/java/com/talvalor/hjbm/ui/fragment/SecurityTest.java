/*
 * Menu screen whose nine tiles each open a separate screen, with a call icon that opens a dial
 * dialog, all for logged-in users only. All ten views route through one onClick, which the xUtils
 * annotations wire up during ViewUtils.inject in onCreateView. Each case checks isLogin against
 * the stored id; when it fails, the case opens LoginActivity instead. share is created in
 * onCreateView, before any of these views can be clicked.
 */
package com.talvalor.hjbm.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.ui.LoginActivity;
import com.talvalor.hjbm.ui.fragment.first.mistakes.MistakesCollectionList;
import com.talvalor.hjbm.ui.fragment.first.myachievement.MyAchievement;
import com.talvalor.hjbm.ui.fragment.first.mycollection.MyCollectionList;
import com.talvalor.hjbm.ui.fragment.first.ordertest.OrderTest;
import com.talvalor.hjbm.ui.fragment.first.plan.PlanList;
import com.talvalor.hjbm.ui.fragment.first.randomtest.RandomTest;
import com.talvalor.hjbm.ui.fragment.first.specialtest.SpecialList;
import com.talvalor.hjbm.ui.fragment.first.test.TestList;
import com.talvalor.hjbm.ui.fragment.first.testpattern.TestPattern;
import com.talvalor.hjbm.util.LoginShare;

/**
 * 保密考试
 */
public class SecurityTest extends Fragment implements View.OnClickListener{
	/**
	 * Login state source; set in onCreateView and read by isLogin on every click.
	 */
	private LoginShare share;
	
	@ViewInject(R.id.security_test_imgv_call)
	private ImageView imgv_call;
	@ViewInject(R.id.security_test_ll_plan)
	private LinearLayout security_test_ll_plan;
	@ViewInject(R.id.security_test_ll_order_test)
	private LinearLayout security_test_ll_order_test;
	@ViewInject(R.id.security_test_ll_random_test)
	private LinearLayout security_test_ll_random_test;
	@ViewInject(R.id.security_test_ll_test_pattern)
	private LinearLayout security_test_ll_test_pattern;
	@ViewInject(R.id.security_test_ll_special_test)
	private LinearLayout security_test_ll_special_test;
	@ViewInject(R.id.security_test_ll_mistakes_collection)
	private LinearLayout security_test_ll_mistakes_collection;
	@ViewInject(R.id.security_test_ll_my_collection)
	private LinearLayout security_test_ll_my_collection;
	@ViewInject(R.id.security_test_ll_test)
	private LinearLayout security_test_ll_test;
	@ViewInject(R.id.security_test_ll_my_achievement)
	private LinearLayout security_test_ll_my_achievement;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view itself.
		View v=inflater.inflate(R.layout.activity_security_test, null);
		// Fills the annotated fields and binds the @OnClick handler; without this call no tile
		// responds.
		ViewUtils.inject(this, v);
		share=new LoginShare(getActivity());
		
		return v;
	}

	/**
	 * A new tile needs its id both here and as a case in the switch below. An id listed here with
	 * no matching case falls through the switch and does nothing.
	 */
	@OnClick({R.id.security_test_imgv_call,
			R.id.security_test_ll_plan,
			R.id.security_test_ll_order_test,
			R.id.security_test_ll_random_test,
			R.id.security_test_ll_test_pattern,
			R.id.security_test_ll_special_test,
			R.id.security_test_ll_mistakes_collection,
			R.id.security_test_ll_my_collection,
			R.id.security_test_ll_test,
			R.id.security_test_ll_my_achievement})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.security_test_imgv_call:
			// Logged-out users are sent to LoginActivity instead of seeing the dialog.
			if(isLogin()){
				final AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).create();
				// The dialog is shown before its window content is replaced by the custom layout,
				// which then supplies the title and both buttons.
				alertDialog.show();
				Window w=alertDialog.getWindow();
				w.setContentView(R.layout.alertdialoglayout);
				TextView tv_title=(TextView) w.findViewById(R.id.alert_dialog_tv_title);
				Button bt_cancle=(Button) w.findViewById(R.id.alert_dialog_bt_cancle);
				Button bt_sure=(Button) w.findViewById(R.id.alert_dialog_bt_sure);
				tv_title.setText("咨询电话：555-0100");
				bt_cancle.setText("取消");
				bt_sure.setText("拨打");
				bt_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				bt_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials straight away and needs the CALL_PHONE permission; the
						// dialog closes once the call activity is launched.
						Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:555-0100"));
						startActivity(intent);
						alertDialog.dismiss();
					}
				});
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		// Every tile case follows this pattern: logged in opens its screen, otherwise
		// LoginActivity. Nothing is awaited or stored, so after logging in the user taps the tile
		// again.
		case R.id.security_test_ll_plan:
			if(isLogin()){
				Intent i_plan=new Intent(getActivity(),PlanList.class);
				startActivity(i_plan);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.security_test_ll_order_test:
			if(isLogin()){
				Intent i_order_test = new Intent(getActivity(),OrderTest.class);
				startActivity(i_order_test);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.security_test_ll_random_test:
			if(isLogin()){
				Intent i_random_test = new Intent(getActivity(),RandomTest.class);
				startActivity(i_random_test);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.security_test_ll_test_pattern:
			if(isLogin()){
				Intent i_test_pattern = new Intent(getActivity(),TestPattern.class);
				startActivity(i_test_pattern);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.security_test_ll_special_test:
			if(isLogin()){
				Intent i_special_test = new Intent(getActivity(),SpecialList.class);
				startActivity(i_special_test);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		// Same login gate as the other tiles; only the target screen differs.
		case R.id.security_test_ll_mistakes_collection:
			if(isLogin()){
				Intent i_mistakes_collection = new Intent(getActivity(),MistakesCollectionList.class);
				startActivity(i_mistakes_collection);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.security_test_ll_my_collection:
			if(isLogin()){
				Intent i_my_collection = new Intent(getActivity(),MyCollectionList.class);
				startActivity(i_my_collection);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		// The target class is the only difference from the cases above, so merging cases means
		// mapping each id to its class.
		case R.id.security_test_ll_test:
			if(isLogin()){
				Intent i_test = new Intent(getActivity(),TestList.class);
				startActivity(i_test);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		// Last tile case; adding a tile after it needs a new id in the @OnClick list too.
		case R.id.security_test_ll_my_achievement:
			if(isLogin()){
				Intent i_my_achievement = new Intent(getActivity(),MyAchievement.class);
				startActivity(i_my_achievement);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		}
	}
	
	/**
	 * An empty stored id counts as logged out. The check runs on every click, so a login or logout
	 * made elsewhere applies from the next tap.
	 */
	private boolean isLogin(){
		return !share.getId().equals("");
	}
}

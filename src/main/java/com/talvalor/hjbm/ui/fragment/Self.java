/*
 * Personal center that shows the user's name and avatar when logged in, and the modify button with
 * the default logo otherwise; its rows and call icon lead to other screens. onResume rebuilds this
 * header from LoginShare each time the fragment becomes visible, so changes from the login or
 * profile screens show on return. Every click goes through one onClick bound by xUtils. Each case
 * opens its screen only when the stored id is non-empty and opens LoginActivity otherwise.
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

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.ui.LoginActivity;
import com.talvalor.hjbm.ui.fragment.first.mycollection.MyCollectionList;
import com.talvalor.hjbm.ui.fragment.first.plan.PlanList;
import com.talvalor.hjbm.ui.fragment.self.AboutMy;
import com.talvalor.hjbm.ui.fragment.self.SelfInfo;
import com.talvalor.hjbm.ui.fragment.self.Setting;
import com.talvalor.hjbm.util.LoginShare;

/**
 * 个人中心
 */
public class Self extends Fragment implements View.OnClickListener{
	/**
	 * Login state source; read by onResume for the header and by isLogin on clicks.
	 */
	private LoginShare share;
	
	@ViewInject(R.id.self_imgv_head)
	private ImageView imgv_head;
	@ViewInject(R.id.self_tv_user_name)
	private TextView tv_name;
	@ViewInject(R.id.self_selfinfo_bt_modify)
	private Button bt_modify;
	@ViewInject(R.id.self_ll_selfinfo)
	private LinearLayout ll_self;
	@ViewInject(R.id.self_ll_myplan)
	private LinearLayout ll_plan;
	@ViewInject(R.id.self_ll_mycollection)
	private LinearLayout ll_collection;
	@ViewInject(R.id.self_ll_about)
	private LinearLayout ll_about;
	@ViewInject(R.id.self_ll_setting)
	private LinearLayout ll_setting;
	@ViewInject(R.id.self_imgv_call)
	private ImageView imgv_call;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.activity_self, null);
		// Must run before onResume touches tv_name, bt_modify or imgv_head, which stay null until
		// injected.
		ViewUtils.inject(this, v);
		share=new LoginShare(getActivity());
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty id means logged out: the name is hidden, bt_modify is shown, and the logo is
		// displayed.
		if(share.getId().equals("")){
			tv_name.setVisibility(View.GONE);
			bt_modify.setVisibility(View.VISIBLE);
			// Setting the logo explicitly means a previous user's avatar does not remain after
			// logout.
			imgv_head.setImageResource(R.drawable.logo);
		}else{
			tv_name.setText(share.getUser_name());
			tv_name.setVisibility(View.VISIBLE);
			bt_modify.setVisibility(View.GONE);
			// An empty avatar value falls back to the logo instead of starting a load.
			if(share.getAvatar().equals("")){
				imgv_head.setImageResource(R.drawable.logo);
			}else{
				// A new BitmapUtils on each resume loads the stored avatar value into imgv_head
				// asynchronously, so the previous image shows until it arrives.
				BitmapUtils bitmapUtils=new BitmapUtils(getActivity());
				bitmapUtils.display(imgv_head, share.getAvatar());
			}
		}
	}

	/**
	 * Seven ids lead to six destinations, because the info row and the modify button both open
	 * SelfInfo.
	 */
	@OnClick({R.id.self_imgv_call,
			R.id.self_ll_selfinfo,
			R.id.self_selfinfo_bt_modify,
			R.id.self_ll_myplan,
			R.id.self_ll_mycollection,
			R.id.self_ll_about,
			R.id.self_ll_setting})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.self_imgv_call:
			// The dialog is shown before its window gets the custom layout; logged-out users go to
			// LoginActivity instead.
			if(isLogin()){
				final AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).create();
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
						// Dials at once through ACTION_CALL, which needs the CALL_PHONE
						// permission, and then closes the dialog.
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
		case R.id.self_ll_selfinfo:
			if(isLogin()){
				Intent i_selfinfo=new Intent(getActivity(),SelfInfo.class);
				startActivity(i_selfinfo);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		// bt_modify is only visible while logged out, so a tap on it normally takes the
		// LoginActivity branch.
		case R.id.self_selfinfo_bt_modify:
			if(isLogin()){
				Intent i_selfinfo=new Intent(getActivity(),SelfInfo.class);
				startActivity(i_selfinfo);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.self_ll_myplan:
			if(isLogin()){
				Intent i_plan=new Intent(getActivity(),PlanList.class);
				startActivity(i_plan);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.self_ll_mycollection:
			if(isLogin()){
				Intent i_my_collection =new Intent(getActivity(), MyCollectionList.class);
				startActivity(i_my_collection);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		// About and settings are gated on login here as well, like every other row.
		case R.id.self_ll_about:
			if(isLogin()){
				Intent i_about =new Intent(getActivity(), AboutMy.class);
				startActivity(i_about);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.self_ll_setting:
			if(isLogin()){
				Intent i_setting =new Intent(getActivity(), Setting.class);
				startActivity(i_setting);
			}else{
				Intent i=new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		}
	}
	
	/**
	 * Same test as onResume's header check; an empty stored id counts as logged out.
	 */
	private boolean isLogin(){
		return !share.getId().equals("");
	}
}

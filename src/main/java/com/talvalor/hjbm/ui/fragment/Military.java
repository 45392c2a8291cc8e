/*
 * Fragment that shows four fixed slots, each filled with the title of an entry fetched from the
 * server, and opens the full entry when a slot is tapped. Each onResume starts getList, which runs
 * the request on a worker thread and passes the reply to handler_list on the fragment's looper.
 * That handler rebuilds list_military and writes the first four titles into tv_1 to tv_4. onClick
 * reads the same list to choose the entity for each slot, and it gates the call icon on isLogin.
 */
package com.talvalor.hjbm.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.MilitaryEntity;
import com.talvalor.hjbm.ui.LoginActivity;
import com.talvalor.hjbm.ui.fragment.military.MilitaryDetails;
import com.talvalor.hjbm.util.HttpUtils;
import com.talvalor.hjbm.util.LoginShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Military extends Fragment implements View.OnClickListener
{
	/**
	 * ll_1 to ll_4 are the tap targets for the slots; tv_1 to tv_4 hold their titles.
	 */
	@ViewInject(R.id.military_ll1)
	private LinearLayout ll_1;

	@ViewInject(R.id.military_ll2)
	private LinearLayout ll_2;

	@ViewInject(R.id.military_ll3)
	private LinearLayout ll_3;

	@ViewInject(R.id.military_ll4)
	private LinearLayout ll_4;

	@ViewInject(R.id.military_tv1)
	private TextView tv_1;

	@ViewInject(R.id.military_tv2)
	private TextView tv_2;

	@ViewInject(R.id.military_tv3)
	private TextView tv_3;

	@ViewInject(R.id.military_tv4)
	private TextView tv_4;

	@ViewInject(R.id.military_imgv_call)
	private ImageView imgv_call;

	private LoginShare share;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activity_military, null);
		ViewUtils.inject(this, v);

		// Needed by isLogin for the call icon; the slots themselves do not require a login.
		share = new LoginShare(getActivity());

		return v;
	}

	/**
	 * Written only in handler_list and read in onClick, both on the fragment's looper, so no
	 * locking is needed.
	 */
	private List<MilitaryEntity> list_military = new ArrayList<MilitaryEntity>();

	/**
	 * Reloads on every resume. Each successful reply replaces the entries in list_military.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		getList();
	}

	private void getList()
	{
		new Thread()
		{
			public void run()
			{
				// The request runs off the main thread; its body returns through handler_list.
				String s = HttpUtils.getStringFromServerByGet("http://server.example/api/army/army_list");
				Message m = new Message();
				m.obj = s;
				handler_list.sendMessage(m);
			};
		}.start();
	}

	private Handler handler_list = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// The user may have left before the reply arrived.
			if (getActivity() == null)
				return;
			// A reply of only whitespace counts as empty and is reported as a network error.
			String s = msg.obj.toString().trim();
			if (s.equals(""))
			{
				Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			else
			{
				try
				{
					JSONObject o = new JSONObject(s);
					// The reply must contain an info key even though its value is not used;
					// without the key a JSONException is thrown.
					o.getString("info");
					int status = o.getInt("status");
					// Only status 0 is handled; any other status leaves the list and the slots
					// unchanged with no message.
					switch (status)
					{
						case 0:
							JSONArray arr = o.getJSONArray("data");
							// Clearing first stops repeated resumes from piling up duplicates. If
							// element 2 then lacks a key, the list keeps entries 0 and 1, the
							// titles are not updated, and clicks use the partly filled list.
							list_military.clear();
							for (int i = 0; i < arr.length(); i++)
							{
								MilitaryEntity entity = new MilitaryEntity();
								JSONObject temp = arr.getJSONObject(i);
								entity.setId(temp.getString("id"));
								entity.setList_title(temp.getString("list_title"));
								entity.setTitle(temp.getString("title"));
								entity.setContent(temp.getString("content"));

								list_military.add(entity);
							}

							// The screen has four fixed slots filled from entries 0 to 3. A slot
							// without an entry keeps its text.
							if (list_military.size() > 0)
								tv_1.setText(list_military.get(0).getList_title());
							if (list_military.size() > 1)
								tv_2.setText(list_military.get(1).getList_title());
							if (list_military.size() > 2)
								tv_3.setText(list_military.get(2).getList_title());
							if (list_military.size() > 3)
								tv_4.setText(list_military.get(3).getList_title());
							break;
					}
				}
				catch (JSONException e)
				{
					// A malformed reply is logged and reported, and the slots keep their previous text.
					e.printStackTrace();
					Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	@Override
	@OnClick({ R.id.military_imgv_call, R.id.military_ll1, R.id.military_ll2, R.id.military_ll3, R.id.military_ll4 })
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 打电话
		case R.id.military_imgv_call:
			if (isLogin())
			{
				// show() comes first so the custom layout replaces the dialog's own layout; the
				// view lookups below depend on it.
				final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

				alertDialog.show();
				Window window = alertDialog.getWindow();

				window.setContentView(R.layout.alertdialoglayout);

				TextView tv_title = (TextView) window.findViewById(R.id.alert_dialog_tv_title);
				Button bt_cancle = (Button) window.findViewById(R.id.alert_dialog_bt_cancle);
				Button bt_sure = (Button) window.findViewById(R.id.alert_dialog_bt_sure);
				tv_title.setText("咨询电话：13000000000");
				bt_cancle.setText("取消");
				bt_sure.setText("拨打");

				bt_cancle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						alertDialog.dismiss();
					}
				});

				bt_sure.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// ACTION_CALL dials at once and requires the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "13000000000"));
						startActivity(intent);
						alertDialog.dismiss();
					}
				});
			}
			else
			{
				// A signed-out user is sent to the login screen and has to tap again afterwards.
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.military_ll1:
			// Slots 1 to 4 open entries 0 to 3. The size checks cover a list that has not loaded
			// yet, failed to load or holds fewer entries than slots.
			if (list_military.size() == 0)
			{
				Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent i_1 = new Intent(getActivity(), MilitaryDetails.class);
				i_1.putExtra("entity", list_military.get(0));
				startActivity(i_1);
			}
			break;
		case R.id.military_ll2:
			// Slot 2 needs at least two entries. Slots 3 and 4 need three and four.
			if (list_military.size() < 2)
			{
				Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent i_2 = new Intent(getActivity(), MilitaryDetails.class);
				i_2.putExtra("entity", list_military.get(1));
				startActivity(i_2);
			}
			break;
		case R.id.military_ll3:
			if (list_military.size() < 3)
			{
				Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent i_3 = new Intent(getActivity(), MilitaryDetails.class);
				i_3.putExtra("entity", list_military.get(2));
				startActivity(i_3);
			}
			break;
		case R.id.military_ll4:
			if (list_military.size() < 4)
			{
				Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent i_4 = new Intent(getActivity(), MilitaryDetails.class);
				i_4.putExtra("entity", list_military.get(3));
				startActivity(i_4);
			}
			break;
		}
	}

	private boolean isLogin()
	{
		// A non-empty stored id counts as signed in.
		return !share.getId().equals("");
	}

}

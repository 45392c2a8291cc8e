/*
 * Home-screen fragment that shows a rotating image banner and opens a topic screen for each tile.
 * getBanner fetches the banner list on a worker thread and hands the raw reply to handler_banner
 * on the fragment's looper. That handler fills list_banner and img_list in step and then calls
 * initData, which builds the pager and starts the self-rescheduling hand loop; onDestroyView ends
 * that loop. A network-change callback retries the fetch while no images are loaded. Every tile
 * and the call icon check isLogin first and send the user to LoginActivity when it fails.
 */
package com.talvalor.hjbm.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.BannerEntity;
import com.talvalor.hjbm.ui.LoginActivity;
import com.talvalor.hjbm.ui.fragment.first.BannerDetails;
import com.talvalor.hjbm.ui.fragment.first.video.VideoList;
import com.talvalor.hjbm.ui.fragment.firsttwo.EducationCase;
import com.talvalor.hjbm.ui.fragment.firsttwo.LawAndRegulations;
import com.talvalor.hjbm.ui.fragment.firsttwo.Learning;
import com.talvalor.hjbm.ui.fragment.firsttwo.SecretyCommonSense;
import com.talvalor.hjbm.ui.fragment.firsttwo.SecretyManager;
import com.talvalor.hjbm.ui.fragment.firsttwo.SecretyRemind;
import com.talvalor.hjbm.ui.fragment.firsttwo.SectetyTechnology;
import com.talvalor.hjbm.util.HttpUtils;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyViewPager;
import com.talvalor.hjbm.util.wifi.FragmentWifiActivity;
import com.talvalor.hjbm.util.wifi.NetBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 首页 */
public class First extends FragmentWifiActivity implements View.OnClickListener, NetBroadcastReceiver.NetEvevt
{
	/**
	 * Banner pager; instantiateItem registers each page it creates with it through
	 * setObjectForPosition.
	 */
	@ViewInject(R.id.first_viewpager)
	private MyViewPager first_vp;

	@ViewInject(R.id.first_imgv_call)
	private ImageView imgv_call;

	@ViewInject(R.id.first_ll_secretymanager)
	private LinearLayout first_ll_secretymanager;

	@ViewInject(R.id.first_ll_lawandregulations)
	private LinearLayout first_ll_lawandregulations;

	@ViewInject(R.id.first_ll_learning)
	private LinearLayout first_ll_learning;

	@ViewInject(R.id.first_ll_sectetytechnology)
	private LinearLayout first_ll_sectetytechnology;

	@ViewInject(R.id.first_ll_secrety_common_sense)
	private LinearLayout first_ll_secrety_common_sense;

	@ViewInject(R.id.first_ll_secrety_remind)
	private LinearLayout first_ll_secrety_remind;

	@ViewInject(R.id.first_ll_education_case)
	private LinearLayout first_ll_education_case;

	@ViewInject(R.id.first_ll_education_video)
	private LinearLayout first_ll_education_video;

	/**
	 * Created only in initData, after a successful banner reply.
	 */
	private ImagePagerAdapter vp_adapter;

	private LoginShare share;

	// 轮播图
	private List<BannerEntity> list_banner = new ArrayList<BannerEntity>();
	/**
	 * Kept parallel to list_banner: index i in both comes from the same JSON element, so the
	 * adapter's position % size picks the image and the entity to open from the same entry.
	 */
	private ArrayList<String> img_list = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activity_first, null);

		// Must run before any @ViewInject field is used, including first_vp in initData.
		ViewUtils.inject(this, v);

		// isLogin reads this, so every click handler depends on it being set here.
		share = new LoginShare(getActivity());

		// 轮播图
		getBanner();

		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// 停止轮播
		hand.removeMessages(1);
	}

	@Override
	public void onNetChange(int netType)
	{
		// A network type of -1 is treated as no connection. The refetch only happens while
		// img_list is still empty, so reconnecting after a successful load does not fetch again.
		if (netType != -1 && img_list.size() == 0)
		{
			getBanner();
		}
	}

	private void getBanner()
	{
		// The request runs off the main thread; its body returns through handler_banner, which is
		// bound to the looper of the thread that created the fragment.
		new Thread()
		{
			public void run()
			{
				String s = HttpUtils.getStringFromServerByGet("http://server.example/api/index/banner_list");
				// The raw body is passed unchanged; the handler treats an empty body as a network
				// failure.
				Message m = new Message();
				m.obj = s;
				handler_banner.sendMessage(m);
			};
		}.start();
	}

	private Handler handler_banner = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// The user may have left before the reply arrived.
			if (getActivity() == null)
				return;
			// Trimming makes a reply of only whitespace count as empty.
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
					String info = o.getString("info");
					int status = o.getInt("status");
					// Status 0 means success; any other status shows the server's info text as a
					// toast.
					switch (status)
					{
						case 0:
							// Each element must carry content, image_url and title. A missing key
							// throws JSONException, so entries added before the bad element stay
							// in both lists and initData is not reached.
							JSONArray arr = o.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++)
							{
								BannerEntity entity = new BannerEntity();
								JSONObject temp = arr.getJSONObject(i);
								entity.setContent(temp.getString("content"));
								entity.setImage_url(temp.getString("image_url"));
								entity.setTitle(temp.getString("title"));

								list_banner.add(entity);
								img_list.add(temp.getString("image_url"));
							}
							// Runs only after both lists are filled, because the adapter's page
							// count depends on img_list.
							initData();
							break;
						default:
							Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
							break;
					}
				}
				catch (JSONException e)
				{
					// A malformed reply is only logged; the banner stays empty until onNetChange
					// triggers another fetch.
					e.printStackTrace();
				}
			}
		};
	};

	private void initData()
	{
		// 轮播图
		vp_adapter = new ImagePagerAdapter(img_list);
		first_vp.setAdapter(vp_adapter);
		// Starting far from zero allows swiping backwards. With 4 images the pager starts at item
		// 4000, and 4000 % 4 = 0 shows the first image with about 4000 pages to its left.
		first_vp.setCurrentItem(img_list.size() * 1000);
		// 循环自动滚动
		hand.sendEmptyMessageDelayed(1, 3000);
	}

	/**
	 * Advances one virtual page every 3000 ms and then reschedules itself until the view is
	 * destroyed. The index only grows, and % in instantiateItem maps it back onto the images.
	 */
	private Handler hand = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Each step shows the next image because the item number is reduced with % in
			// instantiateItem.
			first_vp.setCurrentItem(first_vp.getCurrentItem() + 1);
			hand.sendEmptyMessageDelayed(1, 3000);
		}
	};

	@Override
	@OnClick({ R.id.first_imgv_call, R.id.first_ll_secretymanager, R.id.first_ll_lawandregulations, R.id.first_ll_learning, R.id.first_ll_sectetytechnology, R.id.first_ll_secrety_common_sense, R.id.first_ll_secrety_remind, R.id.first_ll_education_case, R.id.first_ll_education_video })
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 打电话
		case R.id.first_imgv_call:
			if (isLogin())
			{
				// show() comes first so the dialog installs its own layout before
				// window.setContentView replaces it; the findViewById calls below depend on that
				// custom layout.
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
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which the platform permits only with the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "13000000000"));
						startActivity(intent);
						alertDialog.dismiss();
					}
				});
			}
			else
			{
				// A signed-out user goes to the login screen and has to tap the icon again
				// afterwards; every tile below follows the same pattern.
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		// 法律法规
		case R.id.first_ll_lawandregulations:
			if (isLogin())
			{
				Intent i_first_ll_lawandregulations = new Intent(getActivity(), LawAndRegulations.class);
				startActivity(i_first_ll_lawandregulations);
			}
			else
			{
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		// 学习教育
		case R.id.first_ll_learning:
			if (isLogin())
			{
				Intent i_learning = new Intent(getActivity(), Learning.class);
				startActivity(i_learning);
			}
			else
			{
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		// 保密管理
		case R.id.first_ll_secretymanager:
			if (isLogin())
			{
				Intent i_secretymanager = new Intent(getActivity(), SecretyManager.class);
				startActivity(i_secretymanager);
			}
			else
			{
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		// 保密技术防护
		case R.id.first_ll_sectetytechnology:
			if (isLogin())
			{
				Intent i_sectetytechnology = new Intent(getActivity(), SectetyTechnology.class);
				startActivity(i_sectetytechnology);
			}
			else
			{
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		// 保密常识
		case R.id.first_ll_secrety_common_sense:
			if (isLogin())
			{
				Intent i_secrety_common_sense = new Intent(getActivity(), SecretyCommonSense.class);
				startActivity(i_secrety_common_sense);
			}
			else
			{
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		// 典型案例
		case R.id.first_ll_education_case:
			if (isLogin())
			{
				Intent i_education_case = new Intent(getActivity(), EducationCase.class);
				startActivity(i_education_case);
			}
			else
			{
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		// 视频教学
		case R.id.first_ll_education_video:
			if (isLogin())
			{
				Intent i_video = new Intent(getActivity(), VideoList.class);
				startActivity(i_video);
			}
			else
			{
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		// 保密提醒
		case R.id.first_ll_secrety_remind:
			if (isLogin())
			{
				Intent i_secrety_remind = new Intent(getActivity(), SecretyRemind.class);
				startActivity(i_secrety_remind);
			}
			else
			{
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		}
	}

	private boolean isLogin()
	{
		// The user counts as signed in when the stored id is not an empty string.
		return !share.getId().equals("");
	}

	// 轮播图
	private final class ImagePagerAdapter extends PagerAdapter
	{

		/**
		 * Holds the fragment's own list object, so the adapter sees the same entries that
		 * handler_banner added.
		 */
		private ArrayList<String> img_list;

		public ImagePagerAdapter(ArrayList<String> img_list)
		{
			super();
			this.img_list = img_list;
		}

		/**
		 * With images present the count is effectively endless, and instantiateItem maps any
		 * position back onto the list.
		 */
		@Override
		public int getCount()
		{
			// 无图片时不创建页面，避免按 0 取模
			return img_list == null || img_list.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Each page's key object is the ImageView that instantiateItem returns, so identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Parcelable saveState()
		{
			// No state is saved, so after a restore the pager's position comes from initData
			// again.
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Reverses the addView done in instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			ImageView imgv = (ImageView) View.inflate(getActivity(), R.layout.iv, null);
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			// Never zero here because getCount reports no pages for an empty list. It is captured
			// as final for the click listener.
			final int a = img_list.size();
			if (position % a != a)
			{
				// The image URL is loaded into imgv; for example, with 4 images position 4001
				// shows index 1.
				bitmapUtils.display(imgv, img_list.get(position % a));
			}
			container.addView(imgv);
			first_vp.setObjectForPosition(imgv, position);

			imgv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens the banner entity at the same index as the image shown, and shows a
					// network-error toast when no entities are loaded.
					if (list_banner.size() != 0)
					{
						Intent i = new Intent(getActivity(), BannerDetails.class);
						i.putExtra("entity", list_banner.get(position % a));
						startActivity(i);
					}
					else
					{
						Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
					}

				}
			});
			return imgv;
		}
	}
}

/*
 * Plays the video passed in from VideoList and handles switching between landscape and portrait.
 * onCreate reads the entity extra, builds two MP4 VideoInfo entries labelled 标清 and 高清 that both
 * point at the entity's video_url, and hands them to the VideoRootFrame player. The player's
 * full-screen callback, onBackPressed and onConfigurationChanged work together to keep the theme,
 * the requested orientation and the title bar in step. Landscape hides ll_top and portrait shows
 * it, and the screen starts in landscape.
 */
package com.talvalor.hjbm.ui.fragment.first.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.VideoInfo;
import com.tencent.qcload.playersdk.util.VideoInfo.VideoType;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.VideoListEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoListDetails extends Activity {

	// 视频播放器
	@ViewInject(R.id.video_details_videoview)
	private VideoRootFrame player;
	// 标题布局
	@ViewInject(R.id.video_details_ll_top)
	private LinearLayout ll_top;
	// 返回箭头
	@ViewInject(R.id.video_details_imgv_return)
	private ImageView imgv_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_video_list_details);
		ViewUtils.inject(this);
		// Theme and orientation are applied after the layout is inflated and the views are
		// injected, so the screen opens in landscape.
		setTheme(R.style.lpf);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Expects the "entity" extra put by VideoList. If the extra is missing, entity is null and
		// the getVideo_url call below fails.
		VideoListEntity entity = (VideoListEntity) getIntent()
				.getSerializableExtra("entity");

		List<VideoInfo> videos = new ArrayList<VideoInfo>();
		VideoInfo standardVideo = new VideoInfo();
		standardVideo.description = "标清";
		standardVideo.type = VideoType.MP4;
		standardVideo.url = entity.getVideo_url();
		videos.add(standardVideo);

		// 高清视频
		VideoInfo hdVideo = new VideoInfo();
		hdVideo.description = "高清";
		hdVideo.type = VideoType.MP4;
		hdVideo.url = entity.getVideo_url();
		videos.add(hdVideo);

		// Both entries are handed to the player in this order: 标清 first, then 高清.
		player.play(videos);
		// 注册全屏切换接口
		player.setToggleFullScreenHandler(new UiChangeInterface() {
			@Override
			public void OnChange() {
				// Reads isFullScreen when the player reports a toggle. In full screen the code
				// requests theme lpf1 and portrait; otherwise it requests lpf and landscape.
				// ll_top visibility is left to onConfigurationChanged.
				if (player.isFullScreen()) {
					setTheme(R.style.lpf1);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setTheme(R.style.lpf);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Returning true consumes the settings item without doing anything.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@OnClick({ R.id.video_details_imgv_return })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_details_imgv_return:
			finish();
			break;
		default:
			break;

		}

	}

	/**
	 * 处理返回按键
	 * 
	 * 如果未全屏则返回退出，否则，恢复竖屏
	 */
	@Override
	public void onBackPressed() {
		// Unlike the toggle callback, this branch shows ll_top directly and also calls
		// toggleFullScreen on the player itself.
		if (player.isFullScreen()) {
			setTheme(R.style.lpf1);
			ll_top.setVisibility(View.VISIBLE);
			player.toggleFullScreen();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else
			finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than portrait and landscape leave ll_top unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			ll_top.setVisibility(View.VISIBLE);

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ll_top.setVisibility(View.GONE);

		}

	}

}

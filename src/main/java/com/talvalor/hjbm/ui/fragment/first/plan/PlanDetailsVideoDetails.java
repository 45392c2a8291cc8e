/*
 * Plays a plan item's video in a Tencent player view; the item arrives as a serializable
 * PlanDetailsVideoEntity under "entity". onCreate gives the player two quality entries, standard
 * and HD, that point to the same URL, and starts in landscape. The player's full-screen toggle
 * callback, the back key and configuration changes then switch orientation, theme and whether the
 * top bar ll_top is visible.
 */
package com.talvalor.hjbm.ui.fragment.first.plan;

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
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.PlanDetailsVideoEntity;

import java.util.ArrayList;
import java.util.List;

public class PlanDetailsVideoDetails extends Activity
{
    @ViewInject(R.id.plan_details_video_details_imgv_return)
    private ImageView imgv_return ;
    @ViewInject(R.id.plan_details_video_details_ll_top)
    private LinearLayout ll_top ;
    @ViewInject(R.id.plan_details_video_details_videoview)
    private VideoRootFrame player ;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_plan_details_video_details);
        ViewUtils.inject(this);
        setTheme(R.style.lpf);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The extra must be present; a missing entity throws at getVideo_url below.
        PlanDetailsVideoEntity entity = (PlanDetailsVideoEntity) getIntent().getSerializableExtra("entity");
        // Both entries carry the one URL from the entity, so choosing either label in the player
        // plays the same file.
        List<VideoInfo> videos = new ArrayList<VideoInfo>() ;  
        VideoInfo standardVideo = new VideoInfo() ;
        standardVideo.description = "标清" ;
        standardVideo.type = VideoInfo.VideoType.MP4 ;
        standardVideo.url = entity.getVideo_url() ;
        videos.add(standardVideo) ;
        VideoInfo hdVideo = new VideoInfo() ;
        hdVideo.description = "高清" ;
        hdVideo.type = VideoInfo.VideoType.MP4 ;
        hdVideo.url = entity.getVideo_url() ;
        videos.add(hdVideo) ;
        player.play(videos);
        // Runs when the player toggles full screen: in full screen the activity turns portrait
        // with the lpf1 theme, otherwise it returns to landscape with lpf.
        player.setToggleFullScreenHandler(new UiChangeInterface()
        {
            @Override
            public void OnChange()
            {
                if (player.isFullScreen())
                {
                    setTheme(R.style.lpf1);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else
                {
                    setTheme(R.style.lpf);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            // The settings item is consumed with no action; every other item goes to the default
            // handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Bound by xUtils during ViewUtils.inject; only the return image is listed, so the default
     * branch is never taken from this binding.
     */
    @OnClick({R.id.plan_details_video_details_imgv_return})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.plan_details_video_details_imgv_return:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back first leaves full screen by showing the top bar, toggling the player and requesting
        // portrait; only a press made outside full screen closes the activity.
        if (player.isFullScreen())
        {
            setTheme(R.style.lpf1);
            ll_top.setVisibility(View.VISIBLE);
            player.toggleFullScreen();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            finish();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // When this callback fires, the top bar follows orientation: visible in portrait, hidden
        // in landscape, and left as is for any other value.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            ll_top.setVisibility(View.VISIBLE);
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            ll_top.setVisibility(View.GONE);
        }

    }
}

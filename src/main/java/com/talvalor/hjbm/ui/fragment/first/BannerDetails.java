/*
 * Shows one home-page carousel item, read as a serialized BannerEntity from the launching Intent:
 * its title, its banner image and its HTML content in a WebView, with a return icon that closes
 * the screen.
 */
package com.talvalor.hjbm.ui.fragment.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.BannerEntity;

/**
 * 首页 轮播信息详情页
 * 
 * 
 */
public class BannerDetails extends Activity {

	@ViewInject(R.id.banner_details_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.banner_details_tv_description)
	private TextView tv_title;

	@ViewInject(R.id.banner_details_imgv_banner)
	private ImageView imgv_banner;

	@ViewInject(R.id.banner_details_webview)
	private WebView web;

	private BannerEntity entity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_banner_details);
		// Must run after setContentView, because the @ViewInject ids are looked up in the inflated
		// layout.
		ViewUtils.inject(this);

		// The launcher must put a BannerEntity under the "entity" key, since every view below
		// reads from it.
		entity = (BannerEntity) getIntent().getSerializableExtra("entity");

		imgv_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BannerDetails.this.finish();
			}
		});

		tv_title.setText(entity.getTitle());

		// 展示图片
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(imgv_banner, entity.getImage_url());

		// 展示详情
		web.getSettings().setDefaultTextEncodingName("UTF-8");
		// With a null base URL the content string is rendered as given, with no base for relative
		// links.
		web.loadDataWithBaseURL(null, entity.getContent(), "text/html", "UTF-8", null);
	}
}

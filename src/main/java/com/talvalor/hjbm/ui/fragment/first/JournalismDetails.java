/*
 * Shows one home-page news item, read as a serialized FirstNewsEntity from the launching Intent.
 * It sets the title and a time line, then wraps the entity's HTML content in a page with its own
 * body style and renders it in the WebView. The return icon finishes the Activity.
 */
package com.talvalor.hjbm.ui.fragment.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.FirstNewsEntity;

import org.apache.http.util.EncodingUtils;

/**
 * 首页 新闻咨询详情页
 * 
 * 
 */
public class JournalismDetails extends Activity {

	@ViewInject(R.id.journalism_details_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.journalism_details_webview)
	private WebView webview;
	@ViewInject(R.id.journalism_details_tv_time)
	private TextView tv_time;
	@ViewInject(R.id.journalism_details_imgv_return)
	private ImageView imgv_return;

	private FirstNewsEntity entity = null;
	/**
	 * Sets the body font size in px for the wrapped page; the line height is derived as fontSize +
	 * 8, so 15 gives 23px.
	 */
	private int fontSize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_journalism_details);
		ViewUtils.inject(this);

		// The launcher must supply a FirstNewsEntity under the "entity" key.
		entity = (FirstNewsEntity) getIntent().getSerializableExtra("entity");

		tv_time.setText("示例单位     " + entity.getCreate_time());
		tv_title.setText(entity.getTitle());

		webview.getSettings().setDefaultTextEncodingName("UTF -8");
		webview.loadData(entity.getContent(), "text/html; charset=UTF-8", null);

		// Builds a full HTML page whose style justifies the text and applies the computed sizes,
		// and puts the content's bytes, decoded as UTF-8, inside the body.
		String html = "<html> \n<head> \n<style type=\"text/css\"> \nbody {text-align:justify; font-size: "
				+ fontSize
				+ "px; line-height: "
				+ ((fontSize + 8))
				+ "px}\n</style> \n</head> \n<body>"
				+ EncodingUtils
						.getString(entity.getContent().getBytes(), "UTF-8")
				+ "</body> \n </html>";
		// With a null base URL, relative links in the content have no base to resolve against.
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		imgv_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JournalismDetails.this.finish();
			}
		});
	}

}

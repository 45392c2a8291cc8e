/*
 * Stand-in for xUtils 2's BitmapUtils (not served by any registry): display loads the image at
 * the URL into the view through Picasso. An empty or missing URL is a failed load, as in xUtils:
 * the view is left without an image and nothing throws.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(ImageView imageView, String url) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageDrawable(null);
			return;
		}
		Picasso.with(context).load(url).into(imageView);
	}
}

/*
 * Holds one banner's text, picture URL and title as plain strings with getters and setters; being
 * Serializable, an instance can travel in an Intent or Bundle.
 */
package com.talvalor.hjbm.entity;

import java.io.Serializable;

/** 轮播图 */
public class BannerEntity implements Serializable {
	private String content;
	private String image_url;
	private String title;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

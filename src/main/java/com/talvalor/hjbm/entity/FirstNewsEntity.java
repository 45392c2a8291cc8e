/*
 * Holds one news item's title, creation time and body as strings; the creation time is kept as
 * text and never parsed here, and the class is Serializable, so it can travel in an Intent or
 * Bundle.
 */
package com.talvalor.hjbm.entity;

import java.io.Serializable;

/** 新闻资讯 */
public class FirstNewsEntity implements Serializable {
	private String title;
	private String create_time;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

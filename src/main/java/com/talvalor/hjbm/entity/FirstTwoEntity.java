/*
 * Holds one list row's id, title, creation time, source and top value, all as strings, so nothing
 * is parsed or checked here; FirstOneEntity extends it, so a field added or removed here changes
 * that type as well.
 */
package com.talvalor.hjbm.entity;

import java.io.Serializable;

/** 法规、管理、技术、提醒、公告列表项 */
public class FirstTwoEntity implements Serializable {
	private String id;
	private String title;
	private String create_time;
	private String source;
	private String top;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}
}

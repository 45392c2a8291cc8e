/*
 * Holds one entry's id, list title, title and content as strings; list_title and title are
 * separate fields, so setting one leaves the other unchanged, and the class is Serializable, so it
 * can travel in an Intent or Bundle.
 */
package com.talvalor.hjbm.entity;

import java.io.Serializable;

/** 军事 */
public class MilitaryEntity implements Serializable {
	private String id;
	private String list_title;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getList_title() {
		return list_title;
	}

	public void setList_title(String list_title) {
		this.list_title = list_title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

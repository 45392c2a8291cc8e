/*
 * Holds one type or topic's id and title as strings; it is not Serializable.
 */
package com.talvalor.hjbm.entity;

/** 题型、专题 */
public class TestPatternTypeEntity {
	private String id;
	private String title;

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
}

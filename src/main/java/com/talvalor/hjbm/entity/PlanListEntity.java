/*
 * Holds one plan's id and title as strings; it does not implement Serializable.
 */
package com.talvalor.hjbm.entity;

/** 学习计划 */
public class PlanListEntity {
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

/*
 * Holds one exam's id, title, examination time, status and desc as strings, with no parsing or
 * checks. It does not implement Serializable, so it cannot be put into an Intent as a Serializable
 * extra.
 */
package com.talvalor.hjbm.entity;

/** 考试 */
public class TestListEntity {
	private String id;
	private String title;
	private String examination_time;
	private String status;
	private String desc;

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

	public String getExamination_time() {
		return examination_time;
	}

	public void setExamination_time(String examination_time) {
		this.examination_time = examination_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}

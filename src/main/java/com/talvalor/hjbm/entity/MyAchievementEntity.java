/*
 * Holds one result's id, creation time and score, all as strings; the score is never parsed here,
 * so a caller must convert it before doing any arithmetic.
 */
package com.talvalor.hjbm.entity;

/** 我的成绩 */
public class MyAchievementEntity {
	private String id;
	private String create_time;
	private String score;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}

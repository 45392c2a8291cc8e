/*
 * Carries one user's id, mobile number, avatar URL, password and user name as strings with plain
 * getters and setters; unlike the list entities it does not implement Serializable, so it cannot
 * be put into an Intent as a Serializable extra.
 */
package com.talvalor.hjbm.entity;

/** 登录用户 */
public class LoginEntity {
	private String id;
	private String mobile;
	private String avatar;
	private String password;
	private String user_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}

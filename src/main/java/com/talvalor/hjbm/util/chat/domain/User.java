/*
 * Holds a chat user's name, set through the constructor, and an avatar that stays null until
 * setAvatar is called.
 */
package com.talvalor.hjbm.util.chat.domain;

/**
 * 聊天用户：用户名和头像
 */
public class User {
	private String username;
	private String avatar;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}

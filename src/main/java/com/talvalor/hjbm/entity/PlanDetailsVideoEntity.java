package com.talvalor.hjbm.entity;

import java.io.Serializable;

/** 学习计划视频 */
public class PlanDetailsVideoEntity implements Serializable {
	private String id;
	private String image_url;
	private String title;
	private String video_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
}

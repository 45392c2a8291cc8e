/*
 * Adds a picture URL to every field of FirstTwoEntity and inherits its Serializable marker from
 * there.
 */
package com.talvalor.hjbm.entity;

/** 学习、常识、案例列表项：法规列表项之外还有图片 */
public class FirstOneEntity extends FirstTwoEntity {
	private String image_url;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}

/*
 * Plain holder for one discover article: title, description, image URL and the detail-page URL
 * that the list passes to the detail screen, each set and read through its getter and setter.
 */
package com.drabeto.relev.model;

/**
 * 发现列表条目
 */
public class DiscoverInfo {

	private String title;

	private String describe;

	private String img_url;

	// 详情页地址
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

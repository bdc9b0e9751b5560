/*
 * Plain holder for one help entry: a title, its content, an int image value and a flag for whether
 * the entry is expanded, each with a getter and setter.
 */
package com.drabeto.relev.model;

/**
 * 帮助与反馈条目
 */
public class FeedBackInfo {

	private String title;

	private String content;

	private int image;

	// 是否展开
	private boolean decelop;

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

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public boolean isDecelop() {
		return decelop;
	}

	public void setDecelop(boolean decelop) {
		this.decelop = decelop;
	}
}

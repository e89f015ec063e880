/*
 * Immutable share title, description and icon URL set by page script through BrowserJsBridge. Any
 * of them may be null, since the constructor stores its arguments without checks.
 */
package com.sina.weibo.models;

import java.io.Serializable;

/**
 * 网页通过JS设置的分享内容
 */
public class ShareContent implements Serializable {

	private final String title;
	private final String description;
	private final String icon;

	public ShareContent(String title, String description, String icon) {
		this.title = title;
		this.description = description;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}
}

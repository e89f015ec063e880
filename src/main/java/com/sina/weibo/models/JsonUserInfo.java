/*
 * Serializable private-message recipient, copied field by field from either a Follow or a
 * UserInfo; a null source throws.
 */
package com.sina.weibo.models;

import java.io.Serializable;

/**
 * 私信的接收用户
 */
public class JsonUserInfo implements Serializable {

	public String uid;
	public String screenName;

	public JsonUserInfo(Follow follow) {
		uid = follow.uid;
		screenName = follow.screenName;
	}

	public JsonUserInfo(UserInfo user) {
		uid = user.uid;
		screenName = user.screenName;
	}
}

/*
 * Serializable uid and screen name of a followed user, which can be turned into a JsonUserInfo.
 */
package com.sina.weibo.models;

import java.io.Serializable;

/**
 * 关注的用户
 */
public class Follow implements Serializable {

	public String uid;
	public String screenName;
}

/*
 * Serializable uid and screen name of a user, held by StaticInfo as the signed-in account.
 */
package com.sina.weibo.models;

import java.io.Serializable;

/**
 * 用户
 */
public class UserInfo implements Serializable {

	public String uid;
	public String screenName;
}

/*
 * Holds the signed-in user in a single static field, so isLogin is true exactly when the last
 * setUser call passed a non-null user.
 */
package com.sina.weibo;

import com.sina.weibo.models.UserInfo;

/**
 * 当前登录用户；登录不在本项目中，由登录方调用 setUser
 */
public class StaticInfo {

	private static UserInfo user;

	public static UserInfo getUser() {
		return user;
	}

	public static void setUser(UserInfo userInfo) {
		user = userInfo;
	}

	public static boolean isLogin() {
		return user != null;
	}
}

/*
 * Serializable id and name of a private-message group, passed along as an intent extra.
 */
package com.sina.weibo.models;

import java.io.Serializable;

/**
 * 私信群组
 */
public class PrivateGroupInfo implements Serializable {

	public String id;
	public String name;
}

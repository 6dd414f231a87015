/*
 * Holds the signed-in user's profile strings plus access token and secret; the session context
 * fills, persists and reads these public fields.
 */
package com.elnonia.core.base;

/**
 * 用以保存登陆用户的个人信息的实体类
 */
public class UserCache implements Cloneable{
	public String uid;
	public String name;
	public String display_name;
	public String avatar;
    public String desc;
    public String phone;
	public String email;	
	public String pinyin;
	public String access_token;
	public String access_secret;

	@Override
	protected UserCache clone() {
		UserCache cache = null;
		try {
			// A shallow copy, so the clone shares the same immutable strings; null would be
			// returned only if cloning failed.
			cache = (UserCache) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return cache;
	}
}

/*
 * Plain data holder for the openid, nickname and sex values.
 */
package com.renmeren.kaoba.wxapi;

/**
 * WeChat's answer to the user info request.
 */
public class WeChatUserInfo {
	public String openid;
	public String nickname;
	public int sex;
}

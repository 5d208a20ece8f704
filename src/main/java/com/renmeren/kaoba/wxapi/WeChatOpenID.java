/*
 * Plain data holder with public fields for the token and the openid.
 */
package com.renmeren.kaoba.wxapi;

/**
 * WeChat's answer to the access token request.
 */
public class WeChatOpenID {
	public String access_token;
	public String openid;
}

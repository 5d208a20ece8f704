/*
 * Holds the profile fields that Gson maps by name; only uid has an explicit key, and the other
 * fields use their own names as JSON keys.
 */
package com.renmeren.kaoba.dto.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's profile as the profile tasks fetch and save it. avatarPath is a local image to upload.
 */
public class IMUserDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("uid")
	public long uid;
	public String nickname;
	public String avatar_url;
	/** 0 male, 1 female, 2 not given */
	public int gender = 2;
	public String title;
	public String signature;
	public long province_id;
	public long city_id;
	public String mobile;
	public String email;
	/**
	 * transient keeps this local path out of both Gson output and Java serialization.
	 */
	public transient String avatarPath;
}

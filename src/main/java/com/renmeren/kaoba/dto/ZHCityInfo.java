/*
 * Gson-mapped city record whose getFullName joins the province and city titles without a
 * separator. The province is left out when it is empty or exactly equals a FILTER_PROVINCES entry.
 */
package com.renmeren.kaoba.dto;

import com.google.gson.annotations.SerializedName;
import com.dratera.lib.util.StringUtil;

import java.io.Serializable;

public class ZHCityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final static String[] FILTER_PROVINCES = { "北京", "天津", "上海", "重庆", "香港", "澳门", "台湾", "海外" };

	@SerializedName("city_id")
	public long city_id;

	@SerializedName("city_title")
	public String city_title;

	@SerializedName("province_id")
	public long province_id;

	@SerializedName("province_title")
	public String province_title;

	public String getFullName() {
		StringBuffer sb = new StringBuffer();

		if(!StringUtil.isNullOrEmpty(province_title)) {
			boolean isSpecial = false;
			
			// Matching uses exact equals, so a title with extra characters is not filtered.
			// Example: a province that equals an entry, plus city X, yields just X.
			for (String province : FILTER_PROVINCES) {
				if (province.equals(province_title)) {
					isSpecial = true;
					break;
				}
			}
			
			if (!isSpecial)	{
				sb.append(province_title);	
			} 
		}

		if (!StringUtil.isNullOrEmpty(city_title)) {
			sb.append(city_title);
		}

		// Returns an empty string when both titles are null or empty.
		return sb.toString();
	}
}

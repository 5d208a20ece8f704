/*
 * Gson maps the JSON keys id and text onto these fields, and the class is Serializable with a
 * fixed serialVersionUID.
 */
package com.renmeren.kaoba.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tag implements Serializable {
	private static final long serialVersionUID = 1L;
    
	@SerializedName("id")
	public long id;
	
	@SerializedName("text")
	public String text;
}

/*
 * Serializable image that supplies the url it is opened from.
 */
package com.dratera.lib.image;

import java.io.Serializable;

/**
 * 可在图片浏览页中打开的图片
 */
public interface ImgBrowsable extends Serializable {

	String url();
}

/*
 * Contains only an empty nested Holder class; neither class declares members.
 */
package com.dratera.lib.image;

/**
 * 图片浏览页，列表页用它的Holder记住要浏览的图片
 */
public class FreeImageViewer {

	public static class Holder {
	}
}

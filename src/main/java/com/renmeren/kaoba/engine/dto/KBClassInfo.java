/*
 * Gson maps a category tree: each node carries an id, a title and a url, and sub_categories nests
 * further nodes of the same type to any depth.
 */
package com.renmeren.kaoba.engine.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class KBClassInfo implements Serializable {

    private static final long serialVersionUID = -9088810371778962933L;

    @SerializedName("category_id")
    public int categoryId;

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("sub_categories")
    public ArrayList<KBClassInfo> subCategories;

    /**
     * Prints the whole subtree, since the list's own toString calls this method on every child.
     */
    @Override
    public String toString() {
        return "KBClassInfo{" +
                "categoryId=" + categoryId +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", subCategories=" + subCategories +
                '}';
    }
}

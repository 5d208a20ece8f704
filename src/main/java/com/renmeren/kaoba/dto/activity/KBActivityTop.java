/*
 * total can exceed the size of list, since the list holds only the first activities while total
 * counts them all.
 */
package com.renmeren.kaoba.dto.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The first activities of a bank and how many it has in all.
 */
public class KBActivityTop implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("total")
    public int total;

    @SerializedName("list")
    public ArrayList<KBActivity> list;
}

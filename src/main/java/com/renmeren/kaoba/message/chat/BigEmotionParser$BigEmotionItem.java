/*
 * Immutable value for one big emotion. BigEmotionParser sets packageName to null for the default
 * package and to "xht" for the other one.
 */
package com.renmeren.kaoba.message.chat;

/**
 * One big emotion: its image's name, the text it stands for and the package it belongs to.
 */
public class BigEmotionParser$BigEmotionItem {
    public final String name;
    public final String emotionName;
    public final String packageName;

    public BigEmotionParser$BigEmotionItem(String name, String emotionName, String packageName) {
        this.name = name;
        this.emotionName = emotionName;
        this.packageName = packageName;
    }
}

/*
 * Holds one Gson instance, built once. Its exclusion strategy drops every field annotated with
 * GsonExclude, in both serialization and deserialization, and never skips a whole class. HttpTask
 * uses it to parse response envelopes.
 */
package com.dratera.lib.task;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 共享的Gson，跳过带有@GsonExclude的字段
 */
public class GsonHelper {

    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(GsonExclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public static Gson getGson() {
        return gson;
    }
}

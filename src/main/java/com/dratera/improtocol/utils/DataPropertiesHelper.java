/*
 * Holds fixed lists of user column names that callers pass to choose which member fields to load.
 * Arrays.asList makes them fixed-size, so add or remove throws UnsupportedOperationException.
 */
package com.dratera.improtocol.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Sets of user columns a list needs.
 */
public class DataPropertiesHelper {
    /**
     * The fullest set; every name in the two smaller lists is also here.
     */
    public static final List<String> DEFAULT_PROPERTIES = Arrays.asList("user_id", "nickname", "title",
            "avatar_url", "name_press", "relation", "attribute", "type", "ch_name");
    /** What a group's default name needs of its members. */
    public static final List<String> NAME_PROPERTIES = Arrays.asList("user_id", "nickname");
    /** What a member list shows. */
    public static final List<String> CONTACT_PROPERTIES = Arrays.asList("user_id", "nickname", "title",
            "avatar_url", "ch_name");
}

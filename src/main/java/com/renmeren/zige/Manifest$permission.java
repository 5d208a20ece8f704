package com.renmeren.zige;

public final class Manifest$permission {
    /**
     * Prefix is com.renmeren.kaoba rather than APPLICATION_ID; permission names match exactly.
     */
    public static final String UPDATE = "com.renmeren.kaoba.permission.UPDATE";
}

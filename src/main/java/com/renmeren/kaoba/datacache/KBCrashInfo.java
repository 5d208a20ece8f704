/*
 * Holds one crash row as KVCacheUtil reads it back: its time and its stack text.
 */
package com.renmeren.kaoba.datacache;

/**
 * One stored crash report: when it happened and its stack trace.
 */
public class KBCrashInfo {
	public long time;
	public String content;
}

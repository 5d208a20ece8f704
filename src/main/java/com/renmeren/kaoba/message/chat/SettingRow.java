/*
 * Holds one settings row as plain public fields; the three static factories are the only way to
 * build one, since the constructor is private, and each fixes the type code and puts 0 in icon for
 * rows without an icon.
 */
package com.renmeren.kaoba.message.chat;

/**
 * One row of a settings page: type 0 text, 1 text with an icon, 2 text with a check box.
 * action is the id the page's click handler matches.
 */
public class SettingRow {
	public int type;
	public int action;
	public CharSequence label;
	public int icon;

	private SettingRow(int type, int action, CharSequence label, int icon) {
		this.type = type;
		this.action = action;
		this.label = label;
		this.icon = icon;
	}

	public static SettingRow createTextRow(int action, CharSequence label) {
		return new SettingRow(0, action, label, 0);
	}

	public static SettingRow createIconRow(int action, CharSequence label, int icon) {
		return new SettingRow(1, action, label, icon);
	}

	public static SettingRow createCheckRow(int action, CharSequence label) {
		return new SettingRow(2, action, label, 0);
	}
}

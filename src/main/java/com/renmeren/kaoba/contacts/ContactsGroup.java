/*
 * Holds the title and the users of one section, which the list adapter reads through Groupable.
 */
package com.renmeren.kaoba.contacts;

import com.dratera.improtocol.data.IMUser;
import com.dratera.lib.pulltorefresh.Groupable;

import java.util.ArrayList;

/**
 * The users under one initial letter of the contact list.
 */
public class ContactsGroup implements Groupable<IMUser> {
	public final String name;
	/**
	 * Stays null until the first addChild, so getChildren returns null for a group with no users.
	 */
	public ArrayList<IMUser> users;

	public ContactsGroup(String name) {
		this.name = name;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public ArrayList<IMUser> getChildren() {
		return users;
	}

	@Override
	public void addChild(IMUser child) {
		if (users == null) {
			users = new ArrayList<IMUser>();
		}
		users.add(child);
	}

	@Override
	public void addChildren(ArrayList<IMUser> children) {
		// children must not be null; the for-each loop would throw NullPointerException.
		for (IMUser user : children) {
			addChild(user);
		}
	}
}

/*
 * Pairs a display name with one phone number.
 */
package com.renmeren.kaoba.contacts;

/**
 * A contact of the phone's address book with one of its numbers.
 */
public class PhoneContacts {
	public String name;
	public String phoneNumber;

	public PhoneContacts(String name, String phoneNumber) {
		this.name = name;
		this.phoneNumber = phoneNumber;
	}
}

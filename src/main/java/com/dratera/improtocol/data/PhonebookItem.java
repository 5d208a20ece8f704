/*
 * A plain holder with public, unchecked fields; any of the three may be null.
 */
package com.dratera.improtocol.data;

/**
 * One contact of the phone's address book; pnHashCode is the hash of the number the server
 * matches accounts by.
 */
public class PhonebookItem {
    public String nickName;
    public String phoneNumber;
    public String pnHashCode;
}

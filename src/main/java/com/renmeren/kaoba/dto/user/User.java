package com.renmeren.kaoba.dto.user;

/**
 * A user as a feed-list change carries it.
 */
public class User {
}

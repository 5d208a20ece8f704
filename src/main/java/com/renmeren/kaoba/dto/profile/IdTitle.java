/*
 * A bare id-and-title pair with no JSON annotations, so Gson reads it from keys named id and
 * title.
 */
package com.renmeren.kaoba.dto.profile;

import java.io.Serializable;

/**
 * One choice of a select list (a province, a city, a job status...).
 */
public class IdTitle implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String title;
}

/*
 * Static helpers that turn epoch-millisecond times into display strings, test which day or week a
 * time falls in, and shift times by hours, minutes or days. Calendar-based checks and all
 * formatters use the device's default time zone. Three fixed patterns are cached lazily in static
 * fields and shared by the formatting and month-boundary helpers; other patterns are built fresh
 * on each call. formatElapsed and formatYearMonthDay read their text from app resources through
 * the passed Context.
 */
package com.renmeren.kaoba.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.renmeren.kaoba.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

	private static final long secondsPerDay = 24 * 60 * 60;
	private static final long secondsPerHour = 60 * 60;
	private static final long secondsPerMinute = 60;

	/**
	 * Each cached formatter is created on its first request by its getter and then reused by every
	 * later caller of that getter.
	 */
	private static SimpleDateFormat dateTimeFormat = null;
	private static SimpleDateFormat dateFormat = null;
	private static SimpleDateFormat monthDayFormat = null;

	public static SimpleDateFormat getDateTimeFormat() {
		if (dateTimeFormat == null)
			dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateTimeFormat;
	}

	private static SimpleDateFormat getDateFormat() {
		if (dateFormat == null)
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat;
	}

	private static SimpleDateFormat getMonthDayFormat() {
		if (monthDayFormat == null)
			monthDayFormat = new SimpleDateFormat("MM-dd");
		return monthDayFormat;
	}

	public static String formatDateMinute(long msec) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return df.format(new Date(msec));
	}

	public static String formatDateTime(long msec) {
		return getDateTimeFormat().format(new Date(msec));
	}

	public static String formatElapsed(Context context, long msecStart, long msecEnd) {
		// Whole seconds, truncated toward zero; an end before the start gives a negative count,
		// which falls through to the seconds branch.
		long esec = (msecEnd - msecStart) / 1000;
		String ret = "";
		// Only spans strictly longer than a day show the start date, e.g. 90,000 s (25 h) shows
		// "yy.MM.dd", while exactly 86,400 s goes to the hours branch as 24 plus suffix 0.
		if (esec > secondsPerDay) {
			SimpleDateFormat df = new SimpleDateFormat("yy.MM.dd");
			ret = df.format(new Date(msecStart));
		} else {
			// The resource array must hold at least three entries: index 0 for hours, 1 for
			// minutes, 2 for seconds. E.g. 7,300 s gives 2 plus suffix 0, 150 s gives 2 plus
			// suffix 1, and exactly 60 s gives 60 plus suffix 2 because the tests are strict.
			String[] durationSuffix = context.getResources().getStringArray(R.array.time_suffixes);
			if (esec > secondsPerHour) {
				esec /= secondsPerHour;
				ret = esec + durationSuffix[0];
			} else if (esec > secondsPerMinute) {
				esec /= secondsPerMinute;
				ret = esec + durationSuffix[1];
			} else {
				ret = esec + durationSuffix[2];
			}
		}
		return ret;
	}

	public static String formatDate(long msec) {
		return getDateFormat().format(new Date(msec));
	}

	public static String formatMonthDay(long msec) {
		return getMonthDayFormat().format(new Date(msec));
	}

	public static boolean isInDayOf(long dayMs, long ms) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dayMs);
		// Truncating to local midnight makes the window [midnight, midnight + 86,400,000 ms); the
		// window length is fixed and does not follow the calendar day's real length.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long dayStart = cal.getTimeInMillis();
		long dayEnd = dayStart + 24 * 60 * 60 * 1000;
		return dayStart <= ms && ms < dayEnd;
	}

	public static String getFirstDayOfMonth() {
		Calendar c = Calendar.getInstance();
		// The result always ends in "-01"; only the current month varies.
		c.set(Calendar.DAY_OF_MONTH, 1);
		return getMonthDayFormat().format(c.getTime());
	}

	public static String getFirstDayOfLastMonth() {
		Calendar c = Calendar.getInstance();
		// Moving to day 1 before subtracting a month avoids clamping, so on the 31st the result is
		// still day 1 of the previous month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -1);
		return getMonthDayFormat().format(c.getTime());
	}

	public static String getLastDayOfLastMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Day 1 of this month minus one day lands on the last day of the previous month, whatever
		// its length.
		c.add(Calendar.DAY_OF_MONTH, -1);
		return getMonthDayFormat().format(c.getTime());
	}

	public static String getYesterday() {
		// Subtracts a fixed 24 hours from now rather than stepping back one calendar day.
		long lastDay = System.currentTimeMillis() - 1000 * 24 * 60 * 60;
		return getMonthDayFormat().format(new Date(lastDay));
	}

	public static boolean isFirstDayOfMonth(long ms) {
		Calendar cal = Calendar.getInstance();
		// The window is built from the first day of the current month, not of ms's own month, so a
		// first-of-month time in any other month returns false.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long dayStart = cal.getTimeInMillis();
		long dayEnd = dayStart + 24 * 60 * 60 * 1000;
		return dayStart <= ms && ms < dayEnd;
	}

	public static Date shiftDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Positive days move backward and negative days move forward; the lenient calendar rolls
		// the date over, e.g. day 2 minus 3 lands near the end of the previous month.
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - days);
		return cal.getTime();
	}

	public static Date getDaysAgo(int days) {
		return shiftDays(new Date(), days);
	}

	public static String getRelativeDateTime(Context context, long time) {
		// Times within a day of now are shown as a relative span at second resolution; older times
		// fall back to normal date formatting.
		return DateUtils.getRelativeDateTimeString(context, time, DateUtils.SECOND_IN_MILLIS,
				DateUtils.DAY_IN_MILLIS, 0).toString();
	}

	public static int getCurrentMonth() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH is zero-based, so the first month returns 1 and the last returns 12.
		return cal.get(Calendar.MONTH) + 1;
	}

	public static String formatYearMonthDay(Context context, long ms) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ms);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// The resource string is given three integer arguments in the order year, month (1-based),
		// day.
		return context
				.getString(R.string.course_promotion_yet_download_time, year, month, day);
	}

	public static String formatTimeRange(long start, long end) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		StringBuilder sb = new StringBuilder();
		sb.append(df.format(new Date(start))).append("-").append(df.format(new Date(end)));
		return sb.toString();
	}

	public static String formatHourMinute(long ms) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		Date date = new Date(ms);
		return "" + df.format(date);
	}

	// 毫秒日期->yyyyMMdd日期转换成long
	public static long toDateInt(long ms) {
		// The result is year * 10000 + month * 100 + day, so the 9th of the 3rd month of year Y
		// reads as Y0309 and such values sort in date order.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ms);

		int dateInt = cal.get(Calendar.YEAR) * 10000;
		dateInt += (cal.get(Calendar.MONTH) + 1) * 100;
		dateInt += (cal.get(Calendar.DAY_OF_MONTH));
		return dateInt;
	}

	public static boolean isToday(long ms) {
		// Zero or negative values are treated as unset and are never "today".
		if (ms <= 0) {
			return false;
		}

		final Calendar cal1 = Calendar.getInstance();
		final Calendar cal2 = Calendar.getInstance();
		cal1.setTimeInMillis(ms);
		cal2.setTime(new Date());
		return isSameDay(cal2, cal1);
	}

	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		// Comparing era, year and day-of-year matches calendar days in each calendar's own time
		// zone.
		return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	// true when the given time plus one day falls on today
	public static boolean isTomorrow(long ms) {
		if (ms <= 0) {
			return false;
		}

		final Calendar cal1 = Calendar.getInstance();
		final Calendar cal2 = Calendar.getInstance();
		cal1.setTimeInMillis(ms);
		cal2.setTime(new Date());
		cal1.add(Calendar.DATE, 1);
		return isSameDay(cal2, cal1);
	}

	public static boolean isSameWeek(Calendar cal1, Calendar cal2) {
		// Week numbering follows the default locale's first day of the week and its week-one rule.
		return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
	}

	public static boolean isThisWeek(long ms) {
		if (ms <= 0) {
			return false;
		}

		final Calendar cal1 = Calendar.getInstance();
		final Calendar cal2 = Calendar.getInstance();
		cal1.setTimeInMillis(ms);
		cal2.setTime(new Date());
		return isSameWeek(cal2, cal1);
	}

	public static long addHours(long ms, float hours) {
		// The product is computed in float and truncated toward zero, e.g. 1.5 hours adds
		// 5,400,000 ms.
		return ms + (long) (1000 * 60 * 60 * hours);
	}

	public static long addMinutes(long ms, float minutes) {
		return ms + (long) (1000 * 60 * minutes);
	}

	public static long subtractHours(long ms, float hours) {
		return ms - (long) (1000 * 60 * 60 * hours);
	}

	public static long subtractMinutes(long ms, float minutes) {
		return ms - (long) (1000 * 60 * minutes);
	}

	public static String formatDuration(long millisec) {
		String duration = "00:00";
		// Non-positive input returns the short "00:00" form, while every positive input returns
		// the three-part HH:mm:ss form.
		if (millisec <= 0) {
			return duration;
		}
		// E.g. 3,725,000 ms gives 1 h, 2 min and 5 s, formatted "01:02:05"; hours are not wrapped
		// at 24.
		int ms = (int) (millisec / 1000) % 60;
		int mf = (int) (millisec / 1000 / 60 % 60);
		int mh = (int) (millisec / 1000 / 60 / 60);
		duration = String.format("%02d:%02d:%02d", mh, mf, ms);
		return duration;
	}

	public static int[] splitHoursMinutes(long second) {
		// The input is in seconds, e.g. 5,430 s gives {1, 30}.
		int minutes = (int) (second / 60 % 60);
		int hours = (int) (second / 3600);
		return new int[] { hours, minutes };
	}

	public static int getHours(long second) {
		return (int) (second / 3600);
	}
	
	public static int getHoursCeil(long second) {
		// Any partial hour counts as a whole one: 3,601 s gives 2, 3,600 s gives 1, 0 gives 0.
		return (int) Math.ceil(second / 3600.0);
	}
}

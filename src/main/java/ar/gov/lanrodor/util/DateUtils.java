/*
 * Parses and formats dates with dd/MM/yyyy as the default pattern. Parsing is strict, and a parse
 * error is rethrown as MCRSystemException.
 */
package ar.gov.lanrodor.util;

import ar.gov.lanrodor.core.MCRSystemException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	private static final String DEFAULT_PATTERN = "dd/MM/yyyy";

	/**
	 * A single SimpleDateFormat is shared by all callers. It is not thread-safe, so each use holds
	 * its lock.
	 */
	private static DateFormat DEFAULT_FORMATTER = new SimpleDateFormat(DEFAULT_PATTERN);

	/**
	 * Null or empty input gives false, and an empty pattern throws. Any failure inside toDate
	 * gives false, including an invalid pattern.
	 */
	public static boolean isDate(String fecha, String pattern) {
		if (StringUtils.isNullOrEmpty(fecha))
			return false;

		if (StringUtils.isNullOrEmpty(pattern))
			throw new IllegalArgumentException("El pattern no puede ser nulo o vacio.");

		try {
			toDate(fecha,pattern);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Unlike the two-argument version, this one has no empty check, so an empty string throws
	 * MCRSystemException instead of returning null.
	 */
	public static Date toDate(String fecha) {
		synchronized (DEFAULT_FORMATTER) { return toDate(fecha, DEFAULT_FORMATTER); } // one thread at a time
	}

	public static Date toDate(String fecha, String pattern) {
		if (StringUtils.isNullOrEmpty(fecha)) {
			return null;
		}

		DateFormat formatter = new SimpleDateFormat(pattern);

		return toDate(fecha, formatter);
	}

	public static String toString(Date date) {
		synchronized (DEFAULT_FORMATTER) { return toString(date, DEFAULT_FORMATTER); } // one thread at a time
	}

	public static String toString(Date date, DateFormat formatter) {
		if (date == null) {
			return "";
		} else if (formatter == null) {
			throw new IllegalArgumentException(
			"El formateador no puede ser nulo.");
		} else {
			return formatter.format(date);
		}
	}

	public static boolean isDate(String fecha) {
		return isDate(fecha,DEFAULT_PATTERN);
	}

	private static Date toDate(String fecha, DateFormat formatter) {
		try {
			// Strict mode rejects a day 32 or a month 13 instead of rolling it over, but text
			// after a complete date is still accepted.
			formatter.setLenient(false);
			return formatter.parse(fecha);
		} catch (ParseException e) {
			throw new MCRSystemException(e);
		}
	}

	private DateUtils() {}
}

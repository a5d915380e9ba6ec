/*
 * Exercises the static helpers NumberUtils, StringUtils, DateUtils, CheckUtils and MailUtils
 * through their results. It covers numeric range and sign checks, text normalization, strict date
 * parsing and formatting, regex matching and address checks. One test runs DateUtils from four
 * threads at once to catch results that leak between threads.
 */
package ar.gov.lanrodor.util;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ar.gov.lanrodor.core.MCRSystemException;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void numberUtilsValidaYConvierte() {
		// 2147483648 is Integer.MAX_VALUE + 1, so it fits a long but not an int.
		assertTrue(NumberUtils.isLong("2147483648"));
		assertFalse(NumberUtils.isInteger("2147483648"));
		// Zero passes POSITIVO but fails MAYOR_CERO: the first admits zero, while the second needs
		// a value above it.
		assertTrue(NumberUtils.isInteger("0", NumberUtils.POSITIVO));
		assertFalse(NumberUtils.isInteger("0", NumberUtils.MAYOR_CERO));
		assertFalse(NumberUtils.isDouble("-1.5", NumberUtils.POSITIVO));
		assertFalse(NumberUtils.isShort("40000"));
		assertFalse(NumberUtils.isFloat("abc"));
		// With 99 as the second argument, even a well-formed long is rejected.
		assertFalse(NumberUtils.isLong("5", 99));
		// An empty string converts to the given default, while non-numeric text throws
		// NumberFormatException.
		assertEquals(Integer.valueOf(7), NumberUtils.toInteger("", 7));
		assertEquals(Long.valueOf(12), NumberUtils.toLong("12"));
		assertNull(NumberUtils.toFloat(null));
		try {
			NumberUtils.toInteger("abc");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void stringUtilsNormaliza() {
		assertTrue(StringUtils.isNullOrEmpty("  "));
		assertFalse(StringUtils.isNullOrEmpty("x"));
		// Acute accents and the diaeresis are removed, but Ñ is kept as it is.
		assertEquals("guia guemes Ñ", StringUtils.convertToAscii("guía güemes Ñ"));
		// normalizar doubles the single quote and removes the accent in the same pass.
		assertEquals("D''Angelo cafe", StringUtils.normalizar("D'Angelo café"));
		assertEquals("", StringUtils.toString(null));
	}

	@Test
	public void dateUtilsEsEstricto() {
		Date d = DateUtils.toDate("05/03/2024");
		assertEquals("05/03/2024", DateUtils.toString(d));
		assertEquals(Calendar.MARCH, toCal(d).get(Calendar.MONTH));
		assertTrue(DateUtils.isDate("2024-03-05", "yyyy-MM-dd"));
		// February 31 is rejected rather than rolled over into March, so parsing is not lenient.
		assertFalse(DateUtils.isDate("31/02/2024"));
		assertFalse(DateUtils.isDate(""));
		// An empty date gives null here, text that is not a date throws MCRSystemException, and an
		// empty pattern in isDate throws IllegalArgumentException.
		assertNull(DateUtils.toDate("", "dd/MM/yyyy"));
		assertEquals("", DateUtils.toString(null, null));
		try {
			DateUtils.toDate("ayer");
			fail();
		} catch (MCRSystemException e) {
		}
		try {
			DateUtils.isDate("05/03/2024", "");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void dateUtilsEntreHilos() throws Exception {
		final java.util.List<String> malas = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
		Thread[] hilos = new Thread[4];
		for (int h = 0; h < hilos.length; h++) {
			// Each thread gets its own date: 10/01/2020, 11/02/2021, 12/03/2022 and 13/04/2023.
			final String fecha = (h + 10) + "/0" + (h + 1) + "/20" + (h + 20);
			hilos[h] = new Thread() {
				public void run() {
					for (int i = 0; i < 2000; i++)
						try {
							String s = DateUtils.toString(DateUtils.toDate(fecha));
							// Any round trip that comes back different, and any exception, is
							// recorded. The list must stay empty after all 8000 conversions.
							if (!s.equals(fecha))
								malas.add(s);
						} catch (Exception e) {
							malas.add(e.toString());
						}
				}
			};
			hilos[h].start();
		}
		for (Thread t : hilos)
			t.join();
		assertEquals(0, malas.size());
	}

	@Test
	public void mailYCheck() {
		assertTrue(CheckUtils.check("abc123", "\\d+"));
		// noCheck is true when the pattern does not match, and abc does not start with a digit.
		assertTrue(CheckUtils.noCheck("abc", "^\\d"));
		assertTrue(MailUtils.isMail("juan.perez@lanrodor.gov.ar"));
		assertFalse(MailUtils.isMail(".juan@x.com"));
		assertFalse(MailUtils.isMail("www.x.com@y"));
		assertFalse(MailUtils.isMail("juan.x.com"));
		assertFalse(MailUtils.isMail("juan perez@x.com"));
	}

	private static Calendar toCal(Date d) {
		Calendar c = new GregorianCalendar();
		c.setTime(d);
		return c;
	}
}

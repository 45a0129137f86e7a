/*
 * Checks CRC-32, float rounding and parsing, date and time formatting and parsing, and unsigned
 * conversions. The expected dates are built with a cleared Calendar in the default time zone, so
 * their milliseconds are exact.
 */
package com.fenrovia.common.tools;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** F5 crc32, F6 Format (numbers and dates) and Conversion. */
public class ToolsTest {

	@Test
	public void crc32OfCheckString() {
		byte[] b = "123456789".getBytes(StandardCharsets.US_ASCII);
		// A start value of all ones plus a final XOR gives the standard CRC-32; 0xCBF43926 is its
		// well-known check value for "123456789".
		assertEquals(0xCBF43926L, crc32.updateCRC32FromBuffer(0xFFFFFFFFL, b, b.length) ^ 0xFFFFFFFFL);
	}

	@Test
	public void digitFloatRoundsHalfAwayFromZero() {
		Format f = new Format();
		assertEquals(1.23f, f.DigitFloat(1.234f, 2), 0f);
		assertEquals(-1.23f, f.DigitFloat(-1.234f, 2), 0f);
		// -1.236 gives -1.24, so rounding goes by magnitude, the same way as for positive values.
		assertEquals(-1.24f, f.DigitFloat(-1.236f, 2), 0f);
		assertEquals(-7.5f, f.StringToFloat("-7.46", 1, true), 0f);
		assertEquals(0f, f.StringToFloat("-7.46", 1, false), 0f);
	}

	@Test
	public void dateHelpers() {
		Format f = new Format();
		Calendar c = Calendar.getInstance();
		// clear() zeroes the milliseconds and other fields, so the getTime values compare exactly.
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 9, 5, 30);
		Date d = c.getTime();
		assertEquals("2024-3-5", f.DateToString(d));
		assertEquals("9:05", f.TimeToString(d));
		assertEquals("20240305.jpg", f.TimestampToFilename(d.getTime(), "jpg"));

		c.set(2024, Calendar.MARCH, 5, 0, 0, 0);
		long midnight = c.getTimeInMillis();
		assertEquals(midnight, f.FilenameToTimestamp("20240305.jpg", false));
		// A name too short to hold a full yyyyMMdd date gives -1.
		assertEquals(-1, f.FilenameToTimestamp("2024.jpg", false));
		assertEquals(midnight, f.GetTimestampDate(d.getTime()));
		assertEquals(midnight, f.TruncDateValue(d).getTime());
		assertEquals(midnight, f.GetXMLValueDate("2024-03-05").getTime());

		c.set(1970, Calendar.JANUARY, 1, 9, 5, 0);
		assertEquals(c.getTimeInMillis(), f.StringToTime("9:05").getTime());
		// The time of day is kept on 1970-01-01 together with its seconds: 9:05:30 is the 9:05
		// value plus 30000 ms.
		assertEquals(c.getTimeInMillis() + 30000, f.GetTimestampTime(d.getTime()));
	}

	@Test
	public void conversionReadsUnsigned() {
		Conversion cv = new Conversion();
		assertEquals(255, cv.uByte((byte) -1));
		assertEquals(0xFFFF, cv.uShort(-1));
		// -1 read as an unsigned 32-bit value is 2^32 - 1.
		assertEquals(4294967295L, cv.uInt(-1));
	}
}

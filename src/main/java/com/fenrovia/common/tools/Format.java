/*
 * Converts between floats, dates, millisecond timestamps and text with the default Calendar and
 * time zone. Float helpers round through DigitFloat. Date helpers either clear the time to local
 * midnight or move the date to 1 January 1970 while keeping the clock time. Text forms are
 * unpadded y-m-d dates, yyyymmdd file names with an extension, H:mm times and the leading
 * yyyy-mm-dd of XML dates.
 */
package com.fenrovia.common.tools;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Format {
	//------------------------------------------------------------------------------
	public float DigitFloat(float f, int Digits)
	{
		// n is 10 to the power Digits, e.g. 100 for 2; Digits of 0 or less leave n at 1, and
		// Digits above 9 overflow int.
		int		n=1;
		for (int i=0; i<Digits; i++) n*=10;

		// round to the given number of decimal digits by truncating the shifted value
		return (float)(int)(n*(float)(f+Math.signum(f)*(0.5/n))) / n;
	}

	public String FloatToString(float f, int Digits) {
		// No trailing zeros are added: 2.5 with Digits 2 prints as 2.5.
		return Float.toString(DigitFloat(f,Digits));
	}

	public float StringToFloat(String text, boolean allowNegative) {
		float value=0;
		// Null or non-numeric text is caught here and yields 0.
		try { value=Float.parseFloat(text); }
		catch (Exception ex) {
		}

		if (allowNegative==false && value<0) value=0;

		return value;
	}

	public float StringToFloat(String text, int Digits, boolean allowNegative) {
		float value=0;
		try { value=Float.parseFloat(text); }
		catch (Exception ex) { }

		if (allowNegative==false && value<0) value=0;

		// Negatives are clamped before rounding.
		return DigitFloat(value,Digits);
	}


	//------------------------------------------------------------------------------
	public long GetDateTimestamp(Date Value, boolean addOffset)
	{
		long			t;

		Calendar c=Calendar.getInstance();
		c.setTime(Value);
		t=c.getTime().getTime();
		// The raw offset excludes daylight saving, e.g. 3 600 000 ms for a zone one hour east of
		// UTC.
		if (addOffset)
			t += TimeZone.getDefault().getRawOffset();
		return t;
	}
	//------------------------------------------------------------------------------
	public Date CurrentDate()
	{
		Calendar c=Calendar.getInstance();

		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		return  c.getTime();
	}
	//------------------------------------------------------------------------------
	public Date TruncDateValue(Date Value)
	{
		Calendar c=Calendar.getInstance();
		c.setTime(Value);
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		return  c.getTime();
	}
	//------------------------------------------------------------------------------
	public Date CurrentTime()
	{
		Calendar c=Calendar.getInstance();

		// Keeps the current clock time, seconds and milliseconds included; east of UTC, early
		// hours give a negative timestamp.
		c.set(Calendar.YEAR,1970);
		c.set(Calendar.MONTH,Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH,1);
		return c.getTime();
	}
	//------------------------------------------------------------------------------
	public long GetTimestampTime(long Value)
	{
		Date			st=null;
		Calendar c=Calendar.getInstance();
		try
		{
			st=new Date(Value);
			c.setTime(st);
			c.set(Calendar.YEAR,1970);
			c.set(Calendar.MONTH,Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH,1);
		}
		finally
		{
		}
		return c.getTime().getTime();
	}
	//------------------------------------------------------------------------------
	public long GetTimestampDate(long Value) {
		Date st=null;
		Calendar c=Calendar.getInstance();
		try
		{
			st=new Date(Value);
			c.setTime(st);
			// The result is local midnight of the day containing Value.
			c.set(Calendar.HOUR_OF_DAY,0);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MILLISECOND,0);
		}
		finally
		{
		}
		return c.getTime().getTime();
	}
	//------------------------------------------------------------------------------
	public String DateTimestampToString(long Value)
	{
		Date			st=null;

		try
		{
			st=new Date(Value);
			return DateToString(st);
		}
		finally
		{
		}
	}

	//------------------------------------------------------------------------------
	public String DateToString(Date Value) {
		Calendar c=Calendar.getInstance();
		c.setTime(Value);
		int		y=c.get(Calendar.YEAR);
		// Months count from 0, hence the +1; nothing is zero-padded, so month 3 day 7 ends in
		// -3-7.
		int		m=c.get(Calendar.MONTH)+1;
		int		d=c.get(Calendar.DAY_OF_MONTH);

		String szValue=Integer.toString(y);
		szValue+="-";
		szValue+=Integer.toString(m);
		szValue+="-";
		szValue+=Integer.toString(d);
		return szValue;
	}

	//------------------------------------------------------------------------------
	public String  TimestampToFilename(long Value, String ext) {
		String      szValue;
		Date		st=null;
		Calendar c=Calendar.getInstance();
		try {
			st=new Date(Value);
			c.setTime(st);

			int		y=c.get(Calendar.YEAR);
			int		m=c.get(Calendar.MONTH)+1;
			int		d=c.get(Calendar.DAY_OF_MONTH);

			szValue=Integer.toString(y);

			// Only month and day are padded: month 3 day 7 with ext log ends in 0307.log.
			String part=Integer.toString(m);
			if (part.length()<2)
				part="0"+part;

			szValue+=part;
			part=Integer.toString(d);
			if (part.length()<2)
				part="0"+part;

			szValue+=part;
			szValue+=".";
			szValue+=ext;
		}
		finally {
		}
		return szValue;
	}

	//------------------------------------------------------------------------------
	public long FilenameToTimestamp(String szValue, boolean addOffset) {
		// -1 is returned when the name is shorter than 8 characters or a field is not a number.
		long			t=-1;
		Calendar c=Calendar.getInstance();
		try {
			// Only positions 0 to 7 are read, so an extension is ignored.
			int y=Integer.parseInt(szValue.substring(0,4));
			int m=Integer.parseInt(szValue.substring(4,6));
			int d=Integer.parseInt(szValue.substring(6,8));
			c.set(Calendar.HOUR_OF_DAY,0);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MILLISECOND,0);
			c.set(Calendar.YEAR,y);
			// Calendar is lenient by default, so month 13 rolls into the next year.
			c.set(Calendar.MONTH,m-1);
			c.set(Calendar.DAY_OF_MONTH,d);
			t=c.getTime().getTime();
			if (addOffset)
				t += TimeZone.getDefault().getRawOffset();
		}
		catch (Exception ex) {
		}

		return t;
	}

	//------------------------------------------------------------------------------
	public String TimeToString(Date Value) {
		Calendar c=Calendar.getInstance();
		c.setTime(Value);
		int		hh=c.get(Calendar.HOUR_OF_DAY);
		int		mi=c.get(Calendar.MINUTE);

		// Hours are unpadded and minutes are padded, e.g. 9:05.
		String szValue=Integer.toString(hh);
		szValue+=":";

		String part=Integer.toString(mi);
		if (part.length()<2)
			part="0"+part;
		szValue+=part;

		return szValue;
	}

	//------------------------------------------------------------------------------
	public Date StringToTime(String szValue)
	{
		Calendar c=Calendar.getInstance();
		// Failures propagate here: without a colon, substring throws, and non-digits throw
		// NumberFormatException.
		int colon=szValue.indexOf(":");

		int hh=Integer.parseInt(szValue.substring(0,colon));
		int mi=Integer.parseInt(szValue.substring(colon+1,szValue.length()));

		// Seconds and milliseconds are zeroed, unlike CurrentTime.
		c.set(Calendar.YEAR,1970);
		c.set(Calendar.MONTH,Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH,1);
		c.set(Calendar.HOUR_OF_DAY,hh);
		c.set(Calendar.MINUTE,mi);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		return c.getTime();
	}

	//------------------------------------------------------------------------------
	public String GetGMT()
	{
		// Returns the zone ID, not an offset.
		return TimeZone.getDefault().getID();
	}
	//------------------------------------------------------------------------------
	public Date GetXMLValueDate(String szValue)
	{
		Calendar c=Calendar.getInstance();
		// Fixed positions skip the separators and any time suffix; parse errors propagate.
		int y=Integer.parseInt(szValue.substring(0,4));
		int m=Integer.parseInt(szValue.substring(5,7));
		int d=Integer.parseInt(szValue.substring(8,10));
		c.set(Calendar.YEAR,y);
		c.set(Calendar.MONTH,m-1);
		c.set(Calendar.DAY_OF_MONTH,d);
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		return c.getTime();
	}
	//------------------------------------------------------------------------------
}

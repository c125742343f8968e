package com.torvilin.jdbc.advantage;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * DATE column. Each cached row holds a java.sql.Date or NULL_OBJECT, and on the wire a date is the
 * 10-character yyyy-MM-dd text.
 */
class DateColumn extends ObjectColumn
{
	final static String DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * SimpleDateFormat keeps mutable state, so this per-column instance must not be used from
	 * several threads at once.
	 */
	final SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);

	// Create a DATE Column with the specified name and permission flags.

	DateColumn(final String columnLabel, final short flags) throws SQLException
	{
		super(columnLabel, flags);
	}


	// Get the type
	int getType()
	{
		return TYPE_DATE;
	}


	// Get the display size
	int getDisplaySize()
	{
		// The pattern "yyyy-MM-dd" is 10 characters long, the same length as the formatted text it
		// describes.
		return DATE_PATTERN.length(); 
	}


	// Get the precision
	int getPrecision()
	{
		return 10; 
	}


	// Get the size in bytes
	private int getWireSize()
	{
		return 4;
	}


	// Get the size in bytes of the data to be encoded at the specified row index.
	int getWireLength(final int rowIndex) throws SQLException
	{
		return getWireSize();
	}


	// Get the length of the display
	protected int getValueLength()
	{
		return DATE_PATTERN.length(); 
	}


	// Get the String value of the date at the specified row index.
	String getString(final int rowIndex) throws SQLException
	{
		// The null check must come first, because fetchDate casts the stored object to Date.
		if (isNullAt(rowIndex))
			return null;
		else
			return formatter.format(fetchDate(rowIndex));
	}


	// Get a Date at the specified row index.
	Date getDate(final int rowIndex) throws SQLException
	{
		if (isNullAt(rowIndex))
			return null;
		else
			return Date.valueOf(getString(rowIndex));
	}

	
	/**
	 * Get a Date object at the specified row index.
	 * 
	 * @param rowIndex
	 * @return Date
	*/
	Date getDate(final int rowIndex, Calendar calendar) throws SQLException
	{
		if (isNullAt(rowIndex))
			return null;
		else
		{
			// The date is rebuilt at midnight in the caller's calendar, so its time zone decides
			// the instant. The caller's calendar is modified as a side effect.
			final DateParts date = DateParts.parse(getString(rowIndex));
			calendar.set(date.year, date.month, date.day, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return new Date(calendar.getTime().getTime());
		}
	}

	// Get the stored Date at the specified row index, or the pending value while one is being set.
	Date fetchDate(final int rowIndex) throws SQLException
	{
		checkRowIndex(rowIndex);
		// A pending value wins over the cached row. Slot 0 holds the insert value and slot 1 holds
		// the update value.
		if (inInsertMode)
			return (Date) pendingValues[0];
		else if (updateValueSet)
			return (Date) pendingValues[1];
		else
			return (Date) values[rowIndex];
    	    
	}

	
	/**
	 * 	Get the value at the specified row index as a java.sql.Timestamp.  The time of the day will be set to zero.
	 *	@param int rowIndex Row index.
	 *	@return Timestamp Value at the specified row index.
	 */
	Timestamp getTimestamp(final int rowIndex) throws SQLException
	{
		if (isNullAt(rowIndex))
			return null;
		else
			try
			{
				// Appending a midnight time to the yyyy-MM-dd text gives the form
				// Timestamp.valueOf parses.
				return Timestamp.valueOf(getString(rowIndex) + " " + "00:00:00.000");
			}
			catch (IllegalArgumentException exception)
			{
				throw new ADSException(exception.getMessage(), null, ADSException.AE_INTERNAL_ERROR);
			}
	}

	
	/**
	 *	Get the value at the specified row index as Object.  If the value is
	 * NULL, then null is returned.  To determine if the returned
	 * value is null, isNullAt() should be called.
	 * @param int rowIndex Row index.
	 * @return Object Value at the specified row index; null if the value is NULL.
	 */
	Object getObject(final int rowIndex) throws SQLException
	{
		return getDate(rowIndex);
	}

	
	/**
	 * Set the pending value to the specified String value.
	 * The String value must be in the DATE_PATTERN date format.
	 * @param value
	 */
	void setString(final String value) throws SQLException
	{
	    // A malformed string makes Date.valueOf throw IllegalArgumentException, which is not
	    // wrapped here.
	    setObject((value == null) ? null : Date.valueOf(value));					
	}
	    
	/**
	 * Set the pending value to the specified java.sql.Date value.
	 * @param value java.sql.Date value
	 */
	void setDate(final Date value) throws SQLException
	{
		// Formatting and then parsing drops the time of day, so local midnight is stored.
		setObject((value == null) ? null : Date.valueOf(formatter.format(value)));
	}
	    
	    
		/**
		 * Set the pending value to the date part of the specified Timestamp value.
		 * The java.sql.Timestamp value is converted into a String 
		 * in the DATE_PATTERN.
		 * @param value java.sql.Timestamp value
		 */
		void setTimestamp(final Timestamp value) throws SQLException
		{
		    // Timestamp.toString begins with yyyy-mm-dd, so its first 10 characters are the date
		    // part.
		    setObject((value == null) ? null : Date.valueOf((value.toString()).substring(0, 10)));
		}
	

	// Read a date value from the network.
	void readValue(final AdsConnection connection) throws SQLException
	{
		checkCacheCapacity();
		// A zero lead byte means 10 bytes of date text follow. Any other value marks NULL, and no
		// text is read.
		if (connection.readByte() == 0)
		{
			try
			{
				values[filledCount] = Date.valueOf(connection.readStringOfLength(10, "ISO-8859-1"));
			}
			catch (IllegalArgumentException exception)
			{
				throw new ADSException("Incorrect date format.", null, ADSException.AE_INTERNAL_ERROR);
			}
		}
		else
			values[filledCount] = NULL_OBJECT;
		// The count advances for NULL and non-NULL rows alike.
		filledCount++;
	}

	// Write the date to the network.
	protected void writeValue(final AdsConnection connection) throws SQLException
	{
		byte[] bytes;

		if (inInsertMode)
			bytes = formatter.format((Date) pendingValues[0]).getBytes();
		else
			bytes = formatter.format((Date) pendingValues[1]).getBytes();
		
		// The header advertised getValueLength() bytes, which is 10, so the body must match it
		// exactly.
		if (bytes.length != getValueLength())
			throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
		connection.writeBytes(bytes, bytes.length);
	}
}
// End of class DateColumn

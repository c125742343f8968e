package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Base class for column data. It converts values between types, keeps the
 * pending insert and update values, and encodes column values for
 * INSERT and UPDATE statements.
 */

abstract class ColumnBase
{
	static final CharsetSpec defaults = new CharsetSpec();

	
	/*
	 * Advantage field types:
	 * this are Advantage specific values
	 */
	static final int TYPE_INTEGER = 0x0b;
	static final int TYPE_SHORT = 0x0c;
	static final int TYPE_LONG = 0x13;
	static final int TYPE_DOUBLE = 0x0a;
	static final int TYPE_STRING = 4;
	// Date
	static final int TYPE_DATE = 3;
	static final int TYPE_TIME = 0x0d;
	static final int TYPE_TIMESTAMP = 0x0e;		
	static final int TYPE_RAW = 0x10;
	static final int TYPE_NUMERIC = 2;		
	static final int TYPE_BOOLEAN = 1;
	static final int TYPE_MONEY = 0x12;		
	static final int TYPE_BLOB = 6;			
	static final int TYPE_MEMO = 5;
	static final int TYPE_IMAGE = 7;
	static final int TYPE_AUTOINC = 0x0f;
	static final int TYPE_CURDOUBLE = 0x11;
	static final int TYPE_VARBINARY = 24;
	static final int TYPE_VARCHAR = 23;
	static final int TYPE_NCHAR = 26;
	static final int TYPE_NVARCHAR = 27;
	static final int TYPE_NMEMO = 28;
	/**
	 * This has the same value as TYPE_TIME, so the two cannot both be case labels in one switch.
	 */
	static final int TYPE_TIME_ALT = 0x0d;

	protected static final int NO_OFFSET = 0; 
	protected static final int ONE_OFFSET = 1;
	// Number of digits needed at the end of a Money value (0.xxxx)
	protected static final int MONEY_SCALE_DIGITS = 4;
	// ms in a day
	protected static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
	// ms in an hr 
	protected static final int MILLIS_PER_HOUR = 60 * 60 * 1000;
	// ms in a minute 
	protected static final int MILLIS_PER_MINUTE = 60 * 1000;
	// Scale factor of Money values
	protected static final int MONEY_FACTOR = 10000;


	// Column flags
	static final short FLAG_BASE = 1;  
	// Updates permitted on this column
	static final short FLAG_UPDATABLE = 2;
	// Inserts permitted on this column
	static final short FLAG_INSERTABLE = 4;

	/**
	 * The range check comes before narrowing. A fraction inside the range is truncated by
	 * intValue, so 12.7 becomes 12, while 127.5 is out of range and throws.
	 */
	static byte bigDecimalToByte(final BigDecimal value) throws SQLException
	{		
		if (value.compareTo(BigDecimal.valueOf(Byte.MAX_VALUE)) > 0 || value.compareTo(BigDecimal.valueOf(Byte.MIN_VALUE)) < 0)
    	    throw new ADSException("Converting from BigDecimal to Byte.", null, ADSException.AE_CONVERSION_ERROR);
		else
		    return (byte) value.intValue();
	}
	
	
	static short bigDecimalToShort(final BigDecimal value) throws SQLException
	{
		if (value.compareTo(BigDecimal.valueOf(Short.MAX_VALUE)) > 0 || value.compareTo(BigDecimal.valueOf(Short.MIN_VALUE)) < 0)
    	    throw new ADSException("Converting from BigDecimal to Short.", null, ADSException.AE_CONVERSION_ERROR);
		else
    	    return (short) value.intValue();
	}
	
	
	static int bigDecimalToInt(final BigDecimal value) throws SQLException
	{
		if (value.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0 || value.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) < 0)
    	    throw new ADSException("Converting from BigDecimal to Integer.", null, ADSException.AE_CONVERSION_ERROR);
		else
    	    return value.intValue();
	}
	
	
	static long bigDecimalToLong(final BigDecimal value) throws SQLException
	{
		if (value.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0 || value.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0)
    	    throw new ADSException("Converting from BigDecimal to Long.", null, ADSException.AE_CONVERSION_ERROR);
		else
    	    return value.longValue();
	}
	
	static double bigDecimalToDouble(final BigDecimal value) throws SQLException
	{
		// new BigDecimal(Double.MAX_VALUE) is exact, so only true overflow is rejected. Tiny
		// magnitudes round to 0.0 without error.
		if (value.compareTo(new BigDecimal(Double.MAX_VALUE)) > 0 || value.compareTo(new BigDecimal(-Double.MAX_VALUE)) < 0)
    	    throw new ADSException("Converting from BigDecimal to Double.", null, ADSException.AE_CONVERSION_ERROR);
		else
    	    return value.doubleValue();
	}
	
	
	static float bigDecimalToFloat(final BigDecimal value) throws SQLException
	{
		if (value.compareTo(new BigDecimal(Float.MAX_VALUE)) > 0 || value.compareTo(new BigDecimal(-Float.MAX_VALUE)) < 0)
    	    throw new ADSException("Converting from BigDecimal to Float.", null, ADSException.AE_CONVERSION_ERROR);
		else
    	    return value.floatValue();
	}
	
	
	static long bigDecimalToMoney(final BigDecimal value) throws SQLException
	{
		// BigDecimal.valueOf(Long.MAX_VALUE, 4) is 922337203685477.5807, the largest money whose
		// scaled long fits. Digits past the fourth decimal are truncated, so 1.23456 becomes
		// 12345.
		if (value.compareTo(BigDecimal.valueOf(Long.MAX_VALUE, MONEY_SCALE_DIGITS)) > 0 ||
                value.compareTo(BigDecimal.valueOf(-Long.MAX_VALUE, MONEY_SCALE_DIGITS)) < 0)
    	    throw new ADSException("Converting from BigDecimal to Money.", null, ADSException.AE_CONVERSION_ERROR);
		else
    	    return value.movePointRight(MONEY_SCALE_DIGITS).longValue();
	}
	
	

	// Determine if the value is non-zero
    static boolean isNonZeroDecimal(final BigDecimal value)
    {
    	if(value.compareTo(BigDecimal.valueOf(0)) == 0)
    		return false;
    	else
    		return true;
    }

    
    /**
     * The trim allows surrounding whitespace. The value must not be null.
     */
    static BigDecimal parseDecimal(final String value) throws SQLException
    {
    	try
    	{
    		return new BigDecimal(value.trim());
    	}
    	catch (NumberFormatException exception)
    	{
    	    throw new ADSException("Malformed numeric string.", null, ADSException.AE_CONVERSION_ERROR);
    	}   	
    }    
    
	
    // Component values used to convert a long to a byte
	static byte longToByte(final long value) throws SQLException
	{
		if ((value > Byte.MAX_VALUE) || (value < Byte.MIN_VALUE))
    	    throw new ADSException("Converting from Long to Byte.", null, ADSException.AE_CONVERSION_ERROR);

		return (byte) value;
	}
	
	
	// Component values used to convert a double to a byte
	static byte doubleToByte(final double value) throws SQLException
	{
		// NaN fails both comparisons and casts to 0. Fractions truncate toward zero, so 12.9
		// becomes 12.
		if ((value > Byte.MAX_VALUE) || (value < Byte.MIN_VALUE))
    	    throw new ADSException("Converting from Double to Byte.", null, ADSException.AE_CONVERSION_ERROR);

		return (byte) value;
	}
	
	
	// Component values used to convert a money to a byte
	static byte moneyToByte(final long value) throws SQLException
	{
		// Integer division truncates toward zero, so 1279999 becomes 127, which passes, while
		// 1280000 becomes 128, which throws.
		final long money = value / MONEY_FACTOR;
		if ((money > Byte.MAX_VALUE) || (money < Byte.MIN_VALUE))
    	    throw new ADSException("Converting from Money to Byte.", null, ADSException.AE_CONVERSION_ERROR);

		return (byte) money;
	}
	
	
	// Component values used to convert a boolean to a byte
	static byte booleanToByte(final boolean value)
	{
		return value ? (byte) 1 : (byte) 0;
	}
	
	
	// Component values used to convert a string to a byte
	static byte stringToByte(final String value) throws SQLException
	{
		// Strings go through a double here, so "12.9" gives 12. stringToLong uses BigDecimal
		// instead and keeps full long precision.
		return doubleToByte(stringToDouble(value));
	}
	
	
	// Component values used to convert a long to a short
	static short longToShort(final long value) throws SQLException
	{
		if ((value > Short.MAX_VALUE) || (value < Short.MIN_VALUE))
    	    throw new ADSException("Converting from Long to Short.", null, ADSException.AE_CONVERSION_ERROR);

		return (short) value;
	}
	
	
	// Component values used to convert a double to a short
	static short doubleToShort(final double value) throws SQLException
	{
		if ((value > Short.MAX_VALUE) || (value < Short.MIN_VALUE))
    	    throw new ADSException("Converting from Double to Short.", null, ADSException.AE_CONVERSION_ERROR);

		return (short) value;
	}
	
	
	// Component values used to convert a money to a short
	static short moneyToShort(final long value) throws SQLException
	{
		final long money = value / MONEY_FACTOR;
		if ((money > Short.MAX_VALUE) || (money < Short.MIN_VALUE))
    	    throw new ADSException("Converting from Money to Short.", null, ADSException.AE_CONVERSION_ERROR);

		return (short) money;
	}
	
	
	// Component values used to convert a string to a short
	static short stringToShort(final String value) throws SQLException
	{
		return doubleToShort(stringToDouble(value));
	}
	
	
	// Component values used to convert a long to an int
	static int longToInt(final long value) throws SQLException
	{
		if ((value > Integer.MAX_VALUE) || (value < Integer.MIN_VALUE))
    	    throw new ADSException("Converting from Long to Integer.", null, ADSException.AE_CONVERSION_ERROR);

		return (int) value;
	}
	
	
	// Component values used to convert a double to an int
	static int doubleToInt(final double value) throws SQLException
	{
		if ((value > Integer.MAX_VALUE) || (value < Integer.MIN_VALUE))
    	    throw new ADSException("Converting from Double to Integer.", null, ADSException.AE_CONVERSION_ERROR);

		return (int) value;
	}
	
	
	// Component values used to convert a money to an int
	static int moneyToInt(final long value) throws SQLException
	{
		final long money = value / MONEY_FACTOR;
		if ((money > Integer.MAX_VALUE) || (money < Integer.MIN_VALUE))
    	    throw new ADSException("Converting from Money to Integer.", null, ADSException.AE_CONVERSION_ERROR);

		return (int) money;
	}
	
	
	// Component values used to convert a string to an int
	static int stringToInt(final String value) throws SQLException
	{
		return doubleToInt(stringToDouble(value));
	}
	
	
	// Component values used to convert a double to a long
	static long doubleToLong(final double value) throws SQLException
	{
		if ((value > Long.MAX_VALUE) || (value < Long.MIN_VALUE))
    	    throw new ADSException("Converting from Double to Long.", null, ADSException.AE_CONVERSION_ERROR);
		return (long) value;
	}
	
	

	// Component values used to convert a money to a long
	static long moneyToLong(final long value) throws SQLException
	{
		final long money = value / MONEY_FACTOR;
		if ((money > Long.MAX_VALUE) || (money < Long.MIN_VALUE))
    	    throw new ADSException("Converting from Money to Long.", null, ADSException.AE_CONVERSION_ERROR);

		return money;
	}
		
	
	// Component values used to convert a string to a long
	static long stringToLong(final String value) throws SQLException
	{
		return bigDecimalToLong(parseDecimal(value));
	}


	// Component values used to convert a long to a float
	static float longToFloat(final long value) throws SQLException
	{
		final double converted = value;
		if ((converted > Float.MAX_VALUE) || (converted < -Float.MAX_VALUE))
    	    throw new ADSException("Converting from Long to Float.", null, ADSException.AE_CONVERSION_ERROR);
		return (float) converted;
	}
	

	// Component values used to convert a money to a float
	static float moneyToFloat(final long value) throws SQLException
	{
		// Dividing by 10000.0 keeps the fraction, so 123456 becomes 12.3456.
		final double money = value / 10000.0;
		if ((money > Float.MAX_VALUE) || (money < -Float.MAX_VALUE))
    	    throw new ADSException("Converting from Money to Float.", null, ADSException.AE_CONVERSION_ERROR);
 
		return (float) money;
	}
	
	
	// Component values used to convert the value to a float
	static float stringToFloat(final String value) throws SQLException
	{
		return doubleToFloat(stringToDouble(value));
	}


	// Component values used to convert a double to a float
	static float doubleToFloat(final double value) throws SQLException
	{
		if (value > Float.MAX_VALUE || value < -Float.MAX_VALUE)
    	    throw new ADSException("Converting from Double to Float.", null, ADSException.AE_CONVERSION_ERROR);

		return (float) value;
	}
	
	
	// Component values used to convert a string to a double
	static double stringToDouble(final String value) throws SQLException
	{
		try
		{
			// parseDouble also accepts "NaN" and "Infinity". A null value raises
			// NullPointerException, which this catch does not turn into ADSException.
			return Double.parseDouble(value);
		}
		catch (NumberFormatException exception)
		{
			throw new ADSException(exception.getMessage(), null, ADSException.AE_CONVERSION_ERROR);
		}
	}


    // Component values used to convert an int or long to a money value. These require conversion also.
    static long intToMoney(final int value)
    {
        // The value is widened before multiplying, so even Integer.MAX_VALUE * 10000 fits in a
        // long.
        return ((long) value * MONEY_FACTOR);
    }

    
    static long longToMoney(final long value) throws SQLException
    {
    	// The bound is checked before multiplying, so the product cannot overflow a long.
    	if (value > (Long.MAX_VALUE/ MONEY_FACTOR) || (value < Long.MIN_VALUE / MONEY_FACTOR))
    	    throw new ADSException("Converting from Long to Money.", null, ADSException.AE_CONVERSION_ERROR);
    	
        return (value * MONEY_FACTOR);
    }

    // Component values used to convert most values to money, since they require conversion.
    static long floatToMoney(final float value)
    {
    	// There is no range check. The cast truncates toward zero and saturates at the long
    	// limits.
    	return (long) (value * MONEY_FACTOR);
    }
    
    
    static long doubleToMoney(final double value) throws SQLException
    {
    	// The unscaled value is compared against long limits divided by 10000 so that the scaled
    	// result fits. The fraction past four places is truncated, so 1.23459 becomes 12345.
    	if (value > (Long.MAX_VALUE / MONEY_FACTOR) || (value < Long.MIN_VALUE / MONEY_FACTOR))
    	    throw new ADSException("Converting from Double to Money.", null, ADSException.AE_CONVERSION_ERROR);

    	return (long) (value * MONEY_FACTOR);
    }
    
    
    static long stringToMoney(final String value) throws SQLException
    {
    	return bigDecimalToMoney(parseDecimal(value));
    } 
    
    
	// Component values used to determine if the long value is non-zero
	static boolean isNonZeroLong(final long value)
	{
		if(value == 0)
			return false;
		else
			return true;
	}


	// Component values used to determine if the double value is non-zero
	static boolean isNonZeroDouble(final double value)
	{
		if(value == 0.0)
			return false;
		else
			return true;
	}
	
	
	// Component values used to determine if the String value is non-zero
	static boolean isNonZeroString(final String value) throws SQLException
	{
		// The value is parsed as a double, so "0.00" and "-0" both count as zero.
		return isNonZeroDouble(stringToDouble(value));
	}
	
	
    // Component values used to ensure that the number is two digits, pre-appends zero as needed.
    static String formatTwoDigits(final int number)
    {
        // Only values below 10 are padded, so 7 becomes "07" and 100 stays "100".
        return (number < 10) ? ("0" + Integer.toString(number)) : Integer.toString(number);
    }
    
    
    // Get the column type.
    abstract int getType();

    
    // Get the size in bytes of the data to be encoded at the specified row index.
    abstract int getWireLength(final int rowIndex) throws SQLException;

    
    // Get the precision.
    abstract int getPrecision();

    
    abstract int getScale();
    abstract int getDisplaySize();
    abstract ColumnValue getBooleanValue(final int rowIndex) throws SQLException;
    abstract ColumnValue getIntValue(final int rowIndex) throws SQLException;
    abstract ColumnValue getShortValue(final int index) throws SQLException;
    abstract ColumnValue getCellForRead(final int index) throws SQLException;
    abstract ColumnValue getLongValue(final int rowIndex) throws SQLException;
    abstract ColumnValue getDoubleValue(final int rowIndex) throws SQLException;
    abstract ColumnValue getFloatValue(final int rowIndex) throws SQLException;
    abstract String getString(final int rowIndex) throws SQLException;


	/**
	 * Get a java.sql.Date object at the specified row index.
	 * @param int rowIndex
	 * @return Date
	 */	
    Date getDate(final int rowIndex) throws SQLException
    {
    	// These default accessors always throw error 5423. Column types that support the
    	// conversion override them.
    	throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);    	
    }

	/**
	 * Get a java.sql.Date object at the specified row index.
	 * @param int rowIndex
	 * @return Date
	 */	
    Date getDate(final int rowIndex, Calendar calendar) throws SQLException
    {
    	throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);    	
    }

	// Get a Time object at the specified row index.
    Time getTime(final int rowIndex) throws SQLException
    {
    	throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);    	    	
    }
    
    
	// Get a Timestamp object at the specified row index.
	 Timestamp getTimestamp(final int rowIndex) throws SQLException
    {
    	throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);    	
    }
    
    
	// Get the byte array at the specified row index.
	 abstract byte[] getBytes(final int rowIndex) throws SQLException; 
    

    // Get the BigDecimal at the specified row index.
    abstract BigDecimal getDecimal(final int rowIndex) throws SQLException;
    abstract Object getObject(final int rowIndex) throws SQLException;
    abstract void setBoolean(final boolean value) throws SQLException;
    abstract void setInt(final int value) throws SQLException;
    abstract void setShort(final short value) throws SQLException;
    abstract void setByte(final byte value) throws SQLException;
    abstract void setLong(final long value) throws SQLException;
    abstract void setDouble(final double value) throws SQLException;
    abstract void setFloat(final float value) throws SQLException;
    abstract void setString(final String value) throws SQLException;
 
    
    //Sets the Date value
    void setDate(final Date value) throws SQLException
    {
    	throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);    	
	        
    }
    
    //  Sets the Time value
    void setTime(final Time value) throws SQLException
    {
    	throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);    	
	       
    }
        
    void setTimestamp(final Timestamp value) throws SQLException
    {	    	
    	throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);    	
   }
 
    abstract void setBytes(final byte[] bytes) throws SQLException;
    abstract void setDecimal(final BigDecimal value) throws SQLException;
    abstract int getCacheSize();

    // Determine if the column holds long data, which is not sent with the column description.
    protected abstract boolean isLongValue();

    boolean updateValueSet = false;
    
    boolean inInsertMode = false;
    
    //  Column's value has been set while in insert mode
    boolean insertValueSet = false;
    
    // Column accepts NULL
    boolean nullable = true;
    
    protected abstract int getValueLength();
	
    // Number of rows filled in the column cache
    int filledCount = 0;

    // Column name
    private String columnName;
    
    // Column flags
    private short permissionFlags;
    
    // Reserved flag - not used
    private int reserved;
    
    // Set the pending value to NULL
	abstract void setNull() throws SQLException;
 
	// Determine if a value is NULL in the row at the specified row index.
	abstract boolean isNullAt(final int rowIndex) throws SQLException;
 

    boolean isNullable()
    {
 		return nullable;
    }
    

	// Determine if the column is updatable, meaning it can be used in an UPDATE
    // statement. If it is not updatable, "false" is returned.
	boolean isUpdatable()
    {
    	if((permissionFlags & FLAG_UPDATABLE) == 0)
    	    return false;
    	else
    	    return true;
    }
               
	   
	   /**
	    * This reports whether the current mode has a pending value. writeIfPresent and
	    * getEncodedSize both depend on it.
	    */
	   boolean hasValue()
	    {
	    	if(inInsertMode)
	    		return insertValueSet;
	    	else
	    		return updateValueSet;
	    }
	 

	    /**
	     * Only the update flag is cleared. The insert flag is reset by enterInsertMode.
	     */
	    void clearUpdateValue()
	    {
	    	updateValueSet = false;
	    }
	
	    
	/**
	 * Determine if inserts are permitted on this column.
	 * @return If this column is insertable, true is returned.
	 */
	boolean isInsertable()
    {
    	if((permissionFlags & FLAG_INSERTABLE) == 0)
    	    return false;
    	else
    	    return true;
    }
        

	/**
	 * Put the column into insert mode.
	 */
	void enterInsertMode()
	{
		inInsertMode = true;
		// A new insert row starts with no pending value. leaveInsertMode leaves this flag as it
		// is.
		insertValueSet = false;
	}
	
	void leaveInsertMode()
	{    	
		inInsertMode = false;				
	}

     // Empty the row cache and make room for cacheSize rows.
    abstract void resetCache(final int cacheSize);

	 public ColumnBase() throws SQLException
   {
	   // The no-argument constructor always throws, so every column needs a name and flags.
	   throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
   }

   public ColumnBase(final String columnName, final short flags)
   {
       this.columnName = columnName;
       this.permissionFlags = flags;
       this.reserved = 0;
   }
    
    // Get the column name.
    String getColumnName()
    {
    	return this.columnName;
    }

    
    
	// Check for a valid row index for the column.
	void checkRowIndex(final int rowIndex) throws SQLException
	{
		// Insert mode skips the range check because the value comes from the pending slot.
		if((rowIndex < 0 || rowIndex >= filledCount) && !inInsertMode)
			throw new ADSException("Invalid row number.", null, ADSException.AE_INTERNAL_ERROR);
	}
 
	
	//Check if the column's cache has already reached its limit.
	void checkCacheCapacity() throws SQLException
	{
		// Using >= keeps filledCount at or below the cache size.
		if(filledCount >= getCacheSize())
      throw new ADSException("Column cache full.", null, ADSException.AE_INTERNAL_ERROR);
 	}    
    
    
   // Check to see whether the column is updatable/insertable. Takes the current operation type into consideration.
	void checkWritePermission() throws SQLException
	{
		// Insert and update permission failures carry different error codes, 5437 and 5438.
		if (inInsertMode)
    		{
    			if(!isInsertable())
    				throw new ADSException("Insert permission is not granted on this column: " + getColumnName(), null, ADSException.AE_NO_INSERT_PERMISSION);
    		}
    		else 
    		{
    			if (!isUpdatable())
    				throw new ADSException("Update permission is not granted on this column: " + getColumnName(), null, ADSException.AE_NO_UPDATE_PERMISSION);
        	}
		}

    
    /**
     * Read in the column value from the network 
     *
     * @param connection The Connection associated with the ResultSet.
     * @exception ADSException If an error occurs. The exception's SQLErrorCode will contain a reference to the error.
     */
    abstract void readValue(final AdsConnection connection) throws SQLException;
    
    
    /*
     * Advance to the next row for the column.  Performs error checking.
     */
    void advance() throws SQLException
    {
    	// This counts a row without storing a value for it.
    	checkCacheCapacity();
    	filledCount++;
    }

    
    //  Write the column value to the network
    protected abstract void writeValue(final AdsConnection connection) throws SQLException;
    
    
    //Move a pending update into the row cache at the specified row index
    abstract void storeUpdate(final int rowIndex) throws SQLException;
	
	/**
	 * Get the size of the encoded column description, which is used for
	 * INSERT and UPDATE statements. 
	 * @return int Number of bytes.
	 * @exception ADSException If an error occurs. The exception's SQLErrorCode will contain a reference to the error.
	 */
	int getCellSize() throws SQLException
	{
		// The size must match writeHeader plus writeBody. The header is short 2 + byte 1 + int 4 +
		// int 4 + short 2 = 13 bytes. TYPE_STRING and TYPE_VARCHAR add a 1-byte terminator, and
		// TYPE_NCHAR and TYPE_NVARCHAR add 2. A DATE totals 13 + 10 = 23 bytes.
		if (isLongValue())
			return 13;
		else
			switch (getType())
			{
				case TYPE_STRING:
				case TYPE_VARCHAR:
					return 14 + getValueLength();
				case TYPE_NCHAR:
				case TYPE_NVARCHAR:
					return 15 + getValueLength();
				
				default:
            
                    return 13 + getValueLength();
			}
	}

	
	//Write the encoded column information to the network. This is for INSERT and
	//UPDATE SQL statements.
	void writeHeader(final AdsConnection connection, final int index) throws SQLException
	{
		connection.writeShort((short) index);
		if (isLongValue())
		{
			connection.writeByte((byte) 0);
			connection.writeInt( 0);
		}
		else
		{
			connection.writeByte((byte) getType());
			
			switch (getType())
			{   
				case TYPE_STRING:
				case TYPE_VARCHAR:
                    // The advertised length includes the terminator that writeBody appends.
                    connection.writeInt(getValueLength() + 1);
					break;
					
				case TYPE_NCHAR:
				case TYPE_NVARCHAR:
                    connection.writeInt(getValueLength() + 2);
                    break; 
				default:
                    connection.writeInt( getValueLength());
					break;
            
			}
		}
		
		// These trailing zeros complete the 13-byte header that getCellSize counts.
		connection.writeInt( 0);
		connection.writeShort((short) 0);
	}

	
	//Write the encoded column data to the network. This method is not applicable to
	//longer column types such as Blob and Clob wherein the data is written out
	//into the chunks.
	void writeBody(final AdsConnection connection) throws SQLException
	{
		// No data is sent here for longer data types
		if (!isLongValue())
		{
			
			// The value must precede the terminator so the bytes agree with the length sent in the
			// header.
			writeValue(connection);
			switch (getType())
			{
				case TYPE_STRING:
				case TYPE_VARCHAR:
					connection.writeByte((byte) 0);
					break;
				case TYPE_NCHAR:
				case TYPE_NVARCHAR:
					connection.writeShort((short) 0);
					break;
				default:
					break;
			}
		}
	}
	
	
	/**
	 * Write the encoded column data to the network. This method is not applicable to longer column types such as Blob and Clob wherein the data 
	 * is written out into chunks.
	 * @param connection The Connection associated with the ResultSet.
	 * @param index The index offset this column has into the list of columns .
	 * @return boolean If this column has data to write.
	 * @exception ADSException If an error occurs. The exception's SQLErrorCode will contain a reference to the error.
	 */
	boolean writeIfPresent(final AdsConnection connection, final short index) throws SQLException
	{
		// Nothing is written when there is no pending value. Otherwise this writes an index of 2
		// bytes, a length of 4 bytes, then the value, with no terminator, unlike writeBody.
		if (!hasValue())
			return false;
		else
		{
			connection.writeShort(index);
			if (isLongValue())
				connection.writeInt(0);
			else
			{
				connection.writeInt( getValueLength());
				writeValue(connection);
			}
			return true;
		}
	}
	
	/**
	 * This must equal what writeIfPresent emits, for example 6 + 10 = 16 for a DATE.
	 */
	int getEncodedSize()
	{
		if (!hasValue())
			return 0;
		else if (isLongValue())
			return 6;
		else
			return 6 + getValueLength();
	}
 }

// End of class ColumnBase

/*
 * Base for columns whose data is read as a stream: the row cache holds only each row's length, and
 * a length of zero is treated as null. The scalar getters and setters all throw a conversion
 * error. The plain getString and getObject throw an internal error, because subclasses implement
 * overloads that also take the result set and column number, plus the stream and reader setters.
 * receive fills the length cache from the wire. postUpdate copies an applied update's length into
 * the cache and clears the pending update.
 */
package com.torvilin.jdbc.advantage;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;

abstract class ADSStreamColumn extends ADSAbstractComplexColumn {
	/**
	 * Zero is the null marker for a row here, and isNULL and receive both rely on that.
	 */
	int[] maColumnVals = null;		// array to store length of current rows of data

	ADSStreamColumn(String name, short permission)
		throws SQLException {
		super(name, permission);
		// Two slots, one for insert and one for update, both start as NULL_VALUE.
		maUpdateVals = new Object[2];
		maUpdateVals[INSERT_VAL_INDEX] = NULL_VALUE;
		maUpdateVals[UPDATE_VAL_INDEX] = NULL_VALUE;
	}
	
	int getLength(int row)
		throws SQLException {
		// A pending insert or update takes precedence over the cache, and in that case the row
		// index is not checked.
		if (updated())
			return getUpdateValueLength();
		else {
			checkRow(row);
			return maColumnVals[row];
		}
	}

	boolean isNULL(int row)
		throws SQLException {
		// The insert state is tested before the update state; during an insert, a column that was
		// never set reads as null.
		if (mbInserting)
		{
			if (!mbInserted)
				return true;
			else
				return (maUpdateVals[INSERT_VAL_INDEX] == NULL_VALUE);
		}
		else if( mbUpdated)
			return(maUpdateVals[0] == NULL_VALUE);
		else
			return (maColumnVals[row] == 0 ? true : false);
	}

	void initReceive(int maxRows) {
		miCurrRecvRow = 0;

		// A large enough array is reused; receiving 50 rows after 100 keeps the 100-slot array, so
		// cacheSize still reports 100.
		if (maColumnVals == null || maColumnVals.length < maxRows)
			maColumnVals = new int[maxRows];
	}

	int cacheSize() {
		return maColumnVals == null ? 0 : maColumnVals.length;
	}

	ADSPrimitive getInt(int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	ADSPrimitive getShort(int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	ADSPrimitive getByte(int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	ADSPrimitive getLong(int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	ADSPrimitive getDouble(int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}
	
	byte [] getBytes(int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}
	
	BigDecimal getBigDecimal( int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}
	
	ADSPrimitive getBoolean(int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}
	
	ADSPrimitive getFloat(int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}
	
	/**
	 * These two throw an internal error instead of a conversion error, because stream columns
	 * answer only through the overloads below that receive the result set and column number.
	 */
	String getString(int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
	}

	Object getObject(int row)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
	}

	abstract String getString(ADSResultSet results, int row, int columnNumber)
		throws SQLException;

	abstract ADSInputStream getStream(ADSResultSet results, int row, int columnNumber)
		throws SQLException;

	abstract ADSReader getCharacterStream(ADSResultSet results, int row, int columnNumber)
		throws SQLException;

	abstract Object getObject(ADSResultSet results, int row, int columnNumber)
		throws SQLException;

	void setInt(int value)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	void setShort(short value)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	void setByte(byte value)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	void setLong(long value)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	void setDouble(double value)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	void setFloat(float value)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}
	
	void setBytes(byte x[])
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}
	
	void setBoolean(boolean x)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	void setBigDecimal(BigDecimal bd)
		throws SQLException {
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}
  
	abstract void setCharacterStream(Reader reader, int length)
		throws SQLException;

	abstract void setStream(InputStream stream, int length)
		throws SQLException;

	void receive(ADSComm comm)
		throws SQLException {
		checkReceive();

		// A non-zero flag byte means null: the length is stored as 0 and no int is read.
		if( comm.receiveByte() != 0 ) 
			maColumnVals[miCurrRecvRow] = 0;
		else
			maColumnVals[miCurrRecvRow] = comm.receiveInt();
		miCurrRecvRow++;
	}  
	
	void postUpdate(int row)
		throws SQLException	{
		if( mbUpdated )
		{
			// The row is checked only when an update is pending; otherwise the method does
			// nothing.
			checkRow(row);
			if( updateValueIsNULL() )
				maColumnVals[row] = 0;
			else
				maColumnVals[row] = getUpdateValueLength();
			// The update slot is cleared to null rather than NULL_VALUE, and once mbUpdated is
			// false, getLength reads the cached length again.
			maUpdateVals[UPDATE_VAL_INDEX] = null;
			mbUpdated = false;
		}
	}
}

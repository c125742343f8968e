/*
 * Answers JDBC column metadata questions from the ADSColumn array handed over by the statement,
 * indexing it with the 1-based JDBC column number minus one. Each per-column query first runs
 * checkClosed and then checkColumn, and then reads the column's getType. For timestamp, long and
 * string columns it casts to the matching subclass to read the autoinc or case flag. close nulls
 * the array, and any query after that throws AE_METADATA_CLOSED. Table, schema and catalog names
 * are always empty strings.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

class ADSResultSetMetaData implements ResultSetMetaData {
	/**
	 * A null value here means closed; only close sets it to null, and checkClosed tests for it.
	 */
	private ADSColumn [] mColumns;			// the columns from the parent statement

	ADSResultSetMetaData(ADSColumn [] columns)
		throws SQLException {
		mColumns = columns;
		// A null array is refused with an internal error, so later a null can only mean the
		// metadata was closed.
		if (mColumns == null)
			throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
	}

	/**
	 * Must run before checkColumn, because checkColumn reads mColumns.length and would throw a
	 * NullPointerException on a closed object instead of the closed error.
	 */
	private void checkClosed() throws SQLException {
		if (mColumns == null)
			throw new ADSException("", null, ADSException.AE_METADATA_CLOSED);
	}

	void close() {
		//the metadata of a result set is never closed unless the 
		//result set is closed
		//each of the result set methods protects against the case
		//of a closed result set being referenced
		if( mColumns != null) mColumns = null;	
	}

	public int getColumnCount() throws SQLException {
		checkClosed();
		return mColumns.length;
	}

	/**
	 * Valid indexes are 1 through the column count; with 3 columns, 0 and 4 both throw
	 * AE_INVALID_COLUMN_INDEX.
	 */
	private void checkColumn(int column)
		throws SQLException {
		if (column < 1 || column > mColumns.length)
			throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
	}

	public boolean isAutoIncrement(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		// Timestamp and long columns count as auto-increment only when their autoinc flag is set,
		// AUTOINC columns always do, and every other type returns false. The casts rely on getType
		// matching the column's subclass.
		if (mColumns[column - 1].getType() == ADSColumn.COLUMN_TYPE_TIMESTAMP)			// timestamp
			return ((ADSTimestampColumn)mColumns[column - 1]).getAutoinc();
		else if (mColumns[column - 1].getType() == ADSColumn.COLUMN_TYPE_LONG)		// long
			return ((ADSLongColumn)mColumns[column - 1]).getAutoinc();
		else
			return mColumns[column - 1].getType() == ADSColumn.COLUMN_TYPE_AUTOINC;	// autoinc
	}

	public boolean isCaseSensitive(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		// Only string columns carry a case flag; every other type reports true.
		if (mColumns[column - 1].getType() == ADSColumn.COLUMN_TYPE_STRING)			// char
			return ((ADSStringColumn)mColumns[column - 1]).getCaseSensitive(); 
		else
			return true;
	}

	public boolean isSearchable(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		// Every valid column is reported as searchable.
		return true;
	}

	public boolean isCurrency(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		// curdouble or money
		return (mColumns[column - 1].getType() == ADSColumn.COLUMN_TYPE_CURDOUBLE || 
				mColumns[column - 1].getType() == ADSColumn.COLUMN_TYPE_MONEY);
	}

	public int isNullable(int column) throws SQLException {
		checkClosed();
		checkColumn(column);
		// Maps the column's boolean onto the two JDBC constants, so columnNullableUnknown is never
		// returned.
		return mColumns[column - 1].isNullable() ? columnNullable : columnNoNulls;
	}

	public boolean isSigned(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		
		// Only these numeric types count as signed; AUTOINC, boolean, string, date, time and
		// binary types fall to false.
		switch (mColumns[column - 1].getType()) {
			case ADSColumn.COLUMN_TYPE_SHORT:
			case ADSColumn.COLUMN_TYPE_INT:
			case ADSColumn.COLUMN_TYPE_LONG:
			case ADSColumn.COLUMN_TYPE_DOUBLE:
			case ADSColumn.COLUMN_TYPE_CURDOUBLE:
			case ADSColumn.COLUMN_TYPE_NUMERIC:
			case ADSColumn.COLUMN_TYPE_MONEY:
				return true;
			default:
				return false;
		}
	}

	public int getColumnDisplaySize(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		return mColumns[column - 1].getDisplaySize();
	}

	public String getColumnLabel(int column) throws SQLException {
		checkClosed();
		checkColumn(column);
		// The label is the same as the column name.
		return mColumns[column - 1].getName();
	}

	public String getColumnName(int column) throws SQLException {
		checkClosed();
		checkColumn(column);
		return mColumns[column - 1].getName();
	}

	public String getSchemaName(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		return "";
	}

	public int getPrecision(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		return mColumns[column - 1].getPrecision();
	}

	public int getScale(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		// Scale is the column's decimal count from getDecimal.
		return mColumns[column - 1].getDecimal();
	}

	public String getTableName(int column) throws SQLException {
		checkClosed();
		checkColumn(column);
		return "";
	}

	public String getCatalogName(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		return "";
	}

	public int getColumnType(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		
		// Several engine types share one JDBC type: LONG and AUTOINC give BIGINT, DOUBLE and
		// CURDOUBLE give DOUBLE, and BLOB and IMAGE give LONGVARBINARY. An unlisted type code
		// throws an internal error instead of returning a generic type.
		switch (mColumns[column - 1].getType()) {
			case ADSColumn.COLUMN_TYPE_BOOLEAN:
				return java.sql.Types.BIT;
			case ADSColumn.COLUMN_TYPE_DATE:
				return java.sql.Types.DATE;
			case ADSColumn.COLUMN_TYPE_TIME:
				return java.sql.Types.TIME;
			case ADSColumn.COLUMN_TYPE_TIMESTAMP:
				return java.sql.Types.TIMESTAMP;
			case ADSColumn.COLUMN_TYPE_LONG:
			case ADSColumn.COLUMN_TYPE_AUTOINC:
				return java.sql.Types.BIGINT;
			case ADSColumn.COLUMN_TYPE_SHORT:
				return java.sql.Types.SMALLINT;
			case ADSColumn.COLUMN_TYPE_INT:
				return java.sql.Types.INTEGER;
			case ADSColumn.COLUMN_TYPE_DOUBLE:
			case ADSColumn.COLUMN_TYPE_CURDOUBLE:
				return java.sql.Types.DOUBLE;
			case ADSColumn.COLUMN_TYPE_STRING:
				return java.sql.Types.CHAR;
			case ADSColumn.COLUMN_TYPE_MEMO:
				return java.sql.Types.LONGVARCHAR;
			case ADSColumn.COLUMN_TYPE_BLOB:
			case ADSColumn.COLUMN_TYPE_IMAGE:
				return java.sql.Types.LONGVARBINARY;
			case ADSColumn.COLUMN_TYPE_BYTES:
				return java.sql.Types.BINARY;
			case ADSColumn.COLUMN_TYPE_NUMERIC:
				return java.sql.Types.NUMERIC;
			case ADSColumn.COLUMN_TYPE_MONEY:
				return java.sql.Types.DECIMAL;
			case ADSColumn.COLUMN_TYPE_VARCHAR:
				return java.sql.Types.VARCHAR;
			case ADSColumn.COLUMN_TYPE_VARBINARY:
				return java.sql.Types.VARBINARY;
			default:
				throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
		}
	}

	public String getColumnTypeName(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		
		// Three types split on a flag: a string column is "Char" or "CiChar" by case sensitivity,
		// and a timestamp or long column with autoinc set becomes "ModTime" or "RowVersion". BLOB
		// and IMAGE both report "Blob".
		switch (mColumns[column - 1].getType()) {
			case ADSColumn.COLUMN_TYPE_STRING:
				if (((ADSStringColumn)mColumns[column - 1]).getCaseSensitive())
					return "Char";
				else
					return "CiChar";
			case ADSColumn.COLUMN_TYPE_MEMO:
				return "Memo";
			case ADSColumn.COLUMN_TYPE_BLOB:
				return "Blob";
			case ADSColumn.COLUMN_TYPE_IMAGE:
				return "Blob";
			case ADSColumn.COLUMN_TYPE_DATE:
				return "Date";
			case ADSColumn.COLUMN_TYPE_DOUBLE:
				return "Double";
			case ADSColumn.COLUMN_TYPE_TIMESTAMP:
				if (((ADSTimestampColumn)mColumns[column - 1]).getAutoinc())
					return "ModTime";
				else
					return "Timestamp";
			case ADSColumn.COLUMN_TYPE_SHORT:
				return "Short";
			case ADSColumn.COLUMN_TYPE_INT:
				return "Integer";
			case ADSColumn.COLUMN_TYPE_BOOLEAN:
				return "Logical";
			case ADSColumn.COLUMN_TYPE_NUMERIC:
				return "Numeric";
			case ADSColumn.COLUMN_TYPE_TIME:
				return "Time";
			case ADSColumn.COLUMN_TYPE_AUTOINC:
				return "AutoInc";
			case ADSColumn.COLUMN_TYPE_LONG:
				if (((ADSLongColumn)mColumns[column - 1]).getAutoinc())
					return "RowVersion";
				else
					return "Long";
			case ADSColumn.COLUMN_TYPE_CURDOUBLE:
				return "CurDouble";
			case ADSColumn.COLUMN_TYPE_MONEY:
				return "Money";
			case ADSColumn.COLUMN_TYPE_BYTES:
				return "Raw";
			case ADSColumn.COLUMN_TYPE_VARCHAR:
				return "VarChar";
			case ADSColumn.COLUMN_TYPE_VARBINARY:
				return "VarBinary";
			default:
				throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
		}
	}

	public boolean isReadOnly(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		// Uses the same test as isAutoIncrement, so exactly the columns the server fills in are
		// read-only.
		if (mColumns[column - 1].getType() == ADSColumn.COLUMN_TYPE_TIMESTAMP)			// timestamp
			return ((ADSTimestampColumn)mColumns[column - 1]).getAutoinc();
		else if (mColumns[column - 1].getType() == ADSColumn.COLUMN_TYPE_LONG)		// long
			return ((ADSLongColumn)mColumns[column - 1]).getAutoinc();
		else
			return mColumns[column - 1].getType() == ADSColumn.COLUMN_TYPE_AUTOINC;	// autoinc
	}

	public boolean isWritable(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		// isReadOnly runs its own closed and index checks again before answering.
		return !isReadOnly(column);		// autoinc, and server-set timestamp or long
	}

	public boolean isDefinitelyWritable(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		// Decided from the column's insert and update permissions, not from its type.
		return mColumns[column - 1].allowInsert() || mColumns[column - 1].allowUpdate();
	}  

	/**
	 * @see java.sql.ResultSetMetaData#getColumnClassName(int)
	 */
	public String getColumnClassName(int column) throws SQLException {
		checkClosed();
		checkColumn(column);

		// Each name is the class that getObject returns, such as "java.lang.Integer". Byte arrays
		// give "[B" and dates give "java.sql.Date".
		switch (mColumns[column - 1].getType()) {
			case ADSColumn.COLUMN_TYPE_BOOLEAN:
				return Boolean.class.getName();
			case ADSColumn.COLUMN_TYPE_DATE:
				return new java.sql.Date(0).getClass().getName();
			case ADSColumn.COLUMN_TYPE_TIME:
				return new java.sql.Time(0).getClass().getName();
			case ADSColumn.COLUMN_TYPE_TIMESTAMP:
				return new Timestamp(0).getClass().getName();
			case ADSColumn.COLUMN_TYPE_LONG:
				return Long.class.getName();
			case ADSColumn.COLUMN_TYPE_AUTOINC:
				return Long.class.getName();
			case ADSColumn.COLUMN_TYPE_SHORT:
				// SHORT reports java.lang.Integer, which matches ADSShortColumn.getObject wrapping
				// its value in an Integer.
				return Integer.class.getName();
			case ADSColumn.COLUMN_TYPE_INT:
				return Integer.class.getName();
			case ADSColumn.COLUMN_TYPE_DOUBLE:
				return Double.class.getName();
			case ADSColumn.COLUMN_TYPE_CURDOUBLE:
				return Double.class.getName();
			case ADSColumn.COLUMN_TYPE_STRING:
				return String.valueOf(' ').getClass().getName();
			case ADSColumn.COLUMN_TYPE_MEMO:
				return String.valueOf(' ').getClass().getName();
			case ADSColumn.COLUMN_TYPE_BLOB:
				// The class name of a byte array is "[B", and all four binary types return it.
				return (new byte[1]).getClass().getName();
			case ADSColumn.COLUMN_TYPE_IMAGE:
				return (new byte[1]).getClass().getName();
			case ADSColumn.COLUMN_TYPE_BYTES:
				return (new byte[1]).getClass().getName();
			case ADSColumn.COLUMN_TYPE_VARCHAR:
				return String.valueOf(' ').getClass().getName();
			case ADSColumn.COLUMN_TYPE_VARBINARY:
				return (new byte[1]).getClass().getName();
			case ADSColumn.COLUMN_TYPE_NUMERIC:
				return BigDecimal.valueOf(0).getClass().getName();
			case ADSColumn.COLUMN_TYPE_MONEY:
				return BigDecimal.valueOf(0).getClass().getName();
			default:
				throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
		}
	}

    /**
     * Both Wrapper methods always throw, with SQLState "0A000".
     */
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new ADSException("Wrapper.unwrap is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw new ADSException("Wrapper.isWrapperFor is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }
}

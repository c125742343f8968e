package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Answers JDBC metadata from the column objects, based on each column's numeric type code.
 */
class ADSResultSetMetaData implements ResultSetMetaData {
	private ADSColumn [] mColumns;			// the columns from the parent statement

	ADSResultSetMetaData(ADSColumn [] columns)
		throws SQLException {
		mColumns = columns;
		// Null is refused here, so a null mColumns later can only mean close was called.
		if (mColumns == null)
			throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
	}

	private void checkClosed() throws SQLException {
		if (mColumns == null)
			throw new ADSException("", null, ADSException.AE_METADATA_CLOSED);
	}

	/**
	 * After this, every public method fails in checkClosed with 5441.
	 */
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
	 * Columns are 1-based as in JDBC. The valid range is 1 to the column count, and each column is
	 * stored at index column - 1.
	 */
	private void checkColumn(int column)
		throws SQLException {
		if (column < 1 || column > mColumns.length)
			throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
	}

	/**
	 * Timestamp and long columns count only when their autoinc flag is set. isReadOnly applies the
	 * same rule, so keep the two in step.
	 */
	public boolean isAutoIncrement(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		if (mColumns[column - 1].getType() == 14)			// timestamp
			return ((ADSTimestampColumn)mColumns[column - 1]).getAutoinc();
		else if (mColumns[column - 1].getType() == 19)		// long
			return ((ADSLongColumn)mColumns[column - 1]).getAutoinc();
		else
			return mColumns[column - 1].getType() == 15;	// autoinc
	}

	public boolean isCaseSensitive(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		// Only char columns carry a case flag, and every other type reports true.
		if (mColumns[column - 1].getType() == 4)			// char
			return ((ADSStringColumn)mColumns[column - 1]).getCaseSensitive(); 
		else
			return true;
	}

	public boolean isSearchable(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		return true;
	}

	public boolean isCurrency(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		// curdouble or money
		return (mColumns[column - 1].getType() == 17 || 
				mColumns[column - 1].getType() == 18);
	}

	public int isNullable(int column) throws SQLException {
		checkClosed();
		checkColumn(column);
		return mColumns[column - 1].isNullable() ? columnNullable : columnNoNulls;
	}

	public boolean isSigned(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		
		// Short, integer, long, double, curdouble, numeric and money are signed. Autoinc (15) is
		// not listed, so it reports false.
		switch (mColumns[column - 1].getType()) {
			case 12:
			case 11:
			case 19:
			case 10:
			case 17:
			case 2:
			case 18:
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

	/**
	 * The label and the name are the same, because no alias is kept.
	 */
	public String getColumnLabel(int column) throws SQLException {
		checkClosed();
		checkColumn(column);
		return mColumns[column - 1].getName();
	}

	public String getColumnName(int column) throws SQLException {
		checkClosed();
		checkColumn(column);
		return mColumns[column - 1].getName();
	}

	/**
	 * Schema, table and catalog are not tracked and always come back empty.
	 */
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
		
		// An unknown type code throws 5400. getColumnTypeName and getColumnClassName handle the
		// same set of codes.
		switch (mColumns[column - 1].getType()) {
			case 1:
				return java.sql.Types.BIT;
			case 3:
				return java.sql.Types.DATE;
			case 13:
				return java.sql.Types.TIME;
			case 14:
				return java.sql.Types.TIMESTAMP;
			case 19:
			case 15:
				return java.sql.Types.BIGINT;
			case 12:
				return java.sql.Types.SMALLINT;
			case 11:
				return java.sql.Types.INTEGER;
			case 10:
			case 17:
				return java.sql.Types.DOUBLE;
			case 4:
				return java.sql.Types.CHAR;
			case 5:
				return java.sql.Types.LONGVARCHAR;
			case 6:
			case 7:
				return java.sql.Types.LONGVARBINARY;
			case 16:
				return java.sql.Types.BINARY;
			case 2:
				return java.sql.Types.NUMERIC;
			case 18:
				return java.sql.Types.DECIMAL;
			case 23:
				return java.sql.Types.VARCHAR;
			case 24:
				return java.sql.Types.VARBINARY;
			default:
				throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
		}
	}

	public String getColumnTypeName(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		
		switch (mColumns[column - 1].getType()) {
			case 4:
				if (((ADSStringColumn)mColumns[column - 1]).getCaseSensitive())
					return "Char";
				else
					return "CiChar";
			case 5:
				return "Memo";
			case 6:
				return "Blob";
			case 7:
				return "Blob";
			case 3:
				return "Date";
			case 10:
				return "Double";
			case 14:
				// ModTime and RowVersion are the autoinc variants of timestamp and long.
				if (((ADSTimestampColumn)mColumns[column - 1]).getAutoinc())
					return "ModTime";
				else
					return "Timestamp";
			case 12:
				return "Short";
			case 11:
				return "Integer";
			case 1:
				return "Logical";
			case 2:
				return "Numeric";
			case 13:
				return "Time";
			case 15:
				return "AutoInc";
			case 19:
				if (((ADSLongColumn)mColumns[column - 1]).getAutoinc())
					return "RowVersion";
				else
					return "Long";
			case 17:
				return "CurDouble";
			case 18:
				return "Money";
			case 16:
				return "Raw";
			case 23:
				return "VarChar";
			case 24:
				return "VarBinary";
			default:
				throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
		}
	}

	public boolean isReadOnly(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		if (mColumns[column - 1].getType() == 14)			// timestamp
			return ((ADSTimestampColumn)mColumns[column - 1]).getAutoinc();
		else if (mColumns[column - 1].getType() == 19)		// long
			return ((ADSLongColumn)mColumns[column - 1]).getAutoinc();
		else
			return mColumns[column - 1].getType() == 15;	// autoinc
	}

	public boolean isWritable(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
		return !isReadOnly(column);		// autoinc, and server-set timestamp or long
	}

	/**
	 * This is true when the column accepts either inserts or updates.
	 */
	public boolean isDefinitelyWritable(int column) 
		throws SQLException {
		checkClosed();
		checkColumn(column);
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
			case 1:
				return Boolean.class.getName();
			case 3:
				java.sql.Date dt = new java.sql.Date((long) 0);
				return dt.getClass().getName();
			case 13:
				java.sql.Time tm = new java.sql.Time((long) 0);
				return tm.getClass().getName();
			case 14:
				Timestamp ts = new Timestamp((long) 0);
				return ts.getClass().getName();
			case 19:
				return Long.class.getName();
			case 15:
				return Long.class.getName();
			case 12:
				return Integer.class.getName();
			case 11:
				return Integer.class.getName();
			case 10:
				return Double.class.getName();
			case 17:
				return Double.class.getName();
			case 4:
				return String.valueOf(' ').getClass().getName();
			case 5:
				return String.valueOf(' ').getClass().getName();
			case 6:
				return (new byte[1]).getClass().getName();
			case 7:
				return (new byte[1]).getClass().getName();
			case 16:
				return (new byte[1]).getClass().getName();
			case 23:
				return String.valueOf(' ').getClass().getName();
			case 24:
				return (new byte[1]).getClass().getName();
			case 2:
				return BigDecimal.valueOf(0).getClass().getName();
			case 18:
				return BigDecimal.valueOf(0).getClass().getName();
			default:
				throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
		}
	}

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new ADSException("Wrapper.unwrap is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw new ADSException("Wrapper.isWrapperFor is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }
}

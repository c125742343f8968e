/*
 * Answers JDBC result-set metadata questions from an array of column objects. It maps each
 * column's type code to a JDBC type, a server type name and a Java class name. Each per-column
 * method calls checkOpen and then checkColumn with a 1-based index before reading the array. close
 * nulls the array, so later calls raise AE_METADATA_CLOSED. Timestamp and long columns carry an
 * autoinc flag that makes them ModTime and RowVersion columns for isAutoIncrement, isReadOnly and
 * getColumnTypeName.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

class ADSResultSetMetaData implements ResultSetMetaData {

    /**
     * Shared with the creator rather than copied; null once close has run.
     */
    private ColumnBase[] columns;

    /**
     * A null array is refused here, so a null columns field always means the object was closed.
     */
    ADSResultSetMetaData(ColumnBase[] columns) throws SQLException {
        this.columns = columns;
        if(this.columns == null)
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
    }

    /**
     * Must run before checkColumn, which reads columns.length.
     */
    private void checkOpen() throws SQLException {
        if(columns == null)
            throw new ADSException("", null, ADSException.AE_METADATA_CLOSED);
    }

    void close() {
        columns = null;
    }

    public int getColumnCount() throws SQLException {
        checkOpen();
        return columns.length;
    }

    /**
     * Indexes are 1-based: with 4 columns, 1 to 4 are valid, while 0 or 5 raise
     * AE_INVALID_COLUMN_INDEX.
     */
    private void checkColumn(int column) throws SQLException {
        if(column < 1 || column > columns.length)
            throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
    }

    /**
     * True for AutoInc columns and for timestamp or long columns whose autoinc flag is set; every
     * other type reports false.
     */
    public boolean isAutoIncrement(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        if(columns[column -1].getType() == ColumnBase.TYPE_TIMESTAMP)
            return ((DateTimeColumn) columns[column -1]).isAutoinc(); // ModTime column
        else if(columns[column -1].getType() == ColumnBase.TYPE_LONG)
            return ((LongField) columns[column -1]).isAutoinc(); // RowVersion column
        return columns[column -1].getType() == ColumnBase.TYPE_AUTOINC;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        // Reports the StringColumn isCaseSensitive flag, which getColumnTypeName also uses to choose
        // between "Char" and "CiChar". Non-string types are always reported as case sensitive.
        if(columns[column -1].getType() == ColumnBase.TYPE_STRING)
            return ((StringColumn) columns[column -1]).isCaseSensitive();
        return true;
    }

    /**
     * Every column is reported as searchable.
     */
    public boolean isSearchable(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return true;
    }

    /**
     * Only CurDouble and Money columns count as currency.
     */
    public boolean isCurrency(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].getType() == ColumnBase.TYPE_CURDOUBLE ||
            columns[column -1].getType() == ColumnBase.TYPE_MONEY;
    }

    /**
     * Derived from isNullable on the column.
     */
    public int isNullable(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].isNullable() ?
            ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
    }

    /**
     * AutoInc is not listed, so it reports false even though getColumnType maps it to BIGINT.
     * Boolean, string, date and binary types also report false.
     */
    public boolean isSigned(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        switch(columns[column -1].getType()) {
            case ColumnBase.TYPE_NUMERIC:
            case ColumnBase.TYPE_DOUBLE:
            case ColumnBase.TYPE_INTEGER:
            case ColumnBase.TYPE_SHORT:
            case ColumnBase.TYPE_CURDOUBLE:
            case ColumnBase.TYPE_MONEY:
            case ColumnBase.TYPE_LONG:
                return true;
            default:
                return false;
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].getDisplaySize();
    }

    /**
     * The label is the same as the column name.
     */
    public String getColumnLabel(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].getColumnName();
    }


    public String getColumnName(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].getColumnName();
    }

    public String getSchemaName(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        // Schemas are not reported.
        return "";
    }

    /**
     * Precision and scale come straight from the column object.
     */
    public int getPrecision(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].getPrecision();
    }

    public int getScale(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].getScale();
    }

    public String getTableName(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        // Table names are not reported.
        return "";
    }

    public String getCatalogName(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        // Catalogs are not reported.
        return "";
    }

    /**
     * Several server types share one JDBC type. Blob and Image both give LONGVARBINARY, CurDouble
     * gives DOUBLE, and AutoInc and Long give BIGINT. An unlisted type code raises
     * AE_INTERNAL_ERROR rather than returning a general type.
     */
    public int getColumnType(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        // cases are the server's field type codes
        switch(columns[column -1].getType()) {
            case ColumnBase.TYPE_BOOLEAN:
                return Types.BIT;
            case ColumnBase.TYPE_NUMERIC:
                return Types.NUMERIC;
            case ColumnBase.TYPE_DATE:
                return Types.DATE;
            case ColumnBase.TYPE_STRING:
                return Types.CHAR;
            case ColumnBase.TYPE_MEMO:
                return Types.LONGVARCHAR;
            case ColumnBase.TYPE_BLOB:
                return Types.LONGVARBINARY;
            case ColumnBase.TYPE_IMAGE:
                return Types.LONGVARBINARY;
            case ColumnBase.TYPE_DOUBLE:
                return Types.DOUBLE;
            case ColumnBase.TYPE_INTEGER:
                return Types.INTEGER;
            case ColumnBase.TYPE_SHORT:
                return Types.SMALLINT;
            case ColumnBase.TYPE_TIME:
                return Types.TIME;
            case ColumnBase.TYPE_TIMESTAMP:
                return Types.TIMESTAMP;
            case ColumnBase.TYPE_AUTOINC:
                return Types.BIGINT;
            case ColumnBase.TYPE_RAW:
                return Types.BINARY;
            case ColumnBase.TYPE_CURDOUBLE:
                return Types.DOUBLE;
            case ColumnBase.TYPE_MONEY:
                return Types.DECIMAL;
            case ColumnBase.TYPE_LONG:
                return Types.BIGINT;
            case ColumnBase.TYPE_VARCHAR:
                return Types.VARCHAR;
            case ColumnBase.TYPE_VARBINARY:
                return Types.VARBINARY;
            case ColumnBase.TYPE_NCHAR:
                return Types.CHAR;
            case ColumnBase.TYPE_NVARCHAR:
                return Types.VARCHAR;
            case ColumnBase.TYPE_NMEMO:
                return Types.LONGVARCHAR;
            default:
                throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }

    /**
     * Gives the server's name for the type, splitting cases that getColumnType merges. A string
     * column is Char or CiChar depending on its case flag, a timestamp is ModTime when its autoinc
     * flag is set, and a long is RowVersion when its autoinc flag is set. Blob and Image both
     * report Blob.
     */
    public String getColumnTypeName(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        switch(columns[column -1].getType()) {
            case ColumnBase.TYPE_BOOLEAN:
                return "Logical";
            case ColumnBase.TYPE_NUMERIC:
                return "Numeric";
            case ColumnBase.TYPE_DATE:
                return "Date";
            case ColumnBase.TYPE_STRING:
                if(((StringColumn) columns[column -1]).isCaseSensitive())
                    return "Char";
                else
                    return "CiChar";
            case ColumnBase.TYPE_MEMO:
                return "Memo";
            case ColumnBase.TYPE_BLOB:
                return "Blob";
            case ColumnBase.TYPE_IMAGE:
                return "Blob";
            case ColumnBase.TYPE_DOUBLE:
                return "Double";
            case ColumnBase.TYPE_INTEGER:
                return "Integer";
            case ColumnBase.TYPE_SHORT:
                return "Short";
            case ColumnBase.TYPE_TIME:
                return "Time";
            case ColumnBase.TYPE_TIMESTAMP:
                if(((DateTimeColumn) columns[column -1]).isAutoinc())
                    return "ModTime";
                else
                    return "Timestamp";
            case ColumnBase.TYPE_AUTOINC:
                return "AutoInc";
            case ColumnBase.TYPE_RAW:
                return "Raw";
            case ColumnBase.TYPE_CURDOUBLE:
                return "CurDouble";
            case ColumnBase.TYPE_MONEY:
                return "Money";
            case ColumnBase.TYPE_LONG:
                if(((LongField) columns[column -1]).isAutoinc())
                    return "RowVersion";
                else
                    return "Long";
            case ColumnBase.TYPE_VARCHAR:
                return "VarChar";
            case ColumnBase.TYPE_VARBINARY:
                return "VarBinary";
            case ColumnBase.TYPE_NCHAR:
                return "NChar";
            case ColumnBase.TYPE_NVARCHAR:
                return "NVarChar";
            case ColumnBase.TYPE_NMEMO:
                return "NMemo";
            default:
                throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }

    public boolean isReadOnly(int column) throws SQLException {
        // ModTime, RowVersion and AutoInc columns are read only.
        checkOpen();
        checkColumn(column);
        // Uses the same test as isAutoIncrement.
        if(columns[column -1].getType() == ColumnBase.TYPE_TIMESTAMP)
            return ((DateTimeColumn) columns[column -1]).isAutoinc(); // ModTime column
        else if(columns[column -1].getType() == ColumnBase.TYPE_LONG)
            return ((LongField) columns[column -1]).isAutoinc(); // RowVersion column
        return columns[column -1].getType() == ColumnBase.TYPE_AUTOINC;

    }

    /**
     * Only AutoInc columns report false. The autoinc flag of timestamp and long columns is not
     * consulted here, so ModTime and RowVersion columns report true.
     */
    public boolean isWritable(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].getType() != ColumnBase.TYPE_AUTOINC;

    }

    /**
     * True when the column object reports itself insertable or updatable.
     */
    public boolean isDefinitelyWritable(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].isInsertable() ||
            columns[column -1].isUpdatable();
    }


    /**
     * Names come from class literals or sample instances. NUMERIC and MONEY give
     * java.math.BigDecimal, DATE gives java.sql.Date, and the byte array types give "[B". Short
     * columns report java.lang.Integer, and AutoInc and Long columns report java.lang.Long.
     */
    public String getColumnClassName(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        // Get the class name for types we support.
        switch(columns[column -1].getType()) {
            case ColumnBase.TYPE_BOOLEAN:
                return Boolean.class.getName();
            case ColumnBase.TYPE_NUMERIC:
                return BigDecimal.valueOf(0L).getClass().getName();
            case ColumnBase.TYPE_DATE:
                return new Date(0L).getClass().getName();
            case ColumnBase.TYPE_STRING:
                return String.valueOf(' ').getClass().getName();
            case ColumnBase.TYPE_MEMO:
                return String.valueOf(' ').getClass().getName();
            case ColumnBase.TYPE_BLOB:
                return new byte[1].getClass().getName();
            case ColumnBase.TYPE_IMAGE:
                return new byte[1].getClass().getName();
            case ColumnBase.TYPE_DOUBLE:
                return Double.class.getName();
            case ColumnBase.TYPE_INTEGER:
                return Integer.class.getName();
            case ColumnBase.TYPE_SHORT:
                return Integer.class.getName();
            case ColumnBase.TYPE_TIME:
                return new Time(0L).getClass().getName();
            case ColumnBase.TYPE_TIMESTAMP:
                return new Timestamp(0L).getClass().getName();
            case ColumnBase.TYPE_AUTOINC:
                return Long.class.getName();
            case ColumnBase.TYPE_RAW:
                return new byte[1].getClass().getName();
            case ColumnBase.TYPE_CURDOUBLE:
                return Double.class.getName();
            case ColumnBase.TYPE_MONEY:
                return BigDecimal.valueOf(0L).getClass().getName();
            case ColumnBase.TYPE_LONG:
                return Long.class.getName();
            case ColumnBase.TYPE_VARCHAR:
            case ColumnBase.TYPE_NCHAR:
            case ColumnBase.TYPE_NVARCHAR:
            case ColumnBase.TYPE_NMEMO:
                return String.valueOf(' ').getClass().getName();
            case ColumnBase.TYPE_VARBINARY:
                return new byte[1].getClass().getName();
            default:
                throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }


}

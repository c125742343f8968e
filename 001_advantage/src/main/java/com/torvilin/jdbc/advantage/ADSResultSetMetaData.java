package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Column metadata read directly from the column descriptors given at construction. Column indexes
 * are 1-based.
 */
class ADSResultSetMetaData implements ResultSetMetaData {

    private ColumnBase[] columns;

    /**
     * Null descriptors throw immediately, so a null columns array later only means close() was
     * called.
     */
    ADSResultSetMetaData(ColumnBase[] columns) throws SQLException {
        this.columns = columns;
        if(this.columns == null)
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
    }

    private void checkOpen() throws SQLException {
        if(columns == null)
            throw new ADSException("", null, ADSException.AE_METADATA_CLOSED);
    }

    /**
     * After this, every method throws 5441 through checkOpen.
     */
    void close() {
        columns = null;
    }

    public int getColumnCount() throws SQLException {
        checkOpen();
        return columns.length;
    }

    /**
     * Accepts 1 to columns.length. For example, with three columns both 0 and 4 throw 5429.
     */
    private void checkColumn(int column) throws SQLException {
        if(column < 1 || column > columns.length)
            throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
    }

    /**
     * Same rule as isReadOnly: true for ModTime, RowVersion and AutoInc columns.
     */
    public boolean isAutoIncrement(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        if(columns[column -1].getType() == 14)
            return ((DateTimeColumn) columns[column -1]).isAutoinc(); // ModTime column
        else if(columns[column -1].getType() == 19)
            return ((LongField) columns[column -1]).isAutoinc(); // RowVersion column
        return columns[column -1].getType() == 15;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        // Reports the StringColumn isCaseSensitive flag, which getColumnTypeName also uses to choose
        // between "Char" and "CiChar". Non-string types are always reported as case sensitive.
        if(columns[column -1].getType() == 4)
            return ((StringColumn) columns[column -1]).isCaseSensitive();
        return true;
    }

    public boolean isSearchable(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return true;
    }

    public boolean isCurrency(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].getType() == 17 ||
            columns[column -1].getType() == 18;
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

    public boolean isSigned(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        switch(columns[column -1].getType()) {
            case 2:
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19:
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
     * Same value as getColumnName.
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
     * Several codes share a JDBC type: 6 and 7 map to LONGVARBINARY, 10 and 17 to DOUBLE, 15 and
     * 19 to BIGINT, and 4 and 26 to CHAR. Unknown codes throw 5400.
     */
    public int getColumnType(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        // cases are the server's field type codes
        switch(columns[column -1].getType()) {
            case 1:
                return Types.BIT;
            case 2:
                return Types.NUMERIC;
            case 3:
                return Types.DATE;
            case 4:
                return Types.CHAR;
            case 5:
                return Types.LONGVARCHAR;
            case 6:
                return Types.LONGVARBINARY;
            case 7:
                return Types.LONGVARBINARY;
            case 10:
                return Types.DOUBLE;
            case 11:
                return Types.INTEGER;
            case 12:
                return Types.SMALLINT;
            case 13:
                return Types.TIME;
            case 14:
                return Types.TIMESTAMP;
            case 15:
                return Types.BIGINT;
            case 16:
                return Types.BINARY;
            case 17:
                return Types.DOUBLE;
            case 18:
                return Types.DECIMAL;
            case 19:
                return Types.BIGINT;
            case 23:
                return Types.VARCHAR;
            case 24:
                return Types.VARBINARY;
            case 26:
                return Types.CHAR;
            case 27:
                return Types.VARCHAR;
            case 28:
                return Types.LONGVARCHAR;
            default:
                throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }

    public String getColumnTypeName(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        // Codes 4, 14 and 19 each have two names, chosen by a flag on the column. Unknown codes
        // throw 5400.
        switch(columns[column -1].getType()) {
            case 1:
                return "Logical";
            case 2:
                return "Numeric";
            case 3:
                return "Date";
            case 4:
                if(((StringColumn) columns[column -1]).isCaseSensitive())
                    return "Char";
                else
                    return "CiChar";
            case 5:
                return "Memo";
            case 6:
                return "Blob";
            case 7:
                return "Blob";
            case 10:
                return "Double";
            case 11:
                return "Integer";
            case 12:
                return "Short";
            case 13:
                return "Time";
            case 14:
                if(((DateTimeColumn) columns[column -1]).isAutoinc())
                    return "ModTime";
                else
                    return "Timestamp";
            case 15:
                return "AutoInc";
            case 16:
                return "Raw";
            case 17:
                return "CurDouble";
            case 18:
                return "Money";
            case 19:
                if(((LongField) columns[column -1]).isAutoinc())
                    return "RowVersion";
                else
                    return "Long";
            case 23:
                return "VarChar";
            case 24:
                return "VarBinary";
            case 26:
                return "NChar";
            case 27:
                return "NVarChar";
            case 28:
                return "NMemo";
            default:
                throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }

    public boolean isReadOnly(int column) throws SQLException {
        // ModTime, RowVersion and AutoInc columns are read only.
        checkOpen();
        checkColumn(column);
        if(columns[column -1].getType() == 14)
            return ((DateTimeColumn) columns[column -1]).isAutoinc(); // ModTime column
        else if(columns[column -1].getType() == 19)
            return ((LongField) columns[column -1]).isAutoinc(); // RowVersion column
        return columns[column -1].getType() == 15;

    }

    /**
     * Only AutoInc columns are excluded, so this does not simply mirror isReadOnly.
     */
    public boolean isWritable(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].getType() != 15;

    }

    /**
     * True when the column allows either insert or update.
     */
    public boolean isDefinitelyWritable(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        return columns[column -1].isInsertable() ||
            columns[column -1].isUpdatable();
    }


    public String getColumnClassName(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        // Get the class name for types we support.
        switch(columns[column -1].getType()) {
            case 1:
                return Boolean.class.getName();
            case 2:
                return BigDecimal.valueOf(0L).getClass().getName();
            case 3:
                return new Date(0L).getClass().getName();
            case 4:
                return String.valueOf(' ').getClass().getName();
            case 5:
                return String.valueOf(' ').getClass().getName();
            case 6:
                return new byte[1].getClass().getName();
            case 7:
                return new byte[1].getClass().getName();
            case 10:
                return Double.class.getName();
            case 11:
                return Integer.class.getName();
            case 12:
                return Integer.class.getName();
            case 13:
                return new Time(0L).getClass().getName();
            case 14:
                return new Timestamp(0L).getClass().getName();
            case 15:
                return Long.class.getName();
            case 16:
                return new byte[1].getClass().getName();
            case 17:
                return Double.class.getName();
            case 18:
                return BigDecimal.valueOf(0L).getClass().getName();
            case 19:
                return Long.class.getName();
            case 23:
            case 26:
            case 27:
            case 28:
                return String.valueOf(' ').getClass().getName();
            case 24:
                return new byte[1].getClass().getName();
            default:
                throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }


}

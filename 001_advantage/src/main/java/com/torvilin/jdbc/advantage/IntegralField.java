/*
 * Shared base for integer columns: fetched rows are cached as longs in rowValues, and slots[0] and
 * slots[1] hold the pending insert and update values. A null is stored as nullMarker, which this
 * class never assigns, so subclasses supply it. Getters check isNullAt, then read through getLong
 * and convert with ColumnBase helpers. Setters reach storeLong, which rejects the marker value,
 * and storeUpdate moves an accepted update into the cache.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Common superclass of the integer columns; values are held as longs.
 */
abstract class IntegralField extends ColumnBase {

    IntegralField(String columnName, short fieldType) throws SQLException {
        super(columnName, fieldType);
        // Slot 0 serves insert mode and slot 1 updates; size starts at 8 and is the width both
        // length methods report.
        slots=new long[2];
        size=8;
    }

    /**
     * Grows the array only when it is too small, so an earlier larger cache is kept; filledCount
     * restarts at 0 for the next readValue.
     */
    void resetCache(int cacheSize) {
        filledCount = 0;
        if(rowValues == null || rowValues.length < cacheSize)
            rowValues = new long[cacheSize];
    }

    int getCacheSize() {
        return (rowValues == null) ? 0 : rowValues.length;
    }

    /**
     * Returns the same width for every row, whatever the index and whether the cell is null.
     */
    int getWireLength(int index) {
        return size;
    }

    protected int getValueLength() {
        return size;
    }

    /**
     * Returns true when the pending slot for the current mode equals nullMarker; it does not check
     * insertValueSet.
     */
    protected boolean isLongValue() {
        if (inInsertMode) {
            if (slots[0] == nullMarker) {
                return true;
            }
        } else {
            if (slots[1] == nullMarker) {
                return true;
            }
        }
           return false;
    }

    int getScale() {
        return 0;
    }

    boolean isNullAt(int row) throws SQLException {
        getCellForRead(row);

        long value;

        // In insert mode, a cell with nothing stored yet (insertValueSet false) reads as null.
        // Otherwise updateValueSet decides between slot 1 and the cached row.
        if (inInsertMode) {
            if (!insertValueSet) {
                return true;
            }
            value = slots[0];
            return (value == nullMarker);
        }
        if (!updateValueSet) {
            value=rowValues[row];
            return (value == nullMarker);
        }

        value = slots[1];

        return (value == nullMarker);
    }

    /**
     * Returns nullMarker itself for a null cell, so callers test isNullAt first.
     */
    long getLong(int row) throws SQLException {
        getCellForRead(row);

        if (inInsertMode) {
            return slots[0];
        }
        if (!updateValueSet) {
            return rowValues[row];
        }
        return slots[1];
    }

    /**
     * Returns a Variant with a one-byte value set.
     */
    ColumnValue getByteValue(int row) throws SQLException {
        // Like the other get*Value methods, returns null for a null cell instead of a ColumnValue.
        if (isNullAt(row)) {
            return null;
        }
        long value = getLong(row);
        return ColumnValue.of(ColumnBase.longToByte(value));
    }
    /**
     * Returns a Variant with a two-byte value set.
     */
    ColumnValue getShortValue(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        long value = getLong(row);
        return ColumnValue.of(ColumnBase.longToShort(value));
    }
    /**
     * Returns a Variant with a four-byte value set.
     */
    ColumnValue getIntValue(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        long value = getLong(row);

        return ColumnValue.of(ColumnBase.longToInt(value));
    }
    /**
     * Returns a Variant with an eight-byte value set.
     */
    ColumnValue getLongValue(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        long value = getLong(row);

        return ColumnValue.of(value);
    }
    /**
     * Returns a Variant with a float (four-byte) value set.
     */
    ColumnValue getFloatValue(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        long value = getLong(row);
        return ColumnValue.of(ColumnBase.longToFloat(value));
    }
    /**
     * Returns a Variant with a double (eight-byte) value set.
     */
    ColumnValue getDoubleValue(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        // Casting to double rounds longs above 2^53: 9007199254740993 becomes 9007199254740992.0.
        return ColumnValue.of((double)getLong(row));
    }
    /**
     * Returns the value as a BigDecimal.
     */
    BigDecimal getDecimal(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        long value = getLong(row);
        // BigDecimal.valueOf(long) is exact with scale 0, so 42 gives 42.
        return BigDecimal.valueOf(value);
    }

    /**
     * Returns a Variant with an Advantage boolean value set.
     */
    ColumnValue getBooleanValue(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        long value = getLong(row);
        return ColumnValue.of(ColumnBase.isNonZeroLong(value));
    }

    String getString(int row) throws SQLException {
        if (isNullAt(row)) {
            return null;
        }
        // Plain decimal text, so -42 gives "-42".
        return Long.toString(getLong(row));
    }
    byte[] getBytes(int row) throws SQLException {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    void setBytes(byte[] value) throws SQLException{
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }
    /**
     * Checks write permission first; a value equal to nullMarker is refused as out of range,
     * because it would read back as null.
     */
    void storeLong(long value) throws SQLException {
        checkWritePermission();
        if (value == nullMarker) {
            throw new ADSException(new StringBuffer().append(
                            "The value is out of range for column: ").
                            append(getColumnName()).append(". ").
                            toString(), null, ADSException.AE_INVALID_VALUE);
        }
        if (inInsertMode) {
            slots[0] = value;
            insertValueSet = true;
        } else {
            slots[1] = value;
            updateValueSet = true;
        }
    }

    void setBoolean(boolean value) throws SQLException {
        storeLong(ColumnBase.booleanToByte(value));
    }

    /**
     * A non-nullable column throws; otherwise nullMarker goes into the mode's slot and the flag is
     * set, so isNullAt sees null and not unset.
     */
    void setNull() throws SQLException {
        checkWritePermission();
        if (!nullable) {
            throw new ADSException(new StringBuffer()
                            .append("Column: ")
                            .append(getColumnName())
                            .append(".")
                            .toString(), null, ADSException.AE_COLUMN_NOT_NULLABLE);
        }
        if (inInsertMode) {
            slots[0] = nullMarker;
            insertValueSet = true;
        } else {
            slots[1] = nullMarker;
            updateValueSet = true;
        }
    }

    /**
     * Copies a pending update into the cached row and clears the flag; it does nothing when no
     * update is pending.
     */
    void storeUpdate(int row) throws SQLException {
        if (updateValueSet) {
            getCellForRead(row);
            rowValues[row] = slots[1];
            updateValueSet = false;
        }
    }

    /**
     * The sentinel that marks a null cell; storeLong refuses it as a real value.
     */
    long nullMarker;
    /**
     * Data array for row cell values.
     */
    protected long[] rowValues = null;

    /**
     * Storage for single insertions.
     */
    protected long[] slots;

    /** Number of bytes in marshaled data.*/
    int size;
}

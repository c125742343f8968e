/*
 * Maps a double column: fetched rows are cached in rowValues, and fixedValues[0] and
 * fixedValues[1] hold the pending insert and update values. A null is stored as the nullBits
 * pattern and detected by comparing raw bits, so getters check isNullAt before reading. readValue
 * fills the cache from the connection, and setters widen or convert their input and pass it to
 * storeDouble. storeUpdate copies an accepted update into the cache, and writeValue sends the
 * pending value for the current mode.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A FloatingField maps a double-precision floating point column.
 */
class FloatingField extends ColumnBase {

    FloatingField(String columnName, short fieldType) throws SQLException {
        super(columnName, fieldType);
        // Slot 0 is used in insert mode and slot 1 for updates.
        fixedValues = new double[2];
    }

    int getType() {
        return TYPE_DOUBLE;
    }

    int getDisplaySize() {
        return 22;
    }

    int getPrecision() {
        return 15;
    }

    /**
     * Reuses the array when it is already large enough, so it only grows: a cache of 50 followed
     * by a request for 20 keeps 50 slots. Resetting filledCount makes the next readValue write
     * from row 0.
     */
    void resetCache(int cacheSize) {
        filledCount = 0;
        if(rowValues == null || rowValues.length < cacheSize)
            rowValues = new double[cacheSize];
    }

    /**
     * Reports the array length, not how many rows readValue has filled.
     */
    int getCacheSize() {
        return (rowValues == null ? 0 : rowValues.length);
    }

    private int getFixedWidth() {
        return 8;
    }

    protected int getWireLength(int index) throws SQLException {
        return (getFixedWidth());
    }

    protected int getValueLength() {
        return getFixedWidth();
    }

    /**
     * Returns true when the pending slot for the current mode holds the null pattern;
     * insertValueSet is not consulted.
     */
    protected boolean isLongValue() {
        if(inInsertMode) {
            // Raw bits are compared, so only a value with exactly the nullBits pattern counts as
            // null.
            if (Double.doubleToRawLongBits(fixedValues[0]) == nullBits) {
                return true;
            }
        } else {
            if (Double.doubleToRawLongBits(fixedValues[1]) == nullBits) {
                return true;
            }
        }
        return false;
    }

    int getScale() {
        return 0;

    }

    /**
     * Uses the same source order as getDouble: the insert slot, then the cached row when no update
     * is pending, then the update slot.
     */
    boolean isNullAt(int row) throws SQLException {
         getCellForRead(row);

        long value;
        if (inInsertMode) {
            // In insert mode, a cell with nothing stored yet reads as null.
            if(!insertValueSet)
                return true;
            value = Double.doubleToRawLongBits(fixedValues[0]);
            return (value == nullBits) ? true : false;
        }
        if (!updateValueSet) {
            value = Double.doubleToRawLongBits(rowValues[row]);
            return (value == nullBits) ? true : false;
        }

        value = Double.doubleToRawLongBits(fixedValues[1]);
        return (value == nullBits) ? true : false;
    }

    /**
     * Returns the raw stored double, which is the null pattern for a null cell, so callers test
     * isNullAt first.
     */
    double getDouble(int row) throws SQLException {
        getCellForRead(row);

        if (inInsertMode) {
            return fixedValues[0];
        }
        if (!updateValueSet) {
            return rowValues[row];
        }
        return fixedValues[1];
    }
    /**
     * Returns a Variant with a 1 byte value set.
     */
    ColumnValue getByteValue(int row) throws SQLException {
        // Like the get*Value methods after it, returns null rather than a ColumnValue for a null
        // cell, and converts through a ColumnBase helper otherwise.
        if (isNullAt(row)) {
            return null;
        }
        return ColumnValue.of(ColumnBase.doubleToByte(getDouble(row)));
    }
    /**
     * Returns a Variant with a 2 byte value set.
     */
    ColumnValue getShortValue(int row) throws SQLException {
        if (isNullAt(row)) {
            return null;
        }
        return ColumnValue.of(ColumnBase.doubleToShort(getDouble(row)));
    }
    /**
     * Returns a Variant with a 4 byte value set.
     */
    ColumnValue getIntValue(int row) throws SQLException {
        if (isNullAt(row)) {
            return null;
        }
        return ColumnValue.of(ColumnBase.doubleToInt(getDouble(row)));
    }
    /**
     * Returns a Variant with an 8 byte value set.
     */
    ColumnValue getLongValue(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        return ColumnValue.of(ColumnBase.doubleToLong(getDouble(row)));
    }
    /**
     * Returns a Variant with a float (four-byte) value set.
     */
    ColumnValue getFloatValue(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        return ColumnValue.of(ColumnBase.doubleToFloat(getDouble(row)));
    }
    /**
     * Returns a Variant with a double (eight-byte) value set.
     */
    ColumnValue getDoubleValue(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        return ColumnValue.of(getDouble(row));
    }
    /**
     * Returns a Variant with an Advantage Boolean value set.
     */
    ColumnValue getBooleanValue(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        // The boolean comes from isNonZeroDouble on the stored value.
        return ColumnValue.of(ColumnBase.isNonZeroDouble(getDouble(row)));
    }

    /**
     * Returns the value as a BigDecimal.
     */
    BigDecimal getDecimal(int row) throws SQLException  {
        if (isNullAt(row)) {
            return null;
        }
        // new BigDecimal(double) keeps the exact binary value, so 0.5 gives 0.5 while 0.1 gives
        // 0.1000000000000000055511151231257827021181583404541015625.
        return new BigDecimal(getDouble(row));
    }

    String getString(int row) throws SQLException {
        if (isNullAt(row)) {
            return null;
        }
        // Double.toString switches to exponent form for large magnitudes: ten million gives 1.0E7.
        return Double.toString(getDouble(row));
    }

    Object getObject(int row) throws SQLException {
        if (isNullAt(row)) {
            return null;
        }
        return new Double(getDouble(row));
    }

    /**
     * Binary access is not supported for this column and raises a conversion error.
     */
    byte[] getBytes(int row) throws SQLException {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /**
     * Checks write permission first, then refuses any value whose bits equal the null pattern so
     * that it cannot later read back as null. Otherwise it stores into the slot for the current
     * mode and sets that mode's flag.
     */
    void storeDouble(double value) throws SQLException {
        checkWritePermission();
        long check = Double.doubleToRawLongBits(value);
        if (check==nullBits) {
            throw new ADSException(new StringBuffer().append(
                            "Invalid value for double column: ").
                    append(getColumnName()).
                    append(".").append(" The value is not a valid double value.").
                    toString(), null, ADSException.AE_INVALID_VALUE);
        }

        if (inInsertMode) {
            fixedValues[0] = value;
            insertValueSet = true;
        } else {
            fixedValues[1] = value;
            updateValueSet = true;
        }
    }

    void setInt(int value) throws SQLException {
        storeDouble(value);
    }

    void setShort(short value) throws SQLException {
        storeDouble(value);
    }

    void setByte(byte value) throws SQLException {
      storeDouble(value);
    }

    /**
     * Widening long to double rounds above 2^53: 9007199254740993 is stored as 9007199254740992.0.
     */
    void setLong(long value) throws SQLException {
      storeDouble(value);
    }

    void setDouble(double value)throws SQLException{
        storeDouble(value);
    }

    void setFloat(float value) throws SQLException {
        storeDouble(value);
    }

    void setString(String value) throws SQLException {
        storeDouble(ColumnBase.stringToDouble(value));
    }

    void setBoolean(boolean value) throws SQLException {
        // A boolean is stored as the number booleanToByte gives for it.
        storeDouble(ColumnBase.booleanToByte(value));
    }
    void setDecimal(BigDecimal value) throws SQLException {
        storeDouble(ColumnBase.bigDecimalToDouble(value));
    }

    void setBytes(byte[] value) throws SQLException {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /**
     * A non-nullable column throws; otherwise the null pattern is stored and the flag is set, so
     * isNullAt reports null instead of unset.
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
                fixedValues[0]=Double.longBitsToDouble(nullBits);
                insertValueSet = true;
        } else {
                fixedValues[1] = Double.longBitsToDouble(nullBits);
                updateValueSet = true;

        }
    }

    /**
     * Appends at filledCount: a nonzero null flag stores the null pattern, and otherwise the value
     * comes from readDouble.
     */
    void readValue(AdsConnection connection) throws SQLException  {
        checkCacheCapacity();
        if (connection.readNullFlag() != 0) {
            rowValues[filledCount] = Double.longBitsToDouble(nullBits);
        } else {
            rowValues[filledCount] = connection.readDouble();
        }
        filledCount++;
    }


    /**
     * Writes the slot's double as it is, which is the null pattern after setNull.
     */
    protected void writeValue(AdsConnection connection) throws SQLException {
        if (inInsertMode) {
            connection.writeDouble(fixedValues[0]);
        } else {
            connection.writeDouble(fixedValues[1]);
        }
    }

    /**
     * Copies a pending update into the cached row and clears the flag, so later reads take
     * rowValues again; it does nothing when no update is pending.
     */
    void storeUpdate(int row) throws SQLException {
        if (updateValueSet) {
            getCellForRead(row);
            rowValues[row] = fixedValues[1];
            updateValueSet = false;
        }
    }
    /**
     * Bit pattern that marks a null double value.
     */
    private final long nullBits = -9223372036854775776L;

    /**
     * Data array for row cell values.
     */
    private double[] rowValues = null;
    /**
     * Storage for single insertions.
     */
    private double[] fixedValues;
}

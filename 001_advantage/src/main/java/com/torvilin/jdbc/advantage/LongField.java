/*
 * Maps a signed 64-bit integer column on IntegralField, choosing Long.MIN_VALUE as the null
 * marker. Each setter widens its input or converts it with a ColumnBase helper, then passes it to
 * storeLong. readValue and writeValue move values with the connection's readLong and writeLong.
 * The autoinc flag is only reported through isAutoinc.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A LongField instance maps a 64-bit integer column.
 */
class LongField extends IntegralField {

    LongField(String name, short columnType) throws SQLException {
        super(name, columnType);
        // Because Long.MIN_VALUE marks null, setLong(Long.MIN_VALUE) is refused by storeLong.
        nullMarker = Long.MIN_VALUE;
        autoinc = false;
    }

    LongField(String name, short columnType, boolean isAutoinc) throws SQLException {
        super(name, columnType);
        nullMarker = Long.MIN_VALUE;
        autoinc = isAutoinc;
    }

    int getType() {
        return TYPE_LONG;
    }

    int getDisplaySize() {
        return 20;
    }

    int getPrecision() {
        return 19;
    }

    Object getObject(int index) throws SQLException {
        if(isNullAt(index))
            return null;
        // Boxes the stored long, or returns null for a null cell.
        return new Long(getLong(index));
    }

    void setByte(byte value) throws SQLException {
        storeLong(value);
    }

    void setShort(short value) throws SQLException {
        storeLong(value);
    }

    void setInt(int value) throws SQLException {
        storeLong(value);
    }

    void setLong(long value) throws SQLException {
        storeLong(value);
    }

    void setDouble(double value) throws SQLException {
        storeLong(ColumnBase.doubleToLong(value));
    }

    void setFloat(float value) throws SQLException {
        // The float is widened to double and goes through the same doubleToLong helper as
        // setDouble.
        storeLong(ColumnBase.doubleToLong(value));
    }

    void setString(String value) throws SQLException {
        storeLong(ColumnBase.stringToLong(value));
    }

    void setBoolean(boolean value) throws SQLException {
        storeLong(ColumnBase.booleanToByte(value));
    }
    void setDecimal(BigDecimal value) throws SQLException {
        storeLong(ColumnBase.bigDecimalToLong(value));
    }

    /**
     * Appends at filledCount: a nonzero null flag stores the marker, and otherwise the value comes
     * from readLong.
     */
    void readValue(AdsConnection connection) throws SQLException  {
        checkCacheCapacity();
           if (connection.readNullFlag() != 0) {
            rowValues[filledCount] = nullMarker;
        } else {
            rowValues[filledCount]= connection.readLong();
        }
        filledCount++;
    }

    /**
     * Sends the slot for the current mode; after setNull that slot holds Long.MIN_VALUE.
     */
    protected void writeValue(AdsConnection connection) throws SQLException {
        if(inInsertMode)
            connection.writeLong(slots[0]);
        else
            connection.writeLong(slots[1]);
    }

    boolean isAutoinc() {
        return autoinc;
    }

    /**
     * Only reported through isAutoinc; values here are still stored and read as signed longs.
     */
    boolean autoinc;
}

/*
 * Four-byte integer column whose values live in a long array, with Integer.MIN_VALUE marking NULL.
 * Setters for long, floating, string and decimal input go through ColumnBase int conversions
 * before storeLong. Reads take a flag byte and then a four-byte int, and writeValue sends the
 * pending slot for the current mode.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

class IntColumn extends IntegralField
{

    IntColumn(String name, short capabilities) throws SQLException
    {
        super(name, capabilities);
        // Integer.MIN_VALUE is the NULL marker in the long cache, and size is the four-byte width.
        nullMarker = -2147483648L;
        size = 4;
    }

    @Override
    int getType()
    {
        return TYPE_INTEGER;
    }

    @Override
    int getDisplaySize()
    {
        return 11;
    }

    @Override
    int getPrecision()
    {
        return 10;
    }

    @Override
    Object getObject(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        // The cached long is narrowed back to int through longToInt before boxing.
        return new Integer(ColumnBase.longToInt(getLong(rowIndex)));
    }

    @Override
    void setByte(byte value) throws SQLException
    {
        storeLong(value);
    }

    @Override
    void setShort(short value) throws SQLException
    {
        storeLong(value);
    }

    @Override
    void setInt(int value) throws SQLException
    {
        storeLong(value);
    }

    @Override
    void setLong(long value) throws SQLException
    {
        // A long is converted to int range through longToInt rather than stored whole.
        storeLong(ColumnBase.longToInt(value));
    }

    @Override
    void setDouble(double value) throws SQLException
    {
        storeLong(ColumnBase.doubleToInt(value));
    }

    @Override
    void setFloat(float value) throws SQLException
    {
        storeLong(ColumnBase.doubleToInt(value));
    }

    @Override
    void setString(String value) throws SQLException
    {
        storeLong(ColumnBase.stringToInt(value));
    }

    @Override
    void setDecimal(BigDecimal value) throws SQLException
    {
        storeLong(ColumnBase.bigDecimalToInt(value));
    }

    // A non-zero flag byte marks a NULL value
    @Override
    void readValue(AdsConnection connection) throws SQLException
    {
        checkCacheCapacity();
        if (connection.readByte() != 0)
            rowValues[filledCount] = nullMarker;
        else
            rowValues[filledCount] = connection.readInt();
        filledCount++;
    }

    @Override protected void writeValue(AdsConnection connection) throws SQLException
    {
        // Slot 1 holds the pending update value and slot 0 the pending insert value.
        if (!inInsertMode) connection.writeInt((int) slots[1]);
        else connection.writeInt((int) slots[0]);
    }
}

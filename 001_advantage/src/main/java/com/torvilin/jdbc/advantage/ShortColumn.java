/*
 * Two-byte integer column whose values live in a long array, with Short.MIN_VALUE marking NULL.
 * Setters for int, long, floating, string and decimal input go through ColumnBase short
 * conversions before storeLong. Reads take a flag byte and then a two-byte short, and writeValue
 * sends the pending slot for the current mode.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

class ShortColumn extends IntegralField
{

    ShortColumn(String name, short capabilities) throws SQLException
    {
        super(name, capabilities);
        // Short.MIN_VALUE is the NULL marker in the long cache, and size is the two-byte width.
        nullMarker = -32768L;
        size = 2;
    }

    @Override int getType()
    {
        return TYPE_SHORT;
    }

    @Override int getDisplaySize()
    {
        return 6;
    }

    @Override int getPrecision()
    {
        return 5;
    }

    @Override Object getObject(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        // The cached long is narrowed through longToShort and returned boxed as an Integer.
        return new Integer(ColumnBase.longToShort(getLong(rowIndex)));
    }

    @Override void setByte(byte value) throws SQLException
    {
        storeLong(value);
    }

    @Override void setShort(short value) throws SQLException
    {
        storeLong(value);
    }

    @Override void setInt(int value) throws SQLException
    {
        // Unlike IntColumn, an int input is also range-converted, here through longToShort.
        storeLong(ColumnBase.longToShort(value));
    }

    @Override void setLong(long value) throws SQLException
    {
        storeLong(ColumnBase.longToShort(value));
    }

    @Override void setDouble(double value) throws SQLException
    {
        storeLong(ColumnBase.doubleToShort(value));
    }

    @Override void setFloat(float value) throws SQLException
    {
        storeLong(ColumnBase.doubleToShort(value));
    }

    @Override void setString(String value) throws SQLException
    {
        storeLong(ColumnBase.stringToShort(value));
    }

    @Override void setDecimal(BigDecimal value) throws SQLException
    {
        storeLong(ColumnBase.bigDecimalToShort(value));
    }

    // A non-zero flag byte marks a NULL value
    @Override
    void readValue(AdsConnection connection) throws SQLException
    {
        checkCacheCapacity();
        if (connection.readByte() != 0)
            rowValues[filledCount] = nullMarker;
        else
            rowValues[filledCount] = connection.readShort();
        filledCount++;
    }

    @Override protected void writeValue(AdsConnection connection) throws SQLException
    {
        // Slot 1 holds the pending update value and slot 0 the pending insert value, each cast to
        // short.
        if (!inInsertMode) connection.writeShort((short) slots[1]);
        else connection.writeShort((short) slots[0]);
    }
}

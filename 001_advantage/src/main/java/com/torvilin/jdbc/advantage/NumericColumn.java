/*
 * Fixed-point numeric column stored as text in the StringColumn cache, with precision as its
 * maximum length and a fixed scale. Integer and boolean setters end in setLong, while floating and
 * string setters end in setDecimal. Both check the resulting text length against maxLength before
 * setValue. Byte-array access is rejected with a conversion error.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

class NumericColumn extends StringColumn
{
    private int scale;

    NumericColumn(String columnName, short columnCapabilities, int precision, int scale) throws SQLException
    {
        // Passes precision as the maximum string length, together with the default charset
        // options.
        super(columnName, columnCapabilities, precision, ColumnBase.defaults);
        this.scale = scale;
    }

    @Override
    int getType()
    {
        return TYPE_NUMERIC;
    }

    @Override
    int getScale()
    {
        return scale;
    }

    @Override
    Object getObject(int index) throws SQLException
    {
        return getDecimal(index);
    }

    @Override
    byte[] getBytes(int columnIndex) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    @Override
    void setInt(int value) throws SQLException
    {
        setLong(value);
    }

    @Override
    void setShort(short value) throws SQLException
    {
        setLong(value);
    }

    @Override
    void setByte(byte value) throws SQLException
    {
        setLong(value);
    }

    @Override
    void setLong(long value) throws SQLException
    {
        String numeric = String.valueOf(value);
        int length = numeric.length();
        // Leave room for the decimal point and the scale digits
        if (scale != 0)
        {
            // Example: 12345 at scale 2 counts as 5 + 3 = 8 characters, as for 12345.00, although
            // the stored text is just "12345".
            length += scale + 1;
        }
        if (length > maxLength)
        {
            throw new ADSException(
                "The numeric data is too long.",
                null,
                ADSException.AE_CONVERSION_ERROR);
        }
        setValue(numeric);
    }

    @Override
    void setDouble(double value) throws SQLException
    {
        setDecimal(new BigDecimal(value));
    }

    @Override
    void setFloat(float value) throws SQLException
    {
        setDecimal(new BigDecimal(value));
    }

    @Override
    void setString(String value) throws SQLException
    {
        // A reference comparison with the NULL_OBJECT marker that readValue stores for NULL rows;
        // such a value is rejected here.
        if (value == NULL_OBJECT)
            throw new ADSException(
                new StringBuffer("Invalid value for numeric column: ")
                    .append(getColumnName())
                    .append(".")
                    .toString(),
                null,
                ADSException.AE_INVALID_VALUE);
        setDecimal(ColumnBase.parseDecimal(value));
    }

    @Override
    void setBoolean(boolean value) throws SQLException
    {
        setLong(value ? 1 : 0);
    }

    @Override
    void setDecimal(BigDecimal value) throws SQLException
    {
        String strNum;
        try
        {
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP: 3.14159 at scale 2 becomes "3.14". A
            // null value raises a NullPointerException here, which is rethrown as
            // AE_INTERNAL_ERROR.
            strNum = value.setScale(scale, 4).toString();
        }
        catch (RuntimeException e)
        {
            throw new ADSException(
                e.getMessage(),
                null,
                ADSException.AE_INTERNAL_ERROR);
        }
        // The length includes the sign and the decimal point, so "-3.14" counts 5 characters.
        if (strNum.length() > maxLength)
            throw new ADSException(
                "The numeric data is too long.",
                null,
                ADSException.AE_CONVERSION_ERROR);
        setValue(strNum);
    }

    @Override
    void setBytes(byte[] data) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    @Override
    ColumnValue getBooleanValue(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        // The text is parsed as a double, and any non-zero value reads as true.
        return ColumnValue.of(
            ColumnBase.isNonZeroDouble(ColumnBase.stringToDouble(getStringValue(rowIndex))));
    }
}

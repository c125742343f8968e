/*
 * Character column whose rows are cached as String objects, with pending insert and update values
 * in pendingValues slots 0 and 1. Reads take a null flag and then a string decoded with the wide
 * flag and the charset from options. Getters parse the current string into numbers, dates,
 * booleans, streams or bytes. Every setter turns its input into a String and goes through
 * setTruncatedString, so stored values are cut to maxLength characters. writeValue encodes the
 * pending value with the same wide flag and charset.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

class StringColumn extends ObjectColumn
{
    /**
     * Fixed at construction: wide and variable choose the JDBC type in getType, and options
     * supplies the charset name for encoding and decoding.
     */
    boolean caseSensitive;
    boolean variable;
    boolean wide;
    CharsetSpec options;

    StringColumn(String name, short capabilities, int maxLength, CharsetSpec options)
            throws SQLException
    {
        super(name, capabilities);
        this.maxLength = maxLength;
        // This form is always case sensitive, fixed-length and not wide.
        caseSensitive = true;
        variable = false;
        wide = false;
        this.options = options;
    }

    StringColumn(
            String name,
            short capabilities,
            int length,
            boolean caseSensitive,
            boolean variable,
            CharsetSpec options) throws SQLException
    {
        super(name, capabilities);
        // This form leaves wide at its default of false.
        maxLength = length;
        this.caseSensitive = caseSensitive;
        this.variable = variable;
        this.options = options;
    }

    StringColumn(
            String name,
            short capabilities,
            int length,
            boolean caseSensitive,
            boolean variable,
            boolean wide) throws SQLException
    {
        super(name, capabilities);
        maxLength = length;
        this.caseSensitive = caseSensitive;
        this.variable = variable;
        this.wide = wide;
        // This form takes its charset from ColumnBase.defaults.
        this.options = ColumnBase.defaults;
    }

    boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    boolean isWide()
    {
        return wide;
    }

    @Override int getType()
    {
        if (wide)
        {
            // Wide and variable gives NVARCHAR and wide alone gives NCHAR; variable alone gives
            // VARCHAR and neither gives STRING.
            return variable ? TYPE_NVARCHAR : TYPE_NCHAR;
        }
        else
        {
            return variable ? TYPE_VARCHAR : TYPE_STRING;
        }
    }

    @Override int getDisplaySize()
    {
        return maxLength;
    }

    @Override int getPrecision()
    {
        return maxLength;
    }

    protected int getMaxLength()
    {
        return maxLength;
    }

    @Override
    int getWireLength(int rowIndex) throws SQLException
    {
        // Counts characters, not encoded bytes; a NULL row counts 0.
        return isNullAt(rowIndex) ? 0 : getStringValue(rowIndex).length();
    }

    // Wide strings take two bytes per character
    protected int getValueLength()
    {
        // Example: a pending "abc" counts 3, or 6 when wide.
        if (wide)
        {
            return inInsertMode
                    ? ((String) pendingValues[0]).length() * 2
                    : ((String) pendingValues[1]).length() * 2;
        }
        else
        {
            return inInsertMode
                    ? ((String) pendingValues[0]).length()
                    : ((String) pendingValues[1]).length();
        }
    }

    /* Get the value from the specified row as a String */
    String getStringValue(int rowIndex) throws SQLException
    {
        // A pending insert value wins over a pending update value, which wins over the cached row.
        checkRowIndex(rowIndex);
        if (inInsertMode) return (String) pendingValues[0];
        if (updateValueSet) return (String) pendingValues[1];
        return (String) values[rowIndex];
    }

    @Override
    ColumnValue getBooleanValue(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        // Boolean.valueOf accepts only "true" in any case. So " TRUE " gives true after trim,
        // while "1" or "yes" give false.
        return ColumnValue.of(Boolean.valueOf(getStringValue(rowIndex).trim()).booleanValue());
    }

    @Override
    ColumnValue getCellForRead(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        return ColumnValue.of(ColumnBase.stringToByte(getStringValue(rowIndex)));
    }

    @Override
    ColumnValue getShortValue(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        return ColumnValue.of(ColumnBase.stringToShort(getStringValue(rowIndex)));
    }

    @Override
    ColumnValue getIntValue(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        return ColumnValue.of(ColumnBase.stringToInt(getStringValue(rowIndex)));
    }

    @Override
    ColumnValue getLongValue(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        return ColumnValue.of(ColumnBase.stringToLong(getStringValue(rowIndex)));
    }

    @Override
    ColumnValue getFloatValue(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        return ColumnValue.of(ColumnBase.stringToFloat(getStringValue(rowIndex)));
    }

    @Override
    ColumnValue getDoubleValue(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        return ColumnValue.of(ColumnBase.stringToDouble(getStringValue(rowIndex)));
    }

    @Override
    BigDecimal getDecimal(int rowIndex) throws SQLException
    {
        return isNullAt(rowIndex) ? null : ColumnBase.parseDecimal(getStringValue(rowIndex));
    }

    @Override
    byte[] getBytes(int columnIndex) throws SQLException
    {
        // Encoded with the column's own wide flag and charset name.
        return isNullAt(columnIndex)
                ? null
                : AdsConnection.encodeString(getStringValue(columnIndex), wide, options.charsetName);
    }

    String getString(int rowIndex) throws SQLException
    {
        // Returns a new String, not the cached instance.
        return isNullAt(rowIndex) ? null : new String(getStringValue(rowIndex));
    }

    @Override
    Date getDate(int rowIndex) throws SQLException
    {
        // Date.valueOf needs yyyy-[m]m-[d]d text and throws IllegalArgumentException otherwise.
        return isNullAt(rowIndex) ? null : Date.valueOf(getStringValue(rowIndex));
    }

    @Override
    BinaryStream getAsciiBytes(int rowIndex) throws SQLException
    {
        // Uses String.getBytes() with the platform default charset, unlike getBinary, which uses
        // the column charset.
        return isNullAt(rowIndex) ? null : new BinaryStream(getStringValue(rowIndex).getBytes());
    }

    @Override
    BinaryStream getBinary(int rowIndex) throws SQLException
    {
        return isNullAt(rowIndex)
                ? null
                : new BinaryStream(
                        AdsConnection.encodeString(getStringValue(rowIndex), wide, options.charsetName));
    }

    @Override
    CharArrayStreamReader getTextValue(int rowIndex) throws SQLException
    {
        return isNullAt(rowIndex) ? null : new CharArrayStreamReader(getStringValue(rowIndex));
    }

    @Override
    Date getDate(int columnIndex, Calendar cal) throws SQLException
    {
        if (isNullAt(columnIndex))
            return null;
        DateParts dp = DateParts.parse(getStringValue(columnIndex));
        // Hour, minute, second and millisecond are set to zero; year, month and day come from
        // DateParts as given.
        cal.set(dp.year, dp.month, dp.day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The caller's Calendar is left holding this date after the call.
        return new Date(cal.getTime().getTime());
    }

    @Override
    Time getTime(int columnIndex) throws SQLException
    {
        // Time.valueOf needs hh:mm:ss text and throws IllegalArgumentException otherwise.
        return isNullAt(columnIndex) ? null : Time.valueOf(getStringValue(columnIndex));
    }

    @Override
    Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        // Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss with an optional fraction.
        return isNullAt(columnIndex) ? null : Timestamp.valueOf(getStringValue(columnIndex));
    }

    @Override
    Object getObject(int columnIndex) throws SQLException
    {
        return getString(columnIndex);
    }

    // Stores the value, cut to the column's maximum length
    void setTruncatedString(String value) throws SQLException
    {
        // Example: with maxLength 5, "123456" is stored as "12345"; a null value clears the
        // column.
        if (value == null)
            setValue(null);
        else if (value.length() > getMaxLength())
            setValue(value.substring(0, getMaxLength()));
        else
            setValue(value);
    }

    @Override void setInt(int value) throws SQLException
    {
        setTruncatedString(String.valueOf(value));
    }

    @Override void setShort(short value) throws SQLException
    {
        setTruncatedString(String.valueOf(value));
    }

    @Override void setByte(byte value) throws SQLException
    {
        setTruncatedString(String.valueOf(value));
    }

    @Override void setLong(long value) throws SQLException
    {
        setTruncatedString(String.valueOf(value));
    }

    @Override void setDouble(double value) throws SQLException
    {
        // Numbers are cut in their String.valueOf form, so 1.0E10 with maxLength 4 becomes "1.0E".
        setTruncatedString(String.valueOf(value));
    }

    @Override void setFloat(float value) throws SQLException
    {
        setTruncatedString(String.valueOf(value));
    }

    @Override void setBoolean(boolean value) throws SQLException
    {
        // Stored as "true" or "false", which getBooleanValue reads back.
        setTruncatedString(String.valueOf(value));
    }

    @Override void setDecimal(BigDecimal value) throws SQLException
    {
        setTruncatedString(value == null ? null : value.toString());
    }

    @Override void setString(String value) throws SQLException
    {
        setTruncatedString(value == null ? null : new String(value));
    }

    @Override void setDate(java.sql.Date value) throws SQLException
    {
        setTruncatedString(value == null ? null : value.toString());
    }

    @Override void setTime(java.sql.Time value) throws SQLException
    {
        setTruncatedString(value == null ? null : value.toString());
    }

    @Override void setTimestamp(Timestamp value) throws SQLException
    {
        setTruncatedString(value == null ? null : value.toString());
    }

    @Override void setBytes(byte[] data) throws SQLException
    {
        // Bytes are decoded with the platform default charset.
        setTruncatedString(data == null ? null : new String(data));
    }

    /**
     * Reads exactly length bytes, after the cap, with a fill loop: length is reused as the count
     * of each read and the offset advances by it. Example: on a wide column with maxLength 10, a
     * request of 50 bytes is capped to 20. A stream that ends early throws AE_STREAM_IO_ERROR.
     */
    private void readStream(InputStream inputStream, int length, boolean isUnicode) throws SQLException
    {
        if (inputStream != null)
        {
            int i;

            // Capped before allocating, so stream data past maxLength characters is never read. A
            // wide value takes two bytes per character.
            long maxBytes = isUnicode ? 2L * getMaxLength() : getMaxLength();
            if (length > maxBytes)
            {
                length = (int) maxBytes;
            }
            byte[] bytes = new byte[length];

            try
            {
                for (i = 0; i < bytes.length; i += length)
                {
                    length = inputStream.read(bytes, i, bytes.length - i);
                    if (length == -1)
                        throw new ADSException(
                                "Data not available to read from InputStream. ",
                                null,
                                ADSException.AE_STREAM_IO_ERROR);
                }
                // Decoded with the column charset and then passed through setTruncatedString, like
                // every other setter.
                setTruncatedString(AdsConnection.decodeBytes(bytes, 0, bytes.length, isUnicode, options.charsetName));
            }
            catch (IOException e)
            {
                throw new ADSException(
                        new StringBuffer()
                                .append("IO Error reading data from InputStream. ")
                                .append(e.getMessage())
                                .toString(),
                        null,
                        ADSException.AE_STREAM_IO_ERROR);
            }
        }
        else
            setTruncatedString(null);
    }

    @Override
    void setAsciiStream(InputStream inputStream, int length) throws SQLException
    {
        // Always decoded as non-wide, whatever the column's wide flag.
        readStream(inputStream, length, false);
    }

    @Override
    void setBinaryStream(InputStream x, int length) throws SQLException
    {
        // The column's wide flag decides how the bytes are decoded.
        readStream(x, length, wide);
    }

    @Override
    void setCharacterStream(Reader reader, int length) throws SQLException
    {
        if (reader != null)
        {
            int i;
            // Capped at maxLength characters before allocating, so nothing past that is read from
            // the reader.
            if (length > getMaxLength()) length = getMaxLength();
            char[] chars = new char[length];
            try
            {
                // Same fill loop as readStream: it stops only when chars is full, or throws when
                // the reader ends first.
                for (i = 0; i < chars.length; i += length)
                {
                    length = reader.read(chars, i, chars.length - i);
                    if (length == -1)
                        throw new ADSException(
                                "Data not available to read from InputStream. ",
                                null,
                                ADSException.AE_STREAM_IO_ERROR);
                }

                setTruncatedString(new String(chars));
            }
            catch (IOException e)
            {
                throw new ADSException(
                        new StringBuffer()
                                .append("IO Error reading data from InputStream. ")
                                .append(e.getMessage())
                                .toString(),
                        null,
                        ADSException.AE_STREAM_IO_ERROR);
            }
        }
        else
            setTruncatedString(null);
    }

    // A non-zero flag byte marks a NULL value
    @Override
    void readValue(AdsConnection connection) throws SQLException
    {
        checkCacheCapacity();
        if (connection.readByte() != 0)
            values[filledCount] = NULL_OBJECT;
        else
            values[filledCount] = connection.readString(wide, options.charsetName);
        // Counted for NULL rows too, keeping cache positions aligned with rows.
        filledCount++;
    }

    @Override protected void writeValue(AdsConnection connection) throws SQLException
    {
        // Slot 1 holds the update value and slot 0 the insert value. Both are written with the
        // wide flag and charset that readValue uses.
        if (!inInsertMode)
            connection.writeString((String) pendingValues[1], wide, options.charsetName);
        else
            connection.writeString((String) pendingValues[0], wide, options.charsetName);
    }
}

/*
 * Timestamp column. Rows read from the connection arrive as a null flag, milliseconds since
 * midnight and a 10-character date, and are rebuilt into Timestamp objects in the row cache.
 * Getters take the pending insert value, then the pending update value, then the cached row, and
 * derive date, time and string forms from Timestamp.toString. Setters turn strings, dates, times
 * and timestamps into a Timestamp, and writeValue rounds the pending one to milliseconds and sends
 * it as 23 characters of text.
 */
package com.torvilin.jdbc.advantage;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

class DateTimeColumn extends ObjectColumn
{
    /**
     * Its 23-character length is the padded width that writeValue sends and getValueLength
     * reports.
     */
    final static String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    // Fields
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final String ZERO_PAD = "0000";

    /**
     * Set only by the three-argument constructor and read back by isAutoinc.
     */
    boolean autoinc = false;

    // Constructors
    DateTimeColumn(String name, short capabilities) throws SQLException
    {
        super(name, capabilities);
    }

    DateTimeColumn(String name,
            short capabilities,
            boolean autoinc) throws SQLException
    {
        super(name, capabilities);
        this.autoinc = autoinc;
    }

    @Override int getType()
    {
        return TYPE_TIMESTAMP;
    }

    @Override int getDisplaySize()
    {
        return 23;
    }

    @Override int getPrecision()
    {
        return 19;
    }

    private int getWireSize()
    {
        return 8;
    }

    protected int getWireLength(int rowIndex) throws SQLException
    {
        return getWireSize();
    }

    protected int getValueLength()
    {
        return TIMESTAMP_FORMAT.length();
    }

    /**
     * Get the value of the field as a string.
     */
    String getString(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        // Uses Timestamp.toString, which trims trailing zeros of the fraction, giving forms like
        // "... 12:34:56.5" or "... 12:34:56.0".
        return getTimestampValue(rowIndex).toString();
    }

    Date getDate(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        // The first 10 characters of the string form are yyyy-mm-dd.
        return Date.valueOf(getString(rowIndex).substring(0, 10));
    }

    Time getTime(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        // Characters 11 to 18 are hh:mm:ss, so the fraction is dropped.
        return Time.valueOf(getString(rowIndex).substring(11, 19));
    }

    /* Get the Timestamp value at the specified row index. */
    private Timestamp getTimestampValue(int rowIndex) throws SQLException
    {
        // Precedence is the pending insert value, then the pending update value, then the row
        // cache.
        checkRowIndex(rowIndex);
        if (inInsertMode) return (Timestamp) pendingValues[0];
        else if (updateValueSet) return (Timestamp) pendingValues[1];
        else return (Timestamp) values[rowIndex];
    }

    Timestamp getTimestamp(int rowIndex) throws SQLException
    {
        if (isNullAt(rowIndex))
            return null;
        try
        {
            // Round-trips through the string form, so the caller receives a new Timestamp rather
            // than the stored object.
            return Timestamp.valueOf(getString(rowIndex));
        }
        catch (IllegalArgumentException e)
        {
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }

    @Override
    Object getObject(int rowIndex) throws SQLException
    {
        return getTimestamp(rowIndex);
    }

    @Override void setString(String value) throws SQLException
    {
        setValue(value == null ? null : Timestamp.valueOf(value));
    }

    @Override void setDate(Date value) throws SQLException
    {
        // The date is formatted as yyyy-MM-dd and fixed to midnight.
        setValue(
                value == null
                        ? null
                        : Timestamp.valueOf(
                                new StringBuffer(dateFormat.format(value))
                                        .append(" 00:00:00.000")
                                        .toString()));
    }

    @Override void setTime(Time value) throws SQLException
    {
        // A Time carries no date, so it is anchored to 1970-01-01.
        setValue(
                value == null
                        ? null
                        : Timestamp.valueOf(
                                new StringBuffer("1970-01-01 ").append(value.toString()).toString()));
    }

    @Override void setTimestamp(Timestamp value) throws SQLException
    {
        // Rebuilt from its string, so a new instance is stored instead of the caller's object.
        setValue(value == null ? null : Timestamp.valueOf(value.toString()));
    }

    // Builds "<datePart> HH:MM:SS.mmm" from milliseconds since midnight
    static String formatTimeValue(int timeValue, String datePart) throws SQLException
    {
        // 86,400,000 ms is one day, so only a time within a single day is accepted.
        if (timeValue < 0 || timeValue >= 86400000)
        {
            throw new ADSException(
                    "Invalid Time value.", null, ADSException.AE_CONVERSION_ERROR);
        }
        // Example: 45,296,789 ms gives 12 h (43,200,000), then 34 min (2,040,000), then 56 s
        // (56,000), leaving 789 ms in ri.
        int ri = timeValue;
        int hour = ri / 3600000;
        ri -= hour * 3600000;
        int min = ri / 60000;
        ri -= min * 60000;
        int sec = ri / 1000;
        ri -= sec * 1000;
        String fraction = ColumnBase.formatTwoDigits(ri);
        // Pads the millisecond text with one leading zero when formatTwoDigits returns fewer than
        // three characters.
        if (fraction.length() < 3)
            fraction = new StringBuffer("0").append(fraction).toString();
        return new StringBuffer(datePart)
                .append(" ")
                .append(ColumnBase.formatTwoDigits(hour))
                .append(":")
                .append(ColumnBase.formatTwoDigits(min))
                .append(":")
                .append(ColumnBase.formatTwoDigits(sec))
                .append(".")
                .append(fraction)
                .toString();
    }

    @Override
    void readValue(AdsConnection connection) throws SQLException
    {
        checkCacheCapacity();
        // A non-zero flag byte marks NULL, and no time or date bytes are read for that value.
        if (connection.readByte() != 0) values[filledCount] = NULL_OBJECT;
        else
        {
            int timeValue = connection.readInt();
            // The date part follows the four-byte time and is read as ten ISO-8859-1 characters.
            String datePart = connection.readStringOfLength(10, "ISO-8859-1");
            try
            {
                values[filledCount] = Timestamp.valueOf(formatTimeValue(timeValue, datePart));
            }
            catch (IllegalArgumentException e)
            {
                throw new ADSException(
                        "Incorrect timestamp format.", null, ADSException.AE_INTERNAL_ERROR);
            }
        }
        // Counted for NULL and non-NULL rows alike, so cache positions stay aligned with rows.
        filledCount++;
    }

    @Override
    protected void writeValue(AdsConnection connection) throws SQLException
    {
        // The pending Timestamp itself is rounded in place by the steps below.
        Timestamp ts = inInsertMode ? (Timestamp) pendingValues[0] : (Timestamp) pendingValues[1];

        // Round to whole milliseconds; a carry to 1000 ms moves to the next second
        int ms = ts.getNanos();
        ms /= 1000000;
        // Example: nanos 999,600,000 give 999 ms, and the remainder 600,000 rounds up to 1000. One
        // second is therefore added to the time and ms becomes 0.
        if (ts.getNanos() % 1000000 >= 500000)
        {
            if ((++ms) == 1000)
            {
                ts.setTime(ts.getTime() + 1000l);
                ms = 0;
            }
        }
        ts.setNanos(ms * 1000000);
        byte[] bytes = ts.toString().getBytes();
        connection.writeBytes(bytes, bytes.length);
        // Timestamp.toString drops trailing fraction zeros, so a fraction of ".5" or ".0" yields
        // 21 bytes. Two '0' bytes are then appended to reach 23.
        if (bytes.length < TIMESTAMP_FORMAT.length())
            connection.writeBytes(ZERO_PAD.getBytes(), TIMESTAMP_FORMAT.length() - bytes.length);
    }

    boolean isAutoinc()
    {
        return autoinc;
    }
}

/*
 * Maps a time-of-day column whose wire form is an int of milliseconds since midnight. readValue
 * turns that int into an hh:mm:ss string with formatTime and caches a java.sql.Time in values.
 * Setters normalise their input into a new Time through its text form before calling setObject.
 * writeValue parses the pending Time's text back into milliseconds. Whole seconds are kept, so
 * fractions of a second are dropped or rounded on the way in.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A TimeField instance maps a time column.
 */
class TimeField extends ObjectColumn {

    TimeField(String name, short columnType) throws SQLException {
        super(name, columnType);
    }

    int getType() {
        return TYPE_TIME;
    }

    int getDisplaySize() {
        return 8;
    }

    int getPrecision() {
        return 10;
    }

    private int getFixedWidth() {
        return 4;
    }

    /**
     * Four bytes, the width of the millisecond int.
     */
    protected int getWireLength(int index) throws SQLException {
        return getFixedWidth(); // all times are fixed length
    }

    protected int getValueLength() {
        return 4;
    }

    /**
     * Source order is the insert value in insert mode, then a pending update, then the cached row.
     */
    private Time fetchTime(int index) throws SQLException {
        getCellForRead(index);
        if (inInsertMode)
            return (Time)pendingValues[0];
        if(updateValueSet)
            return (Time)pendingValues[1];
        return (Time)values[index];
    }

    String getString(int index) throws SQLException {
        if(isNullAt(index))
            return null;
        return fetchTime(index).toString();
    }

    Time getTime(int index) throws SQLException {
        if (isNullAt(index))
            return null;
        // Builds a new Time from the text form, so the cached object is never handed to the
        // caller.
        return (Time.valueOf(fetchTime(index).toString()));
    }

    Timestamp getTimestamp(int index) throws SQLException {
        if (isNullAt(index))
            return null;
        try {
            // Puts the time on 1970-01-01, so 01:02:04 becomes 1970-01-01 01:02:04.0.
            return Timestamp.valueOf("1970-01-01 "+(fetchTime(index).toString()));
        } catch (IllegalArgumentException e) {
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }

    Object getObject(int index) throws SQLException {
        return (getTime(index));
    }

    void setString(String value) throws SQLException {
        setObject((value == null) ?  null : Time.valueOf(value));
    }

    void setTime(Time value) throws SQLException {
        setObject((value == null) ?  null : Time.valueOf(value.toString()));
    }

    void setTimestamp(Timestamp value) throws SQLException {
        // Timestamp.toString starts yyyy-mm-dd hh:mm:ss, so characters 11 to 19 are the time; the
        // date and fractional seconds are dropped.
        setObject((value == null) ?  null : Time.valueOf(value.toString().substring(11,19)));
    }

    static String formatTime(int millis) throws SQLException {
        // Only the range 0 to 86399999 is accepted.
        if (millis < 0 || millis >= 86400000) {
            throw new ADSException("Invalid Time value.", null,ADSException.AE_CONVERSION_ERROR);
        }

        // Determine the number of whole seconds
        int second = (millis % 1000 >= 500) ? millis/1000+1 : millis/1000;

        int hour, minute;
        // Example: 3723500 ms rounds up to 3724 s because 500 >= 500; that is 1 hour, then 124 s,
        // which is 2 minutes and 4 seconds, so the result is 01:02:04.
        hour = second/(60*60);
        second -= hour*60*60;
        minute = second/60;
        second -= minute*60;

        return(new StringBuffer()
                .append(ColumnBase.formatTwoDigits(hour))
                .append(":")
                .append(ColumnBase.formatTwoDigits(minute))
                .append(":")
                .append(ColumnBase.formatTwoDigits(second))
                .toString());
    }

    void readValue(AdsConnection connection) throws SQLException {
        checkCacheCapacity();
        if(connection.readNullFlag()!= 0)
            values[filledCount] = NULL_OBJECT;
        else {
            // The time arrives as milliseconds since midnight.
            try {
                values[filledCount] =Time.valueOf(formatTime(connection.readInt()));
            }catch (IllegalArgumentException e) {
                throw new ADSException("Incorrect time format.", null ,ADSException.AE_INTERNAL_ERROR);
            }
        }
        filledCount++;
    }

    protected void writeValue(AdsConnection connection) throws SQLException {

        String timeString;;
        if(inInsertMode)
            timeString = ((Time)pendingValues[0]).toString();
        else
            timeString = ((Time)pendingValues[1]).toString();

        try { // we expect times in form "h:m:s"
            int firstSep = timeString.indexOf(':');
            int secondSep = timeString.indexOf(':', firstSep+1);
            // Time.toString gives hh:mm:ss, so 01:02:04 is written as (3600 + 120 + 4) * 1000 =
            // 3724000.
            connection.writeInt((3600 * Integer.parseInt(timeString.substring(0, firstSep)) +
                                       60  * Integer.parseInt(timeString.substring(firstSep + 1, secondSep)) +
                                             Integer.parseInt(timeString.substring(secondSep + 1))) * 1000);
        } catch (NumberFormatException e) {
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }

}

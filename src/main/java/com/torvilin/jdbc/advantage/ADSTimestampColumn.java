package com.torvilin.jdbc.advantage;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Implements an Advantage Timestamp column.
 *
 */
class ADSTimestampColumn extends ADSAbstractComplexColumn
{

    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    final static String mstrTimestamp = "yyyy-MM-dd HH:mm:ss.SSS";
    private final static String mstrZeros = "0000";
    boolean mbAutoinc;

    /**
     * Default constructor
     */
    ADSTimestampColumn(String iColumnName, short permission) throws SQLException
    {
        super(iColumnName, permission);
        mbAutoinc = false;
    }

    /**
     * Constructor with autoincrement flag
     */
    ADSTimestampColumn(String iColumnName, short permission, boolean iAutoinc) throws SQLException
    {
        super(iColumnName, permission);
        mbAutoinc = iAutoinc;
    }

    /**
     * @return Integer type of the column
     */
    int getType()
    {
        return COLUMN_TYPE_TIMESTAMP;
    }

    /**
     * Override getDisplaySize.  Timestamp = 19 + 0.### seconds.
     */
    int getDisplaySize()
    {
        return 23;
    }

    /**
     * Override getPrecision. Timestamp = 19.
     */
    int getPrecision()
    {
        return 19;
    }

    /**
     * @return Length in bytes of the column
     */
    private int getLength()
    {
        return 8;
    }

    /**
     * @return Length of the time in the row specified by the iRow parameter
     */
    protected int getLength(int iRow) throws SQLException
    {
        return getLength();
    }

    /**
     * Timestamp returns the length of the timestamp.
     */
    protected int getUpdateValueLength()
    {
        ADSDebug.ASSERT(this.updated());
        ADSDebug.ASSERT(!this.updateValueIsNULL());
        return mstrTimestamp.length();
    }

    /**
     * @return String representation of the column saved by the ADSS
     */
    String getString(int iRow) throws SQLException
    {
        return (isNULL(iRow)) ? null : getInternalTimestamp(iRow).toString();
    }

    //Getters
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a Date value for the row specified by the iRow parameter
     */
    Date getDate(int iRow) throws SQLException
    {
        return (isNULL(iRow)) ? null : Date.valueOf(getString(iRow).substring(0, 10));
    }

    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a Time value for the row specified by the iRow parameter
     */
    Time getTime(int iRow) throws SQLException
    {
        return (isNULL(iRow)) ? null : Time.valueOf(getString(iRow).substring(11, 19)); // Don't parse fractional seconds
    }

    private Timestamp getInternalTimestamp(int iRow) throws SQLException
    {
        //Will make sure that row is within correct range
        checkRow(iRow);
        ADSDebug.ASSERT(!isNULL(iRow));

        if (mbInserting == true)
        {
            return(Timestamp) maUpdateVals[INSERT_VAL_INDEX];
        }
        else if (mbUpdated == true)
        {
            return(Timestamp) maUpdateVals[UPDATE_VAL_INDEX];
        }
        else
        {
            return(Timestamp) maColumnVals[iRow];
        }
    }

    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a Timestamp value for the row specified by the iRow parameter
     */
    Timestamp getTimestamp(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;
        try
        {
            return Timestamp.valueOf(getString(iRow));
        }
        catch (java.lang.IllegalArgumentException iae)
        {
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }

    /**
     * Gets an object value for the row specified by the iRow parameter
     */
    Object getObject(int iRow) throws SQLException
    {
        return getTimestamp(iRow);
    }

    //Setters
    /**
     * The  String  value will be converted to Timestamp.
     */
    void setString(String iString) throws SQLException
    {
        setInternal((iString == null) ? null : Timestamp.valueOf(iString));
    }

    /**
     * The  Date  value will be converted to Timestamp.
     */
    void setDate(Date iDate) throws SQLException
    {
        setInternal(null == iDate ? null : Timestamp.valueOf(dateFormatter.format(iDate) + " 00:00:00.000"));
    }

    /**
     * The  Time  value will be converted to Timestamp
     */
    void setTime(Time iTime) throws SQLException
    {
        setInternal(null == iTime ? null : java.sql.Timestamp.valueOf("1970-01-01 " + iTime.toString()));
    }

    /**
     * The  Timestamp  value will be copied to a new Timestamp
     */
    void setTimestamp(Timestamp iTS) throws SQLException
    {
        setInternal((null == iTS) ? null : java.sql.Timestamp.valueOf(iTS.toString()));
    }

    static String constructTS(int iTime, String iDate) throws SQLException
    {
        String millisecs;
        int hours;
        int mins;
        int secs;
        //takes time in milliseconds and transforms to "00:00:00.000" format (hours, minutes, seconds, milliseconds)

        if (iTime < 0 || iTime >= MILLISECONDS_PER_DAY) //Validating time range, from 0 to 24 hours
            throw new ADSException("Invalid Time value.", null, ADSException.AE_CONVERSION_ERROR);

        hours = iTime / MILLISECONDS_PER_HOUR;
        iTime -= hours * MILLISECONDS_PER_HOUR;
        mins = iTime / MILLISECONDS_PER_MINUTE;
        iTime -= mins * MILLISECONDS_PER_MINUTE;
        secs = iTime / 1000;
        iTime -= secs * 1000;
        millisecs = ADSColumn.twoDigitTime(iTime);
        if (millisecs.length() < 3)
        {
            millisecs = "0" + millisecs;
        }
        return iDate + " " + ADSColumn.twoDigitTime(hours) + ":" + ADSColumn.twoDigitTime(mins) + ":" + ADSColumn.twoDigitTime(secs) + "." + millisecs;
    }

    /**
     * Receives data from a comm object and stores it in the column. First we receive
     * 4 bytes (numeric time) then another 10 bytes to form Date object then we convert
     * both to a string of JavaDate format.
     */
    void receive(ADSComm iComm) throws SQLException
    {
        String dateTemp;
        int timeTemp;
        checkReceive();
        if (iComm.receiveByte() != 0)
        {
            maColumnVals[miCurrRecvRow] = NULL_VALUE;
        }
        else
        {
            //First 4 bytes are msecs //
            timeTemp = iComm.receiveInt();
            //date comes in next 10 bytes //
            dateTemp = iComm.receiveString(10);

            try
            {
                maColumnVals[miCurrRecvRow] = java.sql.Timestamp.valueOf(constructTS(timeTemp, dateTemp));
            }
            catch (java.lang.IllegalArgumentException iae)
            {
                throw new ADSException("Incorrect timestamp format.", null, ADSException.AE_INTERNAL_ERROR);
            }

        }
        miCurrRecvRow++;
    }

    /**
     * Override sendUpdate. Have to turn timestamp into timestamp string,
     *  then send as byte.
     */
    protected void sendUpdate(ADSComm iComm) throws SQLException
    {
        ADSDebug.ASSERT(this.updated());
        ADSDebug.ASSERT(!this.updateValueIsNULL());

        Timestamp ts;

        if (mbInserting)
        {
            ts = (java.sql.Timestamp) maUpdateVals[INSERT_VAL_INDEX];
        }
        else
        {
            ts = (java.sql.Timestamp) maUpdateVals[UPDATE_VAL_INDEX];
        }

        String tempTS;
        // JDBC timestamp will trim trailing zeros, but Advantage uses a fixed-
        // width timestamp. Add more trailing zeros here.
        // round off to the nearest millisecond
        int ns = ts.getNanos();
        int ms = ns / 1000000;
        if (ns % 1000000 >= 500000)
        { //round off to nearest ms
            if (++ms == 1000)
            {
                //checking if most significant ms place got incremented
                ts.setTime(ts.getTime() + 1000); //increment the seconds field
                ms = 0;
            }
        }
        ts.setNanos(ms * 1000000);
        tempTS = ts.toString();
        ADSDebug.ASSERT(tempTS.length() <= mstrTimestamp.length());
        byte[] tsBytes = tempTS.getBytes();
        iComm.sendBytes(tsBytes, tsBytes.length);
        if (tsBytes.length < mstrTimestamp.length())
            iComm.sendBytes(mstrZeros.getBytes(), mstrTimestamp.length() - tsBytes.length);

    }//end sendUpdate

    boolean getAutoinc()
    {
        return mbAutoinc;
    }
}

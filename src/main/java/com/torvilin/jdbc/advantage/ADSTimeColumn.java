package com.torvilin.jdbc.advantage;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Implements an Advantage Time column.
 *
 */
class ADSTimeColumn extends ADSAbstractComplexColumn
{
    /**
     * Constructor
     */
    ADSTimeColumn(String iColumnName, short permission) throws SQLException
    {
        super(iColumnName, permission);
    }

    /**
     * @return    Integer type of the column
     */
    int getType()
    {
        return COLUMN_TYPE_TIME;
    }

    /**
     * Override getDisplaySize.  Time = 8 characters.
     */
    int getDisplaySize()
    {
        return 8; //Time object expects and formats hh:mm:ss
    }

    /**
     * Override getPrecision.
     */
    int getPrecision()
    {
        return 10;
    }

    /**
     * @return  Length in bytes of the column
     */
    private int getLength()
    {
        return 4;
    }

    /**
     * @return Length of the time in the row specified by the iRow parameter
     */
    protected int getLength(int iRow) throws SQLException
    {
        return getLength();
    }

    /**
     * Time doesn't require any special handling for updates.
     */
    protected int getUpdateValueLength()
    {
        ADSDebug.ASSERT(this.updated());
        ADSDebug.ASSERT(!this.updateValueIsNULL());
        return 4;
    }

    /**
     * @return Java Time representation of the column saved by the ADSS
     */
    private Time getInternalTime(int iRow) throws SQLException
    {
        //Will make sure that row is within correct range
        checkRow(iRow);
        ADSDebug.ASSERT(!isNULL(iRow));

        if (mbInserting == true)
        {
            return(Time) maUpdateVals[INSERT_VAL_INDEX];
        }
        else if (mbUpdated == true)
        {
            return(Time) maUpdateVals[UPDATE_VAL_INDEX];
        }
        else
        {
            return(Time) maColumnVals[iRow];
        }
    }

    //Getters

    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a String value for the row specified by the iRow parameter
     */
    String getString(int iRow) throws SQLException
    {
        return (isNULL(iRow)) ? null : getInternalTime(iRow).toString();
    }

    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a Time value for the row specified by the iRow parameter
     */
    Time getTime(int iRow) throws SQLException
    {
        return (isNULL(iRow)) ? null : Time.valueOf(getInternalTime(iRow).toString());
    }//end getTime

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
            return Timestamp.valueOf("1970-01-01 " + getInternalTime(iRow).toString());
        }
        catch (java.lang.IllegalArgumentException iae)
        {
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }//end getTimestamp

    /**
     * Gets an object value for the row specified by the iRow parameter
     */
    Object getObject(int iRow) throws SQLException
    {
        return getTime(iRow);
    }

    //Setters

    /**
     * The  String  value will be converted to Time.
     */
    void setString(String iString) throws SQLException
    {
        setInternal((iString == null) ? null : java.sql.Time.valueOf(iString));
    }

    /**
     * The  Time  value will be copied to a new Time.
     */
    void setTime(Time iTime) throws SQLException
    {
        setInternal((null == iTime) ? null : Time.valueOf(iTime.toString()));
    }

    /**
     * The  Timestamp  value will be converted to Time.
     */
    void setTimestamp(Timestamp iTS) throws SQLException
    {
        setInternal((null == iTS) ? null : java.sql.Time.valueOf(iTS.toString().substring(11, 19)));
    }

    static String msToTime(int iMSTime) throws SQLException
    {
        int totalSec;
        int hr;
        int min;
        int sec;
        //Validating time range, from 0 to 24 hours
        if (iMSTime < 0 || iMSTime >= MILLISECONDS_PER_DAY)
            throw new ADSException("Invalid Time value.", null, ADSException.AE_CONVERSION_ERROR);

        if (iMSTime % 1000 >= 500 && iMSTime < 86399500)
        { //round of the value, but the last half second of the day stays 23:59:59
            totalSec = iMSTime / 1000 + 1;
        }
        else
        {
            totalSec = iMSTime / 1000;
        }
        //Split the seconds into hours, minutes and seconds
        hr = totalSec / (60 * 60);
        totalSec -= hr * 60 * 60;
        min = totalSec / 60;
        totalSec -= min * 60;
        sec = totalSec;
        return (ADSColumn.twoDigitTime(hr) + ":" + ADSColumn.twoDigitTime(min) + ":" + ADSColumn.twoDigitTime(sec));
    }

    /**
     * Receives data from a comm object and stores it in the column. First we receive 4
     * bytes (numeric time) then convert to a string.
     */
    void receive(ADSComm iComm) throws SQLException
    {
        checkReceive();
        if (iComm.receiveByte() != 0)
        {
            maColumnVals[miCurrRecvRow] = NULL_VALUE;
        }
        else
        {
            try
            {
                //Received time comes in milliseconds, Time class expects it in seconds
                maColumnVals[miCurrRecvRow] = Time.valueOf(msToTime(iComm.receiveInt()));
            }
            catch (java.lang.IllegalArgumentException iae)
            {
                throw new ADSException("Incorrect time format.", null, ADSException.AE_INTERNAL_ERROR);
            }
        }
        miCurrRecvRow++;
    }

    protected void sendUpdate(ADSComm iComm) throws SQLException
    {
        ADSDebug.ASSERT(this.updated());
        ADSDebug.ASSERT(!this.updateValueIsNULL());
        String tempTS;

        if (mbInserting)
        {
            tempTS = ((java.sql.Time) maUpdateVals[INSERT_VAL_INDEX]).toString();
        }
        else
        {
            tempTS = ((java.sql.Time) maUpdateVals[UPDATE_VAL_INDEX]).toString();
        }

        try
        {
            //First send time portion of String
            int index;
            //Perform calculations to express this field in milliseconds
            iComm.sendInt(((Integer.parseInt(tempTS.substring(0, (index = tempTS.indexOf(':')))) * 3600 + Integer.parseInt(tempTS.substring(index + 1, tempTS.indexOf(':', index + 1))) * 60 + Integer.parseInt(tempTS.substring(tempTS.indexOf(':', index + 1) + 1))) * 1000));
        }
        catch (java.lang.NumberFormatException ne)
        {
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
    }//end sendUpdate
}

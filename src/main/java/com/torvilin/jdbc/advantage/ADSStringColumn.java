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

/**
 * Implements an Advantage String column.
 *
 */
class ADSStringColumn extends ADSAbstractComplexColumn
{
    //
    // ADSStringColumn data members
    //
    boolean mbCaseSensitive; // case sensitive column?
    boolean mbVarChar;       // varchar (otherwise char)?

    /**
     * Constructor for a case sensitive char column.
     */
    ADSStringColumn(String iColumnName, short permission, int iLen) throws SQLException
    {
        super(iColumnName, permission);
        miLength = iLen;
        mbCaseSensitive = true;
        mbVarChar = false;
    }

    /**
     *     Constructor
     */
    ADSStringColumn(String iColumnName, short permission, int iLen,
                    boolean iCaseSens, boolean iVarChar)
        throws SQLException
    {
        super(iColumnName, permission);
        miLength = iLen;
        mbCaseSensitive = iCaseSens;
        mbVarChar = iVarChar;
    }

    /**
     * Return whether the column is case sensitive.
     */
    boolean getCaseSensitive()
    {
        return mbCaseSensitive;
    }

    /**
     * Override getType to handle VarChars.
     */
    int getType()
    {
        if (mbVarChar)
            return COLUMN_TYPE_VARCHAR;
        else
            return COLUMN_TYPE_STRING;
    }

    /**
     * Override getDisplaySize.
     */
    int getDisplaySize()
    {
        return miLength;
    }

    /**
     * Override getPrecision.
     */
    int getPrecision()
    {
        return miLength;
    }

    /**
     * @return Length of the column
     */
    protected int getLength()
    {
        return miLength;
    }

    /**
     * @return Length of the String in the row specified by the iRow parameter
     */
    int getLength(int iRow) throws SQLException
    {
        return (isNULL(iRow)) ? 0 : getInternal(iRow).length();
    }

    /**
     * Override getUpdateValueLength. For efficiency, doesn't check that
     * row is valid or row has been updated.
     */
    protected int getUpdateValueLength()
    {
        ADSDebug.ASSERT(this.updated());
        ADSDebug.ASSERT(!this.updateValueIsNULL());

        if (mbInserting == true)
        {
            return ((String) maUpdateVals[INSERT_VAL_INDEX]).getBytes().length;
        }
        else
        {
            return ((String) maUpdateVals[UPDATE_VAL_INDEX]).getBytes().length;
        }
    }

    /**
     * Try to return update value, if row has been updated. Otherwise, return value
     * in maColumnVals.
     */
    String getInternal(int iRow) throws SQLException
    {
        //Will make sure that row is within correct range
        checkRow(iRow);
        ADSDebug.ASSERT(!isNULL(iRow));

        if (mbInserting == true)
        {
            return(String) maUpdateVals[INSERT_VAL_INDEX];
        }
        else if (mbUpdated == true)
        {
            return(String) maUpdateVals[UPDATE_VAL_INDEX];
        }
        else
        {
            return(String) maColumnVals[iRow];
        }
    }

    //Getters
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a byte value for the row specified by the iRow parameter
     */
    ADSPrimitive getByte(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return ADSPrimitive.byteToPrimitive(ADSColumn.numericToByte(getInternal(iRow)));
    }
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a short value for the row specified by the iRow parameter
     */
    ADSPrimitive getShort(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return ADSPrimitive.shortToPrimitive(ADSColumn.numericToShort(getInternal(iRow)));
    }
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a int value for the row specified by the iRow parameter
     */
    ADSPrimitive getInt(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return ADSPrimitive.intToPrimitive(ADSColumn.numericToInt(getInternal(iRow)));
    }
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a long value for the row specified by the iRow parameter
     */
    ADSPrimitive getLong(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return ADSPrimitive.longToPrimitive(ADSColumn.numericToLong(getInternal(iRow)));
    }
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a float value for the row specified by the iRow parameter
     */
    ADSPrimitive getFloat(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return ADSPrimitive.floatToPrimitive(ADSColumn.numericToFloat(getInternal(iRow)));
    }
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a double value for the row specified by the iRow parameter
     */
    ADSPrimitive getDouble(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return ADSPrimitive.doubleToPrimitive(ADSColumn.numericToDouble(getInternal(iRow)));
    }
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a BigDecimal value for the row specified by the iRow parameter
     */
    BigDecimal getBigDecimal(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return ADSColumn.numericToBigDecimal(getInternal(iRow));
    }
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a boolean value for the row specified by the iRow parameter
     */
    ADSPrimitive getBoolean(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return ADSPrimitive.booleanToPrimitive(Boolean.valueOf(getInternal(iRow).trim()));
    }
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a String value for the row specified by the iRow parameter
     */
    String getString(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return new String(getInternal(iRow));
    }
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a Date value for the row specified by the iRow parameter
     */
    Date getDate(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return Date.valueOf(getInternal(iRow));
    }

    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a Date value for the row specified by the iRow parameter built with a Calendar
     */
    Date getDate(int iRow, Calendar cal) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        ADSDatePrimtive d = ADSDatePrimtive.getDatePrimtive(getInternal(iRow));
        // Calendar months are zero based, and midnight has no milliseconds.
        cal.set(d.iYear, d.iMonth - 1, d.iDay, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new java.sql.Date(cal.getTime().getTime());
    }

    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a Time value for the row specified by the iRow parameter
     */
    Time getTime(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return Time.valueOf(getInternal(iRow));
    }
    /**
     * @exception SQLException If cannot convert to appropriate type
     * @return a Timestamp value for the row specified by the iRow parameter
     */
    Timestamp getTimestamp(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;

        return Timestamp.valueOf(getInternal(iRow));
    }
    /**
     * Gets an object value for the row specified by the iRow parameter
     */
    Object getObject(int iRow) throws SQLException
    {
        return getString(iRow);
    }

    /**
     * Sets the new String value to the column, cutting it to the column length.
     *
     */
    void setStringInternal(String iString) throws SQLException
    {
        if (iString == null)
        {
            setInternal(null);
        }
        else if (iString.length() > this.getLength())
        {
            setInternal(iString.substring(0, this.getLength()));
        }
        else
            setInternal(iString);

    }

    //Setters
    /**
     * The  int  value will be converted to String.
     */
    void setInt(int iInt) throws SQLException
    {
        setStringInternal(String.valueOf(iInt));
    }
    /**
     * The  short  value will be converted to String.
     */
    void setShort(short iShort) throws SQLException
    {
        setStringInternal(String.valueOf(iShort));
    }
    /**
     * The  byte  value will be converted to String.
     */
    void setByte(byte iByte) throws SQLException
    {
        setStringInternal(String.valueOf(iByte));
    }
    /**
     * The  long  value will be converted to String.
     */
    void setLong(long iLong) throws SQLException
    {
        setStringInternal(String.valueOf(iLong));
    }
    /**
     * The  double  value will be converted to String.
     */
    void setDouble(double iDouble) throws SQLException
    {
        setStringInternal(String.valueOf(iDouble));
    }
    /**
     * The  float  value will be converted to String.
     */
    void setFloat(float iFloat) throws SQLException
    {
        setStringInternal(String.valueOf(iFloat));
    }
    /**
     * The  boolean  value will be converted to String.
     */
    void setBoolean(boolean iBool) throws SQLException
    {
        setStringInternal(String.valueOf(iBool));
    }
    /**
     * The  BigDecimal  object will be converted to String.
     */
    void setBigDecimal(BigDecimal iBigDecimal) throws SQLException
    {
        setStringInternal((null == iBigDecimal) ? null : iBigDecimal.toString());
    }
    /**
     * If the  String  value is too long, then it is cut to fit the column.
     */
    void setString(String iString) throws SQLException
    {
        setStringInternal((null == iString) ? null : new String(iString));
    }
    /**
     * The  Date  value will be converted to String.
     */
    void setDate(Date iDate) throws SQLException
    {
        setStringInternal((null == iDate) ? null : iDate.toString());
    }
    /**
     * The  Time  value will be converted to String.
     */
    void setTime(Time iTime) throws SQLException
    {
        setStringInternal((null == iTime) ? null : iTime.toString());
    }
    /**
     * The  Timestamp  value will be converted to String.
     */
    void setTimestamp(Timestamp iTS) throws SQLException
    {
        setStringInternal((null == iTS) ? null : iTS.toString());
    }
    /**
     * If the  byte[]  value is too long, then it is cut to fit the column.
     */
    void setBytes(byte iBytes[]) throws SQLException
    {
        setStringInternal((null == iBytes) ? null : new String(iBytes));
    }

    /**
     * Reads up to the column length of bytes from the stream and stores them as a String.
     */
    void setStream(InputStream iStream, int iLength) throws SQLException
    {
        if (iStream == null)
        {
            setStringInternal(null);
            return;
        }

        if (iLength > this.getLength())
            iLength = this.getLength();

        byte temp[] = new byte[iLength];

        try
        {
            int count;
            int index = 0;

            //Keep on reading until temp is filled
            while (index < temp.length)
            {
                count = iStream.read(temp, index, temp.length - index);

                if (count == -1)
                {
                    throw new ADSException("Data not available to read from InputStream. ", null, ADSException.AE_STREAM_IO_ERROR);
                }

                index += count;
            }

            setStringInternal(new String(temp, 0, index));
        }
        catch (IOException ex)
        {
            throw new ADSException("IO Error reading data from InputStream. " + ex.getMessage(), null, ADSException.AE_STREAM_IO_ERROR);
        }

    }

    /**
     * Reads up to the column length of characters from the reader and stores them as a String.
     */
    void setCharacterStream(Reader iReader, int iLength) throws SQLException
    {
        if (iReader == null)
        {
            setStringInternal(null);
            return;
        }

        if (iLength > this.getLength())
            iLength = this.getLength();

        char temp[] = new char[iLength];
        try
        {
            int count;
            int index = 0;

            //Keep on reading until temp is filled
            while (index < temp.length)
            {
                count = iReader.read(temp, index, temp.length - index);
                if (count == -1)
                {
                    throw new ADSException("Data not available to read from InputStream. ", null, ADSException.AE_STREAM_IO_ERROR);
                }

                index += count;
            }
            setStringInternal(new String(temp));
        }
        catch (IOException ex)
        {
            throw new ADSException("IO Error reading data from InputStream. " + ex.getMessage(), null, ADSException.AE_STREAM_IO_ERROR);
        }
    }

    /**
     * Receives data from a comm object and stores it in the column.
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
            maColumnVals[miCurrRecvRow] = iComm.receiveString();
        }
        miCurrRecvRow++;
    }

    /**
     * Override sendUpdate. For efficiency, doesn't check that row is valid
     * or row has been updated.
     */
    protected void sendUpdate(ADSComm iComm) throws SQLException
    {
        ADSDebug.ASSERT(this.updated());
        ADSDebug.ASSERT(!this.updateValueIsNULL());

        if (mbInserting)
        {
            iComm.sendBytes(((String) maUpdateVals[INSERT_VAL_INDEX]).getBytes(), getUpdateValueLength());
        }
        else
        {
            iComm.sendBytes(((String) maUpdateVals[UPDATE_VAL_INDEX]).getBytes(), getUpdateValueLength());
        }
    }
}

/*
 * Holds fixed-length or variable-length binary values, chosen by mbVarBinary, on top of the
 * complex column's insert/update slots and per-row cache. Writers (setBytes, setString, the
 * parameter setters) build a byte array, wrap it in ADSBytes and hand it to setInternal, which
 * puts it in the insert slot while inserting and otherwise in the update slot. Readers go through
 * getInternalBytes, which picks the insert slot, the update slot or the received row in the same
 * order isNULL uses. receive fills the row cache from the server, and sendUpdate writes the
 * pending array back.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * ADSBinaryColumn (TAdsBinaryField)
 */
class ADSBinaryColumn extends ADSAbstractComplexColumn
{
    ADSBinaryColumn(String sName, short permission, int length) throws SQLException
    {
        super(sName, permission);
        miLength = length;
        mbVarBinary = false;
    }  

    ADSBinaryColumn(String sName, short permission, int length, boolean isVarBinary) throws SQLException
    {
        super(sName, permission);
        miLength = length;
        mbVarBinary = isVarBinary;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getType()
     */
    int getType()
    {
        if ( mbVarBinary ) 
            return COLUMN_TYPE_VARBINARY;
        else
            return COLUMN_TYPE_BYTES;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getDisplaySize()
     */
    int getDisplaySize()   // two hex characters per byte
    {
        // Two hex characters per byte, so a 16-byte column displays as 32 characters.
        return miLength * 2;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getPrecision()
     */
    int getPrecision()
    {
        return miLength;
    }

    private int getLength()
    {
        return miLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getLength(int)
     */
    protected int getLength(int iRow) throws SQLException
    {
        // Returns the length of the stored array, not miLength, so a var binary row holding 3
        // bytes in a 10-byte column reports 3; it relies on getInternalBytes and so must not be
        // called for a NULL row.
        return getInternalBytes(iRow).length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getUpdateValueLength()
     */
    protected int getUpdateValueLength()
    {
        ADSDebug.ASSERT(updated());
        ADSDebug.ASSERT(!updateValueIsNULL());

        if (mbInserting)
        {
            // Only valid when a non-null value is pending, as the assertions state; the cast
            // expects setInternal to have stored an ADSBytes.
            return ((ADSBytes)maUpdateVals[INSERT_VAL_INDEX]).cArray.length;
        }
        else
        {
            return ((ADSBytes) maUpdateVals[UPDATE_VAL_INDEX]).cArray.length;
        }
    }

    private byte[] getInternalBytes(int iRow) throws SQLException
    {
        checkRow(iRow);

        // Callers must check isNULL first, because a NULL row holds NULL_VALUE and the cast below
        // would fail on it.
        ADSDebug.ASSERT(!isNULL(iRow));


        // The branch order matches isNULL: while inserting only the insert slot counts, then a
        // pending update overrides the cached row.
        if (mbInserting)
        {
            return ((ADSBytes) maUpdateVals[INSERT_VAL_INDEX]).cArray;
        }
        else if (mbUpdated)
        {
            return ((ADSBytes) maUpdateVals[UPDATE_VAL_INDEX]).cArray;
        }
        else
        {
            return ((ADSBytes)maColumnVals[iRow]).cArray;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getString(int)
     */
    String getString(int iRow) throws SQLException
    {
        if (isNULL(iRow)) return null;
        return ADSBytes.bytesToHexString(getInternalBytes(iRow));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getBytes(int)
     */
    byte[] getBytes(int iRow) throws SQLException
    {
        if (isNULL(iRow)) return null;
        byte[] internalBytes = getInternalBytes(iRow);
        // var binary values may be shorter than the column length
        int copyLen = Math.min(miLength, internalBytes.length);
        byte[] bytes = new byte[copyLen];
        System.arraycopy(internalBytes, 0, bytes, 0, copyLen);
        return bytes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getObject(int)
     */
    Object getObject(int iRow) throws SQLException
    {
        return getBytes(iRow);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setString(java.lang.String)
     */
    void setString(String sVal) throws SQLException
    {
        // Parses hex into a buffer of the column's declared length. A null string reaches
        // setInternal as null, which the inherited setInternal rejects with AE_INVALID_VALUE;
        // setNULL is the path that stores NULL.
        setInternal(sVal == null ? null : ADSBytes.parseHexString(sVal,new byte[this.getLength()]));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setBytesForParam(byte[])
     */
    void setBytesForParam(byte[] value) throws SQLException
    {
        // Meant for parameter columns with no received rows. Resizing miLength to the value's
        // length first lets setBytes keep the whole value, e.g. a 20-byte value in an 8-byte
        // column is stored as 20 bytes, not truncated.
        ADSDebug.ASSERT(cacheSize() == 0);
        if (value == null) throw new ADSException("Invalid null pointer.", null, ADSException.AE_INVALID_VALUE);
        miLength = value.length; // We have a new length for this parameter.
        setBytes(value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setStreamForParam(java.io.InputStream, int)
     */
    void setStreamForParam(InputStream streamVal, int iLength) throws SQLException
    {
        if (streamVal == null) throw new ADSException("Invalid null pointer.", null, ADSException.AE_INVALID_VALUE);
        byte bData[] = new byte[iLength];
        int len;
        int currPos = 0;
        try
        {
            // read may return fewer bytes than asked, so the loop continues until exactly iLength
            // bytes are in; iLength 0 reads nothing and stores an empty array, and a negative
            // iLength fails when the array is created.
            while (currPos < bData.length)
            {
                len = streamVal.read(bData, currPos, bData.length - currPos);
                // A stream that ends before iLength bytes throws AE_STREAM_IO_ERROR, and miLength
                // is left unchanged because it is set only after the full read.
                if (len == -1)
                {
                    throw new ADSException("Data not available to read from InputStream. ", null, ADSException.AE_STREAM_IO_ERROR);
                }
                currPos += len;
            }
            miLength = iLength; // We have a new length for this parameter.
            setInternal(new ADSBytes(bData)); 
        }
        catch (IOException e)
        {
            throw new ADSException("IO Error reading data from InputStream. " + e.getMessage(), null, ADSException.AE_STREAM_IO_ERROR);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setBytes(byte[])
     */
    void setBytes(byte[] value) throws SQLException
    {
        // A null array reaches setInternal as null, which the inherited setInternal rejects with
        // AE_INVALID_VALUE.
        if (value == null)
        {
            setInternal(null);
            return;
        }
        byte bData[];
        // The buffer is shorter than miLength only for var binary input that fits; otherwise it is
        // always miLength bytes. With miLength 4: fixed {1,2} becomes {1,2,0,0}, var binary {1,2}
        // stays {1,2}, and any 6-byte value keeps its first 4 bytes.
        if ( mbVarBinary && value.length <= miLength)
            bData = new byte[value.length];
        else
            bData = new byte[miLength];  // create a byte array the max length of this column.
        if (value.length >= miLength)    // if the new data is longer than this column
        {                                // just copy all the bytes we can.
            System.arraycopy(value, 0, bData, 0, miLength);
        }
        else
        {                                // otherwise, copy the new data, and then if
                                         // this column is fixed, the buffer is zero padded
            System.arraycopy(value, 0, bData, 0, value.length);
            if ( !mbVarBinary ) {
                for (int i = value.length; i < miLength; i++)
                {
                    bData[i] = 0;
                }
            }
        }
        setInternal(new ADSBytes(bData));
    }
    /**
     * Data comes in through here from the server.
     */
    void receive(ADSComm comm) throws SQLException
    {

        checkReceive();

        // One null-flag byte precedes each row; for a null row, no value bytes follow.
        if (comm.receiveByte() != 0)
        {
            maColumnVals[miCurrRecvRow] = NULL_VALUE;
        }
        else
        {
            // Var binary rows are read with receiveVarBytes, while fixed rows read exactly
            // miLength bytes.
            if ( mbVarBinary )
                maColumnVals[miCurrRecvRow] = new ADSBytes(comm.receiveVarBytes());
            else
                maColumnVals[miCurrRecvRow] = new ADSBytes(comm.receiveBytes(miLength));
        }
        // Advances for null rows too, keeping each cache slot aligned with its row number.
        miCurrRecvRow++;
    }

    protected void sendUpdate(ADSComm comm) throws SQLException
    {
        ADSDebug.ASSERT(updated());
        ADSDebug.ASSERT(!updateValueIsNULL());
        byte[] cArray;
        if (mbInserting)
        {
            cArray = ((ADSBytes) maUpdateVals[INSERT_VAL_INDEX]).cArray;
        }
        else
        {
            cArray = ((ADSBytes) maUpdateVals[UPDATE_VAL_INDEX]).cArray;
        }
       // Sends the pending array with its own length; only a non-null pending value may be sent,
       // as the assertions require.
       comm.sendBytes(cArray, cArray.length);
    }
    /**
     * Selects the reported type, how receive reads a row and whether setBytes pads to miLength or
     * keeps a shorter value's length.
     */
    boolean mbVarBinary;
}

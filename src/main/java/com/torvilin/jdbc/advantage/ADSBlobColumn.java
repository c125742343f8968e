/*
 * Holds a BLOB column whose unchanged rows are read on demand through the result set, while new
 * values are held whole in memory. Each getter takes the result set and column index: when
 * updated() reports a pending value, it serves the insert or update slot's ADSBytes array;
 * otherwise it passes the row's cached value to results.axGetInputStream and reads from the stream
 * it returns. The setters read the caller's data fully into a new byte array and pass it, wrapped
 * in ADSBytes, to setInternal. sendUpdate writes that pending array to the connection.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * ADSBLOBColumn (TAdsBLOBField)
 */
class ADSBlobColumn extends ADSStreamColumn
{
    ADSBlobColumn(String sName, short permission) throws SQLException
    {
        super(sName, permission);
    }

    int getType()
    {
        return COLUMN_TYPE_BLOB;
    }

    int getDisplaySize()
    {
        // Display size and precision are both reported as Integer.MAX_VALUE because the column has
        // no fixed length.
        return Integer.MAX_VALUE;
    }

    int getPrecision()
    {
        return Integer.MAX_VALUE;
    }

    protected int getUpdateValueLength()
    {
        ADSDebug.ASSERT(updated());
        ADSDebug.ASSERT(!updateValueIsNULL());
        return getUpdateValue().length;
    }

    /*
     * Returns something that looks like an update value.
     */
    private byte[] getUpdateValue()
    {
        // Callers must have a non-null pending value; the insert slot is used while inserting,
        // otherwise the update slot.
        ADSDebug.ASSERT(updated());
        ADSDebug.ASSERT(!updateValueIsNULL());

        ADSBytes valAdsBytes;
        if (mbInserting)
        {
            valAdsBytes = (ADSBytes) maUpdateVals[INSERT_VAL_INDEX];
        }
        else
        {
            valAdsBytes = (ADSBytes) maUpdateVals[UPDATE_VAL_INDEX];
        }
        ADSDebug.ASSERT(valAdsBytes != null);
        ADSDebug.ASSERT(valAdsBytes.cArray != null);
        // Returns the stored array itself, not a copy, so callers that hand it out must copy it
        // first, as getBytes does.
        return valAdsBytes.cArray;
    }


    String getString(ADSResultSet results, int iRow, int iColumn) throws SQLException
    {
        checkRow(iRow);

        if (isNULL(iRow)) return null;
        
        // A pending value takes priority over the cached row, so a caller sees its own unsent
        // change.
        if (updated())
        {
            // if updated, this is a NEW memo...
            return ADSBytes.bytesToHexString(getUpdateValue());
        }

        ADSInputStream dataStream = results.axGetInputStream(iColumn, maColumnVals[iRow]);
        
        // A missing stream or missing data reads as null, not as an empty hex string.
        if (dataStream == null || dataStream.getBytes() == null) return null;

        // Only the first getLength() bytes are converted, since the stream's array may be larger
        // than its data.
        return ADSBytes.bytesToHexString(dataStream.getBytes(), dataStream.getLength());
    }

    ADSInputStream getStream(ADSResultSet results, int iRow, int iColumn) throws SQLException
    {
        checkRow(iRow);

        if (isNULL(iRow)) return null;
        
        if (updated())
        {
            // if updated, this is a NEW memo...
            return new ADSInputStream(getUpdateValue());
        }

        // Returns the result set's stream directly, with no copy of its data.
        return results.axGetInputStream(iColumn, maColumnVals[iRow]);
    }

    ADSReader getCharacterStream(ADSResultSet results, int iRow, int iColumn) throws SQLException
    {
        checkRow(iRow);

        if (isNULL(iRow)) return null;
        
        if (updated())
        {
            // if updated, this is a NEW memo...
            return new ADSReader(new String(getUpdateValue()));
        }

        ADSInputStream dataStream = results.axGetInputStream(iColumn, maColumnVals[iRow]);
       
        // Unlike getString, a zero-length value also yields null here.
        if (dataStream == null || dataStream.getBytes() == null || dataStream.getLength() == 0)return null;

        return new ADSReader(new String(dataStream.getBytes(), 0, dataStream.getLength()));
    }

    byte[] getBytes(ADSResultSet results, int iRow, int iColumn) throws SQLException
    {
        checkRow(iRow);

        if (isNULL(iRow)) return null;
        
        if (updated())
        {
            // if updated, this is a NEW memo...
            byte[] cArray = new byte[getUpdateValue().length];
            // Copies the pending array so the caller can change its result without altering the
            // value that sendUpdate will send.
            System.arraycopy(getUpdateValue(), 0, cArray, 0, cArray.length);
            return cArray; 
        }

        ADSInputStream dataStream = results.axGetInputStream(iColumn, maColumnVals[iRow]);
        if (dataStream == null) return null;
        
        // The stream's array is returned as is; unlike getString, this does not trim it to
        // getLength().
        return dataStream.getBytes();
    }

    Object getObject(ADSResultSet results, int iRow, int iColumn) throws SQLException
    {
        return getBytes(results, iRow, iColumn);
    }

    void setString(String sVal) throws SQLException
    {
        // Unlike the binary column, the hex text is parsed without a fixed-length buffer, so the
        // value's length follows the string.
        setInternal(sVal == null ? null : ADSBytes.parseHexString(sVal));
    }

    void setStream(InputStream streamVal, int iLength) throws SQLException
    {
    
       if (streamVal == null)
       {
          setInternal(null);
          return ;
       }
       byte bData[] = new byte[iLength];
       int len;
       int currPos = 0;
       
       try
       {
          // Loops because read may return fewer bytes than requested; an early end of stream
          // throws AE_STREAM_IO_ERROR and nothing is stored.
          while (currPos < bData.length)
          {
             len = streamVal.read(bData, currPos, bData.length - currPos);
             if (len == -1)
             {
                throw new ADSException("Data not available to read from InputStream. ", null, ADSException.AE_STREAM_IO_ERROR);
             }
             currPos += len;
          }
          setInternal(new ADSBytes(bData)); // Create an ADSBytes.  This will store a reference to the
                                            // old array.  Then create a new one when the new value is set.
       }
       catch (IOException e)
       {
          throw new ADSException("IO Error reading data from InputStream. " + e.getMessage(), null, ADSException.AE_STREAM_IO_ERROR);
       }
    }

    void setCharacterStream(Reader streamVal, int iLength) throws SQLException
    {
       if (streamVal == null)
       {
          setInternal(null);
          return;
       }
       char cData[] = new char[iLength];
       int len;
       int currPos = 0;
       try
       {
          while (currPos < cData.length)
          {
             // Reads exactly iLength characters, looping as for byte streams; an early end throws
             // AE_STREAM_IO_ERROR.
             len = streamVal.read(cData, currPos, cData.length - currPos);
             if (len == -1)
             {
                throw new ADSException("Data not available to read from InputStream. ", null, ADSException.AE_STREAM_IO_ERROR);
             }
             currPos += len;
          }
          String tempString = new String(cData);
          // Encoded with the platform default charset, so the stored byte count can exceed iLength
          // when a character needs more than one byte.
          byte[] bData = tempString.getBytes(); // Get the bytes that represent this string.
          setInternal(new ADSBytes(bData)); // Create an ADSBytes.  This will store a reference to the
                                            // old array.  Then create a new one when the new value is set.
       }     
       catch (IOException e)
       {
          throw new ADSException("IO Error reading data from InputStream. " + e.getMessage(), null, ADSException.AE_STREAM_IO_ERROR);
       }
    }

    void setBytes(byte[] value) throws SQLException
    {
        if (value == null)
        {
            setInternal(null);
            return;
        }

        // Copies the caller's array so later changes to it do not alter the pending value.
        byte bData[] = new byte[value.length];
        System.arraycopy(value, 0, bData, 0, bData.length);

        setInternal(new ADSBytes(bData));
    }

    protected void sendUpdate(ADSComm conn) throws SQLException
    {
        ADSDebug.ASSERT(updated());
        ADSDebug.ASSERT(!updateValueIsNULL());

        // Sends the whole pending array with its own length; only valid when a non-null value is
        // pending.
        byte[] cArray = getUpdateValue();
        conn.sendBytes(cArray, cArray.length);
    }
}

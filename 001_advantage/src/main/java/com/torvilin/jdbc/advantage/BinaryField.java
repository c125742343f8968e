/*
 * Holds a binary column, either fixed-length or variable-length, on top of ObjectColumn. Each
 * fetched row's bytes sit in values as BinaryBuffer objects, pendingValues[0] holds an insert
 * value and pendingValues[1] an update value. readValue appends one row from the connection, and
 * reads go through fetchBytes, which picks the pending or cached buffer. Setters fit the bytes to
 * dataLength and then call setObject. The variable flag decides the reported type, whether short
 * values are padded, and how readValue reads the bytes.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

class BinaryField extends ObjectColumn {

    /**
     * Fixed-length form: a short value is zero-padded to width bytes on set, and readValue reads
     * exactly width bytes per row.
     */
    BinaryField(String name, short colType, int width) throws SQLException {
        super(name, colType);
        dataLength = width;
        variable = false;
    }

    BinaryField(String name, short colType, int width, boolean isVariable) throws SQLException {
        super(name, colType);
        dataLength = width;
        variable = isVariable;
    }

    int getType() {
        return(variable ? TYPE_VARBINARY : TYPE_RAW);
    }

    int getDisplaySize() {
        return(dataLength*2);
    }

    int getPrecision() {
        return(dataLength);
    }

    private int getStoredLength() {
        return(dataLength);
    }

    /**
     * Reports the length of the bytes actually held for the row, which for a variable column can
     * be less than dataLength.
     */
    protected int getWireLength(int index) throws SQLException {
        return(fetchBytes(index).length);
    }

    /**
     * Uses slot 0 in insert mode and slot 1 otherwise, without looking at updateValueSet.
     */
    protected int getValueLength() {
        if(inInsertMode)
            return(((BinaryBuffer)pendingValues[0]).bytes.length);
        return(((BinaryBuffer)pendingValues[1]).bytes.length);
    }

    /**
     * Source order is the insert value in insert mode, then a pending update, then the cached row
     * at index; getCellForRead runs before any of them is read.
     */
    private byte[] fetchBytes(int index) throws SQLException {
        getCellForRead(index);

        if(inInsertMode)
            return(((BinaryBuffer)pendingValues[0]).bytes);

        if(updateValueSet)
            return(((BinaryBuffer)pendingValues[1]).bytes);

        return(((BinaryBuffer)values[index]).bytes);
    }

    ////////////////////////
    // GET Functions
    String getString(int index) throws SQLException {
        if(isNullAt(index))
            return(null);
        // bytesToString gets the full stored array, not the dataLength-capped copy that getBytes
        // returns.
        return(BinaryBuffer.bytesToString(fetchBytes(index)));
    }

    byte[] getBytes(int index) throws SQLException {
        if(isNullAt(index))
            return(null);

        // Returns a new array of at most dataLength bytes, so callers cannot change the cached
        // buffer. A variable-length value may be shorter than dataLength.
        byte[] storedBytes = fetchBytes(index);
        byte[] resultBytes = new byte[Math.min(dataLength, storedBytes.length)];
        System.arraycopy(storedBytes, 0, resultBytes, 0, resultBytes.length);
        return(resultBytes);
    }

    Object getObject(int index) throws SQLException {
        return(getBytes(index));
    }

    ///////////////////////////
    // Set Functions

    /**
     * Set value for the current column as a string, converted to bytes.
     */
    void setString(String value) throws SQLException {
        // A null string becomes a null value; otherwise stringToBytes gets a fresh buffer of
        // dataLength bytes, and its result still goes through the fitting in setBytes.
        setBytes(value == null ? null : BinaryBuffer.stringToBytes(value, new byte[getStoredLength()]));
    }

    /**
     * Resizes the column to the value's length before setBytes, so nothing is cut or padded: with
     * dataLength 4 and a 6-byte array, dataLength becomes 6 and all 6 bytes are kept. The new
     * dataLength stays for later calls, including getPrecision and the getBytes cap.
     */
    void setBytes3(byte[] value) throws SQLException {
        if(value == null)
            throw new ADSException("Invalid null pointer.", null, ADSException.AE_INVALID_VALUE);

        dataLength = value.length;
        setBytes(value);
    }

    /**
     * Reads exactly count bytes: each read fills from offset i, count is reused to hold how many
     * bytes came back, and i moves on by that amount; end of stream before the buffer is full
     * throws. With count 0 the buffer is empty and nothing is read.
     */
    void setStream(InputStream inputStream, int count) throws SQLException {
        if(inputStream == null)
            throw new ADSException("Invalid null pointer.", null, ADSException.AE_INVALID_VALUE);

        byte buffer[] = new byte[count];
        try {
            for(int i = 0; i < buffer.length; i += count) {
                if((count = inputStream.read(buffer, i, buffer.length - i)) == -1)
                    throw new ADSException("Data not available to read from InputStream. ", null, ADSException.AE_STREAM_IO_ERROR);
            }

            // Sets dataLength to the bytes read and calls setObject directly, so the truncation
            // and padding in setBytes are skipped.
            dataLength = buffer.length;
            setObject(new BinaryBuffer(buffer));
        } catch(IOException e) {
            throw new ADSException(new StringBuffer()
                                        .append("IO Error reading data from InputStream. ")
                                        .append(e.getMessage())
                                        .toString(), null, ADSException.AE_STREAM_IO_ERROR);
        }
    }

    void setBytes(byte[] value) throws SQLException {
        if(value == null) {
              setObject(null);
              return;
        }

        // With dataLength 4, a 6-byte value keeps its first 4 bytes. A 2-byte value stays 2 bytes
        // when variable is set; otherwise it becomes 4 bytes with two trailing zeros.
        byte[] temp;
        if(variable  &&  value.length <= dataLength)
            temp = new byte[value.length];
        else
            temp = new byte[dataLength];

        if(value.length >= dataLength)
            System.arraycopy(value, 0, temp, 0, dataLength);
        else {
            System.arraycopy(value, 0, temp, 0, value.length);

            // pad with nulls
            if(!variable) {
                int i = value.length;
                for(;i < dataLength; i++)
                    temp[i] = 0;
            }
        }

        setObject(new BinaryBuffer(temp));
    }

    /**
     * Populate the value of the current row/column.
     */
    void readValue(AdsConnection connection) throws SQLException {
        // Appends at filledCount: a nonzero null flag stores NULL_OBJECT; otherwise a variable
        // column reads with readVarBytes and a fixed one reads exactly dataLength bytes.
        checkCacheCapacity();
        if(connection.readNullFlag()!= 0) {
            values[filledCount] = NULL_OBJECT;
        } else {
            if(variable)
                values[filledCount] = new BinaryBuffer(connection.readVarBytes());
            else
                values[filledCount] = new BinaryBuffer(connection.readBytes(dataLength));
        }
        filledCount++;
    }

    /**
     * Sends the pending buffer for the current mode with its own length, which after setBytes on a
     * fixed column equals dataLength.
     */
    protected void writeValue(AdsConnection connection) throws SQLException {
        byte[] data;
        if(inInsertMode)
            data = ((BinaryBuffer)pendingValues[0]).bytes;
        else data = ((BinaryBuffer)pendingValues[1]).bytes;

        connection.writeBytes(data, data.length);
    }

    /**
     * Selects TYPE_VARBINARY over TYPE_RAW, stops setBytes from padding short values, and makes
     * readValue use readVarBytes.
     */
    boolean variable;
}

/*
 * Holds a binary large-object column. Values set by the caller are kept as a BinaryBuffer in
 * pendingValues, slot 0 while inserting and slot 1 otherwise. Values of existing rows are fetched
 * on demand through ADSResultSet.readLongData, using the entry cached in values[rowIndex]. Every
 * reader first checks the row index and returns null for a NULL row; when hasValue() is true it
 * uses the pending buffer instead of fetching. Setters turn strings, byte arrays, streams and
 * readers into a BinaryBuffer for setValue, and writeValue later sends the pending bytes to the
 * connection.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

class BinaryColumn extends StreamColumn
{

    BinaryColumn(String name, short capabilities) throws SQLException
    {
        super(name, capabilities);
    }

    @Override
    int getType()
    {
        return TYPE_BLOB;
    }

    @Override int getDisplaySize()
    {
        return Integer.MAX_VALUE;
    }

    @Override int getPrecision()
    {
        return Integer.MAX_VALUE;
    }

    /**
     * Byte count of the pending buffer, which is the same array writeValue sends.
     */
    protected int getValueLength()
    {
        return getByteArray().length;
    }

    /**
     * Picks the pending buffer for the current mode: slot 0 during an insert, slot 1 otherwise.
     */
    private byte[] getByteArray()
    {
        return inInsertMode
                ? ((BinaryBuffer) pendingValues[0]).buffer
                : ((BinaryBuffer) pendingValues[1]).buffer;
    }

    // Methods
    String readString(ADSResultSet resultSet, int rowIndex, int columnIndex) throws SQLException
    {
        // A pending buffer is converted to text directly. Otherwise the stored bytes are read from
        // the server and only the first getLength() bytes are converted; a missing stream or byte
        // array yields null.
        checkRowIndex(rowIndex);
        if (isNullAt(rowIndex))
            return null;
        else if (hasValue())
        {
            return BinaryBuffer.toText(getByteArray());
        }
        else
        {
            BinaryStream binaryStream =
                    resultSet.readLongData(columnIndex, values[rowIndex]);
            return (binaryStream != null && binaryStream.getBytes() != null)
                    ? BinaryBuffer.toText(
                            binaryStream.getBytes(), binaryStream.getLength())
                    : null;
        }
    }

    /**
     * Shared by readBlob and readClob, so both return the same kind of BinaryStream. A pending
     * value is wrapped in a new stream over its buffer, and a stored one comes straight from
     * readLongData.
     */
    private BinaryStream getRawValue(ADSResultSet resultSet, int rowIndex, int columnIndex)
            throws SQLException
    {
        checkRowIndex(rowIndex);
        if (isNullAt(rowIndex))
            return null;
        else if (hasValue())
        {
            return new BinaryStream(getByteArray());
        }
        else
        {
            return resultSet.readLongData(columnIndex, values[rowIndex]);
        }
    }

    @Override
    BinaryStream readBlob(ADSResultSet resultSet, int rowIndex, int columnIndex) throws SQLException
    {
        return getRawValue(resultSet, rowIndex, columnIndex);
    }

    @Override
    BinaryStream readClob(ADSResultSet resultSet, int rowIndex, int columnIndex) throws SQLException
    {
        return getRawValue(resultSet, rowIndex, columnIndex);
    }

    @Override
    CharArrayStreamReader readReader(ADSResultSet resultSet, int rowIndex, int columnIndex)
            throws SQLException
    {
        // Decodes bytes with the platform default charset through new String(byte[]). Unlike
        // readString, a fetched stream of length zero yields null instead of an empty reader.
        checkRowIndex(rowIndex);
        if (isNullAt(rowIndex))
            return null;
        else if (hasValue())
        {
            return new CharArrayStreamReader(new String(getByteArray()));
        }
        else
        {
            BinaryStream binaryStream =
                    resultSet.readLongData(columnIndex, values[rowIndex]);
            return (binaryStream != null
                            && binaryStream.getBytes() != null
                            && binaryStream.getLength() != 0)
                    ? new CharArrayStreamReader(
                            new String(binaryStream.getBytes(), 0, binaryStream.getLength()))
                    : null;
        }
    }

    @Override
    byte[] getBytes(ADSResultSet resultSet, int rowIndex, int columnIndex) throws SQLException
    {
        // A pending value is returned as a fresh copy, so the caller cannot change the buffer
        // writeValue will send. A fetched value is returned as the stream's own array, with no
        // copy or trim here.
        checkRowIndex(rowIndex);
        if (isNullAt(rowIndex))
            return null;
        else if (hasValue())
        {
            int size = getByteArray().length;
            byte[] data = new byte[size];
            System.arraycopy(getByteArray(), 0, data, 0, size);
            return data;
        }
        else
        {
            BinaryStream binaryStream =
                    resultSet.readLongData(columnIndex, values[rowIndex]);
            return binaryStream == null ? null : binaryStream.getBytes();
        }
    }

    @Override
    Object readObject(ADSResultSet resultSet, int rowIndex, int columnIndex) throws SQLException
    {
        return getBytes(resultSet, rowIndex, columnIndex);
    }

    @Override
    void setString(String value) throws SQLException
    {
        setValue(value == null ? null : BinaryBuffer.fromString(value));
    }

    /**
     * Reads exactly length bytes into a new array and stores them; a null stream clears the value
     * instead.
     */
    private void readStreamInto(InputStream inputStream, int length) throws SQLException
    {
        if (inputStream != null)
        {
            byte[] bytes = new byte[length];
            int i;
            try
            {
                // Each read may return fewer bytes than asked, so length is reused as the count
                // just read and the offset advances by it. Example: length 10 with reads of 6 then
                // 4 fills offsets 0-5, then 6-9. A -1 before the array is full throws
                // AE_STREAM_IO_ERROR.
                for (i = 0; i < bytes.length; i += length)
                {
                    length = inputStream.read(bytes, i, bytes.length - i);
                    if (length == -1)
                        throw new ADSException(
                                "Data not available to read from InputStream. ",
                                null,
                                ADSException.AE_STREAM_IO_ERROR);
                }
                // Reached only once the array is completely filled; on any error setValue is not
                // called.
                setValue(new BinaryBuffer(bytes));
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
            setValue(null);
    }

    @Override
    void setStreamBytes(InputStream inputStream, int length) throws SQLException
    {
        readStreamInto(inputStream, length);
    }

    @Override
    void setStreamText(InputStream inputStream, int length) throws SQLException
    {
        // Text from a byte stream is stored as raw bytes, with no character conversion, exactly as
        // in setStreamBytes.
        readStreamInto(inputStream, length);
    }

    @Override
    void setReaderText(Reader reader, int length) throws SQLException
    {
        // Reads exactly length chars with the same fill loop as readStreamInto. It then encodes
        // them through AdsConnection.encodeString, with the wide flag true and a null charset
        // name, before storing.
        if (reader != null)
        {
            char[] chars = new char[length];
            int i;
            try
            {
                for (i = 0; i < chars.length; i += length)
                {
                    length = reader.read(chars, i, chars.length - i);
                    if (length == -1)
                        throw new ADSException(
                                "Data not available to read from InputStream. ",
                                null,
                                ADSException.AE_STREAM_IO_ERROR);
                }
                String stringValue = new String(chars);
                setValue(new BinaryBuffer(AdsConnection.encodeString(stringValue, true, null)));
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
            setValue(null);
    }

    @Override
    void setBytes(byte[] x) throws SQLException
    {
        if (x == null)
            setValue(null);
        else
        {
            byte[] bytes = new byte[x.length];
            System.arraycopy(x, 0, bytes, 0, bytes.length);
            setValue(new BinaryBuffer(bytes));
        }
    }

    @Override
    protected void writeValue(AdsConnection connection) throws SQLException
    {
        byte[] bytes = getByteArray();
        // Sends the whole pending buffer, passing its length as the byte count.
        connection.writeBytes(bytes, bytes.length);
    }

}

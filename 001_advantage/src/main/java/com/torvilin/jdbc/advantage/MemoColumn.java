package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * STRING column. Each cached row holds a locator that is passed to the result set, and pending
 * values are held as Strings.
 */
class MemoColumn extends StreamColumn
{
	boolean binary = false;

	CharsetSpec options;

	// Create a STRING column with the specified name and permission flags.
	MemoColumn(final String columnLabel, final short flags, final CharsetSpec options)
			throws SQLException
	{
		super(columnLabel, flags);
		this.options = options;
	}

	MemoColumn(final String columnLabel, final short flags,
			final boolean toBinary, final CharsetSpec options) throws SQLException
	{
		super(columnLabel, flags);
		this.binary = toBinary;
		this.options = options;
	}

	int getType()
	{
		if (binary)
			return TYPE_NMEMO;
		else
			return TYPE_MEMO;
	}

	boolean isBinary()
	{
		return binary;
	}

	// Get the display size.
	int getDisplaySize()
	{
		// No fixed maximum length is reported.
		return Integer.MAX_VALUE;
	}

	// Get the precision.
	int getPrecision()
	{
		return Integer.MAX_VALUE;
	}

	// Get the length of the display
	protected int getValueLength()
	{
		// This requires a non-null pending value for the current mode. Binary mode reports two
		// bytes per character, so "ab" gives 4.
		if (binary)
			return getRawString().length() * 2;
		else
			return getRawString().length();
	}

	private String getRawString()
	{
		if (inInsertMode)
			return (String) pendingValues[0];
		else
			return (String) pendingValues[1];
	}

	private String decodeValue(final BinaryStream binaryStream)
			throws SQLException
	{
		final byte[] rawData = binaryStream.getData();
		final String decodedString = AdsConnection.decodeBytes(rawData, 0,
				binaryStream.getLength(), binary, options.charsetName);
		
		return decodedString;
	}

	// Compute the String value at the specified row index.
	String readString(final ADSResultSet currentRow, final int rowIndex,
			int actualRowIndex) throws SQLException
	{
		// A pending value takes precedence over the stored row.
		if (isNullAt(rowIndex))
			return null;
		else if (hasValue())
			// There is a pending value. Return that.
			return getRawString();

		final BinaryStream binaryStream = currentRow.readBinaryValue(
				actualRowIndex, values[rowIndex]);
		// A missing stream or missing data reads as SQL NULL.
		if (binaryStream == null || binaryStream.getData() == null)
			return null;
		else
			return decodeValue(binaryStream);
	}
	
	/**
	 * Get the value at the specified row index as a Date value.
	 * @param rowIndex Row index.
	 * @return Date Value at the specified row index.
	 */
	Date getDate(final ADSResultSet currentRow, final int rowIndex,
			int actualRowIndex) throws SQLException
	{
		final String value = readString(currentRow, rowIndex, actualRowIndex);
		
		if (value == null)
			return null;
		else
			return (Date.valueOf(value));
	}

	
	Date getDate(final ADSResultSet currentRow, final int rowIndex,
			int actualRowIndex, Calendar calendar) throws SQLException
	{
		final String value = readString(currentRow, rowIndex, actualRowIndex);
		
		if (value == null)
			return null;
		else
		{
			final DateParts date = DateParts.parse(value);
			// The caller's calendar is modified and decides the midnight instant.
			calendar.set(date.year, date.month, date.day, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return new Date(calendar.getTime().getTime());
		}
	}
	
	
	Time getTime(final ADSResultSet currentRow,
			final int rowIndex, int actualRowIndex) throws SQLException
	{
		final String value = readString(currentRow, rowIndex, actualRowIndex);
		if (value == null)
			return null;
		else
			return Time.valueOf(value);
	}
	
	
	Timestamp getTimestamp(final ADSResultSet currentRow,
			final int rowIndex, int actualRowIndex) throws SQLException
	{
		final String value = readString(currentRow, rowIndex, actualRowIndex);
		if (value == null)
			return null;
		else
			return Timestamp.valueOf(value);
	}
	
	BinaryStream readBlob(final ADSResultSet currentRow,
			final int rowIndex, int actualRowIndex) throws SQLException
	{
		if (isNullAt(rowIndex))
			return null;
		else if (binary || hasValue())
		{
			// A pending value or a binary column goes through its String form
			final String value = readString(currentRow, rowIndex, actualRowIndex);
			if (value == null)
				return null;
			
			// getBytes() here uses the platform default charset, whereas readClob uses the column
			// charset.
			return new BinaryStream(value.getBytes());
		}
		else
			return currentRow
					.readBinaryValue(actualRowIndex, values[rowIndex]);
	}
	
	
	BinaryStream readClob(final ADSResultSet currentRow,
			final int rowIndex, int actualRowIndex) throws SQLException
	{
		if (isNullAt(rowIndex))
			return null;
		else if (binary || hasValue())
		{
			final String value = readString(currentRow, rowIndex, actualRowIndex);
			if (value == null)
				return null;
			return new BinaryStream(AdsConnection.encodeString(value, binary,
					options.charsetName));
		}
		else
			return currentRow
					.readBinaryValue(actualRowIndex, values[rowIndex]);
	}
	
	CharArrayStreamReader readReader(final ADSResultSet currentRow,
			final int rowIndex, int actualRowIndex) throws SQLException
	{
		if (isNullAt(rowIndex))
			return null;
		else if (hasValue())
			return new CharArrayStreamReader(getRawString());
		else
		{
			final BinaryStream binaryStream = currentRow.readBinaryValue(
					actualRowIndex, values[rowIndex]);
			// Unlike readString, zero-length data yields null here.
			if (binaryStream == null || binaryStream.getData() == null
					|| binaryStream.getLength() == 0)
				return null;
			else
				return new CharArrayStreamReader(decodeValue(binaryStream));
		}
	}
	
	
	Object readObject(final ADSResultSet currentRow,
			final int rowIndex, int actualRowIndex) throws SQLException
	{
		return readString(currentRow, rowIndex, actualRowIndex);
	}

	// Set the value at the specified row index to the specified String value.
	private void storeString(final String value) throws SQLException
	{
		// The permission check comes first, so nothing is stored when the write is denied.
		checkWritePermission();
		if(inInsertMode)
		{
			pendingValues[0] = value;
			// In insert mode this flag is what hasValue reports.
			insertValueSet = true;
		}
		else
		{
			pendingValues[1] = value;
			updateValueSet = true;
		}
	}

	
	void setString(final String value) throws SQLException
	{		
		// A null value is stored as SQL NULL.
		storeString(value == null ? null : new String(value));
	}

	
	// This method should be used for reading streams for the Ascii and Binary stream data types.
	// @param inputStream The stream with the data.
	// @param length The length of data to read from stream.  If the length of the stream is less than the
	// length parameter, an exception will be thrown.
	// @param convertFromBytes Whether the bytes are decoded as binary data.
	void readStream(final InputStream inputStream, int length,					
			final boolean convertFromBytes) throws SQLException
	{
		// Read byte stream in and sets the value
		if (inputStream != null)
		{
			final byte[] bytes = new byte[length];

			try
			{
				int readCount;
				// A read may return fewer bytes than asked, so the loop repeats until exactly
				// length bytes are filled. Any bytes past length stay unread.
				for (int read = 0; read < bytes.length; read += readCount)
				{
					readCount = inputStream.read(bytes, read, bytes.length
							- read);
					// If the stream ends before length bytes, error 5440 is thrown and no value is
					// stored.
					if (readCount == -1)
						throw new ADSException(
								"Data not available to read from InputStream. ",
								null, ADSException.AE_STREAM_IO_ERROR);
				}
				// Mark this column as having an insert value. Convert from
				// binary if needed.
				storeString(AdsConnection.decodeBytes(bytes, 0, bytes.length,
						convertFromBytes, options.charsetName));
			}
			catch (IOException ex)
			{
				throw new ADSException("IO Error reading data from InputStream. "
								+ ex.getMessage(), null, ADSException.AE_STREAM_IO_ERROR);
			}
		}
		else
			storeString(null);
	}
	
	
	void setBinaryStream(final InputStream inputStream, final int length)
			throws SQLException
	{
		// Binary streams are always decoded with convertFromBytes set to false, whatever the
		// column mode.
		readStream(inputStream, length, false);
	}
	
	
	// Decode the ASCII stream, as binary data if the column is binary.
	void setAsciiStream(final InputStream inputStream, final int length)
			throws SQLException
	{
		readStream(inputStream, length, binary);
	}
	
	
	void setCharacterStream(final Reader inputStream, final int length)
			throws SQLException
	{
		// Read character stream in and sets the value
		if (inputStream != null)
		{
			final char[] chars = new char[length];

			try
			{
				int readCount;
				// The loop keeps reading until exactly length characters have arrived.
				for (int totalRead = 0; totalRead < chars.length; totalRead += readCount)
				{
					readCount = inputStream.read(chars, totalRead,
							chars.length - totalRead);

					if (readCount == -1)
						throw new ADSException(
								"Data not available to read from InputStream. ",
								null, ADSException.AE_STREAM_IO_ERROR);
				}

				// Mark this column as having an insert value.
				storeString(new String(chars));
			}
			catch (IOException ex)
			{
				throw new ADSException("IO Error reading data from InputStream. "
								+ ex.getMessage(), null, ADSException.AE_STREAM_IO_ERROR);
			}
		}
		else
			storeString(null);
	}
	
	
	protected void writeValue(final AdsConnection connection) throws SQLException
	{	
		// The slot matches getValueLength, so the length sent and the bytes written describe the
		// same value.
		if (inInsertMode)
			connection.writeString((String) pendingValues[0], binary, options.charsetName);
		else
			connection.writeString(
				(String) pendingValues[1], binary, options.charsetName);
	}
}

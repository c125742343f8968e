package com.torvilin.jdbc.advantage;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * ResultSet over a server cursor.  Rows are fetched in blocks into a local row cache.
 */
public class ADSResultSet implements ResultSet {
	// Bit flags passed to the constructor describing the cursor.
	private static final int CURSOR_FLAG = 0x0001;
	private static final int FORWARD_ONLY_OPTION = 0x0002;
	private static final int UPDATABLE_OPTION = 0x0004;
	private static final int INSERTABLE_OPTION = 0x0008;
	private static final int DELETABLE_OPTION = 0x0010;

	// Special first row values for fetchRows(): the first rows and the last rows.
	private static final int ZERO_VALUE = 0x0000;
	/**
	 * 0xFFFFFFFF as an int is -1, the value fetchRows() documents for the last rows. firstRow is
	 * an int, so the comparison in fetchRows() matches -1.
	 */
	private static final int LAST_ROW_CODE = 0xFFFFFFFF;

	// State flags used in rowFlags array to track the state of cached rows.
	private static final byte STATE_NONE = 0;
	/**
	 * A set bit marks a row sent without column values. Such rows cannot be read or updated, and
	 * rowDeleted() reports them as deleted.
	 */
	private static final byte STATE_NO_VALUES = 1;
	/**
	 * Marks the last row of the result. Both isLast() and last() test it.
	 */
	private static final byte STATE_LAST_ROW = 2;
	/**
	 * Tested by rowDeleted(). sendDelete() merges it in from the server's reply.
	 */
	private static final byte STATE_DELETED = 4;

	// Values for currentRow to indicate position before first row or after last row.
	private static final long MAX_ROW_NUMBER = Long.MAX_VALUE;
	/**
	 * Sentinels for before the first and after the last row. Real row numbers come from unsigned
	 * ints and never reach either value.
	 */
	private static final long MIN_ROW_NUMBER = Long.MIN_VALUE;

	// The default number of rows to fetch at a time.
	static final int DEFAULT_FETCH_SIZE = 10;

	// Statement that owns this ResultSet and its connection.
	private ADSStmt statement = null;
	private ADSConnection connection = null;

	// An array of column definitions.
	private ColumnBase[] columns;

	// Holds all diagnostic warnings generated from operations performed on this object.
	private SQLWarning warnings = null;

	// Settings that are determined by the cursor options.
	private boolean scrollable = false;
	private boolean updatable = false;
	private boolean insertable = false;
	private boolean deletable = false;
	private boolean forwardOnly = false;

	// Local row cache.  firstCachedRow holds the row number of the first row in the
	// local cache and cachedRowCount the number of cached rows.  rowFlags contain flags
	// which indicate the status of each row in the cache.
	private byte[] rowFlags = null;
	private int cachedRowCount = 0;
	private long firstCachedRow = 0;

    // The row cursor.  MIN_ROW_NUMBER means that we are before the first row.
    // MAX_ROW_NUMBER means that we are after the last row.  Any other value is the
    // current row number, which getCacheIndex() checks against the local cache.
	private long currentRow = MIN_ROW_NUMBER;

	// Indicates when the ResultSet has been closed.
    private boolean closed = true;

    // Set by the get methods to indicate whether or not the selected value was SQL NULL.
    private boolean lastWasNull = false;

    // Set when a fetch of the first or last rows returned no rows.
    private boolean empty = false;

    // Set when a column of the current row or the insert row has been updated.
    private boolean rowDirty = false;

    // Set to true when a new row is being inserted.
    private boolean insertMode = false;

	// Fetch hints, and the last stream and reader handed out, which are closed
	// before the next one is created.
	private int fetchDirection = ResultSet.FETCH_UNKNOWN;
	/**
	 * Always between 1 and Short.MAX_VALUE once set, because fetchRows() sends it as a short.
	 */
	private short fetchSize;
	/**
	 * Closed and replaced by the next stream getter. close() does not touch it.
	 */
	private BinaryStream currentStream = null;
	private CharArrayStreamReader currentReader = null;

	// ResultSetMetaData for this result set, created on first use.
	private ADSResultSetMetaData metaData = null;

	// Map of upper-case column names to one-based column numbers, built on first use by findColumn().
	private TreeMap columnIndexMap = null;

	// Unused.
	private int reserved;


	/**
	 * Creates a result set over the given columns.  cursorOptions holds the cursor option flags.
	 */
	ADSResultSet(ADSStmt statement, ADSConnection connection, int fetchSize, short cursorOptions, ColumnBase[] columns) {
		this.statement = statement;
		this.connection = connection;
		this.columns = columns;

		// Examine the cursorOptions parameter for information about the type of selection.
		if((cursorOptions & CURSOR_FLAG) == CURSOR_FLAG) {
			// The update, insert and delete options count only on a cursor result. Without
			// CURSOR_FLAG they are ignored.
			scrollable = true;

			if((cursorOptions & UPDATABLE_OPTION) == UPDATABLE_OPTION) {
				updatable = true;
			}

			if((cursorOptions & INSERTABLE_OPTION) == INSERTABLE_OPTION) {
				insertable = true;
			}

			if((cursorOptions & DELETABLE_OPTION) == DELETABLE_OPTION) {
				deletable = true;
			}
		}

		// FORWARD_ONLY_OPTION is read whether or not the result is a cursor.
		if((cursorOptions & FORWARD_ONLY_OPTION) == FORWARD_ONLY_OPTION) {
			forwardOnly = true;
		}

		// Do the best we can with the given fetch size.  Keep it inside the range of
		// a short.
		if (fetchSize <= 0) {
			// A fetch size of zero or less falls back to 10.
			this.fetchSize = DEFAULT_FETCH_SIZE;
		} else if (fetchSize > Short.MAX_VALUE) {
			// A plain cast would wrap, e.g. 40000 would become -25536, so larger sizes are held at
			// 32767.
			this.fetchSize = Short.MAX_VALUE;
		} else {
			this.fetchSize = (short)fetchSize;
		}

		// closed starts out true and is cleared only once all fields are set.
		closed = false;
	}


	/**
	 * Loads a block of rows from the server into the local row cache, starting at firstRow.
	 * A firstRow of 0 asks for the first rows and -1 for the last rows.  The direction is
	 * one of the ResultSet fetch directions.
	 */
	private void fetchRows(int firstRow, int direction) throws SQLException {
		AdsConnection request = connection.getHandle();

		// Make the request.
		request.sendShortRequest(17);
		request.writeByte((byte)0x64);
		request.writeShort((short)0x0000);
		request.writeShort((short)0x0001);
		request.writeInt(statement.getHandle());
		request.writeInt(firstRow);

		if(direction == ResultSet.FETCH_FORWARD) {
			request.writeShort((short)0x0001);
		} else if(direction == ResultSet.FETCH_REVERSE) {
			request.writeShort((short)0x0002);
		} else {
			request.writeShort((short)0x0000);
		}

		// Send the fetch size.
		request.writeShort(fetchSize);

		// Progress requests are on only while the response is read. The finally block turns it off again even
		// when reading or parsing throws.
		try {
			// Get the response.
			request.setProgressEnabled(true);

			int length = request.readResponse(true);

			// First 8 bytes are the row count and the first row number, two ints.
			if(length < (2 * (Integer.SIZE / Byte.SIZE))) {
				// Eight bytes is two ints of Integer.SIZE / Byte.SIZE = 32 / 8 = 4 bytes each. A
				// shorter response cannot hold the row count and the first row number.
				throw new ADSException("Unexpected data length from server.", null, ADSException.AE_INTERNAL_ERROR);
			}

			// Get the row count and the number of the first row returned.
			int rowsFetched = request.readInt();
			// The server's number for the first returned row, read as an unsigned int into a long.
			// Cursor assignments below go through this.currentRow.
			long firstReturnedRow = request.readUnsignedInt();

            // With no rows the cache is left as it was, but the cursor moves after the last row.
            // Only a request for the first rows (0) or the last rows (-1) marks the whole result
            // as empty. A miss at any other row does not.
            if(rowsFetched <= 0) {
            	// No rows for a request of the first or last rows means the cursor is empty.
                if((firstRow == 0) || (firstRow == -1)) {
                	empty = true;
                }

                this.currentRow = MAX_ROW_NUMBER;
            } else {
				// Make sure the rowFlags array is big enough.
				if (rowFlags == null || rowFlags.length < rowsFetched) {
					// The flag array only grows and is reused between fetches, so it can be longer
					// than cachedRowCount. Only the first cachedRowCount entries are valid.
					rowFlags = new byte[rowsFetched];
				}

				// The cache now describes the rows from firstCachedRow onward. For example, a
				// first row of 41 with 10 rows covers rows 41 to 50.
				firstCachedRow = firstReturnedRow;

				cachedRowCount = 0;

				// Prepare each column for the rows to come.
	        	for (int i = 0; i < columns.length; i++) {
	        		// Every column gets the block's row count before any row of the block is read.
	        		columns[i].resetCache(rowsFetched);
	        	}

				// Each row starts with a flag byte.  Rows flagged in its first bit carry
				// no column values.
				while(rowsFetched != 0) {
					// rowFlags is indexed by cache position, the same index getCacheIndex() later
					// returns.
					rowFlags[cachedRowCount] = request.readByte();

					for (int i = 0; i < columns.length; i++) {
						// A set STATE_NO_VALUES bit means the row carries no column values.
						// advance() is called instead of readValue(), so every column still gets
						// exactly one call per row.
						if((rowFlags[cachedRowCount] & STATE_NO_VALUES) == 0) {
							columns[i].readValue(request);
						} else {
							columns[i].advance();
						}
					}

					cachedRowCount++;
					rowsFetched--;
				}

                // Position the cursor on the requested row.
                if(firstRow == ZERO_VALUE) {
                    // A request for the first rows always puts the cursor on row 1, whatever first
                    // row number the server reported.
                    this.currentRow = 1;
                } else if(firstRow == LAST_ROW_CODE) {
                    // For the last rows the cursor goes to the last cached row. For example,
                    // firstCachedRow 91 with 10 cached rows gives row 100.
                    this.currentRow = firstCachedRow + (cachedRowCount - 1);
                } else if(isRowCached(firstRow)) {
                    // Any other request succeeds only if the block holds the requested row.
                    // Otherwise the cursor is after the last row, even though the new rows stay
                    // cached.
                    this.currentRow = firstRow;
            	} else {
					// We received a good response, but not the row requested.
					this.currentRow = MAX_ROW_NUMBER;
				}
            }
		} finally {
			request.setProgressEnabled(false);
		}
	}


	/**
	 * Closes the server cursor for this handle.
	 */
	private void closeServerCursor() throws SQLException {
		AdsConnection request = connection.getHandle();

		request.sendShortRequest(17);
		request.writeByte((byte)0x64);
		request.writeShort((short)0x0000);
		request.writeShort((short)0x006);
		request.writeInt(statement.getHandle());
		request.writeInt(0);
		request.writeShort((short)0);
		request.writeShort((short)0);

		request.readResponse(true);

		// The response holds two values that are not used.
		request.readInt();
		request.readUnsignedInt();
	}


	/**
	 * Sends the updated column values of the current row or the insert row to the server.
	 * The changes are split over several requests when they do not fit into one.
	 */
	private void sendRowChanges() throws SQLException {
		AdsConnection request = connection.getHandle();

        // Counts the columns that hold a pending value. This count, not the column count, decides
        // when the last request has gone out. With no changed columns no request is sent, but the
        // row is still marked unmodified.
        int changedColumns = 0;
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].hasValue()) changedColumns++;
		}

		// startColumn moves past every column written, so each request covers the next run of
		// columns.
		int startColumn = 0;    // First column to send.
		short visibility = 0;   // Flags sent with each request.

		// Loop until all changes have been sent.
		while (changedColumns > 0  && startColumn < columns.length) {
			// Length of the fixed part of the request.
			int requestLength = 18;
			short columnCount = 0;

			// Add column sizes until the request is full or all changes are included.
			for(int i = startColumn; i < columns.length; i++) {
				int size = columns[i].getEncodedSize();

				//  If the size is zero, then this column has nothing to send.
				if(size != 0) {
					// A column that would take the request past 65534 is left for the next
					// request, unless it is the first one. For example, 18 + 40000 + 30000 sends
					// the 40000-byte column alone and the 30000-byte one next.
					if(columnCount > 0 && requestLength + size > 65534) {
						break;
					}
					columnCount++;
					requestLength += size;
					if(changedColumns == columnCount) {
						break;
					}
				}
			}

			// Mark the request that carries the last changes.
			if(changedColumns == columnCount) {
				// Flag 0x0008 goes only on the request carrying the last changed columns.
				// visibility is 0 on the first request and 0x0004 on later ones, so a single
				// request sends 0x0008 and the last of several sends 0x000C.
				visibility |= 0x0008;
			}

			request.sendShortRequest(requestLength);

    		request.writeByte((byte)0x64);
    		request.writeShort((short)0x0000);

			// The insert row is sent with row number 0. An update names the current row, cast to
			// int.
			if(insertMode) {
				// Send in insert mode.
				request.writeShort((short)0x0003);
				request.writeInt(statement.getHandle());
				request.writeInt(0);
			} else {
				// Send in update mode.
				request.writeShort((short)0x0005);
				request.writeInt(statement.getHandle());
				request.writeInt((int) currentRow);
			}

			request.writeShort(visibility);
			request.writeShort(columnCount);

			request.padToHeaderSize();

			// This is subtracted before the data is written because the loop below counts
			// columnCount down to zero.
			changedColumns -= columnCount;

    		// Now send the data for the selected columns.
			int i;
    		for(i = startColumn; i < columns.length && columnCount > 0; i++) {
    			// Only columns that actually write a value reduce columnCount. The loop stops
    			// after the last column counted for this request, leaving i just past it.
    			if(columns[i].writeIfPresent(request, (short)i)) {
    				columnCount--;
    			}
    		}

			// The next request starts after the last column sent.
			startColumn = i;
			// Every request after the first carries 0x0004.
			visibility = 0x0004;

			// Each response is read before the next request is sent.
			request.readResponse(true);

        	// We don't need this information.
        	request.readInt();
        	request.readUnsignedInt();
		}

		// Record is now unmodified.
		rowDirty = false;

        // After an update, the columns' values for the current row's cache index are touched
        // through storeUpdate(). The current row must therefore still be cached, or getCacheIndex()
        // throws. The insert row has no cached index.
        if(!insertMode) {
        	int index = getCacheIndex();
          	for (int i = 0; i < columns.length; i++) {
           		columns[i].storeUpdate(index);
      		}
        }
	}


	/**
	 * Reads the whole long value of a column of the current row from the server, in blocks
	 * of up to 65000 bytes.  Returns null and sets lastWasNull when there is no data.
	 */
	BinaryStream readLongData(int column, int blockSize) throws SQLException {
		AdsConnection request = connection.getHandle();
		int bytesRead = 0;  // Total bytes read so far.
		// The first buffer is sized by the caller. A negative blockSize throws
		// NegativeArraySizeException here.
		byte[] copyBuffer = new byte[blockSize];
		int thisRead;

        do {
    		// Each pass asks for up to 65000 bytes, starting at offset bytesRead.
    		request.sendShortRequest(34);
    		request.writeByte((byte)0x64);
    		request.writeShort((short)0x0000);
    		request.writeShort((short)0x0002);
    		request.writeInt(statement.getHandle());
    		request.writeInt((int)currentRow);
    		request.writeShort((short)0);
    		request.writeShort((short)column);
    		request.writeByte((byte)0);

    		// Send the offset to read from.
    		request.readProgress(bytesRead);

    		// Send the read length and make the request.
    		request.writeLong(65000);
    		request.readResponse(true);

    		// Get the number of bytes returned.
    		thisRead = request.readInt();

    		// We don't really need this data.
    		request.readUnsignedInt();

    		// If nothing else to read, get out of here.
    		if(thisRead == 0) {
    			// A zero-byte reply ends the read. When the total is an exact multiple of 65000,
    			// this is the pass that ends the loop.
    			break;
    		}

			// Allocate a larger buffer if needed.  Grow by 50% when a full block was read.
			int newLength = bytesRead + thisRead;
			// Growth example with blockSize 1000: a full first block needs 65000 bytes and gets
			// 65000 + 32500 = 97500. A second full block needs 130000 and gets 195000. A short
			// final block is sized exactly.
			if(bytesRead + thisRead > copyBuffer.length) {
				if(65000 == thisRead) {
					newLength += newLength / 2;
				}

				// Only the bytesRead bytes already filled are copied over.
				byte[] nextBuffer = new byte[newLength];
				System.arraycopy(copyBuffer, 0, nextBuffer, 0, bytesRead);
				copyBuffer = nextBuffer;
			}

			// Reads exactly thisRead bytes, placed after the data already held.
			request.readFully(copyBuffer, bytesRead, thisRead);
			bytesRead += thisRead;

    		// A full block means there may be more data.
		} while(65000 == thisRead);

		BinaryStream returnValue = null;

		// No data at all is reported as SQL NULL. This method only ever sets lastWasNull, never
		// clears it.
		if(bytesRead == 0) {
			lastWasNull = true;
		} else {
			// The stream covers bytesRead bytes. After growth the buffer can be longer.
			returnValue = new BinaryStream(copyBuffer, bytesRead);
		}

		return returnValue;
	}


	/**
	 * Deletes the current record on the server and merges the returned flags into the row cache.
	 */
	private void sendDelete() throws SQLException {
		AdsConnection request = connection.getHandle();

		request.sendShortRequest(17);
		request.writeByte((byte)0x64);
		request.writeShort((short)0x0000);
		request.writeShort((short)0x0004);
		request.writeInt(statement.getHandle());
		// The row number goes out as an int.
		request.writeInt((int) currentRow);
		request.writeShort((short)0x0008);
		request.writeShort((short)0x0000);

		// Get the response.
		request.readResponse(true);

		request.readInt();
		// The second reply value supplies the flags merged into the current row below.
		long returnedFlags = request.readUnsignedInt();

		// The cast below keeps only the low 8 bits of the reply. For example, 0x104 becomes 0x04,
		// the STATE_DELETED bit that rowDeleted() reports. getCacheIndex() runs after the request
		// has been sent, so the current row is expected to be cached.
		rowDirty = false;

		// Merge the returned flags into the flags of the current row.
		rowFlags[getCacheIndex()] |= (byte)returnedFlags;
	}


	/**
	 * Moves the cursor down one row from its current position.  The first call moves to the
	 * first row.  Returns false once the cursor is after the last row.
	 */
	public boolean next() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Don't move past the last row.
			if(isAfterLast()) {
				// isAfterLast() is also true for an empty result, so next() keeps returning false
				// after an empty fetch.
				return false;
			}

            // Clear insert or update mode.
            clearRowState();

	        // If no current row, then go to the first row.
			if(currentRow == MIN_ROW_NUMBER) {
				// Before the first row, next() behaves as first(), which may use the cache or
				// fetch.
				return first();
			}

			// Use the local row cache if it holds the next row.
			if(isRowCached((int)(currentRow + 1))) {
				// Stepping within the cache needs no request. The row is cast to int because
				// isRowCached() takes an int.
				currentRow++;
			} else {
				// Else retrieve the next rows.
				fetchRows((int)(currentRow + 1), ResultSet.FETCH_FORWARD);

				// If we moved past the last row as a result of this get,
				// then indicate this with false.
				if(currentRow == MAX_ROW_NUMBER) {
					// fetchRows() leaves the cursor after the last row when the next row was not
					// returned.
					return false;
				}
			}

			return true;
		}
	}


	/**
	 * Closes the ResultSet, releases the metadata and the row cache, closes the server cursor
	 * and tells the statement.
	 */
	public void close() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				// A second close() throws 5428 instead of returning quietly.
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// closed is set first, so the result set is unusable even if closing the server cursor
			// throws.
			try {
				// Set the closed flag, so we won't let anything else do
    			// any work on this result set.
	        	closed = true;

	            // Release the reference to the metadata.
	            if(metaData != null) {
	                metaData.close();
	                metaData = null;
	            }

				// Set the columns objects to null.
       			columns = null;

                // Release the row cache array.
    			rowFlags = null;

    			// Close the server cursor.
    			closeServerCursor();

			} finally {
				// The statement is told even when closeServerCursor() fails. closeServerCursor()
				// reads statement, so statement is nulled only after it.
				statement.resultSetClosed(this);

				// Remove the statement reference.
				statement = null;
			}
		}
	}


	/**
	 * Reports whether or not the last value read was a SQL NULL value.
	 */
	public boolean wasNull() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			return lastWasNull;
		}
	}


    /**
     * Gets the local cache index indicating the position of the current row.
     */
	private int getCacheIndex() throws SQLException {
		// Before the first row gives 5427, after the last gives 5426, and a row outside the cache
		// gives 5400.
		if(currentRow == MIN_ROW_NUMBER) {
			throw new ADSException("", null, ADSException.AE_BEFORE_FIRST_ROW);
		}

		if(currentRow == MAX_ROW_NUMBER) {
			throw new ADSException("", null, ADSException.AE_AFTER_LAST_ROW);
		}

		// The current row must be in the local cache.
		int offset = (int)(currentRow - firstCachedRow);
		// Example: firstCachedRow 11 with 10 cached rows accepts rows 11 to 20 as offsets 0 to 9.
		// Row 21 gives offset 10 and throws.
		if(!(offset >= 0 && offset < cachedRowCount)) {
			throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
		}

		return offset;
	}


    /**
     * Gets the cache index of the current row for reading, or 0 on the insert row,
     * and clears lastWasNull.
     */
	private int getCurrentIndex() throws SQLException {
		// The insert row always reads at index 0 and skips the row checks.
		if(insertMode) {
            lastWasNull = false;
			return 0;
		}

		int cacheIndex = getCacheIndex();

		// Rows flagged in the first bit have no data to read.
		if((rowFlags[cacheIndex] & STATE_NO_VALUES) == STATE_NO_VALUES) {
			// Rows sent without values cannot be read and give 5431.
			throw new ADSException("", null, ADSException.AE_ROW_DELETED);
		}

        // lastWasNull is reset only once the row is known to be readable, so each getter starts
        // from false.
        lastWasNull = false;
		return cacheIndex;
	}


	/**
	 * Checks that a column of the current row can be updated, and throws an exception if not.
	 * Nothing is checked while a row is already being updated or inserted.
	 */
	private void checkUpdatable(int col) throws SQLException {
        // The checks run only for the first update of a row. Once rowDirty is set, or while on the
        // insert row, later updates return here at once.
        if(rowDirty || insertMode) {
            return;
        }

        // Check that this is an updatable ResultSet.
        if(!scrollable) {
			// A cursor that is not scrollable fails with 5433 before the updatable option is
			// looked at.
			throw new ADSException("", null, ADSException.AE_RESULTSET_NOT_UPDATABLE);
        } if(!updatable) {
			throw new ADSException("", null, ADSException.AE_NO_UPDATE_PERMISSION);
		}

		int index = getCacheIndex();

		// Rows flagged in the first bit have no data to update.
		if((rowFlags[index] & STATE_NO_VALUES) == STATE_NO_VALUES) {
			throw new ADSException("", null, ADSException.AE_ROW_DELETED);
		}

		// Make sure we keep the column parameter in bounds.  Use one origin.
		if(col > columns.length || col < 1) {
			throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
		}
	}


	/**
	 * Reports the value of the specified column as a String.
	 */
	public String getString(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
            int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				// The row is checked before the column, so a bad row reports its own error even
				// when the column index is also bad.
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			String result = null;
			// Types 5, 6, 7 and 28 are read through StreamColumn, with this result set and the
			// one-based column index. All other types are read by cache index alone.
			switch(columns[columnIndex - 1].getType()) {
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_BLOB:
				case ColumnBase.TYPE_IMAGE:
				case ColumnBase.TYPE_NMEMO:
			    	result = ((StreamColumn)columns[columnIndex - 1]).readString(this, index, columnIndex);

					break;
				default:
			    	result = columns[columnIndex - 1].getString(index);

					break;
			}

			// A null result means a SQL NULL value.
			lastWasNull = (result == null) ? true : false;

			return result;
		}
	}


	public boolean getBoolean(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

        	// Make sure the cursor is on a good row.
			ColumnValue cell = columns[columnIndex - 1].getBooleanValue(getCurrentIndex());

			// Unlike most getters, this one checks the column before the row. A null cell is SQL
			// NULL and reads as false.
			if(cell == null) {
				lastWasNull = true;
				return false;
			}

			return cell.booleanValue;
		}
	}


    public byte getByte(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			ColumnValue cell = columns[columnIndex - 1].getCellForRead(index);

			// Check return for null.
			if(cell == null) {
				lastWasNull = true;
				// SQL NULL reads as 0. Callers tell the two apart with wasNull().
				return 0;
			}

			return cell.byteValue;
		}
	}


    /**
     * Reports the value of the specified column as a Java short.
     */
	public short getShort(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			ColumnValue cell = columns[columnIndex - 1].getShortValue(index);

			if(cell == null) {
				lastWasNull = true;
				return 0;
			}

			return cell.shortValue;
		}
	}


    /**
     * Reports the value of the specified column as a Java int.
     */
	public int getInt(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			ColumnValue value = columns[columnIndex - 1].getIntValue(index);

			// Check for a null return value.
			if(value == null) {
				lastWasNull = true;
				return 0;
			}

			return value.intValue;
		}
	}


    /**
     * Reports the value of the specified column as a Java long.
     */
	public long getLong(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			ColumnValue cell = columns[columnIndex - 1].getLongValue(index);

            if(cell == null) {
				lastWasNull = true;
				return 0;
			}

			return cell.longValue;
		}
	}


    /**
     * Reports the value of the specified column as a Java float.
     */
	public float getFloat(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			ColumnValue cell = columns[columnIndex - 1].getFloatValue(index);

            if(cell == null) {
				lastWasNull = true;
				return 0;
			}

			return cell.floatValue;
		}
	}


    /**
     * Reports the value of the specified column as a Java double.
     */
    public double getDouble(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			// Get the value
			ColumnValue cell = columns[columnIndex - 1].getDoubleValue(index);

			// Check if the value was NULL.
            if(cell == null) {
				lastWasNull = true;
				return 0;
			}

			return cell.doubleValue;
		}
	}


    /**
     * Gets the value of a column in the current row as a java.math.BigDecimal object
     * with the given scale, rounding half up.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// The inner call locks the same connection again, which Java's reentrant monitors
			// allow. It repeats the closed check and does the bounds and row checks.
			BigDecimal value = getBigDecimal(columnIndex);

			// If the value is non-null, then adjust the scale and return it.
			if(value != null) {
				// Example: 2.345 with scale 2 gives 2.35, and 2.344 gives 2.34. ROUND_HALF_UP
				// rounds ties away from zero.
				return value.setScale(scale, BigDecimal.ROUND_HALF_UP);
			} else {
				lastWasNull = true;
				return null;
			}
		}
    }


    /**
     * Reports the value of the specified column as a Java array of bytes.
     */
	public byte[] getBytes(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
        	int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			byte[] returnValue = null;
			switch(columns[columnIndex - 1].getType()) {
				// Type 6 is read through BinaryColumn, with this result set and the one-based
				// column index. Other types are read by cache index.
				case ColumnBase.TYPE_BLOB:
					returnValue = ((BinaryColumn)columns[columnIndex - 1]).getBytes(this, index, columnIndex);
					break;
				default:
					returnValue = columns[columnIndex - 1].getBytes(index);
					break;
			}

			// Set the is null flag from the returned value.
			lastWasNull = (returnValue == null);

			return returnValue;
		}
	}


    /**
     * Reports the value of the specified column as a java.sql.Date object.
     */
	public Date getDate(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			Date returnValue = null;
			switch(columns[columnIndex - 1].getType()) {
				// Types 5 and 28 go through MemoColumn. Every other type is read by cache
				// index.
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_NMEMO:
					returnValue = ((MemoColumn)columns[columnIndex - 1]).getDate(this, index, columnIndex);
					break;
				default:
			    	returnValue = columns[columnIndex - 1].getDate(index);
					break;
			}

			// Set the is null flag from the returned value.
			lastWasNull = (returnValue == null);

			return returnValue;
		}
	}


    /**
     * Reports the value of the specified column as a java.sql.Time object.
     */
	public Time getTime(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			Time returnValue = null;
			switch(columns[columnIndex - 1].getType()) {
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_NMEMO:
					returnValue = ((MemoColumn)columns[columnIndex - 1]).getTime(this, index, columnIndex);
					break;
				default:
			    	returnValue = columns[columnIndex - 1].getTime(index);
					break;
			}

			// Set the is null flag from the returned value.
			lastWasNull = (returnValue == null);

			return returnValue;
		}
	}


	/**
	 * Reports the value of the column as a java.sql.Timestamp object.
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

    		// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			Timestamp returnValue = null;
			switch(columns[columnIndex - 1].getType()) {
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_NMEMO:
					returnValue = ((MemoColumn)columns[columnIndex - 1]).getTimestamp(this, index, columnIndex);
					break;
				default:
			    	returnValue = columns[columnIndex - 1].getTimestamp(index);
					break;
			}

			// Set the is null flag from the returned value.
			lastWasNull = (returnValue == null);

			return returnValue;
		}
	}


	/**
	 * Returns the column value as a stream of ASCII characters, or null for a SQL NULL value.
	 * The stream returned by a previous call is closed first.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Close prior stream if opened.
			if(currentStream != null) {
				// The previous stream is closed before any check, so it is closed even if this
				// call then fails.
				currentStream.close();
				// Clearing the field matters: a NULL value leaves currentStream untouched below,
				// and lastWasNull is derived from it.
				currentStream = null;
			}

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			switch(columns[columnIndex - 1].getType()) {
				case ColumnBase.TYPE_STRING:
				case ColumnBase.TYPE_VARCHAR:
				case ColumnBase.TYPE_NCHAR:
				case ColumnBase.TYPE_NVARCHAR:
					// getCurrentIndex() runs inside each branch, after the column check, so an
					// unsupported type reports 5418 without looking at the row.
					currentStream = ((StringColumn)columns[columnIndex - 1]).getAsciiBytes(getCurrentIndex());
					break;
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_BLOB:
				case ColumnBase.TYPE_IMAGE:
				case ColumnBase.TYPE_NMEMO:
					currentStream = ((StreamColumn)columns[columnIndex - 1]).readBlob(this, getCurrentIndex(), columnIndex);
					break;
				case ColumnBase.TYPE_RAW:
				case ColumnBase.TYPE_VARBINARY:
					// The bytes are already in the cache.
					byte[] bytes = columns[columnIndex - 1].getBytes(getCurrentIndex());

					// If we got some bytes, then wrap a stream around them.
					if(bytes != null) {
						currentStream = new BinaryStream(bytes);
					}

					break;
				default:
					throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
			}

			// Set the lastWasNull column.
			lastWasNull = (currentStream == null) ? true : false;

			return currentStream;
		}
	}


	/**
	 * Unicode streams are not supported.
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	// Make sure the cursor is on a good row.
			getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			// Row and column are validated first, so 5418 comes only for a valid row and column.
			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	/**
	 * Returns the column value as a stream of uninterpreted bytes, or null for a SQL NULL value.
	 * The stream returned by a previous call is closed first.
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Close prior stream if opened.
			if(currentStream != null) {
				// Same order as getAsciiStream(): the old stream is closed and cleared before any
				// check.
				currentStream.close();
				currentStream = null;
			}

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			switch(columns[columnIndex - 1].getType()) {
				case ColumnBase.TYPE_STRING:
				case ColumnBase.TYPE_VARCHAR:
				case ColumnBase.TYPE_NCHAR:
				case ColumnBase.TYPE_NVARCHAR:
					currentStream = ((StringColumn)columns[columnIndex - 1]).getBinary(getCurrentIndex());
					break;
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_BLOB:
				case ColumnBase.TYPE_IMAGE:
				case ColumnBase.TYPE_NMEMO:
					currentStream = ((StreamColumn)columns[columnIndex - 1]).readClob(this, getCurrentIndex(), columnIndex);
					break;
				case ColumnBase.TYPE_RAW:
				case ColumnBase.TYPE_VARBINARY:
					// The bytes are already in the cache.
					byte[] bytes = columns[columnIndex - 1].getBytes(getCurrentIndex());

					// If we got some bytes, then wrap a stream around them.
					if(bytes != null) {
						currentStream = new BinaryStream(bytes);
					}

					break;
				default:
					throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
			}

			// Set the lastWasNull column.
			lastWasNull = (currentStream == null) ? true : false;

			return currentStream;
		}
	}

	public String getString(String columnName) throws SQLException {
		// Java monitors are reentrant, so the index-based getter can lock the same connection
		// again. findColumn() does the closed check. The same holds for every name-based method
		// below.
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getString(findColumn(columnName));
		}
	}


	public boolean getBoolean(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getBoolean(findColumn(columnName));
		}
	}


	public byte getByte(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getByte(findColumn(columnName));
		}
	}


	public short getShort(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getShort(findColumn(columnName));
		}
	}


	public int getInt(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getInt(findColumn(columnName));
		}
	}


	public long getLong(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getLong(findColumn(columnName));
		}
	}


	public float getFloat(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getFloat(findColumn(columnName));
		}
	}


	public double getDouble(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getDouble(findColumn(columnName));
		}
	}


	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getBigDecimal(findColumn(columnName), scale);
		}
	}


	public byte[] getBytes(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getBytes(findColumn(columnName));
		}
	}


	public Date getDate(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getDate(findColumn(columnName));
		}
	}


	public Time getTime(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getTime(findColumn(columnName));
		}
	}


	public Timestamp getTimestamp(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getTimestamp(findColumn(columnName));
		}
	}


	public InputStream getAsciiStream(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getAsciiStream(findColumn(columnName));
		}
	}


	public InputStream getUnicodeStream(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getUnicodeStream(findColumn(columnName));
		}
	}


	public InputStream getBinaryStream(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getBinaryStream(findColumn(columnName));
		}
	}


	/**
	 * Appends a warning to the end of the warning chain.
	 */
	private void addWarning(SQLWarning warning) throws SQLException {
		// Walks to the tail of the chain so warnings stay in the order they were added.
		if(warnings != null) {
			SQLWarning tail = warnings;
			while(tail.getNextWarning() != null) {
				tail = tail.getNextWarning();
			}

			tail.setNextWarning(warning);
		} else {
			warnings = warning;
		}
	}


	public SQLWarning getWarnings() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// clearRowState() empties the chain on every cursor move, so a warning from
			// updateRow() lasts only until the next move.
			return warnings;
		}
	}


	public void clearWarnings() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			warnings = null;
		}
	}


	/**
	 * Cursor names are not supported.
	 */
	public String getCursorName() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	/**
	 * Retrieves the number, types and properties of this ResultSet's columns.  The metadata
	 * object is created on first use.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			if(metaData == null) {
				// Built from the column array and kept until close(), which closes it.
				metaData = new ADSResultSetMetaData(columns);
			}

			return metaData;
		}
	}


	/**
	 * Retrieves the value stored in the designated column as an Object.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			Object value = null;
			switch(columns[columnIndex - 1].getType()) {
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_BLOB:
				case ColumnBase.TYPE_IMAGE:
				case ColumnBase.TYPE_NMEMO:
					value = ((StreamColumn)columns[columnIndex - 1]).readObject(this, index, columnIndex);
					break;
				default:
			    	value = columns[columnIndex - 1].getObject(index);
					break;
			}

			// lastWasNull is only ever set to true here. For a non-null value, getCurrentIndex()
			// has already reset it.
			if(value == null) {
				lastWasNull = true;
			}

			return value;
		}
	}


	public Object getObject(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getObject(findColumn(columnName));
		}
	}


	/**
	 * Returns the one-based column number of the named column.  Names are compared
	 * in upper case.
	 *
	 * @param columnName The name of the column.
	 * @return Column index for the field of columnName.
	 */
	public int findColumn(String columnName) throws SQLException {
		synchronized(connection) {
			// Check that the result set is still open.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// The map is built on first use.
			if(columnIndexMap == null) {
				// Built on the first call. Names go in upper-cased with the default locale, the
				// same conversion the lookup below applies, and map to one-based numbers.
				columnIndexMap = new TreeMap(new StringComparator());
				for (int i = 0; i < columns.length; i++) {
					columnIndexMap.put(columns[i].getColumnName().toUpperCase(), new Integer(i + 1));
				}
			}

			// A null columnName throws NullPointerException from toUpperCase().
			Integer index = (Integer)columnIndexMap.get(columnName.toUpperCase());

			// If the index is null, then there is no such column.
			if(index == null) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_NAME);
			}

			return index.intValue();
		}
	}


	/**
	 * Gets the column object at the specified index.  Use one origin.
	 */
	private ColumnBase getColumn(int columnIndex) throws SQLException {
		// Make sure we keep the column parameter in bounds.  Use one origin.
		if (columnIndex > columns.length || columnIndex < 1) {
			// Same bounds rule as the getters: 1 to columns.length.
			throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
		}

		return columns[columnIndex - 1];
	}


	/**
	 * Retrieves the value of a column as a java.io.Reader object.  The reader returned by a
	 * previous call is closed first.
	 *
	 * @param columnIndex is the column value to be retrieved
	 * @return the column value; if the value is SQL NULL, the result is null.
	 */
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Make sure that we get a valid column reference using the one-origin value.
			ColumnBase column = getColumn(columnIndex);

			// Close prior reader if opened.
			if(currentReader != null) {
				// The column is validated before the old reader is closed, so a bad index leaves
				// the previous reader open.
				currentReader.close();
				currentReader = null;
			}

			switch (column.getType()) {
				case ColumnBase.TYPE_STRING:
				case ColumnBase.TYPE_VARCHAR:
				case ColumnBase.TYPE_NCHAR:
				case ColumnBase.TYPE_NVARCHAR:
					currentReader = ((StringColumn)column).getTextValue(getCurrentIndex());
					break;
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_BLOB:
                case ColumnBase.TYPE_IMAGE:
                case ColumnBase.TYPE_NMEMO:
					currentReader = ((StreamColumn)column).readReader(this, getCurrentIndex(), columnIndex);
					break;
				default:
					throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
			}

			// Set the lastWasNull column.
			lastWasNull = (currentReader == null) ? true : false;

			return currentReader;
		}
	}


	/**
	 * Retrieves the value of a column as a java.io.Reader object.
	 *
	 * @param columnName is the SQL name of the column
	 * @return the column value; if the value is SQL NULL, the result is null.
	 */
	public Reader getCharacterStream(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getCharacterStream(findColumn(columnName));
		}
	}


	/**
	 * Retrieves the value of a column as a java.math.BigDecimal object.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				// Here the column is checked before the row.
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			// Get the value.
			BigDecimal value = columns[columnIndex - 1].getDecimal(getCurrentIndex());

			// Check for a null return value.
			lastWasNull = (value == null) ? true : false;

			return value;
		}
	}


	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getBigDecimal(findColumn(columnName));
		}
	}


	/**
	 * Retrieves whether the cursor is before the first row in the ResultSet.
	 */
	public boolean isBeforeFirst() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

            // An empty cursor is always before the first row.
            if(empty) {
                // With empty set, isBeforeFirst() and isAfterLast() are both true.
                return true;
            }

			if(currentRow == MIN_ROW_NUMBER) {
				return true;
			}

			return false;
		}
	}


	/**
	 * Retrieves whether the cursor is after the last row in the ResultSet.
	 */
	public boolean isAfterLast() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

            // An empty cursor is always after the last row.
            if(empty) {
                return true;
            }

			if(currentRow == MAX_ROW_NUMBER) {
				return true;
			}

			return false;
		}
	}


	/**
	 * Retrieves whether the cursor is on the first row of the ResultSet.
	 */
	public boolean isFirst() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// One origin.
			if(currentRow == 1) {
				// Only row number 1 counts. On the insert row currentRow is unchanged, so the
				// previous row's answer is given.
				return true;
			}

			return false;
		}
	}


	/**
	 * Retrieves whether the cursor is on the last row of the ResultSet.
	 */
	public boolean isLast() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Not on a row when before the first or after the last row.
			if((currentRow == MIN_ROW_NUMBER) || (currentRow == MAX_ROW_NUMBER)) {
				return false;
			}

			// The server flags the last row.
			int index = getCacheIndex();
			// A current row outside the cache throws from getCacheIndex() before the flag is read.
			if((rowFlags[index] & STATE_LAST_ROW) == STATE_LAST_ROW) {
				return true;
			}

			return false;
		}
	}


	/**
	 * Moves the cursor to the front of the ResultSet, just before the first row.
	 */
	public void beforeFirst() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

            // Clear insert or update mode.
            clearRowState();

            // Only the position changes. The cache is kept, so a following next() can be served
            // from it by first().
            currentRow = MIN_ROW_NUMBER;
		}
	}


	/**
	 * Moves the cursor to the end of the ResultSet, just after the last row.
	 */
	public void afterLast() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

            // Clear insert or update mode.
            clearRowState();

            currentRow = MAX_ROW_NUMBER;
		}
	}


	/**
	 * Moves the cursor to the first row in the ResultSet object.
	 */
	public boolean first() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

            // Clear insert or update mode.
            clearRowState();

            // If it is already in cache, just go to it.
    		if(cachedRowCount != 0 && firstCachedRow == 1) {
                // The cache serves row 1 only when it is not empty and starts at row 1.
                currentRow = 1;
            } else {
				// Otherwise fetch the first rows.
				fetchRows(ZERO_VALUE, ResultSet.FETCH_FORWARD);

				// Is there a result?
				if(currentRow != 1) {
					// For an empty result fetchRows() leaves the cursor after the last row, so
					// this returns false.
					return false;
				}
			}

            return true;
		}
	}


	/**
	 * Moves the cursor to the last row in the results of this ResultSet object.
	 */
	public boolean last() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

            // Clear insert or update mode.
            clearRowState();

            // Use the cache if its last row is flagged as the last row.
            if(cachedRowCount != 0 && (rowFlags[cachedRowCount - 1] & STATE_LAST_ROW) == STATE_LAST_ROW) {
            	// Example: firstCachedRow 91 with 10 rows, and the flag on the last entry, gives
            	// row 100.
            	currentRow = firstCachedRow + cachedRowCount - 1;
            	return true;
            } else {
            	// Send a request for the last rows.
				fetchRows(LAST_ROW_CODE, ResultSet.FETCH_REVERSE);
				if(currentRow != MAX_ROW_NUMBER && currentRow != MIN_ROW_NUMBER) {
            		return true;
                }

            	return false;
            }
		}
	}


	/**
	 * Retrieves the current row number.  Row numbers start at 1.
	 */
	public int getRow() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// 0 indicates position before first or after last row.
			if(currentRow == MIN_ROW_NUMBER || currentRow == MAX_ROW_NUMBER) {
				return 0;
			}

            // Check that this row is present in the cache.
            getCacheIndex();

			// The cast is exact only for rows up to Integer.MAX_VALUE.
			return (int)currentRow;
		}
	}


	/**
	 * Retrieves whether the given absolute row is in the local row cache.
	 */
	private boolean isRowCached(int absoluteRow) {
		// absoluteRow is widened to long for the comparison. Example: firstCachedRow 11 with 10
		// rows accepts 11 to 20. An empty cache holds no row.
		if(cachedRowCount != 0 && absoluteRow >= firstCachedRow && absoluteRow < firstCachedRow + cachedRowCount) {
			return true;
		}

		return false;
	}


	/**
	 * Moves the cursor to the given row number in the ResultSet object.  Positive numbers
	 * count from the beginning and negative numbers from the end.
	 */
	public boolean absolute(int row) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// A forward only cursor cannot count from the end.
			if(forwardOnly && row < 0) {
				// Only negative rows are refused on a forward only cursor. A positive row may
				// still lie behind the current one.
				throw new ADSException("ResultSet is forward only.", null, ADSException.AE_ILLEGAL_OPERATION);
			}

            // Clear insert or update mode.
            clearRowState();

			// Row zero positions the cursor before the first row.
			if(row == ZERO_VALUE) {
                currentRow = MIN_ROW_NUMBER;
				return false;
			}

            // For a negative value, find the last row and count back from it.
            if(row < 0) {
                // last() moves the cursor and may fetch. With no last row, absolute() returns
                // false.
                if(!last()) {
                    return false;
                }

                // Counts back from the last row. With 100 rows, -1 gives 100, -100 gives 1, and
                // -101 gives 0, which is before the first row.
                row = row + (int)(currentRow + 1);

                // If negative or zero now, we are going before the beginning.
                if(row <= ZERO_VALUE) {
                    currentRow = MIN_ROW_NUMBER;
                    return false;
                }
            }

            if(isRowCached(row)) {
            	// If we have already cached this row, then don't go to the network.
                currentRow = row;
            } else {
				// The fetch direction hint is sent as it stands. With the default FETCH_UNKNOWN
				// the direction field is 0.
				fetchRows(row, this.fetchDirection);

				// The row was not found.
				if(currentRow == MAX_ROW_NUMBER) {
					return false;
				}
			}

			return true;
		}
	}


	/**
	 * Moves the cursor a number of rows relative to its current position.
	 */
	public boolean relative(int rows) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// A forward only cursor cannot move back.
			if(forwardOnly && rows < 0) {
				throw new ADSException("ResultSet is forward only.", null, ADSException.AE_ILLEGAL_OPERATION);
			}

            // Clear insert or update mode.
            clearRowState();

            // The cursor must be on a row.
			getCacheIndex();

            // Shortcut-- if 0, then we are already at that position.
			if(rows == 0) {
				// The getCacheIndex() call above throws unless the cursor is on a cached row, even
				// when rows is 0.
				return true;
			} if((currentRow + rows) <= 0) {
                // Moving before the first row.
                currentRow = MIN_ROW_NUMBER;
                // Example: from row 3, rows -3 gives 0, which moves before the first row and
                // returns false.
                return false;
            } else if(isRowCached((int)(currentRow + rows))) {
				// If we have already cached this row, then don't go to the network.
                currentRow += rows;
                return true;
            } else {
                if(rows < 0) {
                    // A backward move fetches in reverse and a forward move fetches forward, both
                    // starting at the target row.
                    fetchRows((int)(currentRow + rows), ResultSet.FETCH_REVERSE);
                } else {
                    fetchRows((int)(currentRow + rows), ResultSet.FETCH_FORWARD);
                }

				// The row was not found.
				if(currentRow == MAX_ROW_NUMBER) {
					return false;
				}

				return true;
			}
		}
	}


	/**
	 * Moves the cursor to the previous row in this ResultSet object.
	 */
	public boolean previous() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			if(forwardOnly) {
				throw new ADSException("ResultSet is forward only.", null, ADSException.AE_ILLEGAL_OPERATION);
			}

            // Don't allow this to run if we are before the first record.
            if(isBeforeFirst()) {
                // isBeforeFirst() is also true for an empty result, so previous() throws there
                // too.
                throw new ADSException("", null, ADSException.AE_BEFORE_FIRST_ROW);
            }

            // Clear insert or update mode.
            clearRowState();

            // Make sure we don't step off the beginning.
            if(currentRow == MAX_ROW_NUMBER) {
                // From after the last row, previous() behaves as last().
                return last();
            } else if(currentRow == 1) {
            	currentRow = MIN_ROW_NUMBER;
            	return false;
            } else if(getCacheIndex() > 0) {
        		// A cache index above 0 means the previous row is already cached.
        		currentRow--;
        		return true;
            } else {
				// We are on the first row of this cache page, so get the previous page.
				fetchRows((int)(currentRow - 1), ResultSet.FETCH_REVERSE);

				// fetchRows() leaves the cursor after the last row when the row was not returned.
				return currentRow != MAX_ROW_NUMBER;
			}
		}
	}


	/**
	 * Sets the fetch direction hint.  Only FETCH_FORWARD is allowed on a forward only cursor.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			switch(direction) {
				case ResultSet.FETCH_FORWARD:
					break;
				case ResultSet.FETCH_REVERSE:
				case ResultSet.FETCH_UNKNOWN:
					// If forward only, then don't allow this.
					if(this.forwardOnly) {
						// On a forward only cursor FETCH_UNKNOWN is refused as well as
						// FETCH_REVERSE.
						throw new ADSException("Direction can be forward only.", null, ADSException.AE_INVALID_OPTION);
					}
					break;
				default:
					throw new ADSException("", null, ADSException.AE_INVALID_OPTION);
			}

			this.fetchDirection = direction;
		}
	}


	/**
	 * Returns the fetch direction hint.
	 */
	public int getFetchDirection() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			return fetchDirection;
		}
	}


	/**
	 * Sets the number of rows to fetch at a time.  Zero selects the default size and larger
	 * values are limited to Short.MAX_VALUE; negative values are rejected.
	 */
	public void setFetchSize(int rows) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Unlike the constructor, which turns any value of 0 or less into the default, a
			// negative value throws 5421 here. 40000 is stored as 32767. The new size takes effect
			// on the next fetch.
			if(rows == 0) {
				// Initialize to default fetch size.
				this.fetchSize = DEFAULT_FETCH_SIZE;
			} else if(rows > Short.MAX_VALUE) {
				// We will max fetch at the max short value.
				this.fetchSize = Short.MAX_VALUE;
			} else if(rows > 0) {
				this.fetchSize = (short)rows;
			} else {
				throw new ADSException("The fetch size cannot be less than zero.", null, ADSException.AE_INVALID_OPTION);
			}
		}
	}


	/**
	 * Returns the fetch size for this ResultSet object.
	 */
	public int getFetchSize() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			return fetchSize;
		}
	}


	/**
	 * Returns the result set type for this ResultSet object.
	 */
	public int getType() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			if(forwardOnly) {
				return ResultSet.TYPE_FORWARD_ONLY;
			}

			// A forward only cursor reports TYPE_FORWARD_ONLY even when scrollable. Otherwise a
			// cursor result reports TYPE_SCROLL_SENSITIVE and any other result
			// TYPE_SCROLL_INSENSITIVE.
			return scrollable ? ResultSet.TYPE_SCROLL_SENSITIVE : ResultSet.TYPE_SCROLL_INSENSITIVE;
		}
	}


	/**
	 * The result set is updatable when rows can be updated, inserted or deleted.
	 */
	public int getConcurrency() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// The constructor sets these three options only on a cursor result.
			if(updatable || insertable || deletable) {
				return ResultSet.CONCUR_UPDATABLE;
			}

			// None of the cursor options are set, so then just read only.
			return ResultSet.CONCUR_READ_ONLY;
		}
	}


	/**
	 * Updates of the current row are not detected; always returns false.
	 */
	public boolean rowUpdated() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			return false;
		}
	}


	/**
	 * Inserts are not detected; always returns false.
	 */
	public boolean rowInserted() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	return false;
		}
	}


	/**
	 * Retrieves whether the current row has been deleted.
	 */
	public boolean rowDeleted() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

            // Check the row flags in the row cache.
            int index = getCacheIndex();
            // A row sent without values also counts as deleted.
            if((rowFlags[index] & STATE_DELETED) == STATE_DELETED || (rowFlags[index] & STATE_NO_VALUES) == STATE_NO_VALUES) {
            	return true;
            }

        	return false;
		}
	}


	/**
	 * The updateXXX methods store a new value in the column object.  The values are sent to
	 * the server by updateRow() or insertRow().
	 */
	public void updateNull(int columnIndex) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

        	checkUpdatable(columnIndex);

			columns[columnIndex - 1].setNull();

			// rowDirty makes later updates of this row skip the checks in checkUpdatable() and
			// lets updateRow() send the row.
			rowDirty = true;
		}
	}


	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

         	checkUpdatable(columnIndex);

			columns[columnIndex - 1].setBoolean(x);

			rowDirty = true;
		}
	}


	public void updateByte(int columnIndex, byte x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setByte(x);

			rowDirty = true;
		}
	}


	public void updateShort(int columnIndex, short x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setShort(x);

			rowDirty = true;
		}
	}


	public void updateInt(int columnIndex, int x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setInt(x);

			rowDirty = true;
		}
	}


	public void updateLong(int columnIndex, long x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setLong(x);

			rowDirty = true;
		}
	}


	public void updateFloat(int columnIndex, float x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setFloat(x);

			rowDirty = true;
		}
	}


	public void updateDouble(int columnIndex, double x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setDouble(x);

			rowDirty = true;
		}
	}


	/**
	 * BigDecimal updates are not supported.
	 */
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	public void updateString(int columnIndex, String x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setString(x);

			rowDirty = true;
		}
	}


	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setBytes(x);

			rowDirty = true;
		}
	}


	public void updateDate(int columnIndex, Date x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setDate(x);

			rowDirty = true;
		}
	}


	public void updateTime(int columnIndex, Time x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setTime(x);

			rowDirty = true;
		}
	}


	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			columns[columnIndex - 1].setTimestamp(x);

			rowDirty = true;
		}
	}


	/**
	 * Updates a column with an ascii stream value.
	 *
	 * @param columnIndex the first column is 1, the second is 2
	 * @param x the new column value
	 * @param length the length of the stream
	 * @exception SQLException if a database access error occurs
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			// Update the column value.
			switch(columns[columnIndex - 1].getType()) {
				case ColumnBase.TYPE_STRING:
				case ColumnBase.TYPE_VARCHAR:
				case ColumnBase.TYPE_NCHAR:
				case ColumnBase.TYPE_NVARCHAR:
					((StringColumn)columns[columnIndex - 1]).setAsciiStream(x, length);
					rowDirty = true;
					break;
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_BLOB:
				case ColumnBase.TYPE_IMAGE:
				case ColumnBase.TYPE_NMEMO:
					((StreamColumn)columns[columnIndex - 1]).setBinaryStream(x, length);
					rowDirty = true;
					break;
				default:
					throw new ADSException("updateBinaryStream or updateAsciiStreaam is not supported for this column type.", null, ADSException.AE_NOT_SUPPORTED);
			}
		}
	}


	/**
	 * Updates a column with a binary stream value.
	 *
	 * @param columnIndex the first column is 1, the second is 2
	 * @param x the new column value
	 * @param length the length of the stream
	 * @exception SQLException if a database access error occurs
	 */
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			// Update the column value.
			switch(columns[columnIndex - 1].getType()) {
				case ColumnBase.TYPE_STRING:
				case ColumnBase.TYPE_VARCHAR:
				case ColumnBase.TYPE_NCHAR:
				case ColumnBase.TYPE_NVARCHAR:
					((StringColumn)columns[columnIndex - 1]).setBinaryStream(x, length);
					rowDirty = true;
					break;
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_BLOB:
				case ColumnBase.TYPE_IMAGE:
				case ColumnBase.TYPE_NMEMO:
					((StreamColumn)columns[columnIndex - 1]).setAsciiStream(x, length);
					rowDirty = true;
					break;
				default:
					throw new ADSException("updateBinaryStream or updateAsciiStreaam is not supported for this column type.", null, ADSException.AE_NOT_SUPPORTED);
			}
		}
	}


	/**
	 * Updates a column with a character stream value.
	 *
	 * @param columnIndex the first column is 1, the second is 2
	 * @param x the new column value
	 * @param length the length of the stream
	 * @exception SQLException if a database access error occurs
	 */
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			checkUpdatable(columnIndex);

			switch(columns[columnIndex - 1].getType()) {
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_BLOB:
				case ColumnBase.TYPE_IMAGE:
				case ColumnBase.TYPE_NMEMO:
					((StreamColumn)columns[columnIndex - 1]).setCharacterStream(x, length);
					rowDirty = true;
					break;
				case ColumnBase.TYPE_STRING:
				case ColumnBase.TYPE_VARCHAR:
				case ColumnBase.TYPE_NCHAR:
				case ColumnBase.TYPE_NVARCHAR:
					((StringColumn)columns[columnIndex - 1]).setCharacterStream(x, length);
					rowDirty = true;
					break;
				default:
					throw new ADSException("updateAsciiStream is not supported for this column type.", null, ADSException.AE_NOT_SUPPORTED);
			}
		}
	}


	/**
	 * Updates with a scale are not supported.
	 */
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	/**
	 * Updates a column with an object, using the update method that matches its type.
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
		synchronized(connection) {

			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Determine the instance type and support the more commonly used types.
			try {
				// A null x matches none of these checks, because isInstance(null) is false.
				// x.getClass() in the last branch then throws NullPointerException; updateNull()
				// sets NULL.
				if(Class.forName("java.lang.String").isInstance(x)) {
					updateString(columnIndex, (String)x);
				} else if(Class.forName("[B").isInstance(x)) {
					// "[B" is the JVM class name of byte[].
					updateBytes(columnIndex, (byte[])x);
				} else if(Class.forName("java.lang.Long").isInstance(x)) {
					updateLong(columnIndex, ((Long)x).longValue());
				} else if(Class.forName("java.lang.Integer").isInstance(x)) {
					updateInt(columnIndex, ((Integer)x).intValue());
				} else if(Class.forName("java.lang.Short").isInstance(x)) {
					updateShort(columnIndex, ((Short)x).shortValue());
				} else if(Class.forName("java.lang.Byte").isInstance(x)) {
					updateByte(columnIndex, ((Byte)x).byteValue());
				} else if(Class.forName("java.lang.Double").isInstance(x)) {
					updateDouble(columnIndex, ((Double)x).doubleValue());
				} else if(Class.forName("java.lang.Float").isInstance(x)) {
					updateFloat(columnIndex, ((Float)x).floatValue());
				} else if(Class.forName("java.lang.Boolean").isInstance(x)) {
					updateBoolean(columnIndex, ((Boolean)x).booleanValue());
				} else if(Class.forName("java.math.BigDecimal").isInstance(x)) {
					// updateBigDecimal() always throws 5418, so a BigDecimal is refused here too.
					updateBigDecimal(columnIndex, (BigDecimal)x);
				} else if(Class.forName("java.sql.Date").isInstance(x)) {
					updateDate(columnIndex, (Date)x);
				} else if(Class.forName("java.sql.Time").isInstance(x)) {
					updateTime(columnIndex, (Time)x);
				} else if(Class.forName("java.sql.Timestamp").isInstance(x)) {
					updateTimestamp(columnIndex, (Timestamp)x);
				} else {
					// Other object types are not supported.
					throw new ADSException("Unrecognized object type: " + x.getClass().getName(), null, ADSException.AE_NOT_SUPPORTED);
				}
			} catch(ClassNotFoundException e) {
				// A failed class lookup is reported as 5400.
				throw new ADSException(e.getMessage(), null, ADSException.AE_INTERNAL_ERROR);
			}
		}
	}


	public void updateNull(String columnName) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateNull(findColumn(columnName));
		}
	}


	public void updateBoolean(String columnName, boolean x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateBoolean(findColumn(columnName), x);
		}
	}


	public void updateByte(String columnName, byte x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateByte(findColumn(columnName), x);
		}
	}


	public void updateShort(String columnName, short x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateShort(findColumn(columnName), x);
		}
	}


	public void updateInt(String columnName, int x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateInt(findColumn(columnName), x);
		}
	}


	public void updateLong(String columnName, long x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateLong(findColumn(columnName), x);
		}
	}


	public void updateFloat(String columnName, float x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateFloat(findColumn(columnName), x);
		}
	}


	public void updateDouble(String columnName, double x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateDouble(findColumn(columnName), x);
		}
	}


	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateBigDecimal(findColumn(columnName), x);
		}
	}


	public void updateString(String columnName, String x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateString(findColumn(columnName), x);
		}
	}


	public void updateBytes(String columnName, byte[] x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateBytes(findColumn(columnName), x);
		}
	}


	public void updateDate(String columnName, Date x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateDate(findColumn(columnName), x);
		}
	}


	public void updateTime(String columnName, Time x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateTime(findColumn(columnName), x);
		}
	}


	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateTimestamp(findColumn(columnName), x);
		}
	}


	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateAsciiStream(findColumn(columnName), x, length);
		}
	}


	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateBinaryStream(findColumn(columnName), x, length);
		}
	}


	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateCharacterStream(findColumn(columnName), reader, length);
		}
	}


	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateObject(findColumn(columnName), x, scale);
		}
	}


	public void updateObject(String columnName, Object x) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			updateObject(findColumn(columnName), x);
		}
	}


	/**
	 * Sends the insert row to the server.  The cursor must be on the insert row.
	 */
	public void insertRow() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// The cursor must be on the insert row.
			if(!insertMode) {
				// insertRow() is valid only after moveToInsertRow(). After sending, insertMode
				// stays set, so the cursor remains on the insert row.
				throw new ADSException("", null, ADSException.AE_NOT_ON_INSERT_ROW);
			}

			// Send the request off to the server.
			sendRowChanges();
		}
	}


	/**
	 * Sends the updated values of the current row to the server.  If nothing was updated,
	 * a warning is added instead.
	 */
	public void updateRow() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Not allowed on the insert row.
			if(insertMode) {
				throw new ADSException("", null, ADSException.AE_ON_INSERT_ROW);
			}

            // Check that something has been updated.
            if(!rowDirty) {
            	// Without pending changes nothing is sent. A read-only cursor throws 5433, while
            	// an updatable one only adds a warning.
            	if(!updatable) {
					throw new ADSException("", null, ADSException.AE_RESULTSET_NOT_UPDATABLE);
				}

                addWarning(new SQLWarning("Row not updated because no column has been updated."));
                return;
            }

			// Send the request off to the server.
			sendRowChanges();
		}
	}


	/**
	 * Deletes the current row on the server.
	 */
	public void deleteRow() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Not allowed on the insert row.
			if(insertMode) {
				throw new ADSException("", null, ADSException.AE_ON_INSERT_ROW);
			}

			// The checks run in order: insert row gives 5435, not scrollable gives 5433, not
			// deletable gives 5436. Pending updates and warnings are then cleared before the
			// delete is sent.
			if(!scrollable) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_NOT_UPDATABLE);
			}

			// The cursor must allow deletes.
			if(!deletable) {
				throw new ADSException("", null, ADSException.AE_NO_DELETE_PERMISSION);
			}

            // Clear any changes to this record.
			clearRowState();

            // Ask the server to delete the row.
			sendDelete();
		}
	}


	/**
	 * Fetches the current row again from the server.  Does nothing if the cursor is not scrollable.
	 */
	public void refreshRow() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Not allowed on the insert row.
			if(insertMode) {
				throw new ADSException("", null, ADSException.AE_ON_INSERT_ROW);
			}

			if(!scrollable) {
            	// A result set that is not scrollable ignores refreshRow() without an error.
            	return;
			}

            // The cursor must be on a readable row.
            getCurrentIndex();

            // Discard pending updates.
            clearRowState();

			// The cache is reloaded starting at the current row. If the server does not return
			// that row, the cursor ends after the last row.
			fetchRows((int)currentRow, fetchDirection);
		}
	}


	/**
	 * Cancels the updates made to the current row.  Has no effect if no updates have been made.
	 */
	public void cancelRowUpdates() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Not allowed on the insert row.
			if(insertMode) {
				throw new ADSException("", null, ADSException.AE_ON_INSERT_ROW);
			}

			if(rowDirty) {
				// Clear all of the column objects.
				for (int i = 0; i < columns.length; i++) {
					columns[i].clearUpdateValue();
				}

				// Row is now unmodified.
				rowDirty = false;
			}
		}
	}


    /**
     * Discards pending updates, leaves insert mode, and clears the warnings.
     */
    private void clearRowState() {
        // If in update mode, then roll back uncommitted changes.
        if(rowDirty && !insertMode) {
        	// Pending values are cleared only in update mode. Insert mode leaves through
        	// leaveInsertMode() instead.
        	for (int i = 0; i < columns.length; i++) {
            	columns[i].clearUpdateValue();
        	}
		}

        // If in insert mode, then leave it.
        if(insertMode) {
        	for (int i = 0; i < columns.length; i++) {
        		columns[i].leaveInsertMode();
			}
        }

        rowDirty = false;
        insertMode = false;

        // Warnings are cleared on every call, so every cursor move drops them.
        warnings = null;
	}


	/**
	 * Moves the cursor to the insert row and puts all column objects into insert mode.
	 */
	public void moveToInsertRow() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// It must be a scrollable cursor.
			if(!scrollable) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_NOT_UPDATABLE);
			}

			// The cursor must allow inserts.
			if(!insertable) {
				throw new ADSException("", null, ADSException.AE_NO_INSERT_PERMISSION);
			}

			// Undo any changes to the current row.
			clearRowState();

            for (int i = 0; i < columns.length; i++) {
            	// clearRowState() runs first, so pending updates of the current row are not
            	// carried onto the insert row. currentRow is unchanged, and that is where
            	// moveToCurrentRow() returns.
            	columns[i].enterInsertMode();
            }

            insertMode = true;
		}
	}


	/**
	 * Moves the cursor back from the insert row.  Has no effect if the cursor is not on the insert row.
	 */
	public void moveToCurrentRow() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Don't do anything if they are not in insert mode.
			if(insertMode) {
				// Outside insert mode nothing happens, so pending updates and warnings are kept.
				clearRowState();
			}
		}
	}


	/**
	 * Retrieves the Statement object that produced this ResultSet object.
	 */
	public Statement getStatement() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			return statement;
		}
	}


	public Object getObject(int i, Map map) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	public Ref getRef(int i) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	public Blob getBlob(int i) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	public Clob getClob(int i) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	public Array getArray(int i) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	public Object getObject(String colName, Map map) throws SQLException {
		synchronized(connection) {
			// Get the index of this column by name and then call the standard method.
			return getObject(findColumn(colName), map);
		}
	}


	public Ref getRef(String colName) throws SQLException {
		synchronized(connection) {
			return getRef(findColumn(colName));
		}
	}


	public Blob getBlob(String colName) throws SQLException {
		synchronized(connection) {
			return getBlob(findColumn(colName));
		}
	}


	public Clob getClob(String colName) throws SQLException {
		synchronized(connection) {
			return getClob(findColumn(colName));
		}
	}


	public Array getArray(String colName) throws SQLException {
		synchronized(connection) {
			return getArray(findColumn(colName));
		}
	}


	/**
	 * Retrieves the value of a specified column as a java.sql.Date object, using the given
	 * Calendar.
	 *
	 * @param columnIndex The column number.  Use one origin.
	 * @param calendar The Calendar object used to build the date.
	 * @return A java.sql.Date object.
	 */
	public Date getDate(int columnIndex, Calendar calendar) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			// Make sure the cursor is on a good row.
			int index = getCurrentIndex();

			// Make sure we keep the column parameter in bounds.  Use one origin.
			if(columnIndex > columns.length || columnIndex < 1) {
				throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
			}

			Date returnValue = null;
			switch(columns[columnIndex - 1].getType()) {
				case ColumnBase.TYPE_MEMO:
				case ColumnBase.TYPE_NMEMO:
					returnValue = ((MemoColumn)columns[columnIndex - 1]).getDate(this, index, columnIndex, calendar);
					break;
				default:
			    	returnValue = columns[columnIndex - 1].getDate(index, calendar);
					break;
			}

			// Set the is null flag from the returned value.
			lastWasNull = (returnValue == null);

			return returnValue;
		}
	}


	/**
	 * Retrieves the value of a named column as a java.sql.Date object, using the given Calendar.
	 *
	 * @param columnName The SQL name of the column.
	 * @param calendar The Calendar object used to build the date.
	 * @return A java.sql.Date object.
	 */
	public Date getDate(String columnName, Calendar calendar) throws SQLException {
		synchronized(connection) {
			return getDate(findColumn(columnName), calendar);
		}
	}


	public Time getTime(int i, Calendar cal) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	public Time getTime(String columnName, Calendar calendar) throws SQLException {
		synchronized(connection) {
			// This routes to getTime(int, Calendar), which always throws 5418 on an open result
			// set.
			return getTime(findColumn(columnName), calendar);
		}
	}


	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
			}

			throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
		}
	}


	public Timestamp getTimestamp(String columnName, Calendar calendar) throws SQLException {
		synchronized(connection) {
			return getTimestamp(findColumn(columnName), calendar);
		}
	}


	/**
	 * Gets the array of column objects.
	 */
	ColumnBase[] getColumns() throws SQLException {
		synchronized(connection) {
			// If we have been closed, then abort this request.
			if(closed) {
				// A closed result set reports 5400 here, not 5428.
				throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
			}

			return columns;
		}
	}


	/**
     * Closes the result set if it is still open and drops the connection reference.
     */
    protected void finalize() {
		try {
			synchronized(connection) {
				// Close the result set if it is still open.
				if(!closed) {
					try {
						// close() locks the same connection again, which reentrant monitors allow.
						close();
					} catch(SQLException e) {
						// Errors while finalizing are ignored.
					}
				}
			}
		} finally {
			// The connection reference is dropped even if close() throws an unchecked exception.
			connection = null;
		}
	}
}

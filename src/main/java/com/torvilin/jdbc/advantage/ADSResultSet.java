package com.torvilin.jdbc.advantage;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/*******************************************************************************
 * This class implements the jdbc ResultSet interface.
 * @exclude
 ******************************************************************************/
 
public class ADSResultSet implements ResultSet
{
    // Cursor option flags.
    private static final int PR_TC_CURSOR_OPTION_LIVE = 0x1;
    /**
     * FORWARD_ONLY takes effect on its own. UPDATE, INSERT and DELETE take effect only together
     * with LIVE.
     */
    private static final int PR_TC_CURSOR_OPTION_FORWARD_ONLY = 0x2;
    private static final int PR_TC_CURSOR_OPTION_UPDATE = 0x4;
    private static final int PR_TC_CURSOR_OPTION_INSERT = 0x8;
    private static final int PR_TC_CURSOR_OPTION_DELETE = 0x10;
    
    // Constants for axGotoRow.
    private static final int AX_GOTO_TOP = 0;
    /**
     * axGotoRow treats 0 and -1 as these positions, so real row numbers passed to it start at 1.
     */
    private static final int AX_GOTO_BOTTOM = -1;
    
    // macRowFlag bit masks.
    private static final byte TC_ROW_NORMAL = 0;
    /**
     * These are bits tested with &, so one flag byte can hold several. For example, 3 marks a
     * deleted row that is also the last row.
     */
    private static final byte TC_ROW_DELETED = 1;
    private static final byte TC_ROW_LAST_ROW = 2;
    private static final byte TC_ROW_DBF_DELETED = 4;
    
    // Special values for mlCurrRow.
    private static final long AFTER_LAST_ROW = Long.MAX_VALUE;
    /**
     * Both markers lie outside the int range, so no row number taken from an int can equal them.
     */
    private static final long BEFORE_FIRST_ROW = Long.MIN_VALUE;
      
    // Default read-ahead cache size.
    static final int DEFAULT_READ_AHEAD_CACHE = 10;
      
    // mOwner == null if resultset closed.
    private ADSStmt     mOwner = null;
    /**
     * Every public method locks this connection object, so request and reply exchanges on its
     * shared comm never interleave between threads. The lock is reentrant, which the by-name
     * overloads rely on when they call the by-number methods.
     */
    private ADSConnection mConn = null;
    
    /**
     * Each column keeps values for all cached rows and is read by the same offset used for
     * macRowFlag. close sets this to null.
     */
    private ADSColumn[] maColumns;                  // The column information.
    private SQLWarning mWarning = null;             // Last warning.
    private boolean     mbLiveCursor = false;       // TC_CURSOR_OPTION_LIVE.
    private boolean     mbUpdatable = false;        // TC_CURSOR_OPTION_UPDATE.
    private boolean     mbInsertable = false;       // TC_CURSOR_OPTION_INSERT.
    private boolean     mbDeletable = false;        // TC_CURSOR_OPTION_DELETE.
    private boolean     mbForwardOnly = false;      // TC_CURSOR_OPTION_FORWARD_ONLY.
    /**
     * Only the first miCachedRows entries are current. The array is reused and may be longer than
     * that.
     */
    private byte[]      macRowFlag = null;          // Flag for each row in cache.
    private int         miCachedRows = 0;           // # of rows in cache.
    /**
     * Row number of macRowFlag[0]. Worked: with mlFirstRow 41 and mlCurrRow 45, the current row's
     * offset is 4.
     */
    private long        mlFirstRow = 0;             // Number of first cached row.
    private long        mlCurrRow = BEFORE_FIRST_ROW;   // Current row id.
    //    AFTER_LAST_ROW and BEFORE_FIRST_ROW are special values. At other
    //    times, mlCurrRow = mlFirstRow + cached row offset.
    private boolean     mbClosed = true;        // Set to false by constructor.
    /**
     * Set by each getter. checkRowReadAccess resets it to false before a read.
     */
    private boolean     mbWasNull = false;
    /**
     * Set when a top or bottom fetch returns no rows, and never reset in this class. While it is
     * set, isBeforeFirst and isAfterLast both return true and next returns false.
     */
    private boolean     mbEmptyResultset = false;
    /**
     * While true, the cursor has not moved since the first update passed checkUpdate, because
     * every move clears this through doBeforeMove.
     */
    private boolean     mbUpdated = false;      // Updates pending.
    /**
     * Moving to the insert row leaves mlCurrRow unchanged, so moveToCurrentRow returns to the row
     * the cursor was on.
     */
    private boolean     mbOnInsertRow = false;  // Current row is insert row.
    /**
     * Only absolute and refreshRow use this hint. next, previous, first, last and relative pass
     * their own direction.
     */
    private int         miFetchDir = ResultSet.FETCH_UNKNOWN;
    /**
     * Always between 1 and 32767 once the constructor has run.
     */
    private short       msFetchCount;           // Size of read ahead cache.
    
    /**
     * Only one binary stream and one reader are kept. A new request for either closes the previous
     * one.
     */
    private ADSInputStream  mInputStream = null;    // Current input stream.
    private ADSReader       mCharStream = null;     // Current reader.
    private ADSResultSetMetaData    mMetaData = null;
    /**
     * Built on the first findColumn call. Keys are upper-cased column names mapped to 1-based
     * indexes.
     */
    private TreeMap   mColumnNames = null;
    
    private int mDebugID = 0;                           // For debugging.
    
    /***************************************************************************
     * Create a new ADSResultSet object. This method is not public because 
     * it is not supposed to be called by the application.
     * @param owner the ADSStmt object that owns this resultset
     * @param conn the connection used to talk to the server
     * @param fetchCount the size of the read-ahead cache
     * @param cursorOptions returned from server, indicates cursor options
     *                      that are ok as defaults for this object.
     * @param columns array of ADSColumn objects
     **************************************************************************/
    ADSResultSet(ADSStmt owner, ADSConnection conn, int fetchCount, 
                short cursorOptions, ADSColumn[] columns)
    {
        mOwner = owner;
        mConn = conn;
        maColumns = columns;
        
        // The update, insert and delete options count only for a live cursor. Without the live
        // option the result set stays read-only and update calls throw.
        if ((cursorOptions & PR_TC_CURSOR_OPTION_LIVE) == 
                    PR_TC_CURSOR_OPTION_LIVE) {
            mbLiveCursor = true;
            // Don't make the resultset updatable if it's a live cursor and
            // the option flag is not set for update. Attempts to update the 
            // resultset's data will result in an exception.
            if ((cursorOptions & PR_TC_CURSOR_OPTION_UPDATE) ==
                PR_TC_CURSOR_OPTION_UPDATE) {
                mbUpdatable = true;
            }
            if ((cursorOptions & PR_TC_CURSOR_OPTION_INSERT) ==
                PR_TC_CURSOR_OPTION_INSERT) {
                mbInsertable = true;
            }
            if ((cursorOptions & PR_TC_CURSOR_OPTION_DELETE) ==
                PR_TC_CURSOR_OPTION_DELETE) {
                mbDeletable = true;
            }
        }
        // Forward-only is read independently of the live option.
        if ((cursorOptions & PR_TC_CURSOR_OPTION_FORWARD_ONLY) ==
                PR_TC_CURSOR_OPTION_FORWARD_ONLY) {
            mbForwardOnly = true;
        }
        // The ID is taken before the debug check that reports it.
        mDebugID = ADSDebug.getObjID();
        // The debug check expects the server never to report a forward-only cursor.
        ADSDebug.ASSERT(mbForwardOnly == false, "mbForwardOnly == false", 
                mDebugID);
        // Worked: 0 or -5 gives the default of 10, 40000 gives 32767, and 500 stays 500.
        if (fetchCount <= 0) {
            msFetchCount = DEFAULT_READ_AHEAD_CACHE;
        }
        else if (fetchCount > Short.MAX_VALUE) {
            msFetchCount = Short.MAX_VALUE;
        }
        else {
            msFetchCount = (short) fetchCount;
        }
        // Cleared last, so the object reads as closed until all its fields are set.
        mbClosed = false;
    }

    /***************************************************************************
     * This method retrieves an array of rows from the network and stores them
     * in the read-ahead cache. This method is not public.
     * 
     * @param iRow the row to position the cursor at.  Use the values
     *                AX_GOTO_TOP or AX_GOTO_BOTTOM to go to the
     *                top or bottom, or use a valid row number.
     * @param iDir the direction to fetch the rows, one of the FETCH values,
     *       which are: <UL>
     *       <LI>FETCH_FORWARD = 1000</LI>
     *       <LI>FETCH_REVERSE = 1001</LI>
     *       <LI>FETCH_UNKNOWN = 1002</LI>
     *       </UL>
     **************************************************************************/
    private void axGotoRow(int iRow, int iDir)
        throws SQLException
    {
		// Replaces the whole read-ahead cache with the block the server returns, then sets
		// mlCurrRow from it. The caller must hold the connection lock, and mOwner must still be
		// set because the query number comes from it.
		com.torvilin.jdbc.advantage.ADSComm comm = mConn.getComm();
        
        comm.sendInit(17);
        comm.sendByte(ADSComm.OP_TC_RESULT_SET);
        comm.sendShort((short) 0);                    // Unused.
        
        // Add the fetch movement.
        comm.sendShort(ADSComm.RESULT_SET_OP_GOTO);
        
        // Add the query number.
        comm.sendInt(mOwner.GetQueryNumber());
        
        // Add the fetch offset.
        comm.sendInt(iRow);
        
        // Add the fetch direction.
        if (iDir == ResultSet.FETCH_FORWARD) {
            // FETCH_FORWARD is sent as 1 and FETCH_REVERSE as 2.
            comm.sendShort(ADSComm.OPT_TC_FETCH_FORWARD);
        }
        else if (iDir == ResultSet.FETCH_REVERSE) {
            comm.sendShort(ADSComm.OPT_TC_FETCH_BACKWARD);
        }
        else {
            // FETCH_UNKNOWN and any other value are sent as 0.
            comm.sendShort((short) 0);
        }
                        
        // Add the fetch count.
        comm.sendShort(msFetchCount);
                
        // The progress flag is switched off in the finally block, so it is reset even when a
        // receive throws. msFetchCount is only an upper bound, and the reply may carry fewer rows.
        try {
            comm.progressRequests(true);
            int i;
            int iRowCount;
            
            // Get the row offset.
            long lRowOffset = 0;
            // The reply must hold at least the two 4-byte values read next: 2 * (32 / 8) = 8
            // bytes.
            if (comm.receiveFromServer(true) < (2 * (Integer.SIZE/8))) {
                throw new ADSException("Unexpected data length from server.",
                        null, ADSException.AE_INTERNAL_ERROR);
            }
            // The loop below reads one row for each unit of this count, so it is the number of
            // rows in the reply. A value of 0 or less means no rows.
            iRowCount = comm.receiveInt();
            // Row number of the first row in the reply. It becomes mlFirstRow.
            lRowOffset = comm.receiveUNSIGNED32();
            // If we are at end of set, then the fetch was not completed.
            if (iRowCount <= 0) {
                // Only an empty reply to a top or bottom request proves the result is empty. A
                // request past the end of a non-empty result just leaves the cursor after the last
                // row.
                if (iRow == AX_GOTO_TOP || iRow == AX_GOTO_BOTTOM) {
                    mbEmptyResultset = true;
                }
                // The cache is left as it was, so mlFirstRow and miCachedRows still describe the
                // previous block and rowIsInCache can still hit those rows.
                mlCurrRow = AFTER_LAST_ROW;
                return;
            }
            
            // Set the contents of the rows.
            if (macRowFlag == null || macRowFlag.length < iRowCount) {
                // The flag array is reused and only ever grows. Entries beyond miCachedRows are
                // stale.
                macRowFlag = new byte[iRowCount];
            }
            // From here on the old cache is gone. If a receive throws partway, miCachedRows counts
            // only the rows read in full.
            mlFirstRow = lRowOffset;
            miCachedRows = 0;
            for (i = 0; i < maColumns.length; i++) {
                // Every column learns the row count before any row data arrives.
                maColumns[i].initReceive(iRowCount);
            }
            for (; iRowCount != 0; iRowCount--) {
                // The row flag comes first so that deleted rows can be skipped.
                macRowFlag[miCachedRows] = comm.receiveByte();
                for (i = 0; i < maColumns.length; i++) {
                    // Skip a data column if the row has been deleted.
                    if ((macRowFlag[miCachedRows] & TC_ROW_DELETED) == 0) {
                        maColumns[i].receive(comm);
                    }
                    else {
                        maColumns[i].skipReceive();
                    }
                }
                miCachedRows += 1;
            }
            
            // Set mlCurrRow appropriately.
            if (iRow == AX_GOTO_TOP) {                // Top.
                // A top request is expected to return a block that starts at row 1, which the
                // debug check asserts.
                mlCurrRow = 1;
                ADSDebug.ASSERT(mlFirstRow == 1);
            }
            else if (iRow == AX_GOTO_BOTTOM) {          // Bottom.
                // Worked: a bottom block that starts at row 91 with 10 rows puts the cursor on 91
                // + 10 - 1 = 100. That row's flag should carry TC_ROW_LAST_ROW.
                mlCurrRow = mlFirstRow + miCachedRows - 1;
                ADSDebug.ASSERT((macRowFlag[miCachedRows-1] & 
                        TC_ROW_LAST_ROW) == TC_ROW_LAST_ROW);
            }
            else if (rowIsInCache(iRow)) {  // Offset in cache.
                // The returned block need not start at iRow. The cursor goes to iRow only when
                // iRow falls inside the block.
                mlCurrRow = iRow;
            }
            else {                          // Unknown.
                // A requested row outside the returned block is treated as past the end.
                mlCurrRow = AFTER_LAST_ROW;
            }
        }
        finally {
            comm.progressRequests(false);
        }
    }

    /***************************************************************************
     * This method must be called when the result set is not needed
     * any longer. It closes the cursor and frees the stored result set from
     * the server.
     **************************************************************************/
    private void axClose()
        throws SQLException
    {
		// Frees the server-side result with movement 6. It needs mOwner for the query number, so
		// close must call it before clearing mOwner.
		com.torvilin.jdbc.advantage.ADSComm comm = mConn.getComm();
        
        comm.sendInit(17);
        comm.sendByte(ADSComm.OP_TC_RESULT_SET);
        comm.sendShort((short) 0);                    // Unused.
        
        // Add the fetch movement.
        comm.sendShort(ADSComm.RESULT_SET_OP_CLOSE);
        
        // Add the query number.
        comm.sendInt(mOwner.GetQueryNumber());
        
        // Add the fetch offset.
        comm.sendInt(0);
        
        // Add the fetch direction.
        comm.sendShort((short) 0);
                        
        // Add the fetch count.
        comm.sendShort((short) 0);
                
        // The two reply fields are read only to consume the reply. Their values are not used.
        comm.receiveFromServer(true);
        
        // Get the row offset.
        comm.receiveInt();
        // Get the return status.
        comm.receiveUNSIGNED32();
    }
    
    /***************************************************************************
     * Send the updated columns of the current row or the insert row to the
     * server, splitting them over several requests if needed.
     **************************************************************************/
    private void axPost()
        throws SQLException
    {
		com.torvilin.jdbc.advantage.ADSComm comm = mConn.getComm();
        
        // Only insertRow and updateRow call this, and each makes sure one of these holds first.
        ADSDebug.ASSERT(mbOnInsertRow || mbUpdated);
        
        // Determine the number of columns.
        int iUpdate = 0;
        // Counts every column holding a pending value. The total decides how many batches follow
        // and which one carries the final flag.
        for (int i = 0; i < maColumns.length; i++) {
            if (maColumns[i].updated()) {
                iUpdate += 1;
            }
        }
        
        int iStart = 0;
        int iSent;
        int iBuffer;
        short sCols;
        short sFlags = 0;
        // With nothing set on the insert row, the loop never runs and no request reaches the
        // server.
        while (iUpdate > 0 && iStart < maColumns.length) {
            // First figure out how many columns of data we can fit in a
            // buffer and send the header.
            iBuffer = 18;
            sCols = 0;
            for (int i = iStart; i < maColumns.length; i++) {
                iSent = maColumns[i].getUpdateLength();
                if (iSent != 0) {
                    sCols += 1;
                    iBuffer += iSent;
                    // Collection stops once the running total passes 0xFFFE (65534), or once this
                    // batch holds every updated column still to be sent. Columns whose
                    // getUpdateLength() is 0 have nothing pending; they are passed over and not
                    // counted.
                    if (iBuffer > 0x0000FFFE || sCols == iUpdate) {
                        break;
                    }
                }
            }
            // Flag 8 goes only on the batch that carries the last updated columns. Worked: a
            // single batch sends 8, and three batches send 0, 4 and 12.
            if (sCols == iUpdate) {
                sFlags |= ADSComm.OPT_TC_POST_FINAL_PACKET;
            }
            
            // Send the initialization header.
            comm.sendInit(iBuffer);
            comm.sendByte(ADSComm.OP_TC_RESULT_SET);
            comm.sendShort((short) 0);
            // The insert row has no row number, so an insert request sends 0 where an update
            // request sends the current row number.
            if (mbOnInsertRow) {
                comm.sendShort(ADSComm.RESULT_SET_OP_INSERT);
                comm.sendInt(mOwner.GetQueryNumber());
                comm.sendInt(0);
            }
            else {
                comm.sendShort(ADSComm.RESULT_SET_OP_UPDATE);
                comm.sendInt(mOwner.GetQueryNumber());
                // This is reached for an existing row only while updates are pending, and any
                // cursor move clears them. So mlCurrRow is the row checked by the first update and
                // never a marker value.
                comm.sendInt((int) mlCurrRow);
            }
            comm.sendShort(sFlags);
            comm.sendShort(sCols);
            comm.finishSendingHeader();
            
            // Now send the updated columns.
            iUpdate -= sCols;
            int i;
            // sendUpdate returns true only for a column it actually sent, and the scan stops as
            // soon as this batch's count is used up.
            for (i = iStart; i < maColumns.length && sCols > 0; i++) {
                if (maColumns[i].sendUpdate(comm, (short) i)) {
                    sCols -= 1;
                }
            }
            ADSDebug.ASSERT(sCols == 0);
            
            // Go to the next set of columns and reset the flags.
            iStart = i;
            // Every batch after the first starts from 4 instead of 0, and the final batch adds 8
            // to that.
            sFlags = ADSComm.OPT_TC_POST_CONTINUED;
            
            // Remove the done header.
            comm.receiveFromServer(true);
            
            // Get the row offset, which is unused.
            comm.receiveInt();
            
            // Get the return status.
            comm.receiveUNSIGNED32();
        }
        
        ADSDebug.ASSERT(iUpdate == 0);
        // Cleared only after every batch has gone out. If a send or receive throws, the updates
        // stay pending, and updateRow can try again or cancelRowUpdates can drop them.
        mbUpdated = false;
        
        // Tell the update columns that the change has been posted.
        if (!mbOnInsertRow) {
            // Only an update on an existing row is folded into the cached values, because the
            // insert row has no cache slot.
            int iOffset = getCurrRowOffset();
            for (int i = 0; i < maColumns.length; i++) {
                maColumns[i].postUpdate(iOffset);
            }
        }
    }

    /***************************************************************************
     * Get InputStream objects for a streamed column.
     * @param iCol the column number to stream from.
     * @param iLen the length of the column.
     * @return the completed input stream that is ready to be read.
     **************************************************************************/
    ADSInputStream axGetInputStream(int iCol, int iLen)
        throws SQLException
    {
		// Package-private helper that reads a long value of the current row from the server in
		// chunks, into one array. The debug checks assert that it is not used on the insert row or
		// with updates pending.
		com.torvilin.jdbc.advantage.ADSComm comm = mConn.getComm();
        
        ADSDebug.ASSERT(!mbOnInsertRow && !mbUpdated);
        ADSDebug.ASSERT(iLen != 0);
        int iOffset = 0;
        int iSent;
        // The whole value is buffered up front at the stated length, so iLen also caps how much
        // can be stored.
        byte[] bytes = new byte[iLen];
        // An iLen of 0 skips the loop entirely and yields null, the same as an SQL NULL.
        while (iOffset < iLen) {
            comm.sendInit(34);
            comm.sendByte(ADSComm.OP_TC_RESULT_SET);
            comm.sendShort((short) 0);
            comm.sendShort(ADSComm.RESULT_SET_OP_GET_DATA);
            comm.sendInt(mOwner.GetQueryNumber());
            comm.sendInt((int)mlCurrRow);
            comm.sendShort((short) 0);
            comm.sendShort((short) iCol);
            comm.sendByte((byte) 0);
            comm.sendLong(iOffset);
            // Each request starts at iOffset and asks for the iLen - iOffset bytes left, but never
            // more than 65000. Worked: a 150000-byte value arrives as 65000, 65000 and 20000 bytes.
            comm.sendLong((iLen - iOffset < 65000) ? iLen - iOffset : 65000);
            
            comm.receiveFromServer(true);
            iSent = comm.receiveInt();
            comm.receiveUNSIGNED32();
            comm.receiveBytes(bytes, iOffset, iSent);
            
            iOffset += iSent;
            // A reply shorter than 65000 bytes marks the end of the value. Shrinking iLen to the
            // bytes received ends the loop.
            if (iSent < 65000) {
                iLen = iOffset;
            }
        }
        
        // Receiving no bytes at all is reported as SQL NULL, through mbWasNull and a null return.
        if (iOffset == 0) {
            mbWasNull = true;
            return null;
        }
        // The stream is built on the bytes actually received, which may be fewer than the array
        // holds.
        return new ADSInputStream(bytes, iOffset);
    }

    /***************************************************************************
     * This method sends a message to the server telling it to delete
     * the current row.
     **************************************************************************/
    private void axDeleteRow()
        throws SQLException
    {
		// Asks the server to delete the current row. The cursor stays on that row, and the row
		// stays in the cache.
		com.torvilin.jdbc.advantage.ADSComm comm = mConn.getComm();
        
        ADSDebug.ASSERT(mbOnInsertRow == false);
        comm.sendInit(17);
        comm.sendByte(ADSComm.OP_TC_RESULT_SET);
        comm.sendShort((short) 0);                    // Unused.
        
        // Add the fetch movement.
        comm.sendShort(ADSComm.RESULT_SET_OP_DELETE);
        
        // Add the query number.
        comm.sendInt(mOwner.GetQueryNumber());
        
        // Add the fetch offset.
        comm.sendInt((int) mlCurrRow);
        
        // Add the fetch direction.
        comm.sendShort((short) 8);
                        
        // Add the fetch count.
        comm.sendShort((short) 0);
                
        // Remove the done header.
        comm.receiveFromServer(true);
        
        // Get the row offset, which is unused.
        comm.receiveInt();
        
        // Get the return status, which holds the new row flags.
        long lRes = comm.receiveUNSIGNED32();
        
        // The status carries row flag bits: 0, TC_ROW_DELETED (1) or TC_ROW_DBF_DELETED (4).
        ADSDebug.ASSERT(lRes == TC_ROW_NORMAL || lRes == TC_ROW_DELETED || lRes == TC_ROW_DBF_DELETED);
        mbUpdated = false;
        // The bits are OR-ed into the existing flag, so TC_ROW_LAST_ROW survives. With
        // TC_ROW_DELETED set, later reads of the row throw, and either bit makes rowDeleted return
        // true.
        macRowFlag[getCurrRowOffset()] |= lRes;
    }
    
    // Implement the interface.
    /***************************************************************************
     * Advances the result set to the next row. Returns false if there are 
     * no more rows.
     **************************************************************************/
     
    public boolean next()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // After the last row, or on an empty result, this returns false without a server
            // request and keeps any pending updates.
            if (isAfterLast() == true) {
                return false;
            }
            
            // Clear pending updates.
            doBeforeMove();
            
            // If the current row is currently unknown, then goto top.
            if (mlCurrRow == BEFORE_FIRST_ROW) {
                // From before the first row this move is the same as first(), which may reuse a
                // cached row 1.
                return first();
            }
            
            // Try row in read-ahead cache, else request the next from the
            // server.
            if (rowIsInCache((int) mlCurrRow + 1)) {
                // A cache hit costs no server request.
                mlCurrRow += 1;
            }
            else {
                // On a miss, a new block starting at the next row is fetched forward and replaces
                // the cache.
                axGotoRow((int) mlCurrRow + 1, FETCH_FORWARD);
                if (mlCurrRow == AFTER_LAST_ROW) {
                    // No row came back, so the cursor is now after the last row.
                    return false;
                }
            }
            return true;
        }
    }
    
    /***************************************************************************
     * Releases the  ResultSet and its resources. This triggers a destroy
     * request to the server.
     **************************************************************************/
     
    public void close()
        throws SQLException
    {
        synchronized (mConn) {
            // A second close throws instead of returning quietly. finalize checks mbClosed first
            // so that it never hits this.
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            try {
                // The object is marked closed before any server traffic, so it counts as closed
                // even if axClose throws.
                mbClosed = true;
                // Close the metadata.
                if (mMetaData != null) {
                    mMetaData.close();
                    mMetaData = null;
                }
                // The cache arrays are dropped before the server call, since axClose does not use
                // them.
                maColumns = null;
                macRowFlag = null;
                axClose();
            }
            finally {
                // The owner is told in every case, including when axClose throws, and only then is
                // mOwner cleared.
                mOwner.resultsetClosed(this);
                mOwner = null;
            }
        }
    }
    
    /***************************************************************************
     * Reports whether last column read had a value of null. Note that you must 
     * first call getXXX on a column to try to read its value and then call 
     * wasNull() to find out whether the value was null.
     **************************************************************************/
     
    public boolean wasNull()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Reflects only the most recent getter call on this result set.
            return mbWasNull;
        }
    }
    
    /***************************************************************************
     * This method returns the current row offset, or throws an exception
     * if the current row is not within the cached rows. The return value
     * is mlCurrRow - mlFirstRow, useful for macRowFlag[] offset.
     **************************************************************************/
    private int getCurrRowOffset()
        throws SQLException
    {
        // Throws for the before-first and after-last markers first, then for any row outside the
        // cached block.
        if (mlCurrRow == BEFORE_FIRST_ROW) {
            throw new ADSException("", null, ADSException.AE_BEFORE_FIRST_ROW);
        }
        if (mlCurrRow == AFTER_LAST_ROW) {
            throw new ADSException("", null, ADSException.AE_AFTER_LAST_ROW);
        }
        // Worked: mlFirstRow 41 and mlCurrRow 45 give 4. With 10 cached rows, only offsets 0 to 9
        // pass.
        int iOffset = (int) (mlCurrRow - mlFirstRow);
        if (iOffset < 0 || iOffset >= miCachedRows) {
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
        
        return iOffset;
    }
    
    /***************************************************************************
     * Verify that it is ok to read the current row. If it is not, throw an 
     * exception. If it is ok, return the current row offset, like 
     * getCurrRowOffset.
     **************************************************************************/
    private int checkRowReadAccess()
        throws SQLException
    {
        // On the insert row, reads use offset 0 and skip the row-flag check.
        if (mbOnInsertRow) {
            // If on insert row, return offset of zero and clear was null.
            mbWasNull = false;
            return 0;
        }
        
        int iOffset = getCurrRowOffset();
        // Only TC_ROW_DELETED blocks reads. A row with just TC_ROW_DBF_DELETED can still be read.
        if ((macRowFlag[iOffset] & TC_ROW_DELETED) == TC_ROW_DELETED) {
            throw new ADSException("", null, ADSException.AE_ROW_DELETED);
        }
        // Cleared here so that each getter only has to set it when the value is null.
        mbWasNull = false;
        return iOffset;
    }
        
    /***************************************************************************
     * Verify that it is ok to update the given column of the current row.
     **************************************************************************/
    private void checkUpdate(int iCol)
        throws SQLException
    {
        // Note that updates are ok if updates are pending or if 
        // mbOnInsertRow == true.
        if (mbUpdated == false && mbOnInsertRow == false) {
            // These checks run only for the first update on a row. Once mbUpdated is set, later
            // updates on the same row skip them; the column number is checked on every update.
            if (mbLiveCursor == false) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_NOT_UPDATABLE);
            }
            else if (mbUpdatable == false) {
                throw new ADSException("", null, ADSException.AE_NO_UPDATE_PERMISSION);
            }
            // Throws if the cursor is not on a cached row, so the first update needs a current
            // row.
            int iOffset = getCurrRowOffset();
            if ((macRowFlag[iOffset] & TC_ROW_DELETED) == TC_ROW_DELETED) {
                throw new ADSException("", null, ADSException.AE_ROW_DELETED);
            }
        }
        if (iCol > maColumns.length || iCol < 1) {
            throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
        }
    }
        
    /***************************************************************************
     * Retrieve the column value as a String.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public String getString(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            String ret = null;
            // Types 5, 6 and 7 are ADSStreamColumn values. They are read through this result set
            // with the 1-based column number rather than from the cache alone.
            switch (maColumns[iCol - 1].getType()) {
                case ADSColumn.COLUMN_TYPE_MEMO:
                case ADSColumn.COLUMN_TYPE_BLOB:
                case ADSColumn.COLUMN_TYPE_IMAGE:
                    ret = ((ADSStreamColumn) maColumns[iCol - 1]).
                            getString(this, iOffset, iCol);
                    break;
                default:
                    ret = maColumns[iCol - 1].getString(iOffset);
                    break;
            }
            // mbWasNull follows the returned value rather than a separate null indicator.
            mbWasNull = (ret == null);
            return ret;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a boolean.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public boolean getBoolean(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            ADSPrimitive prim = maColumns[iCol - 1].getBoolean(iOffset);
            // A null value returns false and sets mbWasNull. The other primitive getters return 0
            // in the same case.
            if (prim == null) {
                mbWasNull = true;
                return false;
            }
            
            return prim.bVal;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a byte.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public byte getByte(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            ADSPrimitive prim = maColumns[iCol - 1].getByte(iOffset);
            if (prim == null) {
                mbWasNull = true;
                return 0;
            }
            
            return prim.cVal;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a short.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public short getShort(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            ADSPrimitive prim = maColumns[iCol - 1].getShort(iOffset);
            if (prim == null) {
                mbWasNull = true;
                return 0;
            }
            
            return prim.sVal;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as an int.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public int getInt(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            ADSPrimitive prim = maColumns[iCol - 1].getInt(iOffset);
            if (prim == null) {
                mbWasNull = true;
                return 0;
            }
            
            return prim.iVal;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a long.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public long getLong(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            ADSPrimitive prim = maColumns[iCol - 1].getLong(iOffset);
            if (prim == null) {
                mbWasNull = true;
                return 0;
            }
            
            return prim.lVal;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a float.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public float getFloat(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            ADSPrimitive prim = maColumns[iCol - 1].getFloat(iOffset);
            if (prim == null) {
                mbWasNull = true;
                return 0;
            }
            
            return prim.fVal;
        }
    }

    /***************************************************************************
     * Retrieve the column value as a double.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public double getDouble(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            ADSPrimitive prim = maColumns[iCol - 1].getDouble(iOffset);
            if (prim == null) {
                mbWasNull = true;
                return 0;
            }
            
            return prim.dVal;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a BigDecimal.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     * @deprecated 
     **************************************************************************/
     
    public BigDecimal getBigDecimal(int iCol, int iScale)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // The inner call already sets mbWasNull, and the nested lock on mConn is reentrant.
            BigDecimal ret = getBigDecimal(iCol);
            if (ret != null) {
                // Rounds half up to the requested scale. Worked: 2.345 at scale 2 gives 2.35, and
                // 2.5 at scale 0 gives 3.
                return ret.setScale(iScale, BigDecimal.ROUND_HALF_UP);
            }
            else {
                mbWasNull = true;
                return null;
            }
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as an array of bytes.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public byte[] getBytes(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            byte[] ret = null;
            switch (maColumns[iCol - 1].getType()) {
                // Types 6 and 7 are ADSBlobColumn values and are read through this result set.
                // Every other type comes from the cache.
                case ADSColumn.COLUMN_TYPE_BLOB:
                case ADSColumn.COLUMN_TYPE_IMAGE:
                    ret = ((ADSBlobColumn) maColumns[iCol - 1]).
                        getBytes(this, iOffset, iCol);
                    break;
                default:
                    ret = maColumns[iCol - 1].getBytes(iOffset);
                    break;
            }
            mbWasNull = (ret == null);
            return ret;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a java.sql.Date.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public Date getDate(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            Date ret = null;
            switch (maColumns[iCol - 1].getType()) {
                // Type 5 is an ADSMemoColumn and is read through this result set. Every other type
                // comes from the cache.
                case ADSColumn.COLUMN_TYPE_MEMO:
                    ret = ((ADSMemoColumn) maColumns[iCol - 1]).
                        getDate(this, iOffset, iCol);
                    break;
                default:
                    ret = maColumns[iCol - 1].getDate(iOffset);
                    break;
            }
            mbWasNull = (ret == null);
            return ret;
        }
    }

    /***************************************************************************
     * Retrieve the column value as a java.sql.Time.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public Time getTime(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            Time ret = null;
            switch (maColumns[iCol - 1].getType()) {
                // Type 5 takes the same ADSMemoColumn route as in getDate.
                case ADSColumn.COLUMN_TYPE_MEMO:
                    ret = ((ADSMemoColumn) maColumns[iCol - 1]).
                        getTime(this, iOffset, iCol);
                    break;
                default:
                    ret = maColumns[iCol - 1].getTime(iOffset);
                    break;
            }
            mbWasNull = (ret == null);
            return ret;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a java.sql.Timestamp.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public Timestamp getTimestamp(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            Timestamp ret = null;
            switch (maColumns[iCol - 1].getType()) {
                case ADSColumn.COLUMN_TYPE_MEMO:
                    ret = ((ADSMemoColumn) maColumns[iCol - 1]).
                        getTimestamp(this, iOffset, iCol);
                    break;
                default:
                    ret = maColumns[iCol - 1].getTimestamp(iOffset);
                    break;
            }
            mbWasNull = (ret == null);
            return ret;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as an ascii stream.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     * @deprecated 
     **************************************************************************/
     
    public InputStream getAsciiStream(int iCol)
        throws SQLException
    {
        // Returns the same raw bytes as getBinaryStream, with no character conversion here.
        return getBinaryStream(iCol);
    }
    
    /***************************************************************************
     * Retrieve the column value as a unicode stream. Not supported.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     * @deprecated 
     **************************************************************************/
    public InputStream getUnicodeStream(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // Test for current row, to throw possible exceptions.
            checkRowReadAccess();
        
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            // Always throws, but only after the row and column checks, so those errors are
            // reported first.
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a binary stream.
     * @param iCol the column to get data from, beginning with 1.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public InputStream getBinaryStream(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // Close the previous input stream.
            if (mInputStream != null) {
                // The previous stream is closed before the new column is validated, so it is gone
                // even if this call throws.
                mInputStream.close();
                mInputStream = null;
            }
        
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            switch (maColumns[iCol - 1].getType()) {
                // Types 4, 16, 23 and 24 are served from the cached bytes of the row.
                case ADSColumn.COLUMN_TYPE_STRING:
                case ADSColumn.COLUMN_TYPE_BYTES:
                case ADSColumn.COLUMN_TYPE_VARCHAR:
                case ADSColumn.COLUMN_TYPE_VARBINARY:
                    byte[] bytes = maColumns[iCol - 1].
                            getBytes(checkRowReadAccess());
                    if (bytes != null) {
                        // A null value leaves mInputStream null, which wasNull then reports.
                        mInputStream = new ADSInputStream(bytes);
                    }
                    break;
                case ADSColumn.COLUMN_TYPE_MEMO:
                case ADSColumn.COLUMN_TYPE_BLOB:
                case ADSColumn.COLUMN_TYPE_IMAGE:
                    mInputStream = ((ADSStreamColumn) maColumns[iCol - 1]).
                            getStream(this, checkRowReadAccess(), iCol);
                    break;
                // Any other type throws before the row is checked, even when the cursor is off a
                // row.
                default:
                    throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
            }
         
            mbWasNull = (mInputStream == null);
            return mInputStream;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as String.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public String getString(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            // findColumn runs first, so an unknown name throws before any row or type check. The
            // nested lock on mConn is reentrant.
            return getString(findColumn(sCol));
        }
    }

    /***************************************************************************
     * Retrieve the column value as boolean.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public boolean getBoolean(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getBoolean(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as byte.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public byte getByte(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getByte(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as short.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public short getShort(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getShort(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as int.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public int getInt(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getInt(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as long.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public long getLong(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getLong(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as float.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public float getFloat(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getFloat(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as double.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public double getDouble(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getDouble(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as BigDecimal.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     * @deprecated 
     **************************************************************************/
     
    public BigDecimal getBigDecimal(String sCol, int iScale)
        throws SQLException
    {
        synchronized (mConn) {
            return getBigDecimal(findColumn(sCol), iScale);
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as bytes.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public byte[] getBytes(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getBytes(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as Date.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public Date getDate(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getDate(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as Time.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public Time getTime(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getTime(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as Timestamp.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public Timestamp getTimestamp(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getTimestamp(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a stream.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     * @deprecated 
     **************************************************************************/
     
    public InputStream getAsciiStream(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getAsciiStream(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a unicode stream.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     * @deprecated 
     **************************************************************************/
    public InputStream getUnicodeStream(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getUnicodeStream(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a binary stream.
     * @param sCol the column to get data from, by column name.
     * @throws SQLException 
     * If an error occurs accessing the data.
     **************************************************************************/
     
    public InputStream getBinaryStream(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getBinaryStream(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Add a warning at the end of the warning chain.
     * @param warning the warning to add.
     **************************************************************************/
    private void addWarning(SQLWarning warning)
        throws SQLException
    {
        // Walks to the end of the chain so that warnings keep their order.
        if (this.mWarning != null) {
            SQLWarning w;
            for (w = this.mWarning; w.getNextWarning() != null; 
                    w = w.getNextWarning());
            w.setNextWarning(warning);
        }
        else {
            this.mWarning = warning;
        }
    }

    /***************************************************************************
     * Returns the first SQLWarning or null if no warnings. Subsequent warnings 
     * are chained to this SQLWarning. The warnings are cleared when the
     * cursor moves.
     **************************************************************************/
     
    public SQLWarning getWarnings()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Any cursor move clears the chain through doBeforeMove.
            return mWarning;
        }
    }
    
    /***************************************************************************
     * Clears all warnings.
     **************************************************************************/
     
    public void clearWarnings()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            mWarning = null;
        }
    }
    
    /***************************************************************************
     * Returns the name of the SQL cursor used by this ResultSet.
     **************************************************************************/
     
    public String getCursorName()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Cursor names are not supported.
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }
    
    /***************************************************************************
     * Return a description of the resultset's columns.
     **************************************************************************/
     
    public ResultSetMetaData getMetaData()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Built once and then reused. close closes it and drops the reference.
            if (mMetaData == null) {
                mMetaData = new ADSResultSetMetaData(maColumns);
            }
            return mMetaData;
        }
    }
    
    /***************************************************************************
     * This method returns the value of a column as a Java object.
     **************************************************************************/
     
    public Object getObject(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            Object o;
            switch (maColumns[iCol - 1].getType()) {
                case ADSColumn.COLUMN_TYPE_MEMO:
                case ADSColumn.COLUMN_TYPE_BLOB:
                case ADSColumn.COLUMN_TYPE_IMAGE:
                    o = ((ADSStreamColumn) maColumns[iCol - 1]).
                        getObject(this, iOffset, iCol);
                    break;
                default:
                    o = maColumns[iCol - 1].getObject(iOffset);
                    break;
            }
         
            // checkRowReadAccess has already reset mbWasNull to false, so only the null case needs
            // setting.
            if (o == null) {
                mbWasNull = true;
            }
            return o;
        }
    }
    
    /***************************************************************************
     * This method returns the value of a column as a Java object.
     **************************************************************************/
     
    public Object getObject(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getObject(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Map a ResultSet column name to a ResultSet column index.
     **************************************************************************/
     
    public int findColumn(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Make sure the mColumnNames map is initialized.
            if (mColumnNames == null) {
                // Built only once, with names upper-cased so that lookups ignore case.
                mColumnNames = new TreeMap(new ColumnNameComparator());
                for (int i = 0; i < maColumns.length; i++) {
                    // If two names compare equal under ColumnNameComparator, put keeps the later,
                    // higher index.
                    mColumnNames.put(maColumns[i].getName().toUpperCase(),
                            new Integer(i + 1));
                }
            }
            // The name is upper-cased the same way as the keys. A null sCol throws
            // NullPointerException here.
            Integer i = (Integer) mColumnNames.get(sCol.toUpperCase());
            if (i == null) {
                // A name that is not found throws rather than returning a marker value.
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_NAME);
            }
            return i.intValue();
        }
    }
    
    /***************************************************************************
     * Return the column with the given number, beginning with 1.
     **************************************************************************/
     
    private ADSColumn getColumn(int iCol)
        throws SQLException
    {
        // Get the column.
        if (iCol > maColumns.length || iCol < 1) {
            throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
        }
        
        return maColumns[iCol - 1];
    }
     
    /***************************************************************************
     * This method returns the value of a column as a Java reader.
     **************************************************************************/
     
    public Reader getCharacterStream(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // getColumn checks the index before the previous reader is closed.
            ADSColumn column = getColumn(iCol);
            if (mCharStream != null) {
                // The previous reader is closed even if this call then fails.
                mCharStream.close();
                mCharStream = null;
            }
            switch (column.getType()) {
                case ADSColumn.COLUMN_TYPE_MEMO:
                case ADSColumn.COLUMN_TYPE_BLOB:
                case ADSColumn.COLUMN_TYPE_IMAGE:
                    mCharStream = ((ADSStreamColumn) column).
                        getCharacterStream(this, checkRowReadAccess(), iCol);
                    break;
                // Types 4 and 23 are read from the cached string of the row.
                case ADSColumn.COLUMN_TYPE_STRING:
                case ADSColumn.COLUMN_TYPE_VARCHAR:
                    String sVal = column.getString(checkRowReadAccess());
                    if (sVal != null) {
                        mCharStream = new ADSReader(sVal);
                    }
                    break;
                // Other types throw before the row is checked.
                default:
                    throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
            }
         
            mbWasNull = (mCharStream == null);
            return mCharStream;
        }
    }
    
    /***************************************************************************
     * This method returns the value of a column as a Java reader.
     **************************************************************************/
     
    public Reader getCharacterStream(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getCharacterStream(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Get the value of a column in the current row as a java.math.BigDecimal 
     * object.
     **************************************************************************/
     
    public BigDecimal getBigDecimal(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
        
            BigDecimal big = maColumns[iCol - 1].getBigDecimal(iOffset);
            mbWasNull = (big == null);
            return big;
        }
    }
    
    /***************************************************************************
     * Get the value of a column in the current row as a java.math.BigDecimal 
     * object.
     **************************************************************************/
     
    public BigDecimal getBigDecimal(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getBigDecimal(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Returns true if the cursor is before the first row or if the ResultSet
     * is known to be empty.
     **************************************************************************/
     
    public boolean isBeforeFirst()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // An empty result reports both before first and after last.
            if (mbEmptyResultset == true) {
                return true;
            }
            if (mlCurrRow == BEFORE_FIRST_ROW) {
                return true;
            }
            else {
                return false;
            }
        }
    }
    
    /***************************************************************************
     * Returns true if the cursor is after the last row or if the ResultSet
     * is known to be empty.
     **************************************************************************/
     
    public boolean isAfterLast()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            if (mbEmptyResultset == true) {
                return true;
            }
            if (mlCurrRow == AFTER_LAST_ROW) {
                return true;
            }
            else {
                return false;
            }
        }
    }
    
    /***************************************************************************
     * Returns true if the cursor is on the first row. Returns false if the 
     * cursor is not on the first row or if there are no rows in the ResultSet.
     **************************************************************************/
     
    public boolean isFirst()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // Only the row number is compared, with no cache check. The insert row keeps the row
            // the cursor left, so that row is what gets reported.
            if (mlCurrRow == 1) {
                return true;
            }
            return false;
        }
    }
    
    /***************************************************************************
     * Returns true if the cursor is on the last row. Throws if the cursor
     * is not on a cached row.
     **************************************************************************/
     
    public boolean isLast()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // If current row is not in cache, this throws a good exception.
            int iOffset = getCurrRowOffset();
            // Relies on the last-row flag set by the server. A cached row that merely ends the
            // block is not the last row unless it carries the flag.
            if ((macRowFlag[iOffset] & TC_ROW_LAST_ROW) == TC_ROW_LAST_ROW) {
                return true;
            }
            return false;
        }
    }
    
    /***************************************************************************
     * Move the cursor to the front of the ResultSet, just before the first row.
     **************************************************************************/
     
    public void beforeFirst()
        throws SQLException
    {
        // No server request is made and the cache stays. A following next() goes through first()
        // and may reuse a cached row 1.
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Lose pending updates and inserts.
            doBeforeMove();
            
            // Go before first row.
            mlCurrRow = BEFORE_FIRST_ROW;
        }
    }
    
    /***************************************************************************
     * Moves the cursor to after the last row.
     **************************************************************************/
     
    public void afterLast()
        throws SQLException
    {
        // No server request is made. A following previous() goes through last(), which may reuse
        // the cache.
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Lose pending updates and inserts.
            doBeforeMove();
            
            // Go after last row.
            mlCurrRow = AFTER_LAST_ROW;
        }
    }
    
    /***************************************************************************
     * Moves the cursor to the first row. If there are no rows in the
     * resultset this method returns false.
     **************************************************************************/
     
    public boolean first()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Lose pending updates and inserts.
            doBeforeMove();
            
            // If the first row is cached, then use it.
            if (miCachedRows != 0 && mlFirstRow == 1) {
                // A cached block that starts at row 1 is used without a request.
                mlCurrRow = 1;
            }
            else {
                // Fetch from server.
                axGotoRow(AX_GOTO_TOP, FETCH_FORWARD);
                // An empty result leaves the cursor after the last row and marks the result as
                // empty.
                if (mlCurrRow != 1) {
                    return false;
                }
            }
            return true;
        }
    }
    
    /***************************************************************************
     * Moves the cursor to the last row. If there are no rows in the
     * resultset this method returns false.
     **************************************************************************/
     
    public boolean last()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Lose pending updates and inserts.
            doBeforeMove();
        
            // If the last row is in cache, then go there.
            if (miCachedRows != 0 && (macRowFlag[miCachedRows - 1] & 
                    TC_ROW_LAST_ROW) == TC_ROW_LAST_ROW) {
                // Worked: a cached block of rows 91 to 100, with the last-row flag on row 100,
                // puts the cursor on 100 without a request.
                mlCurrRow = mlFirstRow + miCachedRows - 1;
                return true;
            }
            
            // Else go to bottom.
            axGotoRow(AX_GOTO_BOTTOM, FETCH_REVERSE);
            // If the current row is either AFTER_LAST_ROW or BEFORE_FIRST_ROW,
            // then the resultset is empty.
            if (mlCurrRow == AFTER_LAST_ROW || mlCurrRow == BEFORE_FIRST_ROW) {
                // No rows came back, so the result is empty.
                return false;
            }
            return true;
        } 
    }
    
    /***************************************************************************
     * Returns the current row number. The first row number is 1. If the
     * cursor is before the first or after the last row, returns 0.
     **************************************************************************/
     
    public int getRow()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // If unknown return 0.
            if (mlCurrRow == BEFORE_FIRST_ROW || mlCurrRow == AFTER_LAST_ROW) {
                // Returns 0 for either marker value.
                return 0;
            }
            // Check for cached, throw if not cached.
            getCurrRowOffset();
            // The preceding offset check throws for a row outside the cache, so only cached rows
            // report a number.
            return (int) mlCurrRow;
        }
    }
    
    /***************************************************************************
     * Return true if the row with the specified row number is cached in the 
     * read-ahead cache.
     * @param iRow the row number.
     **************************************************************************/
    private boolean rowIsInCache(int iRow)
    {
        // Worked: a block that starts at row 41 with 10 rows covers rows 41 to 50. An empty cache
        // never matches.
        if (miCachedRows != 0 && iRow >= mlFirstRow && 
            iRow < (mlFirstRow + miCachedRows)) {
            return true;
        }
        return false;
    }
    
    /***************************************************************************
     * Move the cursor to the given row number in the ResultSet. If the row
     * number is positive, the cursor moves to the given row number with
     * respect to the beginning of the result set. The first row is row 1,
     * the second is row 2, etc. If the row number is negative, the cursor
     * moves to the given row number with respect to the end of the result
     * set: -1 is the last row, -2 the second to last row, etc. If the row
     * number specified is zero, then the cursor is before the first row.
     * @param iRow the row to position the cursor at.
     **************************************************************************/
     
    public boolean absolute(int iRow)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Check for forward only condition.
            if (mbForwardOnly && iRow < 0) {
                // Only negative positions are refused for a forward-only cursor. Positive ones
                // still go through.
                throw new ADSException("ResultSet is forward only.", null, ADSException.AE_ILLEGAL_OPERATION);
            }
            
            // Lose pending updates and inserts.
            doBeforeMove();
            
            // Row 0 means before the first row, and the call returns false.
            if (iRow == 0) {
                // Go before first row.
                mlCurrRow = BEFORE_FIRST_ROW;
                return false;
            }
            else if (iRow < 0) {
                // Find the last row.
                if (!last()) {
                    // An empty result has no last row, so every negative position fails.
                    return false;
                }
                // Convert to a positive row number.
                iRow = iRow + (int)(mlCurrRow + 1);
                if (iRow <= 0) {
                    mlCurrRow = BEFORE_FIRST_ROW;
                    return false;
                }
            }
            
            // If the row is in the cache, then go there.
            if (rowIsInCache(iRow)) {
                // A cached target needs no server request.
                mlCurrRow = iRow;
                return true;
            }
            
            // Else fetch from server.
            axGotoRow(iRow, miFetchDir);
            // The fetch uses the direction hint from setFetchDirection. A position past the end
            // leaves the cursor after the last row.
            if (mlCurrRow == AFTER_LAST_ROW) {
                return false;
            }
            return true;
        }
    }
    
    /***************************************************************************
     * Move the cursor the given number of rows, positive or negative, starting
     * from the current row. Moving before the first row leaves the cursor
     * before the first row and returns false.
     * @param iRow the number of rows to advance from the current row.
     **************************************************************************/
     
    public boolean relative(int iRow)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Check for forward only condition.
            if (mbForwardOnly && iRow < 0) {
                throw new ADSException("ResultSet is forward only.", null, ADSException.AE_ILLEGAL_OPERATION);
            }
            
            // Lose pending updates and inserts.
            doBeforeMove();
            
            // Throws if the current row is not a cached row.
            getCurrRowOffset();
        
            // Reached only when the current row is cached, because the offset check just before
            // throws otherwise. Pending updates are already discarded by then, even when that
            // check throws. A zero move returns true without a request.
            if (iRow == 0) return true;
            
            // If we get before the top, say so.
            if (mlCurrRow + iRow <= 0) {
                // Worked: from row 5, a move of -5 or further lands at 0 or below and leaves the
                // cursor before the first row.
                mlCurrRow = BEFORE_FIRST_ROW;
                return false;
            }
            
            // If target row is in cache, then go there.
            if (rowIsInCache((int) (mlCurrRow + iRow))) {
                mlCurrRow = mlCurrRow + iRow;
                return true;
            }
            
            // Not in cache, fetch from server at the appropriate direction.
            if (iRow < 0) {
                // A backward move outside the cache fetches in reverse, and a forward one fetches
                // forward.
                axGotoRow((int) (mlCurrRow + iRow), FETCH_REVERSE);
            }
            else {
                axGotoRow((int) (mlCurrRow + iRow), FETCH_FORWARD);
            }
            // A target past the end leaves the cursor after the last row.
            if (mlCurrRow == AFTER_LAST_ROW) {
                return false;
            }
            return true;
        }
    }

    /***************************************************************************
     * Moves the cursor to the previous row in the ResultSet. Returns true if
     * the cursor is now on a valid row. Returns false if the cursor is before
     * the first row.
     **************************************************************************/
     
    public boolean previous()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            if (mbForwardOnly == true) {
                throw new ADSException("ResultSet is forward only.", null, ADSException.AE_ILLEGAL_OPERATION);
            }
            // Throw an exception if the current row is before first row.
            if (isBeforeFirst()) {
                // Also thrown for an empty result, which counts as before the first row.
                throw new ADSException("", null, ADSException.AE_BEFORE_FIRST_ROW);
            }
            // Lose pending updates and inserts.
            doBeforeMove();
            
            // If after the last row, go to the last row.
            if (mlCurrRow == AFTER_LAST_ROW) {
                // From after the last row, this move is the same as last().
                return last();
            }
            // If on the first row, go before it.
            if (mlCurrRow == 1) {
                // Moving back from row 1 leaves the cursor before the first row and returns false.
                mlCurrRow = BEFORE_FIRST_ROW;
                return false;
            }
            // If we are still in cache, the move to previous row.
            if (getCurrRowOffset() > 0) {
                // An offset above 0 means the previous row is in the cached block.
                mlCurrRow -= 1;
                return true;
            }
            // Else fetch from server.
            axGotoRow((int) mlCurrRow - 1, FETCH_REVERSE);
            // The debug checks expect the reverse fetch to land on a row, since the current row is
            // above 1.
            ADSDebug.ASSERT(mlCurrRow != AFTER_LAST_ROW);
            ADSDebug.ASSERT(mlCurrRow != BEFORE_FIRST_ROW);
            return true;
        }
    }
    
    /***************************************************************************
     * Give a hint as to the direction in which the rows in this ResultSet will 
     * be processed. The fetch direction may be changed at any time.
     * @param iDir the direction for processing rows, FETCH_UNKNOWN,
     * FETCH_FORWARD, or FETCH_REVERSE.
     **************************************************************************/
     
    public void setFetchDirection(int iDir)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            switch (iDir) {
                // Forward is always accepted.
                case FETCH_FORWARD:
                    break;
                case FETCH_REVERSE:
                case FETCH_UNKNOWN:
                    // Reverse and unknown are refused only for a forward-only cursor. The stored
                    // value later steers absolute and refreshRow.
                    if (mbForwardOnly == true) {
                        throw new ADSException(
                            "Direction can be forward only.", null, ADSException.AE_INVALID_OPTION);
                    }
                    break;
                default:
                    // Values other than the three FETCH constants throw.
                    throw new ADSException("", null, ADSException.AE_INVALID_OPTION);
            }
            miFetchDir = iDir;
        }
    }
    
    /***************************************************************************
     * Return the fetch direction for this ResultSet. 
     * @see #setFetchDirection(int)
     **************************************************************************/
     
    public int getFetchDirection()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            return miFetchDir;
        }
    }
    
    /***************************************************************************
     * Give a hint as to the number of rows that should be fetched from 
     * database when an additional set of rows is needed for this ResultSet 
     * object. 
     * @param iFetch the new fetch size; 0 selects the default and values
     * above 32767 are limited to 32767.
     **************************************************************************/
     
    public void setFetchSize(int iFetch)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Worked: 0 gives the default of 10, 40000 gives 32767, and 500 stays 500. A negative
            // size throws here, while the constructor maps it to the default. The new size applies
            // from the next fetch, and cached rows stay.
            if (iFetch == 0) {
                msFetchCount = DEFAULT_READ_AHEAD_CACHE;
            }
            else if (iFetch > Short.MAX_VALUE) {
                msFetchCount = Short.MAX_VALUE;
            }
            else if (iFetch > 0) {
                msFetchCount = (short) iFetch;
            }
            else {
                throw new ADSException(
                        "The fetch size cannot be less than zero.", null, ADSException.AE_INVALID_OPTION);
            }
        }
    }
    
    /***************************************************************************
     * Return the fetch size for this ResultSet. 
     * @see #setFetchSize(int)
     **************************************************************************/
     
    public int getFetchSize()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            return msFetchCount;
        }
    }
    
    /***************************************************************************
     * Return the type for this ResultSet, derived from the cursor options
     * returned by the server.
     **************************************************************************/
     
    public int getType()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // Forward-only takes precedence over the live option.
            if (mbForwardOnly) {
                return ResultSet.TYPE_FORWARD_ONLY;
            }
            else if (mbLiveCursor) {
                // A live cursor maps to scroll-sensitive, and any other cursor to
                // scroll-insensitive.
                return ResultSet.TYPE_SCROLL_SENSITIVE;
            }
            else {
                return ResultSet.TYPE_SCROLL_INSENSITIVE;
            }
        }
    }
    
    /***************************************************************************
     * Return the concurrency mode for this ResultSet, derived from the cursor
     * options returned by the server.
     **************************************************************************/
     
    public int getConcurrency()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // Any one of update, insert or delete makes the result set report updatable. The
            // constructor sets these only for a live cursor.
            if (mbUpdatable == false && mbInsertable == false && 
                            mbDeletable == false) {
                return ResultSet.CONCUR_READ_ONLY;
            }
            return ResultSet.CONCUR_UPDATABLE;
        }
    }

    /***************************************************************************
     * Retrieve whether the current row has been updated. Always returns false.
     **************************************************************************/
     
    public boolean rowUpdated()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            return false;
        }
    }
    
    /***************************************************************************
     * Retrieve whether the current row has had an insertion. Always returns
     * false.
     **************************************************************************/
     
    public boolean rowInserted()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            return false;
        }
    }
    
    /***************************************************************************
     * Retrieve if a row has been deleted.
     **************************************************************************/
     
    public boolean rowDeleted()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            int iOffset = getCurrRowOffset();
            // Either delete bit counts here. A row with just TC_ROW_DBF_DELETED reads as deleted
            // yet can still be read.
            if ((macRowFlag[iOffset] & TC_ROW_DELETED) == TC_ROW_DELETED ||
                (macRowFlag[iOffset] & TC_ROW_DBF_DELETED) == TC_ROW_DBF_DELETED) {
                return true;
            }
            return false;
        }
    }
    
    /***************************************************************************
     * The updateNull method updates the designated column with a null value. 
     * The updater methods are used to update column values in the current row 
     * or the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param iCol the column number to update
     **************************************************************************/
     
    public void updateNull(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // checkUpdate must run before the column is touched, since on the first update it
            // checks the permissions, the row and the index.
            checkUpdate(iCol);
            maColumns[iCol - 1].setNULL();
            // Set only after the setter returns, so a setter that throws does not by itself mark
            // the row as pending.
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateBoolean methods updates the designated column with a boolean 
     * value. The updater methods are used to update column values in the 
     * current row or the insert row. The updateXXX methods do not update the 
     * underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param iCol the column number to update
     * @param bval the column value to update
     **************************************************************************/
     
    public void updateBoolean(int iCol, boolean bval)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setBoolean(bval);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateByte methods updates the designated column with a byte value. 
     * The updater methods are used to update column values in the current row
     * or the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param iCol the column number to update
     * @param bval the column value to update
     **************************************************************************/
     
    public void updateByte(int iCol, byte bval)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setByte(bval);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateShort methods updates the designated column with a short 
     * value. The updater methods are used to update column values in the 
     * current row or the insert row. The updateXXX methods do not update the 
     * underlying database, instead the updateRow or insertRow methods are
     * called to update the database.
     * @param iCol the column number to update
     * @param shVal the column value to update
     **************************************************************************/
     
    public void updateShort(int iCol, short shVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setShort(shVal);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateInt methods updates the designated column with a int value. 
     * The updater methods are used to update column values in the current row 
     * or the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param iCol the column number to update
     * @param iVal the column value to update
     **************************************************************************/
     
    public void updateInt(int iCol, int iVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setInt(iVal);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateLong methods updates the designated column with a long value. 
     * The updater methods are used to update column values in the current row 
     * or the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param iCol the column number to update
     * @param lVal the column value to update
     **************************************************************************/
     
    public void updateLong(int iCol, long lVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setLong(lVal);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateFloat methods updates the designated column with a float 
     * value. The updater methods are used to update column values in the 
     * current row or the insert row. The updateXXX methods do not update the 
     * underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param iCol the column number to update
     * @param fVal the column value to update
     **************************************************************************/
     
    public void updateFloat(int iCol, float fVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setFloat(fVal);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateDouble methods updates the designated column with a double 
     * value. The updater methods are used to update column values in the 
     * current row or the insert row. The updateXXX methods do not update the 
     * underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param iCol the column number to update
     * @param dVal the column value to update
     **************************************************************************/
     
    public void updateDouble(int iCol, double dVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setDouble(dVal);
            mbUpdated = true;
        }
    }
    
    /***************************************************************************
     * Updating a column with a BigDecimal value is not supported.
     * @param iCol the column number to update
     * @param bdVal the column value to update
     **************************************************************************/
     
    public void updateBigDecimal(int iCol, BigDecimal bdVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // Always throws, before any update checks. updateObject with a BigDecimal ends here as
            // well.
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateString methods updates the designated column with a String 
     * value. The updater methods are used to update column values in the 
     * current row or the insert row. The updateXXX methods do not update the 
     * underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param iCol the column number to update
     * @param sVal the column value to update
     **************************************************************************/
     
    public void updateString(int iCol, String sVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setString(sVal);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateBytes methods updates the designated column with a byte[] 
     * value. The updater methods are used to update column values in the 
     * current row or the insert row. The updateXXX methods do not update the 
     * underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param iCol the column number to update
     * @param byVal byte array value to store
     **************************************************************************/
     
    public void updateBytes(int iCol, byte[] byVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setBytes(byVal);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateDate methods updates the designated column with a Date value. 
     * The updater methods are used to update column values in the current row 
     * or the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param iCol the column number to update
     * @param dateVal the column value to update
     **************************************************************************/
     
    public void updateDate(int iCol, Date dateVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setDate(dateVal);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateTime methods updates the designated column with a Time value. 
     * The updater methods are used to update column values in the current row 
     * or the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param iCol the column number to update
     * @param tVal the column value to update
     **************************************************************************/
     
    public void updateTime(int iCol, Time tVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setTime(tVal);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateTimestamp methods updates the designated column with a 
     * Timestamp value. The updater methods are used to update column values in 
     * the current row or the insert row. The updateXXX methods do not update 
     * the underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param iCol the column number to update
     * @param tsVal the column value to update
     **************************************************************************/
     
    public void updateTimestamp(int iCol, Timestamp tsVal)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            maColumns[iCol - 1].setTimestamp(tsVal);
            mbUpdated = true;
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateAsciiStream method updates the designated column with an 
     * ascii stream value. The updater methods are used to update column values
     * in the current row or the insert row. The updateXXX methods do not 
     * update the underlying database, instead the updateRow or insertRow 
     * methods are called to update the database.
     * @param iCol the column number to update
     * @param aStream stream containing ascii data
     * @param iLength length of stream
     * @deprecated 
     **************************************************************************/
     
    public void updateAsciiStream(
        int iCol, InputStream aStream, int iLength)
        throws SQLException
    {
        // Same operation as updateBinaryStream
        updateBinaryStream(iCol, aStream, iLength);
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateBinaryStream updates the designated column with a binary 
     * stream value. The updater methods are used to update column values in 
     * the current row or the insert row. The updateXXX methods do not update 
     * the underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param iCol the column number to update
     * @param bStream stream containing binary data
     * @param iLength length of stream
     **************************************************************************/
     
    public void updateBinaryStream(
        int iCol, InputStream bStream, int iLength)  
        throws SQLException 
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            // checkUpdate runs before the type check, so permission and row errors come first.
            switch (maColumns[iCol - 1].getType()) {
                // Types 4 and 23 are ADSStringColumn values and take the stream directly.
                case ADSColumn.COLUMN_TYPE_STRING:
                case ADSColumn.COLUMN_TYPE_VARCHAR:
                    ((ADSStringColumn) maColumns[iCol - 1]).setStream(
                            bStream, iLength);
                    mbUpdated = true;
                    break;
                // Types 5, 6 and 7 are ADSStreamColumn values.
                case ADSColumn.COLUMN_TYPE_MEMO:
                case ADSColumn.COLUMN_TYPE_BLOB:
                case ADSColumn.COLUMN_TYPE_IMAGE:
                    ((ADSStreamColumn) maColumns[iCol - 1]).setStream(
                            bStream, iLength);
                    mbUpdated = true;
                    break;
                // Every other column type throws without marking the row as updated.
                default:
                    throw new ADSException(
                        "updateBinaryStream or updateAsciiStreaam is not supported for this column type.",
                        null, ADSException.AE_NOT_SUPPORTED);
            }
        }
    }
    
    /***************************************************************************
     * The updateCharacterStream method updates the reader value.
     * @param iCol the column number to update
     * @param reader new column value
     * @param iLength length of stream
     **************************************************************************/
     
    public void updateCharacterStream(
        int iCol, Reader reader, int iLength)  
        throws SQLException 
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            checkUpdate(iCol);
            // Same column types and order of checks as updateBinaryStream.
            switch (maColumns[iCol - 1].getType()) {
                case ADSColumn.COLUMN_TYPE_STRING:
                case ADSColumn.COLUMN_TYPE_VARCHAR:
                    ((ADSStringColumn) maColumns[iCol - 1]).setCharacterStream(
							reader, iLength);
                    mbUpdated = true;
                    break;
                case ADSColumn.COLUMN_TYPE_MEMO:
                case ADSColumn.COLUMN_TYPE_BLOB:
                case ADSColumn.COLUMN_TYPE_IMAGE:
                    ((ADSStreamColumn) maColumns[iCol - 1]).setCharacterStream(
							reader, iLength);
                    mbUpdated = true;
                    break;
                default:
                    throw new ADSException(
                        "updateAsciiStream is not supported for this column type.",
                        null, ADSException.AE_NOT_SUPPORTED);
            }
        }
    }
    
    /***************************************************************************
     * Updating a column with an Object value and a scale is not supported.
     * @param iCol the column number to update
     * @param o the column value to update
     * @param iScale the scale, for NUMERIC and DECIMAL types only
     **************************************************************************/
     
    public void updateObject(int iCol, Object o, int iScale)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // Always throws, whatever the scale.
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateObject method updates the designated column with an Object 
     * value. The updater methods are used to update column values in the 
     * current row or the insert row. The updateXXX methods do not update the 
     * underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * <p>The object is dispatched to the matching updateXXX method by its
     * class.
     * @param iCol the column number to update
     * @param o the column value to update
     **************************************************************************/
     
    public void updateObject(int iCol, Object o)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            try {
                // Dispatches by the runtime class of o, and each branch goes through the matching
                // updater and its checks. Only core class names are looked up, so the
                // ClassNotFoundException branch should not be reached.
                if (Class.forName("java.lang.String").isInstance(o)) {
                    updateString(iCol, (String) o);
                }
                else if (Class.forName("[B").isInstance(o)) {
                    updateBytes(iCol, (byte[]) o);
                }
                else if (Class.forName("java.lang.Long").isInstance(o)) {
                    updateLong(iCol, ((Long) o).longValue());
                }
                else if (Class.forName("java.lang.Integer").isInstance(o)) {
                    updateInt(iCol, ((Integer) o).intValue());
                }
                else if (Class.forName("java.lang.Short").isInstance(o)) {
                    updateShort(iCol, ((Short) o).shortValue());
                }
                else if (Class.forName("java.lang.Byte").isInstance(o)) {
                    updateByte(iCol, ((Byte) o).byteValue());
                }
                else if (Class.forName("java.lang.Double").isInstance(o)) {
                    updateDouble(iCol, ((Double) o).doubleValue());
                }
                else if (Class.forName("java.lang.Float").isInstance(o)) {
                    updateFloat(iCol, ((Float) o).floatValue());
                }
                else if (Class.forName("java.lang.Boolean").isInstance(o)) {
                    updateBoolean(iCol, ((Boolean) o).booleanValue());
                }
                else if (Class.forName("java.math.BigDecimal").isInstance(o)) {
                    // A BigDecimal reaches updateBigDecimal, which always throws.
                    updateBigDecimal(iCol, (BigDecimal) o);
                }
                else if (Class.forName("java.sql.Date").isInstance(o)) {
                    updateDate(iCol, (Date) o);
                }
                else if (Class.forName("java.sql.Time").isInstance(o)) {
                    updateTime(iCol, (Time) o);
                }
                else if (Class.forName("java.sql.Timestamp").isInstance(o)) {
                    updateTimestamp(iCol, (Timestamp) o);
                }
                else {
                    // A null o matches no branch and reaches o.getClass(), which throws
                    // NullPointerException. updateNull is the way to store a null.
                    throw new ADSException(
                        "Unrecognized object type: " + o.getClass().getName(),
                        null, ADSException.AE_NOT_SUPPORTED);
                }
            }
            catch (ClassNotFoundException e) {
                throw new ADSException(e.getMessage(), null, ADSException.AE_INTERNAL_ERROR);
            }
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateNull methods updates the designated column with a null value.
     * The updater methods are used to update column values in the current row 
     * or the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to
     * update the database.
     * @param sCol the column to update by column name
     **************************************************************************/
     
    public void updateNull(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            updateNull(findColumn(sCol));
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateBoolean methods updates the designated column with a boolean.
     * The updater methods are used to update column values in the current row 
     * or the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param sCol the column to update by column name
     * @param bval the new column value
     **************************************************************************/
     
    public void updateBoolean(String sCol, boolean bval)
        throws SQLException
    {
        synchronized (mConn) {
            updateBoolean(findColumn(sCol), bval);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateByte methods updates the designated column with a byte. The 
     * updater methods are used to update column values in the current row or
     * the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param sCol the column to update by column name
     * @param bval the new column value
     **************************************************************************/
     
    public void updateByte(String sCol, byte bval)
        throws SQLException
    {
        synchronized (mConn) {
            updateByte(findColumn(sCol), bval);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateShort methods updates the designated column with a short. The 
     * updater methods are used to update column values in the current row or 
     * the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param sCol the column to update by column name
     * @param shVal the new column value
     **************************************************************************/
     
    public void updateShort(String sCol, short shVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateShort(findColumn(sCol), shVal);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateInt methods updates the designated column with an int. The 
     * updater methods are used to update column values in the current row or 
     * the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param sCol the column to update by column name
     * @param iVal the new column value
     **************************************************************************/
     
    public void updateInt(String sCol, int iVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateInt(findColumn(sCol), iVal);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateLong methods updates the designated column with a long. The 
     * updater methods are used to update column values in the current row or 
     * the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param sCol the column to update by column name
     * @param lVal the new column value
     **************************************************************************/
     
    public void updateLong(String sCol, long lVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateLong(findColumn(sCol), lVal);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateFloat methods updates the designated column with a float. The
     * updater methods are used to update column values in the current row or
     * the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to
     * update the database.
     * @param sCol the column to update by column name
     * @param fVal the new column value
     **************************************************************************/
     
    public void updateFloat(String sCol, float fVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateFloat(findColumn(sCol), fVal);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateDouble methods updates the designated column with a double. 
     * The updater methods are used to update column values in the current row 
     * or the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param sCol the column to update by column name
     * @param dVal the new column value
     **************************************************************************/
     
    public void updateDouble(String sCol, double dVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateDouble(findColumn(sCol), dVal);
        }
    }
    
    /***************************************************************************
     * Updating a column with a BigDecimal value is not supported.
     * @param sCol the column to update by column name
     * @param bdVal the column value to update
     **************************************************************************/
     
    public void updateBigDecimal(String sCol, BigDecimal bdVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateBigDecimal(findColumn(sCol), bdVal);
        }
    }

    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateString methods updates the designated column with a String. 
     * The updater methods are used to update column values in the current row 
     * or the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param sCol the column to update by column name
     * @param sVal the new column value
     **************************************************************************/
     
    public void updateString(String sCol, String sVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateString(findColumn(sCol), sVal);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateBytes methods updates the designated column with a byte[]. The 
     * updater methods are used to update column values in the current row or
     * the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to
     * update the database.
     * @param sCol the column to update by column name
     * @param byVal the new column value
     **************************************************************************/
     
    public void updateBytes(String sCol, byte[] byVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateBytes(findColumn(sCol), byVal);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateDate methods updates the designated column with a Date. The 
     * updater methods are used to update column values in the current row or 
     * the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param sCol the column to update by column name
     * @param dVal the new column value
     **************************************************************************/
     
    public void updateDate(String sCol, Date dVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateDate(findColumn(sCol), dVal);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateTime methods updates the designated column with a Time. The 
     * updater methods are used to update column values in the current row or 
     * the insert row. The updateXXX methods do not update the underlying 
     * database, instead the updateRow or insertRow methods are called to 
     * update the database.
     * @param sCol the column to update by column name
     * @param tVal the new column value
     **************************************************************************/
     
    public void updateTime(String sCol, Time tVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateTime(findColumn(sCol), tVal);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateTimestamp methods updates the designated column with a 
     * Timestamp. The updater methods are used to update column values in the 
     * current row or the insert row. The updateXXX methods do not update the 
     * underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param sCol the column to update by column name
     * @param tsVal the new column value
     **************************************************************************/
     
    public void updateTimestamp(String sCol, Timestamp tsVal)
        throws SQLException
    {
        synchronized (mConn) {
            updateTimestamp(findColumn(sCol), tsVal);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateAsciiStream method updates the designated column with an ascii 
     * stream value. The updater methods are used to update column values in 
     * the current row or the insert row. The updateXXX methods do not update 
     * the underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param sCol the column to update by column name
     * @param aStream stream containing ascii data
     * @param iLength length of stream
     * @deprecated 
     **************************************************************************/
     
    public void updateAsciiStream(
        String sCol, InputStream aStream, int iLength)
        throws SQLException
    {
        synchronized (mConn) {
            updateAsciiStream(findColumn(sCol), aStream, iLength);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateBinaryStream updates the designated column with a binary 
     * stream value. The updater methods are used to update column values in 
     * the current row or the insert row. The updateXXX methods do not update 
     * the underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param sCol the column to update by column name
     * @param bStream stream containing binary data
     * @param iLength length of stream
     **************************************************************************/
     
    public void updateBinaryStream(
        String sCol, InputStream bStream, int iLength)  
        throws SQLException 
    {
        synchronized (mConn) {
            updateBinaryStream(findColumn(sCol), bStream, iLength);
        }
    }

    /***************************************************************************
     * The updateCharacterStream updates the designated column with a character 
     * stream value. The updater methods are used to update column values in 
     * the current row or the insert row. The updateXXX methods do not update 
     * the underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param sCol the column to update by column name
     * @param reader containing unicode data
     * @param iLength length of stream
     **************************************************************************/
    public void updateCharacterStream(String sCol, Reader reader, int iLength)
        throws SQLException
    {
        synchronized (mConn) {
            updateCharacterStream(findColumn(sCol), reader, iLength);
        }
    }
    
    /***************************************************************************
     * Updating a column with an Object value and a scale is not supported.
     * @param sCol the column to update by column name
     * @param o the column value to store
     * @param iScale for types: BigDecimal, number of digits after the .
     **************************************************************************/
     
    public void updateObject(String sCol, Object o, int iScale)
        throws SQLException
    {
        synchronized (mConn) {
            updateObject(findColumn(sCol), o, iScale);
        }
    }
    
    // Note: Updates column but doesnt write DB till updateRow called.
    /***************************************************************************
     * The updateObject method updates the designated column with an Object 
     * value. The updater methods are used to update column values in the 
     * current row or the insert row. The updateXXX methods do not update the 
     * underlying database, instead the updateRow or insertRow methods are 
     * called to update the database.
     * @param sCol the column to update by column name
     * @param o the column value to store
     **************************************************************************/
     
    public void updateObject(String sCol, Object o)
        throws SQLException
    {
        synchronized (mConn) {
            updateObject(findColumn(sCol), o);
        }
    }
    
    /***************************************************************************
     * The insertRow method inserts the contents of the insert row into this 
     * ResultSet object and into the database. The cursor must be on the insert 
     * row when this method is called.
     **************************************************************************/
     
    public void insertRow()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            if (mbOnInsertRow == false) {
                throw new ADSException("", null, ADSException.AE_NOT_ON_INSERT_ROW);
            }
            
            // The cursor stays on the insert row afterwards. If no column was set, no request is
            // sent.
            axPost();
        }
    }
    
    /***************************************************************************
     * The updateRow methods updates the underlying database with the new 
     * contents of the current row. The cursor must be on a valid row when 
     * this method is called.
     **************************************************************************/
     
    public void updateRow()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            if (mbOnInsertRow == true) {
                throw new ADSException("", null, ADSException.AE_ON_INSERT_ROW);
            }
            if (mbUpdated == false) {
                // If there are no updates, then say so with a warning.
                if (mbUpdatable == false) {
                    // Without pending updates, a non-updatable result set throws, while an
                    // updatable one gets a warning and sends no request.
                    throw new ADSException("", null, ADSException.AE_RESULTSET_NOT_UPDATABLE);
                }
                addWarning(new SQLWarning("Row not updated because no column " +
                    "has been updated."));
                return;
            }

            // Pending values of the current row go to the server, and the cached values of the row
            // are updated with them.
            axPost();
        }
    }
    
    /***************************************************************************
     * The deleteRow method deletes the current row from the result set and 
     * the underlying database. The cursor must be on a valid row when 
     * this method is called.
     **************************************************************************/
     
    public void deleteRow()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            if (mbOnInsertRow == true) {
                throw new ADSException("", null, ADSException.AE_ON_INSERT_ROW);
            }
            // The live option is checked before the delete option, so a non-live result set
            // reports that first.
            if (mbLiveCursor == false) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_NOT_UPDATABLE);
            }
            if (mbDeletable == false) {
                throw new ADSException("", null, ADSException.AE_NO_DELETE_PERMISSION);
            }
            // Pending updates and warnings are discarded before the delete request.
            doBeforeMove();
            // The cursor stays on the deleted row until next, previous or another move leaves it.
            axDeleteRow();
        }
    }
    
    /***************************************************************************
     * The refreshRow method refreshes the current row with its up-to-date 
     * value in the database. The cursor must be on a valid row when 
     * this method is called. This method cannot be called when the cursor is 
     * on the insert row. Pending updates are discarded.
     **************************************************************************/
     
    public void refreshRow()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            if (mbOnInsertRow == true) {
                throw new ADSException("", null, ADSException.AE_ON_INSERT_ROW);
            }
            // This is an optional method.
            if (mbLiveCursor == false) {
                // For a non-live cursor this returns without doing anything.
                return;
            }
            
            // Check for before top or past end.
            checkRowReadAccess();
            
            // Clear updates and go to current row.
            doBeforeMove();
            // Refetches a block at the current row and replaces the whole cache. The cursor stays
            // on that row if it is in the returned block, and goes after the last row otherwise.
            axGotoRow((int) mlCurrRow, miFetchDir);
        }
    }
    
    /***************************************************************************
     * The cancelRowUpdates method rolls back any updates made to the current 
     * row. If no updates have been made or updateRow has already been called,
     * then this method has no effect.
     **************************************************************************/
     
    public void cancelRowUpdates()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            if (mbOnInsertRow == true) {
                throw new ADSException("", null, ADSException.AE_ON_INSERT_ROW);
            }
            
            // With no pending updates this does nothing.
            if (mbUpdated == true) {
                for (int i = 0; i < maColumns.length; i++) {
                    maColumns[i].cancelUpdate();
                }
                mbUpdated = false;
            }
        }
    }
    
    /***************************************************************************
     * Call this before moving the cursor. It discards pending updates, leaves
     * the insert row and clears the warnings.
     **************************************************************************/
    private void doBeforeMove()
    {
        // Cancel any updates.
        if (mbUpdated == true && mbOnInsertRow == false) {
            // Pending updates of the current row are undone only off the insert row. Insert-row
            // values are dropped by endInsert instead.
            for (int i = 0; i < maColumns.length; i++) {
                maColumns[i].cancelUpdate();
            }
        }
        // End any insert.
        if (mbOnInsertRow == true) {
            // Every column is told the insert has ended.
            for (int i = 0; i < maColumns.length; i++) {
                maColumns[i].endInsert();
            }
        }
        // Both flags are cleared in every case, so the next update on a row runs the full
        // checkUpdate tests again. Open streams and readers are not touched.
        mbUpdated = false;
        mbOnInsertRow = false;
        // Clear out the warnings.
        mWarning = null;
    }
    
    /***************************************************************************
     * Move to the insert row.
     * <P>The insert row is a special row associated with an updatable result 
     * set. It is essentially a buffer where a new row may be constructed by 
     * calling updateXXX methods prior to inserting the row into the result 
     * set.
     **************************************************************************/
     
    public void moveToInsertRow()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            if (mbLiveCursor == false) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_NOT_UPDATABLE);
            }
            if (mbInsertable == false) {
                throw new ADSException("", null, ADSException.AE_NO_INSERT_PERMISSION);
            }
            // Lose updates and inserts.
            doBeforeMove();
            // Set up for insert.
            for (int i = 0; i < maColumns.length; i++) {
                // Columns switch to insert mode only after earlier updates and inserts have been
                // discarded.
                maColumns[i].beginInsert();
            }
            // mlCurrRow is kept, so moveToCurrentRow returns to the same row.
            mbOnInsertRow = true;
        }
    }
    
    /***************************************************************************
     * Moves the cursor back to the current row. This method has no effect if
     * the cursor is not on the insert row.
     **************************************************************************/
     
    public void moveToCurrentRow()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            if (mbOnInsertRow == true) {
                // Leaving the insert row drops its values and clears the warnings.
                doBeforeMove();
            }
        }
    }
    
    /***************************************************************************
     * Return the Statement that produced this ResultSet object.
     **************************************************************************/
     
    public Statement getStatement()
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            return this.mOwner;
        }
    }
    
    /***************************************************************************
     * Returns the value of column i as a Java object using a type map.
     * Not supported.
     **************************************************************************/
     
    public Object getObject(int iCol, Map map)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }
    
    /***************************************************************************
     * Returns the value of column i as an SQL Ref. Not supported.
     **************************************************************************/
     
    public Ref getRef(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }
    
    /***************************************************************************
     * Returns the value of column i as a Blob. Not supported.
     **************************************************************************/
     
    public Blob getBlob(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }
    
    /***************************************************************************
     * Returns the value of column i as a Clob. Not supported.
     **************************************************************************/
     
    public Clob getClob(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }
    
    /***************************************************************************
     * Returns the value of column i as an Array. Not supported.
     **************************************************************************/
     
    public Array getArray(int iCol)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }
    
    /***************************************************************************
     * Returns the value of column i as a Java object.
     **************************************************************************/
     
    public Object getObject(String sCol, Map map)
        throws SQLException
    {
        synchronized (mConn) {
            // An unknown name throws from findColumn before the unsupported-operation exception.
            return getObject(findColumn(sCol), map);
        }
    }
    
    /***************************************************************************
     * Returns the value of column i as an SQL Ref. 
     **************************************************************************/
     
    public Ref getRef(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getRef(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Returns the value of column i as a Blob.
     **************************************************************************/
     
    public Blob getBlob(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getBlob(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Returns the value of column i as a Clob. 
     **************************************************************************/
     
    public Clob getClob(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getClob(findColumn(sCol));
        }
    }
    
    /***************************************************************************
     * Returns the value of column i as an Array. 
     **************************************************************************/
     
    public Array getArray(String sCol)
        throws SQLException
    {
        synchronized (mConn) {
            return getArray(findColumn(sCol));
        }
    }

    /***************************************************************************
     * Retrieve the column value as a java.sql.Date, using the given calendar.
     **************************************************************************/
     
    public Date getDate(int iCol, Calendar calendar)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            
            // Get the row offset.
            int iOffset = checkRowReadAccess();
            
            // Get the column value.
            if (iCol > maColumns.length || iCol < 1) {
                throw new ADSException("", null, ADSException.AE_INVALID_COLUMN_INDEX);
            }
            Date ret;
            switch (maColumns[iCol - 1].getType()) {
                case ADSColumn.COLUMN_TYPE_MEMO:
                    // Type 5 goes through ADSMemoColumn with the calendar. Other types apply the
                    // calendar to the cached value.
                    ret = ((ADSMemoColumn) maColumns[iCol - 1]).
                        getDate(this, iOffset, iCol, calendar);
                    break;
                default:
                    ret = maColumns[iCol - 1].getDate(iOffset, calendar);
                    break;
            }
            
            mbWasNull = (ret == null);
            return ret;
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a java.sql.Date, using the given calendar.
     **************************************************************************/
     
    public Date getDate(String sCol, Calendar calendar)
        throws SQLException
    {
        synchronized (mConn) {
            return getDate(findColumn(sCol), calendar);
        }
    }

    /***************************************************************************
     * Retrieve the column value as a java.sql.Time, using the given calendar.
     * Not supported.
     **************************************************************************/
     
    public Time getTime(int iCol, Calendar calendar)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            // Always throws once the result set is open, whatever the column or row.
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a java.sql.Time, using the given calendar.
     **************************************************************************/
     
    public Time getTime(String sCol, Calendar calendar)
        throws SQLException
    {
        synchronized (mConn) {
            // Ends in the unsupported overload above, after findColumn has checked the name.
            return getTime(findColumn(sCol), calendar);
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a java.sql.Timestamp, using the given
     * calendar. Not supported.
     **************************************************************************/
     
    public Timestamp getTimestamp(int iCol, Calendar calendar)
        throws SQLException
    {
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_RESULTSET_CLOSED);
            }
            throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
        }
    }
    
    /***************************************************************************
     * Retrieve the column value as a java.sql.Timestamp, using the given
     * calendar.
     **************************************************************************/
     
    public Timestamp getTimestamp(String sCol, Calendar calendar)
        throws SQLException
    {
        synchronized (mConn) {
            return getTimestamp(findColumn(sCol), calendar);
        }
    }
    
    /***************************************************************************
     * Get the column information.
     * @return the array of ADSColumn.
     * @throws SQLException 
     * If the result set has been closed
     **************************************************************************/
    ADSColumn[] getColumns()
        throws SQLException
    {
        // Verify that the resultset is open.
        synchronized (mConn) {
            if (mbClosed) {
                throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
            }
        
            // Callers receive the array itself, not a copy, so changes to its elements affect this
            // result set.
            return maColumns;
        }
    }

    /***************************************************************************
     * This method closes the resultset if it is still open when the garbage
     * collector finalizes it.
     **************************************************************************/    
    protected void finalize()
    {
        try {
            synchronized (mConn) {	
                // Only an open result set is closed, since close throws when called a second time.
                if (mbClosed == false) {
                    try {
                        close();
                    }
                    catch (SQLException e) {
                        // The JVM ignores an exception thrown out of finalize, and the finally
                        // block still clears mConn.
                        throw new Error();
                    }
                }
            }
        }
        finally {
            // The reference is dropped whether or not close succeeded.
            mConn = null;
        }
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        throw new ADSException("ResultSet.getObject is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
    {
        throw new ADSException("ResultSet.getObject is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public URL getURL(int columnIndex) throws SQLException
    {
        throw new ADSException("ResultSet.getURL is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public URL getURL(String columnLabel) throws SQLException
    {
        throw new ADSException("ResultSet.getURL is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean isClosed() throws SQLException
    {
        return mbClosed;
    }

    public int getHoldability() throws SQLException
    {
        throw new ADSException("ResultSet.getHoldability is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public RowId getRowId(int columnIndex) throws SQLException
    {
        throw new ADSException("ResultSet.getRowId is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public RowId getRowId(String columnLabel) throws SQLException
    {
        throw new ADSException("ResultSet.getRowId is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public NClob getNClob(String columnLabel) throws SQLException
    {
        throw new ADSException("ResultSet.getNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public NClob getNClob(int columnIndex) throws SQLException
    {
        throw new ADSException("ResultSet.getNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        throw new ADSException("ResultSet.getSQLXML is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        throw new ADSException("ResultSet.getSQLXML is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public String getNString(int columnIndex) throws SQLException
    {
        throw new ADSException("ResultSet.getNString is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public String getNString(String columnLabel) throws SQLException
    {
        throw new ADSException("ResultSet.getNString is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException
    {
        throw new ADSException("ResultSet.getNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException
    {
        throw new ADSException("ResultSet.getNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
    {
        throw new ADSException("ResultSet.updateAsciiStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateAsciiStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateAsciiStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
    {
        throw new ADSException("ResultSet.updateAsciiStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
    {
        throw new ADSException("ResultSet.updateBinaryStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
    {
        throw new ADSException("ResultSet.updateBinaryStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateBinaryStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateBinaryStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        throw new ADSException("ResultSet.updateCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        throw new ADSException("ResultSet.updateCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException
    {
        throw new ADSException("ResultSet.updateRef is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException
    {
        throw new ADSException("ResultSet.updateRef is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
    {
        throw new ADSException("ResultSet.updateBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
    {
        throw new ADSException("ResultSet.updateBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException
    {
        throw new ADSException("ResultSet.updateBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException
    {
        throw new ADSException("ResultSet.updateBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException
    {
        throw new ADSException("ResultSet.updateClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException
    {
        throw new ADSException("ResultSet.updateClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException
    {
        throw new ADSException("ResultSet.updateClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException
    {
        throw new ADSException("ResultSet.updateClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException
    {
        throw new ADSException("ResultSet.updateArray is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException
    {
        throw new ADSException("ResultSet.updateArray is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException
    {
        throw new ADSException("ResultSet.updateRowId is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException
    {
        throw new ADSException("ResultSet.updateRowId is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNString(int columnIndex, String nString) throws SQLException
    {
        throw new ADSException("ResultSet.updateNString is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNString(String columnLabel, String nString) throws SQLException
    {
        throw new ADSException("ResultSet.updateNString is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNClob(String columnLabel, NClob nClob) throws SQLException
    {
        throw new ADSException("ResultSet.updateNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException
    {
        throw new ADSException("ResultSet.updateNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException
    {
        throw new ADSException("ResultSet.updateNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNClob(int columnIndex, NClob nClob) throws SQLException
    {
        throw new ADSException("ResultSet.updateNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
    {
        throw new ADSException("ResultSet.updateSQLXML is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
    {
        throw new ADSException("ResultSet.updateSQLXML is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        throw new ADSException("ResultSet.updateNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        throw new ADSException("ResultSet.updateNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        throw new ADSException("ResultSet.updateNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new ADSException("Wrapper.unwrap is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw new ADSException("Wrapper.isWrapperFor is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }
}

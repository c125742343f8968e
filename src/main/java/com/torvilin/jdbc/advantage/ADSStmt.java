package com.torvilin.jdbc.advantage;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 *<p><code>
 *  ADSStmt: Class to allow execution of an SQL statement.
 *</code></p>
 */
class ADSStmt implements Statement
{


    static final int DEFAULT_NUMBER_OF_CACHED_ROWS = 10;

    /**
     * Column type codes sent by the server, matched in processCursorInfo.
     */
    static final int ADS_TYPE_UNKNOWN = 0;

    static final int ADS_LOGICAL = 1;

    static final int ADS_NUMERIC = 2;

    static final int ADS_DATE = 3;

    static final int ADS_STRING = 4;

    static final int ADS_MEMO = 5;

    static final int ADS_BINARY = 6;

    static final int ADS_IMAGE = 7;

    static final int ADS_VARCHAR = 8;

    static final int ADS_COMPACTDATE = 9;

    static final int ADS_DOUBLE = 10;

    static final int ADS_INTEGER = 11;

    static final int ADS_SHORTINT = 12;

    static final int ADS_TIME = 13;

    static final int ADS_TIMESTAMP = 14;

    static final int ADS_AUTOINC = 15;

    static final int ADS_RAW = 16;

    static final int ADS_CURDOUBLE = 17;

    static final int ADS_MONEY = 18;

    static final int ADS_LONGLONG = 19;

    static final int ADS_CISTRING = 20;

    static final int ADS_ROWVERSION = 21;

    static final int ADS_MODTIME = 22;

    static final int ADS_VARCHAR_FOX = 23;

    static final int ADS_VARBINARY_FOX = 24;


    /**
     * Reply types read from the status header.
     */
    static final int SQL_RCV_SELECT_LIVE = 1;

    static final int SQL_RCV_SELECT_READ_ONLY = 2;

    static final int SQL_RCV_QUERY_ALLOCATED = 3;

    static final int SQL_RCV_QUERY_FREED = 4;

    static final int SQL_RCV_PARAMETER_BOUND = 5;

    static final int SQL_RCV_DML_EXECUTED = 6;

    static final int SQL_RCV_DDL_EXECUTED = 7;

    static final int SQL_RCV_SQL_STATE = 8;

    static final int SQL_RCV_SQL_PREPARED = 9;

    static final int SQL_RCV_PREPARED_SELECT = 10;

    static final int SQL_RCV_EXEC_PROC_WITH_OUTPUT = 11;

    static final int SQL_RCV_TRANSACTION_BEGIN = 12;

    static final int SQL_RCV_TRANSACTION_COMMIT = 13;

    static final int SQL_RCV_TRANSACTION_ROLLBACK = 14;

    static final int SQL_RCV_DML_EXE_TRANS_BEGIN = 15;

    static final int SQL_RCV_SCRIPT_EXECUTED = 16;

    static final int SQL_NO_ORDER_BY = 0;

    static final int SQL_ORDER_BY_EXPR = 1;

    static final int SQL_ORDER_BY_EXPR_DESCEND = 2;

    static final int SQL_ORDER_BY_INDEX_FILE = 3;

    // Protocol receive types
    static final int PR_RCV_TC_STRUCT_TYPE_CURSOR = 1;

    /**
     * Tags read ahead of each reply structure.
     */
    static final int PR_RCV_TC_STRUCT_TYPE_DML = 2;

    static final int PR_RCV_TC_STRUCT_TYPE_PARAM = 3;

    static final int PR_RCV_TC_STRUCT_TYPE_STATE = 4;

    /**
     * The same -1 that JDBC uses for "no update count".
     */
    static final int NO_UPDATE_COUNT = -1;

    /**
     * Set through setCloseOnResultsetClose; makes resultsetClosed close this statement too.
     */
    private boolean mbCloseOnResultsetClose = false;


    private boolean mbClosed = false;

    private String[] mastrBatchStmts = null;

    private int miNumBatchStmts = 0;

    private int miDebugID;

    ADSConnection mOwner = null;

    int miResultSetType = 0;

    int miConcurrency = 0;

    SQLWarning mSQLWarnings = null;

    int miMaxFieldSize = 0;

    int miMaxRows = 0;

    int miQueryTimeout = 0;

    int miFetchDirection = ResultSet.FETCH_UNKNOWN;

    int miReadAhead = 0;

    int miRowsAffected = NO_UPDATE_COUNT;

    int miAutoIncVal = 0;

    ADSResultSet mResultSet = null;

    /**
     * 0 means no server-side query handle is held.
     */
    int miQueryNumber = ADSComm.NO_QUERY_NUMBER;

    ADSColumn maColumns[] = null;

    short msCursorOptions;

    /**
     * Allows execution of SQL statements on the given connection.
     */
    ADSStmt(ADSConnection owner, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        // Type and concurrency are validated before anything else. owner must be non-null, because
        // every synchronized method locks on it.
        if ((resultSetType != ResultSet.TYPE_FORWARD_ONLY) && (resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE) && (resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE)) throw new ADSException(
                "Invalid resultSetType.", null, ADSException.AE_INVALID_RESULT_SET_TYPE);
        if ((resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) && (resultSetConcurrency != ResultSet.CONCUR_UPDATABLE)) throw new ADSException(
                "Invalid resultSetConcurrency.", null, ADSException.AE_INVALID_CONCUR_TYPE);
        ADSDebug.ASSERT( owner != null );
        miDebugID = ADSDebug.getObjID(); 
        ADSDebug.logMethodCall(null, miDebugID, "ADSStmt", null);
        this.mOwner = owner;
        miResultSetType = resultSetType;
        miConcurrency = resultSetConcurrency;
        if (owner.getQueryTimeout() != 0) {
            miQueryTimeout = owner.getQueryTimeout();
        }
    }



    protected void finalize()
    {
        try {
            // Closes under the owner lock like every other call. A failure only trips an
            // assertion, and mOwner is dropped in finally.
            synchronized (mOwner) {
                try {
                    ADSDebug.logMethodCall(null, miDebugID, "Finalizing ADSStmt", null);
                    if (!mbClosed) close();
                } catch (SQLException e2) {
                    ADSDebug.ASSERT(false);
                }
            }
        } finally {
            mOwner = null;
        }
    }



    void checkClosed() throws SQLException
    {
        if (mbClosed) throw new ADSException("", null, ADSException.AE_STATEMENT_CLOSED);
    }



    int GetQueryNumber()
    {
        return miQueryNumber;
    }



    /**
     * <b>public</b> ResultSet executeQuery(String sql) <b>throws</b> SQLException
     *<p>
     * Execute an SQL statement that returns a single <CODE>ResultSet</CODE>
     */
    public ResultSet executeQuery(String strSQL) throws SQLException
    {
        ADSDebug.logMethodCall(this, "executeQuery: " + strSQL, null);
        synchronized (mOwner) {
            checkClosed();
            // Cleared so processExecuteProtocol reads this query's column descriptions.
            maColumns = null;
            axExecuteSQL(strSQL, null, ADSComm.SQL_OP_EXECUTE);
            processExecuteProtocol(true);
            // The statement has already run on the server by the time this throws.
            if (mResultSet == null) {
                throw new ADSException("The query did not return a result set.  Use execute or executeUpdate.", null,
                        ADSException.AE_RESULTSET_EXPECTED);
            } else {
                miRowsAffected = NO_UPDATE_COUNT;
                mResultSet.setFetchSize(miReadAhead);
                return mResultSet;
            }
        }
    }



    /**
     * <b>public</b> <b>int</b> executeUpdate(String sql) <b>throws</b> SQLException
     *<p>
     * Execute an SQL statement that returns a row count
     */
    public int executeUpdate(String strSQL) throws SQLException
    {
        ADSDebug.logMethodCall(this, "executeUpdate: " + strSQL, null);
        synchronized (mOwner) {
            checkClosed();
            // Refused before anything is sent to the server.
            if (mOwner.isReadOnly()) throw new ADSException("The connection is read/only.", null,
                    ADSException.AE_CONNECTION_IS_READONLY);
            maColumns = null;
            axExecuteSQL(strSQL, null, ADSComm.SQL_OP_EXECUTE);
            processExecuteProtocol(true);
            // The statement has already run when the result set is found; the result set is closed
            // and the call fails.
            if (mResultSet != null) {
                mResultSet.close();
                mResultSet = null;
                throw new ADSException("The update query returned a result set.", null,
                        ADSException.AE_RESULTSET_NOTEXPECTED);
            } else {
                // The count is consumed here, so getUpdateCount then returns -1.
                int iRet = miRowsAffected;
                miRowsAffected = NO_UPDATE_COUNT;
                return iRet;
            }
        }
    }



    /**
     * <b>public</b> <b>boolean</b> execute(String sql) <b>throws</b> SQLException
     *<p>
     * Execute an SQL statement that may return multiple results
     */
    public boolean execute(String strSQL) throws SQLException
    {
        ADSDebug.logMethodCall(this, "execute: " + strSQL, null);
        synchronized (mOwner) {
            checkClosed();
            maColumns = null;
            axExecuteSQL(strSQL, null, ADSComm.SQL_OP_EXECUTE);
            processExecuteProtocol(true);
            // When false is returned, the count stays in miRowsAffected for getUpdateCount.
            if (mResultSet != null) {
                miRowsAffected = NO_UPDATE_COUNT;
                mResultSet.setFetchSize(miReadAhead);
                ADSDebug.logMethodCall(this, ">>execute Returning TRUE", null);
                return true;
            } else {
                ADSDebug.logMethodCall(this, ">>execute Returning FALSE", null);
                return false;
            }
        }
    }



    /**
     * <b>void</b> resultsetClosed(ADSResultSet sender) <b>throws</b> SQLException
     *<p>
     * Notification from the ResultSet object that it is closing.  Remove the ResultSet object's reference and close this
     * Statement if requested.
     */
    void resultsetClosed(ADSResultSet sender) throws SQLException
    {
        ADSDebug.ASSERT(sender == mResultSet);
        // Cleared before close() runs, so close() does not close the same result set a second
        // time.
        mResultSet = null;
        if (mbCloseOnResultsetClose) close();
    }



    /**
     * <b>void</b> setCloseOnResultsetClose()
     *<p>
     * Requests that this object close its statement resources when the ResultSet returned here is closed.
     */
    void setCloseOnResultsetClose()
    {
        mbCloseOnResultsetClose = true;
    }



    /**
     * Sends an SQL statement, or the parameters of a prepared one, to the server. Parameters that do not fit into
     * one packet are sent over several passes.
     */
    void axExecuteSQL(String strSql, ADSColumn[] paramInfo, byte SQLExecType) throws SQLException
    {
        // A statement holds at most one result set, so the previous one is closed before anything
        // is sent.
        if (mResultSet != null) {
            mResultSet.close();
            mResultSet = null;
        }
        // Cleared up front so a failed send leaves no count or auto-increment value from an
        // earlier execution.
        miRowsAffected = NO_UPDATE_COUNT;
        miAutoIncVal = 0;
        int nParams;
        int nNextParamToSend = 0;
        // Either SQL text or parameters are sent, never both. With parameters, strSql must be null
        // and the exec type must be 1.
        if (paramInfo == null)
            nParams = 0;
        else {
            nParams = paramInfo.length;
            ADSDebug.ASSERT(strSql == null);
        }
        ADSComm comm = mOwner.getComm();
        for (boolean bFinalPass=false; !bFinalPass;) {
            int nDataSize = 0;
            int nExtraBytes = 0;
            int nLimitCol = 0;
            byte[] sqlBytes = null;
            // Fixed header size, counted into the size declared to sendInit.
            nDataSize += 18;
            // The three ints sent after the header (-1, max field size, max rows) take 12 bytes.
            nDataSize += 12;
            if (strSql != null) {
                ADSDebug.ASSERT(paramInfo == null);
                nDataSize += comm.sizeofString(strSql);
                sqlBytes = strSql.getBytes();
                // sizeofString must equal the byte length plus one for the terminating zero sent
                // after the bytes. Any other count would make the declared size disagree with what
                // is actually sent, so the call fails instead.
                if (sqlBytes.length + 1 != comm.sizeofString(strSql))
                    throw new ADSException("Error converting SQL statement into byte array : " + strSql, null,
                            ADSException.AE_CONVERSION_ERROR);
            } else {
                ADSDebug.ASSERT((SQLExecType == ADSComm.SQL_OP_EXECUTE));
                // Counts the single zero byte sent as pNameBuffer ahead of the parameter specs.
                ++nDataSize;
                nLimitCol = nNextParamToSend;
                // Parameters are packed until the running size passes 0xFFFE. The check is made
                // before each one is added, so a pass always takes at least one parameter and can
                // go over the limit by the length of the last one. For example, 31 bytes of fixed
                // data and three 40000-byte parameters give 31, 40031, 80031 on the first pass
                // (two parameters), and the third parameter goes alone on a second pass.
                while (nLimitCol < nParams && nDataSize <= 0xFFFE) {
                    if (paramInfo[nLimitCol] == null) {
                        String sErrMsg = "Parameter " + String.valueOf(nLimitCol + 1) + " was not set.";
                        throw new ADSException(sErrMsg, null, ADSException.AE_PARAMETER_NOT_SET);
                    } else {
                        nDataSize += paramInfo[nLimitCol].getParameterLength();
                    }
                    nLimitCol++;
                }
            }
            // The timeout is kept in seconds and passed multiplied by 1000, so 30 becomes 30000
            // and 0 stays 0.
            comm.sendInit(nDataSize, miQueryTimeout * 1000);
            comm.sendByte(ADSComm.OP_SQL);
            comm.sendShort((short) nExtraBytes);
            // While parameters remain, the exec type goes out as 0. The caller's SQLExecType is
            // sent only on the last pass, which also ends the loop.
            if (nLimitCol != nParams) {
                bFinalPass = false;
                comm.sendByte(ADSComm.SQL_OP_NONE);
            } else {
                comm.sendByte(SQLExecType);
                bFinalPass = true;
            }
            comm.sendInt(miQueryNumber);
            comm.sendByte((byte) mOwner.getTableType());
            comm.sendShort((short) 0); // batchPropCnt
            comm.sendShort((short) (nLimitCol - nNextParamToSend));
            int nOptions = 0x90;
            if (mOwner.getLockType() == ADSConnection.ADS_COMPATIBLE_LOCKING) nOptions |= ADSComm.SQL_OPT_LOCK_COMPATIBLE;
            if (mOwner.getCheckRights()) nOptions |= ADSComm.SQL_OPT_CHECK_RIGHTS;
            // Set only on the first pass of a parameter send, and only when a server query number
            // already exists.
            if (nNextParamToSend == 0 && paramInfo != null && miQueryNumber != ADSComm.NO_QUERY_NUMBER) nOptions |= ADSComm.SQL_CLEAR_PARAMS;
            ADSDebug.ASSERT(nOptions < 256);
            comm.sendByte((byte) nOptions); // updateActions
            int nCursorOptions = 0;
            // Bit 1 is set when either the connection or the requested concurrency is read-only,
            // and bit 2 for forward-only. A read-only, forward-only statement sends 3.
            if ((mOwner.isReadOnly()) || (miConcurrency == ResultSet.CONCUR_READ_ONLY)) nCursorOptions |= ADSComm.SQL_OPT_TC_READ_ONLY;
            if (miResultSetType == ResultSet.TYPE_FORWARD_ONLY) nCursorOptions |= ADSComm.SQL_OPT_TC_FORWARD_ONLY;
            comm.sendShort((short) nCursorOptions);
            // Everything sent after this point is the packet body.
            comm.finishSendingHeader();
            comm.sendInt(-1);
            comm.sendInt(miMaxFieldSize);
            comm.sendInt(miMaxRows);
            if (sqlBytes != null) {
                comm.sendBytes(sqlBytes, sqlBytes.length);
                comm.sendByte((byte) 0); // delimit with a 0
            } else {
                comm.sendByte((byte) 0);  // pNameBuffer
                for (int i = nNextParamToSend; i < nLimitCol; i++) {
                    paramInfo[i].sendParamSpecs(comm, i + 1);
                }
                for (int ii = nNextParamToSend; ii < nLimitCol; ii++) {
                    paramInfo[ii].sendParamData(comm);
                }
                nNextParamToSend = nLimitCol;
                // A non-final pass must have its reply read before the next pass is sent.
                // processSQLStatus also stores the query number the server returned, and the next
                // pass sends that number. The reply to the final pass is left for
                // processExecuteProtocol.
                if (bFinalPass == false) {
                    processSQLStatus();
                }
            }
        }
    }



    /**
     * <b>private</b> <b>void</b> closeSQLStatement() <b>throws</b> SQLException
     *<p>
     * Tell the server to free our statement handle.
     */
    private void closeSQLStatement() throws SQLException
    {
        synchronized (mOwner) {
            // A query number of 0 means no server handle is held, so there is nothing to release.
            if (miQueryNumber == ADSComm.NO_QUERY_NUMBER) return;
            if (mResultSet != null) {
                mResultSet.close();
                mResultSet = null;
            }
            miRowsAffected = NO_UPDATE_COUNT;
            miAutoIncVal = 0;
            try {
                ADSComm comm = mOwner.getComm();
                comm.sendInit(18); // size
                comm.sendByte(ADSComm.OP_SQL);
                comm.sendShort((short) 0); // nExtraBytes
                comm.sendByte(ADSComm.SQL_OP_FREE_STATEMENT);
                comm.sendInt(miQueryNumber);
                comm.sendByte((byte) 0); // tableTypeFlags
                comm.sendShort((short) 0); // batchPropCnt
                comm.sendShort((short) 0); // param count
                comm.sendByte((byte) ADSComm.SQL_OPT_THIN_CLIENT); // option flags
                comm.finishSendingHeader();
                processExecuteProtocol(false);
            } finally {
                // Reset in finally so a failed release is not attempted again by a later close.
                miQueryNumber = ADSComm.NO_QUERY_NUMBER;
            }
        }
    }





    /**
     * <b>public</b> <b>void</b> close() <b>throws</b> SQLException
     * <p>
     * In many cases, it is desirable to immediately release our JDBC <CODE>Statement's</CODE> database and JDBC
     * resources instead of waiting for this to happen when it is automatically closed; the close method provides this
     * immediate release.
     */
    public void close() throws SQLException
    {
        synchronized (mOwner) {
            ADSDebug.logMethodCall(this, miDebugID, "close", null);
            ADSDebug.logMethodCall(null, miQueryNumber, "     miQueryNumber", null);
            // Repeated calls do nothing. mbClosed is set and the statement is removed from its
            // connection in finally, even when releasing the server handle fails.
            if (!mbClosed) try {
                if (mResultSet != null) {
                    mResultSet.close();
                    mResultSet = null;
                }
                if (miQueryNumber != ADSComm.NO_QUERY_NUMBER) closeSQLStatement();
            } finally {
                mbClosed = true;
                mOwner.removeStatement(this);
            }
        }
    }



    /**
     * <b>public</b> <b>int</b> getMaxFieldSize() <b>throws</b> SQLException
     *<p>
     * The maxFieldSize limit (in bytes) is set to limit the size of data that can be returned for any column value. It
     * only applies to BINARY, VARBINARY, LONGVARBINARY, CHAR, VARCHAR, and LONGVARCHAR fields. If the limit is
     * exceeded, the excess data is silently discarded.
     */
    public int getMaxFieldSize() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getMaxFieldSize", null);
        synchronized (mOwner) {
            checkClosed();
            return miMaxFieldSize;
        }
    }



    /**
     * <b>public</b> <b>void</b> setMaxFieldSize(int max) <b>throws</b> SQLException
     *<p>
     * The maxFieldSize limit (in bytes) is set to limit the size of data that can be returned for any column value. It
     * only applies to BINARY, VARBINARY, LONGVARBINARY, CHAR, VARCHAR, and LONGVARCHAR fields. If the limit is
     * exceeded, the excess data is silently discarded.
     */
    public void setMaxFieldSize(int max) throws SQLException
    {
        ADSDebug.logMethodCall(this, "getMaxFieldSize(iMax)", null);
        synchronized (mOwner) {
            checkClosed();
            if (max < 0) throw new ADSException("Maximum field size cannot be less than 0.", null,
                    ADSException.AE_INVALID_OPTION);
            miMaxFieldSize = max;
        }
    }



    /**
     * <b>public</b> <b>int</b> getMaxRows() <b>throws</b> SQLException
     *<p>
     * The maxRows limit is set to limit the number of rows that any ResultSet can contain. If the limit is exceeded,
     * the excess rows are silently dropped.
     */
    public int getMaxRows() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getMaxRows", null);
        synchronized (mOwner) {
            checkClosed();
            return miMaxRows;
        }
    }



    /**
     * <b>public</b> <b>void</b> setMaxRows(int iMax) <b>throws</b> SQLException
     *<p>
     * The maxRows limit is set to limit the number of rows that any ResultSet can contain. If the limit is exceeded,
     * the excess rows are silently dropped.
     */
    public void setMaxRows(int max) throws SQLException
    {
        ADSDebug.logMethodCall(this, "setMaxRows(iMax)", null);
        synchronized (mOwner) {
            checkClosed();
            if (max < 0) throw new ADSException("Maximum rows cannot be less than 0.", null,
                    ADSException.AE_INVALID_OPTION);
            miMaxRows = max;
        }
    }



    /**
     * <b>public</b> <b>void</b> setEscapeProcessing(boolean enable) <b>throws</b> SQLException
     *<p>
     * Escape processing is not supported; the call is only logged.
     */
    public void setEscapeProcessing(boolean enable) throws SQLException
    {
        ADSDebug.logMethodCall(this, "setEscapeProcessing", null);
    }



    /**
     * <b>public</b> <b>int</b> getQueryTimeout() <b>throws</b> SQLException
     *<p>
     * The queryTimeout limit is the number of seconds the driver will wait for a Statement to execute. If the limit is
     * exceeded, an SQLException is thrown.
     */
    public int getQueryTimeout() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getQueryTimeout", null);
        synchronized (mOwner) {
            checkClosed();
            return miQueryTimeout;
        }
    }



    /**
     * <b>public</b> <b>void</b> setQueryTimeout(int iSeconds) <b>throws</b> SQLException
     *<p>
     * The queryTimeout limit is the number of seconds the driver will wait for a Statement to execute. If
     * the limit is exceeded, an SQLException is thrown.
     */
    public void setQueryTimeout(int seconds) throws SQLException
    {
        ADSDebug.logMethodCall(this, "setQueryTimeout(iSeconds)", null);
        synchronized (mOwner) {
            checkClosed();
            if (seconds < 0) throw new ADSException("Query timeout cannot be less than 0.", null,
                    ADSException.AE_INVALID_OPTION);
            miQueryTimeout = seconds;
        }
    }



    /**
     * <b>public</b> <b>void</b> cancel() <b>throws</b> SQLException
     *<p>
     * Cancels the execution of an Statement object
     */
    public void cancel() throws SQLException
    {
        ADSDebug.logMethodCall(this, "cancel", null);
        // Not synchronized on the owner, so it can run while another thread holds that lock during
        // an execute.
        mOwner.getComm().cancelCurrentOperation();
    }



    /*
     * Returns the progress of the operation currently running on this statement's connection.
     */
    public int getProgressInfo() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getProgressInfo", null);
        // Also unsynchronized, for the same reason as cancel.
        return mOwner.getComm().getProgressInfo();
    }



    /**
     * <b>public</b> SQLWarning getWarnings() <b>throws</b> SQLException
     *<p>
     * The first warning reported by calls on this Statement is returned.
     */
    public SQLWarning getWarnings() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getWarnings", null);
        synchronized (mOwner) {
            checkClosed();
            return mSQLWarnings;
        }
    }



    /**
     * <b>public</b> <b>void</b> clearWarnings() <b>throws</b> SQLException
     *<p>
     * After this call getWarnings returns null until a new warning is reported for this Statement.
     */
    public void clearWarnings() throws SQLException
    {
        ADSDebug.logMethodCall(this, "clearWarnings", null);
        synchronized (mOwner) {
            checkClosed();
            mSQLWarnings = null;
        }
    }

    /**
     * <b>public</b> <b>void</b> setCursorName(String name) <b>throws</b> SQLException
     *<p>
     * Cursor names are not supported; the call is only logged.
     */
    public void setCursorName(String name) throws SQLException
    {
        ADSDebug.logMethodCall(this, "setCursorName", null);
    }



    /**
     * <b>public</b> ResultSet getResultSet() <b>throws</b> SQLException
     *<p>
     * If the result is a ResultSet, returns that ResultSet otherwise it returns null.
     */
    public ResultSet getResultSet() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getResultSet", null);
        synchronized (mOwner) {
            checkClosed();
            return mResultSet;
        }
    }



    /**
     * <b>public</b> <b>int</b> getUpdateCount() <b>throws</b> SQLException
     *<p>
     * Returns the current result as an update count otherwise it returns -1, if the current result is a ResultSet If
     * the result is a ResultSet or there are no more results, -1 is returned. The getUpdateCount method should only be
     * called once per result.
     */
    public int getUpdateCount() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getUpdateCount", null);
        synchronized (mOwner) {
            checkClosed();
            ADSDebug.logMethodCall(this, ">>>getUpdateCount returning: " + Integer.toString(miRowsAffected), null);
            // The count is returned once; later calls return -1 until the next execution.
            int update = miRowsAffected;
            miRowsAffected = NO_UPDATE_COUNT;
            return update;
        }
    }



    /*
     * Advantage does not support multiple results; the current ResultSet is closed and false is returned.
     */
    public boolean getMoreResults() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getMoreResults", null);
        synchronized (mOwner) {
            checkClosed();
            if (mResultSet != null) {
                mResultSet.close();
                mResultSet = null;
            }
        }
        ADSDebug.logMethodCall(this, ">>>getMoreResults returning : FALSE", null);
        return false;
    }



    /**
     * <b>public</b> <b>void</b> setFetchDirection(int iDirection) <b>throws</b> SQLException
     *<p>
     * Sets the fetch direction hint for this Statement.
     */
    public void setFetchDirection(int direction) throws SQLException
    {
        ADSDebug.logMethodCall(this, "setFetchDirection(iDirection)", null);
        if ((direction != ResultSet.FETCH_FORWARD) && (direction != ResultSet.FETCH_REVERSE) && (direction != ResultSet.FETCH_UNKNOWN)) throw new ADSException(
                "Invalid fetch direction.", null, ADSException.AE_INVALID_OPTION);
        synchronized (mOwner) {
            checkClosed();
            miFetchDirection = direction;
        }
    }



    /**
     * <b>public</b> <b>int</b> getFetchDirection() <b>throws</b> SQLException
     *<p>
     * Returns the fetch direction hint for this Statement.
     */
    public int getFetchDirection() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getFetchDirection", null);
        synchronized (mOwner) {
            checkClosed();
            return miFetchDirection;
        }
    }



    /**
     * <b>public</b> <b>void</b> setFetchSize(int iRows) <b>throws</b> SQLException
     *<p>
     * Sets the number of rows to read ahead, also for the current ResultSet.
     */
    public void setFetchSize(int rows) throws SQLException
    {
        ADSDebug.logMethodCall(this, "setFetchSize(iRows)", null);
        if (rows < 0) throw new ADSException("Fetch size cannot be negative.", null,
                ADSException.AE_INVALID_OPTION);
        // When a row limit is set, the fetch size may not exceed it. A limit of 0 imposes no bound
        // here.
        if ((miMaxRows > 0) && (rows > miMaxRows)) throw new ADSException("Fetch size cannot exceed maximum rows.",
                null, ADSException.AE_INVALID_OPTION);
        synchronized (mOwner) {
            checkClosed();
            miReadAhead = rows;
            // The new size is also applied to the open result set, not only to later ones.
            if (mResultSet != null) mResultSet.setFetchSize(miReadAhead);
        }
    }



    /**
     * <b>public</b> <b>int</b> getFetchSize() <b>throws</b> SQLException
     *<p>
     * Returns the number of rows to read ahead.
     */
    public int getFetchSize() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getFetchSize", null);
        synchronized (mOwner) {
            checkClosed();
            return miReadAhead;
        }
    }



    /**
     * <b>public</b> <b>int</b> getResultSetConcurrency() <b>throws</b> SQLException
     *<p>
     * Determine the result set concurrency.
     */
    public int getResultSetConcurrency() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getResultSetConcurrency", null);
        synchronized (mOwner) {
            checkClosed();
            return miConcurrency;
        }
    }



    /**
     * <b>public</b> <b>int</b> getResultSetType() <b>throws</b> SQLException
     *<p>
     * Determine the result set type.
     */
    public int getResultSetType() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getResultSetType", null);
        synchronized (mOwner) {
            checkClosed();
            return miResultSetType;
        }
    }



    /**
     * <b>public</b> <b>void</b> addBatch(String sql) <b>throws</b> SQLException
     *<p>
     * Adds the given SQL command to the current list of commmands for this Statement object.
     */
    public void addBatch(String strSQL) throws SQLException
    {
        ADSDebug.logMethodCall(this, "addBatch: " + strSQL, null);
        synchronized (mOwner) {
            checkClosed();
            // The array starts at 10 slots and doubles when full (10, 20, 40). miNumBatchStmts
            // counts the slots in use.
            if (mastrBatchStmts == null) {
                final int INITIAL_NUM_BATCH_STMTS = 10;
                mastrBatchStmts = new String[INITIAL_NUM_BATCH_STMTS];
            } else if (mastrBatchStmts.length <= miNumBatchStmts) {
                // double the size of the array and copy the elements into the
                // new array
                String[] sOldBatchStmts = mastrBatchStmts;
                mastrBatchStmts = new String[sOldBatchStmts.length * 2];
                for (int i = 0; i < sOldBatchStmts.length; i++)
                    mastrBatchStmts[i] = sOldBatchStmts[i];
            }
            ADSDebug.ASSERT(mastrBatchStmts != null && miNumBatchStmts < mastrBatchStmts.length);
            mastrBatchStmts[miNumBatchStmts] = new String(strSQL);
            miNumBatchStmts++;
        }
    }



    /**
     * <b>public</b> <b>void</b> clearBatch() <b>throws</b> SQLException
     *<p>
     * Make the batch list of commands for this Statement object empty.
     */
    public void clearBatch() throws SQLException
    {
        ADSDebug.logMethodCall(this, "clearBatch", null);
        synchronized (mOwner) {
            ADSDebug.logMethodCall(this, miDebugID, "clearBatch", null);
            checkClosed();
            mastrBatchStmts = null;
            miNumBatchStmts = 0;
        }
    }



    /**
     * <b>public</b> <b>int[]</b> executeBatch() <b>throws</b> SQLException
     *<p>
     * Submits a batch of commands to the database for execution. If all commands execute successfully, an array of
     * update counts is returned.
     */
    public int[] executeBatch() throws SQLException
    {
        ADSDebug.logMethodCall(this, "executeBatch", null);
        synchronized (mOwner) {
            checkClosed();
            boolean bErrored = false;
            String strFullError = "";
            int[] iUpdateCountArray = new int[miNumBatchStmts];
            // Each entry runs through execute(). A failing entry is recorded and the loop goes on,
            // so every entry gets a slot. Only ADSException is caught; any other SQLException ends
            // the batch at once. Once every entry has run, the batch list is emptied.
            for (int i = 0; i < miNumBatchStmts; i++) {
                try {
                    // An entry that yields a result set counts as failed, and its result set is
                    // closed.
                    if (execute(mastrBatchStmts[i]) == true) {
                        mResultSet.close();
                        iUpdateCountArray[i] = Statement.EXECUTE_FAILED;
                        bErrored = true;
                    } else
                        iUpdateCountArray[i] = miRowsAffected;
                } catch (ADSException e) {
                    String strNextError = "[" + Integer.toString(i + 1) + "] <";
                    String strError = e.getMessage();
                    if (strError == null || strError == "") strNextError += "Failed.";
                    else strNextError += strError;
                    // Only the latest failure's text is kept, formatted with its 1-based entry
                    // number, e.g. "[3] <Failed.>".
                    strFullError = strNextError + ">";
                    bErrored = true;
                    iUpdateCountArray[i] = Statement.EXECUTE_FAILED;
                }
            }
            clearBatch();
            // Any failure throws BatchUpdateException carrying the whole count array, with
            // EXECUTE_FAILED in the failed slots.
            if (bErrored) {
                if (strFullError != "") throw new BatchUpdateException(strFullError, iUpdateCountArray);
                else throw new BatchUpdateException(iUpdateCountArray);
            } else
                return iUpdateCountArray;
        }
    }



    /**
     * <b>public</b> Connection getConnection() <b>throws</b> SQLException
     *<p>
     * Return the Connection object that produced this Statement.
     */
    public Connection getConnection() throws SQLException
    {
        ADSDebug.logMethodCall(this, "getConnection", null);
        synchronized (mOwner) {
            checkClosed();
            return mOwner;
        }
    }



    /**
     * <b>void</b> processSQLProtocolError( <b>int</b> hr)
     */
    void processSQLProtocolError(int hr) throws SQLException
    {
        String text = "";
        // For secondary code 7200 the reply carries a tagged detail, and tag 4 is followed by the
        // message text. Must be called right after the status header. Always throws.
        if (ADSException.SecondaryCode(hr) == ADSException.ERR_AXS_SQL) {
            byte nIDByte = mOwner.getComm().receiveByte();
            if (nIDByte == PR_RCV_TC_STRUCT_TYPE_STATE)
                text = mOwner.getComm().receiveString();
            else
                ADSDebug.ASSERT(false);
        }
        throw new ADSException(text, null, hr);
    }



    /**
     * <b>void</b> processSQLStatus()
     */
    void processSQLStatus() throws SQLException
    {
        ADSComm comm = mOwner.getComm();
        comm.receiveFromServer(false);
        int hr = comm.receiveInt();
        byte nProtocolType = comm.receiveByte();
        // Stored before the status check, as in processExecuteProtocol.
        miQueryNumber = comm.receiveInt();
        if (hr != 0) processSQLProtocolError(hr);
        // Any reply type other than PARAMETER_BOUND after a parameter pass is a protocol error.
        if (nProtocolType != SQL_RCV_PARAMETER_BOUND) throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
    }



    /***************************************************************************
     * <b>private</b> <b>void</b> addWarning( SQLWarning sqlw) <b>throws</b> SQLException
     *<p>
     * Adds a warning to this class's pool of warnings.
     */
    private void addWarning(SQLWarning sqlw) throws SQLException
    {
        if (mSQLWarnings != null) {
            SQLWarning walkWarn = mSQLWarnings;
            // Appended at the end of the chain so getWarnings keeps returning the first warning.
            while (walkWarn.getNextWarning() != null)
                walkWarn = walkWarn.getNextWarning();
            walkWarn.setNextWarning(sqlw);
        } else
            mSQLWarnings = sqlw;
    }



    /***************************************************************************
     * <b>void</b> processExecuteProtocol( <b>boolean</b> bKeepOpen) <b>throws</b> SQLException
     *
     *<p>
     * Reads the server's reply to an executed SQL statement.
     */
    void processExecuteProtocol(boolean bKeepOpen) throws SQLException
    {
        // Starts at 0 rather than NO_UPDATE_COUNT, so DDL, transaction and script replies report
        // an update count of 0.
        miRowsAffected = 0;
        miAutoIncVal = 0;
        mResultSet = null;
        ADSComm comm = mOwner.getComm();
        try {
            // Progress requests are on only while a full reply is awaited. The finally block
            // always switches them off, even when the reply throws.
            if (bKeepOpen) comm.progressRequests(true);
            // get parsing and execute info
            comm.receiveFromServer(false);
            int hr = comm.receiveInt();
            byte nProtocolType = comm.receiveByte();
            // Stored before the status check, so the query number is updated even when the reply
            // reports an error.
            miQueryNumber = comm.receiveInt();
            // 7212 is the only nonzero status that does not throw here. On a DML reply it becomes
            // a "Data truncated." warning.
            if (hr != 0 && hr != ADSException.ERR_DATA_TRUNCATED) processSQLProtocolError(hr);
            // closeSQLStatement calls this with false, and nothing past the status header is read.
            if (!bKeepOpen) return;

            switch (nProtocolType) {
                case SQL_RCV_SELECT_LIVE :
                case SQL_RCV_SELECT_READ_ONLY :
                    ADSDebug.ASSERT(mResultSet == null);
                    // A read-only reply to a statement that asked for an updatable or
                    // scroll-sensitive result adds warnings rather than failing.
                    if (nProtocolType == SQL_RCV_SELECT_READ_ONLY) {
                        if (miConcurrency == ResultSet.CONCUR_UPDATABLE)
                            addWarning(new SQLWarning("Resultset is not updatable.", null, ADSException.AE_RESULTSET_NOT_UPDATABLE));
                        if (miResultSetType == ResultSet.TYPE_SCROLL_SENSITIVE)
                            addWarning(new SQLWarning("Resultset is not scroll sensitive."));
                    }
                    // Column descriptions are read only when maColumns is null; the execute
                    // methods clear it beforehand. A caller that leaves it set gets the existing
                    // column array reused.
                    if (maColumns == null) processCursorInfo();

                    mResultSet = new ADSResultSet(this, mOwner, miReadAhead, msCursorOptions, maColumns);
                    break;
                case SQL_RCV_DML_EXECUTED :
                case SQL_RCV_DML_EXE_TRANS_BEGIN :
                    // The DML structure is a tag byte, then rows affected, then the new
                    // auto-increment value. The reads must follow that order.
                    if (comm.receiveByte() != PR_RCV_TC_STRUCT_TYPE_DML) throw new ADSException(
                            "Unexpected reply structure from SQL execution.", null, ADSException.AE_INTERNAL_ERROR);

                    miRowsAffected = comm.receiveInt();
                    miAutoIncVal = comm.receiveInt(); // AutoInc New Value

                    // check for truncation
                    if (hr == ADSException.ERR_DATA_TRUNCATED) {
                        addWarning(new SQLWarning("Data truncated."));
                    }
                    break;

                case SQL_RCV_DDL_EXECUTED :
                case SQL_RCV_TRANSACTION_BEGIN :
                case SQL_RCV_TRANSACTION_COMMIT :
                case SQL_RCV_TRANSACTION_ROLLBACK :
                case SQL_RCV_SCRIPT_EXECUTED :
                    break;

                // Any other reply type fails the call.
                default :
                    ADSDebug.ASSERT(false);
                    throw new ADSException("Unexpected reply type " + nProtocolType + " from SQL execution.", null,
                            ADSException.AE_INTERNAL_ERROR);
            }
            return;
        } finally {
            comm.progressRequests(false);
        }
    }





    /**
     * <b>void</b> processCursorInfo()
     */
    void processCursorInfo() throws SQLException
    {
        ADSComm comm = mOwner.getComm();

        if (comm.receiveByte() != PR_RCV_TC_STRUCT_TYPE_CURSOR) throw new ADSException(
                "Unexpected reply structure from SQL execution.", null, ADSException.AE_INTERNAL_ERROR);

        // Order in the reply is cursor options, then the column count. A zero or negative count is
        // rejected.
        msCursorOptions = comm.receiveShort();
        int nSelectCols = comm.receiveShort();
        if (nSelectCols <= 0)
            throw new ADSException("Unexpected reply structure from SQL execution.", null,
                    ADSException.AE_INTERNAL_ERROR);

        ADSDebug.ASSERT(maColumns == null);
        maColumns = new ADSColumn[nSelectCols];
        for (int iCol = 0; iCol < nSelectCols; ++iCol) {
            // Each column arrives as type, raw length, decimals, a one-byte permission mask and the name
            // length. The name itself is read inside the switch.
            short iColType = comm.receiveShort();
            short iColRawLen = comm.receiveShort();
            short iColDec = comm.receiveShort();
            short iColPermission = comm.receiveByte();
            // The permission mask arrives as a signed byte; adding 256 maps it into 0..255, so -1
            // becomes 255.
            if (iColPermission < 0) iColPermission += 256;
            short iColNameSize = comm.receiveShort();

            switch (iColType) {
                case ADS_LOGICAL :
                    maColumns[iCol] = new ADSBooleanColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_NUMERIC :
                    maColumns[iCol] = new ADSNumericColumn(comm.receiveString(iColNameSize), iColPermission, iColRawLen,
                            iColDec);
                    break;
                case ADS_COMPACTDATE :
                case ADS_DATE :
                    maColumns[iCol] = new ADSDateColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_STRING :
                    maColumns[iCol] = new ADSStringColumn(comm.receiveString(iColNameSize), iColPermission, iColRawLen);
                    break;
                case ADS_MEMO :
                    maColumns[iCol] = new ADSMemoColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_BINARY :
                    maColumns[iCol] = new ADSBlobColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_IMAGE :
                    maColumns[iCol] = new ADSImageColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_VARCHAR_FOX :
                    {
                        maColumns[iCol] = new ADSStringColumn(comm.receiveString(iColNameSize), iColPermission, iColRawLen, true, true);
                        break;
                    }
                case ADS_VARBINARY_FOX :
                    maColumns[iCol] = new ADSBinaryColumn(comm.receiveString(iColNameSize), iColPermission, iColRawLen, true);
                    break;
                // VARCHAR is read through the memo column class, the same as MEMO.
                case ADS_VARCHAR :
                    maColumns[iCol] = new ADSMemoColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_DOUBLE :
                    maColumns[iCol] = new ADSDoubleColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_INTEGER :
                    maColumns[iCol] = new ADSIntColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_SHORTINT :
                    maColumns[iCol] = new ADSShortColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_TIME :
                    maColumns[iCol] = new ADSTimeColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_TIMESTAMP :
                    maColumns[iCol] = new ADSTimestampColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_AUTOINC :
                    maColumns[iCol] = new ADSAutoincColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_RAW :
                    maColumns[iCol] = new ADSBinaryColumn(comm.receiveString(iColNameSize), iColPermission, iColRawLen);
                    break;
                case ADS_CURDOUBLE :
                    maColumns[iCol] = new ADSCurdoubleColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_MONEY :
                    maColumns[iCol] = new ADSMoneyColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_CISTRING :
                    maColumns[iCol] = new ADSStringColumn(comm.receiveString(iColNameSize), iColPermission, iColRawLen, false, false);
                    break;
                case ADS_LONGLONG :
                    maColumns[iCol] = new ADSLongColumn(comm.receiveString(iColNameSize), iColPermission);
                    break;
                case ADS_ROWVERSION :
                    maColumns[iCol] = new ADSLongColumn(comm.receiveString(iColNameSize), iColPermission, true);
                    break;
                case ADS_MODTIME :
                    maColumns[iCol] = new ADSTimestampColumn(comm.receiveString(iColNameSize), iColPermission, true);
                    break;
                // Any type code without a case, including ADS_TYPE_UNKNOWN, fails the whole query.
                default :
                    throw new ADSException("Unsupported column type: " + iColType, null,
                            ADSException.AE_INTERNAL_ERROR);
            }
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        throw new ADSException("Statement.execute is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        throw new ADSException("Statement.execute is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
        throw new ADSException("Statement.execute is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean isClosed() throws SQLException
    {
        return mbClosed;
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        throw new ADSException("Statement.executeUpdate is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        throw new ADSException("Statement.executeUpdate is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        throw new ADSException("Statement.executeUpdate is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean getMoreResults(int current) throws SQLException
    {
        throw new ADSException("Statement.getMoreResults is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public ResultSet getGeneratedKeys() throws SQLException
    {
        throw new ADSException("Statement.getGeneratedKeys is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public int getResultSetHoldability() throws SQLException
    {
        throw new ADSException("Statement.getResultSetHoldability is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setPoolable(boolean poolable) throws SQLException
    {
        throw new ADSException("Statement.setPoolable is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean isPoolable() throws SQLException
    {
        throw new ADSException("Statement.isPoolable is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void closeOnCompletion() throws SQLException
    {
        setCloseOnResultsetClose();
    }

    public boolean isCloseOnCompletion() throws SQLException
    {
        return mbCloseOnResultsetClose;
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

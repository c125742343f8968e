/*
 * Implements the JDBC Connection over an ADSComm link to the server. The catalog-taking
 * constructor checks the path, opens the link and marks the connection open. Each statement made
 * through the createStatement, prepareStatement and prepareCall overloads that build one is
 * recorded in a list, so close() can close those statements before it closes the link.
 * Auto-commit, isolation and transaction mode are tracked in local fields and sent to the server
 * through one thin-connection request, which requires an open connection. Table type, lock type
 * and rights checking are only stored here for package code to read, and many JDBC 3 and 4 methods
 * throw a not-supported error with SQLState 0A000.
 */
package com.torvilin.jdbc.advantage;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Synchronized members lock this connection, so changes to the statement list and requests to the
 * server don't interleave across threads; several getters read their fields without taking the
 * lock.
 */
public final class ADSConnection implements Connection {
    /**
     * Starts true and becomes false only at the end of the opening constructor; close() sets it
     * back, and CheckConnection then rejects most calls.
     */
    private boolean mbIsClosed;
    /**
     * Null before the link is opened and again after close().
     */
    private ADSComm mComm;
    /**
     * Raw list of the statements made by this connection; close() empties it, and removeStatement
     * drops one earlier.
     */
    private ArrayList mStatements;
    private SQLWarning mSQLWarnings;
    /**
     * Only stored and returned; setReadOnly sends nothing to the server.
     */
    private boolean mbReadOnly;
    /**
     * mbAutoCommit, miIsolationLevel and miTransactionMode change only after the server has
     * accepted a thin request. commit and rollback act only while miTransactionMode holds
     * OP_TC_AUTO_COMMIT_OFF.
     */
    private boolean mbAutoCommit;
    private int miIsolationLevel;
    private int miTransactionMode;
    /**
     * Kept only for package code to read through getLockType and getTableType; the setters accept
     * just the constants below.
     */
    private int miLockType;
    private int miTableType;
    private boolean mbCheckRights;
    /**
     * The trimmed catalog that passed validation; for a drive path its slashes are already
     * backslashes.
     */
    private String mstrConnectionPath;
    /**
     * Stored as given by setQueryTimeout, with no range check; starts at 0.
     */
    private int miQueryTimeout;
    
    final static int ADS_ANSI = 1;
    final static int ADS_OEM = 2;
    
    /**
     * The two values setLockType accepts; a new connection starts with proprietary locking.
     */
    final static int ADS_COMPATIBLE_LOCKING = 0;
    final static int ADS_PROPRIETARY_LOCKING = 1;
    
    /**
     * The four values setTableType accepts; a new connection starts with ADS_ADT.
     */
    final static int ADS_NTX = 1;
    final static int ADS_CDX = 2;
    final static int ADS_ADT = 3;
    final static int ADS_VFP = 4;
    
    /**
     * Builds a closed connection with defaults: mbAutoCommit is true, yet the transaction mode is
     * OP_TC_NO_TRANSACTION and isolation is TRANSACTION_NONE until a setter changes them. The
     * opening constructor calls this first.
     */
    public ADSConnection() {
        mbIsClosed = true;
        mComm = null;
        mStatements = null;
        mSQLWarnings = null;
        
        mbAutoCommit = true;
        miIsolationLevel = Connection.TRANSACTION_NONE;
        miTransactionMode = ADSComm.OP_TC_NO_TRANSACTION;
        
        miLockType = ADS_PROPRIETARY_LOCKING;
        miTableType = ADS_ADT;
        mbCheckRights = false;
        mbReadOnly = false;
        mstrConnectionPath = null;
        miQueryTimeout = 0;
        
        mStatements = new ArrayList(8);
    }
    
    /**
     * Returns at once when already closed, so a second call, or finalize after an explicit close,
     * does nothing.
     */
    synchronized public void close() throws SQLException {
        if(mbIsClosed) {
            return;
        }
        // The assert throws Error when DEBUG is on; the null check after it matters only when it
        // is off.
        ADSDebug.ASSERT(mComm != null);
        
        if(mComm == null) {
            return;
        }
        // Each entry is removed through the iterator before st.close(). A later
        // removeStatement(st) then finds nothing and leaves the list unchanged while this loop
        // runs. mbIsClosed is set only at the end, so CheckConnection still passes for calls made
        // during the close. A statement whose close throws still leaves the link to be closed.
        try {
            for( Iterator it = mStatements.iterator() ; it.hasNext() ; ) {
                Statement st = (Statement)it.next();
                ADSDebug.ASSERT(st != null);
                
                if(st != null) {
                    it.remove();
                    st.close();
                }
            }
        } finally {
            // The exception from a failing statement close still propagates once this block has
            // run.
            mComm.close();
            mComm = null;
            mbIsClosed = true;
        }
    }
    
    /**
     * Finds the statement by identity (==) and removes only its first occurrence; a statement not
     * in the list leaves the list unchanged. Throws through CheckConnection once the connection is
     * closed.
     */
    synchronized void removeStatement(Statement st) throws SQLException {
        CheckConnection();
        for( Iterator it = mStatements.iterator() ; it.hasNext() ; ) {
            Statement child = (Statement)it.next();
            if(child == st) {
                it.remove();
                return;
            }
        }
    }
    
    /**
     * Accepts the catalog only as a drive path such as C:\data or C:/data, or as a path that
     * starts with two identical slashes. Anything else throws AE_BAD_CATALOG before a link is
     * opened.
     */
    public ADSConnection(String addr, int port, String strCatalog, String user, String password, boolean bDBAOverride) throws SQLException {
        this();
        
        if(strCatalog == null) {
            throw new ADSException("The catalog must be a valid drive letter or UNC path.", null, ADSException.AE_BAD_CATALOG);
        }
        // Trimming first keeps surrounding spaces out of the three-character minimum and out of
        // the slash and colon checks.
        strCatalog = strCatalog.trim();
        
        // Three characters is the shortest form the checks below accept, as in C:\, and the
        // minimum keeps charAt(1) and charAt(2) in range.
        if(strCatalog.length() < 3) {
            throw new ADSException("The catalog is not a valid drive letter or UNC path.", null, ADSException.AE_BAD_CATALOG);
        }
        char chC = strCatalog.charAt(0);
        
        // Double-slash branch: the second character must repeat the first, and the same slash must
        // appear again at index 3 or later. For \\srv\share the search from index 2 finds 5 and
        // passes; \\\x finds 2 and \\srv finds -1, so both are rejected, and so is //srv\share,
        // whose later slash differs from the leading one.
        if(chC == '\\' || chC == '/') {
            if(chC != strCatalog.charAt(1)) {
                throw new ADSException("The catalog is not a valid UNC path.", null, ADSException.AE_BAD_CATALOG);
            }
            if(strCatalog.indexOf(chC, 2) <= 2) {
                throw new ADSException("The catalog is not a valid UNC path.", null, ADSException.AE_BAD_CATALOG);
            }
        } else {
            // Drive branch: index 1 must be a colon and index 2 either slash; the first character
            // is not tested.
            if(strCatalog.charAt(1) != ':' || ((strCatalog.charAt(2) != '/') && (strCatalog.charAt(2) != '\\'))) {
                throw new ADSException("The catalog is not a valid drive letter or UNC path.", null, ADSException.AE_BAD_CATALOG);
            }
            // Only drive paths are normalised, so C:/data becomes C:\data, while double-slash
            // paths keep their slashes.
            strCatalog = strCatalog.replace('/', '\\');
        }
        mComm = new ADSComm(addr, port, strCatalog, user, password, bDBAOverride, true, 1900, 2, 0);
        
        // A catalog ending in .add or .ADD (other letter cases don't match) must give a dictionary
        // connection; otherwise the link just opened is closed before the throw, so the failed
        // constructor leaves no open link.
        if(mComm.isDictionaryConnection() == false && (strCatalog.endsWith(".add") || strCatalog.endsWith(".ADD"))) {
            mComm.close();
            mComm = null;
            throw new ADSException("The given data dictionary file was not found by the server.", null, ADSException.AE_DD_CONNECTION_EXPECTED);
        }
        // The connection counts as open only after every check has passed.
        mbIsClosed = false;
        
        mstrConnectionPath = new String(strCatalog);
        
    }
    
    /**
     * The guard run first by most operations, throwing with SQLState 08002 once the connection is
     * closed; it takes no lock of its own.
     */
    private void CheckConnection() throws SQLException {
        if(mbIsClosed) {
            throw new ADSException("The connection is not open.", "08002", ADSException.AE_CONNECTION_NOT_OPEN);
        }
        ADSDebug.ASSERT(mComm != null);
    }
    
    /**
     * Gives package code the link, throwing instead when the connection is closed.
     */
    ADSComm getComm() throws SQLException {
        CheckConnection();
        return mComm;
    }
    
    /**
     * Sends one OP_THIN_CONNECTION request carrying iTMType and reads a single int reply. Any
     * non-zero reply becomes an ADSException with strError and that code. Callers update their own
     * fields only after this returns, so a refused request leaves local state as it was.
     */
    private synchronized void SendThinRequest(short iTMType, String strError) throws SQLException {
       CheckConnection();
       mComm.sendInit(9);       
       mComm.sendByte(ADSComm.OP_THIN_CONNECTION);
       mComm.sendShort((short)0);
       mComm.sendShort(iTMType);
       mComm.sendInt(0);
       // The reply is fetched even when DEBUG is off, because the argument is evaluated before
       // ASSERT runs; only the size check depends on DEBUG.
       ADSDebug.ASSERT(mComm.receiveFromServer(false) == ADSComm.SIZEOF_INT);
       int iErr = mComm.receiveInt();
       if(iErr != 0) {
           throw new ADSException(strError, null, iErr);
       }
    }
    
    /**
     * Runs a two-part script on a forward-only, read-only prepared statement: the parameter sets
     * the connection collation and the statement collation goes back to 'default'.
     * prepareStatement performs the open check.
     */
    synchronized void setCollation(String strCollation) throws SQLException {
        PreparedStatement stmt = 
                   prepareStatement(
                       "SET ::conn.collation = ?; SET ::stmt.collation = 'default'",
                       ResultSet.TYPE_FORWARD_ONLY,
                       ResultSet.CONCUR_READ_ONLY);
        try {
            stmt.setString(1, strCollation);
            stmt.execute();
        } finally {
            // Closes the statement even when execute fails.
            stmt.close();
        }
    }
    
    /**
     * Only stores the flag for getCheckRights, and needs an open connection.
     */
    synchronized void setCheckRights(boolean b) throws SQLException {
        CheckConnection();
        mbCheckRights = b;
    }
    
    boolean getCheckRights() {
        return mbCheckRights;
    }
    
    /**
     * The value is checked before the connection, so an invalid type throws AE_INTERNAL_ERROR even
     * when the connection is closed.
     */
    synchronized void setTableType(int iType) throws SQLException {
        if(iType != ADS_NTX && iType != ADS_CDX && iType != ADS_ADT && iType != ADS_VFP) {
            throw new ADSException("Invalid table type.", null, ADSException.AE_INTERNAL_ERROR);
        }
        CheckConnection();
        miTableType = iType;
    }
    
    int getTableType() { 
        return miTableType; 
    }
    
    /**
     * As with setTableType, an invalid value is reported before the closed-connection check.
     */
    synchronized void setLockType(int iLockType) throws SQLException {
        if(iLockType != ADS_PROPRIETARY_LOCKING && iLockType != ADS_COMPATIBLE_LOCKING) {
            throw new ADSException("Invalid lock type.", null, ADSException.AE_INTERNAL_ERROR);
        }
        
        CheckConnection();
        miLockType = iLockType;
    }
    
    int getLockType() { 
        return miLockType; 
    }
    
    
    //*************** java.sql.Connection Implementation *************************
    
    /* Returns the same SQL that was passed in.
     */
    public String nativeSQL(String strSQL) throws SQLException {
        return strSQL;
    }
    
    /**
     * The early return compares the requested mode with miTransactionMode, not with mbAutoCommit.
     * After success, isolation is set to READ_COMMITTED: calling setAutoCommit(false) on a fresh
     * connection moves isolation from TRANSACTION_NONE to READ_COMMITTED.
     */
    public synchronized void setAutoCommit(boolean bAutoCommit) throws SQLException {    
        CheckConnection();
        int iUpdatedMode = (bAutoCommit) ? ADSComm.OP_TC_AUTO_COMMIT_ON : ADSComm.OP_TC_AUTO_COMMIT_OFF;
        if(iUpdatedMode == miTransactionMode) {
            return;
        }
        
        SendThinRequest((short)iUpdatedMode, "setAutoCommit failed.");
        miTransactionMode = iUpdatedMode;
        mbAutoCommit = bAutoCommit;
        miIsolationLevel = Connection.TRANSACTION_READ_COMMITTED;
    }
    
    public boolean getAutoCommit() throws SQLException {
        return mbAutoCommit;
    }
    
    /**
     * Returns without contacting the server unless the last mode sent was auto-commit off, so with
     * auto-commit on or with TRANSACTION_NONE nothing is committed here.
     */
    public synchronized void commit() throws SQLException {
        CheckConnection();
        
        if(miTransactionMode != ADSComm.OP_TC_AUTO_COMMIT_OFF) {
            return;
        }
        SendThinRequest(ADSComm.OP_TC_COMMIT_TRANSACTION, "Commit failed.");
    }
    
    /**
     * Follows the same rule as commit: it acts only in OP_TC_AUTO_COMMIT_OFF mode.
     */
    public synchronized void rollback() throws SQLException {
        CheckConnection();
        
        if(miTransactionMode != ADSComm.OP_TC_AUTO_COMMIT_OFF) {
            return;
        }
        SendThinRequest(ADSComm.OP_TC_ROLLBACK_TRANSACTION, "Rollback failed.");
    }
    
    /**
     * Closes the connection under this object's lock at collection time; an SQLException from
     * close becomes an Error with no message.
     */
    protected void finalize() {
        synchronized(this) {
            try {
                close();
            } catch(SQLException e) {
                throw new Error();
            }
        }
    }
    
    public boolean isClosed() throws SQLException {
        return mbIsClosed;
    }
    
    public synchronized void setReadOnly(boolean bReadOnly) throws SQLException {
        CheckConnection();
        mbReadOnly = bReadOnly;
    }
    
    public boolean isReadOnly() throws SQLException {
        return mbReadOnly;
    }
    
    /**
     * The catalog is fixed by the constructor, so every call throws, open or closed.
     */
    public void setCatalog(String catalog) throws SQLException {
        throw new ADSException("Cannot change catalog.", null, ADSException.AE_CANNOT_CHANGE_CATALOG);
    }
    
    /**
     * Returns null rather than the stored path, after the open check.
     */
    public synchronized String getCatalog() throws SQLException {
        CheckConnection();
        return null;
    }    
    
    /**
     * Returns host and port as ADSComm formats them.
     */
    synchronized String getServerName() throws SQLException {
        CheckConnection();
        return mComm.getHostnamePort();
    }
    
    /**
     * READ_UNCOMMITTED is upgraded to READ_COMMITTED, so it is accepted. Only NONE and
     * READ_COMMITTED reach the server, and a level equal to the current one returns before the
     * support check.
     */
    public synchronized void setTransactionIsolation(int iLevel) throws SQLException {

        CheckConnection();

        if(iLevel == TRANSACTION_READ_UNCOMMITTED) {
            iLevel = TRANSACTION_READ_COMMITTED;
        }
        
        if(miIsolationLevel == iLevel) {
            return;
        }
        if((iLevel != Connection.TRANSACTION_NONE) && (iLevel != Connection.TRANSACTION_READ_COMMITTED)) {
            throw new ADSException("Transaction isolation level not supported.", null, ADSException.AE_ISOLATION_LEVEL_NOT_SUPPORTED);
        }

        // NONE maps to OP_TC_NO_TRANSACTION, and READ_COMMITTED maps to the auto-commit mode that
        // matches mbAutoCommit. For example, with auto-commit off, moving from NONE to
        // READ_COMMITTED sends OP_TC_AUTO_COMMIT_OFF, which lets commit and rollback act again.
        int iTRISO = (iLevel == Connection.TRANSACTION_NONE) ? ADSComm.OP_TC_NO_TRANSACTION : (mbAutoCommit) ? ADSComm.OP_TC_AUTO_COMMIT_ON : ADSComm.OP_TC_AUTO_COMMIT_OFF;

        SendThinRequest((short)iTRISO, "setTransactionIsolation failed.");

        miIsolationLevel = iLevel;
        miTransactionMode = iTRISO;
    }
    
    public int getTransactionIsolation() throws SQLException {
        return miIsolationLevel;
    }
    
    public SQLWarning getWarnings() throws SQLException {
        return mSQLWarnings;
    }
    
    public synchronized void clearWarnings() throws SQLException {
        CheckConnection();
        mSQLWarnings = null;
    }
    
    /**
     * The no-argument forms ask for scroll-sensitive, updatable results.
     */
    public synchronized Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
    }
    
    /**
     * The log call runs before the open check, so an attempt on a closed connection is still
     * logged before it throws. The statement is registered so close() can close it.
     */
    public synchronized Statement createStatement(int iResultSetType, int iResultSetConcurrency) throws SQLException {
        ADSDebug.logMethodCall(this, "createStatement", new String[]{Integer.toString(iResultSetType), Integer.toString(iResultSetConcurrency)});
        CheckConnection();
        ADSStmt statement = new ADSStmt(this, iResultSetType, iResultSetConcurrency);
        mStatements.add(statement);
        return statement;
    }
    
    public synchronized PreparedStatement prepareStatement(String strSQL) throws SQLException {
        // Logs once here with the SQL, and again in the three-argument overload it calls.
        ADSDebug.logMethodCall(this, new StringBuffer().append("prepareStatement: ").append(strSQL).toString(), null);
        return prepareStatement(strSQL, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
    }
    
    public synchronized PreparedStatement prepareStatement(String strSQL, int iResultSetType, int iResultSetConcurrency) throws SQLException {
        ADSDebug.logMethodCall(this, "prepareStatement", new String[]{strSQL, Integer.toString(iResultSetType), Integer.toString(iResultSetConcurrency)});
        CheckConnection();
        
        // Null or empty SQL is rejected before a statement is built; SQL made only of whitespace
        // passes this check.
        if(strSQL == null || strSQL.length() == 0) {
            throw new ADSException("There is no SQL statement.", null, ADSException.AE_UNSUPPORTED_STATEMENT);
        }
        ADSPreparedStmt statement = new ADSPreparedStmt(this, strSQL, iResultSetType, iResultSetConcurrency);
        mStatements.add(statement);
        return statement;
    }             
    
    public synchronized CallableStatement prepareCall(String strSQL) throws SQLException {
        return prepareCall(strSQL, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
    }
    
    /**
     * Same pattern as prepareStatement, without logging and without an SQL check.
     */
    public synchronized CallableStatement prepareCall(String strSQL, int iResultSetType, int iResultSetConcurrency) throws SQLException {
        CheckConnection();
        ADSCallableStmt statement = new ADSCallableStmt(this, strSQL, iResultSetType, iResultSetConcurrency);
        mStatements.add(statement);
        return statement;
    }
    
    /**
     * Reads one row from System.JDBCMetaData with the current user added as column getUserName,
     * and passes that result's columns to ADSDatabaseMetaData. A query that returns no row throws
     * AE_INTERNAL_ERROR with an empty message.
     */
    public synchronized DatabaseMetaData getMetaData() throws SQLException {
        Statement statement = createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        ADSResultSet rs = (ADSResultSet)statement.executeQuery("SELECT j.*, User As getUserName FROM System.JDBCMetaData j");
        // Only the first row is read, so one row per fetch is requested.
        rs.setFetchSize(1);
        if(rs.first() == false) {
            // This error should never occur
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
        
        // The column objects are taken before rs.close() and live on in the new metadata object.
        ADSColumn[] pCols = rs.getColumns();
        rs.close();
        statement.close();
        return new ADSDatabaseMetaData(this, pCols);
    }
    
    //************** JDBC 2.0 **************
    public synchronized Map getTypeMap() throws SQLException {
        throw new ADSException("Connection.getTypeMap is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }
    
    public synchronized void setTypeMap(Map map) throws SQLException {
        throw new ADSException("Connection.setTypeMap is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    /** Returns the query timeout for this connection. */
    public int getQueryTimeout() throws SQLException {
        return miQueryTimeout;
    }

    /** Sets the query timeout for this connection. */
    public synchronized void setQueryTimeout(int newTimeout)
            throws SQLException {
        // Any int is stored, negatives included, and the connection need not be open.
        miQueryTimeout = newTimeout;
    }

    /**
     * Holdability, savepoints, the holdability and generated-key overloads and the create
     * factories below all throw AE_NOT_SUPPORTED with SQLState 0A000.
     */
    public void setHoldability(int holdability) throws SQLException {
        throw new ADSException("Connection.setHoldability is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public int getHoldability() throws SQLException {
        throw new ADSException("Connection.getHoldability is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public Savepoint setSavepoint() throws SQLException {
        throw new ADSException("Connection.setSavepoint() is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw new ADSException(
                "Connection.setSavepoint(String) is not supported.", "0A000",
                ADSException.AE_NOT_SUPPORTED);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        throw new ADSException(
                "Connection.rollback(Savepoint) is not supported.", "0A000",
                ADSException.AE_NOT_SUPPORTED);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new ADSException(
                "Connection.releaseSavepoint(Savepoint) is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public Statement createStatement(int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        throw new ADSException(
                "Connection.createStatement(int, int, int) is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        throw new ADSException(
                "Connection.prepareStatement(String, int, int, int) is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        throw new ADSException(
                "Connection.prepareCall(String, int, int, int) is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public PreparedStatement prepareStatement(String sql,
            int autoGeneratedKeys) throws SQLException {
        throw new ADSException(
                "Connection.prepareStatement(String, int) is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException {
        throw new ADSException(
                "Connection.prepareStatement(String, int[]) is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException {
        throw new ADSException(
                "Connection.prepareStatement(String, String[]) is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public Array createArrayOf(String typeName, Object[] elements)
            throws SQLException {
        throw new ADSException("Connection.createArrayOf is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public Blob createBlob() throws SQLException {
        throw new ADSException("Connection.createBlob is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public Clob createClob() throws SQLException {
        throw new ADSException("Connection.createClob is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public NClob createNClob() throws SQLException {
        throw new ADSException("Connection.createNClob is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new ADSException("Connection.createSQLXML is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public Struct createStruct(String typeName, Object[] attributes)
            throws SQLException {
        throw new ADSException("Connection.createStruct is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean isValid(int timeout) throws SQLException {
        return true;
    }

    /**
     * Reports no wrapped interfaces, in line with unwrap returning null for any class.
     */
    public boolean isWrapperFor(Class iface) throws SQLException {
        return false;
    }

    public void abort(Executor executor) throws SQLException {
    }

    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    public void setSchema(String schema) throws SQLException {
    }

    public String getSchema() throws SQLException {
        return null;
    }

    public void setNetworkTimeout(Executor executor, int milliseconds)
            throws SQLException {
    }

    public Object unwrap(Class iface) throws SQLException {
        return null;
    }

    public void setClientInfo(Properties props) {
    }

    public void setClientInfo(String name, String value) {
    }

    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    public Properties getClientInfo() throws SQLException {
        return null;
    }
}

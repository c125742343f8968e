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
 * An ADSConnection consists of a physical connection to an Advantage server and
 * a handful of fields.
 */
public final class ADSConnection implements Connection {
    /** Table type constant. */
    static final int TYPE_NTX = 1;
    /** Table type constant. */
    static final int TYPE_CDX = 2;
    /** Lock type constant. */
    static final int LOCK_COMPATIBLE = 0;
    /** Lock type constant. */
    static final int LOCK_PROPRIETARY = 1;
    /** Isolation level constant. */
    static final int ISOLATION_READ_UNCOMMITTED = 1;
    /** Isolation level constant. */
    static final int ISOLATION_SERIALIZABLE = 2;
    /** Table type constant. */
    static final int TYPE_ADT = 3;
    /** Table type constant. */
    static final int TYPE_VFP = 4;

    /** The warning which is returned by connection.getWarning. */
    private SQLWarning warnings;

    /** List of statements with this connection as parent. */
    private ArrayList statements;

    /** Is this connection closed or not. */
    private boolean closed = true;

    /** Underlying connection to the server. */
    private AdsConnection handle = null;

    /** Lock type of this connection. */
    private int lockType;

    /** Table type of this connection. */
    private int tableType;

    /** Whether user specified to show deleted rows. */
    private boolean showDeleted;

    /** Status of the autocommit option. */
    private boolean autoCommit;

    /** Transaction isolation level. */
    private int isolation;

    /** Transaction state sent to the server. */
    private int transactionState;

    /** The user specified catalog. */
    private String catalog;

    /** The readonly status. */
    private boolean readOnly;

    /**
     * Create and initialize a connection with default settings. The
     * connection is not open.
     */
    public ADSConnection() {
        /** List of statements with this connection as parent. */
        statements = null;

        /** The warning which is returned by connection.getWarning. */
        warnings = null;

        /** Status of the autocommit option. */
        autoCommit = true;

        /** Transaction isolation level. */
        isolation = Connection.TRANSACTION_NONE;

        /** Transaction state. */
        transactionState = 3;

        /** Lock type of this connection. */
        lockType = LOCK_PROPRIETARY;

        /** Table type of this connection. */
        tableType = ADSConnection.TYPE_ADT;

        /** Whether user specified to show deleted rows. */
        showDeleted = false;

        /** The readonly status. */
        readOnly = false;

        /** The user specified catalog. */
        catalog = null;

        statements = new ArrayList(8);
    }

    /**
     * Closes this connection. All of its statements will be closed first.
     */
    public synchronized void close() throws SQLException {
        // A connection built with the no-argument constructor stays closed, so closing it does
        // nothing.
        if (closed) {
            return;
        }

        // While closed is false, handle is always non-null: it is set before closed is cleared and
        // nulled together with setting closed.
        if (handle == null) {
            return;
        }

        // Close any associated statements.
        Iterator it = statements.iterator();

        // Each entry is taken out through the iterator before its statement is closed. Null
        // entries are skipped and left in the list. If a statement's close throws, the loop stops
        // there, but the socket is still closed and the connection marked closed.
        try {
            while (it.hasNext()) {
                Statement stmt = (Statement) it.next();

                if (stmt != null) {
                    it.remove();
                    stmt.close();
                }
            }
        } finally {
            // Statements are closed before the socket, while the handle is still usable.
            handle.closeSocket();
            handle = null;
            closed = true;
        }

        return;
    }

    /**
     * Entries are matched by identity (==), not equals. Only the first match is removed, and a
     * statement that is not in the list is ignored. This throws once the connection is closed.
     */
    synchronized void removeStatement(Statement stmt) throws SQLException {
        checkOpen();

        Iterator it = statements.iterator();

        while (it.hasNext()) {
            if ((Statement) it.next() == stmt) {
                it.remove();

                break;
            }
        }
    }

    /**
     * Create and initialize a connection.
     * 
     * @param host
     *            Server name
     * @param port
     *            TCP/IP port
     * @param rawCatalog
     *            Drive letter or UNC path of the catalog
     * @param user
     *            User name
     * @param password
     *            Password
     * @param showDeleted
     *            Deleted rows
     */
    public ADSConnection(String host, int port, String rawCatalog, String user,
            String password, boolean showDeleted) throws SQLException {
        // The defaults are set first. closed stays true until the very end, so any exception below
        // leaves the object closed.
        this();

        if (null == rawCatalog) {
            throw new ADSException(
                    "The catalog must be a valid drive letter or UNC path.",
                    null, ADSException.AE_BAD_CATALOG);
        }

        String strippedCatalog = rawCatalog.trim();
        String catalog;

        // Fewer than three characters is rejected here because the checks below read charAt(0),
        // charAt(1) and charAt(2). An empty catalog is shown as "<Empty String>" in the message.
        if (strippedCatalog.length() < 3) {
            if (0 == strippedCatalog.length()) {
                strippedCatalog = "<Empty String>";
            }

            throw new ADSException(
                    "The catalog is not a valid drive letter or UNC path: "
                            + strippedCatalog, null, ADSException.AE_BAD_CATALOG);
        }

        // Keeps the trimmed text exactly as given, before slashes are normalised.
        this.catalog = new String(strippedCatalog); // save original catalog string

        // Both separator styles are accepted; from here on only '/' is tested.
        catalog = strippedCatalog.replace('\\', '/');

        // condense multiple consecutive '/' characters into a single one
        int i = catalog.indexOf("//", 2);

        // The search starts at index 2, so the leading "//" of a UNC path is never collapsed.
        // Example: "//srv//data///x" becomes "//srv/data/x". A catalog with three leading slashes
        // keeps all three and is rejected below.
        while (i != -1) {
            catalog = catalog.substring(0, i) + catalog.substring(i + 1);
            i = catalog.indexOf("//", i);
        }

        // UNC form is exactly two leading slashes followed by a non-slash. It is passed on with
        // forward slashes.
        if ('/' == catalog.charAt(0)) {
            if ('/' == catalog.charAt(1) && '/' != catalog.charAt(2)) {
                // recognized UNC path; passed on unchanged
            } else {
                throw new ADSException(
                        "The catalog is not a valid UNC path: " + catalog, null,
                        ADSException.AE_BAD_CATALOG);
            }
        } else if (catalog.charAt(1) == ':' && catalog.charAt(2) == '/') {
            // recognized drive letter path; use backslashes as separators
            catalog = catalog.replace('/', '\\');
        } else {
            throw new ADSException(
                    "The catalog is not a valid drive letter or UNC path: "
                            + catalog, null, ADSException.AE_BAD_CATALOG);
        }

        // The socket is opened with the normalised catalog. From here on, every failure path must
        // close it.
        handle = new AdsConnection(host, port, catalog, user, password,
                showDeleted, true, 1900, 2, 0);

        // Only the lower-case and upper-case ".add" suffixes are tested. The socket is closed
        // before throwing, so a failed constructor leaves nothing open.
        if (!handle.isDictionaryConnection()
                && (catalog.endsWith(".add") || catalog.endsWith(".ADD"))) {
            handle.closeSocket();
            handle = null;
            throw new ADSException(
                    "The given data dictionary file was not found by the server.",
                    null, ADSException.AE_DD_CONNECTION_EXPECTED);
        }

        // This is the only place a connection becomes open.
        closed = false;
    }

    /** Throws an exception if not connected. */
    private void checkOpen() throws SQLException {
        if (closed) {
            // SQLState 08002 is reported for every operation attempted on a closed connection.
            throw new ADSException("The connection is not open.", "08002",
                    ADSException.AE_CONNECTION_NOT_OPEN);
        }
    }

    /**
     * Return the underlying server connection. Mostly for internal use.
     */
    AdsConnection getHandle() throws SQLException {
        // Because of checkOpen, this never returns null; see the invariant in close.
        checkOpen();

        return handle;
    }

    /**
     * Execute SQL commands simple enough that they do not need a Statement
     * object on top.
     * 
     * @param command
     *            The code of the command sent to the server.
     * @param errorMessage
     *            Message to go with exception in case of failure.
     * @exception SQLException
     *                Problem with connection.
     */
    private synchronized void runNativeCommand(short command,
            String errorMessage) throws SQLException {
        checkOpen();

        // The request fields must be written in exactly this order before the response is read.
        // The method is synchronized, so the synchronized callers in this class cannot interleave
        // their writes on the shared handle.
        handle.sendShortRequest(9);
        handle.writeByte((byte) 99);
        handle.writeShort((short) 0);
        handle.writeShort(command);
        handle.writeInt(0);

        handle.readResponse(false);

        // A zero return code means success. Any other value becomes the vendor code of the thrown
        // exception.
        int rc = handle.readInt();

        if (rc != 0) {
            throw new ADSException(errorMessage, null, rc);
        }

        return;
    }

    /**
     * Explicitly set the collation for this connection.
     * 
     * @param newCollation
     *            The name of the collation.
     * @exception SQLException
     *                Upon communication failure or invalid collation name.
     */
    synchronized void setCollation(String newCollation) throws SQLException {
        // The collation name is bound as a parameter rather than spliced into the SQL. The same
        // batch also resets the statement collation to 'default'. Going through prepareStatement
        // means this requires an open connection.
        PreparedStatement stmt = prepareStatement(
                "SET ::conn.collation = ?; SET ::stmt.collation = 'default'",
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

        try {
            stmt.setString(1, newCollation);
            stmt.execute();
        } finally {
            stmt.close();
        }
    }

    /**
     * Toggle the ShowDeleted value for this connection, as specified by the
     * open string property.
     * 
     * @param newVal
     *            Whether deleted rows are shown or not.
     * @exception SQLException
     *                If the connection is not open.
     */
    synchronized void setShowDeleted(boolean newVal) throws SQLException {
        // This only records the flag locally; nothing is sent to the server.
        checkOpen();

        showDeleted = newVal;
    }

    /**
     * Return the ShowDeleted value as specified by the open string property.
     * 
     * @return ShowDeleted value
     */
    boolean isShowDeleted() {
        return showDeleted;
    }

    /**
     * Set the connection's table type.
     */
    synchronized void setTableType(int newTableType) throws SQLException {
        // The value is validated before the open check, so an invalid type gives 5400 even on a
        // closed connection. Only the local field changes.
        if ((newTableType == TYPE_NTX) || (newTableType == TYPE_CDX)
                || (newTableType == TYPE_ADT) || (newTableType == TYPE_VFP)) {
            checkOpen();
            tableType = newTableType;
        } else {
            throw new ADSException("Invalid table type.", null, ADSException.AE_INTERNAL_ERROR);
        }
    }

    /**
     * Return the current table type.
     * 
     * @return Table type.
     */
    int getTableType() {
        return tableType;
    }

    /**
     * Set the lock type.
     * 
     * @param newLockType
     *            New lock type, LOCK_PROPRIETARY or LOCK_COMPATIBLE.
     * @exception SQLException
     *                Invalid lock type.
     */
    synchronized void setLockType(int newLockType) throws SQLException {
        // As with the table type, the value is checked first and stored only locally.
        if ((newLockType == LOCK_PROPRIETARY) || (newLockType == LOCK_COMPATIBLE)) {
            checkOpen();
            lockType = newLockType;
        } else {
            throw new ADSException("Invalid lock type.", null, ADSException.AE_INTERNAL_ERROR);
        }
    }

    /**
     * Return the current lock type.
     * 
     * @return Lock type.
     */
    int getLockType() {
        return lockType;
    }

    /** Returns sql without translation. */
    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    /** Sets auto commit mode on or off. */
    public synchronized void setAutoCommit(boolean ac) throws SQLException {
        checkOpen();

        int newState;

        // Transaction states used here: 1 is autocommit on and 2 is autocommit off.
        // setTransactionIsolation uses 3 for TRANSACTION_NONE, the constructor default.
        if (ac) {
            newState = 1;
        } else {
            newState = 2;
        }

        // Starting from the default state 3, setAutoCommit(true) still sends command 1, because 3
        // differs from 1.
        if (newState == transactionState) {
            return;
        }

        // The command is sent before any field is updated, so a failure leaves the previous state
        // intact.
        runNativeCommand((short) newState, "setAutoCommit failed.");

        transactionState = newState;
        autoCommit = ac;
        // Any successful change moves isolation to READ_COMMITTED, including a change out of the
        // default TRANSACTION_NONE.
        isolation = Connection.TRANSACTION_READ_COMMITTED;

        return;
    }

    /** Returns status of the auto commit flag. */
    public boolean getAutoCommit() throws SQLException {
        // No open check here; after close this returns the last value.
        return autoCommit;
    }

    /** Commits the transaction. */
    public synchronized void commit() throws SQLException {
        checkOpen();

        // Only state 2 (autocommit off) has work to commit. In the autocommit state or the default
        // state 3, this is a silent no-op.
        if (transactionState != 2) {
            return;
        }

        runNativeCommand((short) 4, "Commit failed.");

        return;
    }

    /** Aborts the transaction. */
    public synchronized void rollback() throws SQLException {
        checkOpen();

        // Same rule as commit: outside state 2, rollback sends nothing.
        if (transactionState != 2) {
            return;
        }

        runNativeCommand((short) 5, "Rollback failed.");

        return;
    }

    protected void finalize() {
        // Errors are discarded because there is no caller to report them to from a finalizer.
        synchronized (this) {
            try {
                close();
            } catch (SQLException e) {
            }
        }
    }

    /** Checks if the connection is still open. */
    public boolean isClosed() throws SQLException {
        return closed;
    }

    /** Sets the readonly status of this connection. */
    public synchronized void setReadOnly(boolean value) throws SQLException {
        checkOpen();
        readOnly = value;
    }

    /** Checks if the connection is in readonly status. */
    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    /** Sets catalog is an exception. */
    public void setCatalog(String value) throws SQLException {
        // This always throws, whether or not the connection is open.
        throw new ADSException("Cannot change catalog.", null, ADSException.AE_CANNOT_CHANGE_CATALOG);
    }

    /** Returns null. Call getCatalogPath instead. */
    public synchronized String getCatalog() throws SQLException {
        checkOpen();

        // Returns null even though the catalog field holds the trimmed catalog text.
        return null;
    }

    /** Returns the connection string of the server connection. */
    synchronized String getCatalogPath() throws SQLException {
        checkOpen();

        return handle.getConnectionString();
    }

    /** Sets the transaction isolation level. */
    public synchronized void setTransactionIsolation(int level)
            throws SQLException {
        int newState = 0;

        checkOpen();

        // treat read uncommitted as read committed
        if (level == Connection.TRANSACTION_READ_UNCOMMITTED) {
            level = Connection.TRANSACTION_READ_COMMITTED;
        }

        if (isolation == level) {
            return;
        }

        // Only TRANSACTION_NONE and TRANSACTION_READ_COMMITTED get past this point.
        if ((level != Connection.TRANSACTION_NONE)
                && (level != Connection.TRANSACTION_READ_COMMITTED)) {
            // only none and read committed are supported
            throw new ADSException("Transaction isolation level not supported.",
                    null, ADSException.AE_ISOLATION_LEVEL_NOT_SUPPORTED);
        }

        // NONE maps to state 3. Read committed maps to 1 or 2 to match the current autocommit
        // flag. The autoCommit field itself is not changed.
        if (level == Connection.TRANSACTION_NONE) {
            newState = 3;
        } else {
            if (autoCommit) {
                newState = 1;
            } else {
                newState = 2;
            }
        }

        // The command is sent first; the fields are updated only when it succeeds.
        runNativeCommand((short) newState, "setTransactionIsolation failed.");

        isolation = level;
        transactionState = newState;

        return;
    }

    /** Gets the transaction isolation level. */
    public int getTransactionIsolation() throws SQLException {
        return isolation;
    }

    /** Gets the chained warnings from this connection. */
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    /** Clears warnings on this connection. */
    public synchronized void clearWarnings() throws SQLException {
        checkOpen();
        warnings = null;

        return;
    }

    /**
     * Create a statement with ResultSet.TYPE_SCROLL_SENSITIVE type and
     * ResultSet.CONCUR_UPDATABLE concurrency.
     */
    public synchronized Statement createStatement() throws SQLException {
        // The no-argument form defaults to a scroll-sensitive, updatable statement, not
        // forward-only.
        return createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                ResultSet.CONCUR_UPDATABLE);
    }

    /**
     * Create a statement with the specified resultSetType and
     * resultSetConcurrency.
     */
    public synchronized Statement createStatement(int resultSetType,
            int resultSetConcurrency) throws SQLException {
        checkOpen();

        ADSStatement st = new ADSStatement(this, resultSetType,
                resultSetConcurrency);

        // Registered so that close() can close it. removeStatement takes it out again.
        statements.add(st);

        return st;
    }

    /**
     * Prepare a statement with ResultSet.TYPE_SCROLL_SENSITIVE type and
     * ResultSet.CONCUR_UPDATABLE concurrency.
     */
    public synchronized PreparedStatement prepareStatement(String sql)
            throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
                ResultSet.CONCUR_UPDATABLE);
    }

    /**
     * Prepare the statement with the specified sql, resultSetType and
     * resultSetConcurrency.
     */
    public synchronized PreparedStatement prepareStatement(String sql,
            int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();

        // Null or empty SQL is rejected before any statement object is built. Whitespace-only SQL
        // passes this check.
        if ((sql == null) || (sql.length() == 0)) {
            throw new ADSException("There is no SQL statement.", null, ADSException.AE_UNSUPPORTED_STATEMENT);
        }

        ADSPreparedStatement pst = new ADSPreparedStatement(this, sql,
                resultSetType, resultSetConcurrency);

        statements.add(pst);

        return pst;
    }

    /**
     * Call a stored procedure with ResultSet.TYPE_SCROLL_SENSITIVE type and
     * ResultSet.CONCUR_UPDATABLE concurrency.
     */
    public synchronized CallableStatement prepareCall(String sql)
            throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
                ResultSet.CONCUR_UPDATABLE);
    }

    /**
     * Call a stored procedure with the specified sql, resultSetType and
     * resultSetConcurrency.
     */
    public synchronized CallableStatement prepareCall(String sql,
            int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();

        ADSCallableStatement st = new ADSCallableStatement(this, sql,
                resultSetType, resultSetConcurrency);

        statements.add(st);

        return st;
    }

    /** Returns the meta data of this connection. */
    public synchronized DatabaseMetaData getMetaData() throws SQLException {
        // A statement is opened on this connection, so getMetaData needs an open connection. That
        // check happens inside createStatement.
        Statement st = createStatement(
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        ColumnBase[] meta;
        try {
            ADSResultSet rs = (ADSResultSet) st
                    .executeQuery("SELECT j.*, User As getUserName FROM System.JDBCMetaData j");

            // Only the first row is needed, so one row per fetch is enough.
            rs.setFetchSize(1);

            // An empty result is reported as code 5400 with an empty message.
            if (!rs.first()) { // fetch the first block of metadata results
                throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
            }

            // The column objects are taken before the result set and the statement are closed.
            meta = rs.getColumns();

            rs.close();
        } finally {
            st.close();
        }

        return new ADSDatabaseMetaData(this, meta);
    }

    /** Type map is not supported. Always throws 0A000. */
    public synchronized Map getTypeMap() throws SQLException {
        throw new ADSException("Connection.getTypeMap is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    /** Type map is not supported. Always throws 0A000. */
    public synchronized void setTypeMap(Map map) throws SQLException {
        throw new ADSException("Connection.setTypeMap is not supported.",
                "0A000", ADSException.AE_NOT_SUPPORTED);
    }

}

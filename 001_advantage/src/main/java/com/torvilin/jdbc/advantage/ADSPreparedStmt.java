/*
 * Implements a JDBC prepared statement over the server protocol. The constructor sends the SQL
 * text once, and prepare reads back a statement handle, the parameter count and, for a prepared
 * select, column descriptors. Each setter first calls ensureSlot, which makes sure a ParamSet
 * exists at index batchCount, then stores the value as a typed column object in that set. The
 * execute methods send one set's values, and processReply fills resultSet or updateCount. addBatch
 * closes the current set by advancing batchCount, and executeBatch replays sets 0 to batchCount-1.
 * Most public methods synchronize on the connection, so their protocol traffic is serialized with
 * other code holding that monitor.
 */
package com.torvilin.jdbc.advantage;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

class ADSPreparedStmt extends ADSStmt implements PreparedStatement {

    // One parameter set per batch entry.
    private ParamSet[] paramSets = new ParamSet[1];
    /**
     * Number of parameter markers reported by prepare. Each ParamSet is sized to it, and a value
     * of zero makes every setter fail in ensureSlot.
     */
    private int paramCount = 0;
    /**
     * Count of entries closed by addBatch, which is also the index of the set currently being
     * filled.
     */
    private int batchCount = 0;
    /**
     * Built lazily by getMetaData from columns and then cached.
     */
    private ADSResultSetMetaData metaData = null;

    /**
     * Sends the SQL text with no values and mode byte 5, and prepare then reads the matching
     * reply. Later executions pass null SQL and mode byte 1.
     */
    ADSPreparedStmt(ADSConnection connection, String sql,
            int rsType, int rsConcurrency) throws SQLException {
        super(connection, rsType, rsConcurrency);
        // prepare
        sendExecute(sql, null, (byte) 5);
        prepare();
    }

    /**
     * Reads the prepare reply in a fixed order: status, reply type, statement handle, then either
     * an error text or a parameter structure. Result state is cleared first, so a failed prepare
     * leaves no stale result set or count.
     */
    void prepare() throws SQLException {
        // set the initial state
        updateCount = NO_UPDATE_COUNT;
        replyRowCount = 0;
        resultSet = null;
        // read the reply
        DbProtocol dbProtocol = connection.getHandle();
        dbProtocol.readResponse(false);
        int status = dbProtocol.readInt();
        byte replyType = dbProtocol.readByte();
        statementHandle = dbProtocol.readInt();
        // A nonzero status is an error. A server message is read as an ISO-8859-1 string only when
        // the status maps to ERR_AXS_SQL and the next byte marks a state structure. Otherwise the
        // exception carries an empty message with the raw status.
        if(status != 0) {
            String server = "";
            if(ADSException.mapErrorCode(status) == ADSException.ERR_AXS_SQL &&
                dbProtocol.readByte() == PR_RCV_TC_STRUCT_TYPE_STATE) {
                // we got an error message
               server = dbProtocol.readNullTerminatedString("ISO-8859-1");
            }
            // throw the exception
            throw new ADSException(server, null, status);
        }
        // Both accepted reply types must carry a parameter structure next. Any other reply type,
        // or a different structure byte, raises AE_INTERNAL_ERROR.
        switch(replyType) {
            case SQL_RCV_SQL_PREPARED:
            case SQL_RCV_PREPARED_SELECT:
                // get the number of parameters
                if(dbProtocol.readByte() != PR_RCV_TC_STRUCT_TYPE_PARAM) {
                    throw new ADSException("Unexpected reply structure from SQL prepare.",
                            null, ADSException.AE_INTERNAL_ERROR);
                }
                // The count is stored as read. readColumnDescriptors runs only for
                // SQL_RCV_PREPARED_SELECT, so a plain prepared statement reads no column
                // information here.
                paramCount = dbProtocol.readShort();
                // check if we should read the column descriptive info
                if(replyType == SQL_RCV_PREPARED_SELECT)
                    readColumnDescriptors();
                break;
            default:
                throw new ADSException("Unexpected reply type " + replyType + " from SQL execution.",
                        null, ADSException.AE_INTERNAL_ERROR);
        }
    }

    /**
     * Makes sure paramSets[batchCount] exists before a setter writes into it. When batchCount
     * reaches the array length, the array doubles and the closed entries are copied. For example,
     * with length 2 and batchCount 2 the array becomes length 4, and slot 2 gets a new ParamSet of
     * paramCount empty values. An existing slot is kept, so repeated setter calls update the same
     * set.
     */
    private void ensureSlot() throws SQLException {
        checkOpen();
        // A statement without markers rejects every setter here, before any slot is created.
        if(paramCount == 0)
            throw new ADSException("Prepared statement requires no parameter.", null, ADSException.AE_INVALID_PARAMETER_INDEX);
        if(batchCount >= paramSets.length) {
            // expand paramSets
            ParamSet[] tmp = new ParamSet[paramSets.length * 2];
            for(int i = 0; i < batchCount; i++)
                tmp[i] = paramSets[i];
            paramSets = tmp;
        }
        if(paramSets[batchCount] == null)
            paramSets[batchCount] = new ParamSet(paramCount);
    }

    /**
     * Every typed setter follows the same pattern: ensureSlot under the connection lock, then the
     * matching ParamSet method, which picks or replaces the column object for that index.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setNull2(parameterIndex, sqlType);
        }
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setBoolean2(parameterIndex, x);
        }
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setByte2(parameterIndex, x);
        }
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setShort2(parameterIndex, x);
        }
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setInt2(parameterIndex, x);
        }
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setLong2(parameterIndex, x);
        }
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setFloat2(parameterIndex, x);
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setDouble2(parameterIndex, x);
        }
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setBigDecimal2(parameterIndex, x);
        }
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setString2(parameterIndex, x);
        }
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setBytes2(parameterIndex, x);
        }
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setDate2(parameterIndex, x);
        }
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setTime2(parameterIndex, x);
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setTimestamp2(parameterIndex, x);
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setAsciiStream2(parameterIndex, x, length);
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setBinaryStream2(parameterIndex, x, length);
        }
    }

    public void setCharacterStream(int parameterIndex, Reader r, int length) throws SQLException {
        synchronized(connection) {
            ensureSlot();
            paramSets[batchCount].setCharacterStream2(parameterIndex, r, length);
        }
    }

    /**
     * Replaces only the set currently being filled, and only if one exists; closed batch entries
     * are untouched. Afterwards addBatch reports parameter 1 as not set until values are given
     * again.
     */
    public void clearParameters() throws SQLException {
        synchronized(connection) {
            checkOpen();
            // The length test covers the state right after addBatch has filled the array, when
            // batchCount equals its length and there is no slot to clear.
            if((paramSets.length > batchCount) && (paramSets[batchCount] != null))
                paramSets[batchCount] = new ParamSet(paramCount);
        }
    }

    /**
     * Sends the values of paramSets[0], or none if that slot was never created, and requires a
     * result set back. If none comes, AE_RESULTSET_EXPECTED is thrown after processReply has
     * already consumed the reply. The fetch size is applied before the result set is returned.
     */
    public ResultSet executeQuery() throws SQLException {
        synchronized(connection) {
            checkOpen();
            sendExecute(null, paramSets[0] == null ? null : paramSets[0].getValues(), (byte) 1);
            processReply(true);
            if(resultSet == null) {
                throw new ADSException("The query did not return a result set.  Use execute or executeUpdate.",
                    null, ADSException.AE_RESULTSET_EXPECTED);
            }
            updateCount = NO_UPDATE_COUNT;
            resultSet.setFetchSize(fetchSize);
            return resultSet;
        }
    }

    /**
     * Shared by executeUpdate and executeBatch. A read-only connection is refused before anything
     * is sent. If the server returns a result set, it is closed before the exception is thrown, so
     * no rows stay open on the statement.
     */
    private int executeUpdateAt(int index) throws SQLException {
        if(connection.isReadOnly())
            throw new ADSException("The connection is read/only.", null, ADSException.AE_CONNECTION_IS_READONLY);
        sendExecute(null, paramSets[index] == null ? null : paramSets[index].getValues(), (byte) 1);
        processReply(true);
        if(resultSet != null) {
            resultSet.close();
            throw new ADSException("The update query returned a result set.", null, ADSException.AE_RESULTSET_NOTEXPECTED);
        }
        return updateCount;
    }

    /**
     * Runs the set being filled (index batchCount), not a closed batch entry. The count is
     * captured before updateCount is reset.
     */
    public int executeUpdate() throws SQLException {
        synchronized(connection) {
            checkOpen();
            int upd = executeUpdateAt(batchCount);
            updateCount = NO_UPDATE_COUNT;
            return upd;
        }
    }

    /**
     * Returns true with resultSet ready and updateCount cleared. Otherwise it returns false and
     * leaves updateCount as processReply set it.
     */
    private boolean executeAt(int index) throws SQLException {
        sendExecute(null, paramSets[index] == null ? null : paramSets[index].getValues(), (byte) 1);
        processReply(true);
        if (resultSet != null) {
            updateCount = NO_UPDATE_COUNT;
            resultSet.setFetchSize(fetchSize);
            return true;
        } else
            return false;
    }

    /**
     * Like executeUpdate, this uses the set at index batchCount.
     */
    public boolean execute() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return executeAt(batchCount);
        }
    }

    /**
     * Runs entries 0 to batchCount-1 in order. A failing entry is marked EXECUTE_FAILED and the
     * loop goes on with the next one. After the loop the batch is cleared, then one
     * BatchUpdateException is thrown that carries all counts.
     */
    public int[] executeBatch() throws SQLException {
        synchronized(connection) {
            checkOpen();
            // When column descriptors exist, the batch is refused before any entry runs, and the
            // exception carries an empty counts array.
            if(columns != null)
                throw new BatchUpdateException("Batch execution cannot return result set.", new int[0]);
            boolean error = false;
            String msg = "";
            int[] upds = new int[batchCount];
            for(int i = 0; i< batchCount; i++) {
                try {
                    upds[i] = executeUpdateAt(i);
                } catch(ADSException ex) {
                    upds[i] = Statement.EXECUTE_FAILED;
                    error = true;
                    // msg is replaced on each failure, so the thrown text describes only the last
                    // failing entry. For example, entry index 2 failing with "bad value" gives
                    // "[3] <bad value>", and an empty message becomes "<Failed.>".
                    msg = "[" + Integer.toString(i + 1) +"] <";
                    if((ex.getMessage() != null) &&
                        (ex.getMessage().length() != 0))
                        msg += ex.getMessage();
                    else
                        msg += "Failed.";
                    msg += ">";
                }
            }
            // The batch is cleared before the exception is thrown, so after a failure the caller
            // must add the entries again to rerun them.
            clearBatch();
            if(error)
                throw new BatchUpdateException(msg, upds);
            return upds;
        }
    }

    /**
     * Closes the current set and moves batchCount on. The next setter call creates a fresh, empty
     * set, so values do not carry over and every parameter must be set again for each entry. A
     * parameter given through setNull counts as set, because it holds a column object marked null.
     */
    public void addBatch() throws SQLException {
        synchronized(connection) {
            checkOpen();
            if(paramSets[batchCount] == null)
                throw new ADSException("Parameters has not been set.", null, ADSException.AE_PARAMETER_NOT_SET);
            for(int i = 0; i < paramCount; i++)
                if(paramSets[batchCount].getValues()[i] == null)
                    throw new ADSException("Parameter " + String.valueOf(i + 1) + " was not set.",
                        null, ADSException.AE_PARAMETER_NOT_SET);
            batchCount++;
        }
    }

    /**
     * Drops every set, including one partly filled at batchCount, and returns the array to a
     * single slot.
     */
    public void clearBatch() throws SQLException {
        synchronized(connection) {
            checkOpen();
            batchCount = 0;
            paramSets = new ParamSet[1];
        }
    }

    /**
     * Returns null when there are no column descriptors. The metadata object wraps the columns
     * array itself rather than a copy.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        synchronized(connection) {
            checkOpen();
            if(metaData == null && columns != null)
                metaData = new ADSResultSetMetaData(columns);
            return metaData;
        }
    }



    /**
     * These SQL-text overloads each raise AE_ILLEGAL_OPERATION; SQL for this statement is taken
     * only by the constructor.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
         throw new ADSException("Method not supported with PreparedStatement.",
            null, ADSException.AE_ILLEGAL_OPERATION);
    }

    public int executeUpdate(String sql) throws SQLException {
        throw new ADSException("Method not supported with PreparedStatement.",
            null, ADSException.AE_ILLEGAL_OPERATION);
    }

    public boolean execute(String sql) throws SQLException {
        throw new ADSException("Method not supported with PreparedStatement.",
            null, ADSException.AE_ILLEGAL_OPERATION);
    }

    public void addBatch(String sql) throws SQLException {
        throw new ADSException("Method not supported with PreparedStatement.",
            null, ADSException.AE_ILLEGAL_OPERATION);
    }

    public void setCursorName(String name) throws SQLException {
        throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
    }

    /**
     * Sets the caller's Calendar to x, which changes that Calendar. It then passes
     * DateParts.toDate of the year, month and day read through that calendar's zone to setDate.
     */
    public void setDate(int parameterIndex, Date x,  Calendar cal) throws SQLException {
        cal.setTime(x);
        setDate(parameterIndex, DateParts.toDate(cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * The Calendar variants for time and timestamp, and the setters for the remaining JDBC types
     * below, raise AE_NOT_SUPPORTED.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
    }

    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
    }

    public void setRef(int i, Ref x) throws SQLException {
        throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
    }

    public void setBlob(int i, Blob x) throws SQLException {
        throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
    }

    public void setClob(int i, Clob x) throws SQLException {
        throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
    }

    public void setArray(int i, Array x) throws SQLException {
        throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
    }

    /**
     * targetSqlType and scale are ignored; the Java class of x alone chooses the setter.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        setObject(parameterIndex, x);
    }

  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        setObject(parameterIndex, x);
  }

  /**
   * Dispatches on the runtime class of x. A null goes to setNull with Types.OTHER, which
   * ParamSet.setNull2 has no case for, so it ends in AE_UNSUPPORTED_PARAMETER_TYPE. Blob, Clob and
   * Array reach setters that raise AE_NOT_SUPPORTED, and any unlisted class raises
   * AE_NOT_SUPPORTED too.
   */
  public void setObject( int parameterIndex, Object x ) throws SQLException {
    
    checkOpen();

    if ( x == null ) {
        setNull( parameterIndex, Types.OTHER);
    } else if ( x instanceof String) {
        setString( parameterIndex, (String) x );
    } else if ( x instanceof BigDecimal ) {
        setBigDecimal( parameterIndex, (BigDecimal) x );
    } else if ( x instanceof Short ) {
        setShort( parameterIndex, (Short) x );
    } else if ( x instanceof Integer ) {
        setInt( parameterIndex, (Integer) x );
    } else if ( x instanceof Long ) {
        setLong( parameterIndex, (Long) x );
    } else if ( x instanceof Float ) {
        setFloat( parameterIndex, (Float) x );
    } else if ( x instanceof Double ) {
        setDouble( parameterIndex, (Double) x );
    } else if ( x instanceof byte[] ) {
        setBytes( parameterIndex, (byte[]) x );
    } else if ( x instanceof Date ) {
        setDate( parameterIndex, (Date) x );
    } else if ( x instanceof Time ) {
        setTime( parameterIndex, (Time) x );
    } else if ( x instanceof Timestamp ) {
        setTimestamp( parameterIndex, (Timestamp) x );
    } else if ( x instanceof Boolean ) {
        setBoolean( parameterIndex, (Boolean) x );
    } else if ( x instanceof Byte ) {
        setByte( parameterIndex, (Byte) x );
    }  else if ( x instanceof Blob ) {
        setBlob( parameterIndex, (Blob) x );
    }  else if ( x instanceof Clob ) {
        setClob( parameterIndex, (Clob) x );
    }  else if ( x instanceof Array ) {
        setArray( parameterIndex, (Array) x );
    }         
    else {
        throw new ADSException("Can''t infer the SQL type to use.",
            null, ADSException.AE_NOT_SUPPORTED);
    }
    
}



    // Holds the parameter values of one batch entry.
    class ParamSet {

        /**
         * One column object per marker, with index 0 for parameter 1. A null entry means the
         * parameter was never set, which addBatch checks.
         */
        private ColumnBase[] values;

        ParamSet(int count) {
            values = new ColumnBase[count];
        }

        /**
         * Indexes are 1-based: with three markers, 1 to 3 pass, while 0 or 4 raise
         * AE_INVALID_PARAMETER_INDEX.
         */
        void checkIndex(int idx) throws SQLException {
            if(idx < 1 || idx > values.length)
                throw new ADSException("", null, ADSException.AE_INVALID_PARAMETER_INDEX);
        }

        /**
         * Returns the column for parameter idx. The existing object is reused only when its type
         * code equals colType; otherwise it is replaced by a new column of that type, which drops
         * the old value. The unicode flag matters only when a new string column is built, so an
         * existing string column is reused whatever flag it was created with.
         */
        private ColumnBase obtainColumn(int idx, int colType, boolean unicode) throws SQLException {
            checkIndex(idx);
            // For example, setInt followed by setString on the same index replaces the integer
            // column with a string column.
            if((values[idx - 1] == null) || (values[idx - 1].getType() != colType)) {
                // colType is the server's field type code
                switch(colType) {
                    case ADS_LOGICAL:
                        values[idx - 1] = new BooleanColumn("", (short) 2);
                        break;
                    case ADS_DATE:
                        values[idx - 1] = new DateColumn("", (short) 2);
                        break;
                    case ADS_STRING:
                        // String parameters are given Integer.MAX_VALUE as their length limit.
                        values[idx - 1] = new StringColumn("", (short) 2,
                            Integer.MAX_VALUE, true, false, unicode);
                        break;
                    case ADS_DOUBLE:
                        values[idx - 1] = new FloatingField("", (short) 2);
                        break;
                    case ADS_INTEGER:
                        values[idx - 1] = new IntColumn("", (short) 2);
                        break;
                    case ADS_SHORTINT:
                        values[idx - 1] = new ShortColumn("", (short) 2);
                        break;
                    case ADS_TIME:
                        values[idx - 1] = new TimeField("", (short) 2);
                        break;
                    case ADS_TIMESTAMP:
                        values[idx - 1] = new DateTimeColumn("", (short) 2);
                        break;
                    case ADS_RAW:
                        values[idx - 1] = new BinaryField("", (short) 2, 0);
                        break;
                    case ADS_MONEY:
                        values[idx - 1] = new DecimalColumn("", (short) 2);
                        break;
                    case ADS_LONGLONG:
                        values[idx - 1] = new LongField("", (short) 2);
                        break;
                    // Any type code without a case is an internal error.
                    default:
                        throw new ADSException("Unsupported parameter type: " + colType, null, ADSException.AE_INTERNAL_ERROR);
                }
            }
            return values[idx - 1];
        }

        /**
         * Non-unicode shortcut used by most setters. setString2 and setCharacterStream2 ask for a
         * unicode string column, and setAsciiStream2 asks for a non-unicode one directly.
         */
        private ColumnBase getColumn(int idx, int colType) throws SQLException {
           return obtainColumn(idx, colType, false);
        }

        /**
         * Set a column to null based on the parameter type.
         *
         * @param idx 1 based index for the column
         * @param  sqlType the parameter's type
         */
        void setNull2(int idx, int sqlType) throws SQLException {
            // setNull () works differently.  Here we set the flag for the
            // value of the column.
            ColumnBase col;
            // JDBC types map onto the same column types the value setters use. TINYINT, SMALLINT
            // and INTEGER share an integer column, and NUMERIC and DECIMAL become string columns,
            // as in setBigDecimal2. A type without a case, such as OTHER, raises
            // AE_UNSUPPORTED_PARAMETER_TYPE.
            switch (sqlType) {
                case Types.BIT:
                    col = getColumn(idx, ADS_LOGICAL);
                    break;
                case Types.TINYINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                    col = getColumn(idx, ADS_INTEGER);
                    break;
                case Types.BIGINT:
                    col = getColumn(idx, ADS_LONGLONG);
                    break;
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.BLOB:
                    col = getColumn(idx, ADS_RAW);
                    break;
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.VARCHAR:
                case Types.CLOB:
                    col = getColumn(idx, ADS_STRING);
                    break;
                case Types.FLOAT:
                case Types.DOUBLE:
                    col = getColumn(idx, ADS_DOUBLE);
                    break;
                case Types.DATE:
                    col = getColumn(idx, ADS_DATE);
                    break;
                case Types.TIME:
                    col = getColumn(idx, ADS_TIME);
                    break;
                case Types.TIMESTAMP:
                    col = getColumn(idx, ADS_TIMESTAMP);
                    break;
                default:
                    throw new ADSException("Unsupported parameter type: " + sqlType, null, ADSException.AE_UNSUPPORTED_PARAMETER_TYPE);
            }
            // The column object stays in values, so addBatch treats the parameter as set.
            col.setNull();
        }
        void setBoolean2(int idx, boolean x) throws SQLException {
            getColumn(idx, ADS_LOGICAL).setBoolean(x);
        }
        void setByte2(int idx, byte x) throws SQLException {
            // byte is an integer
            getColumn(idx, ADS_INTEGER).setByte(x);
        }
        /**
         * Short values also go to an integer column rather than ADS_SHORTINT.
         */
        void setShort2(int idx, short x) throws SQLException {
            getColumn(idx, ADS_INTEGER).setShort(x);
        }
        void setInt2(int idx, int x) throws SQLException {
            getColumn(idx, ADS_INTEGER).setInt(x);
        }
        void setLong2(int idx, long x) throws SQLException {
            getColumn(idx, ADS_LONGLONG).setLong(x);
        }
        /**
         * Floats are held in the double column type.
         */
        void setFloat2(int idx, float x) throws SQLException {
            getColumn(idx, ADS_DOUBLE).setFloat(x);
        }
        void setDouble2(int idx, double x) throws SQLException {
            getColumn(idx, ADS_DOUBLE).setDouble(x);
        }
        /**
         * Decimals travel as a string column, matching the NUMERIC and DECIMAL cases of setNull2.
         */
        void setBigDecimal2(int idx, BigDecimal x) throws SQLException {
            getColumn(idx, ADS_STRING).setDecimal(x);
        }
        void setString2(int idx, String x) throws SQLException {
            obtainColumn(idx, ADS_STRING, true).setString(x);
        }
        /**
         * This cast and those in the stream setters hold because obtainColumn builds a BinaryField
         * for ADS_RAW and a StringColumn for ADS_STRING.
         */
        void setBytes2(int idx, byte[] x) throws SQLException {
            ((BinaryField) getColumn(idx, ADS_RAW)).setBytes3(x);
        }
        void setDate2(int idx, Date x) throws SQLException {
            getColumn(idx, ADS_DATE).setDate(x);
        }
        void setTime2(int idx, Time x) throws SQLException {
            getColumn(idx, ADS_TIME).setTime(x);
        }
        void setTimestamp2(int idx, Timestamp x) throws SQLException {
            getColumn(idx, ADS_TIMESTAMP).setTimestamp(x);
        }
        void setAsciiStream2(int parameterIndex, InputStream x, int length) throws SQLException {
            ((StringColumn) obtainColumn(parameterIndex, ADS_STRING, false)).setAsciiStream(x, length);
        }
        void setBinaryStream2(int parameterIndex, InputStream x, int length) throws SQLException {
            ((BinaryField) getColumn(parameterIndex, ADS_RAW)).setStream(x, length);
        }
        void setCharacterStream2(int parameterIndex, Reader r, int length) throws SQLException {
            ((StringColumn) obtainColumn(parameterIndex, ADS_STRING, true)).setCharacterStream(r, length);
        }

        /**
         * Returns the live array, which the execute methods hand to sendExecute directly.
         */
        ColumnBase[] getValues() { return values; }
    }
}

/*
 * Implements a JDBC Statement over a binary request/reply protocol with a database server.
 * executeQuery, executeUpdate and execute each lock the connection object, call sendExecute to
 * write the request, then call processReply to read the reply. A reply either yields an
 * ADSResultSet built from column descriptors or yields an update count. The statement shares
 * mutable state across calls: the current resultSet, the one-shot updateCount, the cached columns
 * and the server statementHandle. Each reply overwrites statementHandle, later requests send it
 * back, and close frees it on the server.
 */
package com.torvilin.jdbc.advantage;

import java.io.UnsupportedEncodingException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Holds at most one open result set; every new request closes the previous one first, so a caller
 * must finish reading a result set before executing again on the same statement.
 */
class ADSStmt implements Statement
{
   /**
    * Rows cached per fetch by default. The column type codes matched in readColumnDescriptors
    * follow.
    */
   static final int DEFAULT_NUMBER_OF_CACHED_ROWS = 10;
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
   static final int ADS_NCHAR = 26;
   static final int ADS_NVARCHAR = 27;
   static final int ADS_NMEMO = 28;


   /**
    * Reply type codes, read as the byte after the error code in processReply and readReply; 20 and
    * 21 are select replies that also force the column descriptors to be read again.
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
   static final int SQL_RCV_SELECT_LIVE_NEW_COLUMNS = 20;
   static final int SQL_RCV_SELECT_READ_ONLY_NEW_COLUMNS = 21;

   static final int SQL_NO_ORDER_BY = 0;
   static final int SQL_ORDER_BY_EXPR = 1;
   static final int SQL_ORDER_BY_EXPR_DESCEND = 2;
   static final int SQL_ORDER_BY_INDEX_FILE = 3;
   /**
    * Structure type byte that opens a reply body; processReply, readColumnDescriptors and
    * throwServerError each check it before reading further.
    */
   static final int PR_RCV_TC_STRUCT_TYPE_CURSOR = 1;
   static final int PR_RCV_TC_STRUCT_TYPE_DML = 2;
   static final int PR_RCV_TC_STRUCT_TYPE_PARAM = 3;
   static final int PR_RCV_TC_STRUCT_TYPE_STATE = 4;
   static final int PR_RCV_TC_STRUCT_TYPE_CURSOR_WCP = 5;

   /**
    * -1 marks that no update count is pending; getUpdateCount and executeUpdate put it back after
    * handing a count out, so a count can be read only once.
    */
   static final int NO_UPDATE_COUNT = -1;
   static final int STATE_0 = 0;
   /**
    * Every synchronized block in this class locks this object, so statements sharing one
    * connection never interleave their requests and replies on it.
    */
   ADSConnection connection = null;
   int resultSetType = 0;
   int resultSetConcurrency = 0;
   SQLWarning warnings = null;
   int maxFieldSize = 0;
   int maxRows = 0;
   int queryTimeout = 0;
   int fetchDirection = ResultSet.FETCH_UNKNOWN;
   int fetchSize = 0;
   /**
    * processReply sets this to 0 before reading, so a reply with no count structure leaves 0
    * rather than -1.
    */
   int updateCount = NO_UPDATE_COUNT;
   /**
    * Second integer of the DML reply structure; it is reset to 0 before each request and before
    * each reply is read.
    */
   int replyRowCount = 0;
   ADSResultSet resultSet = null;
   /**
    * 0 means no server-side statement exists yet; every reply overwrites it, and freeServerHandle
    * sends it back to the server and then resets it to 0.
    */
   int statementHandle = 0;
   /**
    * Cached column descriptors; processReply reads new ones only while this is null, and the
    * execute methods null it before sending.
    */
   ColumnBase[] columns = null;
   /**
    * Taken from the cursor structure header in readColumnDescriptors and handed unchanged to each
    * new ADSResultSet.
    */
   short cursorOptions;
   private boolean closeOnCompletion = false;
   private boolean closed = false;
   /**
    * Grows by doubling in addBatch; batchSize counts the slots in use, and entries beyond it are
    * unused.
    */
   private String[] batchSqls = null;
   private int batchSize = 0;
   private int reserved;

   /**
    * Accepts only the JDBC scroll types 1003–1005 and concurrencies 1007/1008.
    */
   ADSStmt(ADSConnection connection, int resultSetType, int resultSetConcurrency) throws SQLException {
      if (resultSetType != ResultSet.TYPE_FORWARD_ONLY &&
            resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE &&
            resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE) {
         throw new ADSException("Invalid resultSetType.", null, ADSException.AE_INVALID_RESULT_SET_TYPE);
      }

      if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY && resultSetConcurrency != ResultSet.CONCUR_UPDATABLE) {
         throw new ADSException("Invalid resultSetConcurrency.", null, ADSException.AE_INVALID_CONCUR_TYPE);
      } else {
         // The fields are assigned only after both checks pass, so a rejected construction leaves
         // no half-built statement.
         this.connection = connection;
         this.resultSetType = resultSetType;
         this.resultSetConcurrency = resultSetConcurrency;
      }
   }

   /**
    * Closes a statement that is still open when the object is collected, swallowing any
    * SQLException, and always drops the connection reference afterwards.
    */
   protected void finalize() {
      try {
         synchronized(this.connection) {
            try {
               if(!closed)
                  this.close();

            } catch (SQLException ignored) {
               ;
            }
         }
      } finally {
         this.connection = null;
      }

   }

   /**
    * Called first inside the connection lock by the public accessors and execute methods; the
    * exception carries an empty message and only the error code tells the cause.
    */
   void checkOpen() throws SQLException {
      if(this.closed) {
         throw new ADSException("", null, ADSException.AE_STATEMENT_CLOSED);
      }
   }

   int getHandle() {
      return this.statementHandle;
   }

   /**
    * Null or empty SQL is rejected before the lock is taken; flag 1 is written into the final
    * request of sendExecute.
    */
   public ResultSet executeQuery(String sql) throws SQLException {
      if(sql != null && sql.length() != 0) {
         synchronized(this.connection) {
            this.checkOpen();
            this.columns = null;
            this.sendExecute(sql, null, (byte)1);
            this.processReply(true);
            // A reply that carried only a count leaves resultSet null, and that case is reported
            // as an error instead of being returned.
            if(this.resultSet == null) {
               throw new ADSException("The query did not return a result set.  Use execute or executeUpdate.", null, ADSException.AE_RESULTSET_EXPECTED);
            } else {
               this.updateCount = NO_UPDATE_COUNT;
               // The statement's current fetch size is applied to each new result set.
               this.resultSet.setFetchSize(this.fetchSize);
               return this.resultSet;
            }
         }
      } else {
         throw new ADSException("There is no SQL statement.", null, ADSException.AE_UNSUPPORTED_STATEMENT);
      }
   }

   /**
    * The read-only check happens before anything is sent, so a read-only connection never receives
    * the request.
    */
   public int executeUpdate(String sql) throws SQLException {
      if(sql != null && sql.length() != 0) {
         synchronized(this.connection) {
            this.checkOpen();
            if(this.connection.isReadOnly()) {
               throw new ADSException("The connection is read/only.", null, ADSException.AE_CONNECTION_IS_READONLY);
            } else {
               this.columns = null;
               this.sendExecute(sql, null, (byte)1);
               this.processReply(true);
               // When a result set comes back, it is closed and the reference is cleared before
               // the exception is thrown, so no cursor is left open.
               if(this.resultSet != null) {
                  this.resultSet.close();
                  this.resultSet = null;
                  throw new ADSException("The update query returned a result set.", null, ADSException.AE_RESULTSET_NOTEXPECTED);
               } else {
                  // The count is handed out once; resetting to -1 makes a later getUpdateCount
                  // return -1.
                  int count = this.updateCount;
                  this.updateCount = NO_UPDATE_COUNT;
                  return count;
               }
            }
         }
      } else {
         throw new ADSException("There is no SQL statement.", null, ADSException.AE_UNSUPPORTED_STATEMENT);
      }
   }

   /**
    * Returns false for a count reply and leaves updateCount in place for getUpdateCount;
    * executeBatch depends on this.
    */
   public boolean execute(String sql) throws SQLException {
      if(sql != null && sql.length() != 0) {
         synchronized(this.connection) {
            this.checkOpen();
            this.columns = null;
            this.sendExecute(sql, null, (byte)1);
            this.processReply(true);
            if(this.resultSet != null) {
               this.updateCount = NO_UPDATE_COUNT;
               this.resultSet.setFetchSize(this.fetchSize);
               return true;
            } else {
               return false;
            }
         }
      } else {
         throw new ADSException("There is no SQL statement.", null, ADSException.AE_UNSUPPORTED_STATEMENT);
      }
   }

   /**
    * Clears the statement's reference to its current result set; when enableCloseOnCompletion has
    * been called, the statement then closes itself as well.
    */
   void resultSetClosed(ADSResultSet rs) throws SQLException {
      this.resultSet = null;
      if(this.closeOnCompletion) {
         this.close();
      }

   }

   void enableCloseOnCompletion() {
      this.closeOnCompletion = true;
   }

   /**
    * Writes one request, or several when parameters are given: the SQL text and the parameter
    * cells are alternative bodies, chosen by whether sql is null. Before the first request, any
    * open result set is closed and both counters are reset. Each pass of the loop builds one chunk
    * of parameters, sends it, and reads an intermediate reply unless the chunk is the last one.
    * The reply to the final chunk is left for the caller's processReply.
    */
   void sendExecute(String sql, ColumnBase[] params, byte flag) throws SQLException {
      if(this.resultSet != null) {
         this.resultSet.close();
         this.resultSet = null;
      }

      this.updateCount = NO_UPDATE_COUNT;
      this.replyRowCount = 0;
      int startIndex = 0;
      int paramsLen;
      if(params == null) {
         paramsLen = 0;
      } else {
         paramsLen = params.length;
      }

      AdsConnection conn = this.connection.getHandle();
      boolean finished = false;

      // Parameters that do not fit in one request are sent in several chunks;
      // every chunk but the last is acknowledged before the next one is sent.
      while(!finished) {
         byte[] sqlBytes = null;
         int messageSize = 0;
         // 18 is the header size that freeServerHandle also passes to sendShortRequest; 12 covers
         // the three ints written after the header (-1, maxFieldSize and maxRows).
         messageSize = messageSize + 18 + 12;
         int endIndex = 0;
         if(sql != null) {
            try {
               sqlBytes = sql.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
               throw new ADSException(e.getMessage(), null, ADSException.AE_CONVERSION_ERROR);
            }

            // The extra byte is the zero terminator written after the SQL bytes.
            messageSize += sqlBytes.length + 1;
         } else {
            // Accounts for the single zero byte written before the parameter headers.
            ++messageSize;
            // The size is tested before each cell is added, so a chunk can run past 65534 by its
            // last cell and always holds at least one remaining parameter. Example: at 60000 with
            // cells of 10000, one cell is added (70000), the test fails, and endIndex is
            // startIndex + 1.
            for(endIndex = startIndex; endIndex < paramsLen && messageSize <= 65534; ++endIndex) {
               // A null slot means the caller never bound that parameter; the message gives its
               // 1-based position.
               if(params[endIndex] == null) {
                  throw new ADSException("Parameter " + String.valueOf(endIndex + 1) + " was not set.", null, ADSException.AE_PARAMETER_NOT_SET);
               }

               messageSize += params[endIndex].getCellSize();
            }
         }

         // A chunk that leaves parameters unsent omits the -1 int, so its size drops by 4.
         if(endIndex != paramsLen) {
            finished = false;
            messageSize -= 4;
         } else {
            finished = true;
         }


         // The timeout is stored in seconds and sent in milliseconds; 30 becomes 30000.
         conn.sendRequest(messageSize, this.queryTimeout*1000);

         // Command byte 80 also opens the free request in freeServerHandle.
         conn.writeByte((byte)80);
         conn.writeShort((short)0);
         // Non-final chunks send 0 in place of the caller's flag, so only the final chunk carries
         // it.
         if(!finished) {
            conn.writeByte((byte)0);
         } else {
            conn.writeByte(flag);
         }

         // 0 on the first request; later requests reuse the handle that the last reply returned.
         conn.writeInt(this.statementHandle);
         conn.writeByte((byte)this.connection.getTableType());
         conn.writeShort((short)0);
         // Number of parameters carried in this chunk only, not the total.
         conn.writeShort((short)(endIndex - startIndex));
         // Base value 144 with optional bits added: 1 when the lock type is 0, 4 when deleted rows
         // are shown, and 32 on the first chunk of a parameterized request that reuses a server
         // handle. Example: lock type 0 with deleted rows shown gives 149.
         int options = 144;
         if(this.connection.getLockType() == 0) {
            options |= 1;
         }

         if(this.connection.isShowDeleted()) {
            options |= 4;
         }

         if(startIndex == 0 && params != null && this.statementHandle != 0) {
            options |= 32;
         }

         conn.writeByte((byte)options);
         // Base 4, plus 1 when the connection is read-only or read-only concurrency was requested,
         // plus 2 for forward-only; a forward-only read-only statement sends 7.
         int cursorFlags = 4;
         if(this.connection.isReadOnly() || this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
            cursorFlags |= 1;
         }

         if(this.resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            cursorFlags |= 2;
         }
         conn.writeShort((short)cursorFlags);
         conn.padToHeaderSize();
         // Written only on the final chunk; this is the int that the size calculation removes for
         // non-final chunks.
         if(finished) {
            conn.writeInt(-1);
         }

         conn.writeInt(this.maxFieldSize);
         conn.writeInt(this.maxRows);
         if(sqlBytes != null) {
            conn.writeBytes(sqlBytes, sqlBytes.length);
            conn.writeByte((byte)0);
            // With SQL text and no parameters, finished is already true, so continue ends the loop
            // without reading a reply.
            continue;
         } else {
            conn.writeByte((byte)0);

            int i;
            // All headers of the chunk precede all bodies, and each header receives the
            // parameter's 1-based position.
            for(i = startIndex; i < endIndex; ++i) {
               params[i].writeHeader(conn, i + 1);
            }

            for(i = startIndex; i < endIndex; ++i) {
               params[i].writeBody(conn);
            }
         }

         startIndex = endIndex;
         // An intermediate chunk must be acknowledged through readReply before the next one is
         // written.
         if(!finished) {
            this.readReply();
         }
      }

   }

   /**
    * Does nothing when no server handle exists. Otherwise it closes any result set, sends an
    * 18-byte request with flag 2 and option 16 for the handle, and reads the reply without
    * allowing a result set. The finally block zeroes the handle even when the reply reports an
    * error.
    */
   private void freeServerHandle() throws SQLException {
      synchronized(this.connection) {
         if(this.statementHandle == 0) {
            return;
         }
         if(this.resultSet != null) {
            this.resultSet.close();
            this.resultSet = null;
         }
         this.updateCount = NO_UPDATE_COUNT;
         this.replyRowCount = 0;
         try {
            AdsConnection conn = this.connection.getHandle();
            conn.sendShortRequest(18);
            conn.writeByte((byte)80);
            conn.writeShort((short)0);
            conn.writeByte((byte)2);
            conn.writeInt(this.statementHandle);
            conn.writeByte((byte)0);
            conn.writeShort((short)0);
            conn.writeShort((short)0);
            conn.writeByte((byte)16);
            conn.padToHeaderSize();
            this.processReply(false);
         } finally {
            this.statementHandle = 0;
         }

      }
   }

   /**
    * Repeated calls return at once. The finally block marks the statement closed and unregisters
    * it from the connection even when closing the result set or freeing the handle throws.
    */
   public void close() throws java.sql.SQLException {
      synchronized(this.connection) {
         if(this.closed) {
            return;
         }

         try {
            if(this.resultSet != null) {
               this.resultSet.close();
               this.resultSet = null;
            }

            if(this.statementHandle != 0) {
               this.freeServerHandle();
            }
         } finally {
            this.closed = true;
            this.connection.removeStatement(this);
         }

      }
   }

   public int getMaxFieldSize() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         return this.maxFieldSize;
      }
   }

   public void setMaxFieldSize(int size) throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         // Negative sizes are rejected; the value is sent as-is in every later request.
         if(size < 0) {
            throw new ADSException("Maximum field size cannot be less than 0.", null, ADSException.AE_INVALID_OPTION);
         } else {
            this.maxFieldSize = size;
         }
      }
   }

   public int getMaxRows() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         return this.maxRows;
      }
   }

   public void setMaxRows(int rows) throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         if(rows < 0) {
            throw new ADSException("Maximum rows cannot be less than 0.", null, ADSException.AE_INVALID_OPTION);
         } else {
            // Sent in every later request, and also used as the upper bound checked by
            // setFetchSize.
            this.maxRows = rows;
         }
      }
   }

   /**
    * The flag is ignored; SQL text is sent unchanged.
    */
   public void setEscapeProcessing(boolean enable) throws SQLException {
      ;
   }

   public int getQueryTimeout() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         return this.queryTimeout;
      }
   }

   public void setQueryTimeout(int seconds) throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         // Stored in seconds and converted to milliseconds in sendExecute.
         if(seconds < 0) {
            throw new ADSException("Query timeout cannot be less than 0.", null, ADSException.AE_INVALID_OPTION);
         } else {
            this.queryTimeout = seconds;
         }
      }
   }

   /**
    * Takes no connection lock, so it does not wait behind an execute that is holding the lock.
    */
   public void cancel() throws SQLException {
      this.connection.getHandle().markCancelled();

   }

   /**
    * Also unlocked; progress is enabled on the handle only while processReply is waiting for a
    * reply that may hold a result set.
    */
   public int getProgressInfo() throws SQLException {
      return this.connection.getHandle().getProgress();
   }

   public SQLWarning getWarnings() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         return this.warnings;
      }
   }

   public void clearWarnings() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         this.warnings = null;
      }
   }

   public void setCursorName(String name) throws SQLException {
      ;
   }

   public ResultSet getResultSet() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         return this.resultSet;
      }
   }

   public int getUpdateCount() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         // A one-shot read: a second call returns -1 until another request produces a count.
         int count = this.updateCount;
         this.updateCount = NO_UPDATE_COUNT;
         return count;
      }
   }

   /**
    * Each execution produces at most one result, so this closes the current result set and always
    * returns false.
    */
   public boolean getMoreResults() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         if(this.resultSet != null) {
            this.resultSet.close();
            this.resultSet = null;
         }

         return false;
      }
   }

   public void setFetchDirection(int direction) throws SQLException {
      // The direction is validated before the lock is taken; it is stored on the statement only
      // and is not passed to the result set in this class.
      if(direction != ResultSet.FETCH_FORWARD &&
            direction != ResultSet.FETCH_REVERSE &&
            direction != ResultSet.FETCH_UNKNOWN) {
         throw new ADSException("Invalid fetch direction.", null, ADSException.AE_INVALID_OPTION);
      } else {
         synchronized(this.connection) {
            this.checkOpen();
            this.fetchDirection = direction;
         }

      }
   }

   public int getFetchDirection() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         return this.fetchDirection;
      }
   }

   public void setFetchSize(int size) throws SQLException {
      if(size < 0) {
         throw new ADSException("Fetch size cannot be negative.", null, ADSException.AE_INVALID_OPTION);
      } else if(this.maxRows > 0 && size > this.maxRows) {
         throw new ADSException("Fetch size cannot exceed maximum rows.", null, ADSException.AE_INVALID_OPTION);
      } else {
         synchronized(this.connection) {
            this.checkOpen();
            this.fetchSize = size;
            // The new size also reaches the open result set, and future result sets receive it in
            // executeQuery and execute.
            if(this.resultSet != null) {
               this.resultSet.setFetchSize(size);
            }

         }
      }
   }

   public int getFetchSize() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         return this.fetchSize;
      }
   }

   public int getResultSetConcurrency() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         return this.resultSetConcurrency;
      }
   }

   public int getResultSetType() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         return this.resultSetType;
      }
   }

   public void addBatch(String sql) throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         int i;
         // The first add allocates 10 slots; the eleventh add doubles the array to 20 and copies
         // the old entries across.
         if(this.batchSqls == null) {
            this.batchSqls = new String[10];
         } else if(this.batchSqls.length <= this.batchSize) {
            String[] oldSqls = this.batchSqls;
            this.batchSqls = new String[oldSqls.length * 2];

            for(i = 0; i < oldSqls.length; ++i) {
               this.batchSqls[i] = oldSqls[i];
            }
         }

         this.batchSqls[this.batchSize] = new String(sql);
         ++this.batchSize;
      }
   }

   public void clearBatch() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         this.batchSqls = null;
         this.batchSize = 0;
      }
   }

   /**
    * Statements run one at a time through execute. One that returns a result set has that set
    * closed and is recorded as EXECUTE_FAILED (-3). A failing statement is also recorded as -3,
    * and the remaining statements still run. The batch is cleared once it has run.
    */
   public int[] executeBatch() throws SQLException {

      synchronized(this.connection) {
         this.checkOpen();
         boolean hasErrors = false;
         String errMsg = "";
         int[] updateCounts = new int[this.batchSize];

         for(int count = 0; count < this.batchSize; ++count) {
            try {
               // execute locks the same connection object again, which works because Java monitors
               // are reentrant for the thread that already holds them.
               if(this.execute(this.batchSqls[count])) {
                  this.resultSet.close();
                  updateCounts[count] = Statement.EXECUTE_FAILED;
                  hasErrors = true;
               } else {
                  // Reads the count that execute left behind after returning false.
                  updateCounts[count] = this.updateCount;
               }
            } catch (ADSException e) {
               // Only the last failure's message is kept. Example: if the second statement fails
               // with message X, errMsg becomes "[2] <X>".
               String msg = "[" + Integer.toString(count + 1) + "] <";
               String m;
               if(e.getMessage() == null || e.getMessage().length() == 0) {
                  m = msg + "Failed.";
               } else {
                  m = msg + e.getMessage();
               }

               msg = m + ">";
               hasErrors = true;
               errMsg = msg;
               updateCounts[count] = Statement.EXECUTE_FAILED;
            }
         }

         this.clearBatch();
         if(hasErrors) {
            // The reference comparison with "" is true exactly when a failure message was built,
            // because each built message is a new concatenated string. Failures caused by result
            // sets alone therefore produce an exception without a message.
            if(errMsg != "") {
               throw new BatchUpdateException(errMsg, updateCounts);
            } else {
               throw new BatchUpdateException(updateCounts);
            }
         } else {
            return updateCounts;
         }
      }
   }

   public Connection getConnection() throws SQLException {
      synchronized(this.connection) {
         this.checkOpen();
         return this.connection;
      }
   }

   /**
    * Reads a detail message only for SQL-category errors or state replies, and only when unread
    * data remains and the next byte is the state structure. In every other case the rest of the
    * reply is skipped. The method always throws, using errCode and a message that may be empty.
    */
   void throwServerError(int errCode, byte replyType) throws SQLException {
      String errorMsg = "";
      if(ADSException.getErrorCategory(errCode)==ADSException.ERR_AXS_SQL || replyType == SQL_RCV_SQL_STATE) {
         AdsConnection conn = this.connection.getHandle();
         if(conn.hasUnreadData()) {
            replyType = conn.readByte();
            if(replyType != PR_RCV_TC_STRUCT_TYPE_STATE) {
               conn.skipRemaining();
            } else {
               errorMsg = conn.readNullTerminatedString("ISO-8859-1");
            }
         } else {
            conn.skipRemaining();
         }
      } else {
         this.connection.getHandle().skipRemaining();
      }

      throw new ADSException(errorMsg, null, errCode);
   }

   /**
    * Reads the acknowledgement between parameter chunks and updates the handle from it; a server
    * error is thrown, and any reply type other than parameter-bound is treated as an internal
    * error.
    */
   void readReply() throws SQLException {
      AdsConnection conn = this.connection.getHandle();
      conn.readResponse(false);
      int errCode = conn.readInt();
      byte replyType = conn.readByte();
      this.statementHandle = conn.readInt();
      if(errCode != 0) {
         this.throwServerError(errCode, replyType);
      } else {
         switch(replyType) {
         case SQL_RCV_PARAMETER_BOUND:
            return;
         default:
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
         }
      }
   }

   /**
    * Walks to the end of the existing chain, so warnings are kept in the order they were added.
    */
   private void addWarning(SQLWarning warning) throws SQLException {
      if(this.warnings != null) {
         SQLWarning temp;
         for(temp = this.warnings; temp.getNextWarning() != null; temp = temp.getNextWarning()) {
            ;
         }

         temp.setNextWarning(warning);
      } else {
         this.warnings = warning;
      }

   }

   /**
    * Reads the reply header (error code, reply type, handle) and, when a result set is allowed,
    * parses the body. When allowResultSet is false, only the header is read and updateCount stays
    * 0. A data-truncated error code is not thrown; it becomes a warning only on a count reply.
    */
   void processReply(boolean allowResultSet) throws SQLException {

      this.updateCount = 0;
      this.replyRowCount = 0;
      this.resultSet = null;
      AdsConnection conn = this.connection.getHandle();

      try {
         if(allowResultSet) {
            // Progress requests are enabled only while waiting for a reply that may hold a result set. The
            // finally block turns it off even when reading fails.
            conn.setProgressEnabled(true);
         }

         conn.readResponse(false);
         int errCode = conn.readInt();
         byte replyType = conn.readByte();
         this.statementHandle = conn.readInt();
         if(errCode != 0 && errCode != ADSException.ERR_DATA_TRUNCATED) {
            this.throwServerError(errCode, replyType);
         }

         if(allowResultSet) {
            // The new-columns variants are turned into the plain select types after clearing
            // columns, which forces the descriptors to be read again.
            if(replyType == SQL_RCV_SELECT_LIVE_NEW_COLUMNS) {
               replyType = SQL_RCV_SELECT_LIVE;
               this.columns = null;
            } else if(replyType == SQL_RCV_SELECT_READ_ONLY_NEW_COLUMNS) {
               replyType = SQL_RCV_SELECT_READ_ONLY;
               this.columns = null;
            }

            switch(replyType) {
            case SQL_RCV_SELECT_LIVE:
            case SQL_RCV_SELECT_READ_ONLY:

               // The server returned a read-only cursor, so an updatable or scroll-sensitive
               // request is downgraded and a warning is recorded instead of an error.
               if(replyType == SQL_RCV_SELECT_READ_ONLY) {
                  if(this.resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
                     this.addWarning(new SQLWarning("Resultset is not updatable.", null, ADSException.AE_RESULTSET_NOT_UPDATABLE));
                  }

                  if(this.resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
                     this.addWarning(new SQLWarning("Resultset is not scroll sensitive."));
                  }
               }

               // When columns is still set from an earlier reply and the reply is not a
               // new-columns type, the cached descriptors are reused without reading any.
               if(this.columns == null) {
                  this.readColumnDescriptors();
               }

               this.resultSet = new ADSResultSet(this, this.connection, this.fetchSize, this.cursorOptions, this.columns);
               break;
            case SQL_RCV_QUERY_ALLOCATED:
            case SQL_RCV_QUERY_FREED:
            case SQL_RCV_PARAMETER_BOUND:
            case SQL_RCV_SQL_STATE:
            case SQL_RCV_SQL_PREPARED:
            case SQL_RCV_PREPARED_SELECT:
            case SQL_RCV_EXEC_PROC_WITH_OUTPUT:
            case 17:
            default:
               throw new ADSException("Unexpected reply type " + replyType + " from SQL execution.", null, ADSException.AE_INTERNAL_ERROR);
            // The count cases sit after the default throw because a switch matches by label, not
            // by position; this group falls through into the empty group below and leaves the
            // switch.
            case SQL_RCV_DML_EXECUTED:
            case SQL_RCV_DML_EXE_TRANS_BEGIN:
               int structType = conn.readByte();
               // A count reply must hold the DML structure: the update count and then a row
               // count.
               if(structType != PR_RCV_TC_STRUCT_TYPE_DML) {
                  throw new ADSException("Unexpected reply structure from SQL execution.", null, ADSException.AE_INTERNAL_ERROR);
               }

               this.updateCount = conn.readInt();
               this.replyRowCount = conn.readInt();
               if(errCode == ADSException.ERR_DATA_TRUNCATED) {
                  this.addWarning(new SQLWarning("Data truncated."));
               }
            // Replies that carry no count and no cursor leave updateCount at 0.
            case SQL_RCV_DDL_EXECUTED:
            case SQL_RCV_TRANSACTION_BEGIN:
            case SQL_RCV_TRANSACTION_COMMIT:
            case SQL_RCV_TRANSACTION_ROLLBACK:
            case SQL_RCV_SCRIPT_EXECUTED:

            }
         }

      } finally {
         conn.setProgressEnabled(false);
      }
   }

   /**
    * Reads the cursor structure: options, column count, and a code page that only the WCP variant
    * carries (otherwise 0). Then, for each column, it reads type, length, decimals, flags and name
    * length, followed by the name. Each type code selects a column class. Codes with no case,
    * including compact date and long-long, raise an internal error.
    */
   void readColumnDescriptors() throws SQLException {
      short type = 0;
      AdsConnection conn = this.connection.getHandle();
      byte structType = conn.readByte();
      if(structType != PR_RCV_TC_STRUCT_TYPE_CURSOR && structType != PR_RCV_TC_STRUCT_TYPE_CURSOR_WCP) {
         throw new ADSException("Unexpected reply structure from SQL execution. Expected structure type is PR_RCV_TC_STRUCT_TYPE_CURSOR_WCP! ", null, ADSException.AE_INTERNAL_ERROR);
      } else {
         this.cursorOptions = conn.readShort();
         short columnCount = conn.readShort();
         int codePage;
         if(structType == PR_RCV_TC_STRUCT_TYPE_CURSOR_WCP) {
            codePage = conn.readInt();
         } else {
            codePage = 0;
         }

         // A cursor structure with zero or a negative number of columns is rejected before any
         // array is allocated.
         if(columnCount <= 0) {
            throw new ADSException("Unexpected reply structure from SQL execution.", null, ADSException.AE_INTERNAL_ERROR);
         } else {
            CharsetSpec charsetSpec = new CharsetSpec(codePage);
            this.columns = new ColumnBase[columnCount];

            for(int i = 0; i < columnCount; ++i) {
               type = conn.readShort();
               short fieldLength = conn.readShort();
               short dec = conn.readShort();
               short flags = conn.readByte();
               // The flag byte is read signed, so it is shifted back to the 0–255 range; a byte of
               // -1 becomes 255.
               if(flags < 0) {
                  flags += 256;
               }

               short nameLength = conn.readShort();

               switch(type) {
               case ADS_LOGICAL:
                  this.columns[i] = new BooleanColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_NUMERIC:
                  this.columns[i] = new NumericColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, fieldLength, dec);
                  break;
               case ADS_DATE:
                  this.columns[i] = new DateColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_STRING:
                  this.columns[i] = new StringColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, fieldLength, charsetSpec);
                  break;
               case ADS_MEMO:
                  this.columns[i] = new MemoColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, charsetSpec);
                  break;
               case ADS_BINARY:
                  this.columns[i] = new BinaryColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_IMAGE:
                  this.columns[i] = new LongColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               // Varchar columns are built as MemoColumn, the same class used for memo columns.
               case ADS_VARCHAR:
                  this.columns[i] = new MemoColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, charsetSpec);
                  break;
               case ADS_DOUBLE:
                  this.columns[i] = new FloatingField(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_INTEGER:
                  this.columns[i] = new IntColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_SHORTINT:
                  this.columns[i] = new ShortColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_TIME:
                  this.columns[i] = new TimeField(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_TIMESTAMP:
                  this.columns[i] = new DateTimeColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_AUTOINC:
                  this.columns[i] = new AutoIncrementColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_RAW:
                  this.columns[i] = new BinaryField(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, fieldLength);
                  break;
               case ADS_CURDOUBLE:
                  this.columns[i] = new CurdoubleColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_MONEY:
                  this.columns[i] = new DecimalColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags);
                  break;
               case ADS_CISTRING:
                  this.columns[i] = new StringColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, fieldLength, false, false, charsetSpec);
                  break;
               case ADS_ROWVERSION:
                  this.columns[i] = new LongField(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, true);
                  break;
               case ADS_MODTIME:
                  this.columns[i] = new DateTimeColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, true);
                  break;
               case ADS_VARCHAR_FOX:
                  this.columns[i] = new StringColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, fieldLength, true, true, charsetSpec);
                  break;
               case ADS_VARBINARY_FOX:
                  this.columns[i] = new BinaryField(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, fieldLength, true);
                  break;
               // The national character types pass a boolean in place of the charset built from
               // the code page.
               case ADS_NCHAR:
                  this.columns[i] = new StringColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, fieldLength, true, false, true);
                  break;
               case ADS_NVARCHAR:
                  this.columns[i] = new StringColumn(conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, fieldLength, true, true, true);
                  break;
               case ADS_NMEMO:
                  this.columns[i] = new MemoColumn( conn.readStringOfLength(nameLength, "ISO-8859-1"), flags, true, charsetSpec);
                  break;
               default:
                  throw new ADSException("Unsupported column type: " + type, null, ADSException.AE_INTERNAL_ERROR);
               }
            }

         }
      }
   }
}

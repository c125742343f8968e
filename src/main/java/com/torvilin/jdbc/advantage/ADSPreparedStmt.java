/*
 * Implements a JDBC prepared statement that sends its SQL to the server for preparation once and
 * then runs it with parameter values held as driver column objects. The constructor sends the
 * prepare request, and processPrepareProtocol reads the reply, which fixes the parameter count
 * and, for selects, the cursor information. Setters fill the parameter set at slot miCurrParams of
 * a growable array; addBatch checks that set and moves on to the next slot. Each execute call
 * sends one set per server round trip through axExecuteSQL and processExecuteProtocol. The setters
 * and execute methods lock the owning connection, and the overloads that take SQL text or
 * unsupported JDBC types throw.
 */
package com.torvilin.jdbc.advantage;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

class ADSPreparedStmt extends ADSStmt implements PreparedStatement 
{

	/**
	 * Slots below miCurrParams hold sets queued by addBatch, and slot miCurrParams is the set the
	 * setters write to. The array starts at length 1, doubles in checkSet and goes back to length
	 * 1 in clearBatch.
	 */
	private ADSParams[] maParamSets = new ADSParams[1];  // array of parameter sets
	/**
	 * Taken from the prepare reply; while it is zero, every setter fails in checkSet.
	 */
	private int miParamCount = 0;                        // number of parameters
	/**
	 * Counts the sets queued by addBatch and so is also the index of the set being filled.
	 */
	private int miCurrParams = 0;						 // current parameter set

	/**
	 * Built lazily from maColumns on the first getMetaData call and then reused.
	 */
	private ADSResultSetMetaData mMetaData = null;

	ADSPreparedStmt(ADSConnection conn, String strSQL, int type, int concurr) throws SQLException
	{
		super(conn, type, concurr);

		// The prepare request must go out before processPrepareProtocol reads, because that method
		// consumes the server's answer to this exact request.
		axExecuteSQL(strSQL,null, ADSComm.SQL_OP_PREPARE_NOW);
		
		processPrepareProtocol();

		return;
	}

	/**
	 * Clears the results of any earlier run, then reads the reply fields in wire order: error
	 * code, reply type, query number. Reading them in any other order would misparse the stream.
	 */
	void processPrepareProtocol() throws SQLException
	{
		miRowsAffected = NO_UPDATE_COUNT;
		miAutoIncVal = 0;
		mResultSet = null;

		ADSComm comm = mOwner.getComm();

		comm.receiveFromServer(false);

		int error_code = comm.receiveInt();
		byte reply_type = comm.receiveByte();
		miQueryNumber = comm.receiveInt();

		// Only errors whose secondary code marks an SQL error carry a text structure; every other
		// error is thrown with an empty message and just the code.
		if (error_code != 0) {
		
			String message = "";

			if (ADSException.SecondaryCode(error_code) == ADSException.ERR_AXS_SQL) {

				byte info_type = comm.receiveByte();
		
				// the error text follows as a string
				if (info_type != PR_RCV_TC_STRUCT_TYPE_STATE)
				{
					ADSDebug.ASSERT(false);
				}
				else
				{
					message = comm.receiveString();
				}
			}

			throw new ADSException(message, null, error_code);
		}
				
		// Both accepted reply types carry a parameter structure followed by a short count. The
		// prepared-select reply also has cursor information after the count, which must be read
		// before the reply is finished.
		switch (reply_type) {
		case SQL_RCV_PREPARED_SELECT:
		case SQL_RCV_SQL_PREPARED: {

				byte info_type = comm.receiveByte();
				if (info_type != PR_RCV_TC_STRUCT_TYPE_PARAM)
					throw new ADSException("Unexpected reply structure from SQL prepare.", null, ADSException.AE_INTERNAL_ERROR);

				// No parameter set can exist yet, because preparation runs in the constructor
				// before any setter.
				ADSDebug.ASSERT(maParamSets[0] == null);
				miParamCount = comm.receiveShort();
			
				// this reply also carries cursor information
				if (reply_type == SQL_RCV_PREPARED_SELECT) {
					processCursorInfo();
				}
			}
			break;
		default:
			ADSDebug.ASSERT(false);
			throw new ADSException("Unexpected reply type " + reply_type + " from SQL execution.", null, ADSException.AE_INTERNAL_ERROR);
		}
	}

	/**
	 * Runs before every typed setter. It rejects a closed statement or one without parameters, and
	 * it makes sure slot miCurrParams exists and holds a set. For example, with an array of length
	 * 1 after one addBatch, miCurrParams is 1, so the array grows to 2 and slot 0 is copied; after
	 * a second addBatch it grows to 4.
	 */
	private void checkSet() throws SQLException
	{
		checkClosed();

		if (miParamCount == 0)
			throw new ADSException("Prepared statement requires no parameter.", null, ADSException.AE_INVALID_PARAMETER_INDEX);

		if (miCurrParams >= maParamSets.length) {
			ADSParams[] new_arr = new ADSParams[maParamSets.length * 2];	// double the array size
			for (int i = 0; i < miCurrParams; ++i)
				new_arr[i] = maParamSets[i];	// copy over
			maParamSets = new_arr;
		}

		ADSDebug.ASSERT(miCurrParams < maParamSets.length);
		// The set is created only when first written, so executing without any setter call sends
		// null parameters instead of an empty set.
		if (maParamSets[miCurrParams] == null)
			maParamSets[miCurrParams] = new ADSParams(miParamCount);
	}

	public void setNull(int index, int type) throws SQLException
	{
		// Locking the connection keeps setters, batching and execution on the same connection from
		// interleaving their changes to the parameter array across threads.
		synchronized(mOwner)
		{
			checkSet();
			// Goes through checkSet first, so the index stays valid even after addBatch has moved
			// past the end of the array.
			maParamSets[miCurrParams].setNull(index, type);
		}
	}

	public void setBoolean(int index, boolean param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setBoolean(index, param);
		}
	}

	public void setByte(int index, byte param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setByte(index, param);
		}
	}

	public void setShort(int index, short param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setShort(index, param);
		}
	}

	public void setInt(int index, int param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setInt(index, param);
		}
	}

	public void setLong(int index, long param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setLong(index, param);
		}
	}

	public void setFloat(int index, float param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setFloat(index, param);
		}
	}

	public void setDouble(int index, double param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setDouble(index, param);
		}
	}

	public void setBigDecimal(int index, BigDecimal param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setBigDecimal(index, param);
		}
	}

	public void setString(int index, String param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setString(index, param);
		}
	}

	public void setBytes(int index, byte[] param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setBytes(index, param);
		}
	}

	public void setDate(int index, Date param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setDate(index, param);
		}
	}

	public void setTime(int index, Time param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setTime(index, param);
		}
	}

	public void setTimestamp(int index, Timestamp param) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setTimestamp(index, param);
		}
	}

	/**
	 * Only these int-length stream overloads are supported; the long-length and no-length versions
	 * near the end of the class throw.
	 */
	public void setAsciiStream(int index, InputStream param, int len) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setAsciiStream(index, param, len);
		}
	}

	public void setBinaryStream(int index, InputStream param, int len) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setBinaryStream(index, param, len);
		}
	}

	public void setCharacterStream(int index, Reader param, int len) throws SQLException
	{
		synchronized(mOwner)
		{
			checkSet();
			maParamSets[miCurrParams].setCharacterStream(index, param, len);
		}
	}

	/**
	 * Replaces only the set being filled and leaves batched sets alone; if that slot was never
	 * allocated, there is nothing to clear and no object is created.
	 */
	public void clearParameters() throws SQLException
	{
		synchronized(mOwner)
		{
			checkClosed();
	
			// avoid reallocating objects
			if (maParamSets.length <= miCurrParams || maParamSets[miCurrParams] == null)
				return;

			maParamSets[miCurrParams] = new ADSParams(miParamCount);
		}
	}

	public ResultSet executeQuery() throws SQLException
	{
		synchronized(mOwner)
		{
			checkClosed();

			ADSDebug.ASSERT(maColumns != null);

			// Always sends set 0, or null when no parameter was ever set, and
			// processExecuteProtocol then decides whether mResultSet is filled.
			axExecuteSQL(null, (maParamSets[0] == null) ? null : maParamSets[0].getParams(), ADSComm.SQL_OP_EXECUTE);

			processExecuteProtocol(true);

			if (mResultSet == null)
				throw new ADSException("The query did not return a result set.  Use execute or executeUpdate.", null, ADSException.AE_RESULTSET_EXPECTED);

			// A query has no update count, so the marker value is restored after the result set is
			// confirmed.
			miRowsAffected = NO_UPDATE_COUNT;	// this is not defined for a query

			mResultSet.setFetchSize(miReadAhead);

			return mResultSet;
		}
	}

	/**
	 * Checks read-only before anything is sent, so nothing reaches the server on a read-only
	 * connection. The update count is read from miRowsAffected, which processExecuteProtocol
	 * fills.
	 */
	private int executeUpdateInternal(int iParamSetNumber) throws SQLException
	{
		if (mOwner.isReadOnly()) {
			throw new ADSException("The connection is read/only.", null, ADSException.AE_CONNECTION_IS_READONLY);
		}

		axExecuteSQL(null, (maParamSets[iParamSetNumber] == null) ? null : maParamSets[iParamSetNumber].getParams(), ADSComm.SQL_OP_EXECUTE);

		processExecuteProtocol(true);

		if (mResultSet != null) {
			mResultSet.close();

			// The assertion expects closing the result set to clear the statement's mResultSet
			// reference.
			ADSDebug.ASSERT(mResultSet == null);

			throw new ADSException("The update query returned a result set.", null, ADSException.AE_RESULTSET_NOTEXPECTED
				);
		}
		
		return miRowsAffected;
	}

	public int executeUpdate() throws SQLException
	{
		int iRows;
	
		synchronized(mOwner)
		{
			checkClosed();
			
			// Runs the set currently being filled; the count is captured before miRowsAffected is
			// reset to the marker.
			iRows = executeUpdateInternal(miCurrParams);

			miRowsAffected = NO_UPDATE_COUNT;
		}

		return iRows;
	}

	/**
	 * Returns true when the run produced a result set, with the fetch size applied and no update
	 * count; otherwise the update count left by processExecuteProtocol stays in miRowsAffected.
	 */
	private boolean executeInternal(int iParamSetNumber) throws SQLException
	{
		axExecuteSQL(null, (maParamSets[iParamSetNumber] == null) ? null : maParamSets[iParamSetNumber].getParams(), ADSComm.SQL_OP_EXECUTE);

		processExecuteProtocol(true);

		if (mResultSet != null)  {

			miRowsAffected = NO_UPDATE_COUNT;	// this is not defined for a query

			mResultSet.setFetchSize(miReadAhead);

			return true;
		}
		
		return false;
	}

	public boolean execute() throws SQLException
	{
		synchronized(mOwner)
		{	
			checkClosed();

			return executeInternal(miCurrParams);
		}
	}

	public int[] executeBatch() throws SQLException
	{
		synchronized(mOwner)
		{	
			checkClosed();

			// A statement prepared as a query has columns, so it is refused before any set runs.
			if (maColumns != null)
				throw new BatchUpdateException("Batch execution cannot return result set.", new int[0]);

			int[] updateCounts = new int[miCurrParams];
			boolean failed = false;
			String failMsg = "";

			// Each queued set goes to the server on its own. A failing set is marked
			// EXECUTE_FAILED and the loop carries on, so later sets still run. failMsg is
			// overwritten each time, so if sets 2 and 4 fail, the exception text names only the
			// fourth, as "[4] <message>".
			for (int i = 0; i < miCurrParams; i++)
			{
				try
				{
					// TODO - this is not executed using a bulk operation
					updateCounts[i] = executeUpdateInternal(i);
				}
				catch (ADSException e)
				{
					updateCounts[i] = Statement.EXECUTE_FAILED;

					failMsg = "[" + Integer.toString(i+1) + "] <";
	
					String msgText = e.getMessage();
	
					if ((msgText != null) && (msgText != ""))
						failMsg += msgText;
					else
						failMsg += "Failed.";
	
					failMsg += ">";

					failed = true;
				}
			}

			// The sets that ran are dropped, so a later batch starts empty.
			clearBatch();

			if (failed)
				throw new BatchUpdateException(failMsg, updateCounts);
			else
				return updateCounts;
		}
	}

	public void addBatch() throws SQLException
	{
		synchronized(mOwner)
		{
			checkClosed();

			// Nothing was set since the last addBatch, or ever, so there is no set to queue.
			if (maParamSets[miCurrParams] == null)
				throw new ADSException("Parameters has not been set.", null, ADSException.AE_PARAMETER_NOT_SET);
			// Every placeholder must have a column object; for example, with two parameters and
			// only index 1 set, this throws "Parameter 2 was not set."
			for (int i = 0; i < miParamCount; i++) {
				if (maParamSets[miCurrParams].getParams()[i] == null) {
					throw new ADSException("Parameter " + String.valueOf(i + 1) + " was not set.", null, ADSException.AE_PARAMETER_NOT_SET);
				}
			}
			// Moving to the next slot leaves the checked set in the batch; the next setter call
			// makes checkSet allocate a fresh set there.
			miCurrParams++;
		}
	}

	/**
	 * Drops the queued sets and the one being filled, then starts again from a single empty slot.
	 */
	public void clearBatch() throws SQLException
	{
		synchronized(mOwner)
		{
			ADSDebug.logMethodCall(this, 0, "clearBatch",null);
			checkClosed();
			miCurrParams = 0;
			maParamSets = new ADSParams[1];
		}
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		synchronized(mOwner)
		{
			checkClosed();

			// Stays null for statements without columns, so the caller gets null rather than empty
			// metadata.
			if (mMetaData == null && maColumns != null)
				mMetaData = new ADSResultSetMetaData(maColumns);

			return mMetaData;
		}
	}

	public ResultSet executeQuery(String strSQL) throws SQLException
	{ 
		// The SQL text was fixed at preparation, so the overloads that take new SQL are refused.
		throw new ADSException("Method not supported with PreparedStatement.", null, ADSException.AE_ILLEGAL_OPERATION);
	}

	public int executeUpdate(String strSQL) throws SQLException
	{
		throw new ADSException("Method not supported with PreparedStatement.", null, ADSException.AE_ILLEGAL_OPERATION);
	}

	public boolean execute(String strSQL) throws SQLException
	{
		throw new ADSException("Method not supported with PreparedStatement.", null, ADSException.AE_ILLEGAL_OPERATION);
	}

	public void addBatch(String strSQL) throws SQLException
	{
		throw new ADSException("Method not supported with PreparedStatement.", null, ADSException.AE_ILLEGAL_OPERATION);
	}

	public void setCursorName(String strSQL) throws SQLException
	{
		throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		
		// Calendar.MONTH is zero-based, so a January date passes 0 to getDate; a null calendar
		// raises a NullPointerException here.
		cal.setTime(x);
		setDate(parameterIndex, 
				ADSDatePrimtive.getDate(cal.get(Calendar.YEAR), 
						cal.get(Calendar.MONTH), 
						cal.get(Calendar.DATE)));
	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		
		throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		
		throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
	
		throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		
		throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		
		throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
 
		throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		
		throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		
		throw new ADSException("", null, ADSException.AE_NOT_SUPPORTED);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scaleOrLength) throws SQLException {
		
		// Both targetSqlType and scaleOrLength are ignored; only the runtime class of x picks the
		// setter.
		setObject(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType)
	throws SQLException {
		
		setObject(parameterIndex, x);
	}
	  
	public void setObject(int parameterIndex, Object x) throws SQLException {
		
		checkClosed();
		
		// A null value goes to setNull with Types.OTHER, which ADSParams.setNull does not map, so
		// it ends in AE_UNSUPPORTED_PARAMETER_TYPE.
		if (x == null) {
			setNull(parameterIndex, Types.OTHER);
		} else if (x instanceof String) {
			setString(parameterIndex, (String)x);
        } else if (x instanceof BigDecimal) {
			setBigDecimal(parameterIndex, (BigDecimal)x);
		} else if (x instanceof Short) {
			setShort(parameterIndex, ((Short)x).shortValue());
  		} else if (x instanceof Integer) {
			setInt(parameterIndex, ((Integer)x).intValue());
      	} else if (x instanceof Long) {
			setLong(parameterIndex, ((Long)x).longValue());
       	} else if (x instanceof Float) {
			setFloat(parameterIndex, ((Float)x).floatValue());
       	} else if (x instanceof Double) {
			setDouble(parameterIndex, ((Double)x).doubleValue());
       	} else if (x instanceof byte[]) {
			setBytes(parameterIndex, (byte[])x);
		} else if (x instanceof Date) {
			setDate(parameterIndex, (Date)x);
		} else if (x instanceof Time) {
			setTime(parameterIndex, (Time)x);
		} else if (x instanceof Timestamp) {
			setTimestamp(parameterIndex, (Timestamp)x);
		} else if (x instanceof Boolean) {
			setBoolean(parameterIndex, ((Boolean)x).booleanValue());
		} else if (x instanceof Byte) {
			setByte(parameterIndex, ((Byte)x).byteValue());
		} else if (x instanceof Blob) {
			setBlob(parameterIndex, (Blob)x);
		} else if (x instanceof Clob) {
			setClob(parameterIndex, (Clob)x);
		} else if (x instanceof Array) {
			setArray(parameterIndex, (Array)x);
		} else {
			throw new ADSException("Can''t infer the SQL type to use.", null, ADSException.AE_NOT_SUPPORTED);
		}
	}

//
// Inner class to implement Prepared statement parameters
//
	class ADSParams
	{
		/**
		 * One column per placeholder, stored at index - 1; a null slot means that parameter is
		 * still unset, which addBatch checks.
		 */
		private ADSColumn[] maParams;

		ADSParams(int param_count)
		{
			maParams = new ADSColumn[param_count];
		}

		void checkParamIdx(int index) throws SQLException
		{
			// Indexes are 1-based as in JDBC; with three parameters, both 0 and 4 are rejected.
			if (index < 1 || index > maParams.length) {
				throw new ADSException("", null, ADSException.AE_INVALID_PARAMETER_INDEX);
			}
		}

		// type is the driver's internal column type, not a java.sql.Types value
		private ADSColumn createParam(int index, int type) throws SQLException
		{
			// An existing column is reused when its kind matches. If the kind changes, for example
			// setInt then setString on index 1, the int column is replaced by a string column and
			// the old value is lost.
			checkParamIdx(index);

			// avoid reallocating objects
			if (maParams[index - 1] == null || maParams[index - 1].getType() != type) {
				
				switch (type){
				case ADSColumn.COLUMN_TYPE_BOOLEAN:		// boolean
					maParams[index - 1] = new ADSBooleanColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE);
					break;

				case ADSColumn.COLUMN_TYPE_STRING:		// string
					// length for params currently not limited
					maParams[index - 1] = new ADSStringColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE, Integer.MAX_VALUE);
					break;

				case ADSColumn.COLUMN_TYPE_DATE:		// date
					maParams[index - 1] = new ADSDateColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE);
					break;
	
				case ADSColumn.COLUMN_TYPE_TIME:	// time
					maParams[index - 1] = new ADSTimeColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE);
					break;
	
				case ADSColumn.COLUMN_TYPE_TIMESTAMP:	// timestamp
					maParams[index - 1] = new ADSTimestampColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE);
					break;
	
				case ADSColumn.COLUMN_TYPE_DOUBLE:	// double
					maParams[index - 1] = new ADSDoubleColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE);
					break;
	
				case ADSColumn.COLUMN_TYPE_INT:	// integer
					maParams[index - 1] = new ADSIntColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE);
					break;
	
				case ADSColumn.COLUMN_TYPE_LONG:	// long
					maParams[index - 1] = new ADSLongColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE);
					break;
	
				case ADSColumn.COLUMN_TYPE_SHORT:	// short
					maParams[index - 1] = new ADSShortColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE);
					break;

				case ADSColumn.COLUMN_TYPE_MONEY:	// money
					maParams[index - 1] = new ADSMoneyColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE);
					break;

				case ADSColumn.COLUMN_TYPE_BYTES:	// binary
					// length for params currently not limited
					maParams[index - 1] = new ADSBinaryColumn("", ADSColumn.ADS_DD_COLUMN_PERMISSION_UPDATE, 0);
					break;
				default:
					throw new ADSException("Unsupported parameter type: " + type, null, ADSException.AE_INTERNAL_ERROR);
				}
			}

			return maParams[index - 1];
		}

		/**
		 * Maps JDBC type codes to internal column kinds. TINYINT and SMALLINT share the int column
		 * that setByte and setShort use, and DECIMAL and NUMERIC use a string column just as
		 * setBigDecimal does.
		 */
		void setNull(int index, int type) throws SQLException
		{
			ADSColumn col;

			switch (type) {
			case Types.BINARY:
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BLOB:
				col = createParam(index, ADSColumn.COLUMN_TYPE_BYTES);
				break;
	
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				col = createParam(index, ADSColumn.COLUMN_TYPE_INT);
				break;
	
			case Types.BIGINT:
				col = createParam(index, ADSColumn.COLUMN_TYPE_LONG);
				break;
	
			case Types.DECIMAL:
			case Types.NUMERIC:
				col = createParam(index, ADSColumn.COLUMN_TYPE_STRING);  
				break;
		
			case Types.FLOAT:
			case Types.DOUBLE:
				col = createParam(index, ADSColumn.COLUMN_TYPE_DOUBLE);
				break;
		
			case Types.CHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
			case Types.CLOB:
				col = createParam(index, ADSColumn.COLUMN_TYPE_STRING);
				break;
		
			case Types.DATE:
				col = createParam(index, ADSColumn.COLUMN_TYPE_DATE);
				break;
		
			case Types.TIME:
				col = createParam(index, ADSColumn.COLUMN_TYPE_TIME);
				break;
		
			case Types.TIMESTAMP:
				col = createParam(index, ADSColumn.COLUMN_TYPE_TIMESTAMP);
				break;
		
			case Types.BIT:
				col = createParam(index, ADSColumn.COLUMN_TYPE_BOOLEAN);
				break;
		
			default:
				throw new ADSException("Unsupported parameter type: " + type, null, ADSException.AE_UNSUPPORTED_PARAMETER_TYPE);
			}

			// The value is marked NULL on a column of the matching kind, so the server still gets
			// a typed parameter.
			col.setNULL();
		}

		void setBoolean(int index, boolean param) throws SQLException
		{
			createParam(index, ADSColumn.COLUMN_TYPE_BOOLEAN).setBoolean(param);
		}

		void setByte(int index, byte param) throws SQLException
		{
			// Bytes and shorts are widened into an int column, so they share a kind with setInt
			// and reuse its column.
			createParam(index, ADSColumn.COLUMN_TYPE_INT).setByte(param);
		}

		void setShort(int index, short param) throws SQLException
		{
			createParam(index, ADSColumn.COLUMN_TYPE_INT).setShort(param);
		}

		void setInt(int index, int param) throws SQLException
		{
			createParam(index, ADSColumn.COLUMN_TYPE_INT).setInt(param);
		}

		void setLong(int index, long param) throws SQLException
		{
			createParam(index, ADSColumn.COLUMN_TYPE_LONG).setLong(param);
		}

		void setFloat(int index, float param) throws SQLException
		{
			createParam(index, ADSColumn.COLUMN_TYPE_DOUBLE).setFloat(param);
		}

		void setDouble(int index, double param) throws SQLException
		{
			createParam(index, ADSColumn.COLUMN_TYPE_DOUBLE).setDouble(param);
		}

		void setBigDecimal(int index, BigDecimal param) throws SQLException
		{
			// BigDecimal values are sent as text in a string column of unlimited length, so no
			// scale or width check applies.
			createParam(index, ADSColumn.COLUMN_TYPE_STRING).setBigDecimal(param);
		}

		void setString(int index, String param) throws SQLException
		{
			createParam(index, ADSColumn.COLUMN_TYPE_STRING).setString(param);
		}

		/**
		 * The cast holds because createParam builds an ADSBinaryColumn for the bytes kind.
		 */
		void setBytes(int index, byte[] param) throws SQLException
		{
			((ADSBinaryColumn) createParam(index, ADSColumn.COLUMN_TYPE_BYTES)).setBytesForParam(param);
		}

		void setDate(int index, Date param) throws SQLException
		{
			createParam(index, ADSColumn.COLUMN_TYPE_DATE).setDate(param);
		}

		void setTime(int index, Time param) throws SQLException
		{
			createParam(index, ADSColumn.COLUMN_TYPE_TIME).setTime(param);
		}

		void setTimestamp(int index, Timestamp param) throws SQLException
		{
			createParam(index, ADSColumn.COLUMN_TYPE_TIMESTAMP).setTimestamp(param);
		}

		void setAsciiStream(int index, InputStream param, int len) throws SQLException
		{
			((ADSStringColumn) createParam(index, ADSColumn.COLUMN_TYPE_STRING)).setStream(param, len);
		}

		void setBinaryStream(int index, InputStream param, int len) throws SQLException
		{
			((ADSBinaryColumn) createParam(index, ADSColumn.COLUMN_TYPE_BYTES)).setStreamForParam(param, len);
		}

		void setCharacterStream(int index, Reader param, int len) throws SQLException
		{
			((ADSStringColumn) createParam(index, ADSColumn.COLUMN_TYPE_STRING)).setCharacterStream(param, len);
		}

		/**
		 * Returns the internal array itself; addBatch checks its slots and execution passes it
		 * straight to axExecuteSQL.
		 */
		ADSColumn[] getParams()
		{
			return maParams;
		}
	}

    public void setURL(int parameterIndex, URL x) throws SQLException
    {
        // SQLState 0A000 is the standard class for a feature that is not supported, and the same
        // state is used for every overload below.
        throw new ADSException("PreparedStatement.setURL is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        throw new ADSException("PreparedStatement.setAsciiStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        throw new ADSException("PreparedStatement.setAsciiStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        throw new ADSException("PreparedStatement.setBinaryStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        throw new ADSException("PreparedStatement.setBinaryStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        throw new ADSException("PreparedStatement.setCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw new ADSException("PreparedStatement.setCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        throw new ADSException("PreparedStatement.setBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        throw new ADSException("PreparedStatement.setBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw new ADSException("PreparedStatement.setClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw new ADSException("PreparedStatement.setClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        throw new ADSException("PreparedStatement.getParameterMetaData is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException
    {
        throw new ADSException("PreparedStatement.setRowId is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setNString(int parameterIndex, String value) throws SQLException
    {
        throw new ADSException("PreparedStatement.setNString is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
    {
        throw new ADSException("PreparedStatement.setNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
    {
        throw new ADSException("PreparedStatement.setNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw new ADSException("PreparedStatement.setNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException
    {
        throw new ADSException("PreparedStatement.setNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw new ADSException("PreparedStatement.setNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
    {
        throw new ADSException("PreparedStatement.setSQLXML is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }
}

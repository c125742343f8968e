/*
 * Eight-byte integer column that can be marked as autoincrement: each row arrives as a null flag
 * byte plus a long, the setters turn bytes, shorts, ints, floating values, strings, booleans and
 * BigDecimals into a pending insert or update value, and sendUpdate writes the pending long back
 * to the server.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

class ADSLongColumn extends ADSAbstractLongColumn{

	//If the column is an autoinc column, the value is assigned
	//by the server.
	boolean mbAutoinc = false;
	
	//*********************************************************************
	ADSLongColumn(String strName, short permission)throws SQLException{
		super(strName, permission);
		// Long.MIN_VALUE is the sentinel receive stores for a null row.
		NULL_VALUE = Long.MIN_VALUE;
		mbAutoinc = false;
	}

	//*********************************************************************
	ADSLongColumn(String strName, short permission, boolean isAutoinc)throws SQLException{
		super(strName, permission);
		NULL_VALUE = Long.MIN_VALUE;
		mbAutoinc = isAutoinc;
	}
	
	//*********************************************************************
	int getType(){
		return COLUMN_TYPE_LONG;
	}

	//*********************************************************************
	int getDisplaySize(){
		// Twenty characters fit -9223372036854775808; the precision of 19 counts its digits
		// without the sign.
		return 20;
	}

	//*********************************************************************
	int getPrecision(){
		return 19;
	}

	//*******************************************************************
	Object getObject(int row) throws SQLException{
		if (isNULL(row))
			return null;
		else
			return new Long(getInternal(row));
	}

	//*********************************************************************
	void setByte(byte b) throws SQLException{
		setInternal(b);
	}

	//*********************************************************************
	void setShort(short i) throws SQLException{
		setInternal(i);
	}

	//*********************************************************************
	void setInt(int i) throws SQLException{
		setInternal(i);
	}

	//*********************************************************************
	void setLong(long j) throws SQLException{
		// A long is stored as is, with no conversion helper, unlike the floating, string and
		// BigDecimal setters.
		setInternal(j);
	}

	//*********************************************************************
	void setDouble(double d) throws SQLException{
		setInternal(ADSColumn.doubleToLong(d));
	}

	//*********************************************************************
	void setFloat(float f) throws SQLException{
		setInternal(ADSColumn.doubleToLong(f));
	}

	//*********************************************************************
	void setString(String s) throws SQLException{
		setInternal(ADSColumn.numericToLong(s));
	}

	//*********************************************************************
	void setBoolean(boolean b) throws SQLException{
			// The boolean goes through booleanToByte and is then widened to long.
			setInternal(ADSColumn.booleanToByte(b));
	}

	//*********************************************************************
	void setBigDecimal(BigDecimal bd) throws SQLException{
		setInternal(ADSColumn.bigDecimalToLong(bd));		}

	//*********************************************************************
	void receive(ADSComm aComm) throws SQLException{
		checkReceive();
		// Same per-row layout as the int column: a nonzero flag byte means NULL and no value
		// follows, otherwise a long follows; miCurrRecvRow advances on every call, so rows fill in
		// arrival order.
		if (aComm.receiveByte() != 0){
			// null value
			maColumnVals[miCurrRecvRow] = NULL_VALUE;
		}
		else{
			maColumnVals[miCurrRecvRow] = aComm.receiveLong(); 	
		}
		miCurrRecvRow++;
	}

	//*********************************************************************
	// Send new value to server
	protected void sendUpdate(ADSComm aComm) throws SQLException{
		ADSDebug.ASSERT(updated());
		ADSDebug.ASSERT(! updateValueIsNULL());
		
		if (mbInserting){
			// Sent without a cast, since the pending slots already hold long values.
			aComm.sendLong(maUpdateVals[INSERT_VAL_INDEX]);
		}
		else {
			aComm.sendLong(maUpdateVals[UPDATE_VAL_INDEX]);
		}
	}
	
	//***********************************************************************
	// Tells whether the column is an autoinc column.
	boolean getAutoinc(){
		return mbAutoinc;
	}
	
}

/*
 * Four-byte integer column: each row arrives as a null flag byte plus an int and is kept in the
 * inherited row array, the setters convert other Java types into a pending insert or update value,
 * and sendUpdate writes that value back as an int.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

//************************************************************************
class ADSIntColumn extends ADSAbstractLongColumn{


	//********************************************************************
	ADSIntColumn(String strName, short permission)throws SQLException{
		super(strName, permission);
		// receive stores this sentinel for a null row; miValueLen 4 is the byte width of an int.
		NULL_VALUE = Integer.MIN_VALUE;
		miValueLen = 4;
	}

	//********************************************************************
	int getType(){
		return COLUMN_TYPE_INT;
	}

	//********************************************************************
	int getDisplaySize(){
		// Eleven characters fit the widest value, -2147483648.
		return 11;
	}

	//********************************************************************
	int getPrecision(){
		// 10 digits; the display size adds one for the sign
		return 10;
	}

	//********************************************************************
	Object getObject(int row) throws SQLException{
		if (isNULL(row))
			return null;
		else
			return new Integer(ADSColumn.longToInt(getInternal(row)));
	}

	//********************************************************************
	void setByte(byte b) throws SQLException{
		setInternal(b);
	}

	//********************************************************************
	void setShort(short i) throws SQLException{
		setInternal(i);
	}

	//********************************************************************
	void setInt(int i) throws SQLException{
		setInternal(i);
	}

	//********************************************************************
	void setLong(long j) throws SQLException{
		// Wider, fractional, string and BigDecimal inputs go through ADSColumn conversion helpers
		// instead of a plain cast before being stored.
		setInternal(ADSColumn.longToInt(j));
	}

	//********************************************************************
	void setDouble(double d) throws SQLException{
		setInternal(ADSColumn.doubleToInt(d));
	}

	//********************************************************************
	void setFloat(float f) throws SQLException{
		setInternal(ADSColumn.doubleToInt(f));
	}

	//********************************************************************
	void setString(String s) throws SQLException{
		setInternal(ADSColumn.numericToInt(s));
	}

	//********************************************************************
	void setBigDecimal(BigDecimal bd) throws SQLException{
		setInternal(ADSColumn.bigDecimalToInt(bd));	}

	//********************************************************************
	void receive(ADSComm aComm) throws SQLException{
		checkReceive();
		// Per-row wire layout: a flag byte, nonzero for NULL, and only when it is zero does an int
		// follow; each call fills the next row, so rows fill in arrival order.
		if (aComm.receiveByte() != 0){
			// null value
			maColumnVals[miCurrRecvRow] = NULL_VALUE;
		}
		else{
			maColumnVals[miCurrRecvRow] = aComm.receiveInt(); 	
		}
		miCurrRecvRow++;
	}

	//********************************************************************
	// Send new value to server
	protected void sendUpdate(ADSComm aComm) throws SQLException{
		ADSDebug.ASSERT(updated());
		ADSDebug.ASSERT(! updateValueIsNULL());
		
		if (mbInserting){
			// The pending value sits in the insert slot while inserting and in the update slot
			// otherwise; it is narrowed back to int for sendInt.
			aComm.sendInt((int)(maUpdateVals[INSERT_VAL_INDEX]));
		}
		else{
			aComm.sendInt((int)(maUpdateVals[UPDATE_VAL_INDEX]));
		}
	}
}

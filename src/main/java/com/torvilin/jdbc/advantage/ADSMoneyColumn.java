/*
 * Money column whose values are stored as scaled longs in the storage inherited from
 * ADSLongColumn, with null rows marked by that class's Long.MIN_VALUE. Setters scale incoming
 * values up through the ADSColumn money helpers and store the result with setInternal. Getters
 * scale the stored long back down and return null for a null row. BigDecimal and string reads keep
 * MONEY_DECIMALS places exactly, while double reads divide by MONEY_FACTOR and can round.
 * Receiving and sending are inherited unchanged, so only how the long is read and written differs
 * from a plain long column.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

//***************************************************************************
class ADSMoneyColumn extends ADSLongColumn{

	//***********************************************************************
	ADSMoneyColumn(String strName, short permission) throws SQLException{
		// The two-argument superclass constructor leaves mbAutoinc false, so a money column is
		// never reported as autoinc.
		super(strName, permission);
		// Money values must arrive as eight-byte longs.
		ADSDebug.ASSERT((miValueLen == 8));
	}

	//***********************************************************************
	int getType(){
		return COLUMN_TYPE_MONEY;
	}


	//***********************************************************************
	int getDisplaySize(){
		return 21;
	}

	//***********************************************************************
	int getPrecision(){
		return 19;
	}

   	//***********************************************************************
   	ADSPrimitive getByte(int row) throws SQLException{
   		// A null row gives null rather than a primitive, because the Long.MIN_VALUE marker is not
   		// a real amount.
   		if (isNULL(row)){
   			return null;
   		}
   		else {
	   		// Converted from the scaled long with ADSColumn.moneyToByte, not cast directly; the
	   		// other narrowing getters follow the same pattern.
	   		return ADSPrimitive.byteToPrimitive(
	   			ADSColumn.moneyToByte(getInternal(row)));
		}
   	}
   
   	//***********************************************************************
	ADSPrimitive getShort(int row) throws SQLException{
		if (isNULL(row)){
			return null;
		}
		else{
			return ADSPrimitive.shortToPrimitive(
				ADSColumn.moneyToShort(getInternal(row)));
		}
	}

	//***********************************************************************
	ADSPrimitive getInt(int row) throws SQLException{
		if (isNULL(row)){
			return null;
		}
		else{
			return ADSPrimitive.intToPrimitive(
				ADSColumn.moneyToInt(getInternal(row)));
		}
	}

 	//***********************************************************************
  	ADSPrimitive getLong(int row) throws SQLException{
  		if (isNULL(row)){
  			return null;
  		}
  		else {
	  		return ADSPrimitive.longToPrimitive(
	  			ADSColumn.moneyToLong(getInternal(row)));
		}
  	}

	//***********************************************************************
	ADSPrimitive getFloat(int row) throws SQLException{
		// Unlike getDouble, which divides inline, the float result comes entirely from
		// ADSColumn.moneyToFloat.
		if (isNULL(row)){
			return null;
		}
		else {
			return ADSPrimitive.floatToPrimitive(
			 	ADSColumn.moneyToFloat(getInternal(row)));
		}
	}
	
	//***********************************************************************
   	ADSPrimitive getDouble(int row) throws SQLException{
   		if (isNULL(row)){
   			return null;
   		}
   		else {
	   		// The stored long holds the amount times 10000, so 123450 reads as 12.345. Longs
	   		// beyond 2^53 lose exactness as a double.
	   		double d = getInternal(row);
			d = d/MONEY_FACTOR;
			return ADSPrimitive.doubleToPrimitive(d);
		}
   	}

   	//***********************************************************************
   	BigDecimal getBigDecimal(int row) throws SQLException{
   		if (isNULL(row)){
   			return null;
   		}
   		else{
	   		// Scale 4 keeps the four implied decimals exactly, so 123450 becomes 12.3450 with no
	   		// binary rounding.
	   		return BigDecimal.valueOf(getInternal(row), MONEY_DECIMALS);
		}
   	}
   
	//***********************************************************************
	String getString(int row) throws SQLException{
		if (isNULL(row)){
			return null;
		}
		else{
			BigDecimal bd = BigDecimal.valueOf(getInternal(row), MONEY_DECIMALS);
			// Always four decimal places, for example "12.3450", or "-0.0100" for a stored -100.
			return bd.toString();
		}
	}

	//***********************************************************************
	Object getObject(int row) throws SQLException{
		// Returns a BigDecimal, so callers get the exact scaled amount rather than the raw Long.
		return getBigDecimal(row);
	}

	//***********************************************************************
	void setInt(int i) throws SQLException{
		// The int is scaled up by intToMoney before storing, so setInt(12) stores the scaled form
		// of 12, not the raw 12.
		setInternal(ADSColumn.intToMoney(i));
	}

	//***********************************************************************
	void setShort(short i) throws SQLException{
		// The short widens to int and is scaled the same way as in setInt.
		setInternal(ADSColumn.intToMoney(i));
	}

	//***********************************************************************
	void setByte(byte b) throws SQLException{
		setInternal(ADSColumn.intToMoney(b));
	}

	//***********************************************************************
	void setLong(long j) throws SQLException{
		// Uses longToMoney rather than intToMoney, so the whole long range reaches the scaling
		// helper.
		setInternal(ADSColumn.longToMoney(j));
	}

	//***********************************************************************
	void setDouble(double d) throws SQLException{
		// Fractional amounts are turned into the scaled long by doubleToMoney.
		setInternal(ADSColumn.doubleToMoney(d));
	}

	//***********************************************************************
	void setFloat(float f) throws SQLException{
		// The float widens to double and takes the same path as setDouble.
		setInternal(ADSColumn.doubleToMoney(f));
	}

	//***********************************************************************
	void setString(String s) throws SQLException{
		// Assuming string contians a valid number
		setInternal(ADSColumn.bigDecimalToMoney(ADSColumn.numericToBigDecimal(s)));
	}

	//***********************************************************************
	void setBoolean(boolean b) throws SQLException{
		// True becomes 1 and false 0 before scaling, unlike ADSLongColumn.setBoolean, which stores
		// the booleanToByte result unscaled.
		setInternal(ADSColumn.intToMoney(b?1:0));
	}
	
	//***********************************************************************
	void setBigDecimal(BigDecimal bigDec) throws SQLException{			
		// setString ends on this same bigDecimalToMoney conversion after parsing its text.
		setInternal(ADSColumn.bigDecimalToMoney(bigDec));
	}

}

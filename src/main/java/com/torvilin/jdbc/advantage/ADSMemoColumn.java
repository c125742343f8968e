/*
 * Memo text column: a received row keeps a value in maColumnVals that is passed with the column
 * index to the result set's axGetInputStream to fetch the memo bytes, while a pending insert or
 * update is held as a String in maUpdateVals. Each getter checks NULL first, then returns the
 * pending String when updated() is true, and otherwise decodes the fetched bytes; the date and
 * time getters parse that text. The stream setters read their input fully into a String, and
 * sendUpdate sends that String's bytes with their count from getUpdateValueLength.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

//**********************************************************************
class ADSMemoColumn extends ADSStreamColumn{

	//**********************************************************************
	ADSMemoColumn(String strName, short permission) throws SQLException {
		super(strName, permission);
	}

	//**********************************************************************
	int getType(){
		return COLUMN_TYPE_MEMO;
	}

	//**********************************************************************
	int getDisplaySize(){
		// Display size and precision are both Integer.MAX_VALUE, the largest int, so no fixed
		// width is reported.
		return Integer.MAX_VALUE;			
	}

	//**********************************************************************
	int getPrecision(){
		return Integer.MAX_VALUE;			
	}
	
	//*************************************************************************
	// Length of latest update value.
	protected int getUpdateValueLength(){
		ADSDebug.ASSERT(updated());
		ADSDebug.ASSERT(! updateValueIsNULL());
		// Counts the encoded bytes of the pending string, as sendUpdate sends them.
		return getUpdateValue().getBytes().length;
	}
	
	//*************************************************************************
	private String getUpdateValue(){
		ADSDebug.ASSERT(updated());
		// Reads the insert slot while inserting and the update slot otherwise, the same choice
		// setInternalString makes when storing.
		if (mbInserting){
			ADSDebug.ASSERT(maUpdateVals[INSERT_VAL_INDEX] != NULL_VALUE);
			return ((String)(maUpdateVals[INSERT_VAL_INDEX]));
		}
		else{
			ADSDebug.ASSERT(maUpdateVals[UPDATE_VAL_INDEX] != NULL_VALUE);
			return ((String)(maUpdateVals[UPDATE_VAL_INDEX]));
		}
	}
	
	//**********************************************************************
	String getString(ADSResultSet rs, int row, int index) throws SQLException{
		if (isNULL(row)){
			return null;
		}
		else if (updated()){
			return new String(getUpdateValue());
		}
		else{
			// The text is decoded from the first getLength bytes of the returned array with the
			// platform default charset; a missing stream or array gives null.
			ADSInputStream in = rs.axGetInputStream(index,maColumnVals[row]);
			if (in != null && in.getBytes() != null){
				return new String(in.getBytes(), 0, in.getLength());
			}
			return null;
		}
	}

	//**********************************************************************
	Date getDate(ADSResultSet rs, int row, int index) throws SQLException{
		String s = getString(rs, row, index);
		if (s == null){
			return null;
		}
		else {
			// Date.valueOf needs text in the yyyy-[m]m-[d]d form and throws
			// IllegalArgumentException for anything else.
			return Date.valueOf(s);
		}
	}

   	//**********************************************************************
    Date getDate(ADSResultSet rs, int row, int index, Calendar cal) throws SQLException{
		String s = getString(rs, row,index);
		if (s == null)
			return null;
		else {
			ADSDatePrimtive dp = ADSDatePrimtive.getDatePrimtive(s);
			// The caller's Calendar is changed: its fields are set to the parsed year, month and
			// day with hour, minute and second zero, and its time zone decides the instant that
			// becomes the Date.
			cal.set(dp.iYear, dp.iMonth, dp.iDay, 0,0,0);
			return new Date(cal.getTime().getTime());
		}
    }

   //**********************************************************************
    Time getTime(ADSResultSet rs, int row, int index) throws SQLException{
		String s = getString(rs, row, index);
		if (s == null){
			return null;
		}
		else{
			// Time.valueOf expects hh:mm:ss text and throws IllegalArgumentException otherwise;
			// Timestamp.valueOf below likewise expects yyyy-mm-dd hh:mm:ss with an optional
			// fraction.
			return Time.valueOf(s);
		}
	}

	//**********************************************************************
	Timestamp getTimestamp(ADSResultSet rs, int row, int index)throws SQLException{
		String s = getString(rs, row, index);
		if (s == null){
			return null;
		}
		else{
			return Timestamp.valueOf(s);
		}
	}

	//**********************************************************************
	ADSInputStream getStream(ADSResultSet rs, int row, int index)throws SQLException{
		if (isNULL(row)){
			return null;
		}
		else if (updated()){
			// return what gets inserted
			String s = getUpdateValue();
			// A pending value is encoded into a new stream with the same default charset
			// sendUpdate uses, so readers see the bytes that would be sent.
			return new ADSInputStream(s.getBytes(), s.getBytes().length);
		}
		else{
			return rs.axGetInputStream(index,maColumnVals[row]);
		}
	}


	//**********************************************************************
	ADSReader getCharacterStream(ADSResultSet rs, int row, int index)
		throws SQLException{
			
		if (isNULL(row))
			return null;
		else if (updated()){
			return new ADSReader(getUpdateValue());
		}
		else{
			ADSInputStream in = rs.axGetInputStream(index,maColumnVals[row]);
			// Unlike getString, memo content of length zero gives null here instead of an empty
			// reader.
			if (in != null && in.getBytes() != null && in.getLength() != 0 )
				return new ADSReader(new String(in.getBytes(), 0, in.getLength()));
			return null;
		}
	}

	//**********************************************************************
	Object getObject(ADSResultSet rs, int row, int index)throws SQLException{
		return getString(rs, row, index);
	}

	//**********************************************************************
	// Used by the setter overrides below
	private void setInternalString(String theString) throws SQLException{
		// Stores into the insert slot and sets mbInserted while inserting, otherwise into the
		// update slot with mbUpdated; a null argument stores a pending NULL.
		checkSet();
		if (mbInserting) {
			maUpdateVals[INSERT_VAL_INDEX] = theString;
			mbInserted = true;
		}
		else {
			maUpdateVals[UPDATE_VAL_INDEX] = theString;
			mbUpdated = true;
		}
	}
	
	//**********************************************************************
	void setString(String s)	throws SQLException{
		String newStr = new String(s);
		setInternalString(newStr);
	}

	//**********************************************************************
	void setStream(InputStream x, int length) throws SQLException{
		if (x != null){
			// The buffer is sized from the caller's length and exactly that many bytes must be
			// read; a length of 0 skips the loop and stores an empty string.
			byte[] bArray = new byte[length];
			int numRead=0, result;
			try{
				while (numRead < bArray.length){
					// read may return fewer bytes than asked, so the loop keeps going: for length
					// 10, reads of 4 then 6 fill the buffer, while 4 then -1 raises
					// AE_STREAM_IO_ERROR.
					result = x.read(bArray, numRead, bArray.length - numRead);
					if (result == -1){
						//signifies premature end of file 
						throw new ADSException("Data not available to read from InputStream. " ,
							null, ADSException.AE_STREAM_IO_ERROR);
					}
					numRead += result;
				}
				// Got down here, so nothing went wrong
				setInternalString(new String(bArray));
				return;
			}
			catch (IOException ioe){
				throw new ADSException("IO Error reading data from InputStream. " + ioe.getMessage(),
							null, ADSException.AE_STREAM_IO_ERROR);
			}
		}
		else {
			//null
			setInternalString(null);
		}
	}
	
	//**********************************************************************
	void setCharacterStream(Reader x, int length) throws SQLException{
		if (x != null){
			// Same loop as setStream, but counting chars, so the String is built without any
			// charset decoding.
			char[] cArray = new char[length];
			int numRead=0, result;
			try{
				while (numRead < cArray.length){
					result = x.read(cArray, numRead, cArray.length - numRead);
					if (result == -1){
						//signifies premature end of file 
						throw new ADSException("Data not available to read from InputStream. " ,
							null, ADSException.AE_STREAM_IO_ERROR);
					}
					numRead += result;
				}
				// Got down here, so nothing went wrong
				setInternalString(new String(cArray));
				return;
			}
			catch (IOException ioe){
				throw new ADSException("IO Error reading data from InputStream. " + ioe.getMessage(),
							null, ADSException.AE_STREAM_IO_ERROR);
			}
		}
		else {
			//null
			setInternalString(null);
		}	
	}

	//**********************************************************************
	// Send new value to server
	protected void sendUpdate(ADSComm aComm) throws SQLException{
		ADSDebug.ASSERT(updated());
		ADSDebug.ASSERT(! updateValueIsNULL());
		if (mbInserting){
			// The byte count comes from getUpdateValueLength, which encodes the same pending
			// String the same way, so array and length agree.
			aComm.sendBytes(((String)(maUpdateVals[INSERT_VAL_INDEX])).getBytes(),
				getUpdateValueLength());
		}
		else {
			aComm.sendBytes(((String)(maUpdateVals[UPDATE_VAL_INDEX])).getBytes(),
				getUpdateValueLength());
		}
	}

}

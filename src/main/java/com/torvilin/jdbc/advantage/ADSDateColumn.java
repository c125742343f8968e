package com.torvilin.jdbc.advantage;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Values are held as java.sql.Date and travel as 10-character "yyyy-MM-dd" text.
 */
class ADSDateColumn extends ADSAbstractComplexColumn {
    /** This is the format of the date column, also the length
     */
    final static String mstrDateFormat = "yyyy-MM-dd";
    
    // Not thread safe
    final SimpleDateFormat dateFormatter = new SimpleDateFormat(mstrDateFormat);
    
    int getType() {
        return COLUMN_TYPE_DATE;
    }
    
    /** Create the column from the server's information
     *
     * @param strName Name of the column.
     *
     * @param permission Permission set for current column.
     */
    ADSDateColumn(String strName, short permission) throws SQLException {
        super(strName, permission);
    }
    
    int getDisplaySize() {
        return mstrDateFormat.length();
    }
    
    int getPrecision() {
        return 10;
    }
    
    /** Returns the entire data length because this is a fixed length value
     */
    private int getLength() {
        return 4;
    }
    
    int getLength(int iRow) throws SQLException {
        return getLength();
    }
    
    /**
     * 10 characters, the exact length sendUpdate writes.
     */
    protected int getUpdateValueLength() {
        ADSDebug.ASSERT(updated());
        ADSDebug.ASSERT(updateValueIsNULL() == false);
        return mstrDateFormat.length();
    }
    
    String getString(int iRow) throws SQLException {
        if(isNULL(iRow)) {
            return null;
        }
        return dateFormatter.format(getInternalDate(iRow));
    }
    
    Date getDate(int iRow) throws SQLException {
        if(isNULL(iRow)) {
            return null;
        }

        // Round-trips through the text, so the result is local midnight as built by Date.valueOf.
        return Date.valueOf(getString(iRow));
    }
    /** Returns the Date given via ResultSet API and Calendar instance, constructed 
        by string parsing.
     */
    Date getDate(int iRow, Calendar calendar) throws SQLException {
        if(isNULL(iRow)) {
            return null;
        }

        // Fields come from the text, with month 1 becoming Calendar month 0. All time fields,
        // milliseconds included, are zeroed, giving midnight in the calendar's zone.
        ADSDatePrimtive datePrimtive = ADSDatePrimtive.getDatePrimtive(getString(iRow));
        // Calendar months are zero based
        calendar.set(datePrimtive.iYear, datePrimtive.iMonth - 1, datePrimtive.iDay, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Date(calendar.getTime().getTime());
    }
    /** Returns the internal date representation, not involving string parsing.
     */
    Date getInternalDate(int iRow) throws SQLException {
        checkRow(iRow);
        ADSDebug.ASSERT(isNULL(iRow) == false);
        // An insert reads slot 0 and an update reads slot 1. Inserting wins if both flags are set;
        // otherwise the received row value is used.
        if (mbInserting)
        {
        	return (Date) maUpdateVals[INSERT_VAL_INDEX];
        }
		else if(mbUpdated )
		{
			return (Date) maUpdateVals[UPDATE_VAL_INDEX];
		}
        return (Date) maColumnVals[iRow];
    }    
    
    /** Returns a Timestamp built from the date string.
     * Only the date part of this timestamp is set.
     */
    Timestamp getTimestamp(int iRow) throws SQLException {
        if(isNULL(iRow)) {
            return null;
        }
        
        try {
            // Adds a midnight time so Timestamp.valueOf accepts the date-only text.
            return Timestamp.valueOf(getString(iRow) + " 00:00:00.000");
        } catch(IllegalArgumentException e) {
            // timestamp parsing issue
            throw new ADSException(e.getMessage(), null, ADSException.AE_INTERNAL_ERROR);
        }
    }
    
    Object getObject(int iRow) throws SQLException {
        return getDate(iRow);
    }
    
    void setString(String strValue) throws SQLException {
        setInternal((strValue == null) ? null : Date.valueOf(strValue));
    }
    
    void setDate(Date date) throws SQLException {
        // Formatting and re-parsing drops any time of day carried by the argument.
        setInternal((date == null) ? null : Date.valueOf(dateFormatter.format(date)));
    }
    
    void setTimestamp(Timestamp timestamp) throws SQLException {
        // The first 10 characters of Timestamp.toString() are its yyyy-mm-dd part.
        setInternal((timestamp == null) ? null : Date.valueOf(timestamp.toString().substring(0, mstrDateFormat.length())));
    }
    
    void receive(ADSComm comm) throws SQLException {
        checkReceive();
        
        // A non-zero flag byte marks NULL, and no date text follows it. The receive row advances
        // in both cases.
        if(comm.receiveByte() != 0) {
            maColumnVals[miCurrRecvRow] = NULL_VALUE;
        } else {
            try {
                maColumnVals[miCurrRecvRow] = Date.valueOf(comm.receiveString(mstrDateFormat.length()));
            } catch(IllegalArgumentException e) {
                // date parsing issue
                throw new ADSException("Incorrect date format.", null, ADSException.AE_INTERNAL_ERROR);
            }
        }
        miCurrRecvRow++;
    }
    
    protected void sendUpdate(ADSComm comm) throws SQLException {
        ADSDebug.ASSERT(updated());
        ADSDebug.ASSERT(updateValueIsNULL() == false);
        
        byte[] bytes;
        
        if ( mbInserting )
        {
        	// The same slot choice as getInternalDate. The digits and hyphens give 10 bytes,
        	// matching getUpdateValueLength.
        	bytes = dateFormatter.format((Date)(maUpdateVals[INSERT_VAL_INDEX])).getBytes();
        }
        else
        {	
        	bytes = dateFormatter.format((Date)(maUpdateVals[UPDATE_VAL_INDEX])).getBytes();
        }
        ADSDebug.ASSERT(bytes.length == getUpdateValueLength());
        
        if(bytes.length != getUpdateValueLength()) {
            // This should never occur
            throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
        }
        comm.sendBytes(bytes, bytes.length);
    }
}

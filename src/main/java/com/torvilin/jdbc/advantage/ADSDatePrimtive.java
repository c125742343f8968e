/*
 * Converts between yyyy-MM-dd text and numbers. getDatePrimtive splits a dash-separated string
 * into public year, month and day fields, and getDate pads three ints into that text and parses it
 * into a java.sql.Date. Both report bad input as an ADSException with AE_INTERNAL_ERROR.
 */
package com.torvilin.jdbc.advantage;

import java.sql.Date;
import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class ADSDatePrimtive {
    public int iYear;
    public int iMonth;
    public int iDay;
    
    /**
     * Needs exactly three tokens, and StringTokenizer skips empty ones, so 12--3-4 still counts as
     * three. The values are not range-checked: month 13 or day 40 come back as they are.
     */
    static ADSDatePrimtive getDatePrimtive(String strDate) throws SQLException {
        StringTokenizer tokenizer = new StringTokenizer(strDate, "-");
        if(tokenizer.countTokens() != 3) {
            throw new ADSException("Invalid date format.", null, ADSException.AE_INTERNAL_ERROR);
        }
        ADSDatePrimtive datePrimtive = new ADSDatePrimtive();
        try {
            datePrimtive.iYear = Integer.parseInt(tokenizer.nextToken());
            datePrimtive.iMonth = Integer.parseInt(tokenizer.nextToken());
            datePrimtive.iDay = Integer.parseInt(tokenizer.nextToken());
            ADSDebug.ASSERT(tokenizer.hasMoreTokens() == false);
        } catch(NumberFormatException e) {
            throw new ADSException("Invalid date format.", null, ADSException.AE_INTERNAL_ERROR);
        } catch(NoSuchElementException e) {
            throw new ADSException(e.getMessage(), null, ADSException.AE_INTERNAL_ERROR);
        }
        
        return datePrimtive;
    }
    
    /**
     * Each field is right-aligned into a template of zeros: year 7, month 3 and day 9 give
     * 0007-03-09 before parsing.
     */
    static Date getDate(int iYear, int iMonth, int iDay) throws SQLException {
        StringBuffer sb = new StringBuffer(ADSDateColumn.mstrDateFormat.length());
        sb.append("0000-00-00");
        
        String strField = Integer.toString(iYear);
        // A field too wide for its slot, such as year 12345 or month 100, throws here; a value
        // that fits but is out of range, like month 13, is left to Date.valueOf, whose
        // IllegalArgumentException is rethrown below.
        if(strField.length() > 4) {
            throw new ADSException("Invalid year.", null, ADSException.AE_INTERNAL_ERROR);
        }
        sb.replace(4 - strField.length(), 4, strField);
        
        strField = Integer.toString(iMonth);
        if(strField.length() > 2) {
            throw new ADSException("Invalid month.", null, ADSException.AE_INTERNAL_ERROR);
        }
        sb.replace(7 - strField.length(), 7, strField);
        
        strField = Integer.toString(iDay);
        if(strField.length() > 2) {
            throw new ADSException("Invalid day in month.", null, ADSException.AE_INTERNAL_ERROR);
        }
        sb.replace(10 - strField.length(), 10, strField);
        ADSDebug.ASSERT(sb.length() == ADSDateColumn.mstrDateFormat.length());
        
        try {
            return Date.valueOf(sb.toString());
        } catch(IllegalArgumentException e) {
            // date parsing issue
            throw new ADSException(e.getMessage(), null, ADSException.AE_INTERNAL_ERROR);
        }
    }
}

/*
 * Compares two Strings with String.compareTo, so the ordering is case-sensitive and follows UTF-16
 * code units.
 */
package com.torvilin.jdbc.advantage;

import java.util.Comparator;

//
// Class ColumnNameComparator
//
class ColumnNameComparator implements Comparator
{
    //
    // Override Comparator#compare
    //
    public int compare(Object columnName1, Object columnName2)
    {
        // Arguments that are not Strings throw ClassCastException; a null first argument throws
        // NullPointerException.
        return ((String) columnName1).compareTo((String) columnName2);
    }
}

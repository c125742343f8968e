/*
 * Reuses the double column's storage and conversions unchanged, differing only in the
 * COLUMN_TYPE_CURDOUBLE code that getType reports.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

class ADSCurdoubleColumn extends ADSDoubleColumn {
    
    ADSCurdoubleColumn(String strName, short permission) throws SQLException {
        super(strName, permission);
    }
    
    int getType() { return COLUMN_TYPE_CURDOUBLE; }
}

package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

/**
 * Same storage and conversions as ADSDoubleColumn; only the type code differs.
 */
class ADSCurdoubleColumn extends ADSDoubleColumn {
    
    ADSCurdoubleColumn(String strName, short i) throws SQLException {
        super(strName, i);
    }
    
    int getType() { return COLUMN_TYPE_CURDOUBLE; }
}

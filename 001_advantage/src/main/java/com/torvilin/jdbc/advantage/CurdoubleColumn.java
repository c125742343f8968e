/*
 * Only getType is overridden; values are stored and converted as in FloatingField.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

class CurdoubleColumn extends FloatingField
{
    CurdoubleColumn(String name, short capabilities) throws SQLException
    {
        super(name, capabilities);
    }

    @Override int getType()
    {
        return TYPE_CURDOUBLE;
    }

}

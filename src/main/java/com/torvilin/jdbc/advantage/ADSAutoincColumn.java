/*
 * Represents a read-only auto-increment column built on the long column type. It reports its own
 * type code, display size and precision, and rejects each typed setter shown here with
 * AE_NO_UPDATE_PERMISSION. Values reach it only through receive, which stores one server row per
 * call at the current receive position. Asking it to send an update fails with AE_INTERNAL_ERROR.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * ADS Autoincrement column (TAdsAutoIncField)
 *
 * This is always read-only.
 */
class ADSAutoincColumn extends ADSLongColumn
{
    ADSAutoincColumn(String name, short permission) throws SQLException
    {
        super(name, permission);
        // Reports a 4-byte value length, matching the unsigned 32-bit value that receive reads for
        // each row.
        miValueLen = 4;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getType()
     */
    int getType()
    {
        return COLUMN_TYPE_AUTOINC;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getDisplaySize()
     */
    int getDisplaySize()
    {
        return 10;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getPrecision()
     */
    int getPrecision()
    {
        return 10; 
    }


    void setByte(byte cVal) throws SQLException
    {
        // Each setter throws before touching any pending insert or update value, so a rejected
        // call leaves the column's state as it was.
        throw new ADSException("Auto increment column is not updatable.", null, ADSException.AE_NO_UPDATE_PERMISSION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setShort(short)
     */
    void setShort(short sVal) throws SQLException
    {
        throw new ADSException("Auto increment column is not updatable.", null, ADSException.AE_NO_UPDATE_PERMISSION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setInt(int)
     */
    void setInt(int iVal) throws SQLException
    {
        throw new ADSException("Auto increment column is not updatable.", null, ADSException.AE_NO_UPDATE_PERMISSION);
    }


    void setLong(long lVal) throws SQLException
    {
        throw new ADSException("Auto increment column is not updatable.", null, ADSException.AE_NO_UPDATE_PERMISSION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setDouble(double)
     */
    void setDouble(double dVal) throws SQLException
    {
        throw new ADSException("Auto increment column is not updatable.", null, ADSException.AE_NO_UPDATE_PERMISSION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setFloat(float)
     */
    void setFloat(float fVal) throws SQLException
    {
        throw new ADSException("Auto increment column is not updatable.", null, ADSException.AE_NO_UPDATE_PERMISSION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setString(java.lang.String)
     */
    void setString(String sVal) throws SQLException
    {
        throw new ADSException("Auto increment column is not updatable.", null, ADSException.AE_NO_UPDATE_PERMISSION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setBoolean(boolean)
     */
    void setBoolean(boolean bVal) throws SQLException
    {
        throw new ADSException("Auto increment column is not updatable.", null, ADSException.AE_NO_UPDATE_PERMISSION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setBigDecimal(java.math.BigDecimal)
     */
    void setBigDecimal(BigDecimal value) throws SQLException
    {
        throw new ADSException("Auto increment column is not updatable.", null, ADSException.AE_NO_UPDATE_PERMISSION);
    }

    /* Receive data for this column:
     * result should be putting into the internal buffer for this column.
     */
    void receive(ADSComm comm) throws SQLException
    {
        // Each call consumes exactly one row from comm: a null-flag byte, then the 32-bit value
        // only when that flag is zero.
        checkReceive();
        byte btNull = comm.receiveByte();
        ADSDebug.ASSERT(btNull == 0); // autoIncrement should never be NULL
        if (btNull != 0)
        { // however, if it is...
            // A non-zero flag stores the NULL_VALUE marker in this row's slot, and no value bytes
            // are read, so the stream stays aligned with the next column.
            maColumnVals[miCurrRecvRow] = NULL_VALUE;
        }
        else
        {
            maColumnVals[miCurrRecvRow] = comm.receiveUNSIGNED32();
        }
        // The counter advances for null and non-null rows alike, so after three calls rows 0, 1
        // and 2 are filled and the next call writes slot 3.
        miCurrRecvRow++;
    }

    /**
     * sendUpdate
     *
     * Autoincrement values are never sent to the server.
     */
    protected void sendUpdate(ADSComm comm) throws SQLException
    {
        // Sending this column is reported as an internal error instead of writing any bytes to
        // comm.
        throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
    }
}

package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * An abstract base class for all complex ADSJDBC column types such as CLOB, BLOB etc...
 * Subclasses must implement the following methods:
 *<pre>
 * getType
 * getDisplaySize
 * getPrecision
 *</pre>
 */
abstract class ADSAbstractComplexColumn extends ADSColumn
{
    /**
     * Both pending slots start at NULL_VALUE, so an insert or update slot that was never set reads
     * as null.
     */
    public ADSAbstractComplexColumn(String sName, short permission)
    {
        super(sName, permission);

        maUpdateVals = new Object[2];
        maUpdateVals[INSERT_VAL_INDEX] = NULL_VALUE;
        maUpdateVals[UPDATE_VAL_INDEX] = NULL_VALUE;
    }


    /**
     * Resets the receive cursor for a new batch. The cache only grows: a smaller batch reuses the
     * larger array, so cacheSize() can exceed iRowCount. A reallocation drops every cached value.
     */
    void initReceive(int iRowCount)
    {
        miCurrRecvRow = 0;
        // Buffers will grow as needed...
        if (maColumnVals == null || maColumnVals.length < iRowCount)
        {
            maColumnVals = new Object[iRowCount];
        }
    }

    
    /**
     * Capacity of the row cache, not the number of rows received. It is 0 before the first
     * initReceive().
     */
    int cacheSize()
    {
        if (maColumnVals == null) return 0;
        return maColumnVals.length;
    }

    /**
     * A pending insert reads slot 0 and a pending update reads slot 1. An inserting column that
     * was never set counts as null. Only meaningful while updated() holds.
     */
    protected boolean updateValueIsNULL()
    {
        ADSDebug.ASSERT(updated());

        if (mbInserting)
        {
            if (!mbInserted) return true;
            return maUpdateVals[INSERT_VAL_INDEX] == NULL_VALUE; 
        }
        else
        {
            return maUpdateVals[UPDATE_VAL_INDEX] == NULL_VALUE; 
        }
    }

    int getDecimal()
    {
        return 0;
    }

    /*=============================================================
     * Methods for accessing columns.
     *============================================================*/
    /*
     * Returns whether a column is NULL on a ROW.
     */
    boolean isNULL(int iRow) throws SQLException
    {
        checkRow(iRow);

        // If we're inserting, the only check that means something is
        // bInserted.  We CANNOT check the values or columnVals because
        // they may not be valid within an isNull on an unupdated column.
        if (mbInserting)
        {
            if (!mbInserted) return true;
            // The row is inserting and this column has been updated.
            return maUpdateVals[INSERT_VAL_INDEX] == NULL_VALUE; 
        }
        else if (mbUpdated)
        {
            return maUpdateVals[UPDATE_VAL_INDEX] == NULL_VALUE; 
        }
        else
        {
            // Can't be updated. Check simple column data.
            return maColumnVals[iRow] == NULL_VALUE; 
        }
    }

    /**
     * The typed getters and setters below all raise error 5423. Subclasses override only the
     * conversions their type supports.
     */
    ADSPrimitive getByte(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    ADSPrimitive getShort(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    ADSPrimitive getInt(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    ADSPrimitive getLong(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    ADSPrimitive getFloat(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    ADSPrimitive getDouble(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    ADSPrimitive getBoolean(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    BigDecimal getBigDecimal(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    String getString(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    byte[] getBytes(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setInt(int)
     */
    void setInt(int iVal) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setShort(short)
     */
    void setShort(short sVal) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setByte(byte)
     */
    void setByte(byte cVal) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setLong(long)
     */
    void setLong(long lVal) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setDouble(double)
     */
    void setDouble(double dVal) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setFloat(float)
     */
    void setFloat(float fVal) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setString(java.lang.String)
     */
    void setString(String sVal) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /* 
     * (non-Javadoc)
     * @see com.torvilin.jdbc.advantage.ADSColumn#setBytes(byte[])
     */
    void setBytes(byte[] val) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setBoolean(boolean)
     */
    void setBoolean(boolean bVal) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setBigDecimal(java.math.BigDecimal)
     */
    void setBigDecimal(BigDecimal value) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /**
     * NULL_VALUE is Java null here, so a null argument is refused with error 5425 before
     * checkSet() runs. SQL NULL is stored only through setNULL(), which also enforces nullability.
     */
    void setInternal(Object oVal) throws SQLException
    {
        if (oVal == NULL_VALUE)
        {
            throw new ADSException("null is not a valid value. Updating column: " + getName() + ".", null, ADSException.AE_INVALID_VALUE);
        }

        checkSet();

        ADSDebug.ASSERT(oVal != null);

        // Inserts and updates use separate slots, so a pending insert value never replaces the
        // update value of the current row. The flag set with each slot is what makes that slot
        // count as written.
        if (mbInserting)
        {
            maUpdateVals[INSERT_VAL_INDEX] = oVal;
            mbInserted = true;
        }
        else
        {
            maUpdateVals[UPDATE_VAL_INDEX] = oVal;
            mbUpdated = true;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setNULL()
     */
    void setNULL() throws SQLException
    {
        // checkSet() runs before the nullability check, so its error wins when both apply.
        checkSet();

        if (!mbNullable)
        {
            throw new ADSException("Column: " + getName() + ".", null, ADSException.AE_COLUMN_NOT_NULLABLE);
        }

        if (mbInserting)
        {
            maUpdateVals[INSERT_VAL_INDEX] = NULL_VALUE;
            mbInserted = true;
        }
        else
        {
            maUpdateVals[UPDATE_VAL_INDEX] = NULL_VALUE;
            mbUpdated = true;
        }
    }

    /**
     * postUpdate
     *
     * after an update, all "updated" columns become "valid" again.
     */
    void postUpdate(int iRow) throws SQLException
    {
        // Only the update slot is copied into the cache, and the insert slot is left as is. Row
        // bounds are checked only when there is something to copy.
        if (mbUpdated)
        {
            checkRow(iRow);

            maColumnVals[iRow] = maUpdateVals[UPDATE_VAL_INDEX];
            mbUpdated = false;
        }
    }

    /*
     * Data
     *
     * NOTE: column values always come in a row at a time.
     * complex column needs to store a dimension of them.
     * Index 0 of maUpdateVals holds the insert value, index 1 the update value.
     */
    protected Object      maUpdateVals[];

    protected Object[]    maColumnVals = null;
    /**
     * Because the marker is Java null, a row received as NULL and a cache slot never filled look
     * the same.
     */
    protected final Object  NULL_VALUE = null;

    protected int miLength;
}

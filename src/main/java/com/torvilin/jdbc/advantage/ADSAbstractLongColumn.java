package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * An abstract base class for all long ADSJDBC column types.
 * Subclasses must implement the following methods;
 *<pre>
 * getType
 * getDisplaySize
 * getPrecision
 *</pre>
 */
abstract class ADSAbstractLongColumn extends ADSColumn
{
    /**
     * Both pending slots start at 0. miValueLen defaults to 8 bytes, the size of a long.
     * Subclasses may narrow it, as the autoincrement column sets 4.
     */
    ADSAbstractLongColumn(String sName, short permission) throws SQLException
    {
        super(sName, permission);
        maUpdateVals = new long[2];
        miValueLen = 8;
    }

    /**
     * The cache is reallocated only when it is too small, and reallocation discards every cached
     * value.
     */
    void initReceive(int iRowCount)
    {
        miCurrRecvRow = 0;      // reset row counter...

        // buffers will grow...
        if (maColumnVals == null || maColumnVals.length < iRowCount)
        {
            maColumnVals = new long[iRowCount];
        }   
    }

    int cacheSize()
    {
        if (maColumnVals == null) return 0;
        return maColumnVals.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#getLength(int)
     */
    int getLength(int currRow)
    {
        // Fixed width for every row, whether or not the row is null.
        return miValueLen;
    }

    
    protected int getUpdateValueLength()
    {
        return miValueLen;
    }

    /**
     * Unlike the complex columns, an inserting column that was never set is not treated as null
     * here. The slot is only compared with NULL_VALUE.
     */
    protected boolean updateValueIsNULL()
    {
        // Assert that an update value exists...

        ADSDebug.ASSERT(updated());

        if (mbInserting)
        {
            if (maUpdateVals[INSERT_VAL_INDEX] == NULL_VALUE) return true;
        }
        else
        {
            if (maUpdateVals[UPDATE_VAL_INDEX] == NULL_VALUE) return true;
        }
        return false;
    }

    int getDecimal()
    {
        // we don't use this...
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
        // if we're inserting, the only check that means something
        // is bInserted.  We CANNOT check the values or columnVals,
        // because they may not be valid within an isNull on an 
        // unupdated column.
        if (mbInserting)
        {
            if (!mbInserted)                        // column not inserted.  It's inserted later
            {                                       // when insertRow() is called.
                return true;
            }

            // The row is inserting and this column has been updated.
            return maUpdateVals[INSERT_VAL_INDEX] == NULL_VALUE; // return value of update value.
        }


        // Not inserting.  So check the following things, in order.
        // 1) If updated, return the update value.
        // 2) If not updated, return the column value.

        if (mbUpdated)
        {
            return maUpdateVals[UPDATE_VAL_INDEX] == NULL_VALUE;
        }
        return maColumnVals[iRow] == NULL_VALUE;
    }

    /**
     * Returns the raw long with no null check beyond the assertion, so callers test isNULL()
     * first. While inserting, slot 0 is returned even if this column was never set.
     */
    long getInternal(int iRow) throws SQLException
    {
        checkRow(iRow);

        ADSDebug.ASSERT(!isNULL(iRow));

        if (mbInserting)
        {
            return maUpdateVals[INSERT_VAL_INDEX];
        }
        else if (mbUpdated)
        {
            return maUpdateVals[UPDATE_VAL_INDEX];
        }
        else
        {
            return maColumnVals[iRow];
        }
    }

    ADSPrimitive getByte(int iRow) throws SQLException
    {
        if (isNULL(iRow)) return null;
        else return ADSPrimitive.byteToPrimitive(longToByte(getInternal(iRow)));
    }

    ADSPrimitive getShort(int iRow) throws SQLException
    {
        if (isNULL(iRow)) return null;
        else return ADSPrimitive.shortToPrimitive(longToShort(getInternal(iRow)));
    }

    ADSPrimitive getInt(int iRow) throws SQLException
    {
        if (isNULL(iRow)) return null;
        else return ADSPrimitive.intToPrimitive(longToInt(getInternal(iRow)));
    }

    ADSPrimitive getLong(int iRow) throws SQLException
    {
        if (isNULL(iRow)) return null;
        else return ADSPrimitive.longToPrimitive(getInternal(iRow));
    }

    ADSPrimitive getFloat(int iRow) throws SQLException
    {
        if (isNULL(iRow)) return null;
        else return ADSPrimitive.floatToPrimitive(longToFloat(getInternal(iRow)));
    }

    /**
     * The long widens to double, which is exact only up to 2^53. For example, 9007199254740993
     * reads back as 9007199254740992.
     */
    ADSPrimitive getDouble(int iRow) throws SQLException
    {
        if (isNULL(iRow)) return null;
        else return ADSPrimitive.doubleToPrimitive(getInternal(iRow));
    }

    BigDecimal getBigDecimal(int iRow) throws SQLException
    {
        // Exact, with scale 0.
        if (isNULL(iRow)) return null;
        else return BigDecimal.valueOf(getInternal(iRow));
    }

    ADSPrimitive getBoolean(int iRow) throws SQLException
    {
        if (isNULL(iRow)) return null;
        else return ADSPrimitive.booleanToPrimitive(longToBoolean(getInternal(iRow)));
    }

    String getString(int iRow) throws SQLException
    {
        if (isNULL(iRow)) return null;
        // Plain decimal text, for example -42 gives "-42".
        return Long.toString(getInternal(iRow));
    }

    byte[] getBytes(int iRow) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setBytes(byte[])
     */
    void setBytes(byte[] value) throws SQLException
    {
        throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
    }

    /**
     * checkSet() runs before the marker test, so a column that cannot be set fails there first.
     */
    void setInternal(long lVal) throws SQLException
    {
        checkSet();

        // NULL_VALUE is reserved as the null marker and cannot be stored.
        if (lVal == NULL_VALUE)
        {
            throw new ADSException("The value is out of range for column: " +  getName() + ". ", null, ADSException.AE_INVALID_VALUE);
        }

        if (mbInserting)
        {
            maUpdateVals[INSERT_VAL_INDEX] = lVal;
            mbInserted = true;
        }
        else
        {
            maUpdateVals[UPDATE_VAL_INDEX] = lVal;
            mbUpdated = true;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setBoolean(boolean)
     */
    void setBoolean(boolean bVal) throws SQLException
    {
        // The boolean is stored as its byte form widened to long, and getBoolean() converts it
        // back through longToBoolean().
        setInternal(ADSColumn.booleanToByte(bVal));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvilin.jdbc.advantage.ADSColumn#setNULL()
     */
    void setNULL() throws SQLException
    {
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
        // Only the update slot reaches the cache. Row bounds are checked only when there is a
        // value to copy.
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
     * so we cache a column's values.
     * Index 0 of maUpdateVals holds the insert value, index 1 the update value.
     */
    protected   long      maUpdateVals[];
    protected   long[]    maColumnVals = null;
    /**
     * Not final and not set here. Whatever value it holds means SQL NULL, so a real value equal to
     * it cannot be stored, and a cached value equal to it reads back as null.
     */
    long                  NULL_VALUE;
    int                   miValueLen;
}

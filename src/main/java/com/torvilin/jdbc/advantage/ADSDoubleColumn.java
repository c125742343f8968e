/*
 * Holds one double-valued result-set column as a cache of received row values plus two
 * pending-edit slots, one for an insert and one for an update. Rows arrive through initReceive
 * followed by one receive call per row, and every getter reads the pending insert value, then the
 * pending update value, then the cached row, in that order. NULL is kept in-band as one reserved
 * bit pattern rather than as a separate flag. Setters fill the matching slot and raise its flag,
 * sendUpdate writes that slot out, and postUpdate folds a finished update back into the row cache.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

class ADSDoubleColumn extends ADSColumn
{
    /**
     * The NULL value for a double column is Double.longBitsToDouble(NULL_VALUE).
     */
    private final long NULL_VALUE = -9223372036854775776L;

    /**
     * If the column has been updated, the value(s) are stored here. If
     * an insert is in progress the new value is stored in member 0. If
     * an update is in progress the update value is stored in member 1.
     * This member is allocated when the column is first created.
     */
    private double[] maUpdateVals;

    /**
     * The values for this column. The array is allocated in initReceive()
     * and Double.longBitsToDouble(NULL_VALUE) represents NULL.
     */
    private double[] maColumnVals = null;


    ADSDoubleColumn(String name, short permission) throws SQLException
    {
        super(name, permission);
        maUpdateVals = new double[2];
    }

    int getType()
    {
        return COLUMN_TYPE_DOUBLE;
    }
    int getDisplaySize()
    {
        return 22;
    }
    int getPrecision()
    {
        return 15;
    }
    void initReceive(int cRows)
    {
        miCurrRecvRow = 0;
        // The existing array is kept when it is already large enough, so the cache only grows;
        // initReceive(10) followed by initReceive(4) leaves ten slots.
        if (maColumnVals == null ||
            maColumnVals.length < cRows )
        {
            maColumnVals = new double[cRows];
        }
    }
    int cacheSize()
    {
        // Reports allocated capacity rather than the number of rows received, which after a
        // smaller batch can be larger.
        if (maColumnVals == null)
            return 0;
        else
            return maColumnVals.length;
    }

    private int getLength()
    {
        // Every double takes eight bytes on the wire, including one that holds the NULL pattern.
        return 8;
    }
    protected int getLength(int row) throws SQLException
    {
        return getLength();
    }
    protected int getUpdateValueLength()
    {
        return getLength();
    }
    protected boolean updateValueIsNULL()
    {
        ADSDebug.ASSERT(updated());
        // Reads the same slot that sendUpdate would send, so a NULL set by setNULL can be detected
        // before sending.
        if (mbInserting)
        {
            if (Double.doubleToRawLongBits(maUpdateVals[INSERT_VAL_INDEX]) == NULL_VALUE)
                return true;
        }
        else
        {
            if (Double.doubleToRawLongBits(maUpdateVals[UPDATE_VAL_INDEX]) == NULL_VALUE)
                return true;
        }

        return false;
    }

    int getDecimal()
    {
        return 0;
    }

    boolean isNULL(int iRow) throws SQLException
    {
        checkRow(iRow);

        if (mbInserting)
        {
            // During an insert, a column with no set call yet reads as NULL, whatever the row
            // cache holds at iRow.
            if (!mbInserted)
                return true;
            return Double.doubleToRawLongBits(maUpdateVals[INSERT_VAL_INDEX]) == NULL_VALUE;
        }

        if (mbUpdated)
            return Double.doubleToRawLongBits(maUpdateVals[UPDATE_VAL_INDEX]) == NULL_VALUE;
        else
            return Double.doubleToRawLongBits(maColumnVals[iRow]) == NULL_VALUE;
    }

    double getInternal(int iRow) throws SQLException
    {
        checkRow(iRow);
        ADSDebug.ASSERT(!isNULL(iRow));
        // Uses the same precedence as isNULL; callers must check isNULL first, because the NULL
        // pattern would otherwise come back as a number.
        if (mbInserting)
            return maUpdateVals[INSERT_VAL_INDEX];
        if (mbUpdated)
            return maUpdateVals[UPDATE_VAL_INDEX];
        return maColumnVals[iRow];
    }

    ADSPrimitive getByte(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;
        return ADSPrimitive.byteToPrimitive(doubleToByte(getInternal(iRow)));
    }
    ADSPrimitive getShort(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;
        return ADSPrimitive.shortToPrimitive(doubleToShort(getInternal(iRow)));
    }
    ADSPrimitive getInt(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;
        return ADSPrimitive.intToPrimitive(doubleToInt(getInternal(iRow)));
    }
    ADSPrimitive getLong(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;
        return ADSPrimitive.longToPrimitive(doubleToLong(getInternal(iRow)));
    }
    ADSPrimitive getFloat(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;
        return ADSPrimitive.floatToPrimitive(doubleToFloat(getInternal(iRow)));
    }
    ADSPrimitive getDouble(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;
        return ADSPrimitive.doubleToPrimitive(getInternal(iRow));
    }
    ADSPrimitive getBoolean(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;
        return ADSPrimitive.booleanToPrimitive(doubleToBoolean(getInternal(iRow)));
    }
    String getString(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;
        return Double.toString(getInternal(iRow));
    }
    BigDecimal getBigDecimal(int iRow) throws SQLException
    {
        if (isNULL(iRow))
            return null;
        // valueOf goes through Double.toString, so 0.1 gives the BigDecimal 0.1 rather than the
        // longer exact binary expansion of that double.
        return BigDecimal.valueOf(getInternal(iRow));
    }
    byte[] getBytes(int iRow) throws SQLException
    {
        throw new ADSException("",null,ADSException.AE_CONVERSION_ERROR);
    }
    Object getObject(int iRow)  throws SQLException
    {
        if (isNULL(iRow))
            return null;
        return new Double(getInternal(iRow));
    }

    void setInternal(double dVal) throws SQLException
    {
        // The state check runs before anything is stored, so a rejected call leaves both slots and
        // flags unchanged.
        checkSet();
        // Refusing the reserved pattern keeps a stored value from being read back later as NULL.
        if (Double.doubleToRawLongBits(dVal) == NULL_VALUE)
            throw new ADSException("Invalid value for double column: " + getName() + ". " +
                          "The value is not a valid double value." ,null,ADSException.AE_INVALID_VALUE);
        if (mbInserting)
        {
            maUpdateVals[INSERT_VAL_INDEX] = dVal;
            mbInserted = true;
        }
        else
        {
            maUpdateVals[UPDATE_VAL_INDEX] = dVal;
            mbUpdated = true;
        }
    }

    void setInt(int iVal) throws SQLException
    {
        setInternal(iVal);
    }
    void setShort(short sVal) throws SQLException
    {
        setInternal(sVal);
    }
    void setByte(byte bVal) throws SQLException
    {
        setInternal(bVal);
    }
    void setLong(long lVal) throws SQLException
    {
        // The long is widened to double, so values above 2^53 can round; 9007199254740993L is
        // stored as 9007199254740992.0.
        setInternal(lVal);
    }
    void setDouble(double dVal) throws SQLException
    {
        setInternal(dVal);
    }
    void setFloat(float fVal) throws SQLException
    {
        setInternal(fVal);
    }
    void setString(String sVal) throws SQLException
    {
        setInternal(numericToDouble(sVal));
    }
    void setBoolean(boolean bVal) throws SQLException
    {
        // The boolean is first turned into a byte by booleanToByte, and that byte is widened to a
        // double.
        setInternal(booleanToByte(bVal));
    }
    void setBigDecimal(BigDecimal mVal) throws SQLException
    {
         setInternal(bigDecimalToDouble(mVal));
    }
    void setBytes(byte[] bVal) throws SQLException
    {
        throw new ADSException("",null,ADSException.AE_CONVERSION_ERROR);
    }

    void setNULL() throws SQLException
    {
        checkSet();
        // Nullability is checked before the slot is written, so a refused call changes nothing.
        if (mbNullable == false)
            throw new ADSException("Column: " + getName() + ".",null,ADSException.AE_COLUMN_NOT_NULLABLE);

        if (mbInserting)
        {
            maUpdateVals[INSERT_VAL_INDEX] = Double.longBitsToDouble(NULL_VALUE);
            mbInserted = true;
        }
        else
        {
            maUpdateVals[UPDATE_VAL_INDEX] = Double.longBitsToDouble(NULL_VALUE);
            mbUpdated = true;
        }
    }
    void receive(ADSComm comm) throws SQLException
    {
        checkReceive();

        // Each row starts with one flag byte; a nonzero flag means NULL, and no double is read
        // after it.
        if (comm.receiveByte() != 0) // if NULL
            maColumnVals[miCurrRecvRow] = Double.longBitsToDouble(NULL_VALUE);
        else
        {
            maColumnVals[miCurrRecvRow] = comm.receiveDouble();
        }
        // Each call fills the next row, so calls must follow initReceive and stay within the
        // cacheSize it set up.
        miCurrRecvRow++;
    }

    protected void sendUpdate(ADSComm comm) throws SQLException
    {
        ADSDebug.ASSERT(updated());
        // Sends the slot chosen by mbInserting, the same one updateValueIsNULL checked.
        ADSDebug.ASSERT(!updateValueIsNULL());
        if (mbInserting)
            comm.sendDouble(maUpdateVals[INSERT_VAL_INDEX]);
        else
            comm.sendDouble(maUpdateVals[UPDATE_VAL_INDEX]);
    }

    void postUpdate(int iRow) throws SQLException
    {
        // Only a pending update is copied into the cache; clearing mbUpdated makes later reads
        // come from maColumnVals[iRow], and insert values are left untouched.
        if (mbUpdated)
        {
            checkRow(iRow);
            maColumnVals[iRow] = maUpdateVals[UPDATE_VAL_INDEX];
            mbUpdated = false;
        }
    }
}

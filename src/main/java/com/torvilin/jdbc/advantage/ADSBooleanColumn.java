/*
 * Holds one boolean column's values for a received block of rows, plus one pending insert value
 * and one pending update value, and converts them to and from other JDBC types. Rows arrive
 * through initReceive, then one receive call per row. Getters call isNULL and then getInternal,
 * which reads the insert slot, the update slot or the row cache, depending on the mbInserting and
 * mbUpdated flags. Setters go through setInternal, which fills a pending slot and raises its flag.
 * sendUpdate writes the pending byte, and postUpdate then copies an update into the row cache. The
 * byte 255 marks NULL in both caches.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

class ADSBooleanColumn extends ADSColumn
{
  //
  // Data buffers.
  //
  private final byte NULL_VALUE=(byte)255;
  private final byte BOOL_FALSE = 0x00;
  private final byte BOOL_TRUE = 0x01;
  /**
   * One byte per received row, holding a value byte from the wire or NULL_VALUE. It stays null
   * until initReceive runs, so receive and the row getters need that call first.
   */
  private byte      maColumnVals[] = null;
  private byte      maUpdateVals[];

  ADSBooleanColumn(String columnName, short permission)
                   throws SQLException
  {
    super( columnName, permission);

    //
    // Update cache: [0] holds the inserted value, [1] the updated value.
    //
    maUpdateVals = new byte[2];
    // Both slots start as NULL_VALUE. An update slot that was never set therefore reads as NULL in
    // isNULL and updateValueIsNULL.
    maUpdateVals[INSERT_VAL_INDEX] = NULL_VALUE;
    maUpdateVals[UPDATE_VAL_INDEX] = NULL_VALUE;
  }

  int getType()
  {
    return(COLUMN_TYPE_BOOLEAN);
  }


  int getDisplaySize()
  {
    // Five is the length of "false", the longest text getString can return.
    return(5);
  }


  int getPrecision()
  {
    return(1);
  }


  void initReceive( int nRowCount)
  {
    miCurrRecvRow = 0;
    // A buffer that is big enough is reused, not shrunk. After a block of 10 rows followed by a
    // block of 4, cacheSize still reports 10.
    if( maColumnVals == null || maColumnVals.length < nRowCount)
    {
      maColumnVals = new byte[nRowCount];
    }
  }

  int cacheSize()
  {
    return(maColumnVals == null ? 0 : maColumnVals.length);
  }


  private int getLength()
  {
    return(1);   // Booleans are always 1 byte long.
  }

  protected int getLength(int nRow) throws SQLException
  {
    return(getLength());
  }

  protected int getUpdateValueLength()
  {
    return getLength();
  }

  protected boolean updateValueIsNULL()
  {
    ADSDebug.ASSERT( updated());
    if( mbInserting)
    {
      if( maUpdateVals[INSERT_VAL_INDEX] == NULL_VALUE)
      {
        return true;
      }
    }
    else
    {
      if( maUpdateVals[UPDATE_VAL_INDEX] == NULL_VALUE)
      {
        return true;
      }
    }
    return false;

  }

  int getDecimal()
  {
    return(0);
  }


  boolean isNULL( int nRow) throws SQLException
  {
    checkRow( nRow);

    // During an insert the row index is only range-checked. The answer comes from the insert slot,
    // and a column that no setter has touched counts as NULL.
    if( mbInserting)
    {
      if( !mbInserted)
        return true;   // Not yet inserted so it must be NULL.

      return(maUpdateVals[INSERT_VAL_INDEX] == NULL_VALUE);
    }
    else if( mbUpdated)
      return(maUpdateVals[UPDATE_VAL_INDEX] == NULL_VALUE);
    else
      return(maColumnVals[nRow] == NULL_VALUE);
  }


  private boolean getInternal( int nRow) throws SQLException
  {
    checkRow( nRow);
    // Callers must rule out NULL first, as every getter below does. A NULL_VALUE byte would
    // otherwise read as true, because 255 is not BOOL_FALSE.
    ADSDebug.ASSERT( !isNULL( nRow));

    if( mbInserting)
      // No NULL check since the column is currently inserting.
      return(maUpdateVals[INSERT_VAL_INDEX] != BOOL_FALSE);
    if( mbUpdated)
      // No NULL check since the NULL was already checked for.
      return(maUpdateVals[UPDATE_VAL_INDEX] != BOOL_FALSE);
    else
      // Without the NULL check above, just return the data at nRow.
      return(maColumnVals[nRow] != BOOL_FALSE);
  }

  ADSPrimitive getByte( int nRow) throws SQLException
  {
    if( isNULL( nRow))
    {
      return null;
    }
    // The numeric getters all go through this byte from booleanToByte, so each numeric type
    // reports the same number for true and the same for false.
    byte b = ADSColumn.booleanToByte( getInternal(nRow));
    return ADSPrimitive.byteToPrimitive( b);
  }

  ADSPrimitive getShort( int nRow) throws SQLException
  {
    if( isNULL( nRow))
    {
      return null;
    }
    byte b = ADSColumn.booleanToByte( getInternal(nRow));
    return ADSPrimitive.shortToPrimitive( b);
  }


  ADSPrimitive getInt( int nRow) throws SQLException
  {
    if( isNULL( nRow))
    {
      return null;
    }
    byte b = ADSColumn.booleanToByte( getInternal(nRow));
    return ADSPrimitive.intToPrimitive( b);
  }


  ADSPrimitive getLong( int nRow) throws SQLException
  {
    if( isNULL( nRow))
    {
      return null;
    }
    byte b = ADSColumn.booleanToByte( getInternal(nRow));
    return ADSPrimitive.longToPrimitive( b);
  }


  ADSPrimitive getFloat( int nRow) throws SQLException
  {
    if( isNULL( nRow))
    {
      return null;
    }
    byte b = ADSColumn.booleanToByte( getInternal(nRow));
    return ADSPrimitive.floatToPrimitive( b);
  }


  ADSPrimitive getDouble( int nRow) throws SQLException
  {
    if( isNULL( nRow))
    {
      return null;
    }
    byte b = ADSColumn.booleanToByte( getInternal(nRow));
    return ADSPrimitive.doubleToPrimitive( b);
  }


  BigDecimal getBigDecimal( int nRow) throws SQLException
  {
    if( isNULL( nRow))
    {
      return null;
    }
    byte b = ADSColumn.booleanToByte( getInternal(nRow));
    return BigDecimal.valueOf( b);
  }


  ADSPrimitive getBoolean( int nRow) throws SQLException
  {
    if( isNULL( nRow)) {
      return null;
    }
    boolean b = getInternal( nRow);
    return ADSPrimitive.booleanToPrimitive( b);
  }


  String getString( int nRow) throws SQLException
  {
    if( isNULL( nRow))
    {
      return null;
    }
    boolean b = getInternal( nRow);
    return new Boolean( b).toString();
  }


  Object getObject( int nRow) throws SQLException
  {
    if( isNULL( nRow))
    {
      return null;
    }
    boolean b = getInternal( nRow);
    return new Boolean( b);
  }


  byte[] getBytes( int nRow) throws SQLException
  {
    // A boolean has no byte-array form, so this always fails with a conversion error. setBytes
    // does the same.
    throw new ADSException( "", null, ADSException.AE_CONVERSION_ERROR);
  }


  void setByte( byte b) throws SQLException
  {
    boolean bool = ADSColumn.longToBoolean( b);
    setInternal( bool);
  }


  void setShort( short s) throws SQLException
  {
    boolean bool = ADSColumn.longToBoolean( s);
    setInternal( bool);
  }


  void setInt( int i) throws SQLException
  {
    boolean bool = ADSColumn.longToBoolean( i);
    setInternal( bool);
  }


  void setLong( long l) throws SQLException
  {
    boolean b = ADSColumn.longToBoolean( l);
    setInternal( b);
  }


  void setDouble( double d) throws SQLException
  {
    boolean b = ADSColumn.doubleToBoolean( d);
    setInternal( b);
  }


  void setFloat( float f) throws SQLException
  {
    boolean b = ADSColumn.doubleToBoolean( f);
    setInternal( b);
  }


  void setString( String  s) throws SQLException
  {
    // Boolean.valueOf returns true only for "true" in any letter case. Null or any other text
    // stores false and raises no error.
    Boolean b =  Boolean.valueOf( s);
    setInternal( b);
  }


  void setBigDecimal( BigDecimal bd) throws SQLException
  {
    boolean b = ADSColumn.bigDecimalToBoolean( bd);
    setInternal( b);
  }

  void setBytes( byte[] ab) throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_CONVERSION_ERROR);
  }
  
  private void setInternal( boolean b) throws SQLException
  {
    // checkSet runs before any state changes, so a rejected set leaves both pending slots and
    // their flags as they were.
    checkSet();
    if( mbInserting)
    {
      // Only BOOL_TRUE or BOOL_FALSE is stored here, so sendUpdate sends one of those two bytes.
      maUpdateVals[INSERT_VAL_INDEX] = ( b==true ? BOOL_TRUE : BOOL_FALSE);
      mbInserted = true;
    }
    else
    {
      maUpdateVals[UPDATE_VAL_INDEX] = ( b==true ? BOOL_TRUE : BOOL_FALSE);
      mbUpdated = true;
    }
  }

  void setBoolean( boolean b) throws SQLException
  {
    setInternal( b);
  }


  void setNULL() throws SQLException
  {
    checkSet();
    // The nullable check comes before the slot is written. Rejecting NULL on a non-nullable column
    // therefore keeps the earlier pending value and its flag.
    if( !mbNullable)
    {
      throw new ADSException( "Column: " + getName() + ".", null, ADSException.AE_COLUMN_NOT_NULLABLE);
    }
    if( mbInserting)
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


  void receive( ADSComm comm) throws SQLException
  {
    // Each row on the wire is a flag byte, followed by a value byte only when the flag is zero.
    // Flag 1 reads one byte and stores NULL_VALUE. Flag 0 then value 1 reads two bytes and stores
    // 1.
    checkReceive();

    // A non-zero leading byte marks a NULL value.
    if( comm.receiveByte() != 0)
    {
      maColumnVals[miCurrRecvRow] = NULL_VALUE;
    }
    else
    {
      maColumnVals[miCurrRecvRow] = comm.receiveByte();
    }

    // The row index advances even for NULL rows, so the cache positions stay lined up with the row
    // order.
    miCurrRecvRow++;
  }


  protected void sendUpdate(ADSComm comm) throws SQLException
  {
    ADSDebug.ASSERT( updated());
    // Only non-NULL values may be sent, so callers must check updateValueIsNULL and handle NULL
    // themselves before calling this.
    ADSDebug.ASSERT( !updateValueIsNULL());

    if( mbInserting)
    {
      comm.sendByte( maUpdateVals[INSERT_VAL_INDEX]);
    }
    else
    {
      comm.sendByte( maUpdateVals[UPDATE_VAL_INDEX]);
    }
  }
  
  void postUpdate( int nRow) throws SQLException
  {
    // All data has been successfully updated so copy the update value
    // into the row cache.
    if( mbUpdated)
    {
      // Only the update path is copied into the row cache. A pending insert value is never written
      // back here.
      checkRow( nRow);
      maColumnVals[nRow] = maUpdateVals[UPDATE_VAL_INDEX];
      mbUpdated = false;
    }
  }
  
}

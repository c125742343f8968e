package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * <p>Encapsulates both the metadata of a column, as well as the type-specific
 * set and get operation.</p>
 * <p>Note that only the set and get operations are considered public.</p>
 */
abstract class ADSColumn
{
  /**
   * Indicates read permission on the column.
   */
  static final short ADS_DD_COLUMN_PERMISSION_READ   = 0x0001;
  /**
   * Indicates update permission on the column.
   */
  static final short ADS_DD_COLUMN_PERMISSION_UPDATE = 0x0002;
  /**
   * Indicates insert permission on the column.
   */
  static final short ADS_DD_COLUMN_PERMISSION_INSERT = 0x0004;

  // Column types.
  /**
   * INT column type.
   */
  static final int COLUMN_TYPE_INT          = 0x0b;
  /**
   * SHORT column type.
   */
  static final int COLUMN_TYPE_SHORT        = 0x0c;
  /**
   * LONG column type.
   */
  static final int COLUMN_TYPE_LONG         = 19;
  /**
   * DOUBLE column type.
   */
  static final int COLUMN_TYPE_DOUBLE       = 0x0a;
  /**
   * STRING column type.
   */
  static final int COLUMN_TYPE_STRING       = 0x04;
  /**
   * DATE column type.
   */
  static final int COLUMN_TYPE_DATE         = 0x03;
  /**
   * TIME column type.
   */
  static final int COLUMN_TYPE_TIME         = 0x0d;
  /**
   * TIMESTAMP column type.
   */
  static final int COLUMN_TYPE_TIMESTAMP    = 0x0e;
  /**
   * BYTES column type.
   */
  static final int COLUMN_TYPE_BYTES        = 0x10;
  /**
   * NUMERIC column type.
   */
  static final int COLUMN_TYPE_NUMERIC      = 0x02;
  /**
   * BOOLEAN column type.
   */
  static final int COLUMN_TYPE_BOOLEAN      = 0x01;
  /**
   * MONEY column type.
   */
  static final int COLUMN_TYPE_MONEY        = 0x12;
  /**
   * BLOB column type.
   */
  static final int COLUMN_TYPE_BLOB         = 0x06;
  /**
   * MEMO column type.
   */
  static final int COLUMN_TYPE_MEMO         = 0x05;
  /**
   * IMAGE column type.
   */
  static final int COLUMN_TYPE_IMAGE        = 0x07;
  /**
   * AUTOINC column type.
   */
  static final int COLUMN_TYPE_AUTOINC      = 0x0f;
  /**
   * CURDOUBLE column type.
   */
  static final int COLUMN_TYPE_CURDOUBLE    = 0x11;
  /**
   * VARBINARY column type.
   */
  static final int COLUMN_TYPE_VARBINARY    = 0x18;
  /**
   * VARCHAR column type.
   */
  static final int COLUMN_TYPE_VARCHAR      = 0x17;


  //==========================================================================
  //                         P R O T E C T E D
  //==========================================================================

  // Indices of the insert and update values held by subclasses.

  /**
   * Used to index the value used for insert operations.
   */
  protected static final int INSERT_VAL_INDEX = 0;
  /**
   * Used to index the value used for update operations.
   */
  protected static final int UPDATE_VAL_INDEX = 1;

  /**
   * Used to reduce a CURDOUBLE number (in the backend, this is used for MONEY)
   * to the correct value.
   */
  protected static final int MONEY_FACTOR    = 10000;
  /**
   * Number of decimal places to shift when converting from CURDOUBLE to
   * DOUBLE. This must match the value used by MONEY_FACTOR, or the results
   * will be very confusing!
   */
  protected static final int MONEY_DECIMALS  = 4;
  /**
   * Number of milliseconds per day.
   */
  protected static final int MILLISECONDS_PER_DAY     = 86400000;
  /**
   * Number of milliseconds per hour.
   */
  protected static final int MILLISECONDS_PER_HOUR    = 3600000;
  /**
   * Number of milliseconds per minute.
   */
  protected static final int MILLISECONDS_PER_MINUTE  = 60000;

  /**
   * True if this column was most recently updated.
   * <p>Make certain to reset this value without changing any of the update
   * values if an update is canceled.
   */
  boolean mbUpdated = false;
  /**
   * True if an insert operation is being performed.
   */
  boolean mbInserting = false;
  /**
   * True if something has been inserted into this column.
   */
  boolean mbInserted  = false;

  /**
   * Indicates whether this column allows NULL values. By default all columns
   * are nullable.
   */
  boolean mbNullable = true;
  /**
   * Contains the index of the current row.
   * <p>This is a row index, not a record number.
   */
  int miCurrRecvRow = 0;

  /**
   * Name of this column.
   */
  private String mstrName;
  /**
   * Stores the column permission values for the current column.
   */
  private short msPermission;
  /**
   * Stores the column type enumerator value for the current column.
   */
  private int miType;


  //==========================================================================
  //                            P U B L I C - S T A T I C
  //                              C O N V E R S I O N S
  //==========================================================================
  // To and from BigDecimal conversions. These are used by more than one
  // column type.

  /**
   * Converts BigDecimal to byte.
   *
   * @param decVal BigDecimal to convert.
   * @return Value as byte.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static byte bigDecimalToByte(BigDecimal decVal)
      throws SQLException
  {
    // The bounds are compared exactly, so a value just past a limit, such as 127.5, is rejected
    // even though truncation would give 127. Fractions inside the range are kept and then dropped
    // toward zero at the return, so -3.7 becomes -3.
    if (decVal.compareTo(BigDecimal.valueOf(Byte.MAX_VALUE)) > 0 ||
        decVal.compareTo(BigDecimal.valueOf(Byte.MIN_VALUE)) < 0)
    {
      throw new ADSException("Converting from BigDecimal to Byte.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    // intValue discards the fraction. The check above has already ensured the whole part fits in a
    // byte.
    return (byte)decVal.intValue();
  }

  /**
   * Converts BigDecimal to short.
   *
   * @param decVal BigDecimal to convert.
   * @return Value as short.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static short bigDecimalToShort(BigDecimal decVal)
      throws SQLException
  {
    // Same rule as the byte conversion, with limits -32768..32767. For example, 32767.5 is
    // rejected and -2.9 becomes -2.
    if (decVal.compareTo(BigDecimal.valueOf(Short.MAX_VALUE)) > 0 ||
        decVal.compareTo(BigDecimal.valueOf(Short.MIN_VALUE)) < 0)
    {
      throw new ADSException("Converting from BigDecimal to Short.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return (short)decVal.intValue();
  }

  /**
   * Converts BigDecimal to int.
   *
   * @param decVal BigDecimal to convert.
   * @return Value as int.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static int bigDecimalToInt(BigDecimal decVal)
      throws SQLException
  {
    // An exact BigDecimal comparison is used because a fractional value just outside the int range
    // would otherwise truncate into range or wrap.
    if (decVal.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0 ||
        decVal.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) < 0)
    {
      throw new ADSException("Converting from BigDecimal to Integer.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return decVal.intValue();
  }

  /**
   * Converts BigDecimal to long.
   *
   * @param decVal BigDecimal to convert.
   * @return Value as long.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static long bigDecimalToLong(BigDecimal decVal)
      throws SQLException
  {
    // The limits are compared as exact BigDecimals, so no part of the check can overflow. Any
    // fraction is then dropped toward zero by longValue.
    if (decVal.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0 ||
        decVal.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0)
    {
      throw new ADSException("Converting from BigDecimal to Long.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return decVal.longValue();
  }

  /**
   * Converts BigDecimal to double.
   *
   * @param decVal BigDecimal to convert.
   * @return Value as double.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static double bigDecimalToDouble(BigDecimal decVal)
      throws SQLException
  {
    // new BigDecimal(double) gives the exact decimal expansion of Double.MAX_VALUE, so only
    // magnitudes above the largest finite double are rejected. Values inside the range may still
    // lose digits in doubleValue.
    if (decVal.compareTo(new BigDecimal(Double.MAX_VALUE)) > 0 ||
        decVal.compareTo(new BigDecimal(-Double.MAX_VALUE)) < 0)
    {
      throw new ADSException("Converting from BigDecimal to Double.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return decVal.doubleValue();
  }

  /**
   * Converts BigDecimal to float.
   *
   * @param decVal BigDecimal to convert.
   * @return Value as float.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static float bigDecimalToFloat(BigDecimal decVal)
      throws SQLException
  {
    // Same test against the exact largest finite float. The result is rounded to float precision.
    if (decVal.compareTo(new BigDecimal(Float.MAX_VALUE)) > 0 ||
        decVal.compareTo(new BigDecimal(-Float.MAX_VALUE)) < 0)
    {
      throw new ADSException("Converting from BigDecimal to Float.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return decVal.floatValue();
  }

  /**
   * Converts BigDecimal to money.
   *
   * @param decVal BigDecimal to convert.
   * @return Value as money.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static long bigDecimalToMoney(BigDecimal decVal)
      throws SQLException
  {
    // decMax is Long.MAX_VALUE with four decimal places, 922337203685477.5807. After the
    // four-place shift below it becomes exactly Long.MAX_VALUE. decMin is its negation, so
    // accepted values map into -Long.MAX_VALUE..Long.MAX_VALUE.
    BigDecimal decMax = BigDecimal.valueOf(Long.MAX_VALUE, MONEY_DECIMALS);
    BigDecimal decMin = BigDecimal.valueOf(-Long.MAX_VALUE,
        MONEY_DECIMALS);

    // Once this check passes, the shift by MONEY_DECIMALS places cannot overflow a long. Digits
    // beyond the fourth decimal are cut off toward zero by longValue, so 12.34567 is stored as
    // 123456.
    if (decVal.compareTo(decMax) > 0 ||
        decVal.compareTo(decMin) < 0)
    {
      throw new ADSException("Converting from BigDecimal to Money.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    // We store our money values multiplied by 10000, so shift 4 right.
    BigDecimal storeValue = decVal.movePointRight(MONEY_DECIMALS);

    // Copy across the money value.
    return storeValue.longValue();
  }

  /**
   * Converts BigDecimal to boolean.
   *
   * @param decVal BigDecimal to convert.
   * @return Value as boolean.
   */
  static boolean bigDecimalToBoolean(BigDecimal decVal)
  {
    // Bool. False if zero, true otherwise.
    if (decVal.compareTo(BigDecimal.valueOf(0)) == 0)
    {
      // compareTo ignores scale, so 0, 0.0 and 0.00 all count as zero here. BigDecimal.equals
      // would treat 0.00 as different from 0.
      return false;
    }

    return true;
  }


  // Convert from a NUMERIC string.
  /**
   * Converts a numeric value in the form of a String to BigDecimal.
   *
   * @param strVal String to convert.
   * @return Value as BigDecimal.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static BigDecimal numericToBigDecimal(String strVal)
      throws SQLException
  {
    try
    {
      // The BigDecimal string constructor rejects surrounding blanks, so the text is trimmed
      // first. A null string fails in trim with a NullPointerException, which this catch does not
      // turn into an ADSException.
      return new BigDecimal(strVal.trim());
    }
    catch (NumberFormatException nfeExcept)
    {
      // Every malformed string maps to the same code 5423 that the range checks use. The parser's
      // own message is not kept.
      throw new ADSException("Malformed numeric string.", null,
          ADSException.AE_CONVERSION_ERROR);
    }
  }


  //============= BYTE CONVERSIONS
  // fromLong
  /**
   * Converts long to byte.
   *
   * @param lVal Long to convert.
   * @return Value as byte.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static byte longToByte(long lVal)
      throws SQLException
  {
    if (lVal > Byte.MAX_VALUE || lVal < Byte.MIN_VALUE)
    {
      throw new ADSException("Converting from Long to Byte.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return (byte)lVal;
  }

  // fromDouble
  /**
   * Converts double to byte.
   *
   * @param dblVal Double to convert.
   * @return Value as byte.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static byte doubleToByte(double dblVal)
      throws SQLException
  {
    // The bounds are inclusive and compared before the cast, so 127.5 is rejected even though the
    // cast would give 127. Values inside the range are truncated toward zero, so -3.7 becomes -3.
    if (dblVal > Byte.MAX_VALUE || dblVal < Byte.MIN_VALUE)
    {
      throw new ADSException("Converting from Double to Byte.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return (byte)dblVal;
  }

  // fromCurDouble
  /**
   * Converts money to byte.
   *
   * @param curDblVal Money to convert.
   * @return Value as byte.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static byte moneyToByte(long curDblVal)
      throws SQLException
  {
    // Remove the money scaling.
    long convVal = curDblVal / MONEY_FACTOR;

    // Max range check.
    if (convVal > Byte.MAX_VALUE || convVal < Byte.MIN_VALUE)
    {
      // The scaling is removed by integer division before the check, and that division truncates
      // toward zero. So -1285000 (-128.5) becomes -128 and passes, while 1280000 (128.0) fails.
      throw new ADSException("Converting from Money to Byte.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    // And return as a byte.
    return (byte)convVal;
  }

  // fromBoolean
  /**
   * Converts boolean to byte.
   *
   * @param boolVal Boolean to convert.
   * @return Value as byte.
   */
  static byte booleanToByte(boolean boolVal)
  {
    if (boolVal)
    {
      return (byte)1;
    }
    else
    {
      return (byte)0;
    }
  }

  // fromNUMERIC_F
  /**
   * Converts a numeric value in the form of a String to byte.
   *
   * @param strVal String to convert.
   * @return Value as byte.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static byte numericToByte(String strVal)
      throws SQLException
  {
    // The string is parsed as a double and then range checked as a double. A parse failure
    // surfaces as code 5423 from numericToDouble.
    double dVal = numericToDouble(strVal);
    return doubleToByte(dVal);
  }


  //============= SHORT CONVERSIONS
  // fromLong
  /**
   * Converts long to short.
   *
   * @param lVal Long to convert.
   * @return Value as short.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static short longToShort(long lVal)
      throws SQLException
  {
    // Range checks.
    if (lVal > Short.MAX_VALUE || lVal < Short.MIN_VALUE)
    {
      throw new ADSException("Converting from Long to Short.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return (short)lVal;
  }

  // fromDouble
  /**
   * Converts double to short.
   *
   * @param dblVal Double to convert.
   * @return Value as short.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static short doubleToShort(double dblVal)
      throws SQLException
  {
    // Range checks.
    if (dblVal > Short.MAX_VALUE || dblVal < Short.MIN_VALUE)
    {
      throw new ADSException("Converting from Double to Short.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return (short)dblVal;
  }

  // fromCurDouble
  /**
   * Converts money to short.
   *
   * @param curDblVal Money to convert.
   * @return Value as short.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static short moneyToShort(long curDblVal)
      throws SQLException
  {
    // Remove the money scaling.
    long convVal = curDblVal / MONEY_FACTOR;

    // Max range check.
    if (convVal > Short.MAX_VALUE || convVal < Short.MIN_VALUE)
    {
      throw new ADSException("Converting from Money to Short.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    // And return as a short.
    return (short)convVal;
  }

  // fromNUMERIC_F
  /**
   * Converts a numeric value in the form of a String to short.
   *
   * @param strVal String to convert.
   * @return Value as short.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static short numericToShort(String strVal)
      throws SQLException
  {
    // Same route as numericToByte: parse as a double, then apply the short limits.
    double dVal = numericToDouble(strVal);
    return doubleToShort(dVal);
  }


  //============= INT CONVERSIONS
  // fromLong
  /**
   * Converts long to int.
   *
   * @param lVal Long to convert.
   * @return Value as int.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static int longToInt(long lVal)
      throws SQLException
  {
    // Integer range checks.
    if (lVal > Integer.MAX_VALUE || lVal < Integer.MIN_VALUE)
    {
      throw new ADSException("Converting from Long to Integer.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return (int)lVal;
  }

  // fromDouble
  /**
   * Converts double to int.
   *
   * @param dblVal Double to convert.
   * @return Value as int.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static int doubleToInt(double dblVal)
      throws SQLException
  {
    // Integer range checks.
    if (dblVal > Integer.MAX_VALUE ||
        dblVal < Integer.MIN_VALUE)
    {
      throw new ADSException("Converting from Double to Integer.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    // The cast truncates toward zero. The check above uses exact double images of the int limits,
    // so no silent clamping happens inside that range.
    return (int)dblVal;
  }

  // fromCurDouble
  /**
   * Converts money to int.
   *
   * @param curDblVal Money to convert.
   * @return Value as int.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static int moneyToInt(long curDblVal)
      throws SQLException
  {
    // Remove the money scaling.
    long convVal = curDblVal / MONEY_FACTOR;

    // Max range check.
    if (convVal > Integer.MAX_VALUE ||
        convVal < Integer.MIN_VALUE)
    {
      throw new ADSException("Converting from Money to Integer.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    // And return as an int.
    return (int)convVal;
  }

  // fromNUMERIC_F
  /**
   * Converts a numeric value in the form of a String to int.
   *
   * @param strVal String to convert.
   * @return Value as int.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static int numericToInt(String strVal)
      throws SQLException
  {
    double dVal = numericToDouble(strVal);
    return doubleToInt(dVal);
  }


  //============= LONG CONVERSIONS
  // fromDouble
  /**
   * Converts double to long.
   *
   * @param dblVal Double to convert.
   * @return Value as long.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static long doubleToLong(double dblVal)
      throws SQLException
  {
    // Check max/min.
    if (dblVal > Long.MAX_VALUE || dblVal < Long.MIN_VALUE)
    {
      throw new ADSException("Converting from Double to Long.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return (long)dblVal;
  }

  // fromCurDouble
  /**
   * Converts money to long.
   *
   * @param curDblVal Money to convert.
   * @return Value as long.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static long moneyToLong(long curDblVal)
      throws SQLException
  {
    // Remove the money scaling.
    long convVal = curDblVal / MONEY_FACTOR;

    // Max range check.
    if (convVal > Long.MAX_VALUE || convVal < Long.MIN_VALUE)
    {
      throw new ADSException("Converting from Money to Long.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    // And return as a long.
    return convVal;
  }

  // fromNUMERIC_F
  /**
   * Converts a numeric value in the form of a String to long.
   *
   * @param strVal String to convert.
   * @return Value as long.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static long numericToLong(String strVal)
      throws SQLException
  {
    // This goes through BigDecimal rather than double because a double holds integers exactly only
    // up to 2^53. Text such as "9007199254740993" would lose its last digit if parsed as a double.
    BigDecimal decVal = numericToBigDecimal(strVal);
    return bigDecimalToLong(decVal);
  }


  //============= FLOAT CONVERSIONS
  // fromLong
  /**
   * Converts long to float.
   *
   * @param lVal Long to convert.
   * @return Value as float.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static float longToFloat(long lVal)
      throws SQLException
  {
    // Float range checks.
    if ((double)lVal > Float.MAX_VALUE ||
        (double)lVal < -Float.MAX_VALUE)
    {
      throw new ADSException("Converting from Long to Float.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return (float)lVal;
  }

  // fromCurDouble
  /**
   * Converts money to float.
   *
   * @param curDblVal Money to convert.
   * @return Value as float.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static float moneyToFloat(long curDblVal)
      throws SQLException
  {
    // First, shift to a double to get rid of the money representation
    double convVal = (double)curDblVal / MONEY_FACTOR;

    // Max range check.
    if (convVal > Float.MAX_VALUE ||
        convVal < -Float.MAX_VALUE)
    {
      throw new ADSException("Converting from Money to Float.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    // And return as a float.
    return (float)convVal;
  }

  // fromNUMERIC_F
  /**
   * Converts a numeric value in the form of a String to float.
   *
   * @param strVal String to convert.
   * @return Value as float.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static float numericToFloat(String strVal)
      throws SQLException
  {
    double dVal = numericToDouble(strVal);
    return doubleToFloat(dVal);
  }

  // fromDouble
  /**
   * Converts double to float.
   *
   * @param dblVal Double to convert.
   * @return Value as float.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static float doubleToFloat(double dblVal)
      throws SQLException
  {
    // Float range checks.
    if (dblVal > Float.MAX_VALUE ||
        dblVal < -Float.MAX_VALUE)
    {
      throw new ADSException("Converting from Double to Float.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return (float)dblVal;
  }


  //============= DOUBLE CONVERSIONS
  // fromStringNumeric - used by the other numeric conversions.
  /**
   * Converts a numeric value in the form of a String to double.
   *
   * @param strVal String to convert.
   * @return Value as double.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static double numericToDouble(String strVal)
      throws SQLException
  {
    double dReturn;

    // Just call the Java Double handler.
    try
    {
      // parseDouble tolerates leading and trailing whitespace and accepts exponent forms and
      // "Infinity". Only NumberFormatException is translated to 5423. A null string raises a
      // NullPointerException instead.
      dReturn = Double.parseDouble(strVal);
    }
    catch (NumberFormatException nfeExcept)
    {
      throw new ADSException(nfeExcept.getMessage(), null,
          ADSException.AE_CONVERSION_ERROR);
    }

    return dReturn;
  }


  //============= CURDOUBLE CONVERSIONS
  // fromInt (no range comparison)
  /**
   * Converts int to money.
   *
   * @param iVal Int to convert.
   * @return Value as money.
   */
  static long intToMoney(int iVal)
  {
    // The operand is widened to long before multiplying. Integer.MAX_VALUE * 10000 =
    // 21474836470000, which fits easily in a long, so no range check is needed.
    return (long)iVal * MONEY_FACTOR;
  }

  // fromLong
  /**
   * Converts long to money.
   *
   * @param lVal Long to convert.
   * @return Value as money.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static long longToMoney(long lVal)
      throws SQLException
  {
    // Range check.
    long maxLessFactor = Long.MAX_VALUE / MONEY_FACTOR;

    // maxLessFactor is Long.MAX_VALUE / 10000 = 922337203685477. The largest accepted value times
    // 10000 is 9223372036854770000, which is at most Long.MAX_VALUE, so the multiplication below
    // cannot overflow.
    if (lVal > maxLessFactor || lVal < -maxLessFactor)
    {
      throw new ADSException("Converting from Long to Money.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    return lVal*MONEY_FACTOR;
  }

  // fromFloat
  /**
   * Converts float to money.
   *
   * @param fVal Float to convert.
   * @return Value as money.
   */
  static long floatToMoney(float fVal)
  {
    // The scaling is done in float precision, and the cast drops any fraction toward zero. For
    // example, 1.5f becomes 15000.
    float fTmp = fVal * MONEY_FACTOR;
    return (long)fTmp;
  }

  // fromDouble
  /**
   * Converts double to money.
   *
   * @param dblVal Double to convert.
   * @return Value as money.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static long doubleToMoney(double dblVal)
      throws SQLException
  {
    // Range check.
    double maxLessFactor = Long.MAX_VALUE / MONEY_FACTOR;

    // This uses the same bound as longToMoney, held as a double, so the scaled product stays
    // within the long range.
    if (dblVal > maxLessFactor || dblVal < -maxLessFactor)
    {
      throw new ADSException("Converting from Double to Money.",
          null, ADSException.AE_CONVERSION_ERROR);
    }

    // Now convert.
    double tmpVal = dblVal * MONEY_FACTOR;
    // The cast truncates toward zero, so 1.23456789 scales to 12345.6789 and is stored as 12345.
    return (long)tmpVal;
  }

  // fromNUMERIC_F
  /**
   * Converts a numeric value in the form of a String to money.
   *
   * @param strVal String to convert.
   * @return Value as money.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static long numericToMoney(String strVal)
      throws SQLException
  {
    // Get the string as a BigDecimal, then use the bigDecimalToMoney method.
    BigDecimal decVal = numericToBigDecimal(strVal);
    // Routing through BigDecimal keeps the decimal text exact, so a fraction such as "0.1" is
    // scaled without first being rounded to binary.
    return bigDecimalToMoney(decVal);
  }


  //============= BOOL CONVERSIONS
  // fromLong
  /**
   * Converts long to boolean.
   *
   * @param lVal Long to convert.
   * @return Value as boolean.
   */
  static boolean longToBoolean(long lVal)
  {
    // Bool. false if zero, true otherwise.
    if (lVal == 0)
    {
      return false;
    }

    return true;
  }

  // fromDouble
  /**
   * Converts double to boolean.
   *
   * @param dblVal Double to convert.
   * @return Value as boolean.
   */
  static boolean doubleToBoolean(double dblVal)
  {
    // Bool. False if zero, true otherwise.
    if (dblVal == 0)
    {
      // Negative zero compares equal to 0.0, so -0.0 also yields false.
      return false;
    }

    return true;
  }

  // fromNUMERIC_F
  /**
   * Converts a numeric value in the form of a String to boolean.
   *
   * @param strVal String to convert.
   * @return Value as boolean.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  static boolean numericToBoolean(String strVal)
      throws SQLException
  {
    double dVal = numericToDouble(strVal);
    return doubleToBoolean(dVal);
  }


  //==========================================================================
  //                         P U B L I C - S T A T I C
  //                              U T I L I T I E S
  //==========================================================================
  /**
   * Inserts a leading zero to a number.
   *
   * @param iNum Number to format.
   * @return Number as string.
   */
   static String twoDigitTime(int iNum)
   {
     // Only values below 10 get a leading zero, so 7 becomes "07". Values of 10 and above are
     // returned unchanged and are never cut, so 123 stays three digits.
     if (iNum < 10)
     {
       return "0"+Integer.toString(iNum);
     }

     return Integer.toString(iNum);
   }


  //==========================================================================
  //                          A B S T R A C T    P U B L I C
  //========================    S T A N D A R D    ===========================
  /**
   * Returns the advantage type for this column.
   *
   * @return Integer corresponding to the type.
   */
  abstract int getType();

  /**
   * Returns the length of the column at the record number specified.
   *
   * @param row Record number we wish to test.
   * @return Length of the column data at that row.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  abstract int getLength(int row)
      throws SQLException;

  /**
   * Returns the precision of the column.
   *
   * @return Precision of the column.
   */
  abstract int getPrecision();

  /**
   * Returns the decimal count for the column.
   *
   * @return Decimal count of the column.
   */
  abstract int getDecimal();

  /**
   * Returns the display size of the column.
   *
   * @return Display size of the column.
   */
  abstract int getDisplaySize();

  //==========================================================================
  //                          A B S T R A C T    P U B L I C
  //========================    G E T    M E T H O D S    ===================
  /**
   * Gets the column data at the record index specified as a boolean.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract ADSPrimitive getBoolean(int index)
      throws SQLException;

  /**
   * Gets the column data at the record index specified as an int.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract ADSPrimitive getInt(int index)
      throws SQLException;

  /**
   * Gets the column data at the record index specified as a short.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract ADSPrimitive getShort(int index)
      throws SQLException;

  /**
   * Gets the column data at the record index specified as a byte.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract ADSPrimitive getByte(int index)
      throws SQLException;

  /**
   * Gets the column data at the record index specified as a long.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract ADSPrimitive getLong(int index)
      throws SQLException;

  /**
   * Gets the column data at the record index specified as a double.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract ADSPrimitive getDouble(int index)
      throws SQLException;

  /**
   * Gets the column data at the record index specified as a float.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract ADSPrimitive getFloat(int index)
      throws SQLException;

  /**
   * Gets the column data at the record index specified as a string.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract String getString(int index)
      throws SQLException;

  /**
   * Gets the column data at the record index specified as a date.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  Date getDate(int index)
      throws SQLException
  {
    // This is the default for column types that have no date form; subclasses that support dates
    // override it. It uses the same code, 5423, as a failed value conversion.
    throw new ADSException("",null,ADSException.AE_CONVERSION_ERROR);
  }

  /**
   * Gets the column data at the record index specified as a date while using
   * the specified calendar to create that date.
   *
   * @param index          Index we wish to retrieve.
   * @param cal            Calendar to use to generate the date.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  Date getDate(int index, Calendar cal)
      throws SQLException
  {
    // Same default as getDate(int). The calendar argument is not consulted here.
    throw new ADSException("",null,ADSException.AE_CONVERSION_ERROR);
  }

  /**
   * Gets the column data at the record index specified as a time.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  Time getTime(int index)
      throws SQLException
  {
    throw new ADSException("",null,ADSException.AE_CONVERSION_ERROR);
  }

  /**
   * Gets the column data at the record index specified as a timestamp.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  Timestamp getTimestamp(int index)
      throws SQLException
  {
    throw new ADSException("",null,ADSException.AE_CONVERSION_ERROR);
  }

  /**
   * Gets the column data at the record index specified as a byte array.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract byte[] getBytes(int index)
      throws SQLException;

  /**
   * Gets the column data at the record index specified as a BigDecimal.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract BigDecimal getBigDecimal(int index)
      throws SQLException;

  /**
   * Gets the column data at the record index specified in its native form.
   *
   * @param index          Index we wish to retrieve.
   * @return               The column data converted to primitive form.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract Object getObject(int index)
      throws SQLException;


  //==========================================================================
  //                          A B S T R A C T    P U B L I C
  //========================    S E T    M E T H O D S    ===================
  /**
   * Sets the column data to a boolean value.
   *
   * @param boolVal        Boolean to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract void setBoolean(boolean boolVal)
      throws SQLException;

  /**
   * Sets the column data to an int value.
   *
   * @param iVal           Int to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract void setInt(int iVal)
      throws SQLException;

  /**
   * Sets the column data to a short value.
   *
   * @param sVal           Short to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract void setShort(short sVal)
      throws SQLException;

  /**
   * Sets the column data to a byte value.
   *
   * @param bVal           Byte to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract void setByte(byte bVal)
      throws SQLException;

  /**
   * Sets the column data to a long value.
   *
   * @param lVal           Long to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract void setLong(long lVal)
      throws SQLException;

  /**
   * Sets the column data to a double value.
   *
   * @param dblVal         Double to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract void setDouble(double dblVal)
      throws SQLException;

  /**
   * Sets the column data to a float value.
   *
   * @param fVal           Float to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract void setFloat(float fVal)
      throws SQLException;

  /**
   * Sets the column data to a string value.
   *
   * @param strval         String to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract void setString(String strval)
      throws SQLException;

  /**
   * Sets the column data to a date value.
   *
   * @param date           Date to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  void setDate(Date date)
      throws SQLException
  {
    // This is the default for column types that cannot hold a date. Subclasses that accept dates
    // override it. It raises 5423, like a rejected conversion.
    throw new ADSException("",null,ADSException.AE_CONVERSION_ERROR);
  }

  /**
   * Sets the column data to a time value.
   *
   * @param time           Time to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  void setTime(Time time)
      throws SQLException
  {
    throw new ADSException("",null,ADSException.AE_CONVERSION_ERROR);
  }

  /**
   * Sets the column data to a timestamp value.
   *
   * @param timestamp      Timestamp to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  void setTimestamp(Timestamp timestamp)
      throws SQLException
  {
    throw new ADSException("",null,ADSException.AE_CONVERSION_ERROR);
  }

  /**
   * Sets the column data to a byte array value.
   *
   * @param b              byte array to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract void setBytes(byte[] b)
      throws SQLException;

  /**
   * Sets the column data to a BigDecimal value.
   *
   * @param decValue       BigDecimal to insert as column data.
   * @throws SQLException  Thrown if any SQL error occurs.
   */
  abstract void setBigDecimal(BigDecimal decValue)
      throws SQLException;


  /**
   * Returns the number of rows the receive cache can hold.
   *
   * @return Number of rows in the receive cache.
   */
  abstract int cacheSize();

  /**
   * Returns whether the update value is set to NULL.
   *
   * @return True if update value is NULL, false otherwise.
   */
  protected abstract boolean updateValueIsNULL();

  /**
   * Returns the length of the update value.
   *
   * @return Length of valid data in the current update value.
   */
  protected abstract int getUpdateValueLength();

  /**
   * Sets the column to have a NULL value.
   *
   * @throws SQLException Thrown if a non-nullable column.
   */
  abstract void setNULL()
      throws SQLException;

  /**
   * Returns whether the specified row is NULL or not.
   *
   * @param index         Index to test.
   * @return              True if the row is NULL, false otherwise.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  abstract boolean isNULL(int index)
      throws SQLException;


  //==========================================================================
  //                          A B S T R A C T    P U B L I C
  // ==========================   S T A T E M E N T    ======================
  /**
   * Returns whether the column is nullable or not.
   *
   * @return True if column is nullable, false otherwise.
   */
  boolean isNullable()
  {
    // mbNullable starts true. Subclasses change it when the column is known not to accept NULL.
    return mbNullable;
  }

  /**
   * Returns whether update permisison is granted for this column.
   *
   * @return True of update permission is available.
   */
  boolean allowUpdate()
  {
    // We cannot update if we do not have permission on the column!
    if ((msPermission & ADS_DD_COLUMN_PERMISSION_UPDATE) != 0)
    {
      return true;
    }

    return false;
  }

  /**
   * Returns whether this column was most recently updated.
   *
   * @return True if column was updated or inserted.
   */
  boolean updated()
  {
    // While an insert is in progress, only mbInserted counts. An update flag left over from before
    // the insert does not mark this column as changed for the insert.
    if (mbInserting)
    {
      return mbInserted;
    }

    return mbUpdated;
  }

  /**
   * Cancels the update operation that was pending.
   */
  void cancelUpdate()
  {
    // We were most recently updated. Unset.
    mbUpdated = false;
  }

  /**
   * Returns true if insert permission is granted on this column.
   *
   * @return True if insert permission is granted, false otherwise.
   */
  boolean allowInsert()
  {
    // We cannot insert unless we have permission on the column.
    if ((msPermission & ADS_DD_COLUMN_PERMISSION_INSERT) != 0)
    {
      return true;
    }

    return false;
  }

  /**
   * Starts an insert operation for this column.
   *
   * <p>This resets the insert state indicators and starts the insert operation.
   */
  void beginInsert()
  {
    mbInserting = true;
    // mbInserted is cleared so that a value set during a previous insert is not reported as part
    // of this one.
    mbInserted  = false;
  }

  /**
   * Ends an insert operation for this column.
   */
  void endInsert()
  {
    // Afterwards updated() reads mbUpdated again. mbInserted is left as it is until the next
    // beginInsert.
    mbInserting = false;
  }


  //==========================================================================
  //                          A B S T R A C T    P U B L I C
  // ============================   R E C E I V E    ======================
  /**
   * Initializes the column for receiving data.
   *
   * @param rows          Number of rows being sent.
   */
  abstract void initReceive(int rows);


  //==========================================================================
  //                          P U B L I C
  // ---------------------------- C O N S T R U C T O R -----------------------
  /**
   * Default constructor; it must not be used and always throws.
   * @throws SQLException Always thrown.
   */
  public ADSColumn()
      throws SQLException
  {
    // We should never have to use this. Generate an exception to scream
    // if we are ever called.
    ADSDebug.ASSERT(false);
    // Subclasses must call the two-argument constructor. This path raises code 5400 even when
    // assertions are disabled.
    throw new ADSException("",null,ADSException.AE_INTERNAL_ERROR);
  }


  //==========================================================================
  //                          P U B L I C
  // ----------------------------- C O N S T R U C T O R ----------------------
  /**
   * This is the only constructor that should ever be called.
   *
   * @param strColName Column name.
   * @param permission Permission set for current column.
   */
  public ADSColumn(String strColName, short permission)
  {
    mstrName     = strColName;
    // Only the UPDATE and INSERT bits are tested in this class, by allowUpdate and allowInsert.
    // The READ bit is stored but not consulted here.
    msPermission = permission;

    // Currently bogus type.
    miType = 0;
  }


  //==========================================================================
  //                          P U B L I C
  // ---------------------------- M E M B E R    M E T H O D S ---------------
  /**
   * Returns the name of this column.
   *
   * @return Name of the column.
   */
  String getName()
  {
    return mstrName;
  }

  /**
   * Checks the specified row to ensure it is valid.
   *
   * @param index   Row number.
   * @throws SQLException Thrown if row is not valid.
   */
  void checkRow(int index)
      throws SQLException
  {
    // Make sure this is a valid row.
    if ((index < 0 || index >= miCurrRecvRow) && !mbInserting)
    {
      // Valid rows are 0..miCurrRecvRow-1, meaning the rows received so far. During an insert any
      // index passes, because the row being inserted is not among the received rows.
      throw new ADSException("Invalid row number.", null,
          ADSException.AE_INTERNAL_ERROR);
    }
  }

  /**
   * Checks to see if there are any receive cache entries remaining.
   *
   * @throws SQLException Thrown if there are none.
   */
  void checkReceive()
      throws SQLException
  {
    // Still have room in the cache?
    if (miCurrRecvRow >= cacheSize())
    {
      // miCurrRecvRow counts the rows already received. Once it reaches cacheSize() there is no
      // slot left for another row.
      throw new ADSException("Column cache full.", null,
          ADSException.AE_INTERNAL_ERROR);
    }
  }

  /**
   * Checks to verify that this column is allowed to be set.
   *
   * @throws SQLException Thrown if this column cannot be set.
   */
  void checkSet()
      throws SQLException
  {
    if (mbInserting)
    {
      // During an insert only the insert permission is checked, and its denial raises 5437.
      // Outside an insert, update permission is required, and its denial raises 5438.
      if (!allowInsert())
      {
        throw new ADSException(
            "Insert permission is not granted on this column: "+getName(), null,
            ADSException.AE_NO_INSERT_PERMISSION);
      }
    }
    else if (!allowUpdate())
    {
      throw new ADSException(
          "Update permission is not granted on this column: "+getName(), null,
          ADSException.AE_NO_UPDATE_PERMISSION);
    }
  }

  /**
   * Receives the column data from the backend.
   *
   * @param comm          ADSComm object used to communicate with the backend.
   * @throws SQLException Thrown if any SQL error occurs, or if cache is full.
   */
  abstract void receive(ADSComm comm)
      throws SQLException;

  /**
   * Advances the cache pointer to the next row.
   *
   * @throws SQLException Thrown if cache is full.
   */
  void skipReceive()
      throws SQLException
  {
    // Make sure there is room in the cache.
    checkReceive();

    // And now increment the row number.
    ++miCurrRecvRow;
  }

  /**
   * Sends the update data (exclusive of datatype and enumerator information).
   *
   * @param comm                  ADSComm object used to communicate with the
   *                              backend.
   * @throws SQLException         Thrown if any SQL error occurs.
   */
  protected abstract void sendUpdate(ADSComm comm)
      throws SQLException;

  /**
   * Posts the update value at the specified index.
   *
   * @param index Index to post to.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  abstract void postUpdate(int index)
      throws SQLException;

  /**
   * Returns the total number of bytes required to send column specifiers
   * and data.
   *
   * @return              Number of bytes required to send this column update.
   * @throws SQLException Thrown if any SQL error occurs.
   */
  int getParameterLength()
      throws SQLException
  {
    // Callers must only ask for this on columns that have a pending value. The size is meaningless
    // for an untouched column.
    ADSDebug.ASSERT(updated());
    // The 13 bytes are the fields written by sendParamSpecs: tag short (2), type byte (1), length
    // int (4), array index int (4) and flags short (2). This total must change whenever that
    // layout changes.
    if (updateValueIsNULL())
    {
      // 13 bytes just for the column data specifiers (e.g. enumerator,
      // data type, length, etc).
      return 13;
    }

    // Add the update value length to the specifier size.
    if (getType() == ADSColumn.COLUMN_TYPE_STRING)
    {
      // Add 1 byte for the null terminator of strings.
      return 13+1+getUpdateValueLength();
    }
    else
    {
      // For example, a 4-byte int update value needs 13 + 4 = 17 bytes. A 5-character string needs
      // 13 + 1 + 5 = 19 bytes, because of the terminator added by sendParamData.
      return 13+getUpdateValueLength();
    }
  }

  /**
   * Sends this columns specifier for passing parameter data.
   *
   * @param comm                  ADSComm object used to communicate with the
   *                              backend.
   * @param tag                   Numeric identifier to use for this column.
   * @throws SQLException         Thrown if any SQL error occurs.
   */
  void sendParamSpecs(ADSComm comm, int tag)
      throws SQLException
  {
    ADSDebug.ASSERT(updated());

    // Send the enumerator first.
    comm.sendShort((short)tag);

    // Now the data type.
    if (updateValueIsNULL())
    {
      // NULL Data Type.
      comm.sendByte((byte)0);
      // A NULL value is declared as type 0 with length 0. sendParamData then writes no data bytes
      // for it, which matches the bare 13 bytes counted by getParameterLength.
      comm.sendInt(0);
    }
    else
    {
      comm.sendByte((byte)getType());
      // For strings we add a null-byte.
      if (getType() == COLUMN_TYPE_STRING)
      {
        // The declared length includes the terminating zero byte that sendParamData appends after
        // the string data.
        comm.sendInt(getUpdateValueLength()+1);
      }
      else
      {
        comm.sendInt(getUpdateValueLength());
      }
    }

    // We do not flush, just send.
    // Now the array index.
    comm.sendInt(0);
    // And an 0 (flags).
    comm.sendShort((short)0);
  }

  /**
   * Sends this columns parameter data.
   *
   * @param comm                  ADSComm object used to communicate with the
   *                              backend.
   * @throws SQLException         Thrown if any SQL error occurs.
   */
  void sendParamData(ADSComm comm)
      throws SQLException
  {
    ADSDebug.ASSERT(updated());

    if (!updateValueIsNULL())
    {
      // This must follow sendParamSpecs for the same column, so that the data matches the type and
      // length already declared.
      sendUpdate(comm);

      // Strings are followed by a null-byte in the parameter data.
      if (getType() == COLUMN_TYPE_STRING)
      {
        // This terminator is counted both in the length sent by sendParamSpecs and in
        // getParameterLength. Removing it in one place means removing it in all three.
        comm.sendByte((byte)0x0);
      }
    }
  }

  /**
   * Sends update field data (used for update and insert).
   *
   * This is in a different format from the above two versions, as those
   * are sent only for parameter updates.
   *
   * @param comm                  ADSComm object used to communicate with the
   *                              backend.
   * @param enumerator            Enumerator to pass to the backend.
   * @return                      True if this was an update, false otherwise.
   * @throws SQLException         Thrown if any SQL error occurs.
   */
  boolean sendUpdate(ADSComm comm, short enumerator)
      throws SQLException
  {
    // A column with no pending value writes nothing at all. The false result lets the caller skip
    // it.
    if (!updated())
    {
      return false;
    }

    // Send the enumerator.
    comm.sendShort(enumerator);
    // Now send the length.
    if (updateValueIsNULL())
    {
      // In this format a NULL value is sent as a zero length with no data bytes, 6 bytes in total.
      comm.sendInt(0);
    }
    else
    {
      // Unlike the parameter format, strings get no terminating byte here. getUpdateLength counts
      // exactly the enumerator, the length and these data bytes.
      comm.sendInt(getUpdateValueLength());

      // Now send the data.
      sendUpdate(comm);
    }

    // And signal out.
    return true;
  }

  /**
   * Returns the length we would require if an update were done.
   *
   * @return Number of bytes required for an update.
   */
  int getUpdateLength()
  {
    if (!updated())
    {
      // Zero matches sendUpdate, which writes nothing for a column that was not set.
      return 0;
    }

    // The NULL type is just 6 bytes long.
    // Enumerator (2), length (4).
    if (updateValueIsNULL())
    {
      return 6;
    }
    else
    {
      // 6 bytes for the required elements, plus the update value length.
      return 6+getUpdateValueLength();
    }
  }
}

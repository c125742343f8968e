/*
 * Wraps a byte array and offers static conversions between bytes and base-16 text.
 * bytesToHexString turns each byte into two maHex entries, high nibble first. parseHexString reads
 * two-character groups with Short.parseShort in radix 16 and accepts an optional 0x or 0X prefix.
 * The one-argument parseHexString sizes the array from the text length and then hands it to the
 * two-argument form.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

class ADSBytes
{
  public byte[] cArray;

  ADSBytes() throws SQLException
  {
    cArray = null;
    throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
  }

  ADSBytes(byte[] bytes)
  {
    cArray = bytes;
  }

  /**
   * Sixteen entries, indexed by a nibble value from 0 to 15.
   */
  static char[] maHex = { (char)0x30, (char)0x31, (char)0x32, (char)0x33,
                          (char)0x34, (char)0x35, (char)0x36, (char)0x37,
                          (char)0x38, (char)0x39, (char)0x41, (char)0x42,
                          (char)0x43, (char)0x44, (char)0x45, (char)0x46 
  };
  
  
  static String bytesToHexString( byte[] bytes)
  {
    char[] cList = new char[bytes.length * 2];

    for( int i=0; i < bytes.length; i++)
    {
      int j = bytes[i];
      // Java bytes are signed, so this shifts negatives into 0 to 255 before the nibbles are
      // split. For example, -96 becomes 160, which gives indexes 10 and 0.
      if( j < 0)
      {
        j = 256 + j;
      }
      cList[2 * i] = maHex[j >>> 4];
      cList[2 * i + 1] = maHex[j & 0xF ];
    }
    return( new String( cList));
  }

  static String bytesToHexString( byte[] bytes, int len)
  {
    // Only the first len bytes are converted, so len must not exceed bytes.length.
    char[] cList = new char[len * 2];

    for( int i=0; i < len; i++)
    {
      int j = bytes[i];
      if( j < 0)
      {
        j = 256 + j;
      }
      cList[2 * i] = maHex[j >>> 4];
      cList[2 * i + 1] = maHex[j & 0xF ];
    }
    return( new String( cList));
  }


  static ADSBytes parseHexString( String sValue, byte[] bytes) throws SQLException
  {
    int k = 0;
    int startIndex = 0;
    // The length is checked before any prefix is skipped. "0xAB" passes, while "0xA" is rejected.
    if( sValue.length() %2 != 0)
    {
      throw new ADSException( "The string is not hex representation of bytes - incorrect length.", null, ADSException.AE_CONVERSION_ERROR);
    }

    if( sValue.length() >= 2 && sValue.charAt(0) == '0' &&
       ( sValue.charAt(1) == 'x' || sValue.charAt(1) == 'X'))
    {
      startIndex = 2;
    }

    // The loop stops at whichever runs out first, the text or the array. Extra text beyond the
    // array's size is silently ignored.
    while( (startIndex < sValue.length()) && (k < bytes.length))
    {
      try
      {
        // Each two-character group parses to 0 to 255 and is cast to a byte. For example, "FF"
        // gives 255, which is stored as -1.
        short s = Short.parseShort( sValue.substring( startIndex, startIndex + 2), 16);
        bytes[k] = (byte)s;
        startIndex = startIndex + 2;
        k++;
      }
      catch( NumberFormatException e)
      {
        throw new ADSException( "The string is not hex representation of bytes. " + e.getMessage(), null, ADSException.AE_CONVERSION_ERROR);
      }
    }

    // To preserve the array size, fill the end of it with zeros.
    for( int i = k; i < bytes.length; i++)
    {
      // When the text is shorter than the array, the remaining bytes are zeroed rather than left
      // with old contents.
      bytes[i] = 0;
    }

    return( new ADSBytes( bytes));
  }


  static ADSBytes parseHexString( String sValue) throws SQLException
  {
    byte[] bytes = null;
    if( sValue.length() %2 != 0)
    {
      throw new ADSException( "The string is not hex representation of bytes - incorrect length.", null, ADSException.AE_CONVERSION_ERROR);
    }

    if( sValue.length() >= 2 && sValue.charAt(0) == '0' &&
       ( sValue.charAt(1) == 'x' || sValue.charAt(1) == 'X'))
    {
      // The two prefix characters are not counted, so "0xABCD" (length 6) gives a 2-byte array.
      bytes = new byte[(sValue.length() - 2) / 2];
    }
    else
    {
      bytes = new byte[(sValue.length()) / 2];
    }

    return( parseHexString( sValue, bytes));
  }

}

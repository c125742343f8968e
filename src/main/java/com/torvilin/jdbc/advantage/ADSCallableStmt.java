/*
 * Turns JDBC call escape text into the server's procedure-execution command and hands the result
 * to the prepared-statement parent, which then prepares and runs it as it would any other command.
 * The static converter runs inside the constructor's super call, so malformed call text fails
 * before any parent state is built. Every CallableStatement member declared here throws at once,
 * so binding parameters by position and executing are left to the parent. Two error forms appear:
 * the index-based stubs near the top pass an empty message and no SQL state, while most later
 * stubs name the method and carry SQL state 0A000.
 */
package com.torvilin.jdbc.advantage;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Callable statement that rewrites JDBC call escape syntax into a procedure execution and
 * otherwise behaves as its prepared-statement parent.
 */
class ADSCallableStmt extends ADSPreparedStmt implements CallableStatement
{
  // Converts "{call proc(...)}" into "EXECUTE PROCEDURE proc(...)".
  private static String convertCallToExecProc( String sCommand) throws SQLException
  {
    // Holds the text in its successive forms: first trimmed, then with braces stripped, then
    // rewritten with the server keyword.
    String cmd;

    // Checked before trim, because trim on a null reference would raise a NullPointerException
    // instead of an ADSException.
    if( sCommand == null)
    {
      throw new ADSException( "SQL statement cannot be null.", null, ADSException.AE_UNSUPPORTED_STATEMENT);
    }

    // Example: "{ call sp1 }" trims to "call sp1" and becomes "EXECUTE PROCEDURE sp1()", while
    // "{call sp1(?)}" keeps its argument list.
    cmd = sCommand.trim();

    // The length guard keeps both charAt calls in range, so "" and "{" are rejected here. "{}"
    // passes this check, is empty after stripping, and is then rejected by the six-character
    // check.
    if( cmd.length() < 2 || cmd.charAt(0) != '{' || cmd.charAt( cmd.length() - 1) != '}')
    {
      // Only braces as the first and last non-blank characters are accepted, so plain "call sp1"
      // without braces fails here.
      throw new ADSException( "Invalid callable statement syntax.", null, ADSException.AE_UNSUPPORTED_STATEMENT);
    }
    // Whitespace inside the braces is trimmed as well, e.g. "{ call sp1(?) }" becomes "call
    // sp1(?)" before the keyword test.
    cmd = cmd.substring( 1, cmd.length() -1).trim();

    // A leading '?' means a return-value call. Shorter strings starting with '?' are still
    // rejected by the keyword check below.
    if( cmd.length() > 8 && cmd.charAt(0) == '?' )
    {
      // For example, "{? = call sp1}" strips to "? = call sp1", twelve characters, and stops here.
      // "?=call x" has exactly eight characters, passes this test and the length test, and then
      // fails the keyword test because its first five characters are "?=cal".
      throw new ADSException( "Advantage Extended Procedure does not return value.", null, ADSException.AE_UNSUPPORTED_STATEMENT);
    }
    // At least six characters ensure that substring(0,5) exists and that something follows the
    // keyword. Because cmd was trimmed, that trailing text ends in a non-blank character.
    if( cmd.length() < 6)
    {
      // This is also the path taken by "{}" and by any bare keyword such as "{call}".
      throw new ADSException( "Invalid callable statement syntax.", null, ADSException.AE_UNSUPPORTED_STATEMENT);
    }

    // The keyword must be "call" followed by exactly one space, in any letter case. A tab or
    // newline after it fails.
    String keyword = cmd.substring(0,5);
    if( !keyword.equalsIgnoreCase( "call "))
    {
      throw new ADSException( "Invalid callable statement syntax. Keyword \"call\" not found. ", null, ADSException.AE_UNSUPPORTED_STATEMENT);
    }

    // The text after the keyword is copied unchanged, extra blanks included, e.g. "call  sp1"
    // gives "EXECUTE PROCEDURE  sp1" with two spaces before the name.
    cmd = "EXECUTE PROCEDURE " + cmd.substring(5);
    // Empty parentheses are added only when the text neither ends with ')' nor contains '('
    // anywhere.
    if( cmd.charAt( cmd.length() -1) != ')' && cmd.indexOf('(') < 0)
    {
      // For example, "EXECUTE PROCEDURE sp1" becomes "EXECUTE PROCEDURE sp1()", while "EXECUTE
      // PROCEDURE sp1(?" is left as is because it already contains '('.
      cmd = cmd + "()";
    }
    // The returned text becomes the prepared command, so any '?' markers in it count as positional
    // parameters in the parent.
    return( cmd);
  }

  //***************************************************************************
  ADSCallableStmt( ADSConnection connection, String command, int iRsType, int iConcurrency) throws SQLException
  {
    // The command is converted before the superclass constructor runs, so syntax errors are raised
    // first.
    super( connection, convertCallToExecProc( command), iRsType, iConcurrency);
  }

  //***************************************************************************
  public void registerOutParameter(int parameterIndex, int sqlType)
    throws SQLException
  {
    // Output parameters are unsupported. registerOutParameter and every getter in this class throw
    // unconditionally, so results cannot be read through them.
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The scale argument is never read. The throw happens before any use, matching the two-argument
   * overload.
   */
  public void registerOutParameter(int parameterIndex, int sqlType, int scale)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * Since every getter here throws, there is never a last-read value to report on, and this method
   * fails the same way.
   */
  public boolean wasNull()
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The index-based getters from here through getTimestamp with a Calendar all throw with an empty
   * message and no SQL state. Callers can tell them from the name-based getters only by that
   * difference.
   */
  public String getString(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public boolean getBoolean(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public byte getByte(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public short getShort(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public int getInt(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public long getLong(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public float getFloat(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public double getDouble(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The scale overload behaves the same way. No rounding is attempted because the value is never
   * read.
   */
  public BigDecimal getBigDecimal(int parameterIndex, int scale)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public byte[] getBytes(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public Date getDate(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public Time getTime(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public Timestamp getTimestamp(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public Object getObject(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public BigDecimal getBigDecimal(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The type map is never consulted, and a null map gives the same exception as a filled one.
   */
  public Object getObject(int i, Map map)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public Ref getRef(int i)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public Blob getBlob(int i)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public Clob getClob(int i)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public Array getArray(int i)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The Calendar is never read, so a null or custom calendar makes no difference to the outcome.
   */
  public Date getDate(int parameterIndex, Calendar cal)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public Time getTime(int parameterIndex, Calendar cal)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

  public Timestamp getTimestamp(int parameterIndex, Calendar cal)
    throws SQLException
  {
    throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
  }

/**
 * This override uses the empty-message form of the index-based stubs, although it takes a type
 * name like the name-based ones below.
 */
@Override
public void registerOutParameter(int paramIndex, int sqlType, String typeName)
		throws SQLException {
	throw new ADSException( "", null, ADSException.AE_NOT_SUPPORTED);
}

  /**
   * From here on, most stubs name the method in the message and set SQL state 0A000, the standard
   * class for an unsupported feature, so callers can test the state instead of parsing text.
   */
  public boolean getBoolean(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getBoolean is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public byte getByte(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getByte is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public short getShort(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getShort is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public int getInt(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getInt is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public long getLong(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getLong is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public float getFloat(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getFloat is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public double getDouble(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getDouble is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public byte[] getBytes(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getBytes is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * Binding parameters by name is rejected for every setter type. A caller must bind by position
   * through the parent's index-based setters.
   */
  public void setBoolean(String parameterName, boolean x) throws SQLException
  {
    throw new ADSException("CallableStatement.setBoolean is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setByte(String parameterName, byte x) throws SQLException
  {
    throw new ADSException("CallableStatement.setByte is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setShort(String parameterName, short x) throws SQLException
  {
    throw new ADSException("CallableStatement.setShort is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setInt(String parameterName, int x) throws SQLException
  {
    throw new ADSException("CallableStatement.setInt is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setLong(String parameterName, long x) throws SQLException
  {
    throw new ADSException("CallableStatement.setLong is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setFloat(String parameterName, float x) throws SQLException
  {
    throw new ADSException("CallableStatement.setFloat is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setDouble(String parameterName, double x) throws SQLException
  {
    throw new ADSException("CallableStatement.setDouble is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * All four getObject overloads share one message, so the text does not show which overload was
   * called.
   */
  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
  {
    throw new ADSException("CallableStatement.getObject is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * This overload is index-based, yet it uses the 0A000 form rather than the empty-message form of
   * the earlier index getters.
   */
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
  {
    throw new ADSException("CallableStatement.getObject is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Object getObject(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getObject is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public <T> T getObject(String parameterName, Class<T> type) throws SQLException
  {
    throw new ADSException("CallableStatement.getObject is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Ref getRef(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getRef is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Array getArray(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getArray is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The URL is not inspected, and a null value fails the same way.
   */
  public void setURL(String parameterName, URL val) throws SQLException
  {
    throw new ADSException("CallableStatement.setURL is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Timestamp getTimestamp(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getTimestamp is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
  {
    throw new ADSException("CallableStatement.getTimestamp is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public String getString(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getString is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public BigDecimal getBigDecimal(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getBigDecimal is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Time getTime(String parameterName, Calendar cal) throws SQLException
  {
    throw new ADSException("CallableStatement.getTime is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Time getTime(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getTime is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setTime(String parameterName, Time x) throws SQLException
  {
    throw new ADSException("CallableStatement.setTime is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
  {
    throw new ADSException("CallableStatement.setTime is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
  {
    throw new ADSException("CallableStatement.setDate is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setDate(String parameterName, Date x) throws SQLException
  {
    throw new ADSException("CallableStatement.setDate is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Date getDate(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getDate is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Date getDate(String parameterName, Calendar cal) throws SQLException
  {
    throw new ADSException("CallableStatement.getDate is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * Index-based URL access also uses the 0A000 form, unlike the index-based getters near the top.
   */
  public URL getURL(int parameterIndex) throws SQLException
  {
    throw new ADSException("CallableStatement.getURL is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public URL getURL(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getURL is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * Neither the sqlType nor the column name is checked, so even an unknown type code gets this
   * exception and not a type error.
   */
  public void setNull(String parameterName, int sqlType) throws SQLException
  {
    throw new ADSException("CallableStatement.setNull is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
  {
    throw new ADSException("CallableStatement.setNull is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
  {
    throw new ADSException("CallableStatement.setBigDecimal is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setBytes(String parameterName, byte[] x) throws SQLException
  {
    throw new ADSException("CallableStatement.setBytes is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setTimestamp(String parameterName, Timestamp x) throws SQLException
  {
    throw new ADSException("CallableStatement.setTimestamp is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
  {
    throw new ADSException("CallableStatement.setTimestamp is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The stream is never read, reset or closed here, so it stays owned by the caller, who must
   * close it after the exception.
   */
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
  {
    throw new ADSException("CallableStatement.setAsciiStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The int-length overload fails before the length is examined, so a negative length is not
   * reported separately.
   */
  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
  {
    throw new ADSException("CallableStatement.setAsciiStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setAsciiStream(String parameterName, InputStream x) throws SQLException
  {
    throw new ADSException("CallableStatement.setAsciiStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * As with the ASCII variants, the stream is left untouched and open for the caller.
   */
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
  {
    throw new ADSException("CallableStatement.setBinaryStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
  {
    throw new ADSException("CallableStatement.setBinaryStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setBinaryStream(String parameterName, InputStream x) throws SQLException
  {
    throw new ADSException("CallableStatement.setBinaryStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * No conversion to the target SQL type is tried, and the scale is ignored because the method
   * throws first.
   */
  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
  {
    throw new ADSException("CallableStatement.setObject is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
  {
    throw new ADSException("CallableStatement.setObject is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setObject(String parameterName, Object x) throws SQLException
  {
    throw new ADSException("CallableStatement.setObject is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The Reader is not consumed or closed. Its position after the call is where the caller left it.
   */
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException
  {
    throw new ADSException("CallableStatement.setCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
  {
    throw new ADSException("CallableStatement.setCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
  {
    throw new ADSException("CallableStatement.setCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * Every setBlob overload throws before touching the Blob or the stream, and none of them reads
   * the length argument.
   */
  public void setBlob(String parameterName, Blob x) throws SQLException
  {
    throw new ADSException("CallableStatement.setBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setBlob(String parameterName, InputStream inputStream) throws SQLException
  {
    throw new ADSException("CallableStatement.setBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
  {
    throw new ADSException("CallableStatement.setBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The setClob overloads behave like setBlob, and any Reader passed stays unread and open.
   */
  public void setClob(String parameterName, Reader reader, long length) throws SQLException
  {
    throw new ADSException("CallableStatement.setClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setClob(String parameterName, Clob x) throws SQLException
  {
    throw new ADSException("CallableStatement.setClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setClob(String parameterName, Reader reader) throws SQLException
  {
    throw new ADSException("CallableStatement.setClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The RowId is not examined, so a row id taken from another statement fails the same way.
   */
  public void setRowId(String parameterName, RowId x) throws SQLException
  {
    throw new ADSException("CallableStatement.setRowId is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The national-character setters from here through setNClob reject every value, including null,
   * before any encoding step.
   */
  public void setNString(String parameterName, String value) throws SQLException
  {
    throw new ADSException("CallableStatement.setNString is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setNCharacterStream(String parameterName, Reader value) throws SQLException
  {
    throw new ADSException("CallableStatement.setNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
  {
    throw new ADSException("CallableStatement.setNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setNClob(String parameterName, NClob value) throws SQLException
  {
    throw new ADSException("CallableStatement.setNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setNClob(String parameterName, Reader reader) throws SQLException
  {
    throw new ADSException("CallableStatement.setNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void setNClob(String parameterName, Reader reader, long length) throws SQLException
  {
    throw new ADSException("CallableStatement.setNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The SQLXML object is neither read nor freed, so releasing it remains the caller's job.
   */
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
  {
    throw new ADSException("CallableStatement.setSQLXML is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * Plain string binding by name is rejected as well, so name-based binding has no path at all in
   * this class.
   */
  public void setString(String parameterName, String x) throws SQLException
  {
    throw new ADSException("CallableStatement.setString is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The name-based registration overloads reject in the same way as the index-based ones above,
   * but with the 0A000 form.
   */
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException
  {
    throw new ADSException("CallableStatement.registerOutParameter is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
  {
    throw new ADSException("CallableStatement.registerOutParameter is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The type name is ignored, so user-defined types fail the same way as built-in ones.
   */
  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
  {
    throw new ADSException("CallableStatement.registerOutParameter is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The name-based Blob and Clob getters throw before any lookup, so an unknown name is not
   * reported as a separate error.
   */
  public Blob getBlob(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getBlob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Clob getClob(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * Both RowId getters use the 0A000 form, including this index-based one.
   */
  public RowId getRowId(int parameterIndex) throws SQLException
  {
    throw new ADSException("CallableStatement.getRowId is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public RowId getRowId(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getRowId is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public NClob getNClob(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The index overload gives the same message as the name overload, so the text does not tell
   * which one was called.
   */
  public NClob getNClob(int parameterIndex) throws SQLException
  {
    throw new ADSException("CallableStatement.getNClob is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public SQLXML getSQLXML(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getSQLXML is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * SQLXML retrieval fails for both index and name, so no SQLXML object is ever created here.
   */
  public SQLXML getSQLXML(int parameterIndex) throws SQLException
  {
    throw new ADSException("CallableStatement.getSQLXML is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public String getNString(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getNString is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * Index and name overloads share one message, so the message does not show which of them was
   * called.
   */
  public String getNString(int parameterIndex) throws SQLException
  {
    throw new ADSException("CallableStatement.getNString is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Reader getNCharacterStream(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The character-stream getters return no Reader, so there is nothing for the caller to close
   * after the exception.
   */
  public Reader getNCharacterStream(int parameterIndex) throws SQLException
  {
    throw new ADSException("CallableStatement.getNCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  public Reader getCharacterStream(int parameterIndex) throws SQLException
  {
    throw new ADSException("CallableStatement.getCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }

  /**
   * The last getter keeps the 0A000 form, so every name-based accessor in the class fails with the
   * same SQL state.
   */
  public Reader getCharacterStream(String parameterName) throws SQLException
  {
    throw new ADSException("CallableStatement.getCharacterStream is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
  }
}

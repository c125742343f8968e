package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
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
    String cmd;

    if( sCommand == null)
    {
      throw new ADSException( "SQL statement cannot be null.", null, 5447);
    }

    // Example: "{ call sp1 }" trims to "call sp1" and becomes "EXECUTE PROCEDURE sp1()", while
    // "{call sp1(?)}" keeps its argument list.
    cmd = sCommand.trim();

    if( cmd.length() < 2 || cmd.charAt(0) != '{' || cmd.charAt( cmd.length() - 1) != '}')
    {
      throw new ADSException( "Invalid callable statement syntax.", null, 5447);
    }
    cmd = cmd.substring( 1, cmd.length() -1).trim();

    // A leading '?' means a return-value call. Shorter strings starting with '?' are still
    // rejected by the keyword check below.
    if( cmd.length() > 8 && cmd.charAt(0) == '?' )
    {
      throw new ADSException( "Advantage Extended Procedure does not return value.", null, 5447);
    }
    if( cmd.length() < 6)
    {
      throw new ADSException( "Invalid callable statement syntax.", null, 5447);
    }

    // The keyword must be "call" followed by exactly one space, in any letter case. A tab or
    // newline after it fails.
    String keyword = cmd.substring(0,5);
    if( !keyword.equalsIgnoreCase( "call "))
    {
      throw new ADSException( "Invalid callable statement syntax. Keyword \"call\" not found. ", null, 5447);
    }

    cmd = "EXECUTE PROCEDURE " + cmd.substring(5);
    // Empty parentheses are added only when the text neither ends with ')' nor contains '('
    // anywhere.
    if( cmd.charAt( cmd.length() -1) != ')' && cmd.indexOf('(') < 0)
    {
      cmd = cmd + "()";
    }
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
    throw new ADSException( "", null, 5418);
  }

  public void registerOutParameter(int parameterIndex, int sqlType, int scale)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public boolean wasNull()
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public String getString(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public boolean getBoolean(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public byte getByte(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public short getShort(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public int getInt(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public long getLong(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public float getFloat(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public double getDouble(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public BigDecimal getBigDecimal(int parameterIndex, int scale)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public byte[] getBytes(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Date getDate(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Time getTime(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Timestamp getTimestamp(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Object getObject(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public BigDecimal getBigDecimal(int parameterIndex)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Object getObject(int i, Map map)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Ref getRef(int i)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Blob getBlob(int i)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Clob getClob(int i)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Array getArray(int i)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Date getDate(int parameterIndex, Calendar cal)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Time getTime(int parameterIndex, Calendar cal)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

  public Timestamp getTimestamp(int parameterIndex, Calendar cal)
    throws SQLException
  {
    throw new ADSException( "", null, 5418);
  }

@Override
public void registerOutParameter(int paramIndex, int sqlType, String typeName)
		throws SQLException {
	throw new ADSException( "", null, 5418);
}

}

package com.torvilin.jdbc.advantage;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.TreeMap;

/** An implementation of the JDBC DatabaseMetaData class.
 */
public final class ADSDatabaseMetaData implements DatabaseMetaData {

    // Isolation level codes passed to sp_supportsTxnIsolationLevel.
    private static final int ADS_TXN_NONE             = 0x0000;
    /**
     * These codes are consecutive and do not equal the java.sql.Connection values of the same
     * name. The switch in supportsTransactionIsolationLevel is the only place that converts
     * between the two sets.
     */
    private static final int ADS_TXN_READ_UNCOMMITTED = 0x0001;
    private static final int ADS_TXN_READ_COMMITTED   = 0x0002;
    private static final int ADS_TXN_REPEATABLE_READ  = 0x0003;
    private static final int ADS_TXN_SERIALIZABLE     = 0x0004;

    /**
     * This is set once in the constructor, never null afterwards, and not cleared by close().
     */
    private ADSConnection    mConn;      // connection parent.
    // Metadata columns; looked up by name through 'findColumn'.
    private ADSColumn[]      mColumns;   // primitives from system table.

    /**
     * This stays null until the first findColumn call. It maps upper-cased column names to indexes
     * into mColumns.
     */
    private TreeMap          mColumnNames = null; // column name map.


    //------------------------------------------------------------------------//
    //                              Constructors
    //------------------------------------------------------------------------//


    /** Constructor.
     * @param conn     <code>ADSConnection</code>.
     * @param columns  Array of columns and their primitives.
     * @exception ADSException if connection or <code>ADSColumn</code> array
     *            are null.
     */
    ADSDatabaseMetaData( ADSConnection conn, ADSColumn[] columns)
                                                           throws ADSException
    {
        // Both fields are assigned before the check so the failure path can reset mColumns.
        mConn     = conn;
        mColumns  = columns;

        // If either argument is null, mColumns is cleared so that any object left behind reads as
        // closed by checkClosed. After a successful construction, mConn is never null.
        if( mConn == null || mColumns == null )
        {
            mColumns = null;
            throw new ADSException( "", null, ADSException.AE_INTERNAL_ERROR );
        }
    }



    //------------------------------------------------------------------------//
    //                        Internal Qualifier Methods
    //------------------------------------------------------------------------//


    /** Check if this metadata object is closed and throw exception if it is.
     */
    private void checkClosed() throws SQLException
    {
        // A null mColumns is the only closed marker. It is set either by close() or by a failed
        // construction.
        if( mColumns == null )
        {
            throw new ADSException( "", null, ADSException.AE_METADATA_CLOSED );
        }
    }


    /** Closes <code>DatabaseMetaData</code>.
     */
    void close()
    {
        // Only the column data is dropped, and mConn is kept. Methods that never call checkClosed,
        // such as getURL, getDriverName and getConnection, still answer after close.
        mColumns    = null;
        mColumnNames = null;
    }


    /** Finds a column in <code>ADSDatabaseMetaData</code> from column name.
     * @param   columnName The name of the column in the system table.
     * @return  Index of column.
     * @exception SQLException if column name is not found in the list
     *               of columns.
     */
    private int findColumn( String columnName ) throws SQLException
    {
        Integer index;

        if ( mColumnNames == null ) // Create map lazily.
        {
            // Keys are upper-cased both when stored and when looked up, so "isReadOnly" and
            // "ISREADONLY" find the same column. If two column names collide after upper-casing,
            // put keeps the later index.
            mColumnNames = new TreeMap( new ColumnNameComparator() );
            // The map is built from mColumns on the first lookup, so this loop needs mColumns to
            // be set at that moment.
            for( int i = 0; i < mColumns.length; i ++ )
            {
                mColumnNames.put( mColumns[i].getName().toUpperCase(),
                                  new Integer( i ) );
            }
        }
        // Get the index for the field name.
        index = (Integer) mColumnNames.get( columnName.toUpperCase() );
        if ( index == null )
        {
            // An unknown name is an error, not a false or zero answer. Every name passed by the
            // getters must exist as a column in the metadata row. This uses the same error code,
            // 5400, as the constructor's null check.
            throw new ADSException( columnName + " not found.", null,
                                     ADSException.AE_INTERNAL_ERROR );
        }
        else
        {
            // The index is zero-based and matches the position of the column in mColumns, as
            // assigned by the loop above.
            return ( index.intValue() );
        }
    }


    /** Returns a boolean <code>getMetaDataBoolean</code>.
     * @param columnIndex of constant column name corresponding to the
     * boolean value we want from the system table.
     * @return boolean corresponding to metadata value or false
     * if the metadata value is null.
     */
    private boolean getBooleanMetaData( int columnIndex ) throws SQLException
    {
        ADSPrimitive prim;

        checkClosed();
        // The metadata is a single row, so every value is read from row 0. A null value is
        // reported as false, not as an error.
        prim = mColumns[ columnIndex ].getBoolean(0);
        if( prim == null )
        {
            return false;
        }
        else
        {
            return prim.bVal;
        }
    }


    //------------------------------------------------------------------------//
    //                        Public Qualifier Methods
    //------------------------------------------------------------------------//


    /** <code>allProceduresAreCallable</code>.
     * Can all the procedures returned by getProcedures be called by the
     * current user?
     *
     * @return  boolean
     */
    public boolean allProceduresAreCallable() throws SQLException
    {
        ADSDebug.logMethodCall( this, "allProceduresAreCallable", null );
        // Every boolean getter follows this pattern: it looks up the metadata column named after
        // the method, then reads row 0. Renaming a method's string literal breaks the lookup
        // unless the column name changes with it.
        return getBooleanMetaData( findColumn("allProceduresAreCallable") );
    }


    /** Can all the tables returned by getTable() be SELECTed by the
     * current user.
     *
     * @return  boolean
     */
    public boolean allTablesAreSelectable() throws SQLException
    {
        ADSDebug.logMethodCall( this, "allTablesAreSelectable", null );
        return getBooleanMetaData( findColumn("allTablesAreSelectable") );
    }


    /** Returns a string <code>getStringMetaData</code>.
     * @param columnIndex of constant column name corresponding to the
     * string value we want from the system table.
     * @return string corresponding to metadata value or null
     * if the metadata value is empty.
     */
    private String getStringMetaData( int columnIndex ) throws SQLException
    {
        checkClosed();

        // Columns with type code 5 are not read from the cached row. Their value is fetched by a
        // separate query, and only their length is consulted locally.
        if( mColumns[ columnIndex ].getType() == ADSColumn.COLUMN_TYPE_MEMO )
        {
            // Values of this column type are read back with a query
            // on System.JDBCMetaData.
            if( mColumns[ columnIndex ].getLength(0) == 0 )
            {
                // A zero length returns null without querying the server, so this branch never
                // returns an empty string.
                return null;
            }
            Statement stmt = mConn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                                   ResultSet.CONCUR_READ_ONLY);
            try {
                // The column name is placed into the SQL unquoted. It comes from mColumns, and the
                // same column is selected again by name from System.JDBCMetaData.
                ResultSet rs = stmt.executeQuery("SELECT " + mColumns[ columnIndex ].getName() + " FROM System.JDBCMetaData");
                rs.first();
                // Only the first column of the first row is read. The result set and then the
                // statement are closed before the value is returned, or when a step throws.
                String s = rs.getString(1);
                rs.close();
                return s;
            } finally {
                stmt.close();
            }
        }
        else
        {
            // Any other column must have type code 4 or 23 and is read straight from row 0 of the
            // cached columns.
            ADSDebug.ASSERT((mColumns[ columnIndex ].getType() == ADSColumn.COLUMN_TYPE_STRING) ||
                            (mColumns[ columnIndex ].getType() == ADSColumn.COLUMN_TYPE_VARCHAR));
            return (mColumns[ columnIndex ].getString(0));
        }
    }


    /** Get the URL for this connection.
     *
     * @return  String
     */
    public String getURL( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getURL", null );
        // The URL is built from the connection's server name, not from the metadata row, so it
        // needs no closed check.
        return "jdbc:torvilin:advantage://" + mConn.getServerName();
    }


    /** What's the user name as known to the database.
     *
     * @return  String
     */
    public String getUserName( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getUserName", null );
        // This can return null when the stored value has type code 5 and zero length.
        return getStringMetaData( findColumn("getUserName") );
    }


    /** Is the database in read-only mode?
     *
     * @return  boolean
     */
    public boolean isReadOnly( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "isReadOnly ", null );
        return getBooleanMetaData( findColumn("isReadOnly") );
    }


    /** Are NULL values sorted high?
     *
     * @return  boolean
     */
    public boolean nullsAreSortedHigh( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "nullsAreSortedHigh ", null );
        return getBooleanMetaData( findColumn("nullsAreSortedHigh") );
    }


    /** Are NULL values sorted low?
     *
     * @return  boolean
     */
    public boolean nullsAreSortedLow( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "nullsAreSortedLow ", null );
        return getBooleanMetaData( findColumn("nullsAreSortedLow") );
    }


    /** Are NULL values sorted at start regardless of sort order?
     *
     * @return  boolean
     */
    public boolean nullsAreSortedAtStart( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "nullsAreSortedAtStart ", null );
        return getBooleanMetaData( findColumn("nullsAreSortedAtStart") );
    }


    /** Are NULL values sorted at end regardless of sort order?
     *
     * @return  boolean
     */
    public boolean nullsAreSortedAtEnd( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "nullsAreSortedAtEnd ", null );
        return getBooleanMetaData( findColumn("nullsAreSortedAtEnd") );
    }


    /** What's the name of this database product?
     *
     * @return  String
     */
    public String getDatabaseProductName() throws SQLException
    {
        ADSDebug.logMethodCall( this, "getDatabaseProductName ", null );
        return getStringMetaData( findColumn("getDatabaseProductName") );
    }


    /** What's the version of this database product?
     *
     * @return  String
     */
    public String getDatabaseProductVersion( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getDatabaseProductVersion ", null );
        return getStringMetaData( findColumn("getDatabaseProductVersion") );
    }


    /** What's the name of this JDBC driver?
     *
     * @return  String
     */
    public String getDriverName( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getDriverName ", null );
        // This is a constant, so it needs neither the metadata row nor an open object.
        return ADSDriver.DRIVER_NAME;
    }


    /** What's the version of this JDBC driver?
     *
     * @return  String
     */
    public String getDriverVersion( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getDriverVersion ", null );
        return (Integer.toString(ADSDriver.miMajorVersion)) + "." + Integer.toString(ADSDriver.miMinorVersion) + ADSDriver.mstrSpecialBuildVersion;
    }


    /** What's this JDBC driver's major
     * version number?  This is hard-wired to be 9.
     *
     * @return  int
     */
    public int getDriverMajorVersion( )
    {
        ADSDebug.logMethodCall( this, "getDriverMajorVersion ", null );
        // This must stay in step with the first part of getDriverVersion.
        return ADSDriver.miMajorVersion;
    }


    /** What's this JDBC driver's minor
     * version number?  This is hard-wired to be 10.
     *
     * @return  int
     */
    public int getDriverMinorVersion( )
    {
        ADSDebug.logMethodCall( this, "getDriverMinorVersion ", null );
        // This must stay in step with the second part of getDriverVersion.
        return ADSDriver.miMinorVersion;
    }


    /** Is the database store on a local file system?
     *
     * @return  boolean
     */
    public boolean usesLocalFiles( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "usesLocalFiles ", null );
        return getBooleanMetaData( findColumn("usesLocalFiles") );
    }


    /** Does this database use one local file per table?
     *
     * @return  boolean
     */
    public boolean usesLocalFilePerTable( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "usesLocalFilePerTable ", null );
        return getBooleanMetaData( findColumn("usesLocalFilePerTable") );
    }


    /** Does the database treat mixed case unquoted SQL
     * identifiers as case sensitive and as a result store them
     * in mixed case?
     *
     * @return  boolean
     */
    public boolean supportsMixedCaseIdentifiers( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsMixedCaseIdentifiers ", null );
        return getBooleanMetaData( findColumn("supportsMixedCaseIdentifiers") );
    }


    /** Does the database treat mixed case unquoted SQL
     * identifiers as case insensitive and store them
     * in upper case?
     *
     * @return  boolean
     */
    public boolean storesUpperCaseIdentifiers( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "storesUpperCaseIdentifiers ", null );
        return getBooleanMetaData( findColumn("storesUpperCaseIdentifiers") );
    }


    /** Does the database treat mixed case unquoted SQL
     * identifiers as case insensitive and store them
     * in lower case?
     *
     * @return  boolean
     */
    public boolean storesLowerCaseIdentifiers( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "storesLowerCaseIdentifiers ", null );
        return getBooleanMetaData( findColumn("storesLowerCaseIdentifiers") );
    }


    /** Does the database treat mixed case unquoted SQL
     * identifiers as case insensitive and store them
     * in mixed case?
     *
     * @return  boolean
     */
    public boolean storesMixedCaseIdentifiers( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "storesMixedCaseIdentifiers ", null );
        return getBooleanMetaData( findColumn("storesMixedCaseIdentifiers") );
    }


    /** Does the database treat mixed case quoted SQL
     * identifiers as case sensitive and as a result
     * store them in mixed case?
     *
     * @return  boolean
     */
    public boolean supportsMixedCaseQuotedIdentifiers( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsMixedCaseQuotedIdentifiers ", null );
        return getBooleanMetaData( findColumn("supportsMixedCaseQuotedIdentifiers") );
    }


    /** Does the database treat mixed case quoted SQL
     * identifiers as case insensitive and store them
     * in upper case?
     *
     * @return  boolean
     */
    public boolean storesUpperCaseQuotedIdentifiers( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "storesUpperCaseQuotedIdentifiers ", null );
        return getBooleanMetaData( findColumn("storesUpperCaseQuotedIdentifiers") );
    }


    /** Does the database treat mixed case quoted SQL
     * identifiers as case insensitive and store them
     * in lower case?
     *
     * @return  boolean
     */
    public boolean storesLowerCaseQuotedIdentifiers( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "storesLowerCaseQuotedIdentifiers ", null );
        return getBooleanMetaData( findColumn("storesLowerCaseQuotedIdentifiers") );
    }


    /** Does the database treat mixed case quoted SQL
     * identifiers as case insensitive and store them
     * in mixed case?
     *
     * @return  boolean
     */
    public boolean storesMixedCaseQuotedIdentifiers( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "storesMixedCaseQuotedIdentifiers ", null );
        return getBooleanMetaData( findColumn("storesMixedCaseQuotedIdentifiers") );
    }


    /** What's the string used to quote SQL identifiers?
     * Return " " if identifier quoting is not supported.
     *
     * @return  String
     */
    public String getIdentifierQuoteString( ) throws SQLException
    {
        // The metadata string is fetched twice, once for the log text and once for the return
        // value. For a type-5 column, that means two separate queries.
        ADSDebug.logMethodCall(this,
            "getIdentifierQuoteString -> Returning: "
            +getStringMetaData( findColumn("getIdentifierQuoteString") ),null );
        return getStringMetaData( findColumn("getIdentifierQuoteString") );
    }


    /** Gets a comma-separated list of all a database's SQL keywords
     * that are NOT also SQL92 keywords.
     *
     * @return  String
     */
    public String getSQLKeywords( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getSQLKeywords ", null );
        return getStringMetaData( findColumn("getSQLKeywords") );
    }


    /** Gets a comma-separated list of math functions available
     * with this database.  These are the Open/Open CLI math
     * function names used in the JDBC function escape clause.
     *
     * @return  String
     */
    public String getNumericFunctions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getNumericFunctions ", null );
        return getStringMetaData( findColumn("getNumericFunctions") );
    }


    /** Gets a comma-separated list of string functions available
     * with this database.  These are the Open/Open CLI string
     * function names used in the JDBC function escape clause.
     *
     * @return  String
     */
    public String getStringFunctions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getStringFunctions ", null );
        return getStringMetaData( findColumn("getStringFunctions") );
    }


    /** Gets a comma-separated list of system functions available
     * with this database.  These are the Open/Open CLI system
     * function names used in the JDBC function escape clause.
     *
     * @return  String
     */
    public String getSystemFunctions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getSystemFunctions ", null );
        return getStringMetaData( findColumn("getSystemFunctions") );
    }


    /** Gets a comma-separated list of time and date functions.
     *
     * @return  String
     */
    public String getTimeDateFunctions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getTimeDateFunctions ", null );
        return getStringMetaData( findColumn("getTimeDateFunctions") );
    }


    /** This is the string that can be used to escape '_' and '%' in
     * the string pattern style catalog search parameters.
     *
     * <P>The '_' character represents any single character.
     * <P>The '%' character represents any sequence of zero or
     * more characters.
     * @return  String
     */
    public String getSearchStringEscape( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getSearchStringEscape ", null );
        return getStringMetaData( findColumn("getSearchStringEscape") );
    }


    /** Gets all the "extra" characters that can be used in unquoted
     * identifier names (those beyond a-z, 0-9 and _).
     *
     * @return  String
     */
    public String getExtraNameCharacters( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getExtraNameCharacters ", null );
        return getStringMetaData( findColumn("getExtraNameCharacters") );
    }


    /** Is "ALTER TABLE" with an add column supported?
     *
     * @return  boolean
     */
    public boolean supportsAlterTableWithAddColumn( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsAlterTableWithAddColumn ", null );
        return getBooleanMetaData( findColumn("supportsAlterTableWithAddColumn") );
    }


    /** Is "ALTER TABLE" with a drop column supported?
     *
     * @return  boolean
     */
    public boolean supportsAlterTableWithDropColumn( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsAlterTableWithDropColumn ", null );
        return getBooleanMetaData( findColumn("supportsAlterTableWithDropColumn") );
    }


    /** Is column aliasing supported?
     *
     * <P>If so, the SQL AS clause can be used to provide names for
     * computed columns or to provide alias names for columns as
     * required.  A JDBC-compliant driver always return true.
     *
     * @return  boolean
     */
    public boolean supportsColumnAliasing( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsColumnAliasing ", null );
        return getBooleanMetaData( findColumn("supportsColumnAliasing") );
    }


    /** Are concatenations between NULL and non-NULL values
     * NULL?  A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean nullPlusNonNullIsNull( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "nullPlusNonNullIsNull ", null );
        return getBooleanMetaData( findColumn("nullPlusNonNullIsNull") );
    }


    /** Is the CONVERT function between SQL types supported?
     *
     * @return  boolean
     */
    public boolean supportsConvert( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsConvert ", null );
        return getBooleanMetaData( findColumn("supportsConvert") );
    }


    /** Is CONVERT between SQL types supported?
     *
     * @param   fromType  Type to convert from.
     * @param   toType Type to convert to.
     * @return  boolean
     */
    public boolean supportsConvert( int fromType, int toType ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsConvert", new String[ ] {
                                            Integer.toString(fromType),
                                            Integer.toString(toType) } );

        // The SQL type codes are sent unchanged as integers, so the procedure receives
        // java.sql.Types values, not driver codes.
        ResultSet rs = getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_supportsConvert( " +
                Integer.toString( fromType ) + ", " +
                Integer.toString( toType ) +
            " )"
        );

        // The procedure result is expected to be one row. The answer is read from its first
        // column, and closing the result set also closes its statement, also when a read throws.
        boolean value;
        try {
            rs.first();
            value = rs.getBoolean( 1 );
        } finally {
            rs.close();
        }

        return value;
    }


    /** Are table correlation names supported?
     *
     * <P>A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsTableCorrelationNames( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsTableCorrelationNames ", null );
        return getBooleanMetaData( findColumn("supportsTableCorrelationNames") );
    }


    /** If table correlation names are supported, are they restricted
     * to be different from the names of the tables?
     *
     * @return  boolean
     */
    public boolean supportsDifferentTableCorrelationNames( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsDifferentTableCorrelationNames ", null );
        return getBooleanMetaData( findColumn("supportsDifferentTableCorrelationNames") );
    }


    /** Are expressions in "ORDER BY" lists supported?
     *
     * @return  boolean
     */
    public boolean supportsExpressionsInOrderBy( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsExpressionsInOrderBy ", null );
        return getBooleanMetaData( findColumn("supportsExpressionsInOrderBy") );
    }


    /** Can an "ORDER BY" clause use columns not in the SELECT statement?
     *
     * @return  boolean
     */
    public boolean supportsOrderByUnrelated( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsOrderByUnrelated ", null );
        return getBooleanMetaData( findColumn("supportsOrderByUnrelated") );
    }


    /** Is some form of "GROUP BY" clause supported?
     *
     * @return  boolean
     */
    public boolean supportsGroupBy( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsGroupBy ", null );
        return getBooleanMetaData( findColumn("supportsGroupBy") );
    }


    /** Can a "GROUP BY" clause use columns not in the SELECT?
     *
     * @return  boolean
     */
    public boolean supportsGroupByUnrelated( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsGroupByUnrelated ", null );
        return getBooleanMetaData( findColumn("supportsGroupByUnrelated") );
    }


    /** Can a "GROUP BY" clause add columns not in the SELECT
     * provided it specifies all the columns in the SELECT?
     *
     * @return  boolean
     */
    public boolean supportsGroupByBeyondSelect( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsGroupByBeyondSelect ", null );
        return getBooleanMetaData( findColumn("supportsGroupByBeyondSelect") );
    }


    /** Is the escape character in "LIKE" clauses supported?
     *
     * <P>A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsLikeEscapeClause( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsLikeEscapeClause ", null );
        return getBooleanMetaData( findColumn("supportsLikeEscapeClause") );
    }


    /** Are multiple ResultSets from a single execute supported?
     *
     * @return  boolean
     */
    public boolean supportsMultipleResultSets( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsMultipleResultSets ", null );
        return getBooleanMetaData( findColumn("supportsMultipleResultSets") );
    }


    /** Can we have multiple transactions open at once (on different
     * connections)?
     *
     * @return  boolean
     */
    public boolean supportsMultipleTransactions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsMultipleTransactions ", null );
        return getBooleanMetaData( findColumn("supportsMultipleTransactions") );
    }


    /** Can columns be defined as non-nullable?
     *
     * <P>A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsNonNullableColumns( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsNonNullableColumns ", null );
        return getBooleanMetaData( findColumn("supportsNonNullableColumns") );
    }


    /** Does this driver support the minimumm ODBC SQL grammar.  This
     * grammar includes Create Table, Create Index, Drop Table, Drop Index,
     * Select, Insert, Update, Delete, and minimum Create Table data types.
     *
     * @return  boolean
     */
    public boolean supportsMinimumSQLGrammar( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsMinimumSQLGrammar ", null );
        return getBooleanMetaData( findColumn("supportsMinimumSQLGrammar") );
    }


    /** Does this driver support the Core ODBC SQL grammar.  This
     * grammar includes everything in the mimumum grammar.
     *
     * @return  boolean
     */
    public boolean supportsCoreSQLGrammar( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsCoreSQLGrammar ", null );
        return getBooleanMetaData( findColumn("supportsCoreSQLGrammar") );
    }


    /** Does this driver support the Extended ODBC SQL grammar.  This
     * grammar includes everything in the core and grammar as well
     * as outer joins, procedures, stored procedures, arrays,
     * nested expressions...
     *
     * @return  boolean
     */
    public boolean supportsExtendedSQLGrammar( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsExtendedSQLGrammar ", null );
        return getBooleanMetaData( findColumn("supportsExtendedSQLGrammar") );
    }


    /** Does this driver support the ANSI-92 entry level SQL grammar? All
     * JDBC-API compliant drivers <b>must</b> returns true.
     *
     * @return  boolean
     */
    public boolean supportsANSI92EntryLevelSQL( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsANSI92EntryLevelSQL ", null );
        return getBooleanMetaData( findColumn("supportsANSI92EntryLevelSQL") );
    }


    /** Does this driver support the ANSI-92 intermediate SQL grammar?
     *
     * @return  boolean
     */
    public boolean supportsANSI92IntermediateSQL( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsANSI92IntermediateSQL ", null );
        return getBooleanMetaData( findColumn("supportsANSI92IntermediateSQL") );
    }


    /** Does this driver support the ANSI-92 full SQL grammar?
     *
     * @return  boolean
     */
    public boolean supportsANSI92FullSQL( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsANSI92FullSQL ", null );
        return getBooleanMetaData( findColumn("supportsANSI92FullSQL") );
    }


    /** Is the SQL Integrity Enhancement Facility supported?
     *
     * @return  boolean
     */
    public boolean supportsIntegrityEnhancementFacility( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsIntegrityEnhancementFacility ", null );
        return getBooleanMetaData( findColumn("supportsIntegrityEnhancementFacility") );
    }


    /** Is some form of outer join supported?
     *
     * @return  boolean
     */
    public boolean supportsOuterJoins( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsOuterJoins ", null );
        return getBooleanMetaData( findColumn("supportsOuterJoins") );
    }


    /** Are full nested outer joins supported?
     *
     * @return  boolean
     */
    public boolean supportsFullOuterJoins( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsFullOuterJoins ", null );
        return getBooleanMetaData( findColumn("supportsFullOuterJoins") );
    }


    /** Is there limited support for outer joins?  (This will be true
     * if supportFullOuterJoins returns true.
     *
     * @return  boolean
     */
    public boolean supportsLimitedOuterJoins( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsLimitedOuterJoins ", null );
        return getBooleanMetaData( findColumn("supportsLimitedOuterJoins") );
    }


    /** What's the database vendor's preferred term for "schema"?
     *
     * @return  String
     */
    public String getSchemaTerm( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getSchemaTerm ", null );
        return getStringMetaData( findColumn("getSchemaTerm") );
    }


    /** What's the database vendor's preferred term for "procedure"?
     *
     * @return  String
     */
    public String getProcedureTerm( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getProcedureTerm ", null );
        return getStringMetaData( findColumn("getProcedureTerm") );
    }


    /** What's the database vendor's preferred term for "catalog"?
     *
     * @return  String
     */
    public String getCatalogTerm( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getCatalogTerm ", null );
        return getStringMetaData( findColumn("getCatalogTerm") );
    }


    /** Does a catalog appear at the start of a qualified table name?
     * (Otherwise it appears at the end.)
     *
     * @return  boolean
     */
    public boolean isCatalogAtStart( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "isCatalogAtStart ", null );
        return getBooleanMetaData( findColumn("isCatalogAtStart") );
    }


    /** What's the separator between the catalog and table name?
     *
     * @return  String
     */
    public String getCatalogSeparator( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getCatalogSeparator ", null );
        return getStringMetaData( findColumn("getCatalogSeparator") );
    }


    /** Can a schema name be used in a data manipulation statement?
     *
     * @return  boolean
     */
    public boolean supportsSchemasInDataManipulation( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsSchemasInDataManipulation ", null );
        return getBooleanMetaData( findColumn("supportsSchemasInDataManipulation") );
    }


    /** Can a schema name be used in a procedure call statement?
     *
     * <P>A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsSchemasInProcedureCalls( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsSchemasInProcedureCalls ", null );
        return getBooleanMetaData( findColumn("supportsSchemasInProcedureCalls") );
    }


    /** Can a schema name be used in a table definition statement?
     *
     * <P>A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsSchemasInTableDefinitions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsSchemasInTableDefinitions ", null );
        return getBooleanMetaData( findColumn("supportsSchemasInTableDefinitions") );
    }


    /** Can a schema name be used in an index definition statement?
     *
     * <P>A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsSchemasInIndexDefinitions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsSchemasInIndexDefinitions ", null );
        return getBooleanMetaData( findColumn("supportsSchemasInIndexDefinitions") );
    }


    /** Can a schema name be used in a privilege definition statement?
     *
     * <P>A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsSchemasInPrivilegeDefinitions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsSchemasInPrivilegeDefinitions ", null );
        return getBooleanMetaData( findColumn("supportsSchemasInPrivilegeDefinitions") );
    }


    /** Can a catalog name be used in a data manipulation statement?
     *
     * <P>A JDBC-compliant driver always returns false.
     *
     * @return  boolean
     */
    public boolean supportsCatalogsInDataManipulation( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsCatalogsInDataManipulation ", null );
        return getBooleanMetaData( findColumn("supportsCatalogsInDataManipulation") );
    }


    /** Can a catalog name be used in a procedure call statement?
     *
     * <P>A JDBC-compliant driver always returns false.
     *
     * @return  boolean
     */
    public boolean supportsCatalogsInProcedureCalls( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsCatalogsInProcedureCalls ", null );
        return getBooleanMetaData( findColumn("supportsCatalogsInProcedureCalls") );
    }


    /** Can a catalog name be used in a table definition statement?
     *
     * <P>A JDBC-compliant driver always returns false.
     *
     * @return  boolean
     */
    public boolean supportsCatalogsInTableDefinitions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsCatalogsInTableDefinitions ", null );
        return getBooleanMetaData( findColumn("supportsCatalogsInTableDefinitions") );
    }


    /** Can a catalog name be used in an index definition statement?
     *
     * <P>A JDBC-compliant driver always returns false.
     *
     * @return  boolean
     */
    public boolean supportsCatalogsInIndexDefinitions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsCatalogsInIndexDefinitions ", null );
        return getBooleanMetaData( findColumn("supportsCatalogsInIndexDefinitions") );
    }


    /** Can a catalog name be used in a privilege definition statement?
     *
     * <P>A JDBC-compliant driver always returns false.
     *
     * @return  boolean
     */
    public boolean supportsCatalogsInPrivilegeDefinitions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsCatalogsInPrivilegeDefinitions ", null );
        return getBooleanMetaData( findColumn("supportsCatalogsInPrivilegeDefinitions") );
    }


    /** Is positioned DELETE supported?
     *
     * @return  boolean
     */
    public boolean supportsPositionedDelete( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsPositionedDelete ", null );
        return getBooleanMetaData( findColumn("supportsPositionedDelete") );
    }


    /** Is positioned UPDATE supported?
     *
     * @return  boolean
     */
    public boolean supportsPositionedUpdate( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsPositionedUpdate ", null );
        return getBooleanMetaData( findColumn("supportsPositionedUpdate") );
    }


    /** Is SELECT for UPDATE supported?
     *
     * @return  boolean
     */
    public boolean supportsSelectForUpdate( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsSelectForUpdate ", null );
        return getBooleanMetaData( findColumn("supportsSelectForUpdate") );
    }


    /** Are stored procedure calls using the stored procedure escape
     * syntax supported?
     *
     * @return  boolean
     */
    public boolean supportsStoredProcedures( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsStoredProcedures ", null );
        return getBooleanMetaData( findColumn("supportsStoredProcedures") );
    }


    /** Are subqueries in comparison expressions supported?
     *
     * A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsSubqueriesInComparisons( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsSubqueriesInComparisons ", null );
        return getBooleanMetaData( findColumn("supportsSubqueriesInComparisons") );
    }


    /** Are subqueries in 'exists' expressions supported?
     *
     * A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsSubqueriesInExists( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsSubqueriesInExists ", null );
        return getBooleanMetaData( findColumn("supportsSubqueriesInExists") );
    }


    /** Are subqueries in 'in' statements supported?
     *
     * A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsSubqueriesInIns( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsSubqueriesInIns ", null );
        return getBooleanMetaData( findColumn("supportsSubqueriesInIns") );
    }


    /** Are subqueries in quantified expressions supported?
     *
     * A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsSubqueriesInQuantifieds( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsSubqueriesInQuantifieds ", null );
        return getBooleanMetaData( findColumn("supportsSubqueriesInQuantifieds") );
    }


    /** Are correlated subqueries supported?
     *
     * A JDBC-compliant driver always returns true.
     *
     * @return  boolean
     */
    public boolean supportsCorrelatedSubqueries( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsCorrelatedSubqueries ", null );
        return getBooleanMetaData( findColumn("supportsCorrelatedSubqueries") );
    }


    /** Is SQL UNION supported?
     *
     * @return  boolean
     */
    public boolean supportsUnion() throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsUnion ", null );
        return getBooleanMetaData( findColumn("supportsUnion") );
    }


    /** Is SQL UNION ALL supported?
     *
     * @return  boolean
     */
    public boolean supportsUnionAll( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsUnionAll ", null );
        return getBooleanMetaData( findColumn("supportsUnionAll") );
    }


    /** Can cursors remain open across commits?
     *
     * @return  boolean
     */
    public boolean supportsOpenCursorsAcrossCommit( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsOpenCursorsAcrossCommit ", null );
        return getBooleanMetaData( findColumn("supportsOpenCursorsAcrossCommit") );
    }


    /** Can cursors remain open across rollbacks?
     *
     * @return  boolean
     */
    public boolean supportsOpenCursorsAcrossRollback( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsOpenCursorsAcrossRollback ", null );
        return getBooleanMetaData( findColumn("supportsOpenCursorsAcrossRollback") );
    }


    /** Can statements remain open across commits?
     *
     * @return  boolean
     */
    public boolean supportsOpenStatementsAcrossCommit( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsOpenStatementsAcrossCommit ", null );
        return getBooleanMetaData( findColumn("supportsOpenStatementsAcrossCommit") );
    }


    /** Can statements remain open across rollbacks?
     *
     * @return  boolean
     */
    public boolean supportsOpenStatementsAcrossRollback( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsOpenStatementsAcrossRollback ", null );
        return getBooleanMetaData( findColumn("supportsOpenStatementsAcrossRollback") );
    }


    /** Returns an integer <code>getMetaDataInteger</code>.
     * @param columnIndex of constant column name corresponding to the
     * numeric value we want from the system table.
     * @return integer corresponding to metadata value or 0
     * if the metadata value is null.
     */
    private int getIntegerMetaData( int columnIndex ) throws SQLException
    {
        ADSPrimitive prim;

        checkClosed();
        // A null value is reported as 0. JDBC callers of the getMax methods read 0 as "no limit or
        // unknown".
        prim = mColumns[ columnIndex ].getInt(0);
        if( prim == null )
        {
            return 0;
        }
        else
        {
            return prim.iVal;
        }
    }


    /** Get the maximum literal length for binary strings in a SQL
     *  statement for this database.
     *
     * @return  int
     */
    public int getMaxBinaryLiteralLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxBinaryLiteralLength ", null );
        return getIntegerMetaData( findColumn("getMaxBinaryLiteralLength") );
    }


    /** Get the maximum literal length for character strings in a SQL
     * statement for this database.
     *
     * @return  int
     */
    public int getMaxCharLiteralLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxCharLiteralLength ", null );
        return getIntegerMetaData( findColumn("getMaxCharLiteralLength") );
    }


    /** Get the maximum number of characters for a column name in
     * a SQL statement for this database.
     *
     * @return  int
     */
    public int getMaxColumnNameLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxColumnNameLength ", null );
        return getIntegerMetaData( findColumn("getMaxColumnNameLength") );
    }


    /** Gets the maximum number of columns for a GROUP BY clause.
     *
     * @return The maximum number of columns that can be in a GROUP BY.
     * @throws SQLException if there's a problem querying this
     *			  information.
     */
    public int getMaxColumnsInGroupBy( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxColumnsInGroupBy ", null );
        return getIntegerMetaData( findColumn("getMaxColumnsInGroupBy") );
    }


    /** Get the maximum number of columns allowed in an index for this database.
     *
     * @return  int
     */
    public int getMaxColumnsInIndex( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxColumnsInIndex ", null );
        return getIntegerMetaData( findColumn("getMaxColumnsInIndex") );
    }


    /** Get the maximum number of columns allowed in an ORDER BY for this database.
     *
     * @return  int
     */
    public int getMaxColumnsInOrderBy( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxColumnsInOrderBy ", null );
        return getIntegerMetaData( findColumn("getMaxColumnsInOrderBy") );
    }


    /** Get the maximum number of columns allowed in a SELECT for this database.
     *
     * @returns int max number of columns allowed in Select for this database
     */
    public int getMaxColumnsInSelect( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxColumnsInSelect ", null );
        return getIntegerMetaData( findColumn("getMaxColumnsInSelect") );
    }


    /** Get the maximum number of columns allowed in a table for this database.
     *
     * @returns int the maximum number of columns allowed in a table
     */
    public int getMaxColumnsInTable( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxColumnsInTable ", null );
        return getIntegerMetaData( findColumn("getMaxColumnsInTable") );
    }


    /** What's the maximum number of active connections to this system?
     *
     * @return  int
     */
    public int getMaxConnections( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxConnections ", null );
        return getIntegerMetaData( findColumn("getMaxConnections") );
    }


    /** What's the maximum cursor name length?
     *
     * @return  int
     */
    public int getMaxCursorNameLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxCursorNameLength ", null );
        return getIntegerMetaData( findColumn("getMaxCursorNameLength") );
    }


    /** What's the maximum length of an index (in bytes)?
     *
     * @return  int
     */
    public int getMaxIndexLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxIndexLength ", null );
        return getIntegerMetaData( findColumn("getMaxIndexLength") );
    }


    /** Get the maximum length allowed for a schema name.
     *
     * @returns int max length allowed for a schema name
     */
    public int getMaxSchemaNameLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxSchemaNameLength ", null );
        return getIntegerMetaData( findColumn("getMaxSchemaNameLength") );
    }


    /** Get the maximum length allowed for a procedure name.
     *
     * @returns int max length allowed for a procedure name
     */
    public int getMaxProcedureNameLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxProcedureNameLength ", null );
        return getIntegerMetaData( findColumn("getMaxProcedureNameLength") );
    }


    /** Get the maximum length allowed for a catalog name.
     *
     * @returns int max length allowed for a catalog name
     */
    public int getMaxCatalogNameLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxCatalogNameLength ", null );
        return getIntegerMetaData( findColumn("getMaxCatalogNameLength") );
    }


    /** What's the maximum length of a single row (in bytes)?
     *
     * @return  int
     */
    public int getMaxRowSize( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxRowSize ", null );
        return getIntegerMetaData( findColumn("getMaxRowSize") );
    }


    /** Does the return value for the getMaxRowSize method include
     * SQL data types LONGVARCHAR and LONGVARBINARY?
     *
     * @return  boolean
     */
    public boolean doesMaxRowSizeIncludeBlobs( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "doesMaxRowSizeIncludeBlobs ", null );
        return getBooleanMetaData( findColumn("doesMaxRowSizeIncludeBlobs") );
    }


    /** What's the maximum length for a SQL statement?
     *
     * @return  int
     */
    public int getMaxStatementLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxStatementLength ", null );
        return getIntegerMetaData( findColumn("getMaxStatementLength") );
    }


    /** How many active statements can we have open at one time?
     *
     * @return  int
     */
    public int getMaxStatements( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxStatements ", null );
        return getIntegerMetaData( findColumn("getMaxStatements") );
    }


    /** What's the maximum length of a table name?
     *
     * @return  int
     */
    public int getMaxTableNameLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxTableNameLength ", null );
        return getIntegerMetaData( findColumn("getMaxTableNameLength") );
    }


    /** What's the maximum number of tables in a SELECT?
     *
     * @return  int
     */
    public int getMaxTablesInSelect( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxTablesInSelect ", null );
        return getIntegerMetaData( findColumn("getMaxTablesInSelect") );
    }


    /** What's the maximum length of a user name?
     *
     * @return  int
     */
    public int getMaxUserNameLength( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getMaxUserNameLength ", null );
        return getIntegerMetaData( findColumn("getMaxUserNameLength") );
    }


    /** What's the database's default transaction isolation level?
     *
     * @return  int
     */
    public int getDefaultTransactionIsolation( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getDefaultTransactionIsolation ", null );
        // The value is returned exactly as stored in the metadata row. The code-to-constant switch
        // used by supportsTransactionIsolationLevel is not applied here.
        return getIntegerMetaData( findColumn("getDefaultTransactionIsolation") );
    }


    /** Are transactions supported? If not, commit is a noop
     * and the isolation level is TRANSACTION_NONE.
     *
     * @return  boolean
     */
    public boolean supportsTransactions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsTransactions ", null );
        return getBooleanMetaData( findColumn("supportsTransactions") );
    }


    /** Does this database support the given transaction isolation level?
     *
     * @param   level Level to check.
     * @return  boolean
     */
    public boolean supportsTransactionIsolationLevel( int level ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsTransactionIsolationLevel ", new String[ ] { Integer.toString(level) } );

        int txnIsolationLevel;

        // JDBC isolation constants are 0, 1, 2, 4 and 8, while the codes sent to
        // sp_supportsTxnIsolationLevel run 0 to 4. Each level must be mapped and never passed
        // through. For example, TRANSACTION_REPEATABLE_READ (4) maps to 3, and
        // TRANSACTION_SERIALIZABLE (8) maps to 4.
        switch( level )
        {
            case Connection.TRANSACTION_NONE:
                txnIsolationLevel = ADS_TXN_NONE;
                break;
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                txnIsolationLevel = ADS_TXN_READ_UNCOMMITTED;
                break;
            case Connection.TRANSACTION_READ_COMMITTED:
                txnIsolationLevel = ADS_TXN_READ_COMMITTED;
                break;
            case Connection.TRANSACTION_REPEATABLE_READ:
                txnIsolationLevel = ADS_TXN_REPEATABLE_READ;
                break;
            case Connection.TRANSACTION_SERIALIZABLE:
                txnIsolationLevel = ADS_TXN_SERIALIZABLE;
                break;
            default:
                // An unrecognised level returns false without a server round trip. That happens
                // before any closed check, so this path also answers after close().
                return false;
        }
        ResultSet rs = getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_supportsTxnIsolationLevel( " +
                Integer.toString( txnIsolationLevel ) +
            " )"
        );

        // The answer is read from the first column of the single row. Closing the result set also
        // releases the statement opened for it, also when a read throws.
        boolean value;
        try {
            rs.first();
            value = rs.getBoolean( 1 );
        } finally {
            rs.close();
        }

        return value;
    }


    /** Are both data definition and data manipulation transactions
     * supported?
     *
     * @return  boolean
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsDataDefinitionAndDataManipulationTransactions ", null );
        return getBooleanMetaData( findColumn("supportsDataDefinitionAndDataManipulationTransactions") );
    }


    /** Are only data manipulation statements within a transaction
     * supported?
     *
     * @return  boolean
     */
    public boolean supportsDataManipulationTransactionsOnly( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "supportsDataManipulationTransactionsOnly ", null );
        return getBooleanMetaData( findColumn("supportsDataManipulationTransactionsOnly") );
    }


    /** Does a data definition statement within a transaction
     * force the transaction to commit?
     *
     * @return  boolean
     */
    public boolean dataDefinitionCausesTransactionCommit( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "dataDefinitionCausesTransactionCommit ", null );
        return getBooleanMetaData( findColumn("dataDefinitionCausesTransactionCommit") );
    }


    /** Is a data definition statement within a transaction ignored?
     *
     * @return  boolean
     */
    public boolean dataDefinitionIgnoredInTransactions( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "dataDefinitionIgnoredInTransactions ", null );
        return getBooleanMetaData( findColumn("dataDefinitionIgnoredInTransactions") );
    }


    /** Returns <code>ResultSet</code> containing meta data.
     * @param   sql Statement to create <code>ResultSet</code> with.
     * @return  <code>ResultSet</code> with the query results.
     */
    private ResultSet getResultSetMetaData( String sql ) throws SQLException
    {
        // Fail before opening a statement if the metadata object is closed.
        checkClosed();
        // Open a scrollable, read-only statement.

        ADSStmt stmt = (ADSStmt) mConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                ResultSet.CONCUR_READ_ONLY);
        // When the resultset is closed, close statement as well.
        stmt.setCloseOnResultsetClose();
        // The statement is scroll-insensitive so callers can call rs.first() on the single-row
        // procedure results. Because the statement closes with its result set, whoever receives
        // the ResultSet releases both by closing the ResultSet alone. The public catalog methods
        // hand it to the application, which owns that close.
        return stmt.executeQuery( sql );
    }


    /** Returns a <code>String</code> correctly formatted for a stored
     * procedure in the SQL language.
     * @param   str String to format.
     * @return  Quoted string, or NULL if it is null.
     */
    private String stringParam( String str )
    {
        if( str == null )
        {
            // Null becomes the bare NULL keyword, not a quoted string, so the procedure receives
            // SQL NULL and drops that criterion. Returning early also keeps replace from being
            // called on a null reference.
            return "NULL";
        }
        else
        {
            // Single quotes inside the value are doubled so the value stays one SQL string
            // literal. For example, O'Brien is sent as 'O''Brien'. An empty string is sent as '',
            // which the catalog parameters treat as "without a catalog", unlike null.
            return "'" + str.replace( "'", "''" ) + "'";
        }
    }


    /** Get a description of the stored procedures available in a
     * catalog.
     *
     * <P>Only procedure descriptions matching the schema and
     * procedure name criteria are returned.  They are ordered by
     * PROCEDURE_SCHEM, and PROCEDURE_NAME.
     *
     * <P>Each procedure description has the the following columns:
     *  <OL>
     *  <LI><B>PROCEDURE_CAT</B> String => procedure catalog (may be null)
     *  <LI><B>PROCEDURE_SCHEM</B> String => procedure schema (may be null)
     *  <LI><B>PROCEDURE_NAME</B> String => procedure name
     *  <LI> reserved for future use
     *  <LI> reserved for future use
     *  <LI> reserved for future use
     *  <LI><B>remarks</B> String => explanatory comment on the procedure
     *  <LI><B>PROCEDURE_TYPE</B> short => kind of procedure:
     *      <UL>
     *      <LI> procedureResultUnknown - Cannot determine if a return value
     *       will be returned
     *      <LI> procedureNoResult - Does not return a return value
     *      <LI> procedureReturnsResult - Returns a return value
     *      </UL>
     *  </OL>
     *
     * @param   catalog A catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     *
     * @param   schemaPattern A schema name pattern; "" retrieves those without
     *         a schema.
     *
     * @param   procedureNamePattern - A procedure name pattern
     *
     * @return  ResultSet each row is a procedure description.
     */
    public ResultSet getProcedures( String catalog,
                                    String schemaPattern,
                                    String procedureNamePattern )
                                                        throws SQLException
    {
        ADSDebug.logMethodCall( this, "getProcedures",
                                new String[]{catalog,
                                   schemaPattern, procedureNamePattern} );

        // Arguments are positional and must stay in the order the procedure declares: catalog,
        // schema pattern, procedure name pattern.
        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getProcedures( " +
                stringParam( catalog ) + ", " +
                stringParam( schemaPattern ) + ", " +
                stringParam( procedureNamePattern ) +
            " )"
        );
    }


    /** Get a description of a catalog's stored procedure parameters
     * and result columns.
     *
     * <P>Only descriptions matching the schema, procedure and
     * parameter name criteria are returned.  They are ordered by
     * PROCEDURE_SCHEM and PROCEDURE_NAME.  Within this, the return value,
     *  if any, is first.  Next are the parameter descriptions in
     * call order.  The column descriptions follow in column number
     * order.
     *
     * <P>Each row in the ResultSet is a parameter description or
     * column description with the following fields:
     *  <OL>
     *  <LI><B>PROCEDURE_CAT</B> String => procedure catalog (may be null)
     *  <LI><B>PROCEDURE_SCHEM</B> String => procedure schema (may be null)
     *  <LI><B>PROCEDURE_NAME</B> String => procedure name
     *  <LI><B>COLUMN_NAME</B> String => column/parameter name
     *  <LI><B>COLUMN_TYPE</B> Short => kind of column/parameter:
     *      <UL>
     *      <LI> procedureColumnUnknown - nobody knows
     *      <LI> procedureColumnIn - IN parameter
     *      <LI> procedureColumnInOut - INOUT parameter
     *      <LI> procedureColumnOut - OUT parameter
     *      <LI> procedureColumnReturn - procedure return value
     *      <LI> procedureColumnResult - result column in ResultSet
     *      </UL>
     *  <LI><B>DATA_TYPE</B> short => SQL type from java.sql.Types
     *  <LI><B>TYPE_NAME</B> String => SQL type name
     *  <LI><B>PRECISION</B> int => precision
     *  <LI><B>LENGTH</B> int => length in bytes of data
     *  <LI><B>SCALE</B> short => scale
     *  <LI><B>RADIX</B> short => radix
     *  <LI><B>NULLABLE</B> short => can it contain NULL?
     *      <UL>
     *      <LI> procedureNoNulls - does not allow NULL values
     *      <LI> procedureNullable - allows NULL values
     *      <LI> procedureNullableUnknown - nullability unknown
     *      </UL>
     *  <LI><B>REMARKS</B> String => comment describing parameter/column
     *  </OL>
     *
     * @param   catalog A catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     *
     * @param   schemaPattern A schema name pattern; "" retrieves those without
     *          a schema.
     *
     * @param   procedureNamePattern - A procedure name pattern
     *
     * @param   columnNamePattern - A column name pattern
     *
     * @return  ResultSet each row describes a stored procedure parameter or column
     *
     * @see     getSearchStringEscape
     */
    public ResultSet getProcedureColumns( String catalog,
                                          String schemaPattern,
                                          String procedureNamePattern,
                                          String columnNamePattern )
                                                        throws SQLException
    {
        ADSDebug.logMethodCall( this, "getProcedureColumns",
                                new String[]
                                {
                                    catalog,
                                    schemaPattern,
                                    procedureNamePattern,
                                    columnNamePattern
                                }
                              );

        // Argument order must match sp_getProcedureColumns: catalog, schema pattern, procedure
        // pattern, column pattern.
        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getProcedureColumns( " +
                stringParam( catalog )            + ", " +
                stringParam( schemaPattern )      + ", " +
                stringParam( procedureNamePattern ) + ", " +
                stringParam( columnNamePattern )  +
            " )"
        );
    }


    /** Get a description of tables available in a catalog.
     *
     * <P>Only table descriptions matching the catalog, schema, table
     * name and type criteria are returned.  They are ordered by
     * TABLE_TYPE, TABLE_SCHEM and TABLE_NAME.
     *
     * <P>Each table description has the following columns:
     *  <OL>
     *  <LI><B>TABLE_CAT</B> String => table catalog (may be null)
     *  <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
     *  <LI><B>TABLE_NAME</B> String => table name
     *  <LI><B>TABLE_TYPE</B> String => table type.  Typical types are "TABLE",
     *          "VIEW",	"SYSTEM TABLE", "GLOBAL TEMPORARY",
     *          "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
     *  <LI><B>REMARKS</B> String => explanatory comment on the table
     *  </OL>
     *
     * <P>The valid values for the types parameter are:
     * "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY",
     * "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
     *
     * @param catalog a catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     * @param schemaPattern a schema name pattern; "" retrieves those
     *          without a schema.
     * @param tableNamePattern a table name pattern.
     * @param types a list of table types to include; null returns all types
     * @return ResultSet each row is a table description
     * @see getSearchStringEscape
     */
    public ResultSet getTables( String   catalog,
                                String   schemaPattern,
                                String   tableNamePattern,
                                String[] types )
                                    throws SQLException
    {
        ADSDebug.logMethodCall( this, "getTables",
                                new String[]{catalog, schemaPattern,
                                             tableNamePattern} );
        // The types array is logged in a separate entry because the string array above holds only
        // the three scalar arguments.
        ADSDebug.logMethodCall( null, "      types: ", types );

        String strTypes = null;

        // A null or empty types array sends SQL NULL, so every table type is returned.
        if( types == null || types.length == 0 )
        {
            strTypes = null;
        }
        else
        {
            // Types are joined with "; " into one string, which stringParam quotes as a whole. For
            // example, {"TABLE", "VIEW"} is sent as 'TABLE; VIEW'. A null element is appended as
            // the text null.
            strTypes = "";
            for( int i = 0; i < types.length; i ++ )
            {
                if( i != 0 )
                {
                    strTypes += "; ";
                }
                strTypes += types[ i ];
            }
        }

        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getTables(" +
                stringParam( catalog )          + ", " +
                stringParam( schemaPattern )    + ", " +
                stringParam( tableNamePattern ) + "," +
                stringParam( strTypes ) +
            " )"
        );
    }


    /** Get a description of the database schemas defined.
     *
     * <P>A table description has the following columns:
     *  <OL>
     *  <LI><B>TABLE_SCHEM</B> String => schema name (may be null)
     *  </OL>
     *
     * <P>Note: The schema names are ordered by TABLE_SCHEM.
     *
     * @return ResultSet each row has a single String column that is a schema name
     */
    public ResultSet getSchemas( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getSchemas ", null );
        // The procedure takes no arguments, so nothing needs quoting. The returned ResultSet still
        // owns its statement.
        return getResultSetMetaData( "EXECUTE PROCEDURE sp_getSchemas() " );
    }


    /**
     * Get a description of the database catalogs defined.
     *
     * <P>A table description has the following columns:
     *  <OL>
     *  <LI><B>TABLE_CAT</B> String => catalog name (may be null)
     *  </OL>
     *
     * <P>Note: The catalog names are ordered by TABLE_CAT.
     *
     * @return ResultSet each row has a single String column that is a catalog name
     */
    public ResultSet getCatalogs( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getCatalogs ", null );
        return getResultSetMetaData( "EXECUTE PROCEDURE sp_getCatalogs() " );
    }


    /**
     * Get a description of the database table types defined.
     *
     * <P>A table description has the following columns:
     *  <OL>
     *  <LI><B>TABLE_TYPE</B> String => table type.  Typical types are "TABLE",
     *          "VIEW",	"SYSTEM TABLE", "GLOBAL TEMPORARY",
     *          "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
     *  </OL>
     *
     * <P>Note: The table types are ordered by TABLE_TYPE.
     *
     * <P>The valid values for the types parameter are:
     * "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY",
     * "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
     *
     * @return ResultSet each row has a single String column that is a table type
     */
    public ResultSet getTableTypes( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getTableTypes ", null );
        return getResultSetMetaData( "EXECUTE PROCEDURE sp_getTableTypes() " );
    }


    /**
     * Get a description of table columns available in a catalog.
     *
     * <P>Only column descriptions matching the catalog, schema, table
     * and column name criteria are returned.  They are ordered by
     * TABLE_SCHEM, TABLE_NAME and ORDINAL_POSITION.
     *
     * <P>Each column description has the following columns:
     *  <OL>
     *  <LI><B>TABLE_CAT</B> String => table catalog (may be null)
     *  <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
     *  <LI><B>TABLE_NAME</B> String => table name
     *  <LI><B>COLUMN_NAME</B> String => column name
     *  <LI><B>DATA_TYPE</B> short => SQL type from java.sql.Types
     *  <LI><B>TYPE_NAME</B> String => Data source dependent type name
     *  <LI><B>COLUMN_SIZE</B> int => column size.  For char or date
     *      types this is the maximum number of characters, for numeric or
     *      decimal types this is precision.
     *  <LI><B>BUFFER_LENGTH</B> is not used.
     *  <LI><B>DECIMAL_DIGITS</B> int => the number of fractional digits
     *  <LI><B>NUM_PREC_RADIX</B> int => Radix (typically either 10 or 2)
     *  <LI><B>NULLABLE </B> int => is NULL allowed?
     *      <UL>
     *      <LI> columnNoNulls - might not allow NULL values
     *      <LI> columnNullable - definitely allows NULL values
     *      <LI> columnNullableUnknown - nullability unknown
     *      </UL>
     *  <LI><B>REMARKS</B> String => comment describing column (may be null)
     *  <LI><B>COLUMN_DEF</B> String => default value (may be null)
     *  <LI><B>SQL_DATA_TYPE</B> int => unused
     *  <LI><B>SQL_DATETIME_SUB</B> int => unused
     *  <LI><B>CHAR_OCTET_LENGTH</B> int => for char types the
     *       maximum number of bytes in the column
     *  <LI><B>ORDINAL_POSITION</B> int	=> index of column in table
     *      (starting at 1)
     *  <LI><B>IS_NULLABLE</B> String => "NO" means column definitely
     *      does not allow NULL values; "YES" means the column might
     *      allow NULL values.  An empty string means nobody knows.
     *  </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     *
     * @param schemaPattern a schema name pattern; "" retrieves those without a schema.
     *
     * @param tableNamePattern a table name pattern.
     *
     * @param columnNamePattern A column name pattern
     *
     * @return ResultSet each row is a column description
     *
     * @see     getSearchStringEscape
     */
    public ResultSet getColumns(
        String catalog,
        String schemaPattern,
        String tableNamePattern,
        String columnNamePattern
    ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getColumns", new String[]
        { catalog, schemaPattern, tableNamePattern, columnNamePattern } );

        // Argument order must match sp_getColumns. A null argument drops that criterion, while ""
        // is sent as an empty literal.
        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getColumns( " +
                stringParam( catalog ) + ", " +
                stringParam( schemaPattern ) + ", " +
                stringParam( tableNamePattern ) + "," +
                stringParam( columnNamePattern ) +
            " )"
        );
    }


    /**
     * Get a description of the access rights for a table's columns.
     *
     * <P>Only privileges matching the column name criteria are
     * returned.  They are ordered by COLUMN_NAME and PRIVILEGE.
     *
     * <P>Each privilige description has the following columns:
     *  <OL>
     *  <LI><B>TABLE_CAT</B> String => table catalog (may be null)
     *  <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
     *  <LI><B>TABLE_NAME</B> String => table name
     *  <LI><B>COLUMN_NAME</B> String => column name
     *  <LI><B>GRANTOR</B> => grantor of access (may be null)
     *  <LI><B>GRANTEE</B> String => grantee of access
     *  <LI><B>PRIVILEGE</B> String => name of access (SELECT,
     *      INSERT, UPDATE, REFERENCES, ...)
     *  <LI><B>IS_GRANTABLE</B> String => "YES" if grantee is permitted
     *      to grant to others; "NO" if not; null if unknown
     *  </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     *
     * @param schema a schema name; "" retrieves those without a
     *          schema; null means drop schema name from the selection criteria.
     *
     * @param table a table name
     *
     * @param columnNamePattern a column name pattern
     *
     * @return ResultSet each row is a column privilege description.
     *
     * @see     getSearchStringEscape
     */
    public ResultSet getColumnPrivileges( String catalog,
                                          String schema,
                                          String table,
                                          String columnNamePattern )
                                              throws SQLException
    {
        ADSDebug.logMethodCall( this, "getColumnPrivileges",
                                new String[]
                                {
                                  catalog,
                                  schema,
                                  table,
                                  columnNamePattern
                                } );

        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getColumnPrivileges( " +
                stringParam( catalog ) + ", " +
                stringParam( schema ) + ", " +
                stringParam( table ) + "," +
                stringParam( columnNamePattern ) +
            " )"
        );
    }


    /**
     * Get a description of the access rights for each table available
     * in a catalog.
     *
     * <P>Only privileges matching the schema and table name
     * criteria are returned.  They are ordered by
     * TABLE_SCHEM, TABLE_NAME, and PRIVILEGE.
     *
     * <P>Each privilige description has the following columns:
     *  <OL>
     *  <LI><B>TABLE_CAT</B> String => table catalog (may be null)
     *  <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
     *  <LI><B>TABLE_NAME</B> String => table name
     *  <LI><B>GRANTOR</B> => grantor of access (may be null)
     *  <LI><B>GRANTEE</B> String => grantee of access
     *  <LI><B>PRIVILEGE</B> String => name of access (SELECT,
     *      INSERT, UPDATE, REFERENCES, ...)
     *  <LI><B>IS_GRANTABLE</B> String => "YES" if grantee is permitted
     *      to grant to others; "NO" if not; null if unknown
     *  </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     *
     * @param schemaPattern a schema name pattern; "" retrieves those
     *          without a schema.
     *
     * @param tableNamePattern a table name pattern
     *
     * @return ResultSet each row is a table privilege description
     *
     * @see     getSearchStringEscape
     */
    public ResultSet getTablePrivileges( String catalog,
                                         String schemaPattern,
                                         String tableNamePattern )
                                             throws SQLException
    {
        ADSDebug.logMethodCall( this, "getTablePrivileges",
                                new String[]
                                {
                                    catalog,
                                    schemaPattern,
                                    tableNamePattern
                                } );

        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getTablePrivileges( " +
                stringParam( catalog ) + ", " +
                stringParam( schemaPattern ) + ", " +
                stringParam( tableNamePattern ) +
            " )"
        );
    }


    /**
     * Get a description of a table's optimal set of columns that uniquely
     * identifies a row. They are ordered by SCOPE.
     *
     * <P>Each column description has the following columns:
     *  <OL>
     *  <LI><B>SCOPE</B> short => actual scope of result
     *      <UL>
     *      <LI> bestRowTemporary - very temporary, while using row
     *      <LI> bestRowTransaction - valid for remainder of current transaction
     *      <LI> bestRowSession - valid for remainder of current session
     *      </UL>
     *  <LI><B>COLUMN_NAME</B> String => column name
     *  <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
     *  <LI><B>TYPE_NAME</B> String => Data source dependent type name
     *  <LI><B>COLUMN_SIZE</B> int => precision
     *  <LI><B>BUFFER_LENGTH</B> int => not used
     *  <LI><B>DECIMAL_DIGITS</B> short	 => scale
     *  <LI><B>PSEUDO_COLUMN</B> short => is this a pseudo column
     *      like an Oracle ROWID
     *      <UL>
     *      <LI> bestRowUnknown - may or may not be pseudo column
     *      <LI> bestRowNotPseudo - is NOT a pseudo column
     *      <LI> bestRowPseudo - is a pseudo column
     *      </UL>
     *  </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     *
     * @param schema a schema name; "" retrieves those without a
     *          schema
     *
     * @param table a table name
     *
     * @param scope the scope of interest; use same values as SCOPE
     * @param nullable include columns that are nullable.
     *
     * @return ResultSet each row is a column description
     */
    public ResultSet getBestRowIdentifier( String catalog,
                                           String schema,
                                           String table,
                                           int    scope,
                                           boolean nullable )
                                               throws SQLException
    {
        ADSDebug.logMethodCall( this, "getBestRowIdentifier",
                                new String[]
                                {
                                  catalog,
                                  schema,
                                  table,
                                  Integer.toString( scope ),
                                  nullable ? "true" : "false"
                                } );

        // Scope is sent as a bare integer and nullable as the unquoted SQL keyword TRUE or FALSE,
        // not as string literals.
        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getBestRowIdentifier( " +
                stringParam( catalog ) + ", " +
                stringParam( schema ) + ", " +
                stringParam( table ) + "," +
                Integer.toString( scope ) + ", " +
                (nullable ? "TRUE" : "FALSE") +
            " )"
        );
    }


    /**
     * Get a description of  a table's columns that are automatically
     * updated when any value in a row is updated.  They are
     * unordered.
     *
     * <P>Each column description has the following columns:
     *  <OL>
     *  <LI><B>SCOPE</B> short => is not used
     *  <LI><B>COLUMN_NAME</B> String => column name
     *  <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
     *  <LI><B>TYPE_NAME</B> String => Data source dependent type name
     *  <LI><B>COLUMN_SIZE</B> int => precision
     *  <LI><B>BUFFER_LENGTH</B> int => length of column value in bytes
     *  <LI><B>DECIMAL_DIGITS</B> short	 => scale
     *  <LI><B>PSEUDO_COLUMN</B> short => is this a pseudo column
     *      like an Oracle ROWID
     *      <UL>
     *      <LI> versionColumnUnknown - may or may not be pseudo column
     *      <LI> versionColumnNotPseudo - is NOT a pseudo column
     *      <LI> versionColumnPseudo - is a pseudo column
     *      </UL>
     *  </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     *
     * @param schema a schema name; "" retrieves those without a
     *          schema
     *
     * @param table a table name
     * @return ResultSet each row is a column description
     */
    public ResultSet getVersionColumns( String catalog,
                                        String schema,
                                        String table )
                                            throws SQLException
    {
        ADSDebug.logMethodCall( this, "getVersionColumns",
                                new String[]
                                {
                                    catalog,
                                    schema,
                                    table
                                } );

        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getVersionColumns( " +
                stringParam( catalog ) + ", " +
                stringParam( schema ) + ", " +
                stringParam( table ) +
            " )"
        );
    }


    /**
     * Get a description of a table's primary key columns.  They
     * are ordered by COLUMN_NAME.
     *
     * <P>Each primary key column description has the following columns:
     *  <OL>
     *  <LI><B>TABLE_CAT</B> String => table catalog (may be null)
     *  <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
     *  <LI><B>TABLE_NAME</B> String => table name
     *  <LI><B>COLUMN_NAME</B> String => column name
     *  <LI><B>KEY_SEQ</B> String => sequence number within primary key
     *  <LI><B>PK_NAME</B> String => primary key name (may be null)
     *  </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     *
     * @param schema a schema name; "" retrieves those without a
     *          schema
     *
     * @param table a table name
     *
     * @return ResultSet each row is a primary key column description
     */
    public ResultSet getPrimaryKeys( String catalog,
                                     String schema,
                                     String table )
                                         throws SQLException
    {
        ADSDebug.logMethodCall( this, "getPrimaryKeys",
                                new String[]
                                {
                                    catalog,
                                    schema,
                                    table
                                } );

        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getPrimaryKeys( " +
                stringParam( catalog ) + ", " +
                stringParam( schema ) + ", " +
                stringParam( table ) +
            " )"
        );
    }


    /**
     * Get a description of the primary key columns that are
     * referenced by a table's foreign key columns (the primary keys
     * imported by a table).  They are ordered by PKTABLE_CAT,
     * PKTABLE_SCHEM, PKTABLE_NAME, and KEY_SEQ.
     *
     * <P>Each primary key column description has the following columns:
     *  <OL>
     *  <LI><B>PKTABLE_CAT</B> String => primary key table catalog (may be null)
     *  <LI><B>PKTABLE_SCHEM</B> String => primary key table schema (may be null)
     *  <LI><B>PKTABLE_NAME</B> String => primary key table name
     *  <LI><B>PKCOLUMN_NAME</B> String => primary key column name
     *  <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (may be null)
     *      being exported (may be null)
     *  <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null)
     *      being exported (may be null)
     *  <LI><B>FKTABLE_NAME</B> String => foreign key table name
     *      being exported
     *  <LI><B>FKCOLUMN_NAME</B> String => foreign key column name
     *      being exported
     *  <LI><B>KEY_SEQ</B> short => sequence number within foreign key
     *  <LI><B>UPDATE_RULE</B> short => What happens to
     *       foreign key when primary is updated:
     *      <UL>
     *      <LI> importedNoAction - do not allow update of primary
     *               key if it has been imported
     *      <LI> importedKeyCascade - change imported key to agre
     *               with primary key update
     *      <LI> importedKeySetNull - change imported key to NULL
     *               if its primary key has been updated
     *      <LI> importedKeySetDefault - change imported key to default values
     *               if its primary key has been updated
     *      <LI> importedKeyRestrict - same as importedKeyNoAction
     *                                 (for ODBC 2.x compatibility)
     *      </UL>
     *  <LI><B>DELETE_RULE</B> String => What happens to
     *      the foreign key when primary is deleted.
     *      <UL>
     *      <LI> importedKeyNoAction - do not allow delete of primary
     *               key if it has been imported
     *      <LI> importedKeyCascade - delete rows that import a deleted key
     *      <LI> importedKeySetNull - change imported key to NULL if
     *               its primary key has been deleted
     *      <LI> importedKeyRestrict - same as importedKeyNoAction
     *                                 (for ODBC 2.x compatibility)
     *      <LI> importedKeySetDefault - change imported key to default if
     *               its primary key has been deleted
     *      </UL>
     *  <LI><B>FK_NAME</B> String => foreign key name (may be null)
     *  <LI><B>PK_NAME</B> String => primary key name (may be null)
     *  <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key
     *      constraints be deferred until commit
     *      <UL>
     *      <LI> importedKeyInitiallyDeferred - see SQL92 for definition
     *      <LI> importedKeyInitiallyImmediate - see SQL92 for definition
     *      <LI> importedKeyNotDeferrable - see SQL92 for definition
     *      </UL>
     *  </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     * @param schema a schema name pattern; "" retrieves those
     *          without a schema
     * @param table a table name
     * @return ResultSet each row is a primary key column description
     * @see getExportedKeys
     */
    public ResultSet getImportedKeys( String catalog,
                                      String schema,
                                      String table )
                                          throws SQLException
    {
        ADSDebug.logMethodCall( this, "getImportedKeys",
                                new String[]
                                {
                                      catalog,
                                      schema,
                                      table
                                } );

        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getImportedKeys( " +
                stringParam( catalog ) + ", " +
                stringParam( schema ) + ", " +
                stringParam( table ) +
            " )"
        );
    }


    /**
     * Get a description of the foreign key columns that reference a
     * table's primary key columns (the foreign keys exported by a
     * table).  They are ordered by FKTABLE_CAT, FKTABLE_SCHEM,
     * FKTABLE_NAME, and KEY_SEQ.
     *
     * <P>Each foreign key column description has the following columns:
     *  <OL>
     *  <LI><B>PKTABLE_CAT</B> String => primary key table catalog (may be null)
     *  <LI><B>PKTABLE_SCHEM</B> String => primary key table schema (may be null)
     *  <LI><B>PKTABLE_NAME</B> String => primary key table name
     *  <LI><B>PKCOLUMN_NAME</B> String => primary key column name
     *  <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (may be null)
     *      being exported (may be null)
     *  <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null)
     *      being exported (may be null)
     *  <LI><B>FKTABLE_NAME</B> String => foreign key table name
     *      being exported
     *  <LI><B>FKCOLUMN_NAME</B> String => foreign key column name
     *      being exported
     *  <LI><B>KEY_SEQ</B> short => sequence number within foreign key
     *  <LI><B>UPDATE_RULE</B> short => What happens to
     *       foreign key when primary is updated:
     *      <UL>
     *      <LI> importedNoAction - do not allow update of primary
     *               key if it has been imported
     *      <LI> importedKeyCascade - change imported key to agre
     *               with primary key update
     *      <LI> importedKeySetNull - change imported key to NULL
     *               if its primary key has been updated
     *      <LI> importedKeySetDefault - change imported key to default values
     *               if its primary key has been updated
     *      <LI> importedKeyRestrict - same as importedKeyNoAction
     *                                 (for ODBC 2.x compatibility)
     *      </UL>
     *  <LI><B>DELETE_RULE</B> short => What happens to
     *      the foreign key when primary is deleted.
     *      <UL>
     *      <LI> importedKeyNoAction - do not allow delete of primary
     *               key if it has been imported
     *      <LI> importedKeyCascade - delete rows that import a deleted key
     *      <LI> importedKeySetNull - change imported key to NULL if
     *               its primary key has been deleted
     *      <LI> importedKeyRestrict - same as importedKeyNoAction
     *                                 (for ODBC 2.x compatibility)
     *      <LI> importedKeySetDefault - change imported key to default if
     *               its primary key has been deleted
     *      </UL>
     *  <LI><B>FK_NAME</B> String => foreign key name (may be null)
     *  <LI><B>PK_NAME</B> String => primary key name (may be null)
     *  <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key
     *      constraints be deferred until commit
     *      <UL>
     *      <LI> importedKeyInitiallyDeferred - see SQL92 for definition
     *      <LI> importedKeyInitiallyImmediate - see SQL92 for definition
     *      <LI> importedKeyNotDeferrable - see SQL92 for definition
     *      </UL>
     *  </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     * @param schema a schema name; "" retrieves those
     *          without a schema
     * @param table a table name
     * @return ResultSet each row is a foreign key column description
     * @see getImportedKeys
     */
    public ResultSet getExportedKeys( String catalog,
                                      String schema,
                                      String table )
                                          throws SQLException
    {
        ADSDebug.logMethodCall( this, "getExportedKeys",
                                new String[]
                                {
                                    catalog,
                                    schema,
                                    table
                                } );

        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getExportedKeys( " +
                stringParam( catalog ) + ", " +
                stringParam( schema ) + ", " +
                stringParam( table ) +
            " )"
        );
    }


    /**
     * Get a description of the foreign key columns in the foreign key
     * table that reference the primary key columns of the primary key
     * table (describe how one table imports another's key.) This
     * should normally return a single foreign key/primary key pair
     * (most tables only import a foreign key from a table once.)  They
     * are ordered by FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, and
     * KEY_SEQ.
     *
     * <P>Each foreign key column description has the following columns:
     *  <OL>
     *  <LI><B>PKTABLE_CAT</B> String => primary key table catalog being imported (may be null)
     *  <LI><B>PKTABLE_SCHEM</B> String => primary key table schema being imported (may be null)
     *  <LI><B>PKTABLE_NAME</B> String => primary key table name being imported
     *  <LI><B>PKCOLUMN_NAME</B> String => primary key column name being imported
     *  <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (may be null)
     *  <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null)
     *  <LI><B>FKTABLE_NAME</B> String => foreign key table name
     *  <LI><B>FKCOLUMN_NAME</B> String => foreign key column name
     *  <LI><B>KEY_SEQ</B> short => sequence number within foreign key
     *  <LI><B>UPDATE_RULE</B> short => What happens to
     *       foreign key when primary is updated:
     *      <UL>
     *      <LI> importedNoAction - do not allow update of primary
     *               key if it has been imported
     *      <LI> importedKeyCascade - change imported key to agre
     *               with primary key update
     *      <LI> importedKeySetNull - change imported key to NULL
     *               if its primary key has been updated
     *      <LI> importedKeySetDefault - change imported key to default values
     *               if its primary key has been updated
     *      <LI> importedKeyRestrict - same as importedKeyNoAction
     *                                 (for ODBC 2.x compatibility)
     *      </UL>
     *  <LI><B>DELETE_RULE</B> short => What happens to
     *      the foreign key when primary is deleted.
     *      <UL>
     *      <LI> importedKeyNoAction - do not allow delete of primary
     *               key if it has been imported
     *      <LI> importedKeyCascade - delete rows that import a deleted key
     *      <LI> importedKeySetNull - change imported key to NULL if
     *               its primary key has been deleted
     *      <LI> importedKeyRestrict - same as importedKeyNoAction
     *                                 (for ODBC 2.x compatibility)
     *      <LI> importedKeySetDefault - change imported key to default if
     *               its primary key has been deleted
     *      </UL>
     *  <LI><B>FK_NAME</B> String => foreign key name (may be null)
     *  <LI><B>PK_NAME</B> String => primary key name (may be null)
     *  <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key
     *      constraints be deferred until commit
     *      <UL>
     *      <LI> importedKeyInitiallyDeferred - see SQL92 for definition
     *      <LI> importedKeyInitiallyImmediate - see SQL92 for definition
     *      <LI> importedKeyNotDeferrable - see SQL92 for definition
     *      </UL>
     *  </OL>
     *
     * @param primaryCatalog A catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     * @param primarySchema A schema name; "" retrieves those
     *          without a schema
     * @param primaryTable The name of the table that exports the key.
     * @param foreignCatalog A catalog name; "" retrieves those without a
     *          catalog; null means drop catalog name from the selection criteria.
     * @param foreignSchema A schema name pattern; "" retrieves those
     *          without a schema
     * @param foreignTable The name of the table that imports the key.
     * @return ResultSet each row is a foreign key column description
     * @see getImportedKeys
     */
    public ResultSet getCrossReference( String primaryCatalog,
                                        String primarySchema,
                                        String primaryTable,
                                        String foreignCatalog,
                                        String foreignSchema,
                                        String foreignTable )
                            throws SQLException
    {
        ADSDebug.logMethodCall( this, "getCrossReference",
                                new String[]
                                {
                                   primaryCatalog,
                                   primarySchema,
                                   primaryTable,
                                   foreignCatalog,
                                   foreignSchema,
                                   foreignTable
                                } );

        // The three primary-table arguments come first and the three foreign-table arguments
        // follow. Swapping the groups reverses the relationship being queried.
        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getCrossReference( " +
                stringParam( primaryCatalog ) + ", " +
                stringParam( primarySchema ) + ", " +
                stringParam( primaryTable ) + ", " +
                stringParam( foreignCatalog ) + ", " +
                stringParam( foreignSchema ) + ", " +
                stringParam( foreignTable ) +
            " )"
        );
    }


    /**
     * Get a description of all the standard SQL types supported by
     * this database. They are ordered by DATA_TYPE and then by how
     * closely the data type maps to the corresponding JDBC SQL type.
     *
     * <P>Each type description has the following columns:
     *  <OL>
     *  <LI><B>TYPE_NAME</B> String => Type name
     *  <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
     *  <LI><B>PRECISION</B> int => maximum precision
     *  <LI><B>LITERAL_PREFIX</B> String => prefix used to quote a literal
     *       (may be null)
     *  <LI><B>LITERAL_SUFFIX</B> String => suffix used to quote a literal
     (may be null)
     *  <LI><B>CREATE_PARAMS</B> String => parameters used in creating
     *      the type (may be null)
     *  <LI><B>NULLABLE</B> short => can you use NULL for this type?
     *      <UL>
     *      <LI> typeNoNulls - does not allow NULL values
     *      <LI> typeNullable - allows NULL values
     *      <LI> typeNullableUnknown - nullability unknown
     *      </UL>
     *  <LI><B>CASE_SENSITIVE</B> boolean=> is it case sensitive?
     *  <LI><B>SEARCHABLE</B> short => can you use "WHERE" based on this type:
     *      <UL>
     *      <LI> typePredNone - No support
     *      <LI> typePredChar - Only supported with WHERE .. LIKE
     *      <LI> typePredBasic - Supported except for WHERE .. LIKE
     *      <LI> typeSearchable - Supported for all WHERE ..
     *      </UL>
     *  <LI><B>UNSIGNED_ATTRIBUTE</B> boolean => is it unsigned?
     *  <LI><B>FIXED_PREC_SCALE</B> boolean => can it be a money value?
     *  <LI><B>AUTO_INCREMENT</B> boolean => can it be used for an
     *      auto-increment value?
     *  <LI><B>LOCAL_TYPE_NAME</B> String => localized version of type name
     *      (may be null)
     *  <LI><B>MINIMUM_SCALE</B> short => minimum scale supported
     *  <LI><B>MAXIMUM_SCALE</B> short => maximum scale supported
     *  <LI><B>SQL_DATA_TYPE</B> int => unused
     *  <LI><B>SQL_DATETIME_SUB</B> int => unused
     *  <LI><B>NUM_PREC_RADIX</B> int => usually 2 or 10
     *  </OL>
     *
     * @return ResultSet each row is a SQL type description
     */
    public ResultSet getTypeInfo( ) throws SQLException
    {
        ADSDebug.logMethodCall( this, "getTypeInfo ", null );
        return getResultSetMetaData( "EXECUTE PROCEDURE sp_getTypeInfo() " );
    }


    /**
     * Get a description of a table's indices and statistics. They are
     * ordered by NON_UNIQUE, TYPE, INDEX_NAME, and ORDINAL_POSITION.
     *
     * <P>Each index column description has the following columns:
     *  <OL>
     *  <LI><B>TABLE_CAT</B> String => table catalog (may be null)
     *  <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
     *  <LI><B>TABLE_NAME</B> String => table name
     *  <LI><B>NON_UNIQUE</B> boolean => Can index values be non-unique?
     *      false when TYPE is tableIndexStatistic
     *  <LI><B>INDEX_QUALFIER</B> String => index catalog (may be null);
     *      null when TYPE is tableIndexStatistic
     *  <LI><B>INDEX_NAME</B> String => index name; null when TYPE is
     *      tableIndexStatistic
     *  <LI><B>TYPE</B> short => index type:
     *      <UL>
     *      <LI> tableIndexStatistic - this identifies table statistics that are
     *           returned in conjuction with a table's index descriptions
     *      <LI> tableIndexClustered - this is a clustered index
     *      <LI> tableIndexHashed - this is a hashed index
     *      <LI> tableIndexOther - this is some other style of index
     *      </UL>
     *  <LI><B>ORDINAL_POSITION</B> short => column sequence number
     *      within index; zero when TYPE is tableIndexStatistic
     *  <LI><B>COLUMN_NAME</B> String => column name; null when TYPE is
     *      tableIndexStatistic
     *  <LI><B>ASC_OR_DESC</B> String => column sort sequence, "A" => ascending
     *      "Z" => descending, may be null if sort sequence is not supported;
     *      null when TYPE is tableIndexStatistic
     *  <LI><B>CARDINALITY</B> int => When TYPE is tableIndexStatisic then
     *      this is the number of rows in the table; otherwise it is the
     *      number of unique values in the index.
     *  <LI><B>PAGES</B> int => When TYPE is  tableIndexStatisic then
     *      this is the number of pages used for the table, otherwise it
     *      is the number of pages used for the current index.
     *  <LI><B>FILTER_CONDITION</B> String => Filter condition, if any.
     *      (may be null)
     *  </OL>
     *
     * @param catalog a catalog name;
     *          "" retrieves those without a catalog; null means
     *          that the catalog name should not be used to narrow
     *          the search
     * @param schema a schema name; "" retrieves those
     *          without a schema
     * @param table a table name
     * @param unique when true, return only indices for unique values;
     *     when false, return indices regardless of whether unique or not
     * @param approximate when true, result is allowed to reflect approximate
     *	or out of data values; when false, results are requested to be
     *  accurate
     * @return ResultSet each row is an index column description
     */
    public ResultSet getIndexInfo( String  catalog,
                                   String  schema,
                                   String  table,
                                   boolean unique,
                                   boolean approximate )
                                       throws SQLException
    {
        ADSDebug.logMethodCall( this, "getIndexInfo",
                                new String[]
                                {
                                  catalog,
                                  schema,
                                  table,
                                  unique ? "t":"f",
                                  approximate ? "t":"f"
                                } );

        // Both flags are sent as unquoted TRUE or FALSE keywords. The t and f values are used only
        // in the log line above.
        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getIndexInfo( " +
                stringParam( catalog ) + ", " +
                stringParam( schema ) + ", " +
                stringParam( table ) + ", " +
                (unique ? "TRUE" : "FALSE") + ", " +
                (approximate ? "TRUE" : "FALSE") +
            " )"
        );
    }


    /**
     * Does a data source support the specified result set type?
     * @param type the result set type in question
     * @return <code>true</code> if it is supported;
     *     <code>false</code> otherwise
     * @throws SQLException if a database access error occurs
     */
    public boolean	supportsResultSetType( int type )
                           throws SQLException {
        ADSDebug.logMethodCall( this, "supportsResultSetType ", null );
        // This returns true for every type value, including values that are not ResultSet type
        // constants.
        return true; // all types are reported as supported
    }


    /**
     * Does a data source support a concurrency type in addition to
     *  the specified result set type?
     *
     * @param type- defined in: <code>resultSetType.TYPE_XXX</code>
     * @param concurrency - type defined in: <code>resultSetConcurrency.CONCUR_XXX</code>
     * @return <code>true</code> if so;  <code>false</code> otherwise
     * @throws SQLException if a database access error occurs
     */
    public boolean	supportsResultSetConcurrency( int type, int concurrency )
                           throws SQLException {
        ADSDebug.logMethodCall( this, "supportsResultSetConcurrency ", null );
        //
        // Scroll-insensitive result sets are read-only.
        if (type == ResultSet.TYPE_SCROLL_INSENSITIVE) {
            // For every type other than scroll-insensitive, any concurrency value is reported as
            // supported, including unknown ones.
            return concurrency == ResultSet.CONCUR_READ_ONLY;
        }
        else {
            // Any other type supports every concurrency mode.
            return true;
        }
    }


    /**
     * @param type - defined in: <code>resultSetType.TYPE_XXX</code>
     * @return whether a result set's own updates are visible.
     * @throws SQLException if a database-access error occurs
     */
    public boolean	ownUpdatesAreVisible(int type)
                           throws SQLException {
        ADSDebug.logMethodCall( this, "ownUpdatesAreVisible ", new String[]{
                  Integer.toString(type)
              } );
        // only for scroll-sensitive result sets.
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }


    /**
     * @param type - defined in: <code>resultSetType.TYPE_XXX</code>
     * @return whether a result set's own deletes are visible.
     * @throws SQLException if a database-access error occurs
     */
    public boolean	ownDeletesAreVisible(int type)
                           throws SQLException {
        ADSDebug.logMethodCall( this, "ownDeletesAreVisible ", new String[]{
                  Integer.toString(type)
              } );
        // only for scroll-sensitive result sets.
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }


    /**
     * @param type - defined in: <code>resultSetType.TYPE_XXX</code>
     * @return whether a result set's own inserts are visible.
     * @throws SQLException if a database-access error occurs
     */
    public boolean	ownInsertsAreVisible(int type)
                           throws SQLException {
        ADSDebug.logMethodCall( this, "ownInsertsAreVisible ", new String[]{
                  Integer.toString(type)
              } );
        // only for scroll-sensitive result sets.
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }


    /**
     * @param type - defined in: <code>resultSetType.TYPE_XXX</code>
     * @return whether updates made by others are visible.
     * @throws SQLException if a database-access error occurs
     */
    public boolean	othersUpdatesAreVisible(int type)
                           throws SQLException {
        ADSDebug.logMethodCall( this, "othersUpdatesAreVisible ", new String[]{
                  Integer.toString(type)
              } );
        // only for scroll-sensitive result sets.
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }


    /**
     * @param type - defined in: <code>resultSetType.TYPE_XXX</code>
     * @return whether deletes made by others are visible.
     * @throws SQLException if a database-access error occurs
     */
    public boolean	othersDeletesAreVisible(int type)
                           throws SQLException {
        ADSDebug.logMethodCall( this, "othersDeletesAreVisible ", new String[]{
                  Integer.toString(type)
              } );
        // only for scroll-sensitive result sets.
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }


    /**
     * @param type - defined in: <code>resultSetType.TYPE_XXX</code>
     * @return whether inserts made by others are visible.
     * @throws SQLException if a database-access error occurs
     */
    public boolean	othersInsertsAreVisible(int type)
                           throws SQLException {
        ADSDebug.logMethodCall( this, "othersInsertsAreVisible ", new String[]{
                  Integer.toString(type)
              } );
        // only for scroll-sensitive result sets.
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }


    /**
     * @param type - defined in: <code>resultSetType.TYPE_XXX</code>
     * @return whether or not a visible row update can be detected by
     *  calling rs.getRow();
     * @throws SQLException if a database-access error occurs.
     */
    public boolean	updatesAreDetected(int type)
                           throws SQLException {
        ADSDebug.logMethodCall( this, "updatesAreDetected ", new String[]{
                  Integer.toString(type)
              } );
        // only for scroll-sensitive result sets.
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }


    /**
     * @param type - defined in: <code>resultSetType.TYPE_XXX</code>
     * @return whether or not a visible row delete can be detected by
     *  calling rs.getRow();
     * @throws SQLException if a database-access error occurs.
     */
    public boolean	deletesAreDetected(int type)
                           throws SQLException {
        ADSDebug.logMethodCall( this, "deletesAreDetected ", new String[]{
                  Integer.toString(type)
              } );
        // only for scroll-sensitive result sets.
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }


    /**
     * @param type - defined in: <code>resultSetType.TYPE_XXX</code>
     * @return whether or not a visible row insert can be detected by
     *  calling rs.getRow();
     * @throws SQLException if a database-access error occurs.
     */
    public boolean	insertsAreDetected(int type)
                           throws SQLException {
        ADSDebug.logMethodCall( this, "insertsAreDetected ", new String[]{
                  Integer.toString(type)
              } );
        // Inserts are reported as never detected for any type, unlike updates and deletes, which
        // are detected for scroll-sensitive sets.
        return false;
    }


    /**
     * Tells whether the driver supports batch updates.
     * @return <code>true</code> if this driver supports batch updates
     *			<code>false</code> otherwise
     * @exception SQLException if a database access error occurs.
     */
    public boolean	supportsBatchUpdates()
    			 throws SQLException {
        ADSDebug.logMethodCall( this, "supportsBatchUpdates ", null );
        // Unlike the result-set visibility answers around it, this one is read from the metadata
        // row.
        return getBooleanMetaData( findColumn("supportsBatchUpdates") );
    }


    /**
     * Retrieves a description of the User Defined Types (UDTs)
     * defined in a particular schema.  Schema-specific UDTs may
     * have type JAVA_OBJECT, STRUCT, or DIST.
     *
     * <P>Only types matching the catalog, schema, type name and type
     * criteria are returned.  They are ordered by DATA_TYPE, TYPE_SCHEM
     * and TYPE_NAME.  The type name parameter may be a fully-qualified
     * name.  In this case, the catalog and schemaPattern parameters are
     * ignored.
     *
     * <P>Each type description has the following columns:
     *  <OL>
     *  <LI><B>TYPE_CAT</B> String => the type's catalog (may be null)
     *  <LI><B>TYPE_SCHEM</B> String => type's schema (may be null)
     *  <LI><B>TYPE_NAME</B> String => type name
     *  <LI><B>CLASS_NAME</B> String => Java class name
     *  <LI><B>DATA_TYPE</B> String => type value defined in java.sql.Types
     *           One of JAVA_OBJECT, STRUCT, or DIST
     *  <LI><B>REMARKS</B> String => explanatory comment on the type
     *  </OL>
     * <P><B>Note:</B> If the driver does not support UDTs, an empty
     * result set is returned.
     *
     * @param catalog a catalog name; "" retrieves those without a catalog;
     *			null means drop catalog name from the selection criteria
     * @param schemaPattern a schema name pattern; "" retrieves those
     *          without a schema
     * @param typeNamePattern a type name pattern; may be a fully-qualified
     *		name
     * @param types a list of user-defined types (JAVA_OBJECT, STRUCT, or DIST)
     *			to include; null returns all types
     * @return ResultSet - each row is a type description
     * @exception SQLException if a database access error occurs
     * @see getSearchStringEscape
     */
    public ResultSet	getUDTs( String   catalog,
                                 String   schemaPattern,
                                 String   typeNamePattern,
                                 int[]    types )
                                 throws SQLException {

        ADSDebug.logMethodCall( this, "getUDTs", new String[]{catalog,
                schemaPattern, typeNamePattern
            } );

        String strTypes = null;

        // A null or empty array sends SQL NULL, so no type filter is applied.
        if ((types == null) ||
            (types.length <= 0) )
        {
            strTypes = null;
        }
        else
        {
            // The int type codes are joined as decimal text with "; ". For example, {2000, 2002}
            // is sent as '2000; 2002'.
            strTypes = "";
            for (int i = 0; i < types.length; i ++ )
            {
                if (i != 0)
                {
                    strTypes += "; ";
                }
                strTypes += Integer.toString(types[ i ]);
            }
        }

        return getResultSetMetaData
        (
            "EXECUTE PROCEDURE sp_getUDTs( " +
                stringParam( catalog ) + ", " +
    	            stringParam( schemaPattern ) + ", " +
    	            stringParam( typeNamePattern ) + ", " +
                stringParam( strTypes ) +
            " )"
        );
    }




    public java.sql.Connection getConnection() throws SQLException {
        ADSDebug.logMethodCall( this, "getConnection ", null );
        // This returns the parent connection given to the constructor, even after close().
        return mConn;
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getAttributes is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public int getResultSetHoldability() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getResultSetHoldability is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getSchemas is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean supportsNamedParameters() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.supportsNamedParameters is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean supportsMultipleOpenResults() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.supportsMultipleOpenResults is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getSuperTypes is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getSuperTables is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        throw new ADSException("DatabaseMetaData.supportsResultSetHoldability is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public int getSQLStateType() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getSQLStateType is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean locatorsUpdateCopy() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.locatorsUpdateCopy is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean supportsStatementPooling() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.supportsStatementPooling is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getRowIdLifetime is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.supportsStoredFunctionsUsingCallSyntax is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.autoCommitFailureClosesAllResultSets is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public ResultSet getClientInfoProperties() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getClientInfoProperties is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getFunctions is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getFunctionColumns is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        throw new ADSException("DatabaseMetaData.getPseudoColumns is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        throw new ADSException("DatabaseMetaData.generatedKeyAlwaysReturned is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new ADSException("Wrapper.unwrap is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw new ADSException("Wrapper.isWrapperFor is not supported.", "0A000", ADSException.AE_NOT_SUPPORTED);
    }

    public int getDatabaseMajorVersion() throws SQLException {
        StringTokenizer st = new StringTokenizer(getStringMetaData(findColumn("getDatabaseProductVersion")), ".");
        int major = 0;
        if(st.hasMoreTokens()) {
            try {
                major = Integer.parseInt(st.nextToken());
            }
            catch(NumberFormatException e) {
                major = 0;
            }
        }
        return major;
    }

    public int getDatabaseMinorVersion() {
        try {
            StringTokenizer st = new StringTokenizer(getStringMetaData(findColumn("getDatabaseProductVersion")), ".");
            // The minor version is the second part of the product version.
            if(st.hasMoreTokens())
                st.nextToken();
            if(st.hasMoreTokens()) {
                try {
                    return Integer.parseInt(st.nextToken());
                }
                catch(NumberFormatException e) {
                    return 0;
                }
            }
            else
                return 0;
        } catch (Throwable e) {
            // This method declares no checked exceptions, so an SQLException from the column lookup or
            // property read passes through rethrow as the same object, not wrapped.
            throw rethrow(e);
        }
    }

    public int getJDBCMajorVersion() throws SQLException {
        return 2;
    }

    public int getJDBCMinorVersion() throws SQLException {
        return 1;
    }

    public boolean supportsSavepoints() {
        try {
            return getBooleanMetaData(findColumn("supportsSavepoints"));
        } catch (Throwable e) {
            // No checked exceptions are declared here, so a lookup failure reaches the caller through
            // rethrow unchanged.
            throw rethrow(e);
        }
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        // Always reports support, without reading the loaded metadata.
        return true;
    }

    /**
     * <p>
     * Rethrows any exception, checked or not, from a method that declares none.
     * </p>
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable passed in is thrown unchanged,
        // checked or not. T is inferred as RuntimeException at each call site, so callers need no
        // throws clause. The RuntimeException return type only lets callers write "throw rethrow(e)"
        // so the compiler sees the branch end; this method never returns normally.
        throw (T) thrown;
    }
}

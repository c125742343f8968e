/*
 * Implements the JDBC DatabaseMetaData interface on top of two sources: an array of metadata
 * columns supplied with the connection, and catalog stored procedures run on the server. Scalar
 * answers work by resolving a column position from the JDBC method's own name through a lazily
 * built, case-insensitive index, then reading row 0 of that column as a boolean, int or string.
 * Memo-typed string columns are fetched with an extra SELECT. Catalog answers are built as EXECUTE
 * PROCEDURE text, with each string argument passed through quoteArgument, and run through
 * executeMetaQuery. clearCache drops the column array, after which every call that goes through
 * checkColumnsLoaded fails.
 */
package com.torvilin.jdbc.advantage;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * <p>
 * The Metadata for the Advantage JDBC driver. Most values are read from the metadata
 * loaded for the connection or from the metadata stored procedures.
 * </p>
 */
public final class ADSDatabaseMetaData implements DatabaseMetaData {

    /**
     * <p>
     * Constructor for this class.
     * </p>
     *
     * @param connection An active connection.
     * @param columns Dynamically loaded metadata for the active connection.
     * @throws ADSException An error occurred creating the metadata.
     */
    ADSDatabaseMetaData(ADSConnection connection, ColumnBase[] columns) throws ADSException {
	this.connection = connection;
	this.columns = columns;
	// Construction needs both a connection and a metadata array. If either is null, the array
	// reference is cleared and an AE_INTERNAL_ERROR is thrown, so the caller never receives an
	// instance.
	if(this.connection == null || this.columns == null) {
	    this.columns = null;
	    throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
	}
    }
    
    /**
     * <p>
     * This call must throw an exception if columns is null.
     * </p>
     * 
     * @exception SQLException Throws an exception if the database metadata is not initialized.
     */
    private void checkColumnsLoaded() throws SQLException {
	// This guard runs first in every column read and every catalog query. Once clearCache has
	// nulled the array, those calls fail with AE_METADATA_CLOSED instead of a NullPointerException
	// on columns.
	if(columns == null)
	    throw new ADSException("", null, ADSException.AE_METADATA_CLOSED);
    }
    
    /**
     * <p>
     * Releases the loaded metadata and the column name index.
     * </p>
     */
    void clearCache() {
	// After this call, every property getter and every catalog query fails through
	// checkColumnsLoaded. Methods that never call it, such as getURL, getDriverName,
	// getDriverVersion, getConnection and the fixed result-set answers, are not affected. The
	// index is dropped along with the array so it cannot keep positions into an array that no
	// longer exists.
	columns = null;
	columnIndex = null;
    }
    
    /**
     * <p>
     * Retrieve the 0-based index for the column with the specified name. The name is matched
     * without regard to case.
     * </p>
     *
     * @param columnName The name to match.
     * @return The column index.
     * @exception SQLException Throws an exception if the column cannot be found.
     */
    private int getColumnIndex(String columnName) throws SQLException {
	// The check comes first so that a cleared cache reports AE_METADATA_CLOSED rather than failing
	// on columns.length while the index is being built.
	checkColumnsLoaded();
	// The map is built once, on the first lookup, and reused after that. Keys are upper-cased
	// column names and values are array positions. For example, a column named GETUSERNAME at
	// position 3 is stored as GETUSERNAME -> 3. If two names upper-case to the same key, the later
	// position replaces the earlier one.
	if(columnIndex == null) {
	    columnIndex = new TreeMap(new StringComparator());
            for(int i = 0; i < columns.length; i++) {
		columnIndex.put(columns[i].getColumnName().toUpperCase(), new Integer(i));
	    }
	}
	// The requested name is upper-cased just like the keys, so "getUserName" finds the entry
	// stored for GETUSERNAME whatever case the server used.
	Integer index = (Integer) columnIndex.get(columnName.toUpperCase());
	// A name with no matching column throws instead of returning a default. This means a public
	// getter whose column the server did not send fails rather than answering false, 0 or null.
	if(index == null)
	    throw new ADSException(columnName + " not found.", null, ADSException.AE_INTERNAL_ERROR);
	return index.intValue();
    }
    
    /**
     * <p>
     * Get the boolean property value.
     * </p>
     * 
     * <p>
     * This implementation uses the value of the first row of the specified column. So if only one row its good enough.
     * </p>
     * 
     * @param index The index of the column. Retrieve using <code>getColumnIndex()</code>
     * @return The boolean property.
     * @exception SQLException Throws an exception if the database metadata is not initialized.
     */
    private boolean getBooleanProperty(int index) throws SQLException {
        checkColumnsLoaded();
	// Only row 0 is read. A null ColumnValue is reported as false, so a missing value cannot be
	// told apart from a stored false.
	ColumnValue val = columns[index].getBooleanValue(0);
	if(val == null)
	    return false;
	else
	    return val.booleanValue;
    }

    /**
     * Every column-backed getter follows the same two steps: resolve the position from its own
     * JDBC method name, then read row 0 through the typed helper. The name passed here must match
     * the server's column name, ignoring case.
     */
    public boolean allProceduresAreCallable() throws SQLException {
	return getBooleanProperty(getColumnIndex("allProceduresAreCallable"));
    }

    public boolean allTablesAreSelectable() throws SQLException {
	return getBooleanProperty(getColumnIndex("allTablesAreSelectable"));
    }

    /**
     * <p>
     * Get the String property value.
     * </p>
     *
     * <p>
     * This implementation uses the value of the first row of the specified column. So if only one row its good enough.
     * </p>
     *
     * @param index The index of the column. Retrieve using <code>getColumnIndex()</code>
     * @return The String property.
     * @exception SQLException Throws an exception if the database metadata is not initialized.
     */
    private String getStringProperty(int index) throws SQLException {
        checkColumnsLoaded();
	// Values of column type 5 are read from System.JDBCMetaData with a query.
	if(columns[index].getType() == ColumnBase.TYPE_MEMO) {
	    // A wire length of zero in row 0 returns null right away, without a round trip to the
	    // server.
	    if(columns[index].getWireLength(0) == 0)
		return null;
	    // A new statement is created on every call and nothing is cached, so each read of a memo
	    // property costs one query.
	    Statement stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	    try {
		// The column name taken from the loaded metadata is placed directly into the SELECT, so
		// the query returns only the single column that holds this property.
		ADSResultSet rs = (ADSResultSet) stmt.executeQuery("SELECT " + columns[index].getColumnName() + " FROM System.JDBCMetaData");
		// The memo text is read from the first row, column 1, of that one-column result.
		rs.first();
		String memoString = rs.getString(1);
		// The result set is closed before returning. The statement is closed in the finally block,
		// so it is released even when the query or the read throws.
		rs.close();
		return memoString;
	    } finally {
		stmt.close();
	    }
	}
	else
	    return columns[index].getString(0);
    }

    /**
     * Built from a fixed prefix plus the connection's catalog path. This method does not consult
     * the loaded columns, so it does not depend on clearCache.
     */
    public String getURL() throws SQLException {
        return "jdbc:torvilin:advantage://" + connection.getCatalogPath();
    }

    public String getUserName() throws SQLException {
	// This goes through getStringProperty, so if the column is memo-typed the name is fetched with
	// a query, and an empty value comes back as null.
	return getStringProperty(getColumnIndex("getUserName"));
    }

    public boolean isReadOnly() throws SQLException {
	return getBooleanProperty(getColumnIndex("isReadOnly"));
    }

    /**
     * The four null-ordering flags are read from four separate columns. Nothing here forces only
     * one of them to be true.
     */
    public boolean nullsAreSortedHigh() throws SQLException {
	return getBooleanProperty(getColumnIndex("nullsAreSortedHigh"));
    }

    public boolean nullsAreSortedLow() throws SQLException {
	return getBooleanProperty(getColumnIndex("nullsAreSortedLow"));
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
	return getBooleanProperty(getColumnIndex("nullsAreSortedAtStart"));
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
	return getBooleanProperty(getColumnIndex("nullsAreSortedAtEnd"));
    }

    public String getDatabaseProductName() throws SQLException {
	return getStringProperty(getColumnIndex("getDatabaseProductName"));
    }

    /**
     * This version string is also the input that getDatabaseMajorVersion_copy splits on dots.
     */
    public String getDatabaseProductVersion() throws SQLException {
	return getStringProperty(getColumnIndex("getDatabaseProductVersion"));
    }
    
    
    public String getDriverName() throws SQLException {
	// A fixed literal that does not depend on the loaded metadata.
	return "iAnywhere Solutions Advantage JDBC Driver";
    }

    public String getDriverVersion() throws SQLException {
	// Major and minor are joined with a dot, and the suffix is appended with no separator. For
	// example, major 1, minor 2 and suffix "b" give "1.2b".
	return Integer.toString(ADSDriver.MAJOR_VERSION) + "." +
	       Integer.toString(ADSDriver.MINOR_VERSION) + ADSDriver.VERSION_SUFFIX;
    }

    /**
     * Reads only a driver constant, which is why this method needs no throws clause and no
     * metadata check.
     */
    public int getDriverMinorVersion() {
        return ADSDriver.MINOR_VERSION;
    }

    public boolean usesLocalFiles() throws SQLException {
	return getBooleanProperty(getColumnIndex("usesLocalFiles"));
    }

    public boolean usesLocalFilePerTable() throws SQLException {
	return getBooleanProperty(getColumnIndex("usesLocalFilePerTable"));
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsMixedCaseIdentifiers"));
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
	return getBooleanProperty(getColumnIndex("storesUpperCaseIdentifiers"));
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
	return getBooleanProperty(getColumnIndex("storesLowerCaseIdentifiers"));
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
	return getBooleanProperty(getColumnIndex("storesMixedCaseIdentifiers"));
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsMixedCaseQuotedIdentifiers"));
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
	return getBooleanProperty(getColumnIndex("storesUpperCaseQuotedIdentifiers"));
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
	return getBooleanProperty(getColumnIndex("storesLowerCaseQuotedIdentifiers"));
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
	return getBooleanProperty(getColumnIndex("storesMixedCaseQuotedIdentifiers"));
    }

    /**
     * When this column is memo-typed and empty, the result is null rather than an empty string.
     */
    public String getIdentifierQuoteString() throws SQLException {
	return getStringProperty(getColumnIndex("getIdentifierQuoteString"));
    }

    /**
     * The keyword and function lists are string properties. If they are stored as memo columns,
     * every call runs a fresh SELECT.
     */
    public String getSQLKeywords() throws SQLException {
	return getStringProperty(getColumnIndex("getSQLKeywords"));
    }

    public String getNumericFunctions() throws SQLException {
	return getStringProperty(getColumnIndex("getNumericFunctions"));
    }

    public String getStringFunctions() throws SQLException {
	return getStringProperty(getColumnIndex("getStringFunctions"));
    }

    public String getSystemFunctions() throws SQLException {
	return getStringProperty(getColumnIndex("getSystemFunctions"));
    }

    public String getTimeDateFunctions() throws SQLException {
	return getStringProperty(getColumnIndex("getTimeDateFunctions"));
    }

    public String getSearchStringEscape() throws SQLException {
	return getStringProperty(getColumnIndex("getSearchStringEscape"));
    }

    public String getExtraNameCharacters() throws SQLException {
	return getStringProperty(getColumnIndex("getExtraNameCharacters"));
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsAlterTableWithAddColumn"));
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsAlterTableWithDropColumn"));
    }

    public boolean supportsColumnAliasing() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsColumnAliasing"));
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
	return getBooleanProperty(getColumnIndex("nullPlusNonNullIsNull"));
    }

    public boolean supportsConvert() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsConvert"));
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        // The two type codes are written as decimal integers. For example, (4, 12) produces
        // "EXECUTE PROCEDURE sp_supportsConvert( 4, 12 )".
        ResultSet rs = executeMetaQuery("EXECUTE PROCEDURE sp_supportsConvert( " +
                                        Integer.toString(fromType) + ", " +
                                        Integer.toString(toType) +
                                        " )");
        boolean convertSupported;
        try {
            // The answer is in the first row, column 1. The result set from executeMetaQuery is
            // scrollable, so first() is allowed here.
            rs.first();
            convertSupported = rs.getBoolean(1);
        } finally {
            // Closing the result set also releases its statement because of close-on-completion,
            // and the finally block makes sure this happens even when reading the answer throws.
            rs.close();
        }
        return convertSupported;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsTableCorrelationNames"));
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsDifferentTableCorrelationNames"));
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsExpressionsInOrderBy"));
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsOrderByUnrelated"));
    }

    public boolean supportsGroupBy() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsGroupBy"));
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsGroupByUnrelated"));
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsGroupByBeyondSelect"));
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsLikeEscapeClause"));
    }

    public boolean supportsMultipleResultSets() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsMultipleResultSets"));
    }

    public boolean supportsMultipleTransactions() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsMultipleTransactions"));
    }

    public boolean supportsNonNullableColumns() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsNonNullableColumns"));
    }

    /**
     * Each grammar level has its own column. Nothing derives a lower level from a higher one.
     */
    public boolean supportsMinimumSQLGrammar() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsMinimumSQLGrammar"));
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsCoreSQLGrammar"));
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsExtendedSQLGrammar"));
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsANSI92EntryLevelSQL"));
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsANSI92IntermediateSQL"));
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsANSI92FullSQL"));
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsIntegrityEnhancementFacility"));
    }

    public boolean supportsOuterJoins() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsOuterJoins"));
    }

    public boolean supportsFullOuterJoins() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsFullOuterJoins"));
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsLimitedOuterJoins"));
    }

    /**
     * The term strings are read with the same memo rule as the other string properties.
     */
    public String getSchemaTerm() throws SQLException {
	return getStringProperty(getColumnIndex("getSchemaTerm"));
    }

    public String getProcedureTerm() throws SQLException {
	return getStringProperty(getColumnIndex("getProcedureTerm"));
    }

    public String getCatalogTerm() throws SQLException {
	return getStringProperty(getColumnIndex("getCatalogTerm"));
    }

    public boolean isCatalogAtStart() throws SQLException {
	return getBooleanProperty(getColumnIndex("isCatalogAtStart"));
    }

    public String getCatalogSeparator() throws SQLException {
	return getStringProperty(getColumnIndex("getCatalogSeparator"));
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsSchemasInDataManipulation"));
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsSchemasInProcedureCalls"));
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsSchemasInTableDefinitions"));
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsSchemasInIndexDefinitions"));
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsSchemasInPrivilegeDefinitions"));
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsCatalogsInDataManipulation"));
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsCatalogsInProcedureCalls"));
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsCatalogsInTableDefinitions"));
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsCatalogsInIndexDefinitions"));
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsCatalogsInPrivilegeDefinitions"));
    }

    public boolean supportsPositionedDelete() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsPositionedDelete"));
    }

    public boolean supportsPositionedUpdate() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsPositionedUpdate"));
    }

    public boolean supportsSelectForUpdate() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsSelectForUpdate"));
    }

    public boolean supportsStoredProcedures() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsStoredProcedures"));
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsSubqueriesInComparisons"));
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsSubqueriesInExists"));
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsSubqueriesInIns"));
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsSubqueriesInQuantifieds"));
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsCorrelatedSubqueries"));
    }

    public boolean supportsUnion() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsUnion"));
    }

    public boolean supportsUnionAll() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsUnionAll"));
    }

    /**
     * The cursor and statement lifetime flags across commit and rollback are four independent
     * columns.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsOpenCursorsAcrossCommit"));
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsOpenCursorsAcrossRollback"));
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsOpenStatementsAcrossCommit"));
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsOpenStatementsAcrossRollback"));
    }

    /**
     * <p>
     * Get the int property value.
     * </p>
     * 
     * <p>
     * This implementation uses the value of the first row of the specified column. So if only one row its good enough.
     * </p>
     * 
     * @param index The index of the column. Retrieve using <code>getColumnIndex()</code>
     * @return The int property.
     * @exception SQLException Throws an exception if the database metadata is not initialized.
     */
    private int getIntProperty(int index) throws SQLException {
        checkColumnsLoaded();
	// The int analog of getBooleanProperty. Only row 0 is read, and a null value comes back as 0.
	// For the max-limit getters below, JDBC reads 0 as no limit or an unknown limit.
	ColumnValue val = columns[index].getIntValue(0);
	if(val == null)
	    return 0;
	else
	    return val.intValue;
    }
    
    public int getMaxBinaryLiteralLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxBinaryLiteralLength"));
    }

    public int getMaxCharLiteralLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxCharLiteralLength"));
    }

    public int getMaxColumnNameLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxColumnNameLength"));
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxColumnsInGroupBy"));
    }

    public int getMaxColumnsInIndex() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxColumnsInIndex"));
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxColumnsInOrderBy"));
    }

    public int getMaxColumnsInSelect() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxColumnsInSelect"));
    }

    public int getMaxColumnsInTable() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxColumnsInTable"));
    }

    /**
     * Like every int getter, this returns 0 when the server row holds no value.
     */
    public int getMaxConnections() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxConnections"));
    }

    public int getMaxCursorNameLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxCursorNameLength"));
    }

    public int getMaxIndexLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxIndexLength"));
    }

    public int getMaxSchemaNameLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxSchemaNameLength"));
    }

    public int getMaxProcedureNameLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxProcedureNameLength"));
    }

    public int getMaxCatalogNameLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxCatalogNameLength"));
    }

    public int getMaxRowSize() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxRowSize"));
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
	return getBooleanProperty(getColumnIndex("doesMaxRowSizeIncludeBlobs"));
    }

    public int getMaxStatementLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxStatementLength"));
    }

    public int getMaxStatements() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxStatements"));
    }

    public int getMaxTableNameLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxTableNameLength"));
    }

    public int getMaxTablesInSelect() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxTablesInSelect"));
    }

    public int getMaxUserNameLength() throws SQLException {
	return getIntProperty(getColumnIndex("getMaxUserNameLength"));
    }

    /**
     * The stored number is returned exactly as the server gives it. No translation through the
     * TXN_LEVEL codes is applied on this path.
     */
    public int getDefaultTransactionIsolation() throws SQLException {
	return getIntProperty(getColumnIndex("getDefaultTransactionIsolation"));
    }

    public boolean supportsTransactions() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsTransactions"));
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
	// Map the JDBC level to the code the stored procedure expects.
	switch(level) {
	    // Only some codes change value. For example, Connection.TRANSACTION_REPEATABLE_READ (4 in
	    // JDBC) becomes 3, and TRANSACTION_SERIALIZABLE (8) becomes 4, while the codes for none,
	    // read uncommitted and read committed stay 0, 1 and 2.
	    case Connection.TRANSACTION_NONE:
            level = TXN_LEVEL_NONE;
            break;
	    case Connection.TRANSACTION_READ_UNCOMMITTED:
            level = TXN_LEVEL_READ_UNCOMMITTED;
            break;
	    case Connection.TRANSACTION_READ_COMMITTED:
            level = TXN_LEVEL_READ_COMMITTED;
            break;
	    case Connection.TRANSACTION_REPEATABLE_READ:
            level = TXN_LEVEL_REPEATABLE_READ;
            break;
	    case Connection.TRANSACTION_SERIALIZABLE:
            level = TXN_LEVEL_SERIALIZABLE;
            break;
            
	    // Any other integer, such as 3, returns false at once. No query runs and no metadata check
	    // happens.
	    default:
            return false;
	}
        
        // The mapped server code is sent, not the JDBC constant the caller passed in.
        ResultSet rs = executeMetaQuery("EXECUTE PROCEDURE sp_supportsTxnIsolationLevel( " +
                                        Integer.toString(level) +
                                        " )");
        // The answer is in row 1, column 1. Closing the result set also closes its statement
        // through close-on-completion.
        rs.first();
        boolean supportsLevel = rs.getBoolean(1);
        rs.close();
        return supportsLevel;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsDataDefinitionAndDataManipulationTransactions"));
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsDataManipulationTransactionsOnly"));
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
	return getBooleanProperty(getColumnIndex("dataDefinitionCausesTransactionCommit"));
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return getBooleanProperty(getColumnIndex("dataDefinitionIgnoredInTransactions"));
    }

    /**
     * <p>
     * Run a MetaData query and return the ResultSet.
     * </p>
     * 
     * <p>
     * Use this instead of <code>Statement.executeQuery( )</code> as this implementation closes the statement when the ResultSet is
     * closed. This way we don't have to manage the Statement.
     * </p>
     *
     * @param sql The SQL statement.
     * @return The result set. Will always be scrollable and read only. Be sure to close.
     * @exception SQLException Throws an exception if the database metadata is not initialized or the query fails.
     */
    private ResultSet executeMetaQuery(String sql) throws SQLException {
        // The check runs before any statement is created, so cleared metadata never opens a server
        // statement.
        checkColumnsLoaded();
        // Scroll-insensitive is used so that callers such as supportsConvert can call first().
        // Read-only fits results that are not meant to be edited.
        ADSStatement adsStmt = (ADSStatement) connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // The statement reference is dropped when this method returns, so closing the returned
        // result set is the only way the statement is released.
        adsStmt.enableCloseOnCompletion();
        return adsStmt.executeQuery(sql);
    }
    
    /**
     * <p>
     * Writes the argument as an SQL string literal for the metadata stored procedures.
     * </p>
     * 
     * @param arg The argument to add quotes to.
     * @return The function argument including quotes if the argument is not null, else NULL.
     */
    private String quoteArgument(String arg) {
        // null becomes the bare keyword NULL. Any other value is wrapped in single quotes, with
        // each embedded quote doubled, so it's becomes 'it''s'. Pattern characters such as % and _
        // pass through unchanged.
        return (arg == null) ? "NULL" : ("'" + arg.replace("'", "''") + "'");
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        // Arguments are passed in JDBC parameter order, and a null catalog or pattern reaches the
        // procedure as NULL.
        return executeMetaQuery("EXECUTE PROCEDURE sp_getProcedures( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schemaPattern) + ", " +
                                quoteArgument(procedureNamePattern) +
                                " )");
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        return executeMetaQuery("EXECUTE PROCEDURE sp_getProcedureColumns( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schemaPattern) + ", " +
                                quoteArgument(procedureNamePattern) + ", " +
                                quoteArgument(columnNamePattern) +
                                " )");
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
	// A null or empty types array leaves type as null, which is then sent as NULL. Otherwise the
	// names are joined into one quoted string, so {"TABLE", "VIEW"} becomes 'TABLE; VIEW'.
	String type = null;
	if(types != null && types.length != 0) {
	    type = "";
	    for(int i = 0; i < types.length; i++) {
		// The separator goes before every element except the first, so a single type such as
		// {"TABLE"} is sent as 'TABLE'.
		if(i != 0)
		    type += "; ";
		type += types[i];
	    }
	}
        return executeMetaQuery("EXECUTE PROCEDURE sp_getTables(" +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schemaPattern) + ", " +
                                quoteArgument(tableNamePattern) + "," +
                                quoteArgument(type) +
                                " )");
    }

    public ResultSet getSchemas() throws SQLException {
        // Procedures with no arguments take the same path as the others: metadata check, then a
        // scrollable result whose statement closes with it.
        return executeMetaQuery("EXECUTE PROCEDURE sp_getSchemas() ");
    }

    public ResultSet getCatalogs() throws SQLException {
        return executeMetaQuery("EXECUTE PROCEDURE sp_getCatalogs() ");
    }

    public ResultSet getTableTypes() throws SQLException {
        return executeMetaQuery("EXECUTE PROCEDURE sp_getTableTypes() ");
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        // The four arguments are each quoted on their own, so null values for catalog and schema
        // become NULL while the patterns are passed as literals.
        return executeMetaQuery("EXECUTE PROCEDURE sp_getColumns( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schemaPattern) + ", " +
                                quoteArgument(tableNamePattern) + "," +
                                quoteArgument(columnNamePattern) +
                                " )");
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return executeMetaQuery("EXECUTE PROCEDURE sp_getColumnPrivileges( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schema) + ", " +
                                quoteArgument(table) + "," +
                                quoteArgument(columnNamePattern) +
                                " )");
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return executeMetaQuery("EXECUTE PROCEDURE sp_getTablePrivileges( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schemaPattern) + ", " +
                                quoteArgument(tableNamePattern) +
                                " )");
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        // scope is written as a bare decimal integer, and nullable as an unquoted TRUE or FALSE
        // keyword. Neither goes through quoteArgument.
        return executeMetaQuery("EXECUTE PROCEDURE sp_getBestRowIdentifier( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schema) + ", " +
                                quoteArgument(table) + "," +
                                Integer.toString(scope) + ", " +
                                (nullable ? "TRUE" : "FALSE") +
                                " )");
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return executeMetaQuery("EXECUTE PROCEDURE sp_getVersionColumns( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schema) + ", " +
                                quoteArgument(table) +
                                " )");
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return executeMetaQuery("EXECUTE PROCEDURE sp_getPrimaryKeys( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schema) + ", " +
                                quoteArgument(table) +
                                " )");
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return executeMetaQuery("EXECUTE PROCEDURE sp_getImportedKeys( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schema) + ", " +
                                quoteArgument(table) +
                                " )");
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return executeMetaQuery("EXECUTE PROCEDURE sp_getExportedKeys( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schema) + ", " +
                                quoteArgument(table) +
                                " )");
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        // Six quoted arguments are sent: the three parent identifiers first, then the three
        // foreign ones, matching the JDBC parameter order.
        return executeMetaQuery("EXECUTE PROCEDURE " +
                                "sp_getCrossReference( " +
                                quoteArgument(parentCatalog) + ", " +
                                quoteArgument(parentSchema) + ", " +
                                quoteArgument(parentTable) + ", " +
                                quoteArgument(foreignCatalog) + ", " +
                                quoteArgument(foreignSchema) + ", " +
                                quoteArgument(foreignTable) +
                                " )");
    }

    public ResultSet getTypeInfo() throws SQLException {
        return executeMetaQuery("EXECUTE PROCEDURE sp_getTypeInfo() ");
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        // Both flags are sent as TRUE or FALSE keywords after the three quoted identifiers.
        return executeMetaQuery("EXECUTE PROCEDURE sp_getIndexInfo( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schema) + ", " +
                                quoteArgument(table) + ", " +
                                (unique ? "TRUE" : "FALSE") + ", " +
                                (approximate ? "TRUE" : "FALSE") +
                                " )");
    }

    public boolean supportsResultSetType(int type) throws SQLException {
	// Every type, including values JDBC does not define, is reported as supported. No column or
	// server query is consulted.
	return true;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
	// Only TYPE_SCROLL_INSENSITIVE is restricted, and only to CONCUR_READ_ONLY. For example,
	// (TYPE_SCROLL_INSENSITIVE, CONCUR_UPDATABLE) returns false, while every other type, even an
	// unknown one, returns true for any concurrency.
	switch(type) {
	    case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return (concurrency == ResultSet.CONCUR_READ_ONLY);
            
	    default:
            return true;
	}
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException {
	// Only TYPE_SCROLL_SENSITIVE returns true. Forward-only, scroll-insensitive and unrecognised
	// types all return false. The other visibility and detection switches below follow the same
	// pattern.
	switch(type) {
	    case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
	    case ResultSet.TYPE_FORWARD_ONLY:
	    case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return false;
            
	    default:
            return false;
	}
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
	switch(type) {
	    case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
	    case ResultSet.TYPE_FORWARD_ONLY:
	    case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return false;
            
	    default:
            return false;
	}
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
	switch(type) {
	    case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
	    case ResultSet.TYPE_FORWARD_ONLY:
	    case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return false;
            
	    default:
            return false;
	}
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
	// Changes made by others are reported with the same per-type pattern as the caller's own
	// changes.
	switch(type) {
	    case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
	    case ResultSet.TYPE_FORWARD_ONLY:
	    case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return false;
            
	    default:
            return false;
	}
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
	switch(type) {
	    case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
	    case ResultSet.TYPE_FORWARD_ONLY:
	    case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return false;
            
	    default:
            return false;
	}
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
	switch(type) {
	    case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
	    case ResultSet.TYPE_FORWARD_ONLY:
	    case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return false;
            
	    default:
            return false;
	}
    }

    public boolean updatesAreDetected(int type) throws SQLException {
	switch(type) {
	    case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
	    case ResultSet.TYPE_FORWARD_ONLY:
	    case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return false;
            
	    default:
            return false;
	}
    }

    public boolean deletesAreDetected(int type) throws SQLException {
	// Detected deletes use the same pattern: true only for TYPE_SCROLL_SENSITIVE.
	switch (type) {
	    case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
	    case ResultSet.TYPE_FORWARD_ONLY:
	    case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return false;
            
	    default:
            return false;
	}
    }

    public boolean insertsAreDetected(int type) throws SQLException {
	// Unlike updates and deletes, inserts are reported as not detected for every result-set type.
	return false;
    }

    public boolean supportsBatchUpdates() throws SQLException {
	return getBooleanProperty(getColumnIndex("supportsBatchUpdates"));
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
	// The integer codes are joined into one quoted string rather than sent as int literals. For
	// example, {1, 2} becomes '1; 2', and a null or empty array sends NULL.
	String type = null;
	if(types != null && types.length > 0) {
	    type = "";
	    for(int i = 0; i < types.length; i++) {
		if(i != 0)
		    type += "; ";
		type += Integer.toString(types[i]);
	    }
        }
	return executeMetaQuery("EXECUTE PROCEDURE sp_getUDTs( " +
                                quoteArgument(catalog) + ", " +
                                quoteArgument(schemaPattern) + ", " +
                                quoteArgument(typeNamePattern) + ", " +
                                quoteArgument(type) +
                                " )");
    }

    public Connection getConnection() throws SQLException {
	// Returns the connection given to the constructor. There is no metadata check, so this still
	// works after clearCache.
	return connection;
    }

    public boolean supportsSchemasInDataManipulation_copy() throws SQLException {
	// Reads the same column as supportsSchemasInDataManipulation, so the two methods always return
	// the same answer.
	return getBooleanProperty(getColumnIndex("supportsSchemasInDataManipulation"));
    }

    public int getDatabaseMajorVersion_copy() throws SQLException {
	// The product version is split on dots, and only the first token is used. For example,
	// "12.1.0" yields the tokens 12, 1 and 0, and the method returns 12.
	StringTokenizer st = new StringTokenizer(getStringProperty(getColumnIndex("getDatabaseProductVersion")), ".");
	int major = 0;
	// A version with no tokens, such as "...", leaves major at 0.
	if(st.hasMoreTokens()) {
	    try {
		major = Integer.parseInt(st.nextToken());
	    }
	    catch(NumberFormatException e) {
		// A first token that is not an integer, such as "v12", gives 0 instead of throwing.
		major = 0;
	    }
	}
	return major;
    }

    
    /**
     * Set once in the constructor. It is used to create the metadata statements and to build the
     * URL.
     */
    private ADSConnection connection;

    /**
     * Holds the loaded metadata columns, and getters read only row 0 of each. It becomes null
     * after clearCache, which is the state checkColumnsLoaded tests for.
     */
    private ColumnBase[] columns;

    /**
     * Maps upper-cased column names to positions in columns. It is null until the first
     * getColumnIndex call and again after clearCache.
     */
    private TreeMap columnIndex = null;

    /**
     * These are the level codes that sp_supportsTxnIsolationLevel expects. They match the JDBC
     * constants up to read committed and differ from repeatable read onward.
     */
    private static final int TXN_LEVEL_NONE = 0;

    private static final int TXN_LEVEL_READ_UNCOMMITTED = 1;

    private static final int TXN_LEVEL_READ_COMMITTED = 2;

    private static final int TXN_LEVEL_REPEATABLE_READ = 3;

    private static final int TXN_LEVEL_SERIALIZABLE = 4;
}

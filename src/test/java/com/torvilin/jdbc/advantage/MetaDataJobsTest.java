/*
 * Checks DatabaseMetaData and ResultSetMetaData through the driver. Database-wide values are
 * compared with those of an in-memory H2 connection. Catalog calls are checked by reading one
 * column of each result into a list. Type mapping is checked column by column over the 22 columns
 * from ALL_TYPES, with JDBC types, type names and per-column flags.
 */
package com.torvilin.jdbc.advantage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Database and result set metadata: jobs 10 and 11 against the stand-in. */
class MetaDataJobsTest extends StandInTestBase {

    /**
     * Reads the result set to its end and collects one named column as strings, then closes it, so
     * each metadata result can be passed in only once. An empty result gives an empty list.
     */
    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        rs.close();
        return values;
    }

    @Test
    void databaseMetaDataValuesComeFromTheServer() throws SQLException {
        // The text after the catalog adds user=meta_user to the URL, and getUserName must report
        // exactly that.
        try (Connection con = connect("meta;user=meta_user");
                Connection h2 = DriverManager.getConnection("jdbc:h2:mem:")) {
            DatabaseMetaData md = con.getMetaData();
            DatabaseMetaData expected = h2.getMetaData();
            assertEquals("meta_user", md.getUserName());
            // Each of these values must equal H2's own, which is what the test name means by
            // coming from the server.
            assertEquals(expected.getDatabaseProductName(), md.getDatabaseProductName());
            assertEquals(expected.getDatabaseMajorVersion(), md.getDatabaseMajorVersion());
            assertEquals(expected.getDatabaseMinorVersion(), md.getDatabaseMinorVersion());
            assertEquals(expected.getSQLKeywords(), md.getSQLKeywords());
            assertEquals(expected.getSystemFunctions(), md.getSystemFunctions());
            assertEquals(expected.getMaxColumnNameLength(), md.getMaxColumnNameLength());
            assertEquals(expected.supportsSavepoints(), md.supportsSavepoints());
            assertEquals(expected.supportsOuterJoins(), md.supportsOuterJoins());
            assertEquals(expected.supportsConvert(Types.INTEGER, Types.VARCHAR),
                    md.supportsConvert(Types.INTEGER, Types.VARCHAR));
            assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_COMMITTED));
            // The reported URL ends with the port the server listens on.
            assertTrue(md.getURL().endsWith(":" + server.getPort()));
        }
    }

    @Test
    void procedureCallsDescribeTablesKeysAndIndexes() throws SQLException {
        try (Connection con = connect("catalog")) {
            Statement st = con.createStatement();
            // parent and child are linked by a foreign key, and child gets an extra index, so
            // every key and index call below has something to find.
            st.executeUpdate("CREATE TABLE parent (id INTEGER PRIMARY KEY, name CHAR(10))");
            st.executeUpdate("CREATE TABLE child (id INTEGER PRIMARY KEY, parent_id INTEGER REFERENCES parent(id),"
                    + " label VARCHAR(20))");
            st.executeUpdate("CREATE INDEX child_label ON child (label)");
            DatabaseMetaData md = con.getMetaData();
            // Names are compared in upper case; the PAR% pattern and the BASE TABLE type select
            // parent alone.
            assertEquals(List.of("PARENT"), column(md.getTables(null, null, "PAR%", new String[] {"BASE TABLE"}),
                    "TABLE_NAME"));
            // Columns come back in the order the table declares them.
            assertEquals(List.of("ID", "PARENT_ID", "LABEL"), column(md.getColumns(null, null, "CHILD", "%"),
                    "COLUMN_NAME"));
            assertEquals(List.of("ID"), column(md.getPrimaryKeys(null, null, "PARENT"), "COLUMN_NAME"));
            // contains is used because other indexes on CHILD may be listed as well.
            assertTrue(column(md.getIndexInfo(null, null, "CHILD", false, false), "INDEX_NAME")
                    .contains("CHILD_LABEL"));
            // The same foreign key is seen from both ends: child imports from PARENT, parent
            // exports to CHILD, and the cross reference gives its column PARENT_ID.
            assertEquals(List.of("PARENT"), column(md.getImportedKeys(null, null, "CHILD"), "PKTABLE_NAME"));
            assertEquals(List.of("CHILD"), column(md.getExportedKeys(null, null, "PARENT"), "FKTABLE_NAME"));
            assertEquals(List.of("PARENT_ID"), column(md.getCrossReference(null, null, "PARENT", null, null, "CHILD"),
                    "FKCOLUMN_NAME"));
            // For session scope the best row identifier of parent is its primary key column.
            assertEquals(List.of("ID"), column(md.getBestRowIdentifier(null, null, "PARENT",
                    DatabaseMetaData.bestRowSession, false), "COLUMN_NAME"));
            assertTrue(column(md.getSchemas(), "TABLE_SCHEM").contains("PUBLIC"));
            assertTrue(column(md.getTableTypes(), "TABLE_TYPE").contains("BASE TABLE"));
            assertTrue(column(md.getTypeInfo(), "TYPE_NAME").contains("INTEGER"));
            // Exactly one catalog is listed.
            assertEquals(1, column(md.getCatalogs(), "TABLE_CAT").size());
            // The other procedures answer too, with H2's (here empty) result.
            assertFalse(md.getProcedures(null, null, "NO_SUCH_%").next());
            assertFalse(md.getProcedureColumns(null, null, "NO_SUCH_%", null).next());
            assertFalse(md.getColumnPrivileges(null, null, "PARENT", "%").next());
            assertFalse(md.getTablePrivileges(null, null, "PARENT").next());
            assertFalse(md.getVersionColumns(null, null, "PARENT").next());
            assertFalse(md.getUDTs(null, null, "%", new int[] {Types.JAVA_OBJECT, Types.DISTINCT}).next());
        }
    }

    @Test
    void resultSetMetaDataDescribesEachColumnType() throws SQLException {
        try (Connection con = connect("rsmeta")) {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE described " + ALL_TYPES);
            ResultSetMetaData md = st.executeQuery("SELECT * FROM described").getMetaData();
            assertEquals(22, md.getColumnCount());
            // Entry c-1 of types and names is the expected JDBC type and type name of column c, in
            // declaration order; Blob and Memo each occur twice with the same mapping.
            int[] types = {Types.BIGINT, Types.BIT, Types.NUMERIC, Types.DATE, Types.CHAR, Types.LONGVARCHAR,
                Types.LONGVARBINARY, Types.LONGVARBINARY, Types.LONGVARCHAR, Types.VARCHAR, Types.VARBINARY,
                Types.DOUBLE, Types.INTEGER, Types.SMALLINT, Types.TIME, Types.TIMESTAMP, Types.BINARY, Types.DOUBLE,
                Types.DECIMAL, Types.CHAR, Types.BIGINT, Types.TIMESTAMP};
            String[] names = {"AutoInc", "Logical", "Numeric", "Date", "Char", "Memo", "Blob", "Blob", "Memo",
                "VarChar", "VarBinary", "Double", "Integer", "Short", "Time", "Timestamp", "Raw", "CurDouble",
                "Money", "CiChar", "RowVersion", "ModTime"};
            for (int c = 1; c <= 22; c++) {
                // The column name is the failure message, so a mismatch names its column.
                assertEquals(types[c - 1], md.getColumnType(c), md.getColumnName(c));
                assertEquals(names[c - 1], md.getColumnTypeName(c), md.getColumnName(c));
            }
            // Column 1, ID of type AutoInc, is auto-increment and not writable.
            assertEquals("ID", md.getColumnName(1));
            assertTrue(md.isAutoIncrement(1));
            assertFalse(md.isWritable(1));
            // Column 22, ModTime, is read-only.
            assertTrue(md.isReadOnly(22));
            // The Char column 5 has precision 10, and the Numeric column 3 has scale 2.
            assertEquals(10, md.getPrecision(5));
            assertEquals(2, md.getScale(3));
            // The Money column 19 counts as currency, and Char column 5 is case-sensitive where
            // CiChar column 20 is not.
            assertTrue(md.isCurrency(19));
            assertTrue(md.isCaseSensitive(5));
            assertFalse(md.isCaseSensitive(20));
            // The Integer column 13 is signed, while the Char column 5 is not.
            assertTrue(md.isSigned(13));
            assertFalse(md.isSigned(5));
            // Numeric maps to BigDecimal and Integer to Integer.
            assertEquals("java.math.BigDecimal", md.getColumnClassName(3));
            assertEquals("java.lang.Integer", md.getColumnClassName(13));
            // The Logical column 2 is definitely writable.
            assertTrue(md.isDefinitelyWritable(2));
        }
    }
}

/*
 * Checks opening connections, reading every column type, and scrolling. Connections are opened
 * with every property given in the URL, with a Properties object reused across two connections,
 * and against a StandInServer whose version fields are changed. Rows are read with a value in each
 * of the 22 ALL_TYPES columns and again with all of them NULL, plus wide and text-held dates. A
 * result of 25 rows fetched four at a time is moved through in both directions, by absolute and
 * relative steps.
 */
package com.torvilin.jdbc.advantage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Connecting, reading every column type, scrolling: jobs 1, 3 and 4 against the stand-in. */
class QueryJobsTest extends StandInTestBase {

    @Test
    void connectsWithUrlPropertiesAndStatementsTakeTheQueryTimeout() throws Exception {
        // Every property is appended to the URL after the catalog, and QueryTimeout=7 becomes the
        // default timeout of each new statement.
        try (Connection con = connect("props;user=adsuser;password=x;ShowDeleted=true;TableType=cdx;"
                + "LockType=compatible;CharType=ansi;QueryTimeout=7")) {
            Statement st = con.createStatement();
            assertEquals(7, st.getQueryTimeout());
            ResultSet rs = st.executeQuery("SELECT 1 + 1 AS two");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt("two"));
        }
        // A non-numeric QueryTimeout is refused with 5421.
        SQLException e = assertThrows(SQLException.class, () -> connect("props;QueryTimeout=soon"));
        assertEquals(5421, e.getErrorCode());
        // The same Properties serve a second connection to the same catalog, unchanged.
        Properties props = new Properties();
        props.setProperty("ShowDeleted", "false");
        // The insert on the second connection can only work if the table made by the first
        // connection still exists in catalog reused.
        for (String sql : new String[] {"CREATE TABLE kept (id INTEGER)", "INSERT INTO kept VALUES (1)"}) {
            try (Connection con = DriverManager.getConnection(url("reused"), props)) {
                con.createStatement().executeUpdate(sql);
            }
        }
        // The Properties still hold only their one entry, so the driver added nothing to the
        // caller's object.
        assertEquals(1, props.size());
        // A server with a newer major version and a lower sub-version is not older than the client.
        try (StandInServer newer = new StandInServer(0, Map.of(), false)) {
            newer.version = 0x0400;
            newer.subVersion = 0x0001;
            // The connection is closed at once, since only its opening is under test.
            DriverManager.getConnection("jdbc:torvilin:advantage://127.0.0.1:" + newer.getPort() + "/newer").close();
            // The same server is also opened directly through ProtocolSession, with the catalog
            // given as a backslash path, and then released with closeSocket.
            new ProtocolSession("127.0.0.1", newer.getPort(), "\\\\127.0.0.1\\newer\\", "", "", false, true, 1900, 2, 0)
                    .closeSocket();
        }
    }

    @Test
    void readsEveryColumnTypeAndNulls() throws SQLException {
        try (Connection con = connect("types")) {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE alltypes " + ALL_TYPES);
            // id is left out, so the table fills it in, and every other column gets a value.
            st.executeUpdate("INSERT INTO alltypes (l, n, d, s, m, b, img, v, vf, vb, dbl, i, si, t, ts, r, cd, mo,"
                    + " ci, rv, mt) VALUES (TRUE, 12.34, DATE '2024-02-29', 'abc', 'a memo', X'0102', X'0304',"
                    + " 'varchar', 'fox', X'0A0B', 1.25, 42, 7, TIME '12:34:56', TIMESTAMP '2024-02-29 12:34:56.789',"
                    + " X'01020304', 2.5, 19.99, 'MiXeD', 9000000000, TIMESTAMP '2020-01-01 08:00:00')");
            // Only l is named, so columns 2 to 22 of this row are all NULL.
            st.executeUpdate("INSERT INTO alltypes (l) VALUES (NULL)");
            ResultSet rs = st.executeQuery("SELECT * FROM alltypes ORDER BY id");
            assertTrue(rs.next());
            assertTrue(rs.getBoolean("l"));
            assertEquals(new BigDecimal("12.34"), rs.getBigDecimal("n"));
            // 2024-02-29 is a leap day, which tests date decoding on a day that only leap years
            // have.
            assertEquals(Date.valueOf("2024-02-29"), rs.getDate("d"));
            // The CHAR value comes back padded to the column's width, so it is trimmed.
            assertEquals("abc", rs.getString("s").trim());
            assertEquals("a memo", rs.getString("m"));
            assertArrayEquals(new byte[] {1, 2}, rs.getBytes("b"));
            assertArrayEquals(new byte[] {3, 4}, rs.getBytes("img"));
            assertEquals("varchar", rs.getString("v"));
            assertEquals("fox", rs.getString("vf"));
            assertArrayEquals(new byte[] {10, 11}, rs.getBytes("vb"));
            assertEquals(1.25, rs.getDouble("dbl"));
            assertEquals(42, rs.getInt("i"));
            assertEquals(7, rs.getShort("si"));
            assertEquals(Time.valueOf("12:34:56"), rs.getTime("t"));
            assertEquals(Timestamp.valueOf("2024-02-29 12:34:56.789"), rs.getTimestamp("ts"));
            assertArrayEquals(new byte[] {1, 2, 3, 4}, rs.getBytes("r"));
            assertEquals(2.5, rs.getDouble("cd"));
            // compareTo ignores scale, so 19.99 still matches if it comes back as 19.9900, which
            // equals would reject.
            assertEquals(0, new BigDecimal("19.99").compareTo(rs.getBigDecimal("mo")));
            assertEquals("MiXeD", rs.getString("ci"));
            assertEquals(9000000000L, rs.getLong("rv"));
            assertEquals(Timestamp.valueOf("2020-01-01 08:00:00"), rs.getTimestamp("mt"));
            // id is read last, and wasNull must reflect this read, not an earlier one.
            int firstId = rs.getInt("id");
            assertFalse(rs.wasNull());

            assertTrue(rs.next());
            // The second row's id follows the first's by one.
            assertEquals(firstId + 1, rs.getInt("id"));
            // Every column from 2 to 22 reads as null through getObject, and wasNull confirms each
            // one.
            for (int c = 2; c <= 22; c++) {
                assertNull(rs.getObject(c), "column " + c);
                assertTrue(rs.wasNull(), "column " + c);
            }
            // Primitive getters return false and 0 for NULL, as JDBC requires.
            assertFalse(rs.getBoolean("l"));
            assertEquals(0, rs.getInt("i"));
            assertFalse(rs.next());

            // This separate table covers a BIGINT beyond int range, a COMPACTDATE and a date held
            // as CHAR text.
            st.executeUpdate("CREATE TABLE wide (big BIGINT, cdate COMPACTDATE, txt CHAR(10))");
            st.executeUpdate("INSERT INTO wide VALUES (9000000001, DATE '2024-02-29', '2024-02-29')");
            rs = st.executeQuery("SELECT big, cdate, txt FROM wide");
            assertTrue(rs.next());
            assertEquals(9000000001L, rs.getLong("big"));
            assertEquals(Date.valueOf("2024-02-29"), rs.getDate("cdate"));
            // getDate with a Calendar must parse the CHAR text 2024-02-29 into a date.
            assertEquals(Date.valueOf("2024-02-29"), rs.getDate("txt", Calendar.getInstance()));
        }
    }

    @Test
    void scrollsBothWaysInSmallFetches() throws SQLException {
        try (Connection con = connect("scroll")) {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE nums (n INTEGER PRIMARY KEY)");
            st.executeUpdate("INSERT INTO nums SELECT X FROM SYSTEM_RANGE(1, 25)");
            // With 25 rows and a fetch size of 4, most of the moves below land outside whatever
            // block of rows was fetched last.
            st.setFetchSize(4);
            ResultSet rs = st.executeQuery("SELECT n FROM nums ORDER BY n");
            assertEquals(4, rs.getFetchSize());
            assertTrue(rs.isBeforeFirst());
            // last lands on row 25, and previous then gives row 24.
            assertTrue(rs.last());
            assertEquals(25, rs.getInt(1));
            assertTrue(rs.isLast());
            assertTrue(rs.previous());
            assertEquals(24, rs.getRow());
            assertTrue(rs.absolute(10));
            assertEquals(10, rs.getInt(1));
            // From row 10, relative(-7) lands on row 3, and relative(20) from there gives row 23.
            assertTrue(rs.relative(-7));
            assertEquals(3, rs.getInt(1));
            assertTrue(rs.relative(20));
            assertEquals(23, rs.getRow());
            // absolute(-25) counts from the end: 25 - 25 + 1 = row 1; a further step back leaves
            // the rows and returns false.
            assertTrue(rs.absolute(-25));
            assertTrue(rs.isFirst());
            assertFalse(rs.relative(-1));
            assertTrue(rs.isBeforeFirst());
            // Under FETCH_REVERSE, absolute(14) then previous must still give 14 and 13.
            rs.setFetchDirection(ResultSet.FETCH_REVERSE);
            assertEquals(ResultSet.FETCH_REVERSE, rs.getFetchDirection());
            assertTrue(rs.absolute(14));
            assertEquals(14, rs.getInt(1));
            assertTrue(rs.previous());
            assertEquals(13, rs.getInt(1));
            rs.afterLast();
            assertTrue(rs.isAfterLast());
            assertTrue(rs.previous());
            assertEquals(25, rs.getInt(1));
            // There are only 25 rows, so absolute(26) returns false.
            assertFalse(rs.absolute(26));
            rs.beforeFirst();
            int count = 0;
            // After beforeFirst, a forward pass must see all 25 values in order, each equal to its
            // position.
            while (rs.next()) {
                count++;
                assertEquals(count, rs.getInt(1));
            }
            assertEquals(25, count);
            // An empty result returns false on the first next.
            assertFalse(st.executeQuery("SELECT n FROM nums WHERE n > 100").next());
        }
    }
}

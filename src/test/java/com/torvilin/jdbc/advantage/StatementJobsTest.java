package com.torvilin.jdbc.advantage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Prepared and callable statements, updates through a result set, large values: jobs 6, 7, 8, 12. */
class StatementJobsTest extends StandInTestBase {

    /**
     * Inserts two rows through one prepared statement, setting all 18 columns with a different
     * setter each, then reads both rows through one prepared query run twice. This covers reuse of
     * a handle as well as each type.
     */
    @Test
    void preparedStatementBindsEveryTypeAndRunsAgain() throws SQLException, IOException {
        try (Connection con = connect("prepared")) {
            // by and sh are both SHORTINT, so setByte and setShort reach the same server type. big
            // is NUMERIC(20,0) because 5000000001 does not fit an INTEGER.
            con.createStatement().executeUpdate("CREATE TABLE p (id INTEGER PRIMARY KEY, l LOGICAL, by SHORTINT,"
                    + " sh SHORTINT, big NUMERIC(20,0), f DOUBLE, dbl DOUBLE, dec NUMERIC(10,3), s CHAR(8),"
                    + " d DATE, t TIME, ts TIMESTAMP, b BLOB, bs BLOB, cs MEMO, a MEMO, o VARCHAR(10), n INTEGER)");
            PreparedStatement ps = con.prepareStatement("INSERT INTO p VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                    + " ?, ?, ?, ?, ?)");
            // id seeds every value. With id 2 the date is 2023-02-15, the time 02:30:00 and the
            // timestamp 2023-05-02 10:11:12.5.
            for (int id = 1; id <= 2; id++) {
                ps.setInt(1, id);
                ps.setBoolean(2, id == 1);
                ps.setByte(3, (byte) (10 + id));
                ps.setShort(4, (short) (300 + id));
                ps.setLong(5, 5000000000L + id);
                ps.setFloat(6, 1.5f * id);
                ps.setDouble(7, 2.25 * id);
                // 3.125 times id, so 6.250 for id 2, which fits NUMERIC(10,3).
                ps.setBigDecimal(8, new BigDecimal("3.125").multiply(BigDecimal.valueOf(id)));
                ps.setString(9, "s" + id);
                ps.setDate(10, Date.valueOf("2023-0" + id + "-15"));
                ps.setTime(11, Time.valueOf("0" + id + ":30:00"));
                ps.setTimestamp(12, Timestamp.valueOf("2023-05-0" + id + " 10:11:12.5"));
                ps.setBytes(13, new byte[] {(byte) id, 2});
                // Each length matches its data exactly: 2 bytes here, 7 characters for reader1 and
                // 6 bytes for ascii1.
                ps.setBinaryStream(14, new ByteArrayInputStream(new byte[] {9, (byte) id}), 2);
                ps.setCharacterStream(15, new StringReader("reader" + id), 7);
                ps.setAsciiStream(16, new ByteArrayInputStream(("ascii" + id).getBytes()), 6);
                ps.setObject(17, "obj" + id);
                // n is stored as SQL NULL, which the read loop checks with wasNull.
                ps.setNull(18, Types.INTEGER);
                assertEquals(1, ps.executeUpdate());
            }
            PreparedStatement query = con.prepareStatement("SELECT * FROM p WHERE id = ?");
            for (int id = 1; id <= 2; id++) {
                query.setInt(1, id);
                ResultSet rs = query.executeQuery();
                assertTrue(rs.next());
                assertEquals(id == 1, rs.getBoolean("l"));
                assertEquals(10 + id, rs.getByte("by"));
                assertEquals(300 + id, rs.getShort("sh"));
                assertEquals(5000000000L + id, rs.getLong("big"));
                // 1.5, 3.0, 2.25 and 4.5 are exact in binary, so these float and double
                // comparisons need no delta.
                assertEquals(1.5f * id, rs.getFloat("f"));
                assertEquals(2.25 * id, rs.getDouble("dbl"));
                // compareTo ignores scale, so 3.125 also matches a returned value such as 3.1250.
                assertEquals(0, new BigDecimal("3.125").multiply(BigDecimal.valueOf(id)).compareTo(rs.getBigDecimal("dec")));
                // CHAR(8) pads the value with spaces, hence the trim.
                assertEquals("s" + id, rs.getString("s").trim());
                assertEquals(Date.valueOf("2023-0" + id + "-15"), rs.getDate("d"));
                assertEquals(Time.valueOf("0" + id + ":30:00"), rs.getTime("t"));
                assertEquals(Timestamp.valueOf("2023-05-0" + id + " 10:11:12.5"), rs.getTimestamp("ts"));
                assertArrayEquals(new byte[] {(byte) id, 2}, rs.getBytes("b"));
                assertArrayEquals(new byte[] {9, (byte) id}, rs.getBytes("bs"));
                assertEquals("reader" + id, rs.getString("cs"));
                assertEquals("ascii" + id, rs.getString("a"));
                assertEquals("obj" + id, rs.getString("o"));
                // getInt gives 0 for SQL NULL; only wasNull tells it apart from a stored zero.
                assertEquals(0, rs.getInt("n"));
                assertTrue(rs.wasNull());
                // The id filter must match exactly one row.
                assertFalse(rs.next());
                rs.close();
            }
        }
    }

    @Test
    void callableStatementRunsAProcedureAndReadsItsResult() throws SQLException {
        try (Connection con = connect("callable")) {
            con.createStatement().executeUpdate("CREATE ALIAS times FOR \"java.lang.Math.multiplyExact(int, int)\"");
            CallableStatement cs = con.prepareCall("{call times(?, ?)}");
            cs.setInt(1, 6);
            cs.setInt(2, 7);
            ResultSet rs = cs.executeQuery();
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
            // Only the second parameter changes and the first keeps 6, so the product is 48. This
            // time it is read through execute and getResultSet.
            cs.setInt(2, 8);
            assertTrue(cs.execute());
            rs = cs.getResultSet();
            assertTrue(rs.next());
            assertEquals(48, rs.getInt(1));
        }
    }

    /**
     * Through one updatable result set, updates id 1, deletes id 2 and inserts id 4. It then
     * checks that refreshRow picks up a change made by another statement, and that a new query
     * sees ids 1, 3 and 4.
     */
    @Test
    void updatesInsertsDeletesAndRefreshesThroughTheResultSet() throws SQLException {
        try (Connection con = connect("updates")) {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE pets (id INTEGER PRIMARY KEY, name CHAR(10), age INTEGER)");
            st.executeUpdate("INSERT INTO pets VALUES (1, 'rex', 3), (2, 'tom', 5), (3, 'kit', 1)");
            ResultSet rs = st.executeQuery("SELECT id, name, age FROM pets ORDER BY id");
            // The default statement is expected to give an updatable result here.
            assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
            assertTrue(rs.next());
            rs.updateString("name", "max");
            rs.updateInt("age", 4);
            rs.updateRow();
            assertEquals("max", rs.getString("name").trim());
            // The cursor moves to id 2, which deleteRow removes.
            assertTrue(rs.next());
            rs.deleteRow();
            assertTrue(rs.rowDeleted());
            // The insert row gets id 4 and a NULL age. moveToCurrentRow returns to the deleted
            // row, so the next call to next lands on id 3.
            rs.moveToInsertRow();
            rs.updateInt("id", 4);
            rs.updateString("name", "bob");
            rs.updateNull("age");
            rs.insertRow();
            rs.moveToCurrentRow();
            assertTrue(rs.next());
            assertEquals(3, rs.getInt("id"));
            // A second statement sets age 9 for id 3. The open cursor keeps showing 1 until
            // refreshRow reads the row again.
            con.createStatement().executeUpdate("UPDATE pets SET age = 9 WHERE id = 3");
            assertEquals(1, rs.getInt("age"));
            rs.refreshRow();
            assertEquals(9, rs.getInt("age"));
            rs.close();

            // A new query shows the net effect: id 2 is gone and id 4 is added.
            ResultSet check = st.executeQuery("SELECT id, name, age FROM pets ORDER BY id");
            int[] ids = new int[3];
            for (int i = 0; i < 3; i++) {
                assertTrue(check.next());
                ids[i] = check.getInt("id");
            }
            assertArrayEquals(new int[] {1, 3, 4}, ids);
            // After the loop the cursor is on id 4, whose age was inserted as NULL.
            assertEquals(0, check.getInt("age"));
            assertTrue(check.wasNull());
            // first returns to id 1, whose age was updated from 3 to 4.
            assertTrue(check.first());
            assertEquals(4, check.getInt("age"));

            st.executeUpdate("CREATE TABLE notes (id INTEGER PRIMARY KEY, title CHAR(10), body MEMO)");
            st.executeUpdate("INSERT INTO notes VALUES (1, 'a', 'b')");
            rs = st.executeQuery("SELECT id, title, body FROM notes");
            assertTrue(rs.next());
            // Non-ASCII characters, ü, ß and €, in a CHAR and in a MEMO column check that the text
            // encoding survives both the update and the read-back.
            rs.updateString("title", "Grüße €");
            rs.updateString("body", "Grüße €");
            rs.updateRow();
            check = st.executeQuery("SELECT title, body FROM notes");
            assertTrue(check.next());
            assertEquals("Grüße €", check.getString("title").trim());
            assertEquals("Grüße €", check.getString("body"));
        }
    }

    /**
     * Writes a 140000-character memo and a 150000-byte image as a reader and a stream, and reads
     * them back the same way. It then replaces both through the result set and checks the new
     * values with a fresh query.
     */
    @Test
    void largeValuesGoAndComeAsStreamsAndReaders() throws SQLException, IOException {
        byte[] bytes = new byte[150000];
        for (int i = 0; i < bytes.length; i++) {
            // Since 7 and 256 share no factor, i * 7 cycles through all 256 byte values, so data
            // put at the wrong offset would not compare equal.
            bytes[i] = (byte) (i * 7);
        }
        char[] chars = new char[140000];
        Arrays.fill(chars, 'x');
        // A different last character catches a lost or cut-off tail.
        chars[chars.length - 1] = 'y';
        String text = new String(chars);
        try (Connection con = connect("large")) {
            con.createStatement().executeUpdate("CREATE TABLE docs (id INTEGER PRIMARY KEY, body MEMO, img IMAGE)");
            PreparedStatement ps = con.prepareStatement("INSERT INTO docs VALUES (?, ?, ?)");
            ps.setInt(1, 1);
            ps.setCharacterStream(2, new StringReader(text), text.length());
            ps.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
            assertEquals(1, ps.executeUpdate());

            ResultSet rs = con.createStatement().executeQuery("SELECT id, body, img FROM docs");
            assertTrue(rs.next());
            try (Reader r = rs.getCharacterStream("body")) {
                StringBuilder sb = new StringBuilder();
                char[] chunk = new char[10000];
                // Reads 10000 characters at a time until read returns -1 at the end of the text.
                for (int n; (n = r.read(chunk)) > 0;) {
                    sb.append(chunk, 0, n);
                }
                assertEquals(text, sb.toString());
            }
            try (InputStream in = rs.getBinaryStream("img")) {
                assertArrayEquals(bytes, in.readAllBytes());
            }
            byte[] reversed = bytes.clone();
            for (int i = 0; i < reversed.length; i++) {
                reversed[i] = bytes[bytes.length - 1 - i];
            }
            // The new values have the same lengths but a different content (bytes reversed, text
            // in upper case), so a stale value would not match.
            rs.updateBinaryStream("img", new ByteArrayInputStream(reversed), reversed.length);
            rs.updateCharacterStream("body", new StringReader(text.toUpperCase()), text.length());
            rs.updateRow();
            rs.close();

            rs = con.createStatement().executeQuery("SELECT body, img FROM docs");
            assertTrue(rs.next());
            assertEquals(text.toUpperCase(), rs.getString("body"));
            assertArrayEquals(reversed, rs.getBinaryStream("img").readAllBytes());
            // The final result set must carry no warnings.
            assertNull(rs.getWarnings());
        }
    }
}

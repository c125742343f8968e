/*
 * Checks update counts, batches, commit and rollback, server errors and warnings, and the release
 * of server handles on close. Each test opens its own catalog name through connect from
 * StandInTestBase. The count helper reads table sizes, and those sizes show which changes really
 * took effect.
 */
package com.torvilin.jdbc.advantage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.BatchUpdateException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/** Changing data, transactions, errors and closing: jobs 5, 9, 13 and 15 against the stand-in. */
class ChangeJobsTest extends StandInTestBase {

    /**
     * Uses a fresh statement for each count and reads the single row that COUNT(*) returns.
     */
    private static int count(Connection con, String table) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        rs.next();
        int n = rs.getInt(1);
        // Only the result set is held here, so its statement is closed through it to avoid leaving
        // a statement open per call.
        rs.getStatement().close();
        return n;
    }

    @Test
    void updateCountsAndBatches() throws SQLException {
        try (Connection con = connect("change")) {
            Statement st = con.createStatement();
            // DDL reports 0 rows, and the three-row insert reports 3.
            assertEquals(0, st.executeUpdate("CREATE TABLE items (id INTEGER PRIMARY KEY, qty INTEGER)"));
            assertEquals(3, st.executeUpdate("INSERT INTO items VALUES (1, 10), (2, 20), (3, 30)"));
            assertEquals(2, st.executeUpdate("UPDATE items SET qty = qty + 1 WHERE id < 3"));
            // execute gives false because DELETE produces an update count rather than a result
            // set, so the count is read afterwards with getUpdateCount.
            assertFalse(st.execute("DELETE FROM items WHERE id = 3"));
            assertEquals(1, st.getUpdateCount());
            // executeUpdate must refuse a statement that returns rows.
            assertThrows(SQLException.class, () -> st.executeUpdate("SELECT * FROM items"));

            st.addBatch("INSERT INTO items VALUES (4, 40)");
            st.addBatch("UPDATE items SET qty = 0");
            // Counts follow batch order: 1 for the insert, then 3 because rows 1, 2 and 4 remain
            // after row 3 was deleted.
            assertArrayEquals(new int[] {1, 3}, st.executeBatch());
            st.clearBatch();
            st.addBatch("INSERT INTO items VALUES (5, 50)");
            st.addBatch("INSERT INTO items VALUES (5, 50)");
            // The second insert of id 5 breaks the primary key, and the count of 4 (ids 1, 2, 4,
            // 5) shows that the first entry stays applied.
            BatchUpdateException e = assertThrows(BatchUpdateException.class, st::executeBatch);
            assertArrayEquals(new int[] {1, Statement.EXECUTE_FAILED}, e.getUpdateCounts());
            assertEquals(4, count(con, "items"));
            // A batch that has run is emptied, so the next one runs only its own entries.
            st.addBatch("INSERT INTO items VALUES (6, 60)");
            assertArrayEquals(new int[] {1}, st.executeBatch());
            PreparedStatement ps = con.prepareStatement("INSERT INTO items VALUES (?, 0)");
            // Each pass adds one parameter set and runs it at once, so each batch reports a single
            // count, leaving ids 1, 2, 4, 5, 6, 7, 8 for a total of 7.
            for (int id = 7; id <= 8; id++) {
                ps.setInt(1, id);
                ps.addBatch();
                assertArrayEquals(new int[] {1}, ps.executeBatch());
            }
            assertEquals(7, count(con, "items"));
        }
    }

    @Test
    void commitAndRollback() throws SQLException {
        // Both connections open catalog tx, so other sees only what con has committed.
        try (Connection con = connect("tx"); Connection other = connect("tx")) {
            con.createStatement().executeUpdate("CREATE TABLE ledger (id INTEGER PRIMARY KEY)");
            con.setAutoCommit(false);
            assertFalse(con.getAutoCommit());
            // READ_COMMITTED is the level reported when none has been set.
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, con.getTransactionIsolation());
            Statement st = con.createStatement();
            st.executeUpdate("INSERT INTO ledger VALUES (1)");
            // con sees its own uncommitted row, and rollback removes it.
            assertEquals(1, count(con, "ledger"));
            con.rollback();
            assertEquals(0, count(con, "ledger"));
            st.executeUpdate("INSERT INTO ledger VALUES (2)");
            // The second insert stays invisible to other until the commit.
            assertEquals(0, count(other, "ledger"));
            con.commit();
            assertEquals(1, count(other, "ledger"));
            // With auto-commit back on, row 3 is visible to other at once, giving rows 2 and 3.
            con.setAutoCommit(true);
            st.executeUpdate("INSERT INTO ledger VALUES (3)");
            assertEquals(2, count(other, "ledger"));
            SQLException e = assertThrows(SQLException.class,
                    () -> con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE));
            // SERIALIZABLE is refused with 5413 rather than being accepted.
            assertEquals(5413, e.getErrorCode());
        }
    }

    @Test
    void serverErrorsAndWarningsReachTheCaller() throws SQLException {
        try (Connection con = connect("errors")) {
            Statement st = con.createStatement();
            // The server's division-by-zero error arrives with native code 7200, SQLState 22012
            // and the server's text.
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT 1 / 0"));
            assertEquals(7200, e.getErrorCode());
            assertEquals("22012", e.getSQLState());
            assertTrue(e.getMessage().contains("Division by zero"), e.getMessage());
            // A native code cut short at the end of the server's text keeps the server's code.
            assertEquals(7200, new ADSException("NativeError = 12", null, 7200).getErrorCode());
            // The statement and the connection are still usable after the error.
            ResultSet rs = st.executeQuery("SELECT 5");
            assertTrue(rs.next());
            assertEquals(5, rs.getInt(1));
            // A query without a key cannot be updated: the statement asked for it, and is warned.
            st.executeQuery("SELECT 1 + 1");
            SQLWarning w = st.getWarnings();
            assertNotNull(w);
            // The query still runs; the warning with 5433 is attached to the statement, not
            // thrown.
            assertEquals(5433, w.getErrorCode());
        }
    }

    @Test
    void closingFreesTheServerHandles() throws Exception {
        // Each statement with an open result holds one server handle, so kept and st make two.
        Connection con = connect("close");
        Statement kept = con.createStatement();
        kept.executeQuery("SELECT 1");
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery("SELECT 2");
        assertEquals(2, server.openHandles());
        rs.close();
        st.close();
        assertTrue(st.isClosed());
        // Closing rs and st frees one handle, and kept still holds the other.
        assertEquals(1, server.openHandles());
        Statement once = con.createStatement();
        // closeOnCompletion makes closing the only result set close the statement too, so the
        // handle count is back to 1.
        once.closeOnCompletion();
        once.executeQuery("SELECT 3").close();
        assertTrue(once.isClosed());
        assertEquals(1, server.openHandles());
        // Closing the connection also closes kept, which was never closed itself, and frees its
        // handle.
        con.close();
        assertTrue(con.isClosed());
        assertTrue(kept.isClosed());
        assertEquals(0, server.openHandles());
        assertThrows(SQLException.class, con::createStatement);
        // The loopback socket accepts connections but never answers, and ADSSocket.close must
        // still return within ten seconds.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ADSSocket link = new ADSSocket("127.0.0.1", silent.getLocalPort());
            assertTimeoutPreemptively(Duration.ofSeconds(10), link::close);
        }
    }
}

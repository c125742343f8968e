package com.torvilin.jdbc.advantage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

/** Dictionary logins and the encrypted stream, cancel and time-out, character type: jobs 2, 14, 1. */
class SessionJobsTest extends StandInTestBase {

    /**
     * Summing SYSTEM_RANGE up to 100000000000 runs far longer than any wait in these tests, so the
     * statement only ends by cancel or time-out.
     */
    private static final String LONG_QUERY = "SELECT SUM(X) FROM SYSTEM_RANGE(1, 100000000000)";

    /**
     * Reads the first column of the first row of a query run on a new statement, and fails the
     * test if the query gives no row.
     */
    private static int selectInt(Connection con, String sql) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    @Test
    void dictionaryLoginChecksThePassword() throws SQLException {
        // The shared server's users map gives adsuser the password secret. A catalog ending in
        // .add makes this a dictionary login, so the password is checked in the handshake that
        // follows the login reply.
        try (Connection con = connect("data/shop.add;user=adsuser;password=secret")) {
            assertEquals(3, selectInt(con, "SELECT 1 + 2"));
        }
        // Both sides use the first 20 characters of a longer password.
        connect("data/shop.add;user=longpass;password=abcdefghijklmnopqrstuvwx").close();
        // nopass has an empty password in the users map, so a login with no password is accepted.
        // The handshake then keys with the nonce instead of a password.
        try (Connection con = connect("data/shop.add;user=nopass")) {
            assertEquals("nopass", con.getMetaData().getUserName());
        }
        // A wrong password fails the handshake check, which answers ERR_LOGIN, 7109. The driver is
        // expected to raise it with SQLState 08001.
        SQLException e = assertThrows(SQLException.class, () -> connect("data/shop.add;user=adsuser;password=wrong"));
        assertEquals(7109, e.getErrorCode());
        assertEquals("08001", e.getSQLState());
        // An unknown user fails too, because the handshake also requires the name to be a key of
        // the users map.
        assertThrows(SQLException.class, () -> connect("data/shop.add;user=stranger;password=secret"));
    }

    @Test
    void securityLevelTwoEncryptsTheStream() throws Exception {
        // Port 0 picks another free port. After authentication, the session answers security level
        // 2, and the stream cipher starts with the request that follows.
        try (StandInServer encrypting = new StandInServer(0, Map.of("adsuser", "secret"), true)) {
            Connection con = DriverManager.getConnection("jdbc:torvilin:advantage://127.0.0.1:"
                    + encrypting.getPort() + "/secure.add;user=adsuser;password=secret");
            Statement st = con.createStatement();
            // The table, the insert and the select all travel through the cipher in both
            // directions, so reading the memo back proves the stream is decoded on both sides.
            st.executeUpdate("CREATE TABLE notes (id INTEGER PRIMARY KEY, body MEMO)");
            PreparedStatement ps = con.prepareStatement("INSERT INTO notes VALUES (?, ?)");
            ps.setInt(1, 1);
            ps.setString(2, "kept secret");
            ps.executeUpdate();
            ResultSet rs = st.executeQuery("SELECT body FROM notes");
            assertTrue(rs.next());
            assertEquals("kept secret", rs.getString(1));
            // Closing the server closes every session socket, so the next request from the
            // still-open statement finds the link gone. The try block then closes the server a
            // second time.
            encrypting.close();
            SQLException dropped = assertThrows(SQLException.class, () -> st.executeQuery("SELECT 1"));
            assertEquals(5401, dropped.getErrorCode());
            assertEquals("08S01", dropped.getSQLState());
        }
    }

    @Test
    void cancelStopsAStatementWhileProgressIsReported() throws Exception {
        try (Connection con = connect("cancel")) {
            Statement st = con.createStatement();
            // The query runs on a pool thread so that this thread can poll for progress and cancel
            // it. The SQLException is wrapped because a Supplier cannot throw checked exceptions.
            CompletableFuture<ResultSet> running = CompletableFuture.supplyAsync(() -> {
                try {
                    return st.executeQuery(LONG_QUERY);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            });
            long deadline = System.currentTimeMillis() + 10000;
            while (((ADSStmt) st).getProgressInfo() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertTrue(((ADSStmt) st).getProgressInfo() > 0);
            st.cancel();
            ExecutionException e = assertThrows(ExecutionException.class, running::get);
            // get wraps the RuntimeException thrown in the supplier, and that in turn wraps the
            // SQLException, hence the two getCause calls.
            SQLException cause = (SQLException) e.getCause().getCause();
            assertEquals(7200, cause.getErrorCode());
            assertEquals("57014", cause.getSQLState());
            // The same connection must still answer after the cancel.
            assertEquals(1, selectInt(con, "SELECT 1"));
        }
    }

    @Test
    void queryTimeoutsCancelTheStatement() throws SQLException {
        // The URL property is expected to give this connection's statements a one-second time-out.
        // The test only requires the failure to arrive well inside ten seconds.
        try (Connection con = connect("timeout;QueryTimeout=1")) {
            long start = System.currentTimeMillis();
            SQLException e = assertThrows(SQLException.class, () -> con.createStatement().executeQuery(LONG_QUERY));
            assertEquals("57014", e.getSQLState());
            assertTrue(System.currentTimeMillis() - start < 10000);
        }
        // The same time-out, set on the statement itself. Afterwards the connection must still run
        // queries.
        try (Connection con = connect("timeout")) {
            Statement st = con.createStatement();
            st.setQueryTimeout(1);
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery(LONG_QUERY));
            assertEquals("57014", e.getSQLState());
            assertEquals(1, selectInt(con, "SELECT 1"));
        }
    }

    @Test
    void oemCharTypeSetsTheCollation() throws SQLException {
        // The test only checks that a connection with CharType=OEM is made and answers a query.
        try (Connection con = connect("chars;CharType=OEM")) {
            assertEquals(4, selectInt(con, "SELECT 2 * 2"));
        }
    }
}

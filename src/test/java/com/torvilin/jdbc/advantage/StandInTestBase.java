package com.torvilin.jdbc.advantage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Starts a server stand-in on a free port for the tests of one class. */
abstract class StandInTestBase {
    static StandInServer server;

    /** The columns of a table with one column of each server type, after an AUTOINC key. */
    static final String ALL_TYPES = "(id AUTOINC PRIMARY KEY, l LOGICAL, n NUMERIC(10,2), d DATE, s CHAR(10),"
            + " m MEMO, b BLOB, img IMAGE, v VARCHAR(20), vf VARCHAR_FOX, vb VARBINARY_FOX, dbl DOUBLE, i INTEGER,"
            + " si SHORTINT, t TIME, ts TIMESTAMP, r BINARY(4), cd CURDOUBLE, mo MONEY, ci CISTRING, rv ROWVERSION,"
            + " mt MODTIME)";

    @BeforeAll
    static void startServer() throws Exception {
        server = new StandInServer(0, Map.of("adsuser", "secret", "nopass", "", "longpass", "abcdefghijklmnopqrstuvwx"), false);
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
    }

    static String url(String catalogAndProperties) {
        return "jdbc:torvilin:advantage://127.0.0.1:" + server.getPort() + "/" + catalogAndProperties;
    }

    static Connection connect(String catalogAndProperties) throws SQLException {
        return DriverManager.getConnection(url(catalogAndProperties));
    }
}

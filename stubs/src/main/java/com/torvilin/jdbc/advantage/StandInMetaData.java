/*
 * Part of the STAND-IN for the database server (see StandInServer): the server's metadata, the
 * System.JDBCMetaData table and the sp_ procedures, answered from H2's own DatabaseMetaData. Not
 * the real server, and never in the driver jar.
 */
package com.torvilin.jdbc.advantage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class StandInMetaData {
    /** Strings longer than this go in a memo column. */
    private static final int MEMO_LENGTH = 254;

    /** The server's isolation level codes, in order, as JDBC levels. */
    private static final int[] TXN_LEVELS = {Connection.TRANSACTION_NONE, Connection.TRANSACTION_READ_UNCOMMITTED,
        Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ,
        Connection.TRANSACTION_SERIALIZABLE};

    private StandInMetaData() {
    }

    /**
     * Makes System.JDBCMetaData in a new database: one row, a column for each boolean, int and
     * String getter of DatabaseMetaData, holding H2's answer.
     */
    static void createJdbcMetaData(Connection c) throws SQLException {
        DatabaseMetaData md = c.getMetaData();
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (Method m : DatabaseMetaData.class.getMethods()) {
            Class<?> type = m.getReturnType();
            if (m.getParameterCount() != 0 || m.getName().equals("getUserName")
                    || type != boolean.class && type != int.class && type != String.class) {
                continue;
            }
            Object value;
            try {
                value = m.invoke(md);
            } catch (IllegalAccessException | InvocationTargetException e) {
                continue;
            }
            String sqlType = type == boolean.class ? "LOGICAL" : type == int.class ? "INTEGER"
                    : value != null && ((String) value).length() > MEMO_LENGTH ? "MEMO" : "VARCHAR_FOX";
            columns.append(columns.length() == 0 ? "" : ", ").append(m.getName()).append(' ').append(sqlType);
            marks.append(marks.length() == 0 ? "?" : ", ?");
            values.add(value);
        }
        try (Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA System");
            st.execute("CREATE TABLE System.JDBCMetaData (" + columns + ")");
        }
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO System.JDBCMetaData VALUES (" + marks + ")")) {
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, values.get(i));
            }
            ps.executeUpdate();
        }
    }

    /**
     * Answers EXECUTE PROCEDURE sp_name(args) from the DatabaseMetaData method of that name
     * (sp_getTables calls getTables). args are the SQL literals the driver writes: 'text', NULL,
     * numbers, TRUE and FALSE. A boolean answer comes back as one row of one column.
     */
    static ResultSet call(Connection c, String procedure, String args) throws SQLException {
        List<Object> literals = literals(args);
        String name = procedure.substring(3);
        if (name.equalsIgnoreCase("supportsTxnIsolationLevel")) {
            name = "supportsTransactionIsolationLevel";
            literals.set(0, TXN_LEVELS[Integer.parseInt(literals.get(0).toString())]);
        }
        for (Method m : DatabaseMetaData.class.getMethods()) {
            if (!m.getName().equalsIgnoreCase(name) || m.getParameterCount() != literals.size()) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                params[i] = convert(literals.get(i), types[i]);
            }
            Object result;
            try {
                result = m.invoke(c.getMetaData(), params);
            } catch (IllegalAccessException e) {
                throw new SQLException(e);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getCause());
            }
            if (result instanceof ResultSet) {
                return (ResultSet) result;
            }
            PreparedStatement ps = c.prepareStatement("SELECT CAST(? AS BOOLEAN) AS RESULT",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setObject(1, result);
            ps.closeOnCompletion();
            return ps.executeQuery();
        }
        throw new SQLException("Procedure " + procedure + " not found", "42S02");
    }

    private static Object convert(Object literal, Class<?> type) {
        if (literal == null || type == String.class) {
            return literal;
        }
        if (type == int.class) {
            return Integer.valueOf(literal.toString());
        }
        if (type == boolean.class) {
            return literal;
        }
        String[] parts = literal.toString().split(";");
        if (type == String[].class) {
            for (int i = 0; i < parts.length; i++) {
                parts[i] = parts[i].trim();
            }
            return parts;
        }
        int[] ints = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ints[i] = Integer.parseInt(parts[i].trim());
        }
        return ints;
    }

    /** The comma-separated SQL literals of a procedure's argument list. */
    static List<Object> literals(String args) {
        List<Object> out = new ArrayList<>();
        int i = 0;
        while (i < args.length()) {
            char ch = args.charAt(i);
            if (Character.isWhitespace(ch) || ch == ',') {
                i++;
            } else if (ch == '\'') {
                StringBuilder s = new StringBuilder();
                for (i++; i < args.length(); i++) {
                    if (args.charAt(i) == '\'') {
                        if (i + 1 < args.length() && args.charAt(i + 1) == '\'') {
                            s.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        s.append(args.charAt(i));
                    }
                }
                i++;
                out.add(s.toString());
            } else {
                int end = args.indexOf(',', i);
                String word = args.substring(i, end < 0 ? args.length() : end).trim();
                i = end < 0 ? args.length() : end;
                String upper = word.toUpperCase(Locale.ROOT);
                out.add(upper.equals("NULL") ? null : upper.equals("TRUE") || upper.equals("FALSE")
                        ? Boolean.valueOf(upper) : word);
            }
        }
        return out;
    }
}

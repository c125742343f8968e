/*
 * STAND-IN for the database server. The real server can't be had, so this small TCP server speaks
 * the driver's binary protocol (shared/PROTOCOL.md) and hands the work to an embedded in-memory
 * H2 database, one per catalog path. It is for the tests and the example only: it is not the
 * real server and it never goes into the driver jar. It sits in the driver's package so that it
 * uses the driver's own ADSEncrypt for the login scrambling, the op-93 handshake and the stream
 * cipher.
 *
 * Run: StandInServer [port] [user:password ...] [--encrypt]   (port 6262 by default)
 * Users and passwords are those of the data dictionaries (catalogs ending in .add); --encrypt
 * makes dictionary logins answer security level 2, the encrypted stream.
 */
package com.torvilin.jdbc.advantage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer implements Closeable {

    // Server type codes (PROTOCOL.md section 9).
    static final int LOGICAL = 1, NUMERIC = 2, DATE = 3, STRING = 4, MEMO = 5, BINARY = 6, IMAGE = 7,
            VARCHAR = 8, COMPACTDATE = 9, DOUBLE = 10, INTEGER = 11, SHORTINT = 12, TIME = 13, TIMESTAMP = 14, AUTOINC = 15,
            RAW = 16, CURDOUBLE = 17, MONEY = 18, LONGLONG = 19, CISTRING = 20, ROWVERSION = 21, MODTIME = 22,
            VARCHAR_FOX = 23, VARBINARY_FOX = 24;

    /** Domains made in each new database, for the server types that H2 lacks, and their codes. */
    private static final String[][] DOMAINS = {
        {"MONEY", "DECIMAL(19,4)"}, {"CURDOUBLE", "DOUBLE PRECISION"}, {"CISTRING", "VARCHAR_IGNORECASE"},
        {"IMAGE", "BLOB"}, {"MEMO", "CLOB"}, {"AUTOINC", "INTEGER DEFAULT NEXT VALUE FOR AUTOINC_SEQ"},
        {"ROWVERSION", "BIGINT"}, {"MODTIME", "TIMESTAMP"}, {"VARCHAR_FOX", "VARCHAR"},
        {"VARBINARY_FOX", "VARBINARY"}, {"LOGICAL", "BOOLEAN"}, {"SHORTINT", "SMALLINT"}, {"COMPACTDATE", "DATE"}};
    private static final Map<String, Integer> DOMAIN_TYPES = Map.ofEntries(
        Map.entry("MONEY", MONEY), Map.entry("CURDOUBLE", CURDOUBLE), Map.entry("CISTRING", CISTRING),
        Map.entry("IMAGE", IMAGE), Map.entry("MEMO", MEMO), Map.entry("AUTOINC", AUTOINC),
        Map.entry("ROWVERSION", ROWVERSION), Map.entry("MODTIME", MODTIME), Map.entry("VARCHAR_FOX", VARCHAR_FOX),
        Map.entry("VARBINARY_FOX", VARBINARY_FOX), Map.entry("LOGICAL", LOGICAL), Map.entry("SHORTINT", SHORTINT),
        Map.entry("COMPACTDATE", COMPACTDATE));

    private static final int LOGIN_REQUEST = 0x14, LOGIN_ACK = 0x23, RESPONSE = 0x35,
            PROGRESS_REQUEST = 0x76, PROGRESS_RESPONSE = 0xab, CANCEL_REQUEST = 0xbc;
    static final int ERR_SQL = 7200, ERR_LOGIN = 7109;

    private static final AtomicInteger SERVERS = new AtomicInteger();
    private static final Pattern EXECUTE_PROCEDURE =
            Pattern.compile("(?is)\\s*EXECUTE\\s+PROCEDURE\\s+(\\w+)\\s*\\((.*)\\)\\s*;?\\s*");

    private final ServerSocket listener;
    private final Map<String, String> users;
    private final boolean encrypt;
    private final String dbPrefix = "standin" + SERVERS.incrementAndGet() + "_";
    private final Map<String, String> databases = new HashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** The server version and sub-version that the login reply reports. */
    volatile int version = 0x0300, subVersion = 0x0623;

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one). users maps dictionary user names to
     * passwords; encrypt makes dictionary logins use security level 2.
     */
    public StandInServer(int port, Map<String, String> users, boolean encrypt) throws IOException {
        this.listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.users = users;
        this.encrypt = encrypt;
        Thread acceptor = new Thread(this::acceptLoop, "stand-in accept " + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = 6262;
        Map<String, String> users = new HashMap<>();
        boolean encrypt = false;
        for (String arg : args) {
            if (arg.equals("--encrypt")) {
                encrypt = true;
            } else if (arg.contains(":")) {
                users.put(arg.substring(0, arg.indexOf(':')), arg.substring(arg.indexOf(':') + 1));
            } else {
                port = Integer.parseInt(arg);
            }
        }
        StandInServer server = new StandInServer(port, users, encrypt);
        System.out.println("Stand-in server listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Statement handles held for the connected clients. */
    public int openHandles() {
        int n = 0;
        for (Session s : sessions) {
            n += s.handles.size();
        }
        return n;
    }

    public void close() throws IOException {
        listener.close();
        for (Session s : sessions) {
            s.closeQuietly();
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Session s = new Session(listener.accept());
                sessions.add(s);
                Thread t = new Thread(s::run, "stand-in session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** One H2 database per catalog path, created with the domains on first use. */
    private synchronized String databaseUrl(String catalog) throws SQLException {
        String url = databases.get(catalog);
        if (url == null) {
            // Tables live in an in-memory H2 database that DB_CLOSE_DELAY=-1 keeps only until this
            // process ends, whereas the real server keeps a catalog's tables in files on disk.
            url = "jdbc:h2:mem:" + dbPrefix + databases.size() + ";DB_CLOSE_DELAY=-1";
            try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
                st.execute("CREATE SEQUENCE AUTOINC_SEQ");
                for (String[] d : DOMAINS) {
                    st.execute("CREATE DOMAIN " + d[0] + " AS " + d[1]);
                }
                StandInMetaData.createJdbcMetaData(c);
            }
            databases.put(catalog, url);
        }
        return url;
    }

    // ------------------------------------------------------------------ wire helpers

    static int i16(byte[] b, int off) {
        return (short) ((b[off] & 0xff) | (b[off + 1] << 8));
    }

    static int i32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    static long i64(byte[] b, int off) {
        return (i32(b, off) & 0xffffffffL) | ((long) i32(b, off + 4)) << 32;
    }

    /** The text up to the first NUL (or the end), in the platform charset as the driver writes it. */
    static String cstring(byte[] b, int off, int max) {
        int end = off;
        while (end < off + max && end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off);
    }

    /** A little-endian reply body. */
    static final class Out extends ByteArrayOutputStream {
        Out u8(int v) {
            write(v);
            return this;
        }

        Out i16(int v) {
            write(v);
            write(v >> 8);
            return this;
        }

        Out i32(int v) {
            return i16(v).i16(v >> 16);
        }

        Out i64(long v) {
            return i32((int) v).i32((int) (v >>> 32));
        }

        Out f64(double v) {
            return i64(Double.doubleToRawLongBits(v));
        }

        Out bytes(byte[] b) {
            write(b, 0, b.length);
            return this;
        }

        Out lstr(String s) {
            byte[] b = s.getBytes();
            return i32(b.length).bytes(b);
        }
    }

    /** An SQL failure that goes back with its server code. */
    static final class ServerError extends Exception {
        final int code;

        ServerError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static ServerError sqlError(SQLException e) {
        return new ServerError(ERR_SQL, "State = " + e.getSQLState() + "; " + e.getMessage());
    }

    // ------------------------------------------------------------------ statement handles

    /** A server statement handle: its H2 statement, and the open cursor if any. */
    final class Handle {
        final int id;
        Statement statement;
        PreparedStatement prepared;
        boolean preparedWithCursor;
        boolean live;
        boolean collation;
        Object[] params = new Object[0];
        ResultSet rs;
        int[] types;
        int[] rawLens;
        int rowCount;
        final Set<Integer> deleted = new HashSet<>();
        final Map<Integer, Object> pending = new LinkedHashMap<>();

        Handle(int id) {
            this.id = id;
        }

        void closeCursor() throws SQLException {
            if (rs != null) {
                rs.close();
            }
            rs = null;
            deleted.clear();
            pending.clear();
        }

        void close() throws SQLException {
            closeCursor();
            if (statement != null) {
                statement.close();
            }
            if (prepared != null) {
                prepared.close();
            }
        }
    }

    // ------------------------------------------------------------------ session

    final class Session {
        private final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;
        private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stand-in worker");
            t.setDaemon(true);
            return t;
        });
        private final Object writeLock = new Object();
        final Map<Integer, Handle> handles = new HashMap<>();
        private int nextHandle = 1;
        private volatile ADSEncrypt cipher;
        private ADSEncrypt nextCipher;
        private Connection h2;
        private String collation = "ansi";
        private boolean busy;
        private long busySince;
        private volatile Statement running;
        // Dictionary handshake state.
        private byte[] certificate, password, nonce, sessionKey;
        private String user;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            this.out = new BufferedOutputStream(socket.getOutputStream());
        }

        void run() {
            try {
                while (true) {
                    int length = Integer.reverseBytes(in.readInt());
                    int type = Integer.reverseBytes(in.readInt());
                    byte[] body = new byte[length - 8];
                    in.readFully(body);
                    if (type == PROGRESS_REQUEST) {
                        progress();
                    } else if (type == CANCEL_REQUEST) {
                        cancel();
                    } else {
                        crypt(body);
                        synchronized (writeLock) {
                            busy = true;
                            busySince = System.currentTimeMillis();
                        }
                        worker.submit(() -> handle(type, body));
                    }
                }
            } catch (EOFException e) {
                // the client half-closed
            } catch (IOException e) {
                // dropped
            } finally {
                worker.shutdown();
                try {
                    worker.awaitTermination(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                closeQuietly();
                sessions.remove(this);
            }
        }

        void closeQuietly() {
            try {
                for (Handle h : handles.values()) {
                    h.close();
                }
                handles.clear();
                if (h2 != null) {
                    h2.close();
                }
            } catch (SQLException e) {
                // closing anyway
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }

        /** The stream cipher, once on, runs over every body in wire order, both ways. */
        private void crypt(byte[] body) {
            if (cipher != null) {
                synchronized (cipher) {
                    cipher.encryptGuts(body, 0, body.length);
                }
            }
        }

        private void send(int type, byte[] body) {
            crypt(body);
            if (nextCipher != null) {
                // Set before the reply leaves, so that the next request is read with it.
                cipher = nextCipher;
                nextCipher = null;
            }
            synchronized (writeLock) {
                busy = false;
                try {
                    out.write(new Out().i32(body.length + 8).i32(type).toByteArray());
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    closeQuietly();
                }
            }
        }

        /** At most one answer to each progress request, and only while a request runs. */
        private void progress() throws IOException {
            synchronized (writeLock) {
                if (busy) {
                    double seconds = (System.currentTimeMillis() - busySince) / 1000.0;
                    out.write(new Out().i32(20).i32(PROGRESS_RESPONSE).f64(seconds).i32(100).toByteArray());
                    out.flush();
                }
            }
        }

        private void cancel() {
            Statement st = running;
            if (st != null) {
                try {
                    st.cancel();
                } catch (SQLException e) {
                    // nothing runs any more
                }
            }
        }

        private void handle(int type, byte[] body) {
            try {
                if (type == LOGIN_REQUEST) {
                    send(LOGIN_ACK, login(body));
                    return;
                }
                switch (body[0]) {
                    case 93:
                        send(RESPONSE, authenticate(body));
                        break;
                    case 99:
                        send(RESPONSE, thinConnection(body));
                        break;
                    case 80:
                        send(RESPONSE, sql(body));
                        break;
                    case 100:
                        send(RESPONSE, cursor(body));
                        break;
                    default:
                        send(RESPONSE, new Out().i32(ERR_SQL).toByteArray());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                closeQuietly();
            }
        }

        // ---------------------------------------------------------- login and handshake

        private byte[] login(byte[] body) {
            byte[] key = Arrays.copyOfRange(body, 349, 349 + cstring(body, 349, 16).getBytes().length);
            byte[] catalogBytes = Arrays.copyOfRange(body, 19, 275);
            ADSEncrypt.decryptKey(catalogBytes, 0, catalogBytes.length, key);
            String catalog = cstring(catalogBytes, 0, catalogBytes.length);
            byte[] block = Arrays.copyOfRange(body, 276, 349);
            ADSEncrypt.decryptKey(block, 0, block.length, key);
            user = cstring(block, 0, 51);
            certificate = Arrays.copyOfRange(block, 51, 71);

            String path = catalog.replaceAll("[\\\\/]+$", "").toLowerCase(Locale.ROOT);
            boolean dictionary = path.endsWith(".add");
            try {
                h2 = DriverManager.getConnection(databaseUrl(path));
                try (PreparedStatement ps = h2.prepareStatement("SET @ADS_USER = ?")) {
                    ps.setString(1, user);
                    ps.execute();
                }
            } catch (SQLException e) {
                return new Out().i32(ERR_LOGIN).toByteArray();
            }
            Out reply = new Out().i32(0).i16(0x0300).i16(version).i16(subVersion).i16(dictionary ? 3 : 1)
                    .u8(2).u8(0).i32(0);
            if (dictionary) {
                reply.bytes(handshakeBlock());
            }
            return reply.toByteArray();
        }

        /** The 60-byte block R that starts the op-93 handshake (PROTOCOL.md section 5). */
        private byte[] handshakeBlock() {
            String pwd = users.getOrDefault(user, "");
            if (pwd.length() > 20) {
                pwd = pwd.substring(0, 20);
            }
            password = pwd.getBytes();
            nonce = new byte[20];
            sessionKey = new byte[20];
            random.nextBytes(nonce);
            random.nextBytes(sessionKey);
            byte[] c1 = plus(certificate, 1);
            byte[] xs = sessionKey.clone();
            byte[] xc = nonce.clone();
            if (password.length > 0) {
                ADSEncrypt.encryptKey(xs, 0, 20, password);
                ADSEncrypt.encryptKey(xc, 0, 20, passwordKey());
            } else {
                ADSEncrypt.encryptKey(xs, 0, 20, null);
            }
            byte[] r = new Out().bytes(c1).bytes(xc).bytes(xs).toByteArray();
            ADSEncrypt.encryptKey(r, 0, r.length, c1);
            return r;
        }

        private byte[] passwordKey() {
            byte[] k = password.clone();
            ADSEncrypt.encryptKey(k, 0, k.length, sessionKey);
            return k;
        }

        private byte[] plus(byte[] b, int n) {
            byte[] r = b.clone();
            for (int i = 0; i < r.length; i++) {
                r[i] += n;
            }
            return r;
        }

        private byte[] authenticate(byte[] body) {
            byte[] e = Arrays.copyOfRange(body, 18, 62);
            boolean withPassword = password.length > 0;
            ADSEncrypt.decryptKey(e, 0, e.length, withPassword ? passwordKey() : plus(nonce, 1));
            if (!users.containsKey(user) || !Arrays.equals(Arrays.copyOfRange(e, 4, 24), plus(nonce, 1))
                    || !Arrays.equals(Arrays.copyOfRange(e, 24, 44), sessionKey)) {
                return new Out().i32(ERR_LOGIN).lstr("The user name or password is not valid.").toByteArray();
            }
            int level = encrypt ? 2 : 1;
            byte[] b = new Out().i32(0).u8(level).bytes(plus(nonce, 2)).toByteArray();
            ADSEncrypt.encryptKey(b, 0, b.length, withPassword ? passwordKey() : plus(nonce, 2));
            byte[] reply = new Out().i32(0).bytes(b).toByteArray();
            if (level == 2) {
                // This reply goes out in clear; the cipher starts with the next request.
                nextCipher = new ADSEncrypt(sessionKey);
            }
            return reply;
        }

        // ---------------------------------------------------------- op 99

        private byte[] thinConnection(byte[] body) {
            try {
                switch (i16(body, 3)) {
                    case 1:
                    case 3:
                        h2.setAutoCommit(true);
                        break;
                    case 2:
                        h2.setAutoCommit(false);
                        break;
                    case 4:
                        h2.commit();
                        break;
                    case 5:
                        h2.rollback();
                        break;
                    default:
                        return new Out().i32(ERR_SQL).toByteArray();
                }
                return new Out().i32(0).toByteArray();
            } catch (SQLException e) {
                return new Out().i32(ERR_SQL).toByteArray();
            }
        }

        // ---------------------------------------------------------- op 80

        private byte[] sql(byte[] body) {
            int exec = body[3];
            int queryNumber = i32(body, 4);
            Handle h = handles.get(queryNumber);
            try {
                switch (exec) {
                    case 2:
                        if (h != null) {
                            handles.remove(queryNumber).close();
                        }
                        return new Out().i32(0).u8(0).i32(queryNumber).toByteArray();
                    case 5:
                        return prepare(body);
                    case 0:
                        bindParameters(h, body);
                        return new Out().i32(0).u8(5).i32(h.id).toByteArray();
                    case 1:
                        if (h != null && (h.prepared != null || h.collation)) {
                            bindParameters(h, body);
                            return executePrepared(h);
                        }
                        Handle target = h == null ? newHandle() : h;
                        try {
                            return executeText(target, cstring(body, 30, body.length), body);
                        } catch (ServerError e) {
                            if (h == null) {
                                handles.remove(target.id);
                            }
                            throw e;
                        }
                    default:
                        throw new ServerError(ERR_SQL, "Unknown SQL operation " + exec);
                }
            } catch (SQLException e) {
                return sqlReply(h, sqlError(e));
            } catch (ServerError e) {
                return sqlReply(h, e);
            }
        }

        private byte[] sqlReply(Handle h, ServerError e) {
            return new Out().i32(e.code).u8(0).i32(h != null ? h.id : 0).u8(4).lstr(e.getMessage()).toByteArray();
        }

        private Handle newHandle() {
            Handle h = new Handle(nextHandle++);
            handles.put(h.id, h);
            return h;
        }

        /** The SQL that H2 runs for the given text; the server's User is the login's user. */
        private String translate(String sql) {
            Matcher m = EXECUTE_PROCEDURE.matcher(sql);
            if (m.matches()) {
                return "CALL " + m.group(1) + "(" + m.group(2) + ")";
            }
            return sql.replaceAll("(?i)\\bUser(?=\\s+As\\s+getUserName\\b)", "@ADS_USER");
        }

        private boolean isCollation(String sql) {
            return sql.trim().toUpperCase(Locale.ROOT).startsWith("SET ::CONN.COLLATION");
        }

        private byte[] executeText(Handle h, String sql, byte[] body) throws ServerError {
            try {
                h.closeCursor();
                if (h.statement != null) {
                    h.statement.close();
                }
                boolean readOnly = (i16(body, 14) & 1) != 0;
                h.statement = h2.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                        readOnly ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
                h.statement.setMaxRows(Math.max(0, i32(body, 26)));
                Matcher m = EXECUTE_PROCEDURE.matcher(sql);
                if (m.matches() && m.group(1).toLowerCase(Locale.ROOT).startsWith("sp_")) {
                    return openCursor(h, StandInMetaData.call(h2, m.group(1), m.group(2)), false, true);
                }
                running = h.statement;
                boolean query;
                try {
                    query = h.statement.execute(translate(sql), Statement.RETURN_GENERATED_KEYS);
                } finally {
                    running = null;
                }
                if (query) {
                    ResultSet rs = h.statement.getResultSet();
                    return openCursor(h, rs, !readOnly && rs.getConcurrency() == ResultSet.CONCUR_UPDATABLE, true);
                }
                return updateCount(h, h.statement);
            } catch (SQLException e) {
                throw sqlError(e);
            }
        }

        private byte[] updateCount(Handle h, Statement st) throws SQLException {
            int autoinc = 0;
            try (ResultSet keys = st.getGeneratedKeys()) {
                if (keys.next() && keys.getObject(1) instanceof Number) {
                    autoinc = keys.getInt(1);
                }
            }
            return new Out().i32(0).u8(6).i32(h.id).u8(2).i32(Math.max(0, st.getUpdateCount())).i32(autoinc)
                    .toByteArray();
        }

        private byte[] prepare(byte[] body) throws ServerError {
            String sql = cstring(body, 30, body.length);
            Handle h = newHandle();
            try {
                int params = countParameters(sql);
                if (isCollation(sql)) {
                    h.collation = true;
                    h.params = new Object[params];
                    return new Out().i32(0).u8(9).i32(h.id).u8(3).i16(params).toByteArray();
                }
                boolean readOnly = (i16(body, 14) & 1) != 0;
                String h2sql = translate(sql);
                h.prepared = h2.prepareStatement(h2sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                        readOnly ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
                ResultSetMetaData md = h.prepared.getMetaData();
                h.params = new Object[h.prepared.getParameterMetaData().getParameterCount()];
                if (md == null) {
                    h.prepared.close();
                    h.prepared = h2.prepareStatement(h2sql, Statement.RETURN_GENERATED_KEYS);
                    return new Out().i32(0).u8(9).i32(h.id).u8(3).i16(h.params.length).toByteArray();
                }
                h.preparedWithCursor = true;
                Out reply = new Out().i32(0).u8(10).i32(h.id).u8(3).i16(h.params.length);
                describe(h, md, !readOnly && keyed(md), reply);
                return reply.toByteArray();
            } catch (SQLException e) {
                handles.remove(h.id);
                throw sqlError(e);
            }
        }

        private int countParameters(String sql) {
            int n = 0;
            boolean quoted = false;
            for (char c : sql.toCharArray()) {
                if (c == '\'') {
                    quoted = !quoted;
                } else if (c == '?' && !quoted) {
                    n++;
                }
            }
            return n;
        }

        /** Whether the columns come from one table and hold all of its primary key. */
        private boolean keyed(ResultSetMetaData md) throws SQLException {
            String table = md.getTableName(1);
            String schema = md.getSchemaName(1);
            Set<String> columns = new HashSet<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                if (table == null || table.isEmpty() || !table.equals(md.getTableName(i))) {
                    return false;
                }
                columns.add(md.getColumnName(i));
            }
            boolean any = false;
            try (ResultSet pk = h2.getMetaData().getPrimaryKeys(null, schema, table)) {
                while (pk.next()) {
                    any = true;
                    if (!columns.contains(pk.getString("COLUMN_NAME"))) {
                        return false;
                    }
                }
            }
            return any;
        }

        private byte[] executePrepared(Handle h) throws ServerError {
            try {
                h.closeCursor();
                if (h.collation) {
                    collation = String.valueOf(h.params[0]);
                    return new Out().i32(0).u8(7).i32(h.id).toByteArray();
                }
                for (int i = 0; i < h.params.length; i++) {
                    h.prepared.setObject(i + 1, h.params[i]);
                }
                running = h.prepared;
                boolean query;
                try {
                    query = h.prepared.execute();
                } finally {
                    running = null;
                }
                if (query) {
                    ResultSet rs = h.prepared.getResultSet();
                    boolean live = h.preparedWithCursor ? h.live : rs.getConcurrency() == ResultSet.CONCUR_UPDATABLE;
                    return openCursor(h, rs, live, !h.preparedWithCursor);
                }
                return updateCount(h, h.prepared);
            } catch (SQLException e) {
                throw sqlError(e);
            }
        }

        /** Decodes the parameter specs and data of one pass (PROTOCOL.md section 7.1). */
        private void bindParameters(Handle h, byte[] body) throws ServerError {
            if (h == null) {
                throw new ServerError(ERR_SQL, "The statement handle is not valid.");
            }
            if ((body[13] & 0x20) != 0) {
                Arrays.fill(h.params, null);
            }
            int count = i16(body, 11);
            int spec = 31;
            int data = spec + 13 * count;
            for (int p = 0; p < count; p++, spec += 13) {
                int tag = i16(body, spec);
                int type = body[spec + 2];
                int length = i32(body, spec + 3);
                if (tag < 1 || tag > h.params.length) {
                    throw new ServerError(ERR_SQL, "Parameter " + tag + " is not in the statement.");
                }
                h.params[tag - 1] = type == 0 ? null : decode(type, body, data, length, true);
                data += length;
            }
        }

        // ---------------------------------------------------------- cursors

        /** Describes the result (the cursor struct) unless the prepare reply already did. */
        private byte[] openCursor(Handle h, ResultSet rs, boolean live, boolean describe) throws SQLException {
            h.rs = rs;
            rs.last();
            h.rowCount = rs.getRow();
            Out reply = new Out().i32(0).u8(live ? 1 : 2).i32(h.id);
            if (describe) {
                describe(h, rs.getMetaData(), live, reply);
            }
            return reply.toByteArray();
        }

        private void describe(Handle h, ResultSetMetaData md, boolean live, Out reply) throws SQLException {
            int n = md.getColumnCount();
            h.live = live;
            h.types = new int[n];
            h.rawLens = new int[n];
            reply.u8(1).i16(live ? 0x1d : 0).i16(n);
            for (int i = 1; i <= n; i++) {
                int type = serverType(md, i);
                int rawLen = (int) Math.min(Short.MAX_VALUE, Math.max(0, md.getPrecision(i)));
                int decimals = md.getScale(i);
                if (type == NUMERIC) {
                    rawLen = Math.min(Short.MAX_VALUE, rawLen + 2);
                }
                h.types[i - 1] = type;
                h.rawLens[i - 1] = rawLen;
                byte[] name = md.getColumnLabel(i).getBytes();
                reply.i16(type).i16(rawLen).i16(decimals).u8(live ? 7 : 1).i16(name.length).bytes(name);
            }
        }

        private int serverType(ResultSetMetaData md, int i) throws SQLException {
            String table = md.getTableName(i);
            if (table != null && !table.isEmpty()) {
                try (PreparedStatement ps = h2.prepareStatement("SELECT DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                        + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
                    ps.setString(1, md.getSchemaName(i));
                    ps.setString(2, table);
                    ps.setString(3, md.getColumnName(i));
                    try (ResultSet d = ps.executeQuery()) {
                        if (d.next() && d.getString(1) != null && DOMAIN_TYPES.containsKey(d.getString(1))) {
                            return DOMAIN_TYPES.get(d.getString(1));
                        }
                    }
                }
            }
            switch (md.getColumnType(i)) {
                case Types.BOOLEAN:
                case Types.BIT:
                    return LOGICAL;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    return NUMERIC;
                case Types.BIGINT:
                    return LONGLONG;
                case Types.DATE:
                    return DATE;
                case Types.CHAR:
                case Types.NCHAR:
                    return STRING;
                case Types.CLOB:
                case Types.NCLOB:
                    return MEMO;
                case Types.BLOB:
                    return BINARY;
                case Types.DOUBLE:
                case Types.FLOAT:
                case Types.REAL:
                    return DOUBLE;
                case Types.INTEGER:
                    return md.isAutoIncrement(i) ? AUTOINC : INTEGER;
                case Types.SMALLINT:
                case Types.TINYINT:
                    return SHORTINT;
                case Types.TIME:
                case Types.TIME_WITH_TIMEZONE:
                    return TIME;
                case Types.TIMESTAMP:
                case Types.TIMESTAMP_WITH_TIMEZONE:
                    return TIMESTAMP;
                case Types.BINARY:
                    return RAW;
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                    return VARBINARY_FOX;
                default:
                    // Text that no table column holds (an expression, metadata) comes inline.
                    return table == null || table.isEmpty() ? VARCHAR_FOX : VARCHAR;
            }
        }

        private byte[] cursor(byte[] body) {
            int sub = i16(body, 3);
            Handle h = handles.get(i32(body, 5));
            int row = i32(body, 9);
            int dir = i16(body, 13);
            int count = i16(body, 15);
            try {
                if (h == null || h.rs == null) {
                    if (sub == 6) {
                        return new Out().i32(0).i32(0).i32(0).toByteArray();
                    }
                    throw new ServerError(ERR_SQL, "The cursor is not open.");
                }
                switch (sub) {
                    case 1:
                        return gotoRows(h, row, dir, count);
                    case 2:
                        return getData(h, row, count, i64(body, 18), i64(body, 26));
                    case 3:
                    case 5:
                        return post(h, sub == 3, row, dir, count, body);
                    case 4:
                        h.rs.absolute(row);
                        h.rs.deleteRow();
                        h.deleted.add(row);
                        return new Out().i32(0).i32(0).i32(1).toByteArray();
                    case 6:
                        h.closeCursor();
                        return new Out().i32(0).i32(0).i32(0).toByteArray();
                    default:
                        throw new ServerError(ERR_SQL, "Unknown cursor operation " + sub);
                }
            } catch (SQLException e) {
                return cursorError(sqlError(e));
            } catch (ServerError e) {
                return cursorError(e);
            }
        }

        private byte[] cursorError(ServerError e) {
            byte[] text = e.getMessage().getBytes();
            return new Out().i32(e.code).i32(text.length).bytes(text).toByteArray();
        }

        /** A block of consecutive rows for GOTO (PROTOCOL.md section 8). */
        private byte[] gotoRows(Handle h, int row, int dir, int count) throws SQLException, ServerError {
            int total = h.rowCount;
            int first;
            int last;
            if (row == 0) {
                first = 1;
                last = Math.min(total, count);
            } else if (row == -1) {
                last = total;
                first = Math.max(1, total - count + 1);
            } else if (row < 1 || row > total) {
                first = 1;
                last = 0;
            } else if (dir == 2) {
                last = row;
                first = Math.max(1, row - count + 1);
            } else {
                first = row;
                last = Math.min(total, row + count - 1);
            }
            if (last < first) {
                return new Out().i32(0).i32(0).i32(0).toByteArray();
            }
            Out reply = new Out().i32(0).i32(last - first + 1).i32(first);
            for (int r = first; r <= last; r++) {
                int flags = r == total ? 2 : 0;
                if (!h.deleted.contains(r)) {
                    h.rs.absolute(r);
                    if (h.live) {
                        h.rs.refreshRow();
                    }
                }
                if (h.deleted.contains(r)) {
                    reply.u8(flags | 1);
                    continue;
                }
                reply.u8(flags);
                for (int c = 0; c < h.types.length; c++) {
                    encode(h, c, reply);
                }
            }
            return reply.toByteArray();
        }

        /** One column value of the current row, as the ADSColumn classes read it (section 9). */
        private void encode(Handle h, int c, Out out) throws SQLException, ServerError {
            ResultSet rs = h.rs;
            int col = c + 1;
            Object value = rs.getObject(col);
            if (value == null) {
                out.u8(1);
                return;
            }
            out.u8(0);
            switch (h.types[c]) {
                case LOGICAL:
                    out.u8(rs.getBoolean(col) ? 1 : 0);
                    break;
                case NUMERIC:
                    out.lstr(rs.getBigDecimal(col).toPlainString());
                    break;
                case DATE:
                case COMPACTDATE:
                    out.bytes(rs.getObject(col, LocalDate.class).toString().getBytes());
                    break;
                case STRING:
                case CISTRING:
                case VARCHAR_FOX:
                    out.lstr(rs.getString(col));
                    break;
                case MEMO:
                case VARCHAR:
                case BINARY:
                case IMAGE:
                    out.i32(longValue(h, c).length);
                    break;
                case DOUBLE:
                case CURDOUBLE:
                    out.f64(rs.getDouble(col));
                    break;
                case INTEGER:
                    out.i32(rs.getInt(col));
                    break;
                case SHORTINT:
                    out.i16(rs.getShort(col));
                    break;
                case TIME:
                    out.i32((int) (rs.getObject(col, LocalTime.class).toNanoOfDay() / 1000000));
                    break;
                case TIMESTAMP:
                case MODTIME:
                    LocalDateTime ts = rs.getObject(col, LocalDateTime.class);
                    out.i32((int) (ts.toLocalTime().toNanoOfDay() / 1000000));
                    out.bytes(ts.toLocalDate().toString().getBytes());
                    break;
                case AUTOINC:
                    out.i32((int) rs.getLong(col));
                    break;
                case RAW:
                    out.bytes(Arrays.copyOf(rs.getBytes(col), h.rawLens[c]));
                    break;
                case VARBINARY_FOX:
                    byte[] b = rs.getBytes(col);
                    out.i32(b.length).bytes(b);
                    break;
                case MONEY:
                    out.i64(rs.getBigDecimal(col).movePointRight(4).longValue());
                    break;
                case LONGLONG:
                case ROWVERSION:
                    out.i64(rs.getLong(col));
                    break;
                default:
                    throw new ServerError(ERR_SQL, "No encoding for type " + h.types[c]);
            }
        }

        /** The bytes of a memo, binary or image value, as GET_DATA serves them. */
        private byte[] longValue(Handle h, int c) throws SQLException {
            if (h.types[c] == MEMO || h.types[c] == VARCHAR) {
                String s = h.rs.getString(c + 1);
                return s == null ? new byte[0] : s.getBytes();
            }
            byte[] b = h.rs.getBytes(c + 1);
            return b == null ? new byte[0] : b;
        }

        private byte[] getData(Handle h, int row, int column, long offset, long length) throws SQLException {
            h.rs.absolute(row);
            byte[] value = longValue(h, column - 1);
            int n = (int) Math.max(0, Math.min(length, value.length - offset));
            byte[] part = Arrays.copyOfRange(value, (int) offset, (int) offset + n);
            return new Out().i32(0).i32(n).i32(0).bytes(part).toByteArray();
        }

        /** INSERT and UPDATE: the column records of one batch, applied on the final one. */
        private byte[] post(Handle h, boolean insert, int row, int flags, int count, byte[] body)
                throws SQLException, ServerError {
            int p = 18;
            for (int i = 0; i < count; i++) {
                int c = i16(body, p);
                int length = i32(body, p + 2);
                p += 6;
                h.pending.put(c, length == 0 ? null : decode(h.types[c], body, p, length, false));
                p += length;
            }
            if ((flags & 8) != 0) {
                ResultSet rs = h.rs;
                if (insert) {
                    rs.moveToInsertRow();
                } else {
                    rs.absolute(row);
                }
                for (Map.Entry<Integer, Object> e : h.pending.entrySet()) {
                    rs.updateObject(e.getKey() + 1, e.getValue());
                }
                h.pending.clear();
                if (insert) {
                    rs.insertRow();
                    rs.moveToCurrentRow();
                } else {
                    rs.updateRow();
                }
            }
            return new Out().i32(0).i32(0).i32(0).toByteArray();
        }

        /**
         * A parameter (param true) or update value sent by the driver, as a Java value for H2.
         * Strings carry a NUL in parameters only.
         */
        private Object decode(int type, byte[] b, int off, int length, boolean param) throws ServerError {
            switch (type) {
                case LOGICAL:
                    return b[off] != 0;
                case DATE:
                    return java.sql.Date.valueOf(new String(b, off, 10));
                case NUMERIC:
                case STRING:
                case CISTRING:
                case VARCHAR_FOX:
                case MEMO:
                case VARCHAR:
                    return new String(b, off, param ? length - 1 : length);
                case DOUBLE:
                case CURDOUBLE:
                    return Double.longBitsToDouble(i64(b, off));
                case INTEGER:
                    return i32(b, off);
                case SHORTINT:
                    return (short) i16(b, off);
                case TIME:
                    return java.sql.Time.valueOf(LocalTime.ofNanoOfDay(i32(b, off) * 1000000L));
                case TIMESTAMP:
                case MODTIME:
                    return java.sql.Timestamp.valueOf(new String(b, off, length));
                case BINARY:
                case IMAGE:
                case RAW:
                case VARBINARY_FOX:
                    return Arrays.copyOfRange(b, off, off + length);
                case LONGLONG:
                case ROWVERSION:
                    return i64(b, off);
                case MONEY:
                    return BigDecimal.valueOf(i64(b, off), 4);
                default:
                    throw new ServerError(ERR_SQL, "Type " + type + " cannot be written.");
            }
        }
    }
}

/*
 * Frames request/response exchanges with a database server over one socket and runs a two-stage
 * login when the object is built. An exchange has a fixed order: beginRequest writes an 8-byte
 * header holding the total length and the type, the caller writes exactly the declared payload
 * through the write helpers, readResponse flushes and waits in readResponseLoop for a data packet,
 * and the caller reads exactly that packet through the read helpers. The counters
 * requestLength/bytesWritten and responseLength/bytesRead are shared by these methods and checked
 * at each boundary; on a mismatch resetState clears them and drains pending input. Every
 * multi-byte value on the wire is little-endian. While waiting, one-second read timeouts give the
 * loop a chance to send cancel or progress packets.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.sql.SQLException;

/**
 * One instance owns one socket and one set of shared counters, so the calls of one exchange must
 * finish before the next beginRequest.
 */
public final class ProtocolSession
{
	/**
	 * Minimum server version checked in sendLogin: a lower major, or this major with a minor below
	 * the next constant, makes the login fail.
	 */
	private static final int MIN_SERVER_MAJOR_VERSION    = 0x0300;
	private static final int MIN_SERVER_MINOR_VERSION    = 0x0624;
	private static final int STATUS_OK_FLAG              = 0x02;
	private static final int STATUS_WARN_FLAG            = 0x04;
	private static final int CLIENT_VERSION              = 80;
	/**
	 * protocolState moves READY, then SENDING in beginRequest, WAITING in readResponse, RECEIVING
	 * once a data packet header arrives, and back to READY when readFullyAt has consumed the whole
	 * packet or resetState runs.
	 */
	private static final int STATE_READY                 = 0x01;
	private static final int STATE_SENDING               = 0x02;
	private static final int STATE_WAITING               = 0x03;
	private static final int STATE_RECEIVING             = 0x04;
	static final byte TAG_PREFIX                = (byte)80;
	static final byte LOGIN_STAGE_TOKEN         = (byte)93;
	static final byte CMD_DISCONNECT            = (byte)99;
	static final byte CMD_PING                  = (byte)100;
	static final short OP_TC_AUTO_COMMIT_ON     = 0x01;
	static final short OP_TC_AUTO_COMMIT_OFF    = 0x02;
	static final short OP_TC_NO_TRANSACTION     = 0x03;
	static final short OP_TC_COMMIT_TRANSACTION = 0x04;
	static final short OP_TC_ROLLBACK_TRANSACTION = 0x05;
	static final short RESULT_SET_OP_GOTO       = 0x01;
	static final short RESULT_SET_OP_GET_DATA   = 0x02;
	static final short RESULT_SET_OP_INSERT     = 0x03;
	static final short RESULT_SET_OP_DELETE     = 0x04;
	static final short RESULT_SET_OP_UPDATE     = 0x05;
	static final short RESULT_SET_OP_CLOSE      = 0x06;
	static final short OPT_TC_FETCH_FORWARD     = 0x01;
	static final short OPT_TC_FETCH_BACKWARD    = 0x02;
	static final short OPT_TC_POST_CONTINUED    = 0x04;
	static final short OPT_TC_POST_FINAL_PACKET = 0x08;
	static final byte SQL_OP_NONE               = 0;
	static final byte SQL_OP_EXECUTE            = 1;
	static final byte SQL_OP_FREE_STATEMENT     = 2;
	static final byte SQL_GET_LAST_ERROR        = 4;
	static final byte SQL_OP_PREPARE_NOW        = 5;
	static final int NO_QUERY_NUMBER            = 0;
	static final int SQL_OPT_LOCK_COMPATIBLE    = 1;
	static final int SQL_OPT_CHAR_OEM           = 2;
	static final int SQL_OPT_CHECK_RIGHTS       = 4;
	static final int SQL_OPT_CONSTRAINT         = 8;
	static final int SQL_OPT_THIN_CLIENT        = 16;
	static final int SQL_CLEAR_PARAMS           = 32;
	static final int SQL_OPT_SELECT_FIELD_READ  = 64;
	static final int SQL_OPT_NO_PARTIAL_PARAM   = 128;
	static final int SQL_OPT_TC_READ_ONLY       = 0x01;
	static final int SQL_OPT_TC_FORWARD_ONLY    = 0x02;
	/**
	 * The same value is the header type of an ordinary request and the packet type that
	 * readResponseLoop accepts as the final data packet.
	 */
	private static final int REQUEST_SEND                = 53;
	private static final int AUTH_DIGEST_LENGTH          = 20;
	private static final int RESPONSE_DATA               = 53;
	private static final int RESPONSE_LOGIN_ACK          = 35;
	/**
	 * Progress and cancel requests go out from readResponseLoop on idle timeouts; progress packets
	 * from the server are consumed by readProgress.
	 */
	private static final int REQUEST_PROGRESS            = 118;
	private static final int RESPONSE_PROGRESS           = 171;
	private static final int REQUEST_CANCEL              = 188;
	private static final int REQUEST_KEEPALIVE           = 205;
	static final int PROTOCOL_VERSION                     = 18;
	/**
	 * Socket timeout used only while waiting for the first bytes of a packet; each expiry is a
	 * point where cancel or progress can be sent.
	 */
	private static final int READ_TIMEOUT_MILLIS          = 1000;
	private static final int DEFAULT_STRING_LIMIT         = 11;
	/**
	 * Width of the catalog slot in the login record; the catalog plus a separator and a terminator
	 * must fit in it.
	 */
	private static final int MAX_CATALOG_LENGTH           = 256;
	private static final int HEADER_LENGTH_LIMIT          = 50;
	/**
	 * The OS user name is cut to 15 bytes so that it and its zero terminator fit the 16-byte slot
	 * at the end of the login record.
	 */
	private static final int MAX_USER_NAME_LENGTH         = 15;
	private static final int ADS_FORCE_USERCOUNT_INC      = 1;
	private static final int ADS_STORED_PROC_LOGIN        = 2;
	private static final int ADS_ALWAYS_COMPRESS          = 4;
	private static final int ADS_NEVER_COMPRESS           = 8;
	private static final int LOGIN_FIELD_LENGTH           = 12;
	/**
	 * ORed into the index option on every login.
	 */
	private static final int ADS_THIN_CLIENT              = 16;
	/**
	 * Bits of the server flags short in the login reply: one says the server type byte is valid,
	 * the other turns on the second verification stage.
	 */
	private static final int CONNECT_RETURN_SERVERTYPE    = 1;
	private static final int CONNECT_RETURN_DICTIONARY    = 2;
	/**
	 * When the encryption type returned in the second stage equals this, the server seed becomes
	 * the socket's encryption key.
	 */
	private static final byte ENCRYPT_DICTIONARY_COMMUNICATION = 2;
	static final int SIZEOF_BYTE                          = 1;
	static final int SIZEOF_SHORT                         = 2;
	static final int SIZEOF_INT                           = 4;
	static final int SIZEOF_DOUBLE                        = 8;
	static final int SIZEOF_LONG                          = 8;
	static final int SIZEOF_MONEY                         = 8;
	private boolean closed;
	private int protocolState;
	private boolean connected;
	/**
	 * Incremented once per beginRequest.
	 */
	private int requestCount;
	private CommOutputStream outputStream;
	private CommInputStream inputStream;
	private byte encryptionType;
	private short serverType;
	private boolean dictionaryConnection;
	private String serverHost;
	private int serverPort;
	private ADSSocket socket;
	/**
	 * requestLength and bytesWritten both count the 8 header bytes, as do responseLength and
	 * bytesRead.
	 */
	private int requestLength;
	private int bytesWritten;
	private int responseLength;
	private int bytesRead;
	/**
	 * Milliseconds after which a waiting response is cancelled; 0 turns the time-based cancel off.
	 */
	private int cancelTimeoutMillis;
	private int progressPercent;
	/**
	 * Set by cancelRequest and cleared at the start of each wait in readResponseLoop.
	 */
	private boolean cancelRequested;
	/**
	 * When true, each idle timeout during a wait sends a progress request.
	 */
	private boolean requestProgress;

	boolean isDictionaryConnection() {
		return this.dictionaryConnection;
	}

	/**
	 * Connection failures map to SQLState 08001 and stream failures to 08S01; if the login throws,
	 * the socket is closed before the error is rethrown.
	 */
	ProtocolSession(final String host, final int port, final String catalog, final String userName, final String password, final boolean readOnly, final boolean forwardOnly, final int connectOptions, final int connectFlags, final int indexOption) throws SQLException {
		this.progressPercent = 0;
		this.cancelRequested = false;
		try {
			this.socket = new ADSSocket(host, port);
		} catch (IOException error) {
			throw new ADSException(error.getMessage(), "08001", ADSException.AE_SOCKET_EXCEPTION);
		}
		try {
			// The casts require the socket's streams to be the comm stream types, whose encryption
			// switches every exchange uses.
			this.outputStream = (CommOutputStream)this.socket.getOutputStream();
			this.inputStream = (CommInputStream)this.socket.getInputStream();
		} catch (IOException error) {
			throw new ADSException(error.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
		this.requestLength = 0;
		this.bytesWritten = 0;
		this.responseLength = 0;
		this.bytesRead = 0;
		this.cancelTimeoutMillis = 0;
		this.requestCount = 0;
		this.protocolState = STATE_READY; // Ready
		this.closed = false;
		this.connected = false;
		this.serverHost = new String(host);
		this.serverPort = port;
		try {
			// Login runs with the counters at zero and the state READY, which the beginRequest
			// checks need.
			this.sendLogin(catalog, userName, password, readOnly, forwardOnly, connectOptions, connectFlags, indexOption);
		} catch (SQLException error) {
			this.closeSocket();
			throw error;
		}
	}

	/**
	 * Builds "host:port", for example host "db1" and port 1234 give "db1:1234".
	 */
	String getServerAddress() {
		return new StringBuffer().append(this.serverHost).append(":").append(Integer.toString(this.serverPort)).toString();
	}

	/**
	 * The reference is cleared only when close succeeds.
	 */
	void closeSocket() throws SQLException {
		try {
			this.socket.close();
		} catch (IOException error) {
			throw new ADSException(error.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
		this.socket = null;
	}

	/**
	 * Uses the ordinary request type with no time-based cancel.
	 */
	void beginRequest(final int length) throws SQLException {
		this.beginRequest(REQUEST_SEND, length, 0);
	}

	/**
	 * cancelTimeout is in milliseconds and is measured from the start of the wait in
	 * readResponseLoop.
	 */
	void beginRequest(final int length, final int cancelTimeout) throws SQLException {
		this.beginRequest(REQUEST_SEND, length, cancelTimeout);
	}

	private void beginRequest(final int requestType, final int length, final int cancelTimeout) throws SQLException {
		// Encryption is off for both streams so that leftover input is checked raw and the 8-byte
		// header goes out in clear; output encryption is switched back on only after the header.
		this.inputStream.disableEncryption();
		this.outputStream.disableEncryption();
		// The previous response must have been read to its end, or its leftover bytes would be
		// parsed as the next packet.
		if (this.responseLength != this.bytesRead) {
			this.resetState();
			throw new ADSException("Client did not read all data sent by server.", null, ADSException.AE_INCORRECT_RECV_AMOUNT);
		}
		try {
			// Extra input is tolerated only when it is exactly one trailing progress packet.
			if (this.inputStream.available() > 0 && !this.checkTrailingPacket()) {
				this.resetState();
				throw new ADSException("Server sent too much data.", null, ADSException.AE_INCORRECT_RECV_AMOUNT);
			}
		} catch (IOException error) {
			throw new ADSException(error.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
		// length is the payload size only and must be at least 1.
		if (length <= 0) {
			throw new ADSException("Invalid length sent to SendInit", null, ADSException.AE_INTERNAL_ERROR);
		}
		// The header's 4-byte length and 4-byte type count toward the total: payload 62 gives
		// requestLength 70, bytesWritten reaches 8 after the two writeInt calls, and the caller
		// must write the remaining 62.
		this.requestLength = 8 + length;
		this.bytesWritten = 0;
		this.cancelTimeoutMillis = cancelTimeout;
		// No timeout while sending.
		this.setReadTimeout(0);
		this.protocolState = STATE_SENDING; // SendInit
		this.writeInt(this.requestLength);
		this.writeInt(requestType);
		this.outputStream.enableEncryption();
		++this.requestCount;
	}

	/**
	 * Zero-fills until 26 bytes, header included, have been written; in verifyServer 8 header
	 * bytes, 1 byte and 1 short make 11, so 15 zero bytes follow.
	 */
	void padToHeaderLength() throws SQLException {
		if (this.bytesWritten >= 26) {
			return;
		}
		final byte[] padding = new byte[26 - this.bytesWritten];
		this.writeBytes(padding, padding.length);
	}

	/**
	 * Returns the bytes left for the caller: packet length minus 8 for the header, or minus 12
	 * when the status int is also read; a 30-byte packet with readStatus true leaves 18.
	 */
	int readResponse(final boolean readStatus) throws SQLException {
		this.inputStream.disableEncryption();
		this.outputStream.disableEncryption();
		// The whole declared request must have been written before it is flushed.
		if (this.bytesWritten != this.requestLength) {
			this.resetState();
			throw new ADSException("Invalid amount of data was sent during a protocol request", null, ADSException.AE_INCORRECT_SEND_AMOUNT);
		}
		try {
			this.outputStream.flush();
		} catch (IOException error) {
			throw new ADSException(error.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
		this.protocolState = STATE_WAITING; // ReadResponse
		this.bytesRead = 0;
		this.readResponseLoop();
		// Input encryption starts only after readResponseLoop has read the packet header in clear.
		this.inputStream.enableEncryption();
		if (!readStatus) {
			return this.responseLength - 8;
		}
		final int status = this.readInt();
		if (status == 0) {
			return this.responseLength - 12;
		}
		String message = "";
		// An error text is read only when more than 5 bytes follow the status and its length
		// prefix equals the rest of the packet exactly; with responseLength 40 the prefix must be
		// 24, otherwise the message stays empty.
		if (this.responseLength - 12 > 5) {
			final int errorTextLength = this.readInt();
			if (errorTextLength == this.responseLength - 16) {
				message = this.readStringOfLength(errorTextLength);
			}
		}
		// Draining makes the next request start clean; the status becomes the exception's error
		// code.
		this.resetState();
		throw new ADSException(message, null, status);
	}

	void setRequestProgress(final boolean value) {
		this.requestProgress = value;
	}

	/**
	 * Set by readProgress and reset to 0 at the start of every wait.
	 */
	int getProgressPercent() {
		return this.progressPercent;
	}

	/**
	 * Acts at the next one-second timeout of a wait; a cancel packet is then sent at every timeout
	 * while the flag stays set, and the loop keeps waiting for the server's reply.
	 */
	void cancelRequest() {
		this.cancelRequested = true;
	}

	/**
	 * Character count plus one, for example "abc" gives 4.
	 */
	int getStringSize(final String text) {
		return 1 + text.length();
	}

	/**
	 * bytesWritten includes the header, so the bound is the full declared request length.
	 */
	void writeBytes(final byte[] buffer, final int length) throws SQLException {
		if (this.bytesWritten + length > this.requestLength) {
			throw new ADSException("Client is sending more data than than specified.", null, ADSException.AE_INCORRECT_SEND_AMOUNT);
		}
		try {
			this.outputStream.write(buffer, 0, length);
		} catch (IOException error) {
			throw new ADSException(error.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
		this.bytesWritten += length;
	}

	/**
	 * Non-Unicode text uses the platform default charset; Unicode text uses UTF-16LE, two bytes
	 * per character in the Basic Multilingual Plane.
	 */
	static byte[] toBytes(final String text, final boolean unicode) throws SQLException {
		if (!unicode) {
			return text.getBytes();
		}
		try {
			return text.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException error) {
			throw new ADSException(error.getMessage(), null, ADSException.AE_CONVERSION_ERROR);
		}
	}

	void writeString(final String text, final boolean unicode) throws SQLException {
		final byte[] buffer = toBytes(text, unicode);
		// Non-Unicode text must encode to one byte per character; under a UTF-8 default "é"
		// becomes two bytes and is rejected.
		if (!unicode && buffer.length != text.length()) {
			throw new ADSException("Invalid character data for non-Unicode column.", null, ADSException.AE_CONVERSION_ERROR);
		}
		this.writeBytes(buffer, buffer.length);
	}

	byte[] readBytes(final int length) throws SQLException {
		final byte[] result = new byte[length];
		this.readFully(result, length);
		return result;
	}

	/**
	 * Reads a 4-byte length and then that many bytes.
	 */
	byte[] readLengthPrefixedBytes() throws SQLException {
		return this.readBytes(this.readInt());
	}

	/**
	 * Bounded by responseLength, which includes the header bytes readResponseLoop has already read
	 * through this method.
	 */
	void readFullyAt(final byte[] buffer, final int offset, final int length) throws SQLException {
		if (this.bytesRead + length > this.responseLength) {
			throw new ADSException("Server sent more data than expected.", null, ADSException.AE_INCORRECT_RECV_AMOUNT);
		}
		// The caller's timeout is saved so that the finally block can restore it after it is
		// turned off mid-read.
		final int savedTimeout = this.getReadTimeout();
		int timeout = savedTimeout;
		try {
			int index = offset;
			final int limit = index + length;
			try {
				while (index < limit) {
					// Once part of the data has arrived, wait for the rest without a timeout
					if (index > 0 && timeout > 0) {
						this.setReadTimeout(0);
						timeout = 0;
					}
					index += this.inputStream.read(buffer, index, limit - index);
				}
			} catch (InterruptedIOException error) {
				throw new ADSException(error.getMessage(), "08S01", ADSException.AE_SOCKET_TIMEOUT);
			} catch (IOException error) {
				throw new ADSException(error.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
			}
		} finally {
			if (savedTimeout != timeout) {
				this.setReadTimeout(savedTimeout);
			}
		}
		this.bytesRead += length;
		// Once the data packet is fully consumed the session is ready for the next request.
		if (this.bytesRead == this.responseLength && this.protocolState == STATE_RECEIVING) {
			this.protocolState = STATE_READY; // Ready
		}
	}

	void readFully(final byte[] buffer, final int length) throws SQLException {
		this.readFullyAt(buffer, 0, length);
	}

	void writeByte(final byte value) throws SQLException {
		final byte[] buffer = new byte[1];
		buffer[0] = value;
		this.writeBytes(buffer, 1);
	}

	byte readByte() throws SQLException {
		final byte[] buffer = this.readBytes(1);
		return buffer[0];
	}

	/**
	 * Little-endian: 70 is written as the bytes 46 00 00 00.
	 */
	void writeInt(final int value) throws SQLException {
		final byte[] buffer = new byte[4];
		writeIntLE(value, buffer, 0);
		this.writeBytes(buffer, 4);
	}

	int readInt() throws SQLException {
		final byte[] buffer = this.readBytes(4);
		return readIntLE(buffer, 0);
	}

	/**
	 * Maps a negative short into the unsigned range, for example -1 becomes 65535.
	 */
	long readUnsignedShort() throws SQLException {
		final long value = this.readShort();
		return (value >= 0L) ? value : (65536L + value);
	}

	long readLong() throws SQLException {
		final byte[] buffer = this.readBytes(8);
		return readLongLE(buffer, 0);
	}

	void writeLong(final long value) throws SQLException {
		final byte[] buffer = new byte[8];
		writeLongLE(value, buffer, 0);
		this.writeBytes(buffer, buffer.length);
	}

	void writeShort(final short value) throws SQLException {
		final byte[] buffer = new byte[2];
		writeShortLE(value, buffer, 0);
		this.writeBytes(buffer, 2);
	}

	short readShort() throws SQLException {
		final byte[] buffer = this.readBytes(2);
		return readShortLE(buffer, 0);
	}

	void writeDouble(final double value) throws SQLException {
		final byte[] buffer = new byte[8];
		writeDoubleLE(value, buffer, 0);
		this.writeBytes(buffer, 8);
	}

	double readDouble() throws SQLException {
		final byte[] buffer = this.readBytes(8);
		return readDoubleLE(buffer, 0);
	}

	/**
	 * 4-byte length prefix, then single-byte text in the default charset.
	 */
	String readString() throws SQLException {
		return this.readStringWithLength(this.readInt(), false);
	}

	String readStringEncoded(final boolean unicode) throws SQLException {
		return this.readStringWithLength(this.readInt(), unicode);
	}

	String readStringOfLength(final int length) throws SQLException {
		return this.readStringWithLength(length, false);
	}

	/**
	 * Unlike readStringWithLength, no trailing zero byte is dropped.
	 */
	static String decodeString(final byte[] buffer, final int offset, final int length, final boolean unicode) throws SQLException {
		if (unicode) {
			try {
				return new String(buffer, offset, length, "UTF-16LE");
			} catch (UnsupportedEncodingException error) {
				throw new ADSException(error.getMessage(), null, ADSException.AE_CONVERSION_ERROR);
			}
		}
		return new String(buffer, offset, length);
	}

	/**
	 * A length of 0 returns "" without reading; for Unicode the length is in bytes.
	 */
	String readStringWithLength(final int length, final boolean unicode) throws SQLException {
		if (length == 0) {
			return "";
		}
		final byte[] buffer = this.readBytes(length);
		if (unicode) {
			try {
				return new String(buffer, 0, length, "UTF-16LE");
			} catch (UnsupportedEncodingException error) {
				throw new ADSException(error.getMessage(), null, ADSException.AE_CONVERSION_ERROR);
			}
		}
		// A single trailing zero byte is dropped from non-Unicode text, so 'a','b',0 gives "ab".
		int actualLength = length;
		if (actualLength > 0 && buffer[actualLength - 1] == 0) {
			--actualLength;
		}
		return new String(buffer, 0, actualLength);
	}

	/**
	 * Builds a fixed 369-byte login record: flags at 0-7, an 11-byte literal at 8, the 256-byte
	 * catalog slot at 19, a marker byte at 275, the 51-byte user slot at 276, 20 random bytes at
	 * 327, the client version at 347, the 16-byte OS user slot at 349 and the index option int at
	 * 365. A null user name or password becomes "", and a password is cut to 20 characters.
	 */
	private void sendLogin(String catalog, String userName, String password, final boolean readOnly, final boolean forwardOnly, final int connectOptions, final int connectFlags, final int indexOption) throws SQLException {
		if (userName == null) {
			userName = "";
		}
		if (password == null) {
			password = "";
		} else if (password.length() > 20) {
			password = password.substring(0, 20);
		}
		final byte[] randomBytes = ADSEncrypt.generateCertificate();
		byte[] osUserBytes = System.getProperty("user.name").getBytes();
		if (osUserBytes.length > MAX_USER_NAME_LENGTH) {
			final byte[] tempUserName = System.getProperty("user.name").getBytes();
			osUserBytes = new byte[MAX_USER_NAME_LENGTH];
			System.arraycopy(tempUserName, 0, osUserBytes, 0, MAX_USER_NAME_LENGTH);
		}
		final byte[] request = new byte[369];
		int index = 0;
		writeShortLE((short)0, request, index);
		index += 2;
		// The read-only flag goes out inverted: 0 when readOnly is true, 1 otherwise.
		request[index++] = (readOnly ? ((byte)0) : ((byte)1));
		request[index++] = (forwardOnly ? ((byte)1) : ((byte)0));
		writeShortLE((short)connectOptions, request, index);
		index += 2;
		writeShortLE((short)connectFlags, request, index);
		index += 2;
		writeStringBytes("CCYY-MM-DD", request, index);
		request[index + 10] = 0;
		index += 11;
		// 254 characters fit and 255 are rejected, leaving room for a separator and a terminator.
		if (catalog.length() + 2 > MAX_CATALOG_LENGTH) {
			throw new ADSException("Catalog too long.", null, ADSException.AE_BAD_CATALOG);
		}
		writeStringBytes(catalog, request, index);
		request[index + catalog.length()] = 0;
		// Runs only when the second character is not ':' and the catalog does not already end in a
		// separator. For example "//srv/data" has 3 slashes, so a backslash is appended.
		if (catalog.charAt(1) != ':' && catalog.charAt(catalog.length() - 1) != '\\' && catalog.charAt(catalog.length() - 1) != '/') {
			// Count up to four path separators; a short path gets a trailing backslash
			int slashCount = 0;
			int backIndex;
			for (int back = 0; slashCount < 4 && back < catalog.length(); back = backIndex + 1, ++slashCount) {
				backIndex = catalog.indexOf('\\', back);
				if (backIndex == -1) {
					break;
				}
			}
			int forwardIndex;
			for (int forward = 0; slashCount < 4 && forward < catalog.length(); forward = forwardIndex + 1, ++slashCount) {
				forwardIndex = catalog.indexOf('/', forward);
				if (forwardIndex == -1) {
					break;
				}
			}
			if (slashCount < 4) {
				writeStringBytes("\\", request, index + catalog.length());
				request[index + catalog.length() + 1] = 0;
			}
		}
		// Passes the whole catalog slot to ADSEncrypt.encryptKey keyed by the OS user bytes, so
		// the catalog and its terminator must be in place before this call.
		ADSEncrypt.encryptKey(request, index, MAX_CATALOG_LENGTH, osUserBytes);
		index += MAX_CATALOG_LENGTH;
		request[index] = 1;
		++index;
		writeStringBytes(userName, request, index);
		request[index + userName.length()] = 0;
		index += 51;
		System.arraycopy(randomBytes, 0, request, index, 20);
		index += 20;
		writeShortLE((short)CLIENT_VERSION, request, index);
		index += 2;
		// 73 bytes are the 51-byte user slot, the 20 random bytes and the 2-byte version, ending
		// at index 349.
		ADSEncrypt.encryptKey(request, index - 73, 73, osUserBytes);
		System.arraycopy(osUserBytes, 0, request, index, osUserBytes.length);
		request[index + osUserBytes.length] = 0;
		index += 16;
		writeIntLE(indexOption | ADS_THIN_CLIENT, request, index);
		// Uses request type 20 instead of REQUEST_SEND; 369 payload bytes give requestLength 377.
		this.beginRequest(20, request.length, 0);
		this.writeBytes(request, request.length);
		// The status is read by hand below so that a failure carries SQLState 08001.
		this.readResponse(false);
		final int errorCode = this.readInt();
		if (errorCode != 0) {
			this.resetState();
			throw new ADSException("Login failed.", "08001", errorCode);
		}
		this.readShort();
		final short serverMajor = this.readShort();
		final short serverMinor = this.readShort();
		// Shorts are compared as read: major 0x0300 with minor 0x0623 is rejected, 0x0300 with
		// 0x0624 passes, and a higher major passes with any minor.
		if (serverMajor < MIN_SERVER_MAJOR_VERSION || (serverMajor == MIN_SERVER_MAJOR_VERSION && serverMinor < MIN_SERVER_MINOR_VERSION)) {
			throw new ADSException("The server is older than the client.", "08001", ADSException.DBNET_MISMATCHED_COMM);
		}
		final short serverFlags = this.readShort();
		// The server type byte is kept only when its flag bit is set, otherwise it becomes 0.
		this.serverType = this.readByte();
		if ((serverFlags & CONNECT_RETURN_SERVERTYPE) == 0x0) {
			this.serverType = 0;
		}
		this.readByte();
		this.readInt();
		if ((serverFlags & CONNECT_RETURN_DICTIONARY) == 0x0) {
			this.dictionaryConnection = false;
		} else {
			this.dictionaryConnection = true;
			// 60 bytes: 20 for the echo check, 20 for the client seed and 20 for the server seed.
			final byte[] encryptedResponse = this.readBytes(60);
			this.verifyServer(randomBytes, password, encryptedResponse);
		}
	}

	/**
	 * Second login stage. It increments each byte of the caller's token in place, runs the reply
	 * through ADSEncrypt.decryptKey keyed by that token, and requires the first 20 bytes to equal
	 * the incremented token. It then derives keys from the two seeds and the password, sends the
	 * seeds back, and requires the server's reply to hold the client seed incremented twice.
	 */
	private void verifyServer(final byte[] randomToken, final String password, final byte[] response) throws SQLException {
		byte[] hashedPassword = null;
		for (int i = 0; i < 20; ++i) {
			++randomToken[i];
		}
		ADSEncrypt.decryptKey(response, 0, response.length, randomToken);
		for (int j = 0; j < 20; ++j) {
			if (randomToken[j] != response[j]) {
				throw new ADSException("Cannot verify communication with the Advantage Database Server.  Authenticity of server could not be verified.", "08001", ADSException.DBNET_AUTHENT_ERROR);
			}
		}
		final byte[] clientSeed = new byte[20];
		System.arraycopy(response, 20, clientSeed, 0, 20);
		final byte[] serverSeed = new byte[20];
		System.arraycopy(response, 40, serverSeed, 0, 20);
		final byte[] passwordBytes = this.getStringBytes(password);
		// With a password, the server seed is keyed by the password bytes, the password bytes are
		// keyed by the server seed to form hashedPassword, and the client seed is keyed by
		// hashedPassword; without one the server seed gets a null key.
		if (passwordBytes.length > 0) {
			ADSEncrypt.decryptKey(serverSeed, 0, 20, passwordBytes);
			hashedPassword = this.getStringBytes(password);
			ADSEncrypt.encryptKey(hashedPassword, 0, hashedPassword.length, serverSeed);
			ADSEncrypt.decryptKey(clientSeed, 0, 20, hashedPassword);
		} else {
			ADSEncrypt.decryptKey(serverSeed, 0, 20, null);
		}
		// Byte increments wrap, so 127 becomes -128.
		for (int k = 0; k < 20; ++k) {
			++clientSeed[k];
		}
		// Payload of 62 bytes: 1 token byte, a 2-byte short, 15 padding bytes and the 44-byte auth
		// payload, for a total of 70 with the header.
		this.beginRequest(REQUEST_SEND, 62, 0);
		final int headerLength = 4;
		// The first 4 bytes stay zero and are followed by the client seed and then the server
		// seed.
		final byte[] authPayload = new byte[headerLength + 20 + 20];
		System.arraycopy(clientSeed, 0, authPayload, headerLength, clientSeed.length);
		System.arraycopy(serverSeed, 0, authPayload, headerLength + clientSeed.length, serverSeed.length);
		if (passwordBytes.length > 0) {
			ADSEncrypt.encryptKey(authPayload, 0, authPayload.length, hashedPassword);
		} else {
			ADSEncrypt.encryptKey(authPayload, 0, authPayload.length, clientSeed);
		}
		this.writeByte(LOGIN_STAGE_TOKEN);
		this.writeShort((short)0);
		this.padToHeaderLength();
		this.writeBytes(authPayload, authPayload.length);
		this.readResponse(false);
		final int authStatus = this.readInt();
		if (authStatus != 0) {
			// For this one secondary code the server appends a length-prefixed message, which is
			// added to the exception text.
			if (ADSException.SecondaryCode(authStatus) == 7109) {
				final String authError = new StringBuffer().append("Login Failed. ").append(this.readString()).toString();
				this.resetState();
				throw new ADSException(authError, "08001", authStatus);
			}
			this.resetState();
			throw new ADSException("Login failed.", "08001", authStatus);
		}
		else {
			// This second increment makes the expected echo the derived client seed plus two.
			for (int l = 0; l < 20; ++l) {
				++clientSeed[l];
			}
			// 25 bytes: a 4-byte header, the encryption type byte at index 4, and the 20-byte echo
			// at indexes 5 to 24.
			final byte[] serverAuth = this.readBytes(AUTH_DIGEST_LENGTH + 4 + 1);
			if (passwordBytes.length > 0) {
				ADSEncrypt.decryptKey(serverAuth, 0, serverAuth.length, hashedPassword);
			} else {
				ADSEncrypt.decryptKey(serverAuth, 0, serverAuth.length, clientSeed);
			}
			this.encryptionType = serverAuth[headerLength];
			for (int m = 0; m < 20; ++m) {
				if (clientSeed[m] != serverAuth[m + headerLength + 1]) {
					throw new ADSException("Cannot verify second stage communication with the Advantage Database Server.  Authenticity of server could not be verified.", "08001", ADSException.DBNET_AUTHENT_ERROR);
				}
			}
			// Only this encryption type sets the server seed as the socket's key.
			if (this.encryptionType == ENCRYPT_DICTIONARY_COMMUNICATION) {
				this.socket.setEncryptionKey(serverSeed);
			}
			return;
		}
	}

	/**
	 * Only bytes that have already arrived are discarded, and read errors while draining are
	 * ignored.
	 */
	private void resetState() {
		this.requestLength = 0;
		this.bytesWritten = 0;
		this.responseLength = 0;
		this.bytesRead = 0;
		this.protocolState = STATE_READY; // Ready
		try {
			while (this.inputStream.available() > 0) {
				this.inputStream.read();
			}
		} catch (IOException ex) {}
	}

	/**
	 * A value of 0 means the read blocks with no time limit.
	 */
	private void setReadTimeout(final int timeoutMillis) throws SQLException {
		try {
			this.socket.setSoTimeout(timeoutMillis);
		} catch (SocketException error) {
			throw new ADSException(error.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
	}

	private void flushOutput() throws SQLException {
		try {
			this.outputStream.flush();
		} catch (IOException error) {
			throw new ADSException(error.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
	}

	private int getReadTimeout() throws SQLException {
		try {
			return this.socket.getSoTimeout();
		} catch (SocketException error) {
			throw new ADSException(error.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
	}

	/**
	 * Each pass sets responseLength to 4 so that readFullyAt lets the length int through, then to
	 * 8 for the type int. It then sets responseLength to packetLength, which includes those 8
	 * bytes already counted in bytesRead.
	 */
	private void readResponseLoop() throws SQLException {
		boolean responseComplete = false;
		try {
			final long startTime = System.currentTimeMillis();
			this.cancelRequested = false;
			this.progressPercent = 0;
			while (!responseComplete) {
				this.setReadTimeout(READ_TIMEOUT_MILLIS);
				this.bytesRead = 0;
				this.responseLength = 4;
				int packetLength;
				try {
					packetLength = this.readInt();
				} catch (SQLException error) {
					// Only timeouts are absorbed; any other failure ends the wait.
					if (error.getErrorCode() != ADSException.AE_SOCKET_TIMEOUT) {
						throw error;
					}
					// Elapsed time is checked only on timeouts, so with cancelTimeoutMillis 5000
					// the cancel goes out at the first one-second tick after 5 seconds have
					// passed.
					if (this.cancelRequested || (this.cancelTimeoutMillis > 0 && System.currentTimeMillis() - startTime > this.cancelTimeoutMillis)) {
						this.sendCancelPacket();
						continue;
					}
					if (!this.requestProgress) {
						continue;
					}
					this.sendProgressRequest();
					continue;
				}
				// Once a length has arrived, the rest of the packet is read without a timeout.
				this.setReadTimeout(0);
				this.responseLength += 4;
				switch (this.readInt()) {
					// A progress packet is consumed whole, and the loop waits again.
					case RESPONSE_PROGRESS: {
						this.responseLength = packetLength;
						this.readProgress(packetLength);
						continue;
					}
					// Both this packet type and the login reply end the wait and leave the packet
					// body for the caller to read.
					case RESPONSE_DATA: {
						responseComplete = true;
						this.responseLength = packetLength;
						this.protocolState = STATE_RECEIVING;
						continue;
					}
					case RESPONSE_LOGIN_ACK: {
						responseComplete = true;
						this.responseLength = packetLength;
						this.protocolState = STATE_RECEIVING;
						continue;
					}
					default: {
						throw new ADSException("Unknown response type from server", null, ADSException.AE_UNKNOWN_RESPONSE_TYPE);
					}
				}
			}
		} finally {
			// Restores blocking reads even when the wait ends with an error.
			this.setReadTimeout(0);
		}
	}

	/**
	 * Writes a bare 8-byte header; it reuses the counters, which readResponse has already checked
	 * before waiting.
	 */
	private void sendProgressRequest() throws SQLException {
		this.bytesWritten = 0;
		this.requestLength = 8;
		this.writeInt(this.requestLength);
		this.writeInt(REQUEST_PROGRESS);
		this.flushOutput();
	}

	private void sendCancelPacket() throws SQLException {
		this.bytesWritten = 0;
		this.requestLength = 8;
		this.writeInt(this.requestLength);
		this.writeInt(REQUEST_CANCEL);
		this.flushOutput();
	}

	/**
	 * A progress packet is exactly 20 bytes: the 8-byte header, a double and an int. Completed 250
	 * of total 1000 gives 25, and a total of 0 is treated as 1.
	 */
	private void readProgress(final int responseLength) throws SQLException {
		if (responseLength != 20) {
			throw new ADSException("Unexpected progress packet length", null, ADSException.AE_INCORRECT_RECV_AMOUNT);
		}
		final double completed = this.readDouble();
		final int total = this.readInt();
		final int denominator = (total == 0) ? 1 : total;
		this.progressPercent = (int)(completed * 100.0 / denominator);
	}

	/**
	 * Returns true for no pending input, or for exactly one 20-byte progress packet with nothing
	 * after it. After such a packet both bytesRead and responseLength are 20, so the next counter
	 * check passes; any exception yields false.
	 */
	private boolean checkTrailingPacket() {
		try {
			if (this.inputStream.available() == 0) {
				return true;
			}
			// Fewer than 8 bytes cannot hold a packet header.
			if (this.inputStream.available() < 8) {
				return false;
			}
			this.responseLength = 8;
			this.bytesRead = 0;
			final int packetLength = this.readInt();
			if (packetLength != 20) {
				return false;
			}
			this.responseLength = packetLength;
			final int packetType = this.readInt();
			if (packetType != RESPONSE_PROGRESS) {
				return false;
			}
			this.readDouble();
			this.readInt();
			return this.inputStream.available() <= 0;
		} catch (Exception error) {
			return false;
		}
	}

	/**
	 * Assembles the value from the highest-index byte down, so buffer[offset] is the least
	 * significant byte; negative bytes get 256 added to make them unsigned.
	 */
	private static long readLongLE(final byte[] buffer, final int offset) {
		long result = 0L;
		for (int i = 7; i >= 0; --i) {
			result <<= 8;
			if (buffer[offset + i] >= 0) {
				result |= buffer[offset + i];
			}
			else {
				result |= 256L + buffer[offset + i];
			}
		}
		return result;
	}

	/**
	 * The bytes 46 00 00 00 give 70, and FF FF FF FF give -1.
	 */
	private static int readIntLE(final byte[] buffer, final int offset) {
		int result = 0;
		for (int i = 3; i >= 0; --i) {
			result <<= 8;
			if (buffer[offset + i] >= 0) {
				result |= buffer[offset + i];
			}
			else {
				result |= 256 + buffer[offset + i];
			}
		}
		return result;
	}

	/**
	 * The compound |= narrows each step back to short, so FF 7F gives 32767.
	 */
	private static short readShortLE(final byte[] buffer, final int offset) {
		short result = 0;
		for (int i = 1; i >= 0; --i) {
			result <<= 8;
			if (buffer[offset + i] >= 0) {
				result |= buffer[offset + i];
			}
			else {
				result |= 256 + buffer[offset + i];
			}
		}
		return result;
	}

	/**
	 * Writes the low byte first and shifts without sign extension for 8 bytes.
	 */
	private static void writeLongLE(long value, final byte[] buffer, int offset) {
		final int limit = offset + 8;
		do {
			buffer[offset] = (byte)value;
			value >>>= 8;
		} while (++offset < limit);
	}

	private static void writeIntLE(int value, final byte[] buffer, final int offset) {
		buffer[offset] = (byte)value;
		value >>>= 8;
		buffer[offset + 1] = (byte)value;
		value >>>= 8;
		buffer[offset + 2] = (byte)value;
		value >>>= 8;
		buffer[offset + 3] = (byte)value;
	}

	/**
	 * An arithmetic shift is enough because each cast keeps only the low 8 bits.
	 */
	private static void writeShortLE(short value, final byte[] buffer, final int offset) {
		buffer[offset] = (byte)value;
		value >>= 8;
		buffer[offset + 1] = (byte)value;
	}

	/**
	 * Raw bits are used so that NaN payloads go out unchanged; the low byte is written first.
	 */
	private static void writeDoubleLE(final double value, final byte[] buffer, final int offset) {
		long bits = Double.doubleToRawLongBits(value);
		buffer[offset] = (byte)bits;
		bits >>= 8;
		buffer[offset + 1] = (byte)bits;
		bits >>= 8;
		buffer[offset + 2] = (byte)bits;
		bits >>= 8;
		buffer[offset + 3] = (byte)bits;
		bits >>= 8;
		buffer[offset + 4] = (byte)bits;
		bits >>= 8;
		buffer[offset + 5] = (byte)bits;
		bits >>= 8;
		buffer[offset + 6] = (byte)bits;
		bits >>= 8;
		buffer[offset + 7] = (byte)bits;
	}

	private static double readDoubleLE(final byte[] buffer, final int offset) {
		long raw = 0L;
		for (int i = 7; i >= 0; --i) {
			raw <<= 8;
			if (buffer[offset + i] >= 0) {
				raw |= buffer[offset + i];
			}
			else {
				raw |= 256L + buffer[offset + i];
			}
		}
		return Double.longBitsToDouble(raw);
	}

	/**
	 * Encodes in the default charset and returns the byte count; null writes nothing and returns
	 * 0.
	 */
	private static int writeStringBytes(final String input, final byte[] buffer, final int offset) {
		if (input == null) {
			return 0;
		}
		final byte[] temp = input.getBytes();
		System.arraycopy(temp, 0, buffer, offset, temp.length);
		return temp.length;
	}

	/**
	 * Null gives an empty array, which verifyServer treats as no password.
	 */
	private byte[] getStringBytes(final String input) {
		if (input == null) {
			return new byte[0];
		}
		return input.getBytes();
	}

	/**
	 * Decodes with the platform default charset.
	 */
	private static String newStringFromBytes(final byte[] buffer, final int offset, final int length) {
		return new String(buffer, offset, length);
	}
}

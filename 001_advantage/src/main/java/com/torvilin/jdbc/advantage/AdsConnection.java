/*
 * Implements the client side of a length-framed, little-endian request/response protocol over a
 * CipherSocket, including login and an optional server-authentication handshake. Each request goes
 * through the same steps: beginRequest writes an 8-byte header (total length including the header,
 * then the request type); the write helpers add the body and count it against that length;
 * readResponse checks the count, flushes and calls awaitResponse. awaitResponse polls the socket
 * every second, sending cancel or progress requests and absorbing progress packets until a final
 * packet arrives. The read helpers then consume that packet against responseLength. The counters
 * and protocolState are shared by all of these, so every response must be read to its end before
 * the next beginRequest.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.sql.SQLException;

public final class AdsConnection {
	/**
	 * Login rejects a server whose major version is below minServerVersion, or equal to it with a
	 * minor version below minServerBuild.
	 */
	private static final int minServerVersion = 0x300;
	private static final int minServerBuild = 0x628;

	private static final int optionCaseSensitive = 0x2;
	private static final int optionTryMode = 0x4;
	private static final int loginCommand = 0x65;
	private static final int flagNew = 0x1;

	private static final int optionRead = 0x2;
	private static final int optionWrite = 0x3;
	private static final int optionLock = 0x4;

	static final byte cmdOpen = 0x50;
	static final byte cmdAuth = 0x5d;
	static final byte cmdCloseTable = 0x63;
	static final byte cmdOpenTable = 0x64;
	static final short statusOk = 1;
	static final short statusError = 2;
	static final short statusWarn = 3;
	static final short statusNoData = 4;
	static final short statusEof = 5;
	static final short fieldByte = 1;
	static final short fieldShort = 2;
	static final short fieldInt = 3;
	static final short fieldLong = 4;
	static final short fieldDouble = 5;
	static final short fieldString = 6;
	static final short openModeRead = 0x01;
	static final short openModeWrite = 0x02;
	static final short openModeExclusive = 0x04;
	static final short openModeShared = 0x08;
	static final byte typeNull = 0;
	static final byte typeBool = 1;
	static final byte typeInt = 2;
	static final byte typeString = 4;
	static final byte typeBytes = 5;
	static final int flagNone = 0;
	static final int flagOne = 0x1;
	static final int flagTwo = 0x2;
	static final int flagFour = 0x4;
	static final int flagEight = 0x8;
	static final int flagSixteen = 0x10;
	static final int flagThirtyTwo = 0x20;
	static final int flagSixtyFour = 0x40;
	static final int flag128 = 0x80;
	static final int bitOne = 1;
	static final int bitTwo = 2;
	static final int bitFour = 4;

	private static final int cmdExecute = 0x35;
	/**
	 * Total byte length of a progress packet: 4 length + 4 code + 8 double + 4 int = 20.
	 * readProgress and isResponseComplete require a packet length field of exactly this value.
	 */
	private static final int progressLength = 20;
	private static final int cmdClientRequest = 0x35;
	private static final int respDone = 0x23;
	private static final int progressRequest = 0x76;
	private static final int respProgress = 0xab;
	private static final int cmdCancel = 0xbc;
	private static final int cmdDisconnect = 0xcd;
	static final int versionSmall = 0x12;
	/**
	 * Read timeout used only while waiting for the first four bytes of a response packet; each
	 * expiry gives awaitResponse a chance to send a cancel or progress request.
	 */
	private static final int pollIntervalMs = 1000;
	private static final int maxTableLength = 11;
	/**
	 * Width of the catalog field in the login record; the whole field is encrypted as one block.
	 */
	private static final int maxCatalogLength = 256;
	private static final int maxNameLength = 50;
	/**
	 * The local OS user name is cut to this many bytes; it is the key for the encrypted login
	 * fields and is also sent in a 16-byte slot with its terminator.
	 */
	private static final int maxUserLength = 15;

	private static final int lockRead = 0x0001;
	private static final int lockWrite = 0x0002;
	private static final int lockTable = 0x0004;
	private static final int lockExclusive = 0x0008;
	private static final int lockShared = 0x000C;
	private static final int lockOther = 0x0010;

	private static final int cursorFirst = 1;
	private static final int cursorLast = 2;

	private static final byte cursorNext = 0x02;
	static final int connectReturnServerType = 0x1;
	static final int connectReturnDictionary = 0x2;
	static final int featureThree = 0x4;
	static final int featureFour = 0x8;
	static final int featureFive = 0x8;
	static final int featureSix = 0x8;
	private CipherSocket socket;
	/**
	 * Declared size of the current request including its 8 header bytes; bytesSent counts every
	 * byte written since the header, header included.
	 */
	private int requestLength;
	private int bytesSent;
	/**
	 * Size of the current response packet as declared by the server, header included;
	 * bytesReceived counts bytes read from it, and readFully refuses any read that would pass
	 * responseLength.
	 */
	private int responseLength;
	private int bytesReceived;
	private int requestCount;
	/* 1 = idle, 2 = sending, 3 = receiving, 4 = response header received. */
	private int protocolState;
	/**
	 * When above zero, awaitResponse sends a cancel once more than this many milliseconds have
	 * passed since it started waiting; zero means no time limit.
	 */
	private int retryTimeoutMs;
	private boolean connected;
	private boolean closed;
	private TracingOutputStream outputStream;
	private RecordingInputStream inputStream;
	private boolean progressEnabled;
	/* Percent completion reported by the server for the current request. */
	private int progress = 0;
	/* True if the stmt has been cancelled */
	private boolean cancelled = false;
	/**
	 * Holds the byte that follows the server's flag word at login, but only when that word has the
	 * connectReturnServerType bit; otherwise it is zero.
	 */
	private short serverFlags;
	private boolean dictionaryConnection;
	/**
	 * Taken from byte 4 of the second-stage authentication reply; the value 2 switches the socket
	 * to encrypted mode.
	 */
	private byte authLevel;
	private String host;
	private int port;

	/**
	 * Returns true if this is a data dictionary connection.
	 */
	boolean isDictionaryConnection() {
		return dictionaryConnection;
	}

	/**
	 * Opens the socket, takes its streams, resets all counters to the idle state and logs in.
	 * Socket creation failures map to SQL state 08001 and stream failures to 08S01. If login
	 * throws, the socket is closed before the exception is rethrown, so a failed constructor
	 * leaves no open connection. The streams are cast to the tracing and recording types, so a
	 * socket that returns other stream types fails with ClassCastException.
	 */
	AdsConnection(String address, int port, String dataSource, String userName,
			String password, boolean readOnly, boolean forwardOnly,
			int connectOptions, int connectFlags, int indexOption)
			throws SQLException {
		try {
			socket = new CipherSocket(address, port);
		}
		catch (IOException ex) {
			throw new ADSException(ex.getMessage(), "08001", ADSException.AE_SOCKET_EXCEPTION);
		}
		try {
			outputStream = (TracingOutputStream) socket.getOutputStream();
			inputStream = (RecordingInputStream) socket.getInputStream();
		}
		catch (IOException ex) {
			throw new ADSException(ex.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
		requestLength = 0;
		bytesSent = 0;
		responseLength = 0;
		bytesReceived = 0;
		retryTimeoutMs = 0;
		requestCount = 0;
		protocolState = 1;
		connected = false;
		closed = false;
		this.host = new String(address);
		this.port = port;
		try {
			login(dataSource, userName, password, readOnly, forwardOnly,
					connectOptions, connectFlags, indexOption);
		}
		catch (SQLException ex) {
			closeSocket();
			throw ex;
		}
	}

	/**
	 * For example, host "dbhost" and port 1234 give "dbhost:1234".
	 */
	String getConnectionString() {
		return new StringBuffer().append(host)
			.append(":").append(Integer.toString(port)).toString();
	}

	/**
	 * The field is cleared only when close succeeds; on IOException it keeps the old socket.
	 */
	void closeSocket() throws SQLException {
		try {
			socket.close();
		}
		catch (IOException ex) {
			throw new ADSException(ex.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
		socket = null;
	}

	/**
	 * Same as sendRequest with no time limit; a markCancelled call made during the wait still
	 * triggers a cancel.
	 */
	void sendShortRequest(int commandLength) throws SQLException {
		beginRequest(cmdExecute, commandLength, 0);
	}

	void sendRequest(int commandLength, int timeoutMs) throws SQLException {
		beginRequest(cmdExecute, commandLength, timeoutMs);
	}

	/**
	 * Validates that the previous exchange is finished, then starts a new request. A response that
	 * was not read to its end, or stray bytes other than one complete progress packet, make it
	 * drain the input, reset the counters and throw. After these checks it writes the header and
	 * counts the request.
	 */
	private void beginRequest(int reqType, int reqLength, int timeoutMs)
			throws SQLException {
		inputStream.stopRecording();
		outputStream.stopRecording();

		// Callers must consume every response byte first, for example with skipRemaining.
		if (responseLength != bytesReceived) {
			discardPending();
			throw new ADSException("Client did not read all data sent by server.",
				null, ADSException.AE_INCORRECT_RECV_AMOUNT);
		}

		try {
			// Bytes already waiting can only be a late progress packet; isResponseComplete
			// consumes it or reports that something else arrived.
			if (inputStream.available() > 0) {
				if (!isResponseComplete()) {
					discardPending();
					throw new ADSException("Server sent too much data.",
						null, ADSException.AE_INCORRECT_RECV_AMOUNT);
				}
			}
		}
		catch (IOException e) {
			throw new ADSException(e.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}

		if (reqLength <= 0) {
			throw new ADSException("Invalid length sent to SendInit", null, ADSException.AE_INTERNAL_ERROR);
		}
		// The header is counted in the length: a 62-byte body gives requestLength 70, and the two
		// writeInt calls below leave bytesSent at 8.
		requestLength = reqLength + 8;
		bytesSent = 0;
		retryTimeoutMs = timeoutMs;
		// Clears any read timeout, so reads outside awaitResponse block without limit.
		setSocketTimeout(0);
		protocolState = 2;
		writeInt(requestLength);
		writeInt(reqType);

		// Output recording restarts only after the header, so the two header ints are written
		// before it.
		outputStream.startRecording();
		requestCount += 1;
	}

	/**
	 * Pads with zero bytes until 26 bytes have been sent, header included. In authenticateServer,
	 * 8 header + 1 command byte + 2 short = 11 bytes, so 15 zeros are written; the 44-byte block
	 * that follows brings the total to 70, matching its declared body of 62.
	 */
	void padToHeaderSize() throws SQLException {
		byte[] padding;

		if (bytesSent >= 26) {
			/* Nothing to do.*/
			return;
		}
		padding = new byte[26 - bytesSent];
		writeBytes(padding, padding.length);
	}

	/**
	 * Finishes the request and waits for the final response. It returns how many body bytes
	 * remain: responseLength - 8 without the status check, since awaitResponse already read the
	 * header, or responseLength - 12 after a zero status int. A non-zero status becomes an
	 * ADSException with that code. Error text is read only when more than 5 bytes follow the
	 * status and the next int equals exactly the rest. For example, with responseLength 40, 28
	 * bytes follow and a length of 24 (= 40 - 16) is decoded as ISO-8859-1.
	 */
	int readResponse(boolean checkForSuccess) throws SQLException {
		int respLength;
		int errorCode;
		String errorText;

		inputStream.stopRecording();
		outputStream.stopRecording();

		// The body must match the declared length exactly, neither short nor long.
		if (bytesSent != requestLength) {
			discardPending();
			throw new ADSException("Invalid amount of data was sent during a protocol request",
				null, ADSException.AE_INCORRECT_SEND_AMOUNT);
		}
		try {
			outputStream.flush();
		}
		catch (IOException ex) {
			throw new ADSException(ex.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
		// Counting restarts so that awaitResponse measures the new packet from its first byte.
		protocolState = 3;
		bytesReceived = 0;
		awaitResponse();
		// Input recording starts after awaitResponse has consumed the 8-byte packet header.
		inputStream.startRecording();
		if (!checkForSuccess) {
			return responseLength - 8;
		}

		errorCode = readInt();

		if (errorCode == 0) {
			/* No error. */
			return responseLength - 12;
		}

		errorText = "";

		/* Try to read the text of this error. */
		if (responseLength - 12 > 5) {
			respLength = readInt();
			if (respLength == responseLength - 16) {
				errorText = readStringOfLength(respLength, "ISO-8859-1");
			}
		}

		discardPending();
		throw new ADSException(errorText, null, errorCode);
	}

	void setProgressEnabled(boolean enabled) {
		progressEnabled = enabled;
	}

	int getProgress() {
		return progress;
	}

	void markCancelled() {
		cancelled = true;
	}

	/**
	 * One more than the character count, for example "abc" gives 4; it counts chars, not encoded
	 * bytes.
	 */
	int stringWireLength(String value) {
		return 1 + value.length();
	}

	/**
	 * The bound is checked before anything is written, so an oversized write sends nothing;
	 * bytesSent advances only after a successful write.
	 */
	void writeBytes(byte[] buffer, int bytesToWrite) throws SQLException {
		if (bytesSent + bytesToWrite > requestLength) {
			throw new ADSException("Client is sending more data than than specified.",
				null, ADSException.AE_INCORRECT_SEND_AMOUNT);
		}
		try {
			outputStream.write(buffer, 0, bytesToWrite);
		}
		catch (IOException ex) {
			throw new ADSException(ex.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
		bytesSent += bytesToWrite;
	}

	/**
	 * Non-Unicode text uses the given charset, or ISO-8859-1 when none is given; Unicode text uses
	 * UTF-16LE, which gives two bytes per char for characters in the Basic Multilingual Plane.
	 */
	static byte[] encodeString(String value, boolean isUnicode, String nonUnicodeCharEnc)
			throws SQLException {
		byte[] bytes;

		try {
			if (!isUnicode) {
				if (nonUnicodeCharEnc != null) {
					bytes = value.getBytes(nonUnicodeCharEnc);
				}
				else {
					bytes = value.getBytes("ISO-8859-1");
				}
			}
			else {
				bytes = value.getBytes("UTF-16LE");
			}
		}
		catch (UnsupportedEncodingException ex) {
			throw new ADSException(ex.getMessage(), null, ADSException.AE_CONVERSION_ERROR);
		}
		return bytes;
	}

	void writeString(String value, boolean isUnicode, String nonUnicodeCharEnc)
			throws SQLException {
		byte[] bytes;

		bytes = encodeString(value, isUnicode, nonUnicodeCharEnc);
		// Non-Unicode data must be one byte per char; "é" encoded as UTF-8 gives 2 bytes for 1
		// char and is rejected.
		if (!isUnicode
			    && bytes.length != value.length()) {
			throw new ADSException("Invalid character data for non-Unicode column.",
				null, ADSException.AE_CONVERSION_ERROR);
		}
		writeBytes(bytes, bytes.length);
	}

	byte[] readBytes(int length) throws SQLException {
		byte[] newBuffer = new byte[length];
		readBuffer(newBuffer, length);
		return newBuffer;
	}

	/**
	 * Reads a 4-byte little-endian count, then that many bytes.
	 */
	byte[] readLengthPrefixedBytes() throws SQLException {
		return readBytes(readInt());
	}

	/**
	 * Fills buffer[offset, offset+length) from the current response and never reads past
	 * responseLength. A socket timeout stays in force only until data starts arriving; after that
	 * it is cleared so the rest of a partly received value is not cut off, and the finally block
	 * restores it. Timeouts surface as AE_SOCKET_TIMEOUT, which awaitResponse relies on for
	 * polling. When the last byte of a final packet is read, the state returns to idle.
	 */
	void readFully(byte[] buffer, int offset, int length) throws SQLException {
		int timeout;
		int origTimeout;
		int end;

		if (bytesReceived + length > responseLength) {
			throw new ADSException("Client expecting more data from server.",
				null, ADSException.AE_INCORRECT_RECV_AMOUNT);
		}
		origTimeout = timeout = getSocketTimeout();

		try {
			end = offset + length;
			/* Read the data. */
			try {
				while (offset < end) {
					if (offset > 0
						    && timeout > 0) {
						/* Data has started arriving. Don't wait any longer. */
						setSocketTimeout(0);
						timeout = 0;
					}
					// A single read may return fewer bytes than asked, so the loop continues until
					// the range is full.
					offset += inputStream.read(buffer, offset, end - offset);
				}
			}
			catch (InterruptedIOException ex) {
				throw new ADSException(ex.getMessage(), "08S01", ADSException.AE_SOCKET_TIMEOUT);
			}
			catch (IOException ex) {
				throw new ADSException(ex.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
			}
		}
		finally {
			if (origTimeout != timeout) {
				setSocketTimeout(origTimeout);
			}
		}
		bytesReceived += length;
		// State 4 is set by awaitResponse once the final packet's header is read; consuming that
		// packet completely returns the state to 1 (idle).
		if (bytesReceived == responseLength
			    && protocolState == 4) {
			protocolState = 1;
		}
	}

	void readBuffer(byte[] outBuffer, int length) throws SQLException {
		readFully(outBuffer, 0, length);
	}

	void writeByte(byte value) throws SQLException {
		byte[] tmp = new byte[1];
		tmp[0] = value;
		writeBytes(tmp, tmp.length);
	}

	byte readByte() throws SQLException {
		byte[] tmp;
		byte value;

		tmp = readBytes(1);
		value = tmp[0];
		return value;
	}

	void writeInt(int value) throws SQLException {
		byte[] tmp = new byte[4];
		writeIntLE(value, tmp, 0);
		writeBytes(tmp, tmp.length);
	}

	int readInt() throws SQLException {
		byte[] tmp;
		int value;

		tmp = readBytes(4);
		value = readIntLE(tmp, 0);
		return value;
	}

	/**
	 * Negative ints are lifted by 2^32: the bytes FF FF FF FF read as -1 and become 4294967295.
	 */
	long readUnsignedInt() throws SQLException {
		long value;

		value = readInt();
		if (value < 0) {
			value += 4294967296L;
		}
		return value;
	}

	long readLong() throws SQLException {
		return readLongLE(readBytes(8), 0);
	}

	void writeLong(long value) throws SQLException {
		byte[] tmp = new byte[8];
		writeLongLE(value, tmp, 0);
		writeBytes(tmp, tmp.length);
	}

	void writeShort(short value) throws SQLException {
		byte[] tmp = new byte[2];
		writeShortLE(value, tmp, 0);
		writeBytes(tmp, tmp.length);
	}

	short readShort() throws SQLException {
		byte[] tmp;
		short value;

		tmp = readBytes(2);
		value = readShortLE(tmp, 0);
		return value;
	}

	void writeDouble(double value) throws SQLException {
		byte[] tmp = new byte[8];
		writeDoubleLE(value, tmp, 0);
		writeBytes(tmp, tmp.length);
	}

	double readDouble() throws SQLException {
		byte[] tmp;
		double value;

		tmp = readBytes(8);
		value = readDoubleLE(tmp, 0);
		return value;
	}

	/**
	 * Reads a 4-byte length, then decodes that many bytes as non-Unicode text, dropping one
	 * trailing zero byte.
	 */
	String readNullTerminatedString(String nonUnicodeCharEnc) throws SQLException {
		return readSizedString(readInt(), false, nonUnicodeCharEnc);
	}

	String readString(boolean isUnicode, String nonUnicodeCharEnc) throws SQLException {
		int length;

		length = readInt();
		return readSizedString(length, isUnicode, nonUnicodeCharEnc);
	}

	String readStringOfLength(int length, String nonUnicodeCharEnc)
			throws SQLException {
		return readSizedString(length, false, nonUnicodeCharEnc);
	}

	static String decodeBytes(byte[] bytes, int offset, int length,
			boolean isUnicode, String nonUnicodeCharEnc) throws SQLException {
		String value;

		try {
			if (isUnicode) {
				value = new String(bytes, offset, length, "UTF-16LE");
			}
			else {
				value = new String(bytes, offset, length, nonUnicodeCharEnc);
			}
		}
		catch (UnsupportedEncodingException ex) {
			throw new ADSException(ex.getMessage(), null, ADSException.AE_CONVERSION_ERROR);
		}
		return value;
	}

	/**
	 * A zero length returns "" without reading anything. Non-Unicode data loses at most one
	 * trailing zero byte: 'a','b',0 with length 3 becomes "ab". UTF-16LE data is decoded in full.
	 */
	String readSizedString(int byteLength, boolean isUnicode, String nonUnicodeCharEnc)
			throws SQLException {
		byte[] stringBytes;
		String value;

		if (byteLength == 0) {
			return "";
		}

		value = null;
		stringBytes = readBytes(byteLength);
		try {
			if (isUnicode) {
				value = new String(stringBytes, 0, byteLength, "UTF-16LE");
			}
			else {
				if (byteLength > 0
					    && stringBytes[byteLength - 1] == 0) {
					byteLength--;
				}
				value = new String(stringBytes, 0, byteLength, nonUnicodeCharEnc);
			}
		}
		catch (UnsupportedEncodingException ex) {
			throw new ADSException(ex.getMessage(), null, ADSException.AE_CONVERSION_ERROR);
		}
		return value;
	}

	/**
	 * Builds a fixed 369-byte login record: flags at 0-7, date format at 8-18, catalog at 19-274,
	 * a marker byte at 275, user name at 276, ticket at 327, command at 347, OS user name at 349,
	 * index option at 365. It sends the record as request type 20, then reads the status, server
	 * version and flags. Null user names and passwords become empty strings, and passwords are cut
	 * to 20 chars.
	 */
	private void login(String dataSource, String userName, String password,
			boolean readOnly, boolean forwardOnly,
			int connectOptions, int connectFlags,
			int indexOption) throws SQLException {
		if (userName == null) {
			userName = "";
		}
		if (password == null) {
			password = "";
		}
		else {
			if (password.length() > 20) {
				password = password.substring(0, 20);
			}
		}

		// This ticket is also passed to authenticateServer, which expects the server to prove it
		// saw it.
		byte ticket[] = Rc4Cipher.randomBytes();

		// The first 15 bytes of the OS user name fit the 16-byte slot with its terminator and
		// serve as the encryption key for the login fields.
		byte[] tempUserName = System.getProperty("user.name").getBytes();
		if (tempUserName.length > maxUserLength) {
			tempUserName = System.getProperty("user.name").getBytes();
			byte[] tmp = new byte[maxUserLength];
			System.arraycopy(tempUserName, 0, tmp, 0, tmp.length);
			tempUserName = tmp;
		}

		byte[] bufPtr = new byte[369];
		int offset = 0;

		writeShortLE((short) 0, bufPtr, offset);
		offset += 2;

		// Table read-only flag
		byte val1 = (readOnly) ? (byte) 0 : (byte) 1;
		bufPtr[offset++] = val1;

		// Cursor forward-only flag
		if (forwardOnly)
			val1 = 1;
		else
			val1 = 0;
		bufPtr[offset++] = val1;

		writeShortLE((short) connectOptions, bufPtr, offset);
		offset += 2;
		writeShortLE((short) connectFlags, bufPtr, offset);
		offset += 2;

		// DateFormat
		copyString("CCYY-MM-DD", bufPtr, offset);
		bufPtr[offset + 10] = 0;
		offset += 11;

		// Catalog path
		if (dataSource.length() + 2 > maxCatalogLength) {
			throw new ADSException("Catalog too long: " + dataSource, null, ADSException.AE_BAD_CATALOG);
		}
		copyString(dataSource, bufPtr, offset);
		bufPtr[offset + dataSource.length()] = 0;

		// Paths whose second char is not ':' and which do not end in a separator are checked for
		// separators. Backslashes are counted first, then forward slashes are added to the same
		// count, stopping at four. For "data/tables" the count is 1, so a backslash overwrites the
		// terminator and a new terminator follows it.
		if ((dataSource.charAt(1) != ':')
			    && (dataSource.charAt(dataSource.length() - 1) != '\\')
			    && (dataSource.charAt(dataSource.length() - 1) != '/')) {

			// Count path separators, at most four
			int c = 0;
			for (int loc = 0; c < 4
					&& loc < dataSource.length(); c++) {
				loc = dataSource.indexOf('\\', loc) + 1;
				if (loc == 0) {
					break;
				}
			}
			for (int loc = 0; c < 4
					&& loc < dataSource.length(); c++) {
				loc = dataSource.indexOf('/', loc) + 1;
				if (loc == 0) {
					break;
				}
			}
			if (c < 4) {
				// Fewer than four separators: append a trailing backslash
				copyString("\\", bufPtr, offset + dataSource.length());
				bufPtr[offset + dataSource.length() + 1] = 0;
			}
		}

		// Encrypt the catalog field with the local user name as key
		Rc4Cipher.encryptWithKey(bufPtr, offset, 256, tempUserName);

		offset = offset + maxCatalogLength;
		bufPtr[offset] = 1;
		offset++;
		copyString(userName, bufPtr, offset);
		bufPtr[offset + userName.length()] = 0;

		// The user name field takes 51 bytes, so the ticket starts at record offset 327.
		offset += 51;
		System.arraycopy(ticket, 0, bufPtr, offset, 20);
		offset += 20;
		writeShortLE((short) loginCommand, bufPtr, offset);
		offset += 2;

		// Encrypt the user name, ticket and command fields
		int partSize = 73;
		// 73 bytes = 51 user name + 20 ticket + 2 command, starting at offset 276.
		Rc4Cipher.encryptWithKey(bufPtr, offset - partSize,	partSize, tempUserName);
		System.arraycopy(tempUserName, 0, bufPtr, offset,
				tempUserName.length);
		bufPtr[offset + tempUserName.length] = 0;
		offset = offset + (maxUserLength + 1);
		indexOption = indexOption | 0x10;
		writeIntLE(indexOption, bufPtr, offset);

		// The status is read by hand because readResponse(false) skips the status check. After it
		// come a skipped short, the major and minor version, the flag word, one kept byte, a
		// skipped byte and a skipped int. For example, major 0x300 with minor 0x627 is rejected,
		// while major 0x301 passes with any minor.
		beginRequest(20, bufPtr.length, 0);
		writeBytes(bufPtr, bufPtr.length);
		readResponse(false);
		int ac = readInt();
		if (ac != 0) {
			discardPending();
			throw new ADSException("Login failed.", "08001", ac);
		}
		readShort();
		short majVer = readShort();
		short minVer = readShort();
		if (majVer < minServerVersion
			    || (majVer == minServerVersion && minVer < minServerBuild)) {
			throw new ADSException("The server is older than the client.",
					"08001",
					ADSException.DBNET_MISMATCHED_COMM);
		}

		short localServerFlags = readShort();
		serverFlags = readByte();
		if ((localServerFlags & connectReturnServerType) == 0) {
			serverFlags = 0;
		}
		readByte();
		readInt();
		if ((localServerFlags & connectReturnDictionary) != 0) {
			dictionaryConnection = true;
		}
		else {
			dictionaryConnection = false;
		}

		// The server must be authenticated before encrypted communication starts
		if (dictionaryConnection) {
			// The 60 bytes hold three 20-byte blocks: an echo of the ticket, a server ticket and a
			// server key, as authenticateServer splits them.
			final byte[] serverStuff = readBytes(60);
			authenticateServer(ticket, password, serverStuff);
		}
	}

	/**
	 * Two-stage handshake. First, each ticket byte is incremented in place (127 wraps to -128),
	 * the server bytes are transformed with it, and their first 20 bytes must equal the
	 * incremented ticket. Then the server ticket and key are derived, with the password when one
	 * is given, and sent back in a 62-byte request. The reply's 25 bytes are transformed with the
	 * same key; byte 4 is the auth level and bytes 5-24 must equal the twice-incremented server
	 * ticket. Auth level 2 enables the socket cipher with serverKey.
	 */
	private void authenticateServer(byte[] ticket, String password,
			byte[] serverBytes) throws SQLException {

		byte[] serverKey;
		byte[] serverTicket;
		byte[] pwdBuffer = null;
		byte[] passwordKey = null;

		serverKey = null;
		serverTicket = null;
		{
			/* Verify that the server created the server bytes using the original
			   ticket. */
			for (int index = 0; index < 20; index++) {
				ticket[index]++;
			}
			Rc4Cipher.encrypt(serverBytes, 0, serverBytes.length, ticket);
			for (int index = 0; index < 20; index++) {
				if (ticket[index] != serverBytes[index]) {
					throw new ADSException("Cannot verify communication with the Advantage Database Server.  Authenticity of server could not be verified.",
						"08001", ADSException.DBNET_AUTHENT_ERROR);
				}
			}
			serverTicket = new byte[20];
			System.arraycopy(serverBytes, 20, serverTicket, 0, 20);
			serverKey = new byte[20];
			System.arraycopy(serverBytes, 40, serverKey, 0, 20);
			pwdBuffer = toBytes(password);
			if (pwdBuffer.length > 0) {
				Rc4Cipher.encrypt(serverKey, 0, 20, pwdBuffer);
				passwordKey = toBytes(password);
				Rc4Cipher.encryptWithKey(passwordKey, 0, passwordKey.length, serverKey);
				Rc4Cipher.encrypt(serverTicket, 0, 20, passwordKey);
			}
			else {
				Rc4Cipher.encrypt(serverKey, 0, 20, null);
			}
			for (int index = 0; index < 20; index++) {
				serverTicket[index]++;
			}

			// Layout: 4 zero bytes, then the 20-byte ticket at 4 and the 20-byte key at 24, 44
			// bytes in all.
			byte[] encryptedServerKey = new byte[44];
			// Body: 1 command byte + 2 short + 15 padding + 44 block = 62.
			beginRequest(cmdClientRequest, 62, 0);

			// Ticket and key follow a four byte prefix
			System.arraycopy(
				serverTicket, 0,
				encryptedServerKey, 4,
				serverTicket.length);
			System.arraycopy(serverKey, 0,
				encryptedServerKey, 4 + serverTicket.length,
				serverKey.length);
			if (pwdBuffer.length > 0) {
				Rc4Cipher.encryptWithKey(encryptedServerKey, 0,
					encryptedServerKey.length, passwordKey);
			}
			else {
				Rc4Cipher.encryptWithKey(encryptedServerKey, 0,
					encryptedServerKey.length, serverTicket);
			}
			writeByte(cmdAuth);
			writeShort((short) 0);

			padToHeaderSize();

			writeBytes(encryptedServerKey, encryptedServerKey.length);

			readResponse(false);
			int err = readInt();
			if (err != 0) {
				if (ADSException.mapErrorCode(err) == 7109) {
					// invalid user id or password: include the server's message
					String statusStr = readNullTerminatedString("ISO-8859-1");
					String failedStr = "Login Failed. " + statusStr;
					discardPending();
					throw new ADSException(failedStr, "08001", err);
				}
				discardPending();
				throw new ADSException("Login failed.", "08001", err);
			}
			// The expected answer is the server ticket incremented a second time.
			for (int index = 0; index < 20; index++) {
				serverTicket[index]++;
			}
			byte[] response = readBytes(25);
			if (pwdBuffer.length > 0) {
				Rc4Cipher.encrypt(response, 0, response.length, passwordKey);
			}
			else {
				Rc4Cipher.encrypt(response, 0, response.length, serverTicket);
			}

			authLevel = response[4];

			/* Verify the server's answer before switching to encrypted communication. */
			for (int index = 0; index < 20; index++) {
				if (serverTicket[index] != response[index + 4 + 1]) {
					throw new ADSException("Cannot verify second stage communication with the Advantage Database Server.  Authenticity of server could not be verified.",
						"08001", ADSException.DBNET_AUTHENT_ERROR);
				}
			}
		}

		if (authLevel == 2) {
			socket.initCipher(serverKey);
		}
	}

	/**
	 * Returns the counters to the idle state and drains only the bytes already buffered, ignoring
	 * read errors; bytes still in transit stay in the socket. Callers use it before throwing so
	 * that the next beginRequest starts clean.
	 */
	private void discardPending() {
		requestLength = 0;
		bytesSent = 0;
		responseLength = 0;
		bytesReceived = 0;
		protocolState = 1;
		try {
			while (inputStream.available() > 0) {
				inputStream.read();
			}
		}
		catch (IOException e) {
		}
	}

	/**
	 * Reads and drops the unread rest of the response, so the next beginRequest passes its
	 * full-read check.
	 */
	public void skipRemaining() throws SQLException {
		if (responseLength > bytesReceived) {
			/* Skip the unread rest of the current response. */
			readBytes(responseLength - bytesReceived);
		}
	}

	public boolean hasUnreadData() {

		if (responseLength > bytesReceived) 
			return true;
		
		return false;
	}

	private void setSocketTimeout(int readTimeoutMs) throws SQLException {
		try {
			socket.setSoTimeout(readTimeoutMs);
		}
		catch (SocketException ex) {
			throw new ADSException(ex.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
	}

	private void flushOutput() throws SQLException {
		try {
			outputStream.flush();
		}
		catch (IOException ex) {
			throw new ADSException(ex.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
	}

	private int getSocketTimeout() throws SQLException {
		int timeoutMs = 0;
		try {
			timeoutMs = socket.getSoTimeout();
		}
		catch (SocketException ex) {
			throw new ADSException(ex.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
		return timeoutMs;
	}

	/**
	 * Waits for the final packet of a response. Each loop allows a 4-byte length read with a
	 * 1-second timeout. On timeout it sends a cancel if markCancelled was called or retryTimeoutMs
	 * has passed, and otherwise a progress request if progress is enabled, then loops. A cancel is
	 * sent again on every later timeout. Progress packets update progress and continue the loop. A
	 * final packet sets responseLength to its declared length and the state to 4.
	 */
	private void awaitResponse() throws SQLException {
		boolean done;
		int curPacketLength;
		int respCode;
		long startTime;

		done = false;
		try {
			startTime = System.currentTimeMillis();
			// A cancel marked before this call is cleared here; only markCancelled calls made
			// during the wait take effect.
			cancelled = false;
			progress = 0;
			while (!done) {
				setSocketTimeout(pollIntervalMs);
				bytesReceived = 0;
				// A bound of 4 lets readFully accept exactly the length int; it is raised to 8
				// below before the code is read.
				responseLength = 4;
				try {
					curPacketLength = readInt();
				}
				catch (SQLException ex) {
					if (ex.getErrorCode() == ADSException.AE_SOCKET_TIMEOUT) {
						/* Check to see if the query has timed out and needs to be
							 cancelled. */
						if (cancelled
							    || retryTimeoutMs > 0
							    && System.currentTimeMillis() - startTime > retryTimeoutMs) {
							sendCancel();
						}
						else if (progressEnabled) {
							sendProgressRequest();
						}
						continue;
					}
					throw ex;
				}

				setSocketTimeout(0);
				responseLength += 4;
				respCode = readInt();
				switch (respCode) {
				case respDone:
					done = true;
					// The 8 header bytes already count in bytesReceived, so the caller reads
					// responseLength - 8 more.
					responseLength = curPacketLength;
					protocolState = 4;
					break;
				case respProgress:
					responseLength = curPacketLength;
					readProgress(curPacketLength);
					break;
				case cmdExecute:
					done = true;
					responseLength = curPacketLength;
					protocolState = 4;
					break;
				default:
					throw new ADSException("Unknown response type from server",
						null, ADSException.AE_UNKNOWN_RESPONSE_TYPE);
				}
			}
		}
		finally {
			// The read timeout is cleared even when an exception leaves the loop.
			setSocketTimeout(0);
		}
	}

	/**
	 * Writes a bare 8-byte header-only packet. This overwrites requestLength and bytesSent, which
	 * readResponse has already checked.
	 */
	private void sendProgressRequest() throws SQLException {
		bytesSent = 0;
		requestLength = 8;
		writeInt(requestLength);
		writeInt(progressRequest);
		flushOutput();
	}

	private void sendCancel() throws SQLException {
		bytesSent = 0;
		requestLength = 8;
		writeInt(requestLength);
		writeInt(cmdCancel);
		flushOutput();
	}

	/**
	 * The packet must be exactly 20 bytes. Progress is the double times 100 divided by the int,
	 * with a zero int treated as 1: 0.5 and 1 give 50, and 30.0 and 60 give 50.
	 */
	private void readProgress(int length) throws SQLException {
		double percentComplete;
		int total;

		if (length != progressLength) {
			throw new ADSException("Unexpected progress packet length", null,
				ADSException.AE_INCORRECT_RECV_AMOUNT);
		}
		percentComplete = readDouble();
		total = readInt();
		if (total == 0) {
			total = 1;
		}
		progress = (int) (percentComplete * 100 / total);
	}

	/**
	 * Called when bytes are waiting before a new request. It returns true if nothing is waiting,
	 * or if exactly one well-formed progress packet (length 20, code respProgress) is waiting and
	 * is consumed with nothing after it. Fewer than 8 bytes, any other length or code, trailing
	 * bytes or any exception give false. The progress values it reads are discarded.
	 */
	private boolean isResponseComplete() {
		int length;
		int respCode;

		try {
			if (inputStream.available() == 0) {
				// nothing left to read
				return true;
			}

			if (inputStream.available() < 8) {
				// not enough for whole response code - defer
				return false;
			}

			// The bound is set to one progress packet so that the reads below pass readFully's
			// check.
			responseLength = progressLength;
			bytesReceived = 0;

			length = readInt();
			if (length != progressLength) {
				// unexpected response length
				return false;
			}

			respCode = readInt();
			if (respCode != respProgress) {
				// unexpected response code
				return false;
			}

			readDouble();
			readInt();
			if (inputStream.available() > 0) {
				return false;
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds the value from the highest byte down. Each byte is taken as 0-255, so the byte -1
	 * adds 255 instead of sign-extending over the bits above it.
	 */
	private static long readLongLE(byte[] bytes, int offset) {
		long value = 0;
		for (int index = 7; index >= 0; index--) {
			value <<= 8;
			if (bytes[offset + index] >= 0) {
				value |= bytes[offset + index];
			}
			else {
				/* need to convert byte from signed to the proper unsigned value */
				value |= 256 + bytes[offset + index];
			}
		}
		return value;
	}

	/**
	 * For example, the bytes 78 56 34 12 give 0x12345678.
	 */
	private static int readIntLE(byte[] bytes, int offset) {
		int value = 0;
		for (int index = 3; index >= 0; index--) {
			value <<= 8;
			if (bytes[offset + index] >= 0) {
				value |= bytes[offset + index];
			}
			else {
				/* need to convert byte from signed to the proper unsigned value */
				value |= 256 + bytes[offset + index];
			}
		}
		return value;
	}

	/**
	 * The compound operators narrow back to short: the bytes FF FF give -1.
	 */
	private static short readShortLE(byte[] bytes, int offset) {
		short value = 0;
		for (int index = 1; index >= 0; index--) {
			value <<= 8;
			if (bytes[offset + index] >= 0) {
				value |= bytes[offset + index];
			}
			else {
				/* need to convert byte from signed to the proper unsigned value */
				value |= 256 + bytes[offset + index];
			}
		}
		return value;
	}

	/**
	 * Writes the least significant byte first; index marks the end, offset + 8.
	 */
	private static void writeLongLE(long longVal, byte[] bytes, int offset) {
		for (int index = offset + 8; offset < index;) {
			bytes[offset++] = (byte) longVal;
			longVal >>>= 8;
		}
	}

	/**
	 * For example, 70 is written as 46 00 00 00.
	 */
	private static void writeIntLE(int intVal, byte[] bytes, int offset) {
		bytes[offset] = (byte) intVal;
		intVal >>>= 8;
		bytes[++offset] = (byte) intVal;
		intVal >>>= 8;
		bytes[++offset] = (byte) intVal;
		intVal >>>= 8;
		bytes[++offset] = (byte) intVal;
	}

	private static void writeShortLE(short shortVal, byte bytes[], int offset) {
		bytes[offset] = (byte) shortVal;
		bytes[offset + 1] = (byte) (shortVal >> 8);
	}

	/**
	 * Uses the raw bits, so NaN payloads are kept as they are; only the low 8 bits are taken at
	 * each step, so the arithmetic shift does no harm.
	 */
	private static void writeDoubleLE(double doubleVal, byte bytes[], int offset) {
		long longVal = Double.doubleToRawLongBits(doubleVal);
		bytes[offset] = (byte) longVal;
		longVal >>= 8;
		bytes[++offset] = (byte) longVal;
		longVal >>= 8;
		bytes[++offset] = (byte) longVal;
		longVal >>= 8;
		bytes[++offset] = (byte) longVal;
		longVal >>= 8;
		bytes[++offset] = (byte) longVal;
		longVal >>= 8;
		bytes[++offset] = (byte) longVal;
		longVal >>= 8;
		bytes[++offset] = (byte) longVal;
		longVal >>= 8;
		bytes[++offset] = (byte) longVal;
	}

	private static double readDoubleLE(byte[] bytes, int offset) {
		long longVal = 0;
		for (int index = 7; index >= 0; index--) {
			longVal <<= 8;
			if (bytes[offset + index] >= 0) {
				longVal |= bytes[offset + index];
			}
			else {
				// need to convert byte from signed to the proper unsigned value
				longVal |= 256 + bytes[offset + index];
			}
		}
		return Double.longBitsToDouble(longVal);
	}

	/**
	 * Uses the platform default charset. The returned count is in bytes, which can exceed
	 * str.length() for non-ASCII text under a multi-byte default; a null string copies nothing and
	 * returns 0.
	 */
	private static int copyString(String str, byte[] buffer, int offset) {
		if (str == null)
			return 0;
		byte[] tmp = str.getBytes();
		System.arraycopy(tmp, 0, buffer, offset, tmp.length);
		int len = tmp.length;
		return len;
	}

	/**
	 * A null string gives an empty array; other strings use the platform default charset.
	 */
	private byte[] toBytes(String str) {
		if (str == null) {
			return new byte[0];
		}
		return str.getBytes();
	}

}

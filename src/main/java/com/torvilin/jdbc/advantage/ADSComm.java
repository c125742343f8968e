package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.sql.SQLException;

final public class ADSComm {

	// AIS protocol constants
	private static final int AXS_COMM_VERSION = 0x0300;
	private static final int AXS_COMM_SUB_VERSION = 0x0623;
	private static final int ADS_REMOTE_SERVER = 0x0002;
	private static final int ADS_AIS_SERVER = 0x0004;// indicates AIS protocol
	private static final int ADS_CLIENTVERSION_NEXTRELEASE = 60;

	private static final int IDLE = 1;
	private static final int SENDING = 2;
	private static final int WAITING = 3;
	private static final int RECEIVING = 4;

	// Protocol operation codes
	final static byte OP_SQL = 80;
	final static byte OP_AUTHENTICATE = 93;
	final static byte OP_THIN_CONNECTION = 99;
	final static byte OP_TC_RESULT_SET = 100;

	final static short OP_TC_AUTO_COMMIT_ON =1;
	final static short OP_TC_AUTO_COMMIT_OFF =2;
	final static short OP_TC_NO_TRANSACTION =3;
	final static short OP_TC_COMMIT_TRANSACTION =4;
	final static short OP_TC_ROLLBACK_TRANSACTION =5;
	
	// result set sub operations codes
	final static short RESULT_SET_OP_GOTO = 1;
	final static short RESULT_SET_OP_GET_DATA = 2;
	final static short RESULT_SET_OP_INSERT = 3;
	final static short RESULT_SET_OP_DELETE = 4;
	final static short RESULT_SET_OP_UPDATE = 5;
	final static short RESULT_SET_OP_CLOSE = 6;

	// get data options
	final static short OPT_TC_FETCH_FORWARD = 1;
	final static short OPT_TC_FETCH_BACKWARD = 2;
	final static short OPT_TC_POST_CONTINUED = 4;
	final static short OPT_TC_POST_FINAL_PACKET = 8;

	// sql operations 
	final static byte SQL_OP_NONE = 0;
	final static byte SQL_OP_EXECUTE = 1;
	final static byte SQL_OP_FREE_STATEMENT = 2;
	final static byte SQL_GET_LAST_ERROR = 4;
	final static byte SQL_OP_PREPARE_NOW = 5;

	// sql query number
	final static int NO_QUERY_NUMBER = 0;

	// sql options flags
	final static int SQL_OPT_LOCK_COMPATIBLE = 1;
	final static int SQL_OPT_CHAR_OEM = 2;
	final static int SQL_OPT_CHECK_RIGHTS = 4;
	final static int SQL_OPT_CONSTRAINT = 8;
	final static int SQL_OPT_THIN_CLIENT = 16;
	final static int SQL_CLEAR_PARAMS = 32;
	final static int SQL_OPT_SELECT_FIELD_READ = 64;// let server return field level
	final static int SQL_OPT_NO_PARTIAL_PARAM = 128;
	final static int SQL_OPT_TC_READ_ONLY = 1;
	final static int SQL_OPT_TC_FORWARD_ONLY = 2;

	// message types
	private static final int CLIENT_REQUEST = 0x35;
	private static final int LOGIN_REQUEST = 0x14;
	private static final int SERVER_RESPONSE = 0x35;
	private static final int LOGIN_ACK = 0x23;
	private static final int PROGRESS_REQUEST = 0x76;
	private static final int PROGRESS_RESPONSE = 0xab;
	private static final int CANCEL_REQUEST = 0xbc;
	static final int UDP_COMMAND_SIZE = 18;	
	private static final int ABORT_ACK_TYPE = 0xcd;
	private static final int NAG_TIMEOUT = 1000;// 1 second

	// sizes 
	private static final int MAX_DATE_MASK_LEN = 11;
	private static final int MAX_CFG_PATH = 256;
	private static final int MAX_USER_NAME = 50;
	private static final int MAX_COMPUTERNAME_LENGTH = 15;

	// connect string options
	private static final int ADS_FORCE_USERCOUNT_INC = 1;
	private static final int ADS_STORED_PROC_LOGIN = 0x0002;// connecting to execute a stored procedure
	private static final int ADS_ALWAYS_COMPRESS = 4;
	private static final int ADS_NEVER_COMPRESS = 8;
	private static final int ADS_INTERNET_COMPRESS = 12;
	private static final int ADS_THIN_CLIENT = 16;

	// connection results flags
	private static final int CONNECT_RETURN_SERVERTYPE = 1;
	private static final int CONNECT_RETURN_DICTIONARY = 2;

	// to enable or disable protocol encryption
	private static final byte ENCRYPT_DICTIONARY_COMMUNICATION = 2;

	// sizes of primitive java types
	static final int SIZEOF_BYTE = 1;
	static final int SIZEOF_SHORT = 2;
	static final int SIZEOF_INT = 4;
	static final int SIZEOF_DOUBLE = 8;
	static final int SIZEOF_LONG = 8;
	static final int SIZEOF_MONEY = 8;

	// comm member variables
	private ADSSocket mServerSocket;
	private int miSendLength;// length of send
	private int miSent;// total bytes written
	private int miExpected;// length of data we expect to read
	private int miReceived;// total read
	private int miTotalRequests;// total Send Requests
	private int miState;
	private int miTimeOut;
	private boolean mbCompress;
	private boolean mbEncrypt;
	private CommOutputStream mSendStream;
	private CommInputStream mRecvStream;
	private boolean mbGetProgressInfo;
	private int miProgress = 0;// we set the percentage progress of the current packet 
	private boolean mbCancelOperation = false;// set this to cancel the operation currently being sent 
	private boolean mbIsDictionaryConnection;
	private byte mcSecurityLevel;
	

	private short msServerType;
	private String mstrHostName;
	private int miPort;

	/**
	 * Returns true if this is a data dictionary connection.
	 */
	boolean isDictionaryConnection() {
		return mbIsDictionaryConnection;
	}
	
	/**
	 *  Creates the socket, hooking up the Input and Output Streams and then performs the actual 
	 *  logging on to the specified server.
	*/
	ADSComm(String hostName, int port, String catalog, String strUserName, String strPassword, boolean readOnly,
			boolean forwardOnly, int options, int connectFlags, int indexOption) throws SQLException {

		try {
			mServerSocket = new ADSSocket(hostName, port);
		}
		catch (IOException io) {
			throw new ADSException(io.getMessage(), "08001", ADSException.AE_SOCKET_EXCEPTION);
		}

		// we are now connected lets set up the streams 
		try {
			mSendStream = (CommOutputStream)mServerSocket.getOutputStream();
			mRecvStream = (CommInputStream)mServerSocket.getInputStream();
		}
		catch (IOException io)
		{
			throw new ADSException(io.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}

		miSendLength = 0;
		miSent = 0;
		miExpected = 0;
		miReceived = 0;
		miTimeOut = 0;
		miTotalRequests = 0;
		miState = IDLE;
		mbCompress = false;
		mbEncrypt = false;

		// save the host name and port number
		mstrHostName = new String(hostName);
		miPort = port;
		
		try {
			// this function logs us in and fills in all the class members
			login(catalog, strUserName, strPassword, readOnly, forwardOnly, options, connectFlags, indexOption);
		}
		catch (SQLException SQLEx) {
			close();
			throw(SQLEx);
		}
	}

	String getHostnamePort() {
		return mstrHostName + ":" + Integer.toString(miPort);
	}
	
    /**
     *   Close the connection to the server.
     */
	void close() throws SQLException {
		try {
			mServerSocket.close();
		}
		catch (IOException io) {
			throw new ADSException(io.getMessage(), "08S01",
					ADSException.AE_SOCKET_EXCEPTION);
		}

		mServerSocket = null;
	}

	void sendInit(int length) throws SQLException {
		doSendInit(CLIENT_REQUEST, length, 0);
	}

	void sendInit(int length, int timeOut) throws SQLException {
		doSendInit(CLIENT_REQUEST, length, timeOut);
	}

	private void doSendInit(int requestID, int length, int timeOut) throws SQLException {
		ADSDebug.ASSERT(miState == IDLE);

		// a new request starts with both streams unencrypted
		mRecvStream.disableEncryption();
		mSendStream.disableEncryption();
		
		ADSDebug.ASSERT(miExpected == miReceived);// we need to consume all the data

		if (miExpected != miReceived) {
			resetComm();
			throw new ADSException("Client did not read all data sent by server.", null, ADSException.AE_INCORRECT_RECV_AMOUNT);
		}

		// Progress packets may still be waiting in the InputStream, so read and ignore them.
		try {
			if (mRecvStream.available() > 0 )
				if (!removeProgressResponse()) {
					resetComm();
					throw new ADSException("Server sent too much data.", null, ADSException.AE_INCORRECT_RECV_AMOUNT);
				}
		}
		catch (IOException e) {
			throw new ADSException(e.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}

		ADSDebug.ASSERT(length > 0);

		if (length <= 0) {
			throw new ADSException("Invalid length sent to SendInit", null, ADSException.AE_INTERNAL_ERROR);
		}

		miSendLength = length + 8;// total send length of packet
		miSent = 0;
		miTimeOut = timeOut;

		setSocketTimeout(0);// no timeout

		ADSDebug.ASSERT(miState == IDLE);
		miState = SENDING;

		sendInt(miSendLength);
		sendInt(requestID);

		mSendStream.enableEncryption();

		miTotalRequests++;
	}

	void finishSendingHeader() throws SQLException {
		// The SQL operation needs to be on byte 26.  
		// If not true, then pad the data with zeros until it is true.
		
		ADSDebug.ASSERT( miSent <= 26 );
		if ( miSent >= 26 )
			return;
		
		byte[] padding;
		padding = new byte[ 26 - miSent ];
		sendBytes(padding, padding.length);
	}


	  /**
	   *  @return The number of bytes in the reponse after the length and type.  If considerStatus
	   *          is true, the status int is read and not counted.
	   */
	int receiveFromServer(boolean considerStatus) throws SQLException {

		// the response starts with both streams unencrypted
		mRecvStream.disableEncryption();
		mSendStream.disableEncryption();
		
		ADSDebug.ASSERT(miState == SENDING);
		ADSDebug.ASSERT(miSent == miSendLength);

		if (miSent != miSendLength) {
			resetComm();
			throw new ADSException("Invalid amount of data was sent during a protocol request", null, ADSException.AE_INCORRECT_SEND_AMOUNT);
		}

		// make sure output stream flushes out all data
		try {
			mSendStream.flush();
		}
		catch (IOException io) {
			throw new ADSException(io.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}

		miState = WAITING;
		miReceived = 0;
		waitForResponseWithTimeout();// wait for response from server

		mRecvStream.enableEncryption();
		
		if ( ! considerStatus ) {
			// (We already removed the length of the packet).
			return miExpected - 8;
		}

		ADSDebug.ASSERT( miExpected >= 12 );
		int status = receiveInt();// read status of operation
		
		if ( status == 0 )
			return miExpected - 12;

		StringBuilder sbErrMsg = new StringBuilder();
			
		// Some errors will not have any message text.
		if ( miExpected - 12 > 5 )
		{
			int errMsgLen = receiveInt();
			
			// Only read the message if its length matches the rest of the packet.
			if ( errMsgLen == miExpected - 12 - SIZEOF_INT )
				sbErrMsg.append( receiveString(errMsgLen) ); 		
		}
		
		// OK we got an error, flush the port and bail
		resetComm();
		throw new ADSException(sbErrMsg.toString(), null, status);
	}

	void progressRequests( boolean gimmeReports )
	{
		mbGetProgressInfo = gimmeReports;	
	}
	
	int getProgressInfo() {
		return miProgress;
	}

	void cancelCurrentOperation() {
		mbCancelOperation = true;
	}

	int sizeofString(String str) {
		return (str.length() + 1);
	}

	void sendBytes(byte[] bytes, int length) throws SQLException {
		ADSDebug.ASSERT(miState == SENDING || miState == WAITING);
		ADSDebug.ASSERT(miSent + length <= miSendLength);

		if (miSent + length > miSendLength) {
			throw new ADSException("Client is sending more data than than specified.", null, ADSException.AE_INCORRECT_SEND_AMOUNT);
		}

		try {
			mSendStream.write(bytes, 0, length);
		}
		catch (IOException e) {
			throw new ADSException(e.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}

		miSent = miSent + length;
	}

	byte[] receiveBytes(int length) throws SQLException 
	{
		byte[] buf = new byte[length];
		receiveBytes(buf, length);
		return buf;
	}
	
	byte[] receiveVarBytes() throws SQLException
	{
		return receiveBytes( receiveInt() );
	}
	
	// receive length bytes from the socket
	void receiveBytes(byte[] bytes, int offset, int length) throws SQLException {
		ADSDebug.ASSERT(miState == WAITING || miState == RECEIVING,
				"miState : " + Integer.toString(miState), 0);

		if (miReceived + length > miExpected) {
			throw new ADSException("Server sent more data than expected.", null, ADSException.AE_INCORRECT_RECV_AMOUNT);
		}

		int origTimeOut = getSocketTimeout();
		int newTimeOut  = origTimeOut;

		try {
			int recvd = 0;
			int recvdSoFar = offset;

			while (recvdSoFar < offset + length) {
				try {
					// check to see if we need to turn off timeout flag
					if (recvdSoFar > 0 && newTimeOut > 0) {
						// this must be an infinite timeout
						setSocketTimeout(0);
						newTimeOut = 0;
					}

					recvd = mRecvStream.read(bytes, recvdSoFar, (offset + length - recvdSoFar));
				}
				catch (InterruptedIOException e) 
				{
					// the socket has timed out before any data was received, prop the error up
					ADSDebug.ASSERT(recvdSoFar == 0);
					ADSDebug.ASSERT(miState == WAITING);
					throw new ADSException(e.getMessage(), "08S01", ADSException.AE_SOCKET_TIMEOUT);
				}
				catch (IOException io) {
					// could be EOF or dropped link, prop up as a link failure
					throw new ADSException(io.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
				}
				recvdSoFar += recvd;
			}// end of while loop
		}
		finally
		{
			// Before we leave, we need to reset the timer to its original value.
			
			if ( origTimeOut != newTimeOut )
				setSocketTimeout( origTimeOut );  
		}
		
		miReceived += length;

		if (miReceived == miExpected && miState == RECEIVING)
			miState = IDLE;
	} 

	void receiveBytes(byte[] bytes, int length) throws SQLException {
		receiveBytes(bytes, 0, length);
	}
	
	void sendByte(byte val) throws SQLException {
		byte[] buf = {val};
		sendBytes(buf, SIZEOF_BYTE);
	}

	byte receiveByte() throws SQLException {
		byte[] buf = receiveBytes(SIZEOF_BYTE);
		return buf[0];
	}

	void sendInt(int val) throws SQLException {
		byte[] bytes = new byte[SIZEOF_INT];
		intToBytes(val, bytes, 0);
		sendBytes(bytes, SIZEOF_INT);
	}

	int receiveInt() throws SQLException {
		byte[] buf = receiveBytes(SIZEOF_INT);
		return bytesToInt(buf, 0);
	}
	
	long receiveUNSIGNED32() throws SQLException
	{
		long result = receiveInt();
		
		if ( result < 0)
			result += 4294967296L;
		
		return result;			
	}

	long receiveLong() throws SQLException {
		return bytesToLong(receiveBytes(SIZEOF_LONG), 0);
	}

	void sendLong(long val) throws SQLException
	{
		byte[] buf = new byte[SIZEOF_LONG];
		longToBytes(val, buf, 0);
		sendBytes(buf, buf.length);
	}
		

	void sendShort(short val) throws SQLException {
		byte[] bytes = new byte[SIZEOF_SHORT];
		shortToBytes(val, bytes, 0);
		sendBytes(bytes, SIZEOF_SHORT);
	}

	short receiveShort() throws SQLException {
		byte[] buf = receiveBytes(SIZEOF_SHORT);
		return bytesToShort(buf, 0);
	}

	void sendDouble(double val) throws SQLException {
		byte[] bytes = new byte[SIZEOF_DOUBLE];
		doubleToBytes(val, bytes, 0);
		sendBytes(bytes, SIZEOF_DOUBLE);
	}

	double receiveDouble() throws SQLException {
		byte[] buf = receiveBytes(SIZEOF_DOUBLE);
		return bytesToDouble(buf, 0);
	}
	
	String receiveString() throws SQLException {
		return receiveString( receiveInt() );
	}

	String receiveString(int len) throws SQLException {
		if ( len == 0 )
			return "";
		
		byte[] b = receiveBytes(len);
		
		if ( len > 0 && b[len - 1] == 0 )
			len--;

		return bytesToString(b, 0, len);
	}
	
	// sends the logon packet and receives a response from the server
	private void login(String catalog, String strUserName, String strPassword, boolean readOnly, boolean forwardOnly, 
		int connectOptions, int connectFlags, int indexOption) throws SQLException 
	{

		byte[] bCipherKey;

		// make sure strings are valid
		if (strUserName == null)
			strUserName = "";
		if (strPassword == null)
			strPassword = "";
		else if (strPassword.length() > ADSEncrypt.ADS_MAX_PASSWORD_LENGTH)
			strPassword = strPassword.substring(0, ADSEncrypt.ADS_MAX_PASSWORD_LENGTH);

		// get our 20 byte certificate
		byte[] certificate = ADSEncrypt.generateCertificate();

		// the OS user name is used as the cipher key
		bCipherKey = System.getProperty("user.name").getBytes();
		if (bCipherKey.length > MAX_COMPUTERNAME_LENGTH) {
			String strTemp = System.getProperty("user.name");
			bCipherKey = strTemp.getBytes();
			byte[] bTrunc = new byte[MAX_COMPUTERNAME_LENGTH];
			System.arraycopy(bCipherKey, 0, bTrunc, 0, MAX_COMPUTERNAME_LENGTH);
			bCipherKey = bTrunc;
		}

		// construct the logon packet
		// sizeof(CLIENT_REQUEST_LOGIN_STRUCT) 
		byte[] data = new byte[369];

		int offset = 0;
		shortToBytes((short) 0, data, offset);// padding to keep data properly aligned
		offset += SIZEOF_SHORT;
		data[offset++] = (byte) (readOnly ? 0 : 1);	// TABLE_READONLY
		data[offset++] = (byte) (forwardOnly ? 1 : 0);	// CURSOR_FORWARD_ONLY
		shortToBytes((short) connectOptions, data, offset);	// connect options
		offset += SIZEOF_SHORT;
		shortToBytes((short) connectFlags, data, offset);	// CLIENT_REQUEST_CONNECT_FLAGS
		offset += SIZEOF_SHORT;
		stringToBytes( "CCYY-MM-DD", data, offset );
		data[offset + MAX_DATE_MASK_LEN - 1] = 0;
		offset += MAX_DATE_MASK_LEN;
		
		if ( catalog.length() + 2 > MAX_CFG_PATH )
	        throw new ADSException( "Catalog too long.", null, ADSException.AE_BAD_CATALOG );
		
		stringToBytes( catalog, data, offset);
		data[offset + catalog.length()] = 0;

		// without a drive letter or a trailing slash, and with fewer than four
		// slashes in total, append '\\'
		if ( catalog.charAt(1) != ':' && 
			 catalog.charAt( catalog.length() - 1) != '\\' &&
			 catalog.charAt( catalog.length() - 1) != '/'  )
		{
			int foundSlashes = 0;
			int index = 0;
			for ( ; foundSlashes < 4; foundSlashes++ )
			{
				if ( index >= catalog.length() )
					break;
				
				index = catalog.indexOf( '\\', index );
				
				if ( index == -1 ) 
					break;
				
				index++;			
			}
			
			index = 0;
			for ( ; foundSlashes < 4; foundSlashes++ )
			{
				if ( index >= catalog.length() )
					break;
				
				index = catalog.indexOf( '/', index );
				
				if ( index == -1 ) 
					break;
				
				index++;			
			}
			
			if ( foundSlashes < 4 )
			{
				stringToBytes("\\", data, offset + catalog.length());
				data[offset + catalog.length() + 1] = 0;
			}
		}
		
		ADSEncrypt.encryptKey(data, offset, MAX_CFG_PATH, bCipherKey);
		offset += MAX_CFG_PATH;
		data[offset++] = 1;
		
		stringToBytes(strUserName, data, offset);
		data[offset + strUserName.length()] = 0;
		offset += MAX_USER_NAME + 1;// there has to be room for the null char
		System.arraycopy(certificate, 0, data, offset, ADSEncrypt.CERTIFICATE_SIZE);
		offset += ADSEncrypt.CERTIFICATE_SIZE;
		shortToBytes((short) ADS_CLIENTVERSION_NEXTRELEASE, data, offset);// client version
		offset += SIZEOF_SHORT;
		// and now we encrypt the user name, certificate and client version
		int bytesToEncrypt = MAX_USER_NAME + 1 + ADSEncrypt.CERTIFICATE_SIZE + SIZEOF_SHORT;
		ADSEncrypt.encryptKey(data, offset - bytesToEncrypt, bytesToEncrypt, bCipherKey);
		// and now the cipher
		System.arraycopy(bCipherKey, 0, data, offset, bCipherKey.length);// copy over cipher
		data[offset + bCipherKey.length] = 0;
		offset += MAX_COMPUTERNAME_LENGTH + 1;
		// this needs to contain ADS_THIN_CLIENT by default
		intToBytes(ADS_THIN_CLIENT | indexOption, data, offset);

		// send logon packet to server
		doSendInit(LOGIN_REQUEST, data.length, 0);
		sendBytes(data, data.length);

		// get logon response
		receiveFromServer(false);

		int loginStatus = receiveInt();
		if (loginStatus != 0) { 
			resetComm();
			throw new ADSException("Login failed.", "08001", loginStatus);
		}

		receiveShort();// server Protocol version
		short sServerVersion = receiveShort();
		short sSubVersion = receiveShort();
		
        if ( sServerVersion < AXS_COMM_VERSION || (sServerVersion == AXS_COMM_VERSION && sSubVersion < AXS_COMM_SUB_VERSION) ) 
			throw new ADSException("The server is older than the client.", "08001", ADSException.DBNET_MISMATCHED_COMM);

		// check server flags, these tell us what type of server we connected to
		short serverFlags = receiveShort();

		msServerType = receiveByte();

		if ( (serverFlags & CONNECT_RETURN_SERVERTYPE) == 0 )
			msServerType = 0;

		receiveByte();// read the server OS
		
		// connected status
		receiveInt();

		if ( (serverFlags & CONNECT_RETURN_DICTIONARY) != 0 ) { 
			mbIsDictionaryConnection = true;
			performHandShaking(certificate, strPassword, receiveBytes(60));
		} 
		else
			mbIsDictionaryConnection = false;
	}
	    
	
	private void performHandShaking(	byte[] orig,
										String userPassword, 
										byte[] response ) throws SQLException
	{
		int i;
		byte[] encryptionKey = null;
		byte[] pwd;

		// increment the certificate by 1
		for ( i = 0 ; i < ADSEncrypt.CERTIFICATE_SIZE ; i++ )
			orig[i] = (byte)(orig[i]+1);

		// authenticate the server
		ADSEncrypt.decryptKey( response, 0, response.length, orig );

		// verify the decyphered certificate
		for ( i = 0 ; i < ADSEncrypt.CERTIFICATE_SIZE ; i++ ) 
		 	if ( orig[i] != response[i]) 
		  	{
				/* Server cannot be authenticated */
				throw new ADSException(
					"Cannot verify communication with the Advantage Database Server.  Authenticity of server could not be verified.",
					"08001", ADSException.DBNET_AUTHENT_ERROR);
		  	}

		// extract the client nonce
		byte[] clientKey = new byte[20];
		System.arraycopy(response, 20, clientKey, 0, 20);
		// serverKey is the server random nonce
		byte[] serverKey = new byte[20];
		System.arraycopy(response, 20*2, serverKey, 0, 20);	
		
		  
  	// get the password bytes
  	pwd = stringToBytes( userPassword );
    
  	// check to see if the password was specified    
	if ( pwd.length > 0 ) {
		// the password is used as the cypher to decrypt the server nonce
		// and the client nonce
			
		ADSEncrypt.decryptKey( serverKey, 0, 20, pwd );
			
		// add a key of the userPassword to the server nonce
		encryptionKey = stringToBytes( userPassword );
		ADSEncrypt.encryptKey( encryptionKey, 0, encryptionKey.length, serverKey );
			
		// decrypt the client nonce with the combined key
		ADSEncrypt.decryptKey( clientKey, 0, 20, encryptionKey );	
  	}
 	else // no user password
  	{
  		// without a password only the server nonce is decrypted
  		ADSEncrypt.decryptKey( serverKey, 0, 20, null );
  	}
  	
  	// client nonce has to increase by 1
  	for ( i = 0; i < 20; i++ )
  		++clientKey[i];	

  	// stage two: send the encrypted client and server nonces back to the server
  	byte[] clientNonceRequest = new byte[44];
  	System.arraycopy( clientKey, 0, clientNonceRequest, 4, clientKey.length );
  	System.arraycopy( serverKey, 0, clientNonceRequest, 4+clientKey.length, serverKey.length );
  	if ( pwd.length > 0 )
  		ADSEncrypt.encryptKey( clientNonceRequest, 0, clientNonceRequest.length, encryptionKey );
  	else
  		ADSEncrypt.encryptKey( clientNonceRequest, 0, clientNonceRequest.length, clientKey );
  	
    	
  	doSendInit( CLIENT_REQUEST, 62, 0 );
  	sendByte( OP_AUTHENTICATE );
    // dummy statement handle
  	sendShort( (short)0 );
    // send out the encrypted reponse and request
  	finishSendingHeader();
  	sendBytes( clientNonceRequest, clientNonceRequest.length );
    
  	// now get the authentication response from the server
  	receiveFromServer( false );
  	// get return code
  	i = receiveInt();
  	if ( i == 0 ) 
  	{
  		// Server has fully authenticated the client 

  		// increast client nonce by 1
  		for ( i = 0; i < 20; i++ )
  			++clientKey[i];
		    
  		// check the client nonce
  		// 4 is to skip the operation and statement handle
  		byte[] userInfoPack = receiveBytes( 25 );  

  		if ( pwd.length > 0 )
  			ADSEncrypt.decryptKey( userInfoPack, 0, userInfoPack.length, encryptionKey );
  		else
  			ADSEncrypt.decryptKey( userInfoPack, 0, userInfoPack.length, clientKey );
		
  		// store the security level as set by the DD
  		mcSecurityLevel = userInfoPack[4];
	
  		// verify do we have the right back nonce 
  		for (i = 0 ; i < 20 ; i++) 
  			if ( clientKey[i] != userInfoPack[i + 4 + 1] ) 
  			{
  				throw new ADSException(
  						"Cannot verify second stage communication with the Advantage Database Server.  Authenticity of server could not be verified.",
  						"08001", ADSException.DBNET_AUTHENT_ERROR);
  			}
	    
  		//if we've got high security, switch to using encryption 
  		if ( mcSecurityLevel == ENCRYPT_DICTIONARY_COMMUNICATION )
  	    	mServerSocket.setEncryptionKey( serverKey );
  	}
  	else
  	{
  		// for error 7109 the server sends a message string after the status
  		if ( ADSException.SecondaryCode( i ) == 7109 )
  		{
  			StringBuilder sbErrMsg = new StringBuilder( "Login Failed. " ); 
  			sbErrMsg.append( receiveString() );
  			resetComm();
  			throw new ADSException( sbErrMsg.toString(), "08001", i );
  		}
  		else
  		{
  			// Server denied the authentication, cease all comms with the server 
  			resetComm();
  			throw new ADSException("Login failed.", "08001", i);
  		}
  	}
  }

    private void resetComm()
    {
    	miSendLength = 0;
    	miSent = 0;
    	miExpected = 0;
    	miReceived = 0;
    	miState = IDLE;
    	
    	try
    	{
    		while ( mRecvStream.available() > 0 )
    			mRecvStream.read();
    	}
    	catch (IOException e)
    	{
    		return;
    	}
    }
    
    private void setSocketTimeout( int timeOut ) throws SQLException
	{
		try {
			mServerSocket.setSoTimeout( timeOut );
		}
		catch (SocketException e) {
			throw new ADSException(e.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		} 
	}
		
	private void flushOutputStream() throws SQLException
	{
		try {
			mSendStream.flush();
		} catch (IOException e) {
				throw new ADSException(e.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
	}
		
	private int getSocketTimeout() throws SQLException
	{
		try {
			return mServerSocket.getSoTimeout();
		}
		catch (SocketException e) {
			throw new ADSException(e.getMessage(), "08S01", ADSException.AE_SOCKET_EXCEPTION);
		}
	}
	
	private void waitForResponseWithTimeout() throws SQLException 
	{
		boolean done = false;
		long startTime = System.currentTimeMillis();
		
		try
		{
			mbCancelOperation = false;
			miProgress = 0;
			
			while (!done) 
			{
				setSocketTimeout( NAG_TIMEOUT );
				miReceived = 0;
				miExpected = 4;

				int length = 0;
				//try to read length from socket
				try {
					length = receiveInt();
				}
				catch (SQLException SQLEx) {
					if (SQLEx.getErrorCode() != ADSException.AE_SOCKET_TIMEOUT)
						throw(SQLEx);
					if (mbCancelOperation) 
					{
						sendCancelRequest();
						continue;
					}
					// if we timed out then check what is going on
					long delay = System.currentTimeMillis() - startTime;
					
					if (miTimeOut > 0 && delay > miTimeOut) 
					{
						// we timed out
						sendCancelRequest();
					} 
					else 
					{
						if (mbGetProgressInfo)
							sendProgressRequest();
					}
					
					continue;
				}

				setSocketTimeout(0);
				miExpected += 4;// add back the length
				int dataType = receiveInt();

				switch (dataType)
				{
					case LOGIN_ACK:
						done = true;
						miExpected = length;
						miState = RECEIVING;
						ADSDebug.logMethodCall( null, miExpected, "ADSCommm expecting : ", null);
					break;
				
					case SERVER_RESPONSE:
						done = true;
						miExpected = length;
						miState = RECEIVING;
						ADSDebug.logMethodCall( null, miExpected, "Got Server response : ", null);
					break;
				
					case PROGRESS_RESPONSE:
						miExpected = length;
						ADSDebug.logMethodCall( null, miExpected, "Reading progress info : ", null);
						readProgressInfo(length);
					break;				
				
					default:
						ADSDebug.ASSERT(false);
						throw new ADSException("Unknown response type from server", null, ADSException.AE_UNKNOWN_RESPONSE_TYPE);				
				}
			} // endwhile
		} finally
		{
			setSocketTimeout( 0 );
		}
	}

	private void sendProgressRequest() throws SQLException 
	{
		miSent = 0;
		miSendLength = 8;// 4 byte length + 4 byte type
		sendInt(miSendLength);// length
		sendInt(PROGRESS_REQUEST);// type
		flushOutputStream();
	}

	private void sendCancelRequest() throws SQLException 
	{
		miSent = 0;
		miSendLength = 8;// 4 byte length + 4 byte type
		sendInt(miSendLength);// length
		sendInt(CANCEL_REQUEST);// type
		flushOutputStream();
	}

	private void readProgressInfo(int length) throws SQLException 
	{
		int packetLength = 20;// length, type, double progress and int total
		ADSDebug.ASSERT(length == packetLength);
		
		if (length != packetLength) {
			throw new ADSException("Unexpected progress packet length", null, ADSException.AE_INCORRECT_RECV_AMOUNT);
		}
		
		double progressSoFar = receiveDouble();
		int totalProgress = receiveInt();
		
		if (totalProgress == 0)
			totalProgress = 1;// no 0 divide errors
		miProgress = (int)  ((progressSoFar * 100.0 ) / totalProgress);
		ADSDebug.ASSERT(miExpected == miReceived,
							Integer.toString(miExpected) + " = " + Integer.toString(miReceived),  0);
	}
	
	/**
	*   Reads and discards a progress response waiting in the stream.
	*   Returns true if there is no data remaining.
	*/
	private boolean removeProgressResponse()
	{
		try
		{
			if ( mRecvStream.available() == 0 )
				return true;
			
			if ( mRecvStream.available() < 8 )
				return false;
         
			miExpected = 20;  // temporarily, the whole progress packet
			miReceived = 0;	
        
			if ( receiveInt() != 20 )
				return false;
        
			if ( receiveInt() != PROGRESS_RESPONSE )
				return false;
        
			receiveDouble(); 
			receiveInt();  // totalProgress
        
			if ( mRecvStream.available() > 0 )
			{
				ADSDebug.ASSERT(false);
				return false;
			}
			else
				return true;
		}
		catch (Exception e)
		{
			throw new Error();
		}
	}
	
	private static long bytesToLong( byte[] data, int offset ) 
	{
		long i = 0;

		for ( int j = 7; j >= 0; j-- ) 
		{
			i = i << 8;

			if (data[offset+j] >= 0)
				i = i | data[offset+j];
			else
				i = i | (256 + data[offset+j]);
		}

		return i;
	}
	
	// the server uses little-endian byte order, so the conversion is done manually
	private static int bytesToInt( byte[] data, int offset ) 
	{
		int i = 0;

		for ( int j = 3; j >= 0; j-- ) 
		{
			i = i << 8;

			if (data[offset+j] >= 0)
				i = i | data[offset+j];
			else
				i = i | (256 + data[offset+j]);
		}

		return i;
	}

	private static short bytesToShort( byte[] data, int offset ) 
	{
		short s = 0;

		for ( int j = 1; j >= 0; j-- ) 
		{
			s = (short) (s << 8);

			if (data[offset+j] >= 0)
				s = (short) (s | data[offset+j]);
			else
				s = (short) (s | (256 + data[offset+j]));
		}
		
		return s;
	}

	private static void longToBytes( long val, byte[] output, int offset )
	{
		int i; 
		int lastIndex = offset + 8;

		for ( i = offset ; i < lastIndex ; i++ ) {
			output[i] = (byte) val;
			val = val >>> 8;
		}
	}
	
	private static void intToBytes( int integer, byte[] outputArray, int start ) {
		outputArray[start] = (byte) (integer);
		outputArray[start + 1] = (byte) (integer >>> 8);
		outputArray[start + 2] = (byte) (integer >>> 16);
		outputArray[start + 3] = (byte) (integer >>> 24);
	}

	private static void shortToBytes( short s, byte[] outputArray, int start )
	{
		outputArray[start] = (byte) (s);
		outputArray[start + 1] = (byte) (s >> 8); 
	}

	private static void doubleToBytes( double d, byte[] outputArray, int start ) 
	{
		long l = Double.doubleToRawLongBits(d);
		outputArray[start + 0] = (byte) (l);
		outputArray[start + 1] = (byte) (l >> 8);
		outputArray[start + 2] = (byte) (l >> 16);
		outputArray[start + 3] = (byte) (l >> 24);
		outputArray[start + 4] = (byte) (l >> 32);
		outputArray[start + 5] = (byte) (l >> 40);
		outputArray[start + 6] = (byte) (l >> 48);
		outputArray[start + 7] = (byte) (l >> 56);
	}

	private static double bytesToDouble( byte[] data, int offset )
	{
		long bits = 0;
		for ( int j = 7; j >= 0; j-- ) 
		{
			bits = bits << 8;
			if (data[offset+j] >= 0)
				bits = bits | data[offset+j];
			else
				bits = bits | (256 + data[offset+j]);
		}
		return Double.longBitsToDouble(bits);
	}

	
/**
 * Copy the string's bytes into a byte array.
 * @returns number of bytes copied.  If input string is null, returns 0 without 
 * copying anything.
 */
private static int stringToBytes( String inputString, byte[] outputBuf, int offset )
{
    if ( inputString == null )
    	return 0;
    
    byte[] bytes = inputString.getBytes();
    System.arraycopy(bytes, 0, outputBuf, offset, bytes.length);
	return bytes.length;
}

private byte[] stringToBytes( String inputString )
{
	if ( inputString == null )
		return new byte[0];

	return inputString.getBytes();
}
	

private static String bytesToString( byte[] b, int offset, int length )
{
	return new String(b, offset, length);
}

}// class ADSComm

package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

/**
 * Driver SQLException whose message, SQL state and vendor code are worked out from the raw server
 * text and code before the superclass stores them.
 */
public class ADSException extends SQLException {

	//********************************************************
	// Error codes
	//********************************************************
	
	// JDBC driver error codes start at 5400

	// general socket errors
	public static final int AE_SUCCESS               = 0;
	/**
	 * Driver codes run without gaps from 5400 to 5447, and each code's message sits in
	 * mastrErrorMsgs at index code minus 5400. A new code therefore needs its message appended in
	 * the same order.
	 */
	public static final int AE_INTERNAL_ERROR        = 5400;
	public static final int AE_SOCKET_EXCEPTION      = 5401;
	public static final int AE_SOCKET_TIMEOUT        = 5402;
	public static final int AE_INCORRECT_RECV_AMOUNT = 5403;
	public static final int AE_INCORRECT_SEND_AMOUNT = 5404;
	public static final int AE_UNKNOWN_RESPONSE_TYPE = 5405;
	public static final int AE_PRNG_NOT_AVAIL        = 5406;
	public static final int AE_CONNECTION_NOT_OPEN   = 5407;

	// connection specific errors
	public static final int AE_INVALID_CHARSETTYPE       	 	 = 5408;
	public static final int AE_INVALID_TABLETYPE         	 	 = 5409;
	public static final int AE_INVALID_LOCKTYPE          		 = 5410;
	public static final int AE_INVALID_SERVER_NAME_OR_PORT 	 	 = 5411;
	public static final int AE_INVALID_CONNECTION_STRING 	 	 = 5412;
	public static final int AE_ISOLATION_LEVEL_NOT_SUPPORTED = 5413;
	public static final int AE_CONNECTION_IS_READONLY     	 	 = 5414;
	public static final int AE_CANNOT_CHANGE_CATALOG      	 	 = 5415;
	public static final int AE_INVALID_RESULT_SET_TYPE	     	 = 5416;
	public static final int AE_INVALID_CONCUR_TYPE          	 = 5417;
	public static final int AE_NOT_SUPPORTED             		 = 5418;
	public static final int AE_RESULTSET_EXPECTED         	     = 5419;
	public static final int AE_RESULTSET_NOTEXPECTED      	     = 5420;
	public static final int AE_INVALID_OPTION             		 = 5421;
	public static final int AE_DD_CONNECTION_EXPECTED         	 = 5422;

	// result set specific errors
	public static final int AE_CONVERSION_ERROR          		= 5423;
	public static final int AE_BAD_CATALOG               		= 5424;
	public static final int AE_INVALID_VALUE             		= 5425;
	public static final int AE_AFTER_LAST_ROW            		= 5426;
	public static final int AE_BEFORE_FIRST_ROW          		= 5427;
	public static final int AE_RESULTSET_CLOSED          		= 5428;
	public static final int AE_INVALID_COLUMN_INDEX      		= 5429;
	public static final int AE_INVALID_COLUMN_NAME       		= 5430;
	public static final int AE_ROW_DELETED               		= 5431;
    public static final int AE_INVALID_ROW_NUMBER		        = 5432;
    public static final int AE_RESULTSET_NOT_UPDATABLE		    = 5433;
    public static final int AE_NOT_ON_INSERT_ROW				= 5434;
    public static final int AE_ON_INSERT_ROW					= 5435;
    public static final int AE_NO_DELETE_PERMISSION			    = 5436;
    public static final int AE_NO_INSERT_PERMISSION			    = 5437;
    public static final int AE_NO_UPDATE_PERMISSION			    = 5438;
    public static final int AE_COLUMN_NOT_NULLABLE 			    = 5439;
    public static final int AE_STREAM_IO_ERROR				    = 5440;

    // metadata specific errors
    public static final int AE_METADATA_CLOSED                      = 5441;
    
    //preparedstatement specific errors
    public static final int AE_INVALID_PARAMETER_INDEX              = 5442;
    public static final int AE_UNSUPPORTED_PARAMETER_TYPE           = 5443;
    public static final int AE_ILLEGAL_OPERATION                    = 5444;
    public static final int AE_STATEMENT_CLOSED                     = 5445;
    public static final int AE_PARAMETER_NOT_SET                    = 5446;
    /**
     * Must stay the highest driver code and match the last entry of mastrErrorMsgs.
     */
    public static final int AE_UNSUPPORTED_STATEMENT                = 5447;
    
    // Current error messages, indexed from AE_INTERNAL_ERROR
    private static String[] mastrErrorMsgs ={
    	// Matches AE_INTERNAL_ERROR
    	"Internal Error.",
    	"General socket failure.",
    	"Timeout expired.",
    	"Unexpected data from server.",
    	"Unexpected data sent to server.",
    	"Unexpected response from server.",
    	"Psudo-random number generator does not exist.",
    	"Connection is not open.",
    	"Invalid character set type.",
    	"Invalid table type.",
    	"Invalid lock type.",
    	"The server name or port number is not valid.",
    	"The connection URL is not valid.",
    	"Transaction isolation level not supported.",
    	"Connection is read only.",
    	"Cannot change catalog.",
    	"Invalid result set type.",
    	"Invalid concurrency type.",
    	"Feature not supported.",
    	"Query returned result set.",
    	"Query did not return result set.",
    	"Invalid options specified.",
    	"Data Dictionary connection was expected.",
    	"Conversion error.",
    	"The catalog is not valid path.",
    	"Invalid value for the column.",
    	"Result set is after last row.",
    	"Result set is before first row.",
    	"Operation not allowed on a closed result set.",
    	"The specified column index is not valid.",
    	"The specified column name is not valid.",
    	"The current row is deleted.",
    	"The specified row number is not valid.",
    	"The result set is not updatable.",
    	"The result set is not on the insert row.",
    	"The result set is on the insert row.",
    	"The delete permission is not granted to the user on this result set.",
    	"The insert permission is not granted to the user on the result set or the column in the result set.",
    	"The update permission is not granted to the user on the result set or the column in the result set.",
    	"The column cannot be null.",
    	"Error reading or writing to the IO stream.",
    	"The meta data is closed.",
    	"The index specified for the parameter is not valid.",
    	"The data type is not supported for parameters.",
    	"The operation is not legal in current state.",
    	"The statement is closed.",
    	"A required parameter value is not set.",
    	"The statement is not supported." // Matches AE_UNSUPPORTED_STATEMENT
    	
    };
    
	//********************************************************
	// Server error codes
	//********************************************************
    
    public static final int DBNET_MISMATCHED_COMM = 6313;
    // authentication failed
    public static final int DBNET_AUTHENT_ERROR = 6423;
    // catchall error
    public static final int ERR_AXS_SQL = 7200;
    public static final int ERR_DATA_TRUNCATED = 7212;
    
    //********************************************************
    // SQL state codes
    //********************************************************
    
    // general error
    public static final String SS_GENERAL_FAILURE          = "S0000";
    public static final String SS_CONNECTION_FAILED        = "08001";
    public static final String SS_NO_CONNECTION            = "08002";
    public static final String SS_COMM_FAILURE             = "08S01";
    // transaction error
    public static final String SS_TRANSACTION_STATE        = "25000";
    public static final String SS_TRANSACTION_ACTIVE       = "25S02";
    // not supported error
    public static final String SS_NOT_SUPPORTED            = "0A000";
    
    //*********************************************************************
	protected ADSException() {
		// Always throws Error, so no instance can exist without a message, state and code.
		super();
		printStackTrace();
	    throw new Error();
	}

	//*********************************************************************
	// Takes the secondary error code
	static int SecondaryCode(int code) 	{
		// Keeps the low 16 bits; for example 0x00011C20 yields 0x1C20, which is 7200.
		return (code & 0xffff);
	}
		
	//*********************************************************************
	// Gets some useful info from Advantage's error message 
	static String getSpecificReason(String errorMsg, int errorCode) {

		// An empty message counts as missing, so the driver's own text is used instead.
		if (errorMsg == null || errorMsg.length() == 0){
			// if there is no error message, report something
			final int uiRangeStart = AE_INTERNAL_ERROR;
			// The end is exclusive: 5448 with the current 48 messages. For example, 5429 maps to
			// index 29, "The specified column index is not valid.".
			final int uiRangeEnd = AE_INTERNAL_ERROR + mastrErrorMsgs.length;
			if (errorCode >= uiRangeStart && errorCode < uiRangeEnd){
				// the error code is in the driver's range, so look it up
				return "[iAnywhere Solutions][Advantage JDBC]" + mastrErrorMsgs[errorCode - uiRangeStart];	
			}
			// otherwise, tell them there is no error message
			return "[iAnywhere Solutions][Advantage JDBC]Error message not available. Please check Advantage error guide.";			
		}

		// if there is already a full error msg, just use it
		final String strADSErrMsg = "[iAnywhere Solutions]";
		// Drops any text before the vendor prefix so the prefix is not repeated. A message without
		// the prefix gets one added below.
		int idxReasonStart = errorMsg.indexOf(strADSErrMsg);
		if (idxReasonStart >= 0) {
			return errorMsg.substring(idxReasonStart);
		}
		//  otherwise make one up for this specific part
		return "[iAnywhere Solutions][Advantage JDBC]"  + errorMsg;
	}

	/**
	 * Only fills in a state when the caller passed none. The catchall server code is compared as
	 * given, without masking.
	 */
	static String getSpecificStateCode(String errorMsg, String specificCode, int errorCode) {
		// if there is no error message, use an empty one
		if (errorMsg == null){
			errorMsg = "";
		}
		
		// work out a code only if we don't have one
		if (specificCode == null){
			// for the catchall server error, take the state from the server message
			if (errorCode == ERR_AXS_SQL){
				final String strSTATE = "State = ";
				int idxStart = errorMsg.indexOf(strSTATE);
				if (idxStart >= 0){
					idxStart += strSTATE.length();
					try {
						// Takes exactly five characters, so "State = 42000" gives "42000". If
						// fewer than five remain, this throws and falls back to the general
						// failure state.
						specificCode = errorMsg.substring(
							idxStart, 
							idxStart + 5);
					}
					catch(Exception e){
						specificCode = SS_GENERAL_FAILURE;
					}
				}
				else {
					specificCode = SS_GENERAL_FAILURE;
				}
			}
			else {
				specificCode = SS_GENERAL_FAILURE;
			}
		}
		
		return specificCode;
	}
	
	//*********************************************************************
	static int getSpecificVendorCode(String errorMsg, int errorCode) {
		// if there is no error message, use an empty one
		if (errorMsg == null){
			errorMsg = "";
		}		
		
		// in case the error code was a primary error code, just send back the low word
		// so we at least get the primary error code in this case
		if (errorCode > 65536 || errorCode < 0){
			// Negative codes and codes above 65536 keep only their low 16 bits, so 72736 becomes
			// 7200 and can match ERR_AXS_SQL below.
			errorCode &= 0xffff;
		}

		// for the catchall server error, take the native code from the server message
		if (errorCode == ERR_AXS_SQL){
			final String strNATIVE_ERROR = "NativeError = ";
			int idxStart = errorMsg.indexOf(strNATIVE_ERROR);
			if (idxStart >= 0){
				idxStart += strNATIVE_ERROR.length();
				try {
					// Takes exactly four characters after the marker, so "NativeError = 2121"
					// gives 2121. Non-digits, or fewer than four characters, keep the masked code.
					errorCode = Integer.parseInt(
						errorMsg.substring(
							idxStart, 
							idxStart + 4));
				}
				catch(NumberFormatException | IndexOutOfBoundsException e){
					// keep the original code
				}
			}
		}
		
		return errorCode;
	}
	
	//*********************************************************************
	// Creates an exception with the specified description, 
	// SQL state value and primary error code
	// Prints log info
	public ADSException(String errorMsg, String errorCode, int primaryCode){
		// The helpers are static because they run inside the super call, before the instance
		// exists.
		super(
		getSpecificReason(errorMsg, primaryCode),
		getSpecificStateCode(errorMsg, errorCode, primaryCode),
		getSpecificVendorCode(errorMsg, primaryCode));

		// Create our driver tracing system info
		String[] straParams = new String[3];
		// The trace records the raw arguments, not the derived reason, state and code.
		straParams[0] = errorMsg;
		straParams[1] = errorCode;
		straParams[2] = Integer.toString(primaryCode);
		// log it
		ADSDebug.logMethodCall(
			null,
			"Throwing ADSException.",
			straParams);

	}

}

/*
 * Byte stream over a caller-supplied array, read one byte at a time from the start up to a set
 * length; the memo column uses it to hand memo bytes to callers and also reads the array and
 * length directly.
 */
package com.torvilin.jdbc.advantage;

import java.io.InputStream;

//*************************************************************************
class ADSInputStream extends InputStream{

	private int mCurrPos = 0;
	private int mLength = 0;
	private byte[] cArray = null;

	//*********************************************************************
	ADSInputStream(byte[] in_cArray, int in_len){
		// The array is kept, not copied, and in_len can be smaller than the array, so only that
		// prefix is readable.
		cArray = in_cArray;
		mLength = in_len;
	}
	
	//*********************************************************************
	ADSInputStream(byte[] in_cArray){
		cArray = in_cArray;
		mLength = cArray.length;
	}
	
	//*********************************************************************
	// from InputStream
	public int read(){
		if (mCurrPos < mLength){
			// Widens a signed byte to 0..255 as InputStream requires, e.g. byte -1 gives 256 + -1
			// = 255, so -1 stays reserved for end of stream.
			if (cArray[mCurrPos] < 0){
				return 256 + cArray[mCurrPos++];
			}
			return cArray[mCurrPos++];
		}
		return -1; // end of stream
	}	
	
	//*********************************************************************
	// from InputStream
	public int available(){
		return mLength - mCurrPos;
	}

	//*********************************************************************
	// from InputStream
	public void close(){
		// After close, read returns -1, available returns 0 and getBytes returns null.
		cArray = null;
		mLength = 0;
		mCurrPos = 0;
	}	

	//*********************************************************************
	int getLength(){
		return mLength;
	}

	//*********************************************************************
	byte[] getBytes(){
		return cArray;
	}	

}

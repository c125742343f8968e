/*
 * Serves a fixed char array as a java.io.Reader with one read cursor that only moves forward, so
 * each read continues where the last one stopped and returns -1 once the cursor reaches the length
 * given at construction. close drops the array and sets cursor and length to zero, after which
 * reads return -1 and getBytes returns null.
 */
package com.torvilin.jdbc.advantage;

import java.io.Reader;

class ADSReader extends Reader 
{
	private int   mCurrPos = 0;
	private int   mLength  = 0;
	private char[] cArray = null;

	/**
	 * Only the first numChars chars of value are served, and the array itself is kept rather than
	 * copied.
	 */
	ADSReader(char[] value, int numChars)
	{
		cArray  = value;
		mLength = numChars;
	}

	ADSReader(String source)
	{
		cArray  = source.toCharArray();
		mLength = cArray.length;
	}

	public int  read(char[] target)
	{
		if( mCurrPos >= mLength) return -1;										// no more data

		// Copies whatever remains, capped at the target size; with length 10, cursor 7 and a
		// 5-char target, 3 chars are copied and 3 is returned.
		int toCopy = mLength - mCurrPos;
		if( toCopy > target.length) toCopy = target.length;						// if only want a portion of the stream

		System.arraycopy(cArray, mCurrPos, target, 0, toCopy);
		mCurrPos += toCopy;
		return toCopy;
	}

	public int  read(char[] target, int offset, int length)
	{
		if( mCurrPos >= mLength) return -1;										// no more data

		if( length > (mLength - mCurrPos) ) length = mLength - mCurrPos;		// only want a portion of the stream

		System.arraycopy(cArray, mCurrPos, target, offset, length);
		mCurrPos += length;
		return length;
	}

	public void close()
	{
		cArray = null;
		mLength = 0;
		mCurrPos = 0;
	}

	int getLength()
	{
		return mLength;
	}

	byte[] getBytes()
	{
		if( cArray == null) return null;
		// The bytes come from String.getBytes(), so they use the platform default charset.
		String s = new String(cArray, 0, mLength);
		return s.getBytes();
	}
}

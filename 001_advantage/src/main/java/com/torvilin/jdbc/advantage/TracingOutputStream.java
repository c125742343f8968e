package com.torvilin.jdbc.advantage;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffered output stream that passes the written data to a listener
 * while recording is active.
 * 
 * @see BufferedOutputStream
 * @see Rc4Cipher
 */
public final class TracingOutputStream extends BufferedOutputStream
{
	// Listener receiving the written data.  
	private Rc4Cipher listener = null;
	
	// Flag indicating whether written data is passed to the 
	// listener.  False by default.
	private boolean recording = false;
	
	/**
	 * Constructor.  This creates a new TracingOutputStream over the 
	 * provided OutputStream.
	 */
	public TracingOutputStream(OutputStream streamImplementation)
	{
		// The buffer holds 65000 bytes.
		super(streamImplementation, 65000);
	}
	
	/**
	 * Passes the written range to the listener while recording,
	 * then buffers it.
	 */
	public void write(byte[] bytes, int off, int len) throws IOException
	{
		// The listener receives the bytes before they are buffered, in write order.
		// BufferedOutputStream.write(int) does not pass through this method, so single-byte writes
		// bypass the listener.
		if(listener != null && recording) listener.processRange(bytes, off, len);

		super.write(bytes, off, len);
	}
	
	/**
	 * Flushes the buffered data.
	 */
	public void flush() throws IOException
	{
		super.flush();
	}
	
	/**
	 * Sets the listener that receives the written data.
	 * 
	 * @param newListener listener for the written data.
	 */
	void setListener(Rc4Cipher newListener)
	{
		// Setting a listener does not start recording, and data goes to it only while recording is
		// on.
		listener = newListener;
	}
	
	/**
	 * Instructs the stream that data should not be passed on
	 * to the listener.
	 */
	void stopRecording()
	{
		recording = false;
	}
	
	/**
	 * Instructs the stream that written data should be passed
	 * on to the listener.
	 */
	void startRecording()
	{
		recording = true;
	}
}

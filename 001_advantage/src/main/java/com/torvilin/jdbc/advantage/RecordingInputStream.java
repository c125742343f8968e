/*
 * Buffered socket input. While recording is on and a cipher is set, every chunk read through
 * read(byte[], int, int) is passed to Rc4Cipher.processRange before it is returned.
 */
package com.torvilin.jdbc.advantage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RecordingInputStream extends BufferedInputStream
{
    private Rc4Cipher listener = null;
    private boolean recording = false;

    // Constructors
    public RecordingInputStream(InputStream in)
    {
        super(in, 65000);
    }

    // Instance Methods
    @Override
    public int read(byte[] b, int start, int len) throws IOException
    {
        int bytesRead = super.read(b, start, len);
        // End of stream becomes an IOException, so callers of this method never see -1.
        if (bytesRead == -1) throw new IOException("Unexpected EOF while reading from socket.");
        // Only the bytes actually read, from start to start + bytesRead, are handed to the cipher.
        if (listener != null && recording) listener.processRange(b, start, bytesRead);
        return bytesRead;
    }

    @Override
    public int available() throws IOException
    {
        return super.available();
    }

    void setListener(Rc4Cipher cipher)
    {
        listener = cipher;
    }

    void stopRecording()
    {
        recording = false;
    }

    void startRecording()
    {
        recording = true;
    }
}

package com.torvilin.jdbc.advantage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This BufferedInputStream will decrypt the data read from the server. The encryption
 * algorithm is ADSEncrypt's algorithm.
 *
 */
public final class CommInputStream extends BufferedInputStream
{
    private ADSEncrypt mEncrypt;

    /**
     * Whether or not to use encryption on this stream.
     */
    private boolean mbUseEncryption;

    /**
     * Default Constructor
     */
    public CommInputStream(InputStream iServerStream)
    {
        super(iServerStream, 65000);
        mEncrypt = null;
        mbUseEncryption = false;
    }

    /**
     * Override BufferedInputStream#read.
     */
    public int read(byte b[], int iOff, int iLen) throws IOException
    {
        int iBytesRead = 0;

        iBytesRead = super.read(b, iOff, iLen);
        if (iBytesRead == -1) throw new IOException("Unexpected EOF while reading from socket.");

        if (mEncrypt != null && mbUseEncryption)
            mEncrypt.encryptGuts(b, iOff, iBytesRead);

        return iBytesRead;
    }

    /**
     * Override BufferedInputStream#available.
     */
    public int available() throws IOException
    {
        return super.available();
    }

    /*
     * Set the ADSEncrypt to use.
     */
    void setEncryption(ADSEncrypt iEncrypt)
    {
        mEncrypt = iEncrypt;
    }

    void disableEncryption()
    {
        mbUseEncryption = false;
    }

    void enableEncryption()
    {
        mbUseEncryption = true;
    }
}

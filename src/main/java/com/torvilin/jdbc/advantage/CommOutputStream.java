package com.torvilin.jdbc.advantage;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This BufferedOutputStream encrypts data sent over the wire if needed.
 * The encryption algorithm is ADSEncrypt's algorithm.
 *
 */
public final class CommOutputStream extends BufferedOutputStream
{
    private ADSEncrypt mEncrypt;

    /**
     * Whether or not to use encryption on this stream.
     */
    private boolean mbUseEncryption;

    /**
     * Default constructor.
     */
    public CommOutputStream(OutputStream iLocalStream)
    {
        super(iLocalStream, 65000);
        mbUseEncryption = false;
        mEncrypt = null;
    }

    /**
     * Override BufferedOutputStream#write.
     */
    public void write(byte b[], int iOff, int iLen) throws IOException
    {
        if (mEncrypt != null && mbUseEncryption)
            mEncrypt.encryptGuts(b, iOff, iLen);
        super.write(b, iOff, iLen);
    }

    /**
     * Override BufferedOutputStream#flush.
     */
    public void flush() throws IOException
    {
        super.flush();
    }

    /**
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

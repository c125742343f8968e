/*
 * Connects a socket whose streams are wrapped in CommInputStream and CommOutputStream, so
 * getInputStream and getOutputStream hand out the wrappers and not the raw socket streams.
 * setEncryptionKey builds one ADSEncrypt and gives the same instance to both wrappers. close
 * flushes the output, shuts down the sending side, reads and discards input until end of stream or
 * a timeout, and then closes the socket.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class ADSSocket extends Socket
{
    private CommInputStream  mInputStream;
    private CommOutputStream mOutputStream = null;
    private ADSEncrypt       mEncrypt = null;
    
    public ADSSocket()
    {
        // The no-argument constructor always throws, so every instance is built connected and with
        // its wrapped streams.
        throw new Error();
    }
    
    public ADSSocket(String host, int port) throws IOException
    {
        super(host, port);
        // SO_LINGER on with a zero timeout makes the final close reset the connection at once
        // instead of waiting for unsent data.
        setSoLinger(true, 0);
        mInputStream = new CommInputStream(super.getInputStream());
        mOutputStream = new CommOutputStream(super.getOutputStream());
        mEncrypt = null;
    }
    
    public InputStream getInputStream() throws IOException
    {
        return mInputStream;
    }
    
    public OutputStream getOutputStream() throws IOException
    {
        return mOutputStream;
    }
    
    public void flush() throws IOException
    {
        mOutputStream.flush();
    }
    
    // flush, half-close and drain the input before closing the socket
    public void close() throws IOException
    {
        int iBufferSize = 100;
        byte abBuffer[] = new byte[iBufferSize];
        // Buffered bytes in the wrapper must be flushed before shutdownOutput, or they could not
        // be sent afterwards.
        if( mOutputStream != null)
            mOutputStream.flush();
        try
        {
            shutdownOutput();
            // The drain waits until the server closes its side, or for one second at most. IO
            // errors are ignored so super.close always runs.
            setSoTimeout(1000);
            while (mInputStream.read(abBuffer, 0, iBufferSize) != -1) ;
        }
        catch (IOException ioe)
        { }
        super.close();
    }
    
    
    void setEncryptionKey(byte abKey[])
    {
        // Both streams get the same ADSEncrypt instance, so sending and receiving use one key.
        mEncrypt = new ADSEncrypt(abKey);
        mOutputStream.setEncryption(mEncrypt);
        mInputStream.setEncryption(mEncrypt);
    }
    
}

package com.torvilin.jdbc.advantage;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;

/**
 * Handles all encryption type functions.
 */
public final class ADSEncrypt
{
    /**
     * Maximum password length.
     */
    static final int ADS_MAX_PASSWORD_LENGTH  = 20;

    /**
     * Size of the certificate sent to/from the server
     */
    static final int CERTIFICATE_SIZE = 20;

    /**
     * Size of the encrypt key (the actual password) from the client
     */
    static final int ADS_DD_KEY_SIZE = 20;

    /**
     * Key used when no usable client seed is supplied.
     */
    private static final byte[] ADD_ENCRYPT_PASSWORD = {(byte)'K', (byte)'E', (byte)'Y', (byte)'0', (byte)'1' };

    /**
     * State buffer for RC4 encryption.
     */
    private byte[] macState;

    /**
     * State buffer for RC4 encryption.
     */
    private byte[] macOrigState;

    /**
     * State variable for RC4 encryption.
     */
    private int miXstate;

    /**
     * State variable for RC4 encryption.
     */
    private int miYstate ;


    ADSEncrypt()
    {
        macState     = new byte[256];
        macOrigState = new byte[256];
    }

    ADSEncrypt(byte[] password)
    {
        macState     = new byte[256];
        macOrigState = new byte[256];
        prepareEncryptKey(password);
    }

    /**
     * Generates a certificate using SecureRandom with the SHA1PRNG generator.
     */
    static byte[] generateSecureCertificate() throws SQLException
    {
        SecureRandom random = null;
        try
        {
            random = SecureRandom.getInstance("SHA1PRNG");
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new ADSException(e.getMessage(), null, ADSException.AE_PRNG_NOT_AVAIL);
        }

        byte[] localCert = new byte[CERTIFICATE_SIZE];
        random.nextBytes(localCert);
        return localCert;
    }

    /**
     * Generates a random certificate in standard Advantage Data Server fashion
     * using CombinedLCG's.
     */
    static byte[] generateCertificate()  throws SQLException
    {
        CombinedLCG combinedLCG = new CombinedLCG();
        byte[] localCert = new byte[CERTIFICATE_SIZE];
        for (int i = 0; i < CERTIFICATE_SIZE; i++)
            localCert[i] = (byte)(combinedLCG.computeLCG() * 256.0);

        return localCert;
    }

    /**
     * The same as encryptKey, just named for readability.
     */
    static void decryptKey(byte[] data, int offset, int length, byte[] key)
    {
        encryptKey(data, offset, length, key);
    }

    /**
     * Encrypts the given range of data with RC4, keyed by the client seed
     * (or the default key if the seed is empty) and reset with a seed value
     * derived from the client seed bytes.
     */
    static void encryptKey(byte[] data, int offset, int length, byte[] clientSeed)
    {
        long clientLongSeed = 0x1;
        int clientLength = 0;
        if (clientSeed != null)
            clientLength = clientSeed.length;
        while (clientLength > 0)
        {
            if (clientSeed[clientLength - 1] >= 0)
                clientLongSeed += clientLength * clientSeed[clientLength - 1];
            else
                clientLongSeed += clientLength * (int)(clientSeed[clientLength - 1] + 256);
            clientLength--;
        }

        ADSEncrypt rc4Encrypt = new ADSEncrypt();
        if (clientSeed == null || clientSeed.length <= 0 || clientSeed[0] == 0)
            rc4Encrypt.prepareEncryptKey(ADD_ENCRYPT_PASSWORD);
        else
            rc4Encrypt.prepareEncryptKey(clientSeed);

        rc4Encrypt.encryptBuffer(clientLongSeed,data,offset,length);
    }

    void decryptBuffer(long clientSeed, byte[] data, int offset, int length)
    {
        encryptBuffer(clientSeed, data, offset, length);
    }
    void encryptBuffer(long clientSeed, byte[] data, int offset, int length)
    {
        resetEncryptKey(clientSeed);
        encryptGuts(data, offset, length);
    }

    private void resetEncryptKey(long clientSeed)
    {
        System.arraycopy( macOrigState, 0, macState, 0, macState.length );
        if (clientSeed == 0L)
        {
            miYstate = 0;
            miXstate = 0;
            return;
        }
        int lowSeed = (int)clientSeed;
        int stateIndex = mod((int)clientSeed, 253);
        int stateSeed = 0;
        stateSeed |= ((int)(macState[stateIndex] >= 0 ? (int)macState[stateIndex] : (int)(macState[stateIndex] + 256))) << 24;
        stateSeed |= ((int)(macState[stateIndex + 1] >= 0 ? (int)macState[stateIndex + 1] : (int)(macState[stateIndex + 1] + 256))) << 16;
        stateSeed |= ((int)(macState[stateIndex + 2] >= 0 ? (int)macState[stateIndex + 2] : (int)(macState[stateIndex + 2] + 256))) << 8;
        stateSeed |= ((int)(macState[stateIndex + 3] >= 0 ? (int)macState[stateIndex + 3] : (int)(macState[stateIndex + 3] + 256)));
        CombinedLCG combinedLCG = new CombinedLCG(stateSeed, lowSeed);
        miXstate = mod((int)(combinedLCG.computeLCG() * 256.0), 256);
        miYstate = mod((int)(combinedLCG.computeLCG() * 256.0), 256);
    }

    /**
     * Prepares the encryption info by figuring out the RC4 state
     * information.
     * @param password The array of byte values (actually unsigned
     * byte values). After calling this the password byte[] is no longer
     * needed and can be cleared.
     */
    void prepareEncryptKey(byte[] password)
    {
        int passwordLength = password.length;
        for (int z = 0; z < 256; z++)
            macState[z] = (byte)z;
        miXstate = 0;
        miYstate = 0;
        int passwordIndex = 0;
        int t = 0;

        for (int z = 0; z < 256; z++)
        {
            t = mod(password[passwordIndex] + macState[z] + t, 256);
            byte tempbyte = macState[z];
            macState[z] = macState[t];
            macState[t] = tempbyte;

            passwordIndex = mod(passwordIndex + 1, passwordLength);
        }
        System.arraycopy( macState, 0, macOrigState, 0, macState.length );
    }

    void encryptGuts(byte[] data)
    {
        encryptGuts(data, 0, data.length);
    }
    /**
     * The RC4 keystream step.
     * @param data encrypts data buffer passed in, encryption
     * starts at data[offset] and continues for length bytes
     */
     void encryptGuts(byte[] data, int offset, int length)
    {
        int k;
        int z = offset;
        while (z < (length + offset))
        {
            miXstate = mod(miXstate + 1, 256);
            miYstate = mod(macState[miXstate] + miYstate, 256);
            byte tempbyte = macState[miXstate];
            macState[miXstate] = macState[miYstate];
            macState[miYstate] = tempbyte;
            k = mod(macState[miXstate] + macState[miYstate], 256);
            data[z] = (byte)(data[z] ^ macState[k]);
            z++;
        }
    }

    /**
     * Returns positive modulo value.
     */
    static int mod(int x, int y)
    {
        int z = x % y;
        while (z < 0)
            z += y;
        return z;
    }
}

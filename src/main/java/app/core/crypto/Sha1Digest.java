/*
 * Wraps a SHA-1 MessageDigest for incremental hashing.
 */
package app.core.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Digest
{
    private MessageDigest digest;

    public Sha1Digest(int type)
    {
        // Only type 1 is accepted; any other type, or a platform without SHA-1, makes the
        // constructor throw.
        if (type == 1)
        {
            try
            {
                this.digest = MessageDigest.getInstance("SHA-1");
            }
            catch (NoSuchAlgorithmException e)
            {
                // left unset; reported below
            }
        }
        if (this.digest == null)
            throw new RuntimeException("Digest type " + type + " not supported");
    }

    public void update(byte[] data)
    {
        this.digest.update(data, 0, data.length);
    }

    public byte[] finish()
    {
        // MessageDigest.digest returns the 20-byte hash and also resets the state, so the next
        // update starts a new hash.
        return this.digest.digest();
    }

    public void reset()
    {
        this.digest.reset();
    }
}

/*
 * Encrypts data with triple DES in ECB mode without padding, and builds a fresh key and Cipher on
 * every call.
 */
package app.core.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesEdeCipher
{
    public byte[] encrypt(byte[] keyBytes, byte[] data)
    {
        try
        {
            // The key needs at least 24 bytes, and NoPadding requires data in multiples of 8
            // bytes. Failures come back wrapped in a RuntimeException.
            DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
            SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(data);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Error in DesEde", e);
        }
    }
}

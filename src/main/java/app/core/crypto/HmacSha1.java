/*
 * Computes an HMAC-SHA1 tag with a new Mac per call.
 */
package app.core.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1
{
    public byte[] hmac(byte[] keyBytes, byte[] data)
    {
        // A null or empty key is rejected here, before the try, so that exception is not wrapped.
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac;
        try
        {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Error in HmacSha1", e);
        }
        return mac.doFinal(data);
    }
}

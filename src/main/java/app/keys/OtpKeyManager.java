/*
 * Base contract for key handlers: generate a token from a PIN and options, transform stored keys
 * with new bytes, or rekey from a seed.
 */
package app.keys;

import app.params.ParamMap;
import otp.account.OtpException;

import java.util.Hashtable;

public abstract class OtpKeyManager
{
    public OtpKeyManager(ParamMap  paramMap)
    {
        super();
    }

    public abstract String generateOtp(byte[] pin,  Hashtable options) throws  OtpException;

    public abstract void refreshKeys(byte[] keyBytes);

    public abstract void rekey(byte[] seed, byte[] rekeyData);
}

/*
 * Holds nothing; the constructor accepts an OtpManager but does not keep it.
 */
package app.config;

import otp.account.OtpManager;

public class ConfigHolder
{
    public ConfigHolder(OtpManager otp)
    {
        super();
    }
}

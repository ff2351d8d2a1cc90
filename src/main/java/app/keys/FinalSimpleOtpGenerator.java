/*
 * Generates a token from a single key. deriveKey applies the PIN to UDK_ and stores the result as
 * PDK_, TimeOcraProtocol produces the token from the parameters, and PDK_ is removed before
 * returning.
 */
package app.keys;

import app.card.auth.TimeOcraProtocol;
import app.params.FinalExtendedParams;
import otp.account.OtpException;

import java.util.Hashtable;

public final class FinalSimpleOtpGenerator extends SimpleOtpGenerator
{
    private FinalExtendedParams extendedParams;

    public FinalSimpleOtpGenerator(FinalExtendedParams extendedParams)
    {
        super(extendedParams);
        this.extendedParams = extendedParams;
    }

    @Override
    public final String generateOtp(byte[] pin,  Hashtable options) throws OtpException
    {
        deriveKey(pin);
        TimeOcraProtocol protocol = new TimeOcraProtocol(extendedParams);
        String token = protocol.generate(options);
        extendedParams.remove("PDK_");
        return token;
    }
}

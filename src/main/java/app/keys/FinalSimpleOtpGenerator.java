package app.keys;

import app.card.auth.TimeOcraProtocol;
import app.params.FinalExtendedParams;
import otp.account.OtpException;

import java.util.Hashtable;

public final class FinalSimpleOtpGenerator extends SimpleOtpGenerator
{
    private FinalExtendedParams params4;

    public FinalSimpleOtpGenerator(FinalExtendedParams extendedParams)
    {
        super(extendedParams);
        params4 = extendedParams;
    }

    @Override
    public final String generateOtp(byte[] pin,  Hashtable options) throws OtpException
    {
        deriveKey(pin);
        TimeOcraProtocol protocol = new TimeOcraProtocol(params4);
        String token = protocol.generate(options);
        params4.remove("PDK_");
        return token;
    }
}

package app.keys;

import app.card.auth.VariantCardProtocol;
import app.params.FinalDeviceParams;
import otp.account.OtpException;

import java.util.Hashtable;

public final class FinalOtpGenerator extends DefaultOtpGenerator
{
     private FinalDeviceParams params3;

    public FinalOtpGenerator(FinalDeviceParams deviceParams)
    {
        super(deviceParams);
        params3 = deviceParams;
    }


    @Override
    public final String generateOtp(byte[] pin,  Hashtable options) throws OtpException
    {
        deriveKeys(pin);
        VariantCardProtocol protocol = new VariantCardProtocol(params3);
        String token = protocol.generate(options);
        params3.remove("PDKA");
        params3.remove("PDKB");

        return token;
    }
}

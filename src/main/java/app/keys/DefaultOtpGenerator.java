package app.keys;

import app.card.auth.CardProtocol;
import app.params.DeviceParams;
import otp.account.OtpException;

import java.util.Hashtable;

public class DefaultOtpGenerator extends KeyedOtpGenerator
{
    private DeviceParams params2;

    public DefaultOtpGenerator(DeviceParams deviceParams)
    {
        super(deviceParams);
        params2 = deviceParams;
    }

    @Override
    public String generateOtp(byte[] pin, Hashtable options) throws OtpException
    {
        deriveKeys(pin);

        CardProtocol protocol = new CardProtocol(params2);

        String token = protocol.generate(options);
        params2.remove("PDKA");
        params2.remove("PDKB");

        return token;
    }
}

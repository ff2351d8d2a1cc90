/*
 * Generates a token in three steps. deriveKeys applies the PIN to UDKA and UDKB to produce PDKA
 * and PDKB, CardProtocol generates the token from the parameters, and then both derived keys are
 * removed. The removals run only if generate returns normally.
 */
package app.keys;

import app.card.auth.CardProtocol;
import app.params.DeviceParams;
import otp.account.OtpException;

import java.util.Hashtable;

public class DefaultOtpGenerator extends KeyedOtpGenerator
{
    private DeviceParams deviceParams;

    public DefaultOtpGenerator(DeviceParams deviceParams)
    {
        super(deviceParams);
        this.deviceParams = deviceParams;
    }

    @Override
    public String generateOtp(byte[] pin, Hashtable options) throws OtpException
    {
        deriveKeys(pin);

        CardProtocol protocol = new CardProtocol(deviceParams);

        String token = protocol.generate(options);
        deviceParams.remove("PDKA");
        deviceParams.remove("PDKB");

        return token;
    }
}

/*
 * Follows the same steps as DefaultOtpGenerator but uses VariantCardProtocol over
 * FinalDeviceParams. deriveKeys writes PDKA and PDKB from the PIN, generate produces the token,
 * and both derived keys are removed afterwards.
 */
package app.keys;

import app.card.auth.VariantCardProtocol;
import app.params.FinalDeviceParams;
import otp.account.OtpException;

import java.util.Hashtable;

public final class FinalOtpGenerator extends DefaultOtpGenerator
{
     private FinalDeviceParams deviceParams;

    public FinalOtpGenerator(FinalDeviceParams deviceParams)
    {
        super(deviceParams);
        this.deviceParams = deviceParams;
    }


    @Override
    public final String generateOtp(byte[] pin,  Hashtable options) throws OtpException
    {
        deriveKeys(pin);
        VariantCardProtocol protocol = new VariantCardProtocol(deviceParams);
        String token = protocol.generate(options);
        deviceParams.remove("PDKA");
        deviceParams.remove("PDKB");

        return token;
    }
}

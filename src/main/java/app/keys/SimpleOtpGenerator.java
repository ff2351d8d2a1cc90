package app.keys;

import app.card.auth.OcraProtocol;
import app.params.ExtendedParams;
import otp.account.AccountProtocol;
import otp.account.OtpException;

import app.core.crypto.HexCodec;

import java.util.Hashtable;

public class SimpleOtpGenerator extends OtpKeyManager
{
    private ExtendedParams params;

    public SimpleOtpGenerator(ExtendedParams extendedParams)
    {
        super(extendedParams);
        params = extendedParams;
    }

    @Override
    public String generateOtp(byte[] pin, Hashtable options) throws OtpException
    {
        deriveKey(pin);

        OcraProtocol protocol = new OcraProtocol(params);

        String token = protocol.generate(options);
        params.remove("PDK_");
        return token;
    }

    /**
     * Transforms the stored key using the provided key bytes.
     *
     * Reads the key from params["UDK_"] (expected to be hex), converts it to
     * bytes with HexCodec.fromHex(), and applies the key bytes via
     * AccountProtocol.applyKeystream(). The transformed key is hex-encoded with HexCodec.toHex() and
     * stored back in params under "UDK_".
     *
     * This modifies the stored device key.
     *
     */
    @Override
    public final void refreshKeys(byte[] keyBytes)
    {
        byte[] encKey = HexCodec.fromHex(params.get("UDK_"));
        byte[] newKey = AccountProtocol.applyKeystream(encKey, keyBytes);
        params.put("UDK_", HexCodec.toHex(newKey));
    }

    /**
     * Rekeys the device.
     *
     * deriveKey applies the provided seed to the original key (UDK_) to get a temporary key (PDK_),
     * applyKeystream applies the supplied rekey bytes to the temporary key.
     * Store the result back in params as UDK_ (hex-encoded) and remove temporary PDK_.
     *
     */
    @Override
    public final void rekey(byte[] seed, byte[] key)
    {
        deriveKey(seed);

        byte[]encKey= HexCodec.fromHex(params.get("PDK_"));

        byte[] newKey = AccountProtocol.applyKeystream(encKey, key);

        params.put("UDK_", HexCodec.toHex(newKey));

        params.remove("PDK_");
    }

    /**
     * Derives a temporary key for OTP generation by applying the provided PIN as a key stream to the original key.
     */
    public final void deriveKey(byte[] pinBytes)
    {
        byte[] keyBytes = HexCodec.fromHex(params.get("UDK_"));

        byte[] newKeyBytes = AccountProtocol.applyKeystream(keyBytes, pinBytes);

        params.put("PDK_", HexCodec.toHex(newKeyBytes));
    }
}

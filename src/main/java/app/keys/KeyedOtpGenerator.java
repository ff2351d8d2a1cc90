package app.keys;

import app.card.auth.CardDataProtocol;
import app.params.BaseParams;
import otp.account.AccountProtocol;
import otp.account.OtpException;

import app.core.crypto.HexCodec;

import java.util.Hashtable;

public class KeyedOtpGenerator extends OtpKeyManager
{
    private BaseParams params;

    public KeyedOtpGenerator(BaseParams baseParams)
    {
        super(baseParams);
        params = baseParams;
    }

    @Override
    public String generateOtp(byte[] pin, Hashtable options) throws OtpException
    {
        deriveKeys(pin);

        CardDataProtocol protocol = new CardDataProtocol(params);

        String token = protocol.generate(options);
        params.remove("PDKA");
        params.remove("PDKB");

        return token;
    }

    /**
     * Updates the original device keys using a key stream.
     *
     * Decodes the existing key material from hex, applies the key bytes via
     * AccountProtocol.applyKeystream(), and stores the updated keys back as
     * hex-encoded values.
     */
    @Override
    public final void refreshKeys(byte[] keyBytes)
    {
        byte[] encKeyA = HexCodec.fromHex(params.get("UDKA"));
        byte[] encKeyB = HexCodec.fromHex(params.get("UDKB"));

        byte[] newKeyA = AccountProtocol.applyKeystream(encKeyA, keyBytes);
        byte[] newKeyB = AccountProtocol.applyKeystream(encKeyB, keyBytes);

        params.put("UDKA", HexCodec.toHex(newKeyA));
        params.put("UDKB", HexCodec.toHex(newKeyB));
    }

    /**
     * Rekeys the device by deriving temporary keys, then transforming the
     * temporary keys with the provided key material and storing them as the
     * new device keys.
     */
    @Override
    public final void rekey(byte[] seed, byte[] rekeyData)
    {
        deriveKeys(seed);

        byte[] encKeyA = HexCodec.fromHex(params.get("PDKA"));
        byte[] encKeyB = HexCodec.fromHex(params.get("PDKB"));

        byte[] newKeyA = AccountProtocol.applyKeystream(encKeyA, rekeyData);
        byte[] newKeyB = AccountProtocol.applyKeystream(encKeyB, rekeyData);

        params.put("UDKA", HexCodec.toHex(newKeyA));
        params.put("UDKB", HexCodec.toHex(newKeyB));

        params.remove("PDKA");
        params.remove("PDKB");
    }

    /**
     * Derives temporary keys by applying the pin bytes as a key stream
     * to the original device keys.
     */
    public final void deriveKeys(byte[] pinBytes)
    {
        byte[] keyA = HexCodec.fromHex(params.get("UDKA"));
        byte[] keyB = HexCodec.fromHex(params.get("UDKB"));

        byte[] newKeyA = AccountProtocol.applyKeystream(keyA, pinBytes);
        byte[] newKeyB = AccountProtocol.applyKeystream(keyB, pinBytes);

        params.put("PDKA", HexCodec.toHex(newKeyA));
        params.put("PDKB", HexCodec.toHex(newKeyB));
    }
}

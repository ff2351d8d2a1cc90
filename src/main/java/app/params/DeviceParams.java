package app.params;

import app.card.auth.CardDataProtocol;
import app.core.crypto.HexCodec;

public class DeviceParams extends BaseParams
{
     public DeviceParams(String s)
    {
        super(s);
    }

     private String readIafValue()
    {
        String s = get("IAF_");
        if (s == null)
        {
            // No IAF_ field in params, fall back to the default value
            s = CardDataProtocol.defaultIafPad;
        }
        return s;
    }

     public final boolean isExtended()
    {
        byte[] iafBytes = HexCodec.fromHex(readIafValue());
        // Check if the top bit (0x80) of the first byte is set
        return (iafBytes[0] & 0x80) != 0;
    }

     public final boolean isFlagUnset()
    {
        byte[] iafBytes = HexCodec.fromHex(readIafValue());
        // Check if 0x20 is NOT set in the first byte
        return (iafBytes[0] & 0x20) == 0;
    }
}

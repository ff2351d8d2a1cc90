/*
 * Applies a device key as a keystream to the hex key fields of a parameter map. The key comes from
 * a pluggable KeySource that defaults to NoKeySource, whose getKey throws. With that default,
 * applyLock fails with error 41 unless setKeySource supplies a working source first. Setting a
 * null source skips the transformation and only logs.
 */
package app.account;

import app.core.crypto.HexCodec;
import app.core.log.LogFacade;
import app.params.BaseParams;
import app.params.ExtendedParams;
import app.params.ParamMap;
import otp.account.AccountProtocol;
import otp.account.OtpErrors;
import otp.account.OtpException;

import java.io.UnsupportedEncodingException;

public final class DeviceLockManager
{
    private KeySource keySource;

    public DeviceLockManager()
    {
        super();
        keySource = new NoKeySource();
    }

    /**
     * Encodes the key as UTF-8 and runs applyKeystream on the fields that match the map's type:
     * UDK_ for ExtendedParams, or UDKA and UDKB for BaseParams. A map of neither type is left
     * unchanged but still logs success.
     */
    public final void applyLock(ParamMap params) throws OtpException
    {
        String lockMsg;
        if (keySource == null)
        {
            lockMsg = "DeviceLocking - No DeviceLock";
        }
        else
        {
            String key;
            try
            {
                key = keySource.getKey();
            }
            catch (Exception e)
            {
                // OtpException: reading the device key failed
                throw OtpErrors.createErrorWithCause(41, e);
            }

            // A null key is reported with the same error 41 as a source that throws.
            if (key == null)
            {
                // OtpException: device key is null
                throw OtpErrors.createError(41);
            }

            byte[] keyBytes;
            try
            {
                keyBytes = key.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // Encoding error
                throw OtpErrors.createError(45);
            }

            // ExtendedParams and BaseParams each extend ParamMap directly, so for any map at most
            // one of these two branches runs.
            if (params instanceof ExtendedParams)
            {
                String originalKeyHex = params.get("UDK_");
                byte[] origKeyBytes = HexCodec.fromHex(originalKeyHex);
                byte[] newKeyBytes = AccountProtocol.applyKeystream(origKeyBytes, keyBytes);
                params.put("UDK_", HexCodec.toHex(newKeyBytes));
            }

            if (params instanceof BaseParams)
            {
                byte[] encKeyA = HexCodec.fromHex(params.get("UDKA"));
                byte[] encKeyB = HexCodec.fromHex(params.get("UDKB"));
                byte[] newKeyA = AccountProtocol.applyKeystream(encKeyA, keyBytes);
                byte[] newKeyB = AccountProtocol.applyKeystream(encKeyB, keyBytes);
                params.put("UDKA", HexCodec.toHex(newKeyA));
                params.put("UDKB", HexCodec.toHex(newKeyB));
            }

            lockMsg = "DeviceLocking - Locking/unlocking successful";
        }
        
        LogFacade.log(lockMsg);
    }

    public final void setKeySource(KeySource keySource)
    {
        this.keySource = keySource;
    }

    /**
     * Delegates unchanged to applyLock.
     */
    public final void lock(ParamMap  params) throws OtpException {
        applyLock(params);
    }
}

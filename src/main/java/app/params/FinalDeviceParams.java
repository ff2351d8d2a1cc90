/*
 * DeviceParams subtype accepted by FinalOtpGenerator; adds no behavior.
 */
package app.params;

public final class FinalDeviceParams extends DeviceParams
{
    public FinalDeviceParams(String s)
    {
        super(s);
    }
}

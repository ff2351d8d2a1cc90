/*
 * Placeholder key source whose getKey always throws a RuntimeException. DeviceLockManager wraps
 * that exception as error 41.
 */
package app.account;

public class NoKeySource implements KeySource
{
    private static String MSG_UNSUPPORTED_METHOD = "ProxyDeviceLock: Unsupported method";

    private static RuntimeException unsupportedError()
    {
        return new RuntimeException(MSG_UNSUPPORTED_METHOD);
    }

    @Override
    public String getKey()
    {
        throw unsupportedError();
    }
}

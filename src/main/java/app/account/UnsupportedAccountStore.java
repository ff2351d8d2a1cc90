/*
 * AccountStore in which every method throws a RuntimeException with the same fixed message, so no
 * account can be deleted, saved or loaded through it.
 */
package app.account;

import otp.account.OtpAccount;

public final class UnsupportedAccountStore implements AccountStore
{
    private static String MSG_UNSUPPORTED_METHOD = "ProxyStore: Unsupported method";

     private static RuntimeException unsupportedError()
    {
        return new RuntimeException(MSG_UNSUPPORTED_METHOD);
    }

    @Override
    public final void deleteAccount(String key)
    {
        throw unsupportedError();
    }

    @Override
    public final void saveAccount(OtpAccount account)
    {
        throw unsupportedError();
    }

    @Override
    public final OtpAccount loadAccount(String key)
    {
        throw unsupportedError();
    }
}

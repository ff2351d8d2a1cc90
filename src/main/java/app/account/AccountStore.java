/*
 * Contract for deleting, saving and loading accounts addressed by a string key.
 */
package app.account;

import otp.account.OtpAccount;

public interface AccountStore
{
    void deleteAccount(String key) throws Exception;

    void saveAccount(OtpAccount account);

    OtpAccount loadAccount(String key);
}

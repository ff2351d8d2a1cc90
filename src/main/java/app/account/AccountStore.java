package app.account;

import otp.account.OtpAccount;

public interface AccountStore
{
    void deleteAccount(String s) throws Exception;

    void saveAccount(OtpAccount account);

    OtpAccount loadAccount(String s);
}

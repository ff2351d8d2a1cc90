/*
 * Produces a one-time passcode for a stored account. It checks the ID, that the account exists and
 * that it has not expired, and builds the passcode bytes. It unlocks the account attributes for
 * the generator and locks them again afterwards, then records the use and saves the account.
 */
package otp.account;

import app.params.ParamMap;

import java.util.Date;
import java.util.Hashtable;

final class GenerateOtpTask extends ParamTable {
    private OtpManager manager;
    private String accountId;
    private String pin;

    GenerateOtpTask(OtpManager manager, String accountId, String pin) {
        this.manager = manager;
        this.accountId = accountId;
        this.pin = pin;
    }

    @Override
    public final Object call() throws OtpException {
        String otp;
        if (this.accountId == null) {
            throw OtpManager.createError(34);
        } else {
            OtpAccount account = this.manager.accountStorage.getAccount(this.accountId);
            if (account == null) {
                throw OtpManager.createError(34);
            } else {
                long now = (new Date()).getTime();
                // The account counts as expired only when its expiry is strictly in the past, so
                // an expiry equal to now still passes; otherwise this fails with code 44.
                if (account.expiry - now < 0L) {
                    throw OtpManager.createError(44);
                } else {
                    byte[] passcode = null;
                    // getMaxPasscodeLength returns 1 when MPL_ is missing, unparsable or -1, so
                    // only an explicit 0 skips the PIN and uses the fixed passcode.
                    if (account.getMaxPasscodeLength() == 0) {
                        passcode = OtpManager.toUtf8Bytes("7356278".toCharArray());
                    } else {
                        if (this.pin == null || !OtpManager.isNonEmpty(this.pin.toCharArray())) {
                            throw OtpManager.createError(35);
                        }

                        passcode = OtpManager.toUtf8Bytes(this.pin.toCharArray());
                    }

                    ParamMap attributes = account.attributes;
                    this.manager.deviceLock.applyLock(attributes);
                    Hashtable params = this.params != null ? this.params : new Hashtable();
                    if ("totp".equalsIgnoreCase(account.type)) {
                        try {
                            // Hashtable rejects null values, so a missing DLTA or a failing lookup
                            // is swallowed and generation goes on without it. When the caller
                            // passed a table, this entry is added to that same table.
                            params.put("DLTA", account.getAttribute("DLTA"));
                        } catch(Exception e) {
                        }
                    }

                    otp = AccountProtocol.createGenerator(attributes).generateOtp(passcode, params);
                    this.manager.deviceLock.lock(attributes);
                    account.lastUse = System.currentTimeMillis();
                    account.uses += 1;
                    this.manager.accountStorage.updateAccount(account);
                    this.params = params;
                    return otp;
                }
            }
        }
    }
}

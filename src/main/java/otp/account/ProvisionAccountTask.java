/*
 * Provisions a new account from a provisioning URL and an activation code. It validates the
 * inputs, prepares the PIN and password bytes, and asks the protocol layer to process the
 * activation code. It then derives the expiry and rekeys unless the account roams. Finally it
 * locks the attributes to the device, fills an OtpAccount and saves it.
 */
package otp.account;

import app.core.text.domain.DomainNormalizer;
import app.core.url.UrlParts;
import app.keys.OtpKeyManager;
import app.params.ParamMap;

import java.util.Date;

final class ProvisionAccountTask extends OtpTask {
    private OtpManager manager;
    private String userId;
    private String activationCode;
    private char[] pin;
    private char[] password;

    ProvisionAccountTask(OtpManager manager, char[] password, String userId, String activationCode, char[] pin) {
        this.manager = manager;
        this.password = password;
        this.userId = userId;
        this.activationCode = activationCode;
        this.pin = pin;
    }

    @Override
    public final Object call() throws OtpException {
        // A local copy, so substituting the fixed password below leaves the field unchanged.
        char[] password = this.password;
        // Blank means null or only whitespace; a blank user ID gives code 31 and a blank
        // activation code gives code 32.
        if (!OtpManager.isNotBlank(this.userId)) {
            throw OtpManager.createError(31);
        } else if (!OtpManager.isNotBlank(this.activationCode)) {
            throw OtpManager.createError(32);
        } else {
            UrlParts uri;
            try {
                // The user ID is parsed as a URL, and its host later becomes the account
                // identifier.
                uri = new UrlParts(this.userId);
            } catch(Exception e) {
                throw OtpErrors.createError(31);
            }

            byte[] passcodeData = null;
            byte[] passwordData = null;
            char[] passcode = this.pin;
            if (passcode != null) {
                passcodeData = OtpManager.toUtf8Bytes(passcode);
                // When a PIN is given, a non-zero passcode level requires a password (code 35),
                // while level 0 replaces any password with the fixed value.
                int maxLength = AccountProtocol.getMplLevel(this.activationCode);
                if (maxLength != 0 && password == null) {
                    throw OtpManager.createError(35);
                }

                if (maxLength == 0) {
                    // accounts without a required passcode use a fixed one
                    password = "7356278".toCharArray();
                }
            }

            if (password != null) {
                passwordData = OtpManager.toUtf8Bytes(password);
            }

            AccountProtocol protocol = new AccountProtocol(this.activationCode);
            String value = AccountProtocol.getXmlValue(this.activationCode, "roam");
            boolean supportRoaming = value != null && value.equalsIgnoreCase("true");
            if (!protocol.success) {
                throw OtpErrors.createErrorWithMessage(42, protocol.message);
            } else {
                long now = (new Date()).getTime();
                // Server expiry is in seconds, so "1000" becomes 1000000 ms. A missing or zero
                // value means now plus 31536000000 ms, which is 365 days. A non-numeric value
                // makes parseLong throw, and execute wraps that as code 1.
                long expiry = protocol.expiry != null ? Long.parseLong(protocol.expiry) * 1000L : 0L;
                if (expiry == 0L) {
                    expiry = now + 31536000000L;
                }

                if (expiry - now < 0L) {
                    throw OtpManager.createError(44);
                } else {
                    ParamMap attributes = AccountProtocol.createRequest(protocol.checksum);
                    // When roam is true the generator is not touched. Otherwise a PIN rekeys with
                    // both the PIN and password bytes, and a password alone only refreshes the
                    // keys.
                    if (!supportRoaming) {
                        OtpKeyManager generator = AccountProtocol.createGenerator(attributes);
                        if (this.pin != null) {
                            generator.rekey(passcodeData, passwordData);
                        } else if (password != null) {
                            generator.refreshKeys(passwordData);
                        }
                    }

                    this.manager.deviceLock.lock(attributes);
                    OtpAccount account = new OtpAccount(attributes.serialize());
                    String host = uri.getHost();
                    String domain = DomainNormalizer.getNormalizedDomain(host);
                    if (domain != null) {
                        account.addDomain(domain);
                    }

                    account.identifier = host;
                    account.user = protocol.accountId;
                    account.displayName = protocol.displayName != null ? protocol.displayName : protocol.accountId;
                    account.provUrl = this.userId;
                    account.logoUrl = protocol.logoUrl;
                    account.creation = now;
                    account.lastUse = 0L;
                    account.expiry = expiry;
                    account.uses = 0;
                    account.version = protocol.protocolVersion;
                    value = protocol.resetSupport;
                    // Reset support is off for protocol version 1.0; otherwise it needs the server
                    // value to be "true" after trimming.
                    account.rsupEnabled = !"1.0".equals(account.version) && value != null &&
                                          value.trim().equals("true");
                    // Written straight into properties because setAttribute treats RSUP as
                    // reserved and would throw code 38.
                    account.properties.put("RSUP", account.rsupEnabled ? "true" : "false");
                    this.manager.accountStorage.updateAccount(account);
                    return account;
                }
            }
        }
    }
}

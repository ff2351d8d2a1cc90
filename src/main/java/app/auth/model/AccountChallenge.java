package app.auth.model;

import accounts.store.AccountRecord;

/**
 * Pairs an account with its challenge and label. BatchResult treats a secret of "SUCCESS" or
 * "FAILURE" as the outcome of that account.
 */
public class AccountChallenge {
    private AccountRecord account;
    private String credential;
    private String challenge;
    private String label;
    private String secret;


    public AccountChallenge(AccountRecord account, String label, String credential, String secret, String challenge) {
        this.account = account;
        this.label = label;
        this.credential = credential;
        this.secret = secret;
        this.challenge = challenge;
    }

    /**
     * Account and credential stay null, so BatchResult reports such a challenge as a failure.
     */
    public AccountChallenge(String label, String secret, String challenge) {
        this.label = label;
        this.secret = secret;
        this.challenge = challenge;
    }

    public AccountRecord getAccount() {
        return this.account;
    }

    public String getCredential() {
        return this.credential;
    }

    public String getChallenge() {
        return this.challenge;
    }

    public String getLabel() {
        return this.label;
    }

    public String getSecret() {
        return secret;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}

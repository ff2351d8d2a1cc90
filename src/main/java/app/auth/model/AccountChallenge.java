package app.auth.model;

import accounts.store.AccountRecord;

/**
 * Pairs an account with its transaction reference id, activation code, status and error code.
 * BatchResult treats a status of "SUCCESS" or "FAILURE" as the outcome of that account.
 */
public class AccountChallenge {
    private AccountRecord account;
    private String activationCode;
    private String errorCode;
    private String transactionRefId;
    private String status;


    public AccountChallenge(AccountRecord account, String transactionRefId, String activationCode, String status, String errorCode) {
        this.account = account;
        this.transactionRefId = transactionRefId;
        this.activationCode = activationCode;
        this.status = status;
        this.errorCode = errorCode;
    }

    /**
     * Account and activation code stay null, so BatchResult reports such a result as a failure.
     */
    public AccountChallenge(String transactionRefId, String status, String errorCode) {
        this.transactionRefId = transactionRefId;
        this.status = status;
        this.errorCode = errorCode;
    }

    public AccountRecord getAccount() {
        return this.account;
    }

    public String getActivationCode() {
        return this.activationCode;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getTransactionRefId() {
        return this.transactionRefId;
    }

    public String getStatus() {
        return status;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

package app.auth.model;

/**
 * One account to activate: its activation reference id, activation code and display name. The
 * reference id is both the account id of the request and its transaction reference id.
 */
public class ActivationRequest {
    private String transactionRefId;
    private String activationCode;
    private String displayName;

    public ActivationRequest(String transactionRefId, String activationCode, String displayName) {
        this.transactionRefId = transactionRefId;
        this.activationCode = activationCode;
        this.displayName = displayName;
    }

    public String getAccountId() {
        return transactionRefId;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getDisplayName() {
        return displayName;
    }
}

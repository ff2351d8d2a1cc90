package app.auth.model;

/**
 * One line of a batch outcome. The three-argument form is for failures without an account:
 * accountId and userName stay null, and errorMessage holds the error code.
 */
public class AccountStatusItem {
    private String status;
    private String errorMessage;
    private String accountId;
    private String userName;
    private String label;

    public AccountStatusItem(String status, String userName, String accountId, String errorMessage, String label) {
        this.status = status;
        this.userName = userName;
        this.accountId = accountId;
        this.errorMessage = errorMessage;
        this.label = label;
    }

    public AccountStatusItem(String status, String errorMessage, String label) {
        this.status = status;
        this.errorMessage = errorMessage;
        this.label = label;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserName() {
        return userName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLabel() {
        return label;
    }

    public String getStatus() {
        return status;
    }
}

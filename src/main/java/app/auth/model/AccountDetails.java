/*
 * Holds one stored account's id, type and display name, all set only by the constructor and read
 * through getters.
 */
package app.auth.model;

/**
 * Summary of one stored account: its id, type and display name.
 */
public class AccountDetails {
    private String accountId;
    private String accountType;
    private String displayName;

    /**
     * The arguments are stored as given, including nulls; nothing is checked.
     */
    public AccountDetails(String accountId, String accountType, String displayName) {
        this.accountId = accountId;
        this.accountType = accountType;
        this.displayName = displayName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getDisplayName() {
        return displayName;
    }
}

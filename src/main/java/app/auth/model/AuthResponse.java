/*
 * Parses the server's JSON for an account request into an AccountRecord for the account, an
 * optional MASTER AccountRecord, the transaction id and the status. The server URL and display
 * name come from the caller, and the caller's request id is stored as given. An error_code in the
 * response stops parsing early, so such a response has no account, no transaction id, no request
 * id and no master account.
 */
package app.auth.model;

import accounts.store.AccountRecord;

import org.json.JSONObject;

/**
 * Parsed server response of an account request: status or error code, the account
 * with its credentials, the transaction id and an optional master account.
 */


public class AuthResponse {
    /**
     * Copied from the values argument of parse, never read from the JSON.
     */
    private String requestId;
    private AccountRecord masterAccount;
    private String transactionId;
    private String status;
    private AccountRecord account;
    private String errorCode;

    /**
     * Optional fields that are missing just leave the matching record field unset. Any exception
     * during parsing is swallowed, so a malformed body yields a response whose fields are all
     * null.
     */
    public static AuthResponse parse(String accountStatus, String serverUrl, String displayName, String values) {

        AuthResponse result = new AuthResponse();
        try {
            JSONObject obj = new JSONObject(accountStatus);
            if (obj.has("status")) {
                result.setStatus(obj.getString("status"));
            }

            // An error_code overrides any status read just above with FAILURE and returns before
            // the account record is built.
            if (obj.has("error_code")) {
                result.setErrorCode(obj.getString("error_code"));
                result.setStatus("FAILURE");
                return result;
            }

            AccountRecord m = new AccountRecord();
            m.setServerUrl(serverUrl);
            m.setDisplayName(displayName);
            if (obj.has("account_id")) {
                m.setAccountId(obj.getString("account_id"));
            }

            if (obj.has("account_type")) {
                m.setAccountType(obj.getString("account_type"));
            }

            if (obj.has("device_profile_name")) {
                m.setDeviceCredProfile(obj.getString("device_profile_name"));
            }

            if (obj.has("user_profile_name")) {
                m.setUserCredProfile(obj.getString("user_profile_name"));
            }

            if (obj.has("org_name")) {
                m.setOrgName(obj.getString("org_name"));
            }

            if (obj.has("device_credential")) {
                m.setDeviceCredential(obj.getString("device_credential"));
            }

            if (obj.has("user_credential")) {
                m.setUserCredential(obj.getString("user_credential"));
            }

            if (obj.has("sa_transaction_id")) {
                result.setTransactionId(obj.getString("sa_transaction_id"));
            }

            result.setRequestId(values);

            // The master account reuses the main account's server URL and shows its own account id
            // as display name. It is always typed MASTER and reads only id, user profile, user
            // credential and org name.
            if (obj.has("master_account")) {
                AccountRecord account = new AccountRecord();
                account.setServerUrl(m.getServerUrl());
                JSONObject o = obj.getJSONObject("master_account");
                if (o.has("account_id")) {
                    account.setAccountId(o.getString("account_id"));
                    // The display name stays null when the master object has no account_id.
                    account.setDisplayName(account.getAccountId());
                }

                if (o.has("user_profile_name")) {
                    account.setUserCredProfile(o.getString("user_profile_name"));
                }
                if (o.has("user_credential")) {
                    account.setUserCredential(o.getString("user_credential"));
                }

                if (o.has("org_name")) {
                    account.setOrgName(o.getString("org_name"));
                }
                account.setAccountType("MASTER");
                result.setMasterAccount(account);
            }
            // Runs last, so a failure partway through leaves the account null even though earlier
            // fields such as the transaction id may already be set.
            result.setAccount(m);
        } catch (Exception e) {
        }

        return result;
    }

    private void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    private void setMasterAccount(AccountRecord masterAccount) {
        this.masterAccount = masterAccount;
    }

    private void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    private void setAccount(AccountRecord account) {
        this.account = account;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public AccountRecord getMasterAccount() {
        return this.masterAccount;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getStatus() {
        return status;
    }

    public AccountRecord getAccount() {
        return account;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

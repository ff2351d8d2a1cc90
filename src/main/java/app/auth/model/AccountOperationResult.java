/*
 * Turns server JSON about account operations into per-account outcome records. parseAccountStatus
 * reads a response about one known account. parseBatch matches a batch response's success and
 * failure arrays against a map of local accounts, and unreachableFailures marks every account in a
 * map as failed when the server was not reached. Each result carries an account id, display name,
 * status and optional error code. The setters are private, so only the constructors and these
 * static factories fill a result.
 */
package app.auth.model;

import accounts.store.AccountRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountOperationResult {
    /**
     * status is "SUCCESS" or "FAILURE" from the factories, or whatever status string the server
     * sends in parseAccountStatus; errorCode stays null for successes.
     */
    private String status, errorCode, accountId, name;

    public AccountOperationResult() {

    }

    /**
     * Failure with no account identity: accountId and name stay null.
     */
    public AccountOperationResult(String errorCode) {
        this.errorCode = errorCode;
        this.status = "FAILURE";
    }

    public AccountOperationResult(String errorCode, String displayName) {
        this.status = "FAILURE";
        this.name = displayName;
        this.errorCode = errorCode;
    }

    public AccountOperationResult(String accountId, String name, String status) {
        this.accountId = accountId;
        this.name = name;
        this.status = status;
    }

    public AccountOperationResult(String accountId, String name, String status, String errorCode) {
        this.accountId = accountId;
        this.status = status;
        this.name = name;
        this.errorCode = errorCode;
    }

    /**
     * Name and account id come from the caller, not the JSON, but only once the JSON has parsed.
     * If the response carries no status field and no mismatch, status stays null.
     */
    public static AccountOperationResult parseAccountStatus(String accountStatus, String displayName, String accountId) {

        AccountOperationResult result = new AccountOperationResult();
        try {
            JSONObject obj = new JSONObject(accountStatus);
            result.setName(displayName);
            result.setAccountId(accountId);
            // Asking about "a1" while the response says account_id "b2" gives FAILURE. A response
            // with no account_id field falls through to the status branch.
            if(obj.has("account_id") && !obj.getString("account_id").equals(accountId)){
                result.setStatus("FAILURE");
            }else{
                if(obj.has("status")){
                    result.setStatus(obj.getString("status"));
                }
            }

            if(obj.has("error")){
                JSONObject error = obj.getJSONObject("error");
                if(error.has("error_code")){
                    result.setStatus(error.getString("error_code"));
                }
            }

        } catch (JSONException e) {

        }

        // Malformed JSON returns a result with every field null, because the setters run only
        // after parsing succeeds. A JSONException raised later, such as from a non-string field,
        // keeps whatever was set before it.
        return result;
    }

    /**
     * Builds one FAILURE result with ERROR_SERVER_UNREACHABLE per map entry, using each record's
     * own id and name rather than the map key. An empty map gives an empty list.
     */
    public static List<AccountOperationResult> unreachableFailures(Map<String, AccountRecord> accounts){
        List<AccountOperationResult> results = new ArrayList<>();
        for(Map.Entry<String, AccountRecord> account: accounts.entrySet()){
            results.add(new AccountOperationResult(account.getValue().getAccountId(),
                    account.getValue().getDisplayName(),
                    "FAILURE", "ERROR_SERVER_UNREACHABLE"));

        }
        return results;
    }

    /**
     * Only ids found in the accounts map produce results; unknown ids in either array are dropped.
     * Successes come first, then failures, each in array order. Unlike parseAccountStatus, a
     * JSONException here reaches the caller.
     */
    public static List<AccountOperationResult> parseBatch(String accountStatus, Map<String, AccountRecord> accounts) throws JSONException {
        List<AccountOperationResult> results = new ArrayList<>();
        JSONObject batchJSON = new JSONObject(accountStatus);

        if(batchJSON.has("success")){
            JSONArray success = batchJSON.getJSONArray("success");
            for(int i=0; i < success.length(); i++ ){
                JSONObject account = success.getJSONObject(i);
                if(account.has("account_id")) {
                    AccountRecord rec = accounts.get(account.getString("account_id"));
                    if (rec != null) {
                        results.add(new AccountOperationResult(rec.getAccountId(), rec.getDisplayName(), "SUCCESS"));
                    }
                }

            }
        }

        if(batchJSON.has("failure")){
            JSONArray failures = batchJSON.getJSONArray("failure");
            for(int i=0; i < failures.length(); i++){
                JSONObject failure = failures.getJSONObject(i);
                if(failure.has("account_id")){
                    AccountRecord rec = accounts.get(failure.getString("account_id"));
                    if(rec != null){
                        // getString throws if a failure entry lacks error_code, which aborts the
                        // whole parse.
                        results.add(new AccountOperationResult(rec.getAccountId(), rec.getDisplayName(), "FAILURE",
                                failure.getString("error_code")));
                    }
                }
            }
        }

        // Only when neither array yielded a result and the top-level status is FAILURE does every
        // mapped account get a FAILURE, carrying the top-level error_code or null. Any other
        // top-level status returns an empty list.
        if(results.isEmpty()){
            if(batchJSON.has("status") && batchJSON.getString("status").equals("FAILURE")){
                for(Map.Entry<String, AccountRecord> account: accounts.entrySet()){
                    results.add(
                            new AccountOperationResult(account.getValue().getAccountId(),
                                    account.getValue().getDisplayName(), "FAILURE",
                                    batchJSON.has("error_code") ? batchJSON.getString("error_code") : null)
                    );
                }
            }
        }

        return results;
    }

    private void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setStatus(String status) {
        this.status = status;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getStatus() {
        return status;
    }
}

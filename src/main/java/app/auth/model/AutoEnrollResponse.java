/*
 * Turns the server's auto-enrollment reply into a status, transaction id, enrollment id and
 * message. It also stores the locally supplied auth methods and account id on the object, so later
 * steps can read everything from one place. The one-argument constructor is the only way
 * errorMessage gets set.
 */
package app.auth.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoEnrollResponse {
    private String errorMessage;
    private String transactionMessage;
    private String status;
    private String autoEnrollId;
    private String saTransactionId;
    private ArrayList<AuthMethod> authMethods;
    private String accountId;

    /**
     * Every field read from the reply is optional. A missing key leaves that field null instead of
     * failing.
     */
    public static AutoEnrollResponse parse(String response, ArrayList<AuthMethod> authMethods, String accountId) {

        AutoEnrollResponse autoEnrollResponseObj = new AutoEnrollResponse();

        try {
            // A null or empty reply returns a bare object. In that case authMethods and accountId
            // are also left null, because they are only copied inside this branch.
            if (response != null && !response.isEmpty()) {

                JSONObject serverObj = new JSONObject(response);

                autoEnrollResponseObj.setAuthMethods(authMethods);
                autoEnrollResponseObj.setAccountId(accountId);

                if (serverObj.has("status")) {
                    autoEnrollResponseObj.setStatus(serverObj.getString("status"));
                }
                if (serverObj.has("sa_transaction_id")) {
                    autoEnrollResponseObj.setSaTransactionId(serverObj.getString("sa_transaction_id"));
                }
                if (serverObj.has("auto_enroll_id")) {
                    autoEnrollResponseObj.setAutoEnrollId(serverObj.getString("auto_enroll_id"));
                }
                if (serverObj.has("transaction_message")) {
                    autoEnrollResponseObj.setTransactionMessage(serverObj.getString("transaction_message"));
                }
            }
        } catch (JSONException e) {
            // On malformed JSON, the stack trace is printed and the partly filled object is still
            // returned, not null.
            e.printStackTrace();
        }
        return autoEnrollResponseObj;
    }

    public AutoEnrollResponse() {

    }

    /**
     * Builds a local FAILURE response whose errorMessage holds the given detail, with every other
     * field null.
     */
    public AutoEnrollResponse(String errorDetail) {
        this.status = "FAILURE";
        this.errorMessage = errorDetail;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAutoEnrollId() {
        return autoEnrollId;
    }

    public void setAutoEnrollId(String autoEnrollId) {
        this.autoEnrollId = autoEnrollId;
    }

    /**
     * Private, so the transaction id can only come from parse.
     */
    private void setSaTransactionId(String saTransactionId) {
        this.saTransactionId = saTransactionId;
    }

    public String getSaTransactionId() {
        return saTransactionId;
    }

    public ArrayList<AuthMethod> getAuthMethods() {
        return authMethods;
    }

    public void setAuthMethods(ArrayList<AuthMethod> authMethods) {
        this.authMethods = authMethods;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setTransactionMessage(String transactionMessage) {
        this.transactionMessage = transactionMessage;
    }

    public String getTransactionMessage() {
        return transactionMessage;
    }

}

/*
 * Parses the server's reply to a cancel request and keeps the AuthMethodCache in step with it. A
 * SUCCESS status, or any error code, removes the cancelled transaction from the cache. The
 * one-argument constructor builds a local FAILURE result, without server text.
 */
package app.auth.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.error.AuthMethodCache;
import app.error.Logger;

public class CancelTransactionResponse {
    private String status;
    private String errorCode;
    private String saTransactionId;

    private static String logTag = "CANCELTRANSACTIONRESPONSE";
    /**
     * A null reply returns an empty object. JSON errors are logged, and the fields parsed up to
     * that point are kept.
     */
    public static CancelTransactionResponse parse(Context context, String response) {

        CancelTransactionResponse cancelTransactionResponseObj = new CancelTransactionResponse();

        try {
            if (response != null) {
                JSONObject jsonResponse = new JSONObject(response);

                // The transaction id is read before status and error_code, because both of the
                // later branches use it to clear the cache.
                if (jsonResponse.has("sa_transaction_id")) {
                    cancelTransactionResponseObj.setTransactionId(jsonResponse.getString("sa_transaction_id"));
                }
                if (jsonResponse.has("status")) {
                    cancelTransactionResponseObj.setStatus(jsonResponse.getString("status"));
                    if(cancelTransactionResponseObj.getStatus().equals("SUCCESS")){
                        AuthMethodCache.getInstance(context).removeTransaction(cancelTransactionResponseObj.getTransactionId());
                    }
                }
                if (jsonResponse.has("error_code")){
                    String errorCodeValue = "";
                    // Any error code clears the cache entry, before the code is examined, so a
                    // failed cancel also forgets the transaction.
                    AuthMethodCache.getInstance(context).removeTransaction(cancelTransactionResponseObj.getTransactionId());
                    String errorCode = jsonResponse.getString("error_code");
                    // Only no_pending_transactions is renamed, to ERROR_NO_TRANSACTION_AVAILABLE.
                    // Every other code is stored as the server sent it.
                    if(errorCode.equals("no_pending_transactions")){
                        Logger.logError(logTag, "ERROR_NO_TRANSACTION_AVAILABLE :: Invalid_credential response from server.",new Throwable().getStackTrace()[0].getLineNumber());
                        errorCodeValue = "ERROR_NO_TRANSACTION_AVAILABLE";
                    }else{
                        errorCodeValue = jsonResponse.getString("error_code");
                    }
                    cancelTransactionResponseObj.setErrorCode(errorCodeValue);
                }
            }
        } catch (JSONException e) {
            // The shared logTag labels entries from both the parse error and the no-transaction
            // branch.
            Logger.logError(logTag, e.toString(), new Throwable().getStackTrace()[0].getLineNumber());
        }
        return cancelTransactionResponseObj;
    }

    public CancelTransactionResponse(){

    }
    public CancelTransactionResponse(String errorCode) {
        this.status = "FAILURE";
        this.errorCode = errorCode;

    }
    public String getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getStatus() {
        return this.status;
    }

    private void setStatus(String status) {
        this.status = status;
    }

    public String getTransactionId() {
        return this.saTransactionId;
    }

    private void setTransactionId(String transactionId) {
        this.saTransactionId = transactionId;
    }

}

/*
 * Turns the JSON body of a PIN-verification reply into a status, an error code and a server
 * transaction id, and on a failed auto-enrol attempt drops that transaction from AuthMethodCache.
 * parseResponse is the only code here that fills the object from a reply; the constructors and
 * setters let other code build one directly. The caller's transactionId is used only as the cache
 * key, while the stored transaction id comes from the reply's sa_transaction_id field.
 */
package app.auth.model;

import android.content.Context;

import app.error.AuthMethodCache;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPinResponse {

    private String status;
    private String errorCode;
    private String transactionId;

    public VerifyPinResponse() {

    }

    public VerifyPinResponse(String status, String errorCode){
        this.status = status;
        this.errorCode = errorCode;
    }

    public VerifyPinResponse(String status, String errorCode, String transactionId){
        this.status = status;
        this.errorCode = errorCode;
        this.transactionId = transactionId;
    }


    public static VerifyPinResponse parseResponse(String authResponse, Context context, String transactionId){
        VerifyPinResponse verifyPinResponse = new VerifyPinResponse();
        // The result starts as FAILURE, so a reply without status, with any status other than
        // success, or that fails to parse still comes back as a failure.
        verifyPinResponse.setStatus("FAILURE");
        try {
            JSONObject authResponseObject = new JSONObject(authResponse);
            if(authResponseObject.has("status")) {
                if (authResponseObject.has("sa_transaction_id"))
                    verifyPinResponse.setTransactionId(authResponseObject.getString("sa_transaction_id"));
                String status = authResponseObject.getString("status");
                // Status matching ignores case, so "failure" and "Failure" both take this branch.
                if ("FAILURE".equalsIgnoreCase(status)) {
                    if (authResponseObject.has("error_code")) {
                        String errorCode = authResponseObject.getString("error_code");
                        // Server codes are mapped: invalid_credentials becomes ERROR_INVALID_PIN,
                        // attempts_exhausted and inactive_account pass through unchanged, and any
                        // other code becomes ERROR_SERVER_INTERNAL; with no error_code the field
                        // stays null.
                        if ("invalid_credentials".equals(errorCode)) {
                            errorCode = "ERROR_INVALID_PIN";
                            verifyPinResponse.setErrorCode(errorCode);
                        }
                        else if ("attempts_exhausted".equals(errorCode)) {
                            errorCode = "attempts_exhausted";
                            verifyPinResponse.setErrorCode(errorCode);
                        }
                        else if ("inactive_account".equals(errorCode)) {
                            errorCode = "inactive_account";
                            verifyPinResponse.setErrorCode(errorCode);
                        }
                        else {
                            errorCode = "ERROR_SERVER_INTERNAL";
                            verifyPinResponse.setErrorCode(errorCode);
                        }
                    }
                    String authFlow = AuthMethodCache.getInstance(context).getAuthFlow(transactionId);
                    if (transactionId != null && authFlow != null) {
                        // For the auto-enrol flow the cached transaction is removed unless the
                        // reply has attempt_again equal to "true", e.g.
                        // {"status":"FAILURE","attempt_again":"false"} removes it while "true"
                        // keeps it for another try.
                        if ((authFlow.equals("flow_autoenroll")) && (!authResponseObject.has("attempt_again") || !authResponseObject.getString("attempt_again").equals("true"))) {
                            AuthMethodCache.getInstance(context).removeTransaction(transactionId);
                        }
                    }
                } else if ("SUCCESS".equalsIgnoreCase(status)) {
                    verifyPinResponse.setStatus("SUCCESS");
                }
            }
            if (authResponseObject.has("attempt_again"))
                verifyPinResponse.setAttemptAgain(authResponseObject.getString("attempt_again").equals("true"));
        }
        catch (JSONException e) {

        }
        // After a JSONException this still returns whatever was set before it, e.g. a non-JSON
        // body gives FAILURE with null error code and null transaction id.
        return verifyPinResponse;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionId(){
        return transactionId;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransactionId(String transactionId){
        this.transactionId = transactionId;
    }

    public void setAttemptAgain(boolean attemptAgain) {
    }
}

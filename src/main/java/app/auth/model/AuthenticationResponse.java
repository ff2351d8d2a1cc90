/*
 * Turns the server's JSON reply to an authentication attempt into a status, error code,
 * transaction id and retry flag. While parsing, it also drops the transaction from AuthMethodCache
 * whenever the reply shows the transaction is finished. fromError and the one-argument constructor
 * build FAILURE responses locally, without any server text.
 */
package app.auth.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.error.AuthMethodCache;
import app.error.Logger;

public class AuthenticationResponse {
	private String status;
	private String errorCode;
	private String transactionId;
	private boolean attemptAgain;
	/**
	 * A null reply yields an empty object with every field null and attemptAgain false. Malformed
	 * JSON, or a FAILURE with no error_code, is logged and returns whatever fields were set before
	 * the failure. The transaction id is read first, so each later cache removal has it.
	 */
	public static AuthenticationResponse parse(Context activity, String response) {

		AuthenticationResponse authResponseObj = new AuthenticationResponse();

		try {
			if (response != null) {
				JSONObject jsonResponse = new JSONObject(response);

				if (jsonResponse.has("sa_transaction_id")) {
					authResponseObj.setTransactionId(jsonResponse.getString("sa_transaction_id"));
				}
				if (jsonResponse.has("status")) {
					authResponseObj.setStatus(jsonResponse.getString("status"));
					// The transaction is removed only when attempt_again is present and false. If
					// the flag is absent, attemptAgain stays false but the cache entry is kept.
					if(authResponseObj.getStatus().equals("FAILURE")) {
						if (jsonResponse.has("attempt_again")){
							authResponseObj.setAttemptAgain(jsonResponse.getBoolean("attempt_again"));
							if(!authResponseObj.getAttemptAgain()){
								AuthMethodCache.getInstance(activity).removeTransaction(authResponseObj.getTransactionId());
							}
						}
						String errorCode = jsonResponse.getString("error_code");
						String errorCodeValue = "";
						// invalid_credentials becomes ERROR_INVALID_PIN, and any other
						// unrecognised server code is passed through unchanged. For example,
						// "locked" stays "locked".
						if ("invalid_credentials".equals(errorCode)) {
							errorCodeValue = "ERROR_INVALID_PIN";
						} else if(("no_pending_transactions".equals(errorCode))){
							authResponseObj.setErrorCode("ERROR_NO_TRANSACTION_AVAILABLE");
							AuthMethodCache.getInstance(activity).removeTransaction(authResponseObj.getTransactionId());
							Logger.logError("AuthenticationResponse popoulateAuthResponse","ERROR_NO_TRANSACTION_AVAILABLE :: No pending transactions are available.",new Throwable().getStackTrace()[0].getLineNumber());
							return authResponseObj;
						}else{
							errorCodeValue = jsonResponse.getString("error_code");
						}
						authResponseObj.setErrorCode(errorCodeValue);
					}else if(authResponseObj.getStatus().equals("SUCCESS")){
						AuthMethodCache.getInstance(activity).removeTransaction(authResponseObj.getTransactionId());
						authResponseObj.setStatus(jsonResponse.getString("status"));
					}
				}
			}
		} catch (JSONException e) {
			Logger.logError("AuthenticationResponse parse", e.toString(), new Throwable().getStackTrace()[0].getLineNumber());
		}
		return authResponseObj;
	}

	/**
	 * Starts from FAILURE with ERROR_SDK_INTERNAL. When errorInfo is non-null, its status, error
	 * code and transaction id overwrite those defaults, whatever their values.
	 */
	public static AuthenticationResponse fromError(VerifyPinResponse errorInfo) {
		AuthenticationResponse response = new AuthenticationResponse();
		response.status = "FAILURE";
		response.errorCode = "ERROR_SDK_INTERNAL";
		if(errorInfo != null) {
			response.setStatus(errorInfo.getStatus());
			response.setErrorCode(errorInfo.getErrorCode());
			response.setTransactionId(errorInfo.getTransactionId());
		}
		return response;
	}

	public boolean getAttemptAgain() {
		return this.attemptAgain;
	}

	public void setAttemptAgain(boolean attemptAgain) {
		this.attemptAgain = attemptAgain;
	}

	public AuthenticationResponse(){
	}
	/**
	 * Builds a local FAILURE result carrying only the given error code; the transaction id stays
	 * null.
	 */
	public AuthenticationResponse(String errorCode) {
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
		return this.transactionId;
	}

	private void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

}

/*
 * Parses the server's reply to an activation batch. The reply yields a master account, the
 * successfully activated user accounts and the failed references, each matched back to the
 * ActivationRequest that started it. parse drives the three parseX helpers in order, and they all
 * write into the shared transactionResults map, keyed by transaction reference.
 * RequestBuilder.buildTransactionResultRequest later reads that map back to report the outcome.
 */
package app.auth.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import accounts.store.AccountRecord;

public class TransactionResponse {
	private AccountRecord masterAccount;
	private String transactionId, userId, masterActivationCode;
	/**
	 * Keyed by transaction_ref_id. A reference that appears as both a success and a failure ends
	 * up with the failure, because failures are parsed last.
	 */
	private Map<String, AccountChallenge> transactionResults ;
	/**
	 * Keyed by account id. A later account with the same id replaces an earlier one, and an
	 * account without an id is stored under a null key.
	 */
	private Map<String, AccountRecord> accounts;

	public TransactionResponse() {
		transactionResults = new HashMap<>();
		accounts = new HashMap<>();
	}

	private void setMasterAccount(AccountRecord masterAccount) {
		this.masterAccount = masterAccount;
	}

	private void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public Map<String, AccountRecord> getAccounts() {
		return accounts;
	}

	public AccountRecord getMasterAccount() {
		return masterAccount;
	}

	public String getMasterActivationCode() {
		return masterActivationCode;
	}

	public Map<String, AccountChallenge> getTransactionResults() {
		return transactionResults;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Entries without transaction_ref_id are skipped. A missing error_code is recorded as null,
	 * and the entry is still stored as a FAILURE.
	 */
	public void parseFailures(String failures) throws JSONException {
		if (failures == null || failures.isEmpty()) {
			return;
		}
		JSONArray arr = new JSONArray(failures);
		JSONObject objMem = null;
		for (int i = 0; i < arr.length(); i++) {
			objMem = arr.getJSONObject(i);
			String errorCode=null;
			if(objMem.has("error_code")) {
				errorCode = objMem.getString("error_code");
			}
			if(objMem.has("transaction_ref_id")) {
				String ref=objMem.getString("transaction_ref_id");
				transactionResults.put(ref, new AccountChallenge(ref, "FAILURE", errorCode));
			}
		}
	}

	/**
	 * The master account is always typed MASTER, and its display name starts out as its account
	 * id. Its activation code is taken from the first ActivationRequest with the same reference.
	 * If no request matches, masterActivationCode stays null.
	 */
	public void parseMasterAccount(String masterAcct, String serverUrl, ActivationRequest[] activations) throws JSONException {
		if (masterAcct == null || masterAcct.isEmpty()) {
			return;
		}
		AccountRecord account = new AccountRecord();
		account.setServerUrl(serverUrl);
		JSONObject accountObj = new JSONObject(masterAcct);
		if (accountObj.has("account_id")) {
			account.setAccountId(accountObj.getString("account_id"));
			account.setDisplayName(account.getAccountId());
		}
		if (accountObj.has("user_profile_name")) {
			account.setUserCredProfile(accountObj.getString("user_profile_name"));
		}
		if(accountObj.has("user_credential")){
			account.setUserCredential(accountObj.getString("user_credential"));
		}
		if (accountObj.has("org_name")) {
			account.setOrgName(accountObj.getString("org_name"));
		}
		account.setAccountType("MASTER");
		setMasterAccount(account);
		if (accountObj.has("transaction_ref_id")) {
			String ref = accountObj.getString("transaction_ref_id");
			for(ActivationRequest activation: activations){
				if(activation.getTransactionRefId().equals(ref)){
					masterActivationCode =  activation.getActivationCode();
					break;
				}
			}
		}
	}

	/**
	 * Each success entry becomes an AccountRecord bound to serverUrl. Entries that have a
	 * reference also get a SUCCESS result holding that record, so the loop below can find them.
	 */
	public void parseUserAccounts(String userAccts, String serverUrl, ActivationRequest[] activations) throws JSONException {
		if (userAccts == null || userAccts.isEmpty()) {
			return;
		}
		JSONArray arr = new JSONArray(userAccts);
		int count = arr.length();
		JSONObject objMem = null;
		for (int i = 0; i < count; i++) {
			objMem = arr.getJSONObject(i);
			AccountRecord acct = new AccountRecord();
			acct.setServerUrl(serverUrl);
			if (objMem.has("account_id")) {
				acct.setAccountId(objMem.getString("account_id"));
			}
			if (objMem.has("account_type")) {
				acct.setAccountType(objMem.getString("account_type"));
			}
			if (objMem.has("device_profile_name")) {
				acct.setDeviceCredProfile(objMem.getString("device_profile_name"));
			}
			if (objMem.has("user_profile_name")) {
				acct.setUserCredProfile(objMem.getString("user_profile_name"));
			}
			if (objMem.has("org_name")) {
				acct.setOrgName(objMem.getString("org_name"));
			}
			if(objMem.has("device_credential")){
				acct.setDeviceCredential(objMem.getString("device_credential"));
			}
			if(objMem.has("user_credential")){
				acct.setUserCredential(objMem.getString("user_credential"));
			}
			if(objMem.has("transaction_ref_id")){
				String ref=objMem.getString("transaction_ref_id");
				AccountChallenge result=new AccountChallenge(acct, ref, null, "SUCCESS", null);
				transactionResults.put(ref, result);
			}
			// Every entry is stored here, even one with no transaction reference and therefore no
			// result.
			accounts.put(acct.getAccountId(),acct);
		}
		// Attach activation code and display name to each successful result
		for(ActivationRequest activation: activations){
			// For example, a request with ref r1 whose result is SUCCESS gets its activation code
			// copied in, and its account's display name replaced by the request's. Requests whose
			// reference is missing, or not SUCCESS, are left untouched.
			if(transactionResults.get(activation.getTransactionRefId()) != null
					&& transactionResults.get(activation.getTransactionRefId()).getStatus().equals("SUCCESS")){
				transactionResults.get(activation.getTransactionRefId()).setActivationCode(activation.getActivationCode());
				transactionResults.get(activation.getTransactionRefId()).getAccount().setDisplayName(activation.getDisplayName());
			}
		}
	}

	/**
	 * The nested master account and both arrays are read as JSON text and parsed again by the
	 * helpers. The master account must be parsed before the arrays. The success array must come
	 * before the error array, so a failure overrides a success for the same reference. Invalid
	 * JSON throws JSONException to the caller.
	 */
	public static TransactionResponse parse(String strResponse, String serverUrl, ActivationRequest[] activations) throws JSONException {
		TransactionResponse response = new TransactionResponse();

		JSONObject serverObj = new JSONObject(strResponse);
		if (serverObj.has("sa_transaction_id")) {
			response.setTransactionId(serverObj.getString("sa_transaction_id"));
		}
		if (serverObj.has("master_account")) {
			String masterStr = serverObj.getString("master_account");
			response.parseMasterAccount(masterStr, serverUrl, activations);
		}
		if (serverObj.has("success")) {
			String success = serverObj.getString("success");
			response.parseUserAccounts(success, serverUrl, activations);
		}
		if (serverObj.has("error")) {
			String error = serverObj.getString("error");
			response.parseFailures(error);
		}
		// The userId field is filled with the server URL, not with any user value from the reply.
		response.setUserId(serverUrl);
		return response;
	}
}

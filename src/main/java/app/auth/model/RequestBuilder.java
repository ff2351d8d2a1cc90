/*
 * Serialises the JSON bodies sent to the authentication server for account listing, transaction
 * results, enrollment, activation and authentication. Most builders attach the shared DeviceParams
 * object, so setContext must have run first, or they throw ServerException. buildActivationRequest
 * is the exception: it takes device params from its caller. Optional fields are left out of the
 * request rather than sent as null.
 */
package app.auth.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import accounts.store.AccountRecord;
import app.error.ServerException;
import lombok.SneakyThrows;

public class RequestBuilder {

	/**
	 * Each account must have a non-null type. Accounts typed MASTER fill the single master_account
	 * object, so if there are several, the last one's values win. All other accounts each add an
	 * entry to user_accounts, keeping list order. For example, [MASTER m, USER a, USER b] gives
	 * master_account m and user_accounts [a, b]. An empty list sends only device_params.
	 */
	public static String buildAccountListRequest(List<AccountRecord> accounts) throws JSONException, ServerException {

		AccountRecord masterAccount = null;

		JSONObject reqObj = new JSONObject();
		JSONArray userAccountsArray = new JSONArray();
		JSONObject masterAccountObj = new JSONObject();
		boolean userAccountsPresent = false, masterAccountPresent = false;

		for (AccountRecord acct : accounts) {
			if(acct.getAccountType().equals("MASTER")) {
				masterAccountPresent = true;
				masterAccount = acct;
				masterAccountObj.put("account_id", masterAccount.getAccountId());
				masterAccountObj.put("org_name", masterAccount.getOrgName());
				masterAccountObj.put("user_profile_name", masterAccount.getUserCredProfile());
			} else {
				userAccountsPresent = true;
				JSONObject account = new JSONObject();
				account.put("account_id", acct.getAccountId());
				account.put("org_name", acct.getOrgName());
				userAccountsArray.put(account);
			}
		}

		if (masterAccountPresent) {
			reqObj.put("master_account", masterAccountObj);
		}
		if (userAccountsPresent) {
			reqObj.put("user_accounts", userAccountsArray);
		}
		reqObj.put("device_params", DeviceParams.getDeviceParams());
		return reqObj.toString();
	}

	/**
	 * Successful results report their account id and reference. Failed results are reported only
	 * when they carry an account. The order of entries follows the map's iteration order, not the
	 * server's.
	 */
	public static String buildTransactionResultRequest(TransactionResponse response) throws JSONException, ServerException {
		List<AccountChallenge> results = new ArrayList(response.getTransactionResults().values());
		JSONObject responseObj = new JSONObject();
		JSONArray successArray = new JSONArray();
		JSONArray failureArray = new JSONArray();

		for(AccountChallenge result:results){
			JSONObject resultObj = new JSONObject();
			// A SUCCESS result must have an account, because its id is read without a null check.
			if(result.getStatus().equals("SUCCESS")){
				resultObj.put("account_id",result.getAccount().getAccountId());
				resultObj.put("transaction_ref_id", result.getTransactionRefId());
				successArray.put(resultObj);
			}else{
				if(result.getAccount() != null) {
					resultObj.put("account_id", result.getAccount().getAccountId());
					resultObj.put("transaction_ref_id", result.getTransactionRefId());
					failureArray.put(resultObj);
				}
			}
		}

		if(response.getMasterAccount() != null) {
			JSONObject masterAccountObj = new JSONObject();
			masterAccountObj.put("account_id", response.getMasterAccount().getAccountId());
			masterAccountObj.put("org_name", response.getMasterAccount().getOrgName());
			masterAccountObj.put("user_profile_name", response.getMasterAccount().getUserCredProfile());
			responseObj.put("master_account", masterAccountObj);
		}
		responseObj.put("transaction_ref_id", response.getTransactionId());
		responseObj.put("device_params", DeviceParams.getDeviceParams());
		// Each array is added only when it has entries, so a request with no failures has no
		// failure key at all.
		if(successArray.length()>0) {
			responseObj.put("success", successArray);
		}
		if(failureArray.length()>0){
			responseObj.put("failure", failureArray);
		}

		return responseObj.toString();
	}
	
	/**
	 * Mandatory fields are always put, and a null among them simply leaves its key out.
	 * auto_enroll_id, auth_method and auth_nstrikes are added only when they are non-null.
	 */
	public static String buildEnrollmentRequest(String accountId,String orgName,String profileName,String password, String autoEnrollId, String authMethod,String authNStrikes) throws ServerException {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account_id", accountId);
			jsonObject.put("org_name", orgName);
			jsonObject.put("profile_name", profileName);
			jsonObject.put("password", password);
			jsonObject.put("device_params", DeviceParams.getDeviceParams());
			if(autoEnrollId != null) {
				jsonObject.put("auto_enroll_id", autoEnrollId);
			}
			if(authMethod != null){
				jsonObject.put("auth_method", authMethod);
			}
			if(authNStrikes != null){
				jsonObject.put("auth_nstrikes", authNStrikes);
			}
		} catch (JSONException e) {
			throw new ServerException(e.getCause());
		}
		return jsonObject.toString();
	}

	/**
	 * Lombok's SneakyThrows lets checked exceptions escape this method without being wrapped.
	 */
	@SneakyThrows
	public static String buildTransactionAuthRequest(String accountId,String transactionId,String authMethodCode,String authTypeCode) throws ServerException {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account_id", accountId);
			jsonObject.put("sa_transaction_id", transactionId);
			jsonObject.put("auth_method", authMethodCode);
			// The authTypeCode argument is sent under the auth_nstrikes key.
			jsonObject.put("auth_nstrikes",authTypeCode);
			jsonObject.put("device_params", DeviceParams.getDeviceParams());
		} catch (JSONException e) {
			throw new ServerException(e.getCause());
		}
		return jsonObject.toString();
	}

	@SneakyThrows
	public static String buildActivationBatchRequest(ActivationRequest[] activations, boolean masterAkProvision) throws ServerException {
		JSONObject jsonReq = new JSONObject();
		JSONArray activationParams = new JSONArray();
		try {
			// Each activation becomes one entry with its reference and code, in array order; an
			// empty array sends an empty list.
			for(ActivationRequest activationRequest: activations){
				JSONObject jsonObj =  new JSONObject();
				jsonObj.put("transaction_ref_id",activationRequest.getTransactionRefId());
				jsonObj.put("activation_code",activationRequest.getActivationCode());
				activationParams.put(jsonObj);
			}
			// The flag is sent only when masterAkProvision is false, which asks the server to
			// return a master account. When masterAkProvision is true, the key is absent rather
			// than false.
			if(!masterAkProvision){
				jsonReq.put("master_account_required",true);
			}
			jsonReq.put("activation_params", activationParams);
			jsonReq.put("device_params",DeviceParams.getDeviceParams());

		}catch (JSONException ex){
			throw new ServerException(ex.getMessage());
		}
		return jsonReq.toString();
	}
	
	@SneakyThrows
	public static String buildActivationRequest(String autoEnrollId,String activationCode,String authMethodCode,String authTypeCode,JSONObject DeviceParamObj) throws ServerException {
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("auto_enroll_id", autoEnrollId);
			jsonReq.put("activation_code", activationCode);
			jsonReq.put("auth_method", authMethodCode);
			jsonReq.put("auth_nstrikes",authTypeCode);
			// Unlike the other builders, this one uses the device params passed in rather than
			// reading DeviceParams itself.
			jsonReq.put("device_params", DeviceParamObj);
		}catch (JSONException ex){
			throw new ServerException(ex.getMessage());
		}
		return jsonReq.toString();
	}
	
	@SneakyThrows
	public static String buildPasswordAuthRequest(String authType,String accountId,String transactionId,String password,String authMethodCode,String authTypeCode) throws ServerException {
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("account_id", accountId);
			jsonReq.put("sa_transaction_id", transactionId);
			jsonReq.put("password", password);
			jsonReq.put("auth_method", authMethodCode);
			jsonReq.put("auth_nstrikes",authTypeCode);
			jsonReq.put("device_params", DeviceParams.getDeviceParams());
		}catch (JSONException ex){
			throw new ServerException(ex.getMessage());
		}
		return jsonReq.toString();
	}
	
	/**
	 * Reports whether an account could be stored locally. A database error sends FAILURE with a
	 * fixed message, plus the master account's id and org name when a master account is given.
	 * Otherwise it sends SUCCESS. The transaction id and auto-enroll id are always put, and each
	 * is left out when null.
	 */
	@SneakyThrows
	public static String buildAccountResult(AccountRecord acctRecord, AccountRecord masterAcct, boolean isDbError,String transactionId,String autoEnrollId) throws ServerException {
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("account_id", acctRecord.getAccountId());
			if (isDbError) {
				jsonReq.put("status", "FAILURE");
				jsonReq.put("message", "Database Error");
				if (masterAcct != null) {
					JSONObject masterObj = new JSONObject();
					masterObj.put("account_id", masterAcct.getAccountId());
					masterObj.put("org_name", masterAcct.getOrgName());
					jsonReq.put("master_account", masterObj);
				}
			} else {
				jsonReq.put("status", "SUCCESS");
			}
			jsonReq.put("device_params",DeviceParams.getDeviceParams()); 
			jsonReq.put("sa_transaction_id", transactionId);
			jsonReq.put("auto_enroll_id", autoEnrollId);
		}catch (JSONException ex){
			throw new ServerException(ex.getMessage());
		}
		return jsonReq.toString();
	}
}

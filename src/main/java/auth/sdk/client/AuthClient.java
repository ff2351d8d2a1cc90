/*
 * Runs the device side of an account-based authentication SDK on Android. It activates accounts
 * against a server and keeps their credentials stored under a PIN. It also verifies that PIN,
 * fetches pending transactions and then authenticates or cancels them, auto-enrolls a new account,
 * makes OTP values and unenrolls accounts. Static fields carry state between calls and across
 * AuthClient instances: pendingActivation, linkedActivation, autoEnrollCache, deviceKey and the
 * transactionParams map. That makes call order matter. initialize must succeed before the methods
 * that check DeviceParams.isRegistered. getTransaction or getTransactionForAccount must run before
 * authenticateTransaction or cancelTransaction. verifyPinWithAutoEnroll must succeed before
 * autoEnroll. verifyActivationWithPin leaves a batch that acknowledgeLinkedActivations consumes.
 */
package auth.sdk.client;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import otp.account.OtpAccount;
import app.crypto.keystore.AliasStore;
import app.crypto.keystore.FingerprintSupport;
import app.crypto.keystore.KeyStoreHelper;
import app.crypto.keystore.StringCipher;
import app.auth.model.AccountChallenge;
import app.auth.model.AccountCredentials;
import app.auth.model.AccountDetails;
import app.auth.model.AccountOperationResult;
import app.auth.model.AccountStatusItem;
import app.auth.model.ActivationRequest;
import app.auth.model.AuthMethod;
import app.auth.model.AuthResponse;
import app.auth.model.AuthSettings;
import app.auth.model.AuthenticationResponse;
import app.auth.model.AutoEnrollResponse;
import app.auth.model.AutoEnrollmentResponse;
import app.auth.model.BatchResult;
import app.auth.model.CancelTransactionResponse;
import app.auth.model.DeviceParams;
import app.auth.model.Enablement;
import app.auth.model.ErrorDetail;
import app.auth.model.RequestBuilder;
import app.auth.model.ResponseMessage;
import app.auth.model.TransactionResponse;
import app.auth.model.VerifyPinResponse;
import auth.sdk.client.network.NetworkUtils;
import accounts.store.AccountDatabase;
import accounts.store.AccountFacade;
import accounts.store.AccountRecord;
import accounts.store.AccountServiceLocator;
import app.error.AuthMethodCache;
import app.error.Logger;
import app.error.OtpGenerator;
import app.error.PinPreferences;
import app.error.ServerConnection;
import app.error.ServerException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public entry point of the SDK. Only the Context and the two cached strings authMethod and
 * strikeCount belong to an instance. All other flow state is static, so a flow begun through one
 * AuthClient can be continued through another built later for a different Activity.
 */
public class AuthClient {
	private Context context;
	/**
	 * Holds the auth method string last read from AuthMethodCache for some transaction.
	 * authenticateTransaction, verifyPinWithAutoEnroll, cancelTransaction, authenticateUsingPin
	 * and autoEnrollAccount all overwrite it, so its value depends on which of these ran last.
	 */
	private String authMethod;
	/**
	 * Holds the strike count string last read from AuthMethodCache. It is set next to authMethod
	 * and sent with it in the request bodies of authentication, auto-enrollment and cancel calls.
	 */
	private String strikeCount;
	/**
	 * Holds the parsed reply of an auto-enroll request. In the shown code only autoEnrollAccount
	 * assigns it. acknowledgeActivation reads it and sets it to null once it gets past its early
	 * validation and storage returns, and autoEnrollAccount also nulls it after the follow-up
	 * authentication.
	 */
	private static AuthResponse pendingActivation;
	/**
	 * Holds the batch parsed by verifyActivationWithPin until acknowledgeLinkedActivations
	 * encrypts and acknowledges it. It is set to null only at the end of that method's successful
	 * path. Error returns leave the batch in place.
	 */
	private static TransactionResponse linkedActivation;
	/**
	 * Scratch record for the auto-enroll flow. verifyPinWithAutoEnroll creates it with the
	 * auto-enroll id and the transaction. verifyPinWithServer copies the signed or identified key
	 * material into its device credential. It is kept with the PIN as password only after a
	 * SUCCESS reply, and autoEnroll later reads all of these values.
	 */
	private static AccountCredentials autoEnrollCache;
	/**
	 * Set by autoEnrollAccount to the deviceParams string taken from autoEnrollCache, just before
	 * acknowledgeActivation. acknowledgeActivation passes it as the key argument of every
	 * AccountFacade.saveAccount call.
	 */
	private static String deviceKey;
	/**
	 * String map filled by parseTxnResponse and extended by the transaction lookups, using the
	 * keys account_id, account_type, credential_type, signing_data, auto_enroll_id and server_url.
	 * authenticateUsingPin and cancelTransaction read it, so it links a transaction fetch to the
	 * later action on that transaction. The first constructor call creates it.
	 */
	private static Map<String, String> transactionParams;

	/**
	 * Treats null and "" as missing. Whitespace-only strings such as " " count as present because
	 * no trim is applied.
	 */
	private boolean isNonEmpty(String value) {
		return value != null && !value.isEmpty();
	}

	/**
	 * Truncates the nanosecond span to whole milliseconds, so a 2,999,999 ns run logs as 2 ms. It
	 * also writes the Exit line, so callers invoke it only as their last step before returning.
	 */
	private void logExecutionTime(long startTime, long endTime, String label) {
		long totalTime = endTime - startTime;
		Logger.debug(label, "This method execution time is " + TimeUnit.NANOSECONDS.toMillis(totalTime) + " ms");
		Logger.debug(label, " Exit");
	}

	/**
	 * Stores one account from a linked activation. The user credential is saved under the user
	 * PIN. The device credential is saved under a new random numeric code that is kept in
	 * PinPreferences under the account id. Both credential fields of the record are replaced in
	 * place with the returned account keys before the record is stored, so the caller's object
	 * holds the keys even if storeAccount then fails.
	 */
	private boolean encryptAndStoreAccount(AccountRecord accountRecord, String serverURL, String deviceKey, String userPin) {
		if (accountRecord == null || !this.isNonEmpty(serverURL) || !this.isNonEmpty(deviceKey) || !this.isNonEmpty(userPin)) return false;
		OtpAccount userAccount = null, deviceAccount = null;

		try {

			if (this.isNonEmpty(accountRecord.getUserCredential())) {
				userAccount = AccountFacade.saveAccount(accountRecord.getUserCredential(), serverURL, deviceKey, userPin.getBytes());
				accountRecord.setUserCredential(userAccount.getAccountKey());
			}

			if (this.isNonEmpty(accountRecord.getDeviceCredential())) {
				// This device PIN exists only here, so it must reach PinPreferences. Without that
				// step the stored device credential could not be opened with a known value later.
				String devicePin = OtpGenerator.generateNumericCode(6);
				deviceAccount = AccountFacade.saveAccount(accountRecord.getDeviceCredential(), serverURL, deviceKey, devicePin.getBytes());
				accountRecord.setDeviceCredential(deviceAccount.getAccountKey());
				PinPreferences.putEntry(this.context, accountRecord.getAccountId(), devicePin);
			}

			// With neither credential saved there is nothing to store, so this returns false.
			// Example: a record with a user credential and an empty device credential ends with
			// userAccount set and deviceAccount null, so the empty device field is written as null
			// before storing.
			if (userAccount == null && deviceAccount == null) return false;
			if (userAccount == null) accountRecord.setUserCredential(null);
			if (deviceAccount == null) accountRecord.setDeviceCredential(null);

			return AccountFacade.storeAccount(accountRecord);

		} catch (ServerException e) {
			Logger.logError("AOTP", "Don't get the account." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
		}

		return false;
	}

	/**
	 * Master-account version of encryptAndStoreAccount. Only the user credential is saved, under
	 * masterPin, with deviceKey as the key argument. An empty user credential returns false
	 * without storing anything.
	 */
	private boolean encryptAccount(AccountRecord accountRecord, String serverURL, String deviceKey, String masterPin) {
		if (accountRecord == null || !this.isNonEmpty(serverURL) || !this.isNonEmpty(deviceKey) || !this.isNonEmpty(masterPin)) return false;
		OtpAccount userAccount = null;

		try {

			if (this.isNonEmpty(accountRecord.getUserCredential())) {
				userAccount = AccountFacade.saveAccount(accountRecord.getUserCredential(), serverURL, deviceKey, masterPin.getBytes());
				accountRecord.setUserCredential(userAccount.getAccountKey());
			}

			if (userAccount == null) return false;

			return AccountFacade.storeAccount(accountRecord);

		} catch (ServerException e) {
			Logger.logError("AOTP", "Don't get the account." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
		}

		return false;
	}

	/**
	 * With contact set, it first tells each server which of its accounts are being removed, then
	 * deletes locally. A failed post is only logged, so local deletion always follows, and the
	 * return value reflects only deleteAccounts.
	 */
	private boolean unenrollAccounts(AccountRecord[] accounts, boolean purge, boolean contact) {
		if (accounts == null || accounts.length == 0) return false;

		if (contact) {
			// Groups by server URL so each server gets one request. Example: accounts on A, A and
			// B make two posts, one listing two accounts and one listing a single account.
			Map<String, List<AccountRecord>> groupedAccounts = new HashMap<>();

			for (AccountRecord account : accounts) {
				if (!groupedAccounts.containsKey(account.getServerUrl()))
					groupedAccounts.put(account.getServerUrl(), new ArrayList<AccountRecord>());
				groupedAccounts.get(account.getServerUrl()).add(account);
			}

			for (String serverUrl : groupedAccounts.keySet()) {
				try {
					String requestBody = RequestBuilder.buildAccountListRequest(groupedAccounts.get(serverUrl));
					ServerConnection.postRequest(serverUrl + "/unenroll-accounts", requestBody);
				} catch (JSONException | ServerException e) {
					Logger.logError("POSTREQUEST", "post request related exception." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				}
			}
		}

		return this.deleteAccounts(accounts, purge);
	}

	/**
	 * Writes the default modality rows after a first PIN setup. PIN auth is always stored as
	 * ENABLED. A biometric row is added only on fingerprint-capable hardware, and it is ENABLED
	 * only when a fingerprint is enrolled; in that case the PIN is first encrypted with
	 * StringCipher and saved through AliasStore.
	 */
	private boolean updateAuthTypes(String masterPin) {
		boolean success = true;
		ArrayList<AuthSettings> authTypes = new ArrayList<>();

		authTypes.add(new AuthSettings (AuthMethod.USER_PIN_AUTH, Enablement.ENABLED));

		if (FingerprintSupport.isFingerprintSupported(context)) {
			try {
				AuthSettings biometricSetting;

				if (FingerprintSupport.isFingerprintEnrolled(context)) {
					String maskedPin = StringCipher.encrypt(context, masterPin);
					AliasStore.savePinAlias(context, maskedPin);
					biometricSetting = new AuthSettings(AuthMethod.BIOMETRIC_AUTH, Enablement.ENABLED);
				}
				else biometricSetting = new AuthSettings(AuthMethod.BIOMETRIC_AUTH, Enablement.DISALBED);

				authTypes.add(biometricSetting);
			} catch (ServerException e) {
				Logger.logError("FINGERPRINT", "Fingerprint related exception." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			}
		}

		// The non-short-circuit &= runs every saveModality call, so one failed save does not skip
		// the rest but still makes the result false.
		for (AuthSettings authType : authTypes) {
			success &= AccountServiceLocator.getInstance().getAccountDatabase().saveModality(authType);
		}

		return success;
	}

	/**
	 * Checks a PIN by having the master account's user credential identify with it, or sign a
	 * SHA-256 hex of signingData with it, and then posting the result to the master account's
	 * server. When autoEnrollCache is set, the request also carries the auto-enroll id. The cached
	 * auth method and strike count are added only when the cached transaction's flow is
	 * flow_autoenroll.
	 */
	private VerifyPinResponse verifyPinWithServer(String userpin, String signingData) {
		long startTime = System.nanoTime();
		Logger.debug("VerifyPinResponse verifyPin", " Entry");
		// Starting from "" means a ServerException during the post falls through to the
		// empty-response check and yields ERROR_SERVER_INTERNAL.
		String serverVerificationResponse = "";

		if (!isValidPin(userpin)) {
			Logger.logError("VerifyPinResponse verifyPin", "ERROR_INCORRECT_PIN_LENGTH :: Invalid PIN entered.", new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "ERROR_INCORRECT_PIN_LENGTH");
		}

		AccountDatabase accountDB = AccountServiceLocator.getInstance().getAccountDatabase();

		AccountRecord masterAccount = accountDB.getMasterAccount();

		if (masterAccount == null) {
			Logger.logError("VerifyPinResponse verifyPin", "ERROR_NO_ACTIVE_ACCOUNTS :: Master Account is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "ERROR_NO_ACTIVE_ACCOUNTS");
		}

		String enrollKeys;
		String autoEnrollId = null;

		try {

			// Transactions with signing data are answered with a signature over its hex digest,
			// and plain PIN checks with identify. Any exception from either path becomes
			// ERROR_SDK_INTERNAL.
			if (this.isNonEmpty(signingData)) {
				String hexTS = this.sha256Hex(signingData);
				if (hexTS == null) {
					Logger.logError("VerifyPinResponse verifyPin", "FAILURE :: sha2HexTxnSignData is empty.", new Throwable().getStackTrace()[0].getLineNumber());
					return new VerifyPinResponse("FAILURE", "ERROR_SDK_INTERNAL");
				}
				enrollKeys = AccountFacade.sign(masterAccount, "user_credential", userpin, hexTS);
			} else {
				enrollKeys = AccountFacade.identify(masterAccount, "user_credential", userpin);
			}

		} catch (Exception e) {
			Logger.logError("TRANSACTIONSIGNDATA", "Exception occured " + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "ERROR_SDK_INTERNAL");
		}

		String transactionId = null;

		if (autoEnrollCache != null) {
			autoEnrollId = autoEnrollCache.getAccountId();
			AutoEnrollResponse enrollResponse = autoEnrollCache.getEnrollResponse();
			if (enrollResponse != null)
				transactionId = enrollResponse.getSaTransactionId();
		}
		String authFlow = AuthMethodCache.getInstance(context).getAuthFlow(transactionId);
		// These locals hide the instance fields of the same names, so this method neither reads
		// nor changes the instance values.
		String authMethod = null;
		String strikeCount = null;

		if (transactionId != null && authFlow != null && "flow_autoenroll".equals(authFlow)) {
			authMethod = AuthMethodCache.getInstance(context).getTransactionAuthMethod(transactionId);
			strikeCount = AuthMethodCache.getInstance(context).getStrikeCount(transactionId);
		}

		try {
			String requestBody = RequestBuilder.buildEnrollmentRequest(masterAccount.getAccountId(), masterAccount.getOrgName(), masterAccount.getUserCredProfile(), enrollKeys, autoEnrollId, authMethod, strikeCount);
			serverVerificationResponse = ServerConnection.postRequest(masterAccount.getServerUrl() + "/verify-account", requestBody);
		} catch (ServerException e) {
			Logger.logError("JSONRESPONSE", "Don't get the responseJsonObject." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
		}

		if (serverVerificationResponse == null || serverVerificationResponse.isEmpty()) {
			Logger.logError("VerifyPinResponse verifyPin", "ERROR_SERVER_INTERNAL ::verificationResponse is coming empty from the server.", new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "ERROR_SERVER_INTERNAL");
		}

		// Runs once the server has answered, whatever the answer says. This is how autoEnroll
		// later finds the key material in the device credential. verifyPinWithAutoEnroll drops the
		// whole cache when the status is not SUCCESS.
		if (autoEnrollCache != null) {
			autoEnrollCache.setDeviceCredential(enrollKeys);
		}

		long endTime = System.nanoTime();
		logExecutionTime(startTime, endTime, "VerifyPinResponse verifyPin");

		return VerifyPinResponse.parseResponse(serverVerificationResponse, context, transactionId);
	}
	/**
	 * Answers a fetched transaction with a PIN. Checks run in order: network, transaction object,
	 * PIN format, and then whether the transaction allows this method. The account id, type and
	 * signing data come from transactionParams as filled by a previous transaction fetch. The
	 * chosen credential then identifies, or signs the signing data as received, and the result is
	 * posted to the stored server URL.
	 */
	private AuthenticationResponse authenticateUsingPin(AutoEnrollResponse autoEnrollResponse, String pin, AuthMethod method) {
		long startTime = System.nanoTime();
		Logger.debug("AuthenticationResponse authenticateUsingUserPin", " Entry");

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.logError("AuthenticationResponse authenticateUsingUserPin", "ERROR_NETWORK_UNAVAILABLE :: Device is not connected to Internet.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AuthenticationResponse("ERROR_NETWORK_UNAVAILABLE");
		}

		if (autoEnrollResponse == null) {
			Logger.logError("AuthenticationResponse authenticateUsingUserPin", "ERROR_INVALID_ARGUMENT :: Transaction Details Response is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AuthenticationResponse("ERROR_INVALID_ARGUMENT");
		}

		// Only the PIN-format failure sets attemptAgain. Every other failure returns a response
		// without it.
		if (!isValidPin(pin)) {
			AuthenticationResponse response = new AuthenticationResponse("ERROR_INCORRECT_PIN_LENGTH");
			response.setAttemptAgain(true);
			return response;
		}

		if (autoEnrollResponse.getAuthMethods() == null || !autoEnrollResponse.getAuthMethods().contains(method)) {
			Logger.logError("AuthenticationResponse authenticateUsingUserPin", "ERROR_INVALID_AUTHENTICATION_TYPE :: Correct Authentication Type is not provided as argument.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AuthenticationResponse("ERROR_INVALID_AUTHENTICATION_TYPE");
		}

		String accountId, accountType, enrollKeys;
		try {
			accountId = AuthClient.transactionParams.get("account_id");
			accountType = AuthClient.transactionParams.get("account_type");
			String signingData = AuthClient.transactionParams.get("signing_data");

			if (accountId == null || accountId.trim().length() == 0) {
				Logger.logError("AuthenticationResponse authenticateUsingUserPin", "ERROR_INVALID_ARGUMENT :: AccountId is empty.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AuthenticationResponse("ERROR_INVALID_ARGUMENT");
			}

			if (accountType == null || accountType.trim().length() == 0) {
				Logger.logError("AuthenticationResponse authenticateUsingUserPin", "ERROR_INVALID_ARGUMENT :: Account Type is empty.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AuthenticationResponse("ERROR_INVALID_ARGUMENT");
			}

			AccountDatabase accountDatabase = AccountServiceLocator.getInstance().getAccountDatabase();

			AccountRecord accountData = accountDatabase.getAccount(accountId, accountType);

			if (accountData == null) {
				Logger.logError("AuthenticationResponse authenticateUsingUserPin", "ERROR_ACCOUNT_NOT_FOUND :: Account not found.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AuthenticationResponse("ERROR_ACCOUNT_NOT_FOUND");
			}

			String credentialName = null;

			// DEVICE_PIN_AUTH uses the stored device credential and USER_PIN_AUTH the user
			// credential. Any other method is rejected even if the transaction lists it.
			if (method == AuthMethod.DEVICE_PIN_AUTH)
				credentialName = "device_credential";
			else if (method == AuthMethod.USER_PIN_AUTH)
				credentialName = "user_credential";
			else {
				Logger.logError("AuthenticationResponse authenticateUsingUserPin", "ERROR_INVALID_AUTHENTICATION_TYPE :: Invalid auth type.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AuthenticationResponse("ERROR_INVALID_AUTHENTICATION_TYPE");
			}

			if (signingData == null || signingData.isEmpty())
				enrollKeys = AccountFacade.identify(accountData, credentialName, pin);
			else
				enrollKeys = AccountFacade.sign(accountData, credentialName, pin, signingData);

		} catch (Exception e) {
			// On any failure while reading or signing, the shared transaction data is cleared, so
			// the caller has to fetch the transaction again before retrying.
			AuthClient.transactionParams.clear();
			Logger.logError("TRANSACTIONDATA", "Transaction data is not available." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new AuthenticationResponse("ERROR_SDK_INTERNAL");
		}

		String transactionId = autoEnrollResponse.getSaTransactionId();
		// server_url is stored by getTransaction when the account is known, by
		// getTransactionForAccount, or by autoEnrollAccount just before it calls
		// authenticateTransaction.
		String serverURL =  AuthClient.transactionParams.get("server_url");

		String authFlow = AuthMethodCache.getInstance(context).getAuthFlow(transactionId);
		// The auto-enroll flow already counted this attempt in verifyPinWithAutoEnroll, so the
		// strike is added here only for other flows. This keeps the auto-enroll path from counting
		// one attempt twice.
		if (authFlow == null || !"flow_autoenroll".equals(authFlow)) {
			AuthMethodCache.getInstance(context).incrementStrikes(transactionId);
		}

		// These lines assign the instance fields authMethod and strikeCount, not locals. Later calls
		// on this object see the values read here.
		authMethod = AuthMethodCache.getInstance(context).getTransactionAuthMethod(transactionId);
		strikeCount = AuthMethodCache.getInstance(context).getStrikeCount(transactionId);

		String requestBody;
		try {
			requestBody = RequestBuilder.buildPasswordAuthRequest(serverURL, accountId, transactionId, enrollKeys, authMethod, strikeCount);
		} catch (ServerException e) {
			Logger.logError("AUTHENTICATIONTRANSACTIONREQUEST", "createing json request exception." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new AuthenticationResponse("ERROR_SDK_INTERNAL");
		}

		String authenticationResponse = ServerConnection.postRequest(serverURL + "/authenticate-txn", requestBody);

		if (authenticationResponse == null || authenticationResponse.isEmpty()) {
			Logger.logError("AuthenticationResponse authenticateUsingUserPin", "ERROR_SERVER_UNREACHABLE :: Response is empty coming from the server.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AuthenticationResponse("ERROR_SERVER_UNREACHABLE");
		}

		long endTime = System.nanoTime();
		logExecutionTime(startTime, endTime, "AuthenticationResponse authenticateUsingUserPin");

		return AuthenticationResponse.parse(context, authenticationResponse);
	}
	/**
	 * Posts an auto-enroll request and, on success, finishes the new account. It parses the reply
	 * into pendingActivation, stores the credentials through acknowledgeActivation with the same
	 * PIN, and then authenticates the transaction held in autoEnrollCache. The server used is the
	 * first key of the account map, or else the first stored server URL. With neither present it
	 * fails before any request is made.
	 */
	private AutoEnrollmentResponse autoEnrollAccount(String autoEnrollId, String deviceParams, String pin, String displayName, JSONObject mobileParams) {
		long startTime = System.nanoTime();
		Logger.debug("AutoEnrollmentResponse autoEnrollAccount", " Entry");
		String accountServerUrl = null;
		Map<String, List<String>> accountsByServerUrl = AccountServiceLocator.getInstance().getAccountDatabase().getAccountIdsByServerUrl();
		Iterator<String> urlIterator =  accountsByServerUrl.keySet().iterator();
		// The loop only takes the first key in the map's iteration order and stops. The same map
		// can give a different first URL if its iteration order differs.
		while (urlIterator.hasNext()) {
			accountServerUrl=urlIterator.next();
			break;
		}

		if(accountServerUrl == null || accountServerUrl.equals("")) {
			accountServerUrl = this.getServerUrl();

			if(accountServerUrl == null || accountServerUrl.equals("")) {
				Logger.logError("AutoEnrollmentResponse autoEnrollAccount","return error_code [ERROR_AUTO_ENROLLMENT_FAILURE] as no Server URL found to post autoEnrollmentRequest.",new Throwable().getStackTrace()[0].getLineNumber());
				return new AutoEnrollmentResponse((String) null, "FAILURE", "error_auto_enrollment_failure");
			}
		}

		// Reads the method and strike count of the transaction held in autoEnrollCache into the
		// instance fields, which go into the request body below.
		authMethod = AuthMethodCache.getInstance(context).getTransactionAuthMethod(autoEnrollCache.getEnrollResponse().getSaTransactionId());
		strikeCount = AuthMethodCache.getInstance(context).getStrikeCount(autoEnrollCache.getEnrollResponse().getSaTransactionId());

		String autoEnrollmentResponse;
		try {
			String requestBody = RequestBuilder.buildActivationRequest(autoEnrollId, deviceParams, authMethod, strikeCount, mobileParams);
			autoEnrollmentResponse = ServerConnection.postRequest(accountServerUrl + "/auto-enroll-account", requestBody);

			if (autoEnrollmentResponse == null) {
				Logger.logError("AutoEnrollmentResponse autoEnrollAccount","ERROR_SERVER_UNREACHABLE :: return error_code [ERROR_SERVER_UNREACHABLE] as autoEnrollmentResponse is null.",new Throwable().getStackTrace()[0].getLineNumber());
				return new AutoEnrollmentResponse((String) null, "FAILURE", "ERROR_SERVER_UNREACHABLE");
			}
		} catch (ServerException e) {
			Logger.logError("JSONRESPONSE", "Don't get the responseJsonObject." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "ERROR_SDK_INTERNAL");
		}

		pendingActivation = AuthResponse.parse(autoEnrollmentResponse, accountServerUrl, displayName, autoEnrollId);

		// A missing or empty status is written back to pendingActivation as FAILURE before this
		// returns, so the cached object does not stay without a status.
		if ( pendingActivation.getStatus() == null || pendingActivation.getStatus().isEmpty()) {
			pendingActivation.setStatus("FAILURE");
			Logger.logError("AutoEnrollmentResponse autoEnrollAccount","error_auto_enrollment_failure :: Account activation response is coming empty from the server.",new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "error_auto_enrollment_failure");
		}

		AccountOperationResult activationAcknowledgementResponse = null;
		if (pendingActivation.getStatus().equals("SUCCESS")) {
			if (pendingActivation.getAccount() == null) {
				Logger.logError("AutoEnrollmentResponse autoEnrollAccount",
						"error_auto_enrollment_failure :: User account is empty.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AutoEnrollmentResponse((String) null, "FAILURE", "error_auto_enrollment_failure");
			}

			String accountId = pendingActivation.getAccount().getAccountId();
			// acknowledgeActivation uses this static value as the key for every credential it
			// saves, so it must be set before that call.
			AuthClient.deviceKey = deviceParams;

			activationAcknowledgementResponse = this.acknowledgeActivation(accountId, pin);

			if (activationAcknowledgementResponse == null || activationAcknowledgementResponse.getStatus().equals("FAILURE")) {
				Logger.logError("AutoEnrollmentResponse autoEnrollAccount",
						"error_auto_enrollment_failure :: return error_code [ERROR_AUTO_ENROLLMENT_FAILURE] as status in setPin response is FAILURE.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AutoEnrollmentResponse((String) null, "FAILURE", "error_auto_enrollment_failure");
			}

		} else if (pendingActivation.getStatus().equals("FAILURE")) {
			Logger.logError("AutoEnrollmentResponse autoEnrollAccount",
					"FAILURE :: return error_code [ERROR_AUTO_ENROLLMENT_FAILURE] as status in autoEnrollmentResponse is FAILURE.", new Throwable().getStackTrace()[0].getLineNumber());
			String errorCode = pendingActivation.getErrorCode();

			if (errorCode == null || "".equals(errorCode)) {
				errorCode = "ERROR_SERVER_INTERNAL";
			}

			Logger.logError("AutoEnrollmentResponse autoEnrollAccount", "ERROR_SERVER_INTERNAL :: Account activation response is status is Failure.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", errorCode);
		}


		// This is also reached when the reply status is neither SUCCESS nor FAILURE, because no
		// acknowledgement was made and the value is still null.
		if (activationAcknowledgementResponse == null || activationAcknowledgementResponse.getStatus().equals("FAILURE")) {
			Logger.logError("AutoEnrollmentResponse autoEnrollAccount","error_auto_enrollment_failure :: return error_code [ERROR_AUTO_ENROLLMENT_FAILURE] as status in autoEnrollmentResponse is FAILURE.",new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "error_auto_enrollment_failure");
		} else {

			if (activationAcknowledgementResponse.getStatus().contentEquals("SUCCESS")) {
				AutoEnrollResponse txnDetails = autoEnrollCache.getEnrollResponse();

				if (txnDetails == null) {
					pendingActivation = null;
					Logger.logError("AutoEnrollmentResponse autoEnrollAccount","error_auto_enrollment_failure :: return error_code [ERROR_AUTO_ENROLLMENT_FAILURE] as txnDetails is not found in autoEnrollCache.",new Throwable().getStackTrace()[0].getLineNumber());

					return new AutoEnrollmentResponse((String) null , "FAILURE","error_auto_enrollment_failure");
				}

				// authenticateUsingPin posts to transactionParams' server_url, so the enrollment
				// server is stored here first. Without it the request would go to whatever URL the
				// last transaction fetch left.
				AuthClient.transactionParams.put("server_url",accountServerUrl);
				AuthenticationResponse authResponse = this.authenticateTransaction(txnDetails, pin);

				// Cleared whatever the authentication returns, so no auto-enroll reply remains
				// cached after this point.
				pendingActivation = null;

				if (authResponse == null) {
					Logger.logError("AutoEnrollmentResponse autoEnrollAccount","ERROR_SERVER_UNREACHABLE :: return error_code [ERROR_SERVER_UNREACHABLE] as autoEnrollmentResponse is null.",new Throwable().getStackTrace()[0].getLineNumber());
					return new AutoEnrollmentResponse((String) null, "FAILURE", "ERROR_SERVER_UNREACHABLE");

				}  else if (authResponse.getStatus().equals("FAILURE")){
					Logger.logError("AutoEnrollmentResponse autoEnrollAccount","error_authentication_failure :: return error_code [ERROR_AUTHENTICATION_FAILURE] as authenticationResponse status is FAILURE.",new Throwable().getStackTrace()[0].getLineNumber());
					return new AutoEnrollmentResponse((String) null,"FAILURE","error_authentication_failure");

				}else{
					// For any status other than FAILURE, the auth response's transaction id,
					// status and error code are passed through unchanged.
					Logger.logError("AutoEnrollmentResponse autoEnrollAccount",authResponse.getErrorCode()+" :: returned error_code from the server.",new Throwable().getStackTrace()[0].getLineNumber());
					return new AutoEnrollmentResponse(authResponse.getTransactionId(), authResponse.getStatus(), authResponse.getErrorCode());
				}

			} else {
				// Only reached when the acknowledgement status is neither SUCCESS nor FAILURE. In
				// that case the method returns null rather than a response object.
				long endTime = System.nanoTime();
				logExecutionTime(startTime, endTime, "AutoEnrollmentResponse autoEnrollAccount");

				return null;
			}

		}

	}

	/**
	 * Accepts only an Activity context and throws IllegalArgumentException for any other Context.
	 * It sets the DeviceParams context and initializes AccountServiceLocator, which every database
	 * call here relies on. The shared transaction map is created only if no earlier instance made
	 * it.
	 */
	public AuthClient(Context c) {
		if (c instanceof Activity)
			this.context = c;
		else
			throw new IllegalArgumentException("Mobile Auth: Invalid Activity context supplied as argument");

		DeviceParams.setContext(context);
		AccountServiceLocator.init(context);
		if(AuthClient.transactionParams == null)
			AuthClient.transactionParams = new HashMap<>();
	}

	/**
	 * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits. For example, 0x0A
	 * gives "a", padded to "0a", and -1 masked with 0xFF gives "ff", so a 32-byte digest becomes
	 * 64 characters. It returns null only when no SHA-256 provider is found.
	 */
	private String sha256Hex(String confirmationTxt) {
		String sha2HexTxnSignData = "";
		try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
			byte[] result = mDigest.digest(confirmationTxt.getBytes(StandardCharsets.UTF_8));
			StringBuilder hexBuilder = new StringBuilder("");

			for (int j = 0; j < result.length; j++) {
				String hexString = Integer.toHexString(0xFF & result[j]);
				if (hexString.length() == 1)
					hexBuilder.append('0');
				hexBuilder.append(hexString);
			}

			sha2HexTxnSignData = hexBuilder.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.logError("ALGORITHMEXCEPTION", "Algorithem related exception." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return null;
		}
		return sha2HexTxnSignData;
	}
	/**
	 * Removes local data for each record: device key, user key, database row and its
	 * PinPreferences entry. Every step runs for every record even after a failure, and only the
	 * key and row deletions count toward the result. With purge it also clears the modality rows
	 * and, if aliases exist, the keystore secret key and the aliases. A null or empty array
	 * returns false after the Entry log.
	 */
	private boolean deleteAccounts(AccountRecord[] accounts, boolean purge) {
		long startTime = System.nanoTime();

		Logger.debug("deleteAccounts", " Entry");

		if (accounts == null || accounts.length == 0) return false;

		AccountDatabase accountDatabase = AccountServiceLocator.getInstance().getAccountDatabase();

		boolean success = true;

		for (AccountRecord accountRecord : accounts) {

			if (accountRecord.getDeviceCredential() != null)
				success &= AccountFacade.deleteKey(accountRecord.getDeviceCredential());

			if (accountRecord.getUserCredential() != null)
				success &= AccountFacade.deleteKey(accountRecord.getUserCredential());

			success &= accountDatabase.deleteAccount(accountRecord.getAccountId(), accountRecord.getAccountType());

			PinPreferences.removeEntry(context, accountRecord.getAccountId());
		}

		if (purge) {
			success &= AccountServiceLocator.getInstance().getAccountDatabase().clearModalities();

			if (AliasStore.hasAliases(context)) {
				try {
					success &= KeyStoreHelper.deleteSecretKey();
				} catch (NoSuchAlgorithmException | CertificateException | KeyStoreException | IOException e) {
					Logger.logError("FINGERPRINT", "During removing the key." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				}
				success &= AliasStore.clearAliases(context);
			}
		}

		long endTime = System.nanoTime();
		logExecutionTime(startTime, endTime, "deleteAccounts");

		return success;
	}
	/**
	 * Rollback for a linked activation. It deletes each account whose result is still SUCCESS,
	 * plus the master account if there is one. acknowledgeLinkedActivations marks locally failed
	 * entries FAILURE beforehand, so those are skipped here.
	 */
	private boolean deleteActivatedAccounts() {
		boolean success = true;
		for (Map.Entry<String, AccountChallenge> entry : AuthClient.linkedActivation.getTransactionResults().entrySet()) {
			if (entry.getValue().getStatus().equals("SUCCESS"))
				success &= deleteAccount(entry.getValue().getAccount());
		}

		if (AuthClient.linkedActivation.getMasterAccount() != null)
			success &= deleteAccount(AuthClient.linkedActivation.getMasterAccount());

		return success;
	}
	/**
	 * Deletes each linked account whose result status is FAILURE, looked up by the result's
	 * account id. The master account is deleted only when no result had another status. Example:
	 * FAILURE and SUCCESS delete one account and keep the master, while two FAILUREs delete both
	 * accounts and the master.
	 */
	private boolean handleActivationFailures(List<AccountOperationResult> results) {
		boolean success = true;
		boolean hasAtleastOneSuccess = false;
		for (AccountOperationResult result : results) {
			if (result.getStatus().equals("FAILURE"))
				success &= deleteAccount(AuthClient.linkedActivation.getAccounts().get(result.getAccountId()));
			else
				hasAtleastOneSuccess = true;
		}

		if (!hasAtleastOneSuccess && AuthClient.linkedActivation.getMasterAccount() != null)
			success &= deleteAccount(AuthClient.linkedActivation.getMasterAccount());

		return success;
	}
	/**
	 * Deletes the database row first and removes the keys only if that succeeded. The return value
	 * reflects only the row deletion, not the key deletions.
	 */
	private boolean deleteAccount(AccountRecord account) {
		if (AccountServiceLocator.getInstance().getAccountDatabase().deleteAccount(account.getAccountId(), account.getAccountType())) {
			if (account.getDeviceCredential() != null)
				AccountFacade.deleteKey(account.getDeviceCredential());
			if (account.getUserCredential() != null)
				AccountFacade.deleteKey(account.getUserCredential());
			return true;
		}
		return false;
	}
	/**
	 * Checks the account fields and the PIN format, then makes the OTP from the account's user
	 * credential. It signs the SHA-256 hex of the "signing_data" input when one is given, and
	 * otherwise identifies. A null or empty result is reported as ERROR_SDK_INTERNAL rather than
	 * returned.
	 */
	private ResponseMessage generateOtpInternal(AccountDetails account, String userPin, HashMap additionalInputs) {
		long startTime = System.nanoTime();

		Logger.debug("OTPResponse genOTP(AccountDetails account, String userPin, HashMap additionalInputs)", " Entry");

		if (account == null) {
			Logger.logError("OTPResponse genOTP(AccountDetails account, String userPin, HashMap additionalInputs)", "ERROR_INVALID_ARGUMENT :: Account is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new ResponseMessage("ERROR_INVALID_ARGUMENT");
		}
		else if (account.getAccountId() == null || account.getAccountId().isEmpty()) {
			Logger.logError("OTPResponse genOTP(AccountDetails account, String userPin, HashMap additionalInputs)", "ERROR_INVALID_ARGUMENT :: Account Id is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new ResponseMessage("ERROR_INVALID_ARGUMENT");
		}
		else if (account.getAccountType() == null || account.getAccountType().isEmpty()) {
			Logger.logError("OTPResponse genOTP(AccountDetails account, String userPin, HashMap additionalInputs)", "ERROR_INVALID_ARGUMENT :: Account Type is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new ResponseMessage("ERROR_INVALID_ARGUMENT");
		}

		if (!isValidPin(userPin)) {
			Logger.logError("OTPResponse genOTP(AccountDetails account, String userPin, HashMap additionalInputs)", "ERROR_INCORRECT_PIN_LENGTH :: Invalid PIN is entered.", new Throwable().getStackTrace()[0].getLineNumber());
			return new ResponseMessage("ERROR_INCORRECT_PIN_LENGTH");
		}

		String generatedOTP;

		try {
			String signingData = null;
			if (additionalInputs != null)
				signingData = (String) additionalInputs.get("signing_data");
			if (this.isNonEmpty(signingData)) {
				String hexTS = this.sha256Hex(signingData);
				if (hexTS == null) {
					Logger.logError("OTPResponse genOTP(AccountDetails account, String userPin, HashMap additionalInputs)", "ERROR_SDK_INTERNAL :: sha2HexTxnSignData is empty.", new Throwable().getStackTrace()[0].getLineNumber());
					return new ResponseMessage("ERROR_SDK_INTERNAL");
				}
				generatedOTP = AccountFacade.signForAccount(account.getAccountId(), account.getAccountType(), "user_credential", userPin, hexTS);
			} else {
				generatedOTP = AccountFacade.identifyForAccount(account.getAccountId(), account.getAccountType(), "user_credential", userPin);
			}

		} catch (Exception e) {
			Logger.logError("TRANSACTIONSIGNDATA", "Exception occured " + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			logExecutionTime(startTime, System.nanoTime(), "OTPResponse genOTP(AccountDetails account, String userPin, HashMap additionalInputs)");
			return new ResponseMessage("ERROR_SDK_INTERNAL");
		}

		if (generatedOTP == null || generatedOTP.isEmpty()) {
			Logger.logError("OTPResponse genOTP(AccountDetails account, String userPin, HashMap additionalInputs)", "ERROR_SDK_INTERNAL :: OTP is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new ResponseMessage("ERROR_SDK_INTERNAL");
		}

		long endTime = System.nanoTime();
		logExecutionTime(startTime, endTime, "OTPResponse genOTP(AccountDetails account, String userPin, HashMap additionalInputs)");

		return new ResponseMessage(generatedOTP, "SUCCESS");
	}
	/**
	 * Returns the first entry of getServerUrls, or null when none are stored. It is the fallback
	 * server for auto-enroll, cancel and transaction lookups.
	 */
	private String getServerUrl() {
		String[] serverUrls = AccountServiceLocator.getInstance().getAccountDatabase().getServerUrls();

		if (serverUrls == null || serverUrls.length == 0)
			return null;
		else
			return serverUrls[0];
	}

	/**
	 * Static setup that stores the device token and nickname through DeviceParams. The token is
	 * trimmed before its empty check but the name is not, so a name of " " is accepted while a
	 * token of " " is refused. A ServerException from saving is only logged at debug level. Later
	 * methods see such a failure through DeviceParams.isRegistered.
	 */
	public static void initialize(Context context, String deviceToken, String deviceName) {
		long startTime = System.nanoTime();
		Logger.debug("initSALib", " Entry");

		if (deviceToken == null || deviceToken.trim().length() == 0)
			throw new IllegalArgumentException("Mobile Auth: Invalid FCM Registration ID supplied as argument");

		if (deviceName == null || deviceName.isEmpty())
			throw new IllegalArgumentException("Strong Auth: Invalid Device Nickname supplied as argument");

		if (context instanceof Activity){
			try {
				DeviceParams.setContext(context);
				DeviceParams.saveDeviceInfo(deviceToken, deviceName);
			} catch (ServerException e) {
				Logger.debug("SA SDK Init Error", e.getMessage());
			}

		}else
			throw new IllegalArgumentException("Mobile Auth: Invalid Activity context supplied as argument");
		long endTime = System.nanoTime();
		long totalTime = endTime - startTime;
		Logger.debug("initSALib", " This method execution time is " + TimeUnit.NANOSECONDS.toMillis(totalTime));
		Logger.debug("initSALib", " Exit");
	}
	/**
	 * Compares ignoring case against every stored display name, so "Work" counts as taken when
	 * "work" exists.
	 */
	private boolean isDisplayNameTaken(String displayName) {
		AccountDatabase accountStore = AccountServiceLocator.getInstance().getAccountDatabase();

		List<String> activatedDisplayNames = accountStore.getDisplayNames();

		for (String name : activatedDisplayNames) {
			if (name.equalsIgnoreCase(displayName))
				return true;
		}

		return false;
	}

	/**
	 * Length is measured after trimming, but the digit pattern must match the whole untrimmed
	 * string. "1234" passes. "123" and "12345678901" fail on length. " 1234" passes the length
	 * check and then fails the pattern.
	 */
	private boolean isValidPin(String userPin) {
		if (userPin == null || userPin.trim().length() < 4 || userPin.trim().length() > 10) return false;

		if (!userPin.matches("[0-9]+")) return false;

		return true;
	}

	/**
	 * Accepts only replies that carry "transaction_message". It clears the shared map before
	 * copying account_id, account_type, credential_type, auto_enroll_id and the value of the first
	 * additional_input entry keyed "signing_data". Clearing also drops any old server_url, so
	 * callers set it again after parsing. A JSON error after the clear returns false with the map
	 * partly filled.
	 */
	private boolean parseTxnResponse(String txnResponseString) {
		if (txnResponseString != null) {
			try {
				JSONObject txnObject = new JSONObject(txnResponseString);

				if (txnObject.has("transaction_message")) {
					if (AuthClient.transactionParams.size() > 0)
						AuthClient.transactionParams.clear();

					if (txnObject.has("account_id"))
						AuthClient.transactionParams.put("account_id", txnObject.getString("account_id"));

					if (txnObject.has("account_type"))
						AuthClient.transactionParams.put("account_type", txnObject.getString("account_type"));

					if (txnObject.has("credential_type"))
						AuthClient.transactionParams.put("credential_type", txnObject.getString("credential_type"));

					if (txnObject.has("additional_input")) {
						JSONArray additionalInputs = txnObject.getJSONArray("additional_input");
						for (int i = 0; i < additionalInputs.length(); i++) {
							JSONObject jsonInput = additionalInputs.getJSONObject(i);
							if (jsonInput.has("key") && jsonInput.has("value") && jsonInput.getString("key").equals("signing_data")) {
								AuthClient.transactionParams.put("signing_data", jsonInput.getString("value"));
								break;
							}
						}
					}

					if (txnObject.has("auto_enroll_id"))
						AuthClient.transactionParams.put("auto_enroll_id", txnObject.getString("auto_enroll_id"));

					return true;
				}
			} catch (JSONException e) {
				Logger.logError("TAXRESPONSESTRING", "Don't get the txnResponseString ." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				e.printStackTrace();
			}
		}

		return false;
	}

	private boolean isAccountValid(ActivationRequest request) {
		if (request == null) return false;
		return this.isNonEmpty(request.getAccountId()) && this.isNonEmpty(request.getActivationCode()) && this.isNonEmpty(request.getDisplayName());
	}

	/**
	 * Runs over every request without stopping early. An empty array returns true, and a null
	 * element is rejected by isAccountValid.
	 */
	private boolean areAccountsValid(ActivationRequest[] requests) {
		boolean status = true;

		for (ActivationRequest request : requests)
			status &= this.isAccountValid(request);
		return status;
	}

	/**
	 * Finishes one pending activation with the master PIN. It saves the master account's user
	 * credential when one is pending. It then saves the account's device credential under a new
	 * numeric code and its user credential under the PIN, all with deviceKey as the key argument,
	 * and stores the records. The server is then told the outcome, including whether local storage
	 * failed. The local records are rolled back when the post throws, when the reply is empty
	 * while storage had succeeded, or when the server answers FAILURE.
	 */
	public AccountOperationResult acknowledgeActivation(String accountId, String masterPin) {

		long startTime = System.nanoTime();
		Logger.debug("ActivationAcknowledgementResponse setPin", " Entry");
		// Read before the checks so every error result can carry the display name. It is null when
		// nothing is pending.
		String display_name = pendingActivation != null ? pendingActivation.getAccount().getDisplayName() : null;

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.logError("ActivationAcknowledgementResponse setPin", "ERROR_NETWORK_UNAVAILABLE :: Device is not connected to Internet.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AccountOperationResult("ERROR_NETWORK_UNAVAILABLE", display_name);
		}

		if (AuthClient.pendingActivation == null || !(AuthClient.pendingActivation.getAccount().getAccountId().equals(accountId))) {
			Logger.logError("ActivationAcknowledgementResponse setPin", "ERROR_ACCOUNT_NOT_FOUND :: Account not found.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AccountOperationResult("ERROR_ACCOUNT_NOT_FOUND", display_name);
		}

		if (!isValidPin(masterPin)) {
			Logger.logError("ActivationAcknowledgementResponse setPin", "ERROR_INCORRECT_PIN_LENGTH :: Invalid PIN entered.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AccountOperationResult("ERROR_INCORRECT_PIN_LENGTH", display_name);
		}

		OtpAccount masterOTPKey = null;

		boolean masterFlag = AuthClient.pendingActivation.getMasterAccount() != null;
		boolean encryptionFailed = false;

		// A master account is present only on the first activation. Its user credential is saved
		// under the same PIN, and a failure here skips the account's own credentials but is still
		// reported to the server.
		if (masterFlag) {
			try {
				masterOTPKey = AccountFacade.saveAccount(AuthClient.pendingActivation.getMasterAccount().getUserCredential(), AuthClient.pendingActivation.getMasterAccount().getServerUrl(), AuthClient.deviceKey, masterPin.getBytes());

				AccountRecord masterAccount = AuthClient.pendingActivation.getMasterAccount();
				masterAccount.setUserKeyInfo(masterOTPKey);

				if (masterOTPKey != null)
					masterAccount.setUserCredential(masterOTPKey.getAccountKey());

				if (!AccountFacade.storeAccount(masterAccount)) encryptionFailed = true;

			} catch (ServerException e) {
				Logger.logError("MASTERACCOUNT", "Don't get the master account value." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				encryptionFailed = true;
			}
		}

		if (!encryptionFailed) {
			String deviceCredKey = AuthClient.pendingActivation.getAccount().getDeviceCredential();
			String userCredKey = AuthClient.pendingActivation.getAccount().getUserCredential();

			OtpAccount accountOTPKey = null, userAccountOTPKey = null;
			String devicePinAuthVal = null;

			try {

				if (deviceCredKey != null) {
					devicePinAuthVal = OtpGenerator.generateNumericCode(6);
					accountOTPKey = AccountFacade.saveAccount(deviceCredKey, AuthClient.pendingActivation.getAccount().getServerUrl(), AuthClient.deviceKey, devicePinAuthVal.getBytes());
				}

				if (userCredKey != null) {
					if (masterPin == null || masterPin.trim().length() == 0) {
						return new AccountOperationResult("ERROR_INVALID_ARGUMENT", display_name);
					}
					userAccountOTPKey = AccountFacade.saveAccount(userCredKey, AuthClient.pendingActivation.getAccount().getServerUrl(), AuthClient.deviceKey, masterPin.getBytes());
				}

			} catch (ServerException e) {
				Logger.logError("CREDENTIAL", "Don't get the credentials." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				return new AccountOperationResult("ERROR_INTERNAL_READWRITE", display_name);
			}

			// Either or both credentials may be present, but each one that was present must have
			// been saved. The early returns here leave pendingActivation set.
			if (accountOTPKey == null && userAccountOTPKey == null) {
				Logger.logError("ActivationAcknowledgementResponse setPin", "ERROR_INTERNAL_READWRITE :: DeviceAccount is empty.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AccountOperationResult("ERROR_INTERNAL_READWRITE", display_name);
			}

			if ((deviceCredKey != null && accountOTPKey == null) || (userCredKey != null && userAccountOTPKey == null)) {
				Logger.logError("ActivationAcknowledgementResponse setPin", "ERROR_INTERNAL_READWRITE :: DeviceAccount or user account is empty.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AccountOperationResult("ERROR_INTERNAL_READWRITE", display_name);
			}

			AuthClient.pendingActivation.getAccount().setDeviceKeyInfo(accountOTPKey);
			AuthClient.pendingActivation.getAccount().setUserKeyInfo(userAccountOTPKey);

			AccountRecord accountRecord = AuthClient.pendingActivation.getAccount();

			if (accountOTPKey != null)
				accountRecord.setDeviceCredential(accountOTPKey.getAccountKey());
			else
				accountRecord.setDeviceCredential(null);

			if (userAccountOTPKey != null)
				AuthClient.pendingActivation.getAccount().setUserCredential(userAccountOTPKey.getAccountKey());
			else
				AuthClient.pendingActivation.getAccount().setUserCredential(null);

			if (devicePinAuthVal != null)
				PinPreferences.putEntry(context, AuthClient.pendingActivation.getAccount().getAccountId(), devicePinAuthVal);

			if (!AccountFacade.storeAccount(AuthClient.pendingActivation.getAccount())) encryptionFailed = true;

			// If storing the account record failed, the just-stored master record is removed so no
			// master exists without its account.
			if (AuthClient.pendingActivation.getMasterAccount() != null && encryptionFailed)
				deleteAccount(AuthClient.pendingActivation.getMasterAccount());

		}
		String verificationResponse;
		try {
			String requestBody = RequestBuilder.buildAccountResult(AuthClient.pendingActivation.getAccount(), AuthClient.pendingActivation.getMasterAccount(), encryptionFailed, AuthClient.pendingActivation.getTransactionId(), AuthClient.pendingActivation.getRequestId());
			verificationResponse = ServerConnection.postRequest(AuthClient.pendingActivation.getAccount().getServerUrl() + "/acknowledge-activation", requestBody);
		} catch (ServerException e) {
			if (masterFlag)
				deleteAccount(AuthClient.pendingActivation.getMasterAccount());
			deleteAccount(AuthClient.pendingActivation.getAccount());

			Logger.logError("JSONRESPONSE", "Don't get the response." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new AccountOperationResult("ERROR_SDK_INTERNAL", display_name);
		}

		// When local storage already failed, an empty reply does not trigger this rollback and
		// falls through to parsing.
		if ((verificationResponse == null || verificationResponse.isEmpty()) && !encryptionFailed) {
			try {
				if (masterFlag)
					deleteAccount(AuthClient.pendingActivation.getMasterAccount());
				deleteAccount(AuthClient.pendingActivation.getAccount());
			} catch (Exception ex) {
				Logger.logError("DELETEACCOUNT", "During deletion exception." + ex.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				return new AccountOperationResult("ERROR_INTERNAL_READWRITE", display_name);
			}

			return new AccountOperationResult("ERROR_SERVER_UNREACHABLE", display_name);
		}
		AccountOperationResult status = AccountOperationResult.parseAccountStatus(verificationResponse, AuthClient.pendingActivation.getAccount().getDisplayName(), AuthClient.pendingActivation.getAccount().getAccountId());
		if (status.getStatus() != null && status.getStatus().equals("FAILURE") && !encryptionFailed) {
			try {
				if (masterFlag)
					deleteAccount(AuthClient.pendingActivation.getMasterAccount());
				deleteAccount(AuthClient.pendingActivation.getAccount());
			} catch (Exception ex) {
				Logger.logError("DELETEACCOUNT", "During deletion exception." + ex.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				return new AccountOperationResult("ERROR_SDK_INTERNAL", display_name);
			}
		}

		// Cleared on every path that reaches here, so a second call for the same account returns
		// ERROR_ACCOUNT_NOT_FOUND.
		AuthClient.pendingActivation = null;

		// Modalities are written only when this call created the master account and both storage
		// and the server succeeded, which matches the first PIN setup.
		if (masterFlag && !encryptionFailed && status.getStatus().equals("SUCCESS")) {
			this.updateAuthTypes(masterPin);
		}

		long endTime = System.nanoTime();
		logExecutionTime(startTime, endTime, "ActivationAcknowledgementResponse setPin");

		return status;
	}
	/**
	 * Completes the batch left by verifyActivationWithPin. The master account, if any, is
	 * encrypted first, with its master activation code as the key argument. Each successful
	 * account is then encrypted with its own activation code and the server is told the outcome.
	 * Accounts the server rejects are rolled back, and the batch is cleared at the end. Errors
	 * found before any storage are returned as a one-element list.
	 */
	public List<AccountOperationResult> acknowledgeLinkedActivations(String pin) {
		long startTime = System.nanoTime();
		Logger.debug("List<ActivationAcknowledgementResponse> setPin", " Entry");

		List<AccountOperationResult> acknowledgeActivationResponseList = new ArrayList<>();

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.logError("List<ActivationAcknowledgementResponse> setPin", "ERROR_NETWORK_UNAVAILABLE :: Device is not connected to Internet.", new Throwable().getStackTrace()[0].getLineNumber());
			acknowledgeActivationResponseList.add(new AccountOperationResult("ERROR_NETWORK_UNAVAILABLE"));
			return acknowledgeActivationResponseList;
		}

		if (AuthClient.linkedActivation == null || AuthClient.linkedActivation.getAccounts() == null || AuthClient.linkedActivation.getAccounts().size() == 0) {
			Logger.logError("List<ActivationAcknowledgementResponse> setPin", "error_invalid_request :: Invalid Request.", new Throwable().getStackTrace()[0].getLineNumber());
			acknowledgeActivationResponseList.add(new AccountOperationResult("error_invalid_request"));
			return acknowledgeActivationResponseList;
		}

		if (!isValidPin(pin)) {
			Logger.logError("List<ActivationAcknowledgementResponse> setPin", "ERROR_INVALID_PIN :: Invalid pin entered.", new Throwable().getStackTrace()[0].getLineNumber());
			acknowledgeActivationResponseList.add(new AccountOperationResult("ERROR_INVALID_PIN"));
			return acknowledgeActivationResponseList;
		}

		boolean masterFlag = (AuthClient.linkedActivation.getMasterAccount() != null);

		// If the master record cannot be stored, none of the accounts are processed.
		// linkedActivation stays set, so the batch is still pending.
		boolean masterEncryptionFailed = masterFlag && !encryptAccount(AuthClient.linkedActivation.getMasterAccount(), AuthClient.linkedActivation.getMasterAccount().getServerUrl(), AuthClient.linkedActivation.getMasterActivationCode(), pin);

		if (masterEncryptionFailed) {
			Logger.logError("List<ActivationAcknowledgementResponse> setPin", "ERROR_INTERNAL_READWRITE :: Provisioning Error.", new Throwable().getStackTrace()[0].getLineNumber());
			acknowledgeActivationResponseList.add(new AccountOperationResult("ERROR_INTERNAL_READWRITE"));
		} else {

			for (Map.Entry<String, AccountChallenge> entry : AuthClient.linkedActivation.getTransactionResults().entrySet()) {
				if (entry.getValue().getStatus().equals("SUCCESS")) {
					boolean encryptionFailed = !encryptAndStoreAccount(entry.getValue().getAccount(), entry.getValue().getAccount().getServerUrl(), entry.getValue().getActivationCode(), pin);

					if (encryptionFailed) {
						acknowledgeActivationResponseList.add(new AccountOperationResult("ERROR_INTERNAL_READWRITE", entry.getValue().getAccount().getDisplayName()));
						// The entry is marked FAILURE before the request is built from
						// linkedActivation, and deleteActivatedAccounts will skip it.
						entry.getValue().setStatus("FAILURE");
					}
				}
			}

			String ackResponse = null;
			try {
				String requestBody = RequestBuilder.buildTransactionResultRequest(AuthClient.linkedActivation);
				ackResponse = ServerConnection.postRequest(AuthClient.linkedActivation.getUserId() + "/acknowledge-linked-activation", requestBody);
			} catch (ServerException | JSONException e) {
				Logger.logError("JSONRESPONSE", "Don't get the response." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				acknowledgeActivationResponseList.add(new AccountOperationResult("ERROR_SDK_INTERNAL"));
			}

			if (!this.isNonEmpty(ackResponse)) {
				this.deleteActivatedAccounts();
				Logger.logError("List<ActivationAcknowledgementResponse> setPin", "ERROR_SERVER_UNREACHABLE :: Acknowledgement Response is empty.", new Throwable().getStackTrace()[0].getLineNumber());
				acknowledgeActivationResponseList.addAll(AccountOperationResult.unreachableFailures(AuthClient.linkedActivation.getAccounts()));
				return acknowledgeActivationResponseList;
			}

			try {
				acknowledgeActivationResponseList.addAll(AccountOperationResult.parseBatch(ackResponse, AuthClient.linkedActivation.getAccounts()));
			} catch (JSONException e) {
				this.deleteActivatedAccounts();
				acknowledgeActivationResponseList.addAll(AccountOperationResult.unreachableFailures(AuthClient.linkedActivation.getAccounts()));
				Logger.logError("JSONRESPONSE", "Don't get the response." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				return acknowledgeActivationResponseList;
			}

			// Its deletion result is ignored. The returned list already holds each account's
			// status from the server.
			this.handleActivationFailures(acknowledgeActivationResponseList);

			// By now a master account exists only if one was stored in this batch or earlier, and
			// in either case the modality rows are written with this PIN.
			if (this.isPinSetUp())
				this.updateAuthTypes(pin);

			AuthClient.linkedActivation = null;

			long endTime = System.nanoTime();
			logExecutionTime(startTime, endTime, "List<ActivationAcknowledgementResponse> setPin");

			return acknowledgeActivationResponseList;
		}
		return acknowledgeActivationResponseList;
	}

	/**
	 * Loads the records chosen by the purge flag and hands them to unenrollAccounts with the same
	 * flags.
	 */
	public boolean unenrollAll(boolean purge, boolean contact) {
		AccountRecord[] accounts = AccountServiceLocator.getInstance().getAccountDatabase().getAccountRecords(purge);
		return this.unenrollAccounts(accounts, purge, contact);
	}
	/**
	 * Changes one modality. Disabling PIN auth is refused, and enabling biometrics needs a
	 * well-formed PIN. Every request that passes these checks, including enabling PIN auth, also
	 * needs an enrolled fingerprint. After the row is saved, enabling biometrics stores the
	 * encrypted PIN through AliasStore and disabling it clears the aliases. An encryption failure
	 * is only logged and SUCCESS is still returned.
	 */
	public ErrorDetail updateAuthenticationType(AuthSettings authType, String pin) {
		long startTime = System.nanoTime();
		Logger.debug("UpdateAuthenticationResponse updateAuthenticationType", " Entry");

		if (authType.getAuthMethod() == AuthMethod.USER_PIN_AUTH && authType.getEnablement() == Enablement.DISALBED) {
			Logger.logError("UpdateAuthenticationResponse updateAuthenticationType", "operation_not_allowed :: PIN authentication is disabled.", new Throwable().getStackTrace()[0].getLineNumber());
			return new ErrorDetail("FAILURE", "operation_not_allowed");
		}

		if (authType.getAuthMethod() == AuthMethod.BIOMETRIC_AUTH && authType.getEnablement() == Enablement.ENABLED) {

			if (!isValidPin(pin)) {
				Logger.logError("UpdateAuthenticationResponse updateAuthenticationType", "ERROR_INCORRECT_PIN_LENGTH :: Invalid PIN entered.", new Throwable().getStackTrace()[0].getLineNumber());
				return new ErrorDetail("FAILURE", "ERROR_INCORRECT_PIN_LENGTH");
			}
		}

		if(!FingerprintSupport.isFingerprintEnrolled(context)) {
			Logger.logError("UpdateAuthenticationResponse updateAuthenticationType", "ERROR_NO_BIOMETRIC_AVAILABLE :: Device is not supporting Biometric.", new Throwable().getStackTrace()[0].getLineNumber());
			return new ErrorDetail("FAILURE", "ERROR_NO_BIOMETRIC_AVAILABLE");
		}

		boolean updateAuthTypeStatus = AccountServiceLocator.getInstance().getAccountDatabase().saveModality(authType);

		if (!updateAuthTypeStatus) {
			Logger.logError("UpdateAuthenticationResponse updateAuthenticationType","ERROR_SDK_INTERNAL :: Update authentication type is not success.",new Throwable().getStackTrace()[0].getLineNumber());

			long endTime = System.nanoTime();
			logExecutionTime(startTime, endTime, "UpdateAuthenticationResponse updateAuthenticationType");

			return new ErrorDetail("FAILURE", "ERROR_SDK_INTERNAL");
		} else {
			if (authType.getAuthMethod() == AuthMethod.BIOMETRIC_AUTH) {
				if (authType.getEnablement() == Enablement.ENABLED) {
					try {
						String maskedPin = StringCipher.encrypt(context, pin);
						AliasStore.savePinAlias(context, maskedPin);
					} catch (ServerException e) {
						Logger.logError("FINGERPRINT","Don't get the encryptedPin."+e.getMessage(),new Throwable().getStackTrace()[0].getLineNumber());

					}
				} else {
					AliasStore.clearAliases(context);
				}
			}
		}
		return new ErrorDetail("SUCCESS");
	}
	/**
	 * Passes a null PIN. Once a master account exists, the PIN check rejects null with
	 * ERROR_INCORRECT_PIN_LENGTH, so this form only succeeds before a PIN is set up.
	 */
	public BatchResult verifyActivation(ActivationRequest[] activationRequestMultiple, String serverUrl) {
		return this.verifyActivationWithPin(activationRequestMultiple, serverUrl, null);
	}
	/**
	 * Sends a batch of activation codes to serverUrl after checking, in order: initialization,
	 * network, arguments, PIN format (only when a PIN is already set up), and display-name
	 * clashes. The reply becomes linkedActivation. With a PIN already set up, the batch is
	 * acknowledged right away with that PIN and both result sets are merged. Otherwise the batch
	 * is returned and waits for acknowledgeLinkedActivations with the new PIN.
	 */
	public BatchResult verifyActivationWithPin(ActivationRequest[] activationRequestMultiple, String serverUrl, String pin) {
		long startTime = System.nanoTime();
		Logger.debug("AccountsActivationDetails verifyActivation MultipleAccounts", " Entry");

		try {
			if(!DeviceParams.isRegistered()) {
				Logger.logError("AccountsActivationDetails verifyActivation MultipleAccounts", "ERROR_SDK_LIB_NOT_INITIALIZED :: Device parameter is not intialized.", new Throwable().getStackTrace()[0].getLineNumber());
				return new BatchResult("ERROR_SDK_LIB_NOT_INITIALIZED");
			}
		} catch (ServerException e) {
			Logger.logError("INTIALIZE", "SA SDK Init Error." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new BatchResult("ERROR_SDK_INTERNAL");
		}

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.logError("AccountsActivationDetails verifyActivation MultipleAccounts", "ERROR_NETWORK_UNAVAILABLE :: Device is not connected to Internet.", new Throwable().getStackTrace()[0].getLineNumber());
			return new BatchResult("ERROR_NETWORK_UNAVAILABLE");
		}

		if (activationRequestMultiple == null) {
			Logger.logError("AccountsActivationDetails verifyActivation MultipleAccounts", "ERROR_INVALID_ACTIVATION_PARAMS :: Request parameter is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new BatchResult("ERROR_INVALID_ACTIVATION_PARAMS");
		}

		if (TextUtils.isEmpty(serverUrl)) {
			Logger.logError("AccountsActivationDetails verifyActivation MultipleAccounts", "ERROR_INVALID_SERVER_URL :: ServerUrl parameter is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new BatchResult("ERROR_INVALID_SERVER_URL");
		}

		if (!this.areAccountsValid(activationRequestMultiple)) {
			Logger.logError("AccountsActivationDetails verifyActivation MultipleAccounts", "ERROR_INVALID_ARGUMENT :: Invalid activation request.", new Throwable().getStackTrace()[0].getLineNumber());
			return new BatchResult("ERROR_INVALID_ARGUMENT");
		}

		boolean setPin = isPinSetUp();

		if (setPin && !this.isValidPin(pin)) {
			Logger.logError("AccountsActivationDetails verifyActivation MultipleAccounts", "ERROR_INCORRECT_PIN_LENGTH :: Entered PIN is invalid.", new Throwable().getStackTrace()[0].getLineNumber());
			return new BatchResult("ERROR_INCORRECT_PIN_LENGTH");
		}

		// Stops at the first taken name and returns a result for that request alone. No request is
		// sent for any of the batch.
		for (ActivationRequest activationRequest : activationRequestMultiple) {
			if (this.isDisplayNameTaken(activationRequest.getDisplayName())) {
				List<AccountStatusItem> results = new ArrayList<>();
				results.add(new AccountStatusItem("FAILURE", activationRequest.getDisplayName(), null, "ERROR_DISPLAY_NAME_ALREADY_EXISTS", activationRequest.getActivationCode()));
				return new BatchResult(results);
			}
		}

		String activationResponse;
		try {
			String requestBody = RequestBuilder.buildActivationBatchRequest(activationRequestMultiple, setPin);
			activationResponse = ServerConnection.postRequest(serverUrl + "/activate-linked-accounts", requestBody);
		} catch (ServerException e) {
			Logger.logError("JSONRESPONSE", "Don't get the responseJsonObject." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new BatchResult("ERROR_SDK_INTERNAL");
		}

		if (!this.isNonEmpty(activationResponse)) {
			Logger.logError("AccountsActivationDetails verifyActivation MultipleAccounts", "ERROR_SERVER_UNREACHABLE :: Response is coming empty from the server.", new Throwable().getStackTrace()[0].getLineNumber());
			return new BatchResult("ERROR_SERVER_UNREACHABLE");
		}

		try {
			AuthClient.linkedActivation = TransactionResponse.parse(activationResponse, serverUrl, activationRequestMultiple);
		} catch (JSONException e) {
			Logger.logError("SERVERRESPONSE", "Don't get the server response." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new BatchResult("ERROR_SDK_INTERNAL");
		}

		if (AuthClient.linkedActivation != null) {
			if (setPin) {
				// Failure entries are taken from the parsed batch before acknowledgement runs,
				// because acknowledgeLinkedActivations clears linkedActivation on its success
				// path.
				BatchResult response = BatchResult.fromFailures(AuthClient.linkedActivation);

				List<AccountOperationResult> acknowledgementResponse = acknowledgeLinkedActivations(pin);

				long endTime = System.nanoTime();
				logExecutionTime(startTime, endTime, "AccountsActivationDetails verifyActivation MultipleAccounts");

				response.addResults(acknowledgementResponse);
				return response;
			} else {
				long endTime = System.nanoTime();
				logExecutionTime(startTime, endTime, "AccountsActivationDetails verifyActivation MultipleAccounts");
				return new BatchResult(AuthClient.linkedActivation);
			}


		} else {
			Logger.logError("AccountsActivationDetails verifyActivation MultipleAccounts","ERROR_SERVER_INTERNAL :: Activationresponse cache is empty.",new Throwable().getStackTrace()[0].getLineNumber());
			return new BatchResult("ERROR_SERVER_INTERNAL");
		}

	}

	public VerifyPinResponse verifyPin(String pin) {
		return this.verifyPinWithServer(pin, null);
	}
	/**
	 * Starts the auto-enroll flow by checking a PIN for a transaction. If the transaction has no
	 * cached auth method yet, it is stored with the PIN method and zero strikes. A non-empty
	 * autoEnrollId marks the flow as flow_autoenroll. These writes happen before the PIN-setup and
	 * argument checks, so they stay even when a later check fails. It then counts a strike, fills
	 * autoEnrollCache and runs verifyPin, which reads that cache.
	 */
	public VerifyPinResponse verifyPinWithAutoEnroll(String pin, AutoEnrollResponse autoEnrollResponse, String autoEnrollId) {
		long startTime = System.nanoTime();
		Logger.debug("VerifyPinResponse verifyPin", " Entry");

		try {
			if(!DeviceParams.isRegistered()) {
				Logger.logError("VerifyPinResponse verifyPin", "ERROR_SDK_LIB_NOT_INITIALIZED :: Device Params are not intialized.", new Throwable().getStackTrace()[0].getLineNumber());
				return new VerifyPinResponse("FAILURE", "ERROR_SDK_LIB_NOT_INITIALIZED");
			}
		} catch (ServerException e) {
			Logger.logError("INTIALIZECONTEXT", "SA SDK Init Error." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "ERROR_SDK_INTERNAL");
		}

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.logError("VerifyPinResponse verifyPin", "ERROR_NETWORK_UNAVAILABLE :: Device is not connected to Internet.", new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "ERROR_NETWORK_UNAVAILABLE");
		}

		if (autoEnrollResponse == null) {
			Logger.logError("VerifyPinResponse verifyPin", "ERROR_SDK_INTERNAL :: TransactionDetailsResponse is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "ERROR_SDK_INTERNAL");
		}

		authMethod = AuthMethodCache.getInstance(context).getTransactionAuthMethod(autoEnrollResponse.getSaTransactionId());
		if (TextUtils.isEmpty(authMethod)) {
			AuthMethodCache.getInstance(context).saveTransaction(autoEnrollResponse.getSaTransactionId(), AuthMethodCache.AuthMethod.PIN_AUTH_METHOD.getCode(), 0);
		}
		if (autoEnrollId != null && !autoEnrollId.equals("")) {
			AuthMethodCache.getInstance(context).setAuthFlow(autoEnrollResponse.getSaTransactionId(), "flow_autoenroll");
		}
		if (!this.isPinSetUp()) {
			Logger.logError("VerifyPinResponse verifyPin", "error_pin_setup_pending :: PIN set up is pending.", new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "error_pin_setup_pending");
		}

		if (autoEnrollId == null || autoEnrollId.equals("")) {
			Logger.logError("VerifyPinResponse verifyPin", "ERROR_INVALID_ARGUMENT :: Auto enroll Id is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "ERROR_INVALID_ARGUMENT");
		}

		if (pin == null || pin.equals("")) {
			Logger.logError("VerifyPinResponse verifyPin", "ERROR_INVALID_ARGUMENT :: PIN is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "ERROR_INVALID_ARGUMENT");
		}

		if (!isValidPin(pin)) {
			Logger.logError("VerifyPinResponse verifyPin", "ERROR_INCORRECT_PIN_LENGTH :: Invalid PIN is entered.", new Throwable().getStackTrace()[0].getLineNumber());
			return new VerifyPinResponse("FAILURE", "ERROR_INCORRECT_PIN_LENGTH");
		}

		// Must be filled before verifyPin, because verifyPinWithServer takes the auto-enroll id
		// and transaction id from this cache and writes the key material back into it.
		autoEnrollCache = new AccountCredentials();
		autoEnrollCache.setAccountId(autoEnrollId);
		autoEnrollCache.setEnrollResponse(autoEnrollResponse);

		AuthMethodCache.getInstance(context).incrementStrikes(autoEnrollResponse.getSaTransactionId());

		VerifyPinResponse verifyPinResponse = this.verifyPin(pin);

		// Only a SUCCESS reply keeps the cache, now with the PIN as its password, for autoEnroll.
		// Any other reply, or null, discards it.
		if (verifyPinResponse !=null && verifyPinResponse.getStatus().equals("SUCCESS")) {
			autoEnrollCache.setPassword(pin);
			autoEnrollCache.setEnrollResponse(autoEnrollResponse);
		} else
			autoEnrollCache = null;

		long endTime = System.nanoTime();
		logExecutionTime(startTime, endTime, "VerifyPinResponse verifyPin");

		return verifyPinResponse;
	}

	/**
	 * Stores a default PIN method with zero strikes for an uncached transaction, then answers it
	 * with the user PIN credential. It expects transactionParams to hold this transaction's
	 * account data from a previous fetch.
	 */
	public AuthenticationResponse authenticateTransaction(AutoEnrollResponse autoEnrollResponse, String pin) {
		authMethod = AuthMethodCache.getInstance(context).getTransactionAuthMethod(autoEnrollResponse.getSaTransactionId());
		if (TextUtils.isEmpty(authMethod)) {
			AuthMethodCache.getInstance(context).saveTransaction(autoEnrollResponse.getSaTransactionId(), AuthMethodCache.AuthMethod.PIN_AUTH_METHOD.getCode(), 0);
		}
		return authenticateUsingPin(autoEnrollResponse, pin, AuthMethod.USER_PIN_AUTH);
	}
	/**
	 * Second step of auto-enrollment. Besides device, network, PIN-setup and display-name checks,
	 * it needs a complete autoEnrollCache with an auto-enroll id, the PIN kept as password and the
	 * device credential written by verifyPinWithServer. These, with the device params, go to
	 * autoEnrollAccount. The timing is logged before that call, so the logged time excludes the
	 * enrollment itself.
	 */
	public AutoEnrollmentResponse autoEnroll(String deviceName) {
		long startTime = System.nanoTime();
		Logger.debug("AutoEnrollmentResponse autoEnrollAccount", " Entry");

		try{
			if(!DeviceParams.isRegistered()) {
				Logger.logError("AutoEnrollmentResponse autoEnrollAccount", "ERROR_SDK_LIB_NOT_INITIALIZED :: Device Params are not intialized.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AutoEnrollmentResponse((String) null, "FAILURE", "ERROR_SDK_LIB_NOT_INITIALIZED");
			}
		} catch (ServerException e) {
			Logger.logError("INTIALIZECONTEXT", "SA SDK Init Error."+e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "ERROR_SDK_INTERNAL");
		}

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.logError("AutoEnrollmentResponse autoEnrollAccount", "ERROR_NETWORK_UNAVAILABLE :: Device is not connected to Internet.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "ERROR_NETWORK_UNAVAILABLE");
		}

		if (!this.isPinSetUp()) {
			Logger.logError("AutoEnrollmentResponse autoEnrollAccount","error_pin_setup_pending :: PIN setup is pending.",new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "error_pin_setup_pending");
		}

		if(deviceName == null || deviceName.equals("")) {

			Logger.logError("SDK:AUTOENROLL","return error_code [ERROR_INVALID_DISPLAY_NAME] as displayName is null or empty",new Throwable().getStackTrace()[0].getLineNumber());

			return new AutoEnrollmentResponse((String) null, "FAILURE", "error_invalid_display_name");
		}

		if (this.isDisplayNameTaken(deviceName)) {
			Logger.logError("AutoEnrollmentResponse autoEnrollAccount", "ERROR_DISPLAY_NAME_ALREADY_EXISTS", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "ERROR_DISPLAY_NAME_ALREADY_EXISTS");
		}

		if(AccountCredentials.isIncomplete(autoEnrollCache)) {
			Logger.logError("SDK:AUTOENROLL","return error_code [ERROR_AUTO_ENROLLMENT_FAILURE] as autoEnrollCache is null",new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "error_auto_enrollment_failure");
		}

		String autoEnrollId = autoEnrollCache.getAccountId();

		if(autoEnrollId == null || autoEnrollId.equals("")) {
			Logger.logError("SDK:AUTOENROLL","return error_code [ERROR_AUTO_ENROLLMENT_FAILURE] as autoEnrollId is null",new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "error_auto_enrollment_failure");
		}

		String password = autoEnrollCache.getPassword();
		String deviceParams = autoEnrollCache.getDeviceCredential();

		if(password == null || password.equals("") || deviceParams == null || deviceParams.equals("")){
			Logger.logError("SDK:AUTOENROLL","return error_code [ERROR_AUTO_ENROLLMENT_FAILURE] as PIN for auto-enrolment is null",new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "error_auto_enrollment_failure");
		}

		JSONObject mobileParams = null;
		try {
			mobileParams = DeviceParams.getDeviceParams();
		} catch (ServerException e) {
			Logger.logError("Exception occured :%s", e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollmentResponse((String) null, "FAILURE", "ERROR_SDK_INTERNAL");
		}

		long endTime = System.nanoTime();
		logExecutionTime(startTime, endTime, "AutoEnrollmentResponse autoEnrollAccount");

		return this.autoEnrollAccount(autoEnrollId, deviceParams, password, deviceName, mobileParams);
	}

	/**
	 * Cancels a fetched transaction on the server. An uncached transaction is stored with the NONE
	 * method and zero strikes. The account id and server URL come from transactionParams, and the
	 * first stored server URL is used when none is set.
	 */
	public CancelTransactionResponse cancelTransaction(AutoEnrollResponse autoEnrollResponse) {

		String responseMessage;
		long startTime = System.nanoTime();
		Logger.debug("CancelTransactionResponse cancelTransaction", " Entry");

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.logError("CancelTransactionResponse cancelTransaction", "ERROR_NETWORK_UNAVAILABLE :: Device is not connected to Internet.", new Throwable().getStackTrace()[0].getLineNumber());
			return new CancelTransactionResponse("ERROR_NETWORK_UNAVAILABLE");
		}

		if (autoEnrollResponse == null) {
			Logger.logError("CancelTransactionResponse cancelTransaction", "ERROR_INVALID_ARGUMENT :: Transaction details response is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new CancelTransactionResponse("ERROR_INVALID_ARGUMENT");
		}



		String transactionId = autoEnrollResponse.getSaTransactionId();
		if (transactionId == null || transactionId.isEmpty()) {
			Logger.logError("CancelTransactionResponse cancelTransaction", "ERROR_INVALID_ARGUMENT :: Transaction Id is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new CancelTransactionResponse("ERROR_INVALID_ARGUMENT");
		}
		authMethod = AuthMethodCache.getInstance(context).getTransactionAuthMethod(autoEnrollResponse.getSaTransactionId());
		if (TextUtils.isEmpty(authMethod)) {
			AuthMethodCache.getInstance(context).saveTransaction(autoEnrollResponse.getSaTransactionId(), AuthMethodCache.AuthMethod.NONE.getCode(), 0);
		}

		strikeCount = AuthMethodCache.getInstance(context).getStrikeCount(autoEnrollResponse.getSaTransactionId());

		String requestBody;
		try {

			// authMethod was read before saveTransaction and not read again. An empty value is
			// replaced here with the NONE code so the request matches what was just cached.
			if(TextUtils.isEmpty(authMethod)){
				authMethod = String.valueOf(AuthMethodCache.AuthMethod.NONE.getCode());
			}
			requestBody = RequestBuilder.buildTransactionAuthRequest(transactionParams.get("account_id"),transactionId,authMethod,strikeCount);

		} catch (ServerException e) {
			Logger.logError("CancelTransactionResponse cancelTransaction", "createing json request exception." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new CancelTransactionResponse("ERROR_SDK_INTERNAL");
		}
		String serverUrl = AuthClient.transactionParams.get("server_url");

		if (serverUrl == null) {
			serverUrl = this.getServerUrl();
			Logger.debug("SERVERURLTAG", "Setting server URL to : " + serverUrl);
		}

		responseMessage = ServerConnection.postRequest(serverUrl+ "/cancel-txn", requestBody);

		if (responseMessage == null || responseMessage.isEmpty()) {
			Logger.logError("CancelTransactionResponse cancelTransaction", "ERROR_SERVER_UNREACHABLE :: Response is coming empty from the server.", new Throwable().getStackTrace()[0].getLineNumber());
			return new CancelTransactionResponse("ERROR_SERVER_UNREACHABLE");
		}

		long endTime = System.nanoTime();
		logExecutionTime(startTime, endTime, "CancelTransactionResponse cancelTransaction");

		return CancelTransactionResponse.parse(context, responseMessage);
	}

	public ResponseMessage generateOtp(AccountDetails account, String userPin) {
		return this.generateOtpInternal(account, userPin, null);
	}
	/**
	 * additionalInputs may carry a "signing_data" String. When present, the OTP is a signature
	 * over its SHA-256 hex rather than a plain identify result.
	 */
	public ResponseMessage generateOtpWithInputs(AccountDetails account, String userPin, HashMap additionalInputs) {
		return this.generateOtpInternal(account, userPin, additionalInputs);
	}
	public ArrayList<AuthSettings> getAuthTypes() {
		return AccountServiceLocator.getInstance().getAccountDatabase().getModalities();
	}
	public ArrayList<AccountDetails> getAccounts() {
		return AccountServiceLocator.getInstance().getAccountDatabase().getAccountSummaries();
	}
	/**
	 * getTransaction uses this list as the allowed methods when a transaction's credential_type is
	 * "1".
	 */
	public ArrayList<AuthMethod> getCredentialTypes() {
		return AccountServiceLocator.getInstance().getAccountDatabase().getEnabledModalities(context);
	}
	/**
	 * Polls every server that has local accounts and returns the first transaction it can resolve.
	 * Each request lists that server's account ids with the device params. ERROR_TAG keeps the
	 * reason from the last server tried. Example: server A unreachable and server B with no
	 * transaction returns ERROR_NO_TRANSACTION_AVAILABLE.
	 */
	public AutoEnrollResponse getTransaction() {
		String ERROR_TAG = "";
		long startTime = System.nanoTime();
		Logger.debug("TransactionDetailsResponse getTransaction", " Entry");

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_NETWORK_UNAVAILABLE :: Device is not connected to Internet.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollResponse("ERROR_NETWORK_UNAVAILABLE");
		}

		Map<String, List<String>> accountIdsByServerUrl = AccountServiceLocator.getInstance().getAccountDatabase().getAccountIdsByServerUrl();

		Set<String> serverUrls = accountIdsByServerUrl.keySet();
		if (accountIdsByServerUrl.isEmpty()) {
			Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_NO_ACTIVE_ACCOUNTS :: No account is activated.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollResponse("ERROR_NO_ACTIVE_ACCOUNTS");
		}

		ERROR_TAG = "ERROR_SDK_INTERNAL";

		for (String serverUrl : serverUrls) {

			JSONObject requestJsonObject = new JSONObject();
			try {
				requestJsonObject.put("account_ids", new JSONArray(accountIdsByServerUrl.get(serverUrl)));
				requestJsonObject.put("device_params", DeviceParams.getDeviceParams());
			} catch (JSONException | ServerException e) {
				Logger.logError("JSONREQUESTPUT", "Don't get the server url and device parameter." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				continue;
			}
			String transactionResponse = ServerConnection.postRequest(serverUrl + "/get-txn", requestJsonObject.toString());

			if (transactionResponse == null || transactionResponse.isEmpty()) {
				Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_SERVER_UNREACHABLE :: Transaction Response is empty.", new Throwable().getStackTrace()[0].getLineNumber());
				ERROR_TAG = "ERROR_SERVER_UNREACHABLE";
				continue;
			}

			boolean parsed = this.parseTxnResponse(transactionResponse);

			if (parsed) {
				AccountRecord accountRecord = AccountServiceLocator.getInstance().getAccountDatabase().getAccount(transactionParams.get("account_id"), transactionParams.get("account_type"));

				String displayName = "";

				// If no account matches the id and type, the other type is tried: "TM" maps to
				// "FM" and any other type to "TM". A match under the other type overwrites
				// account_type. An auto-enroll transaction may go on without any local account,
				// keeping the type it was sent with.
				if (accountRecord == null) {
					String accountType = transactionParams.get("account_type");
					String alternateAccountType = "TM";
					if (accountType.equals("TM"))
						alternateAccountType = "FM";

					accountRecord = AccountServiceLocator.getInstance().getAccountDatabase().getAccount(transactionParams.get("account_id"), alternateAccountType);
					String autoEnrollId = transactionParams.get("auto_enroll_id");

					boolean isAutoEnroll = !(autoEnrollId == null || autoEnrollId.trim().contentEquals(""));

					if (isAutoEnroll || accountRecord != null) {
						if (accountRecord != null)
							transactionParams.put("account_type", alternateAccountType);
						else
							transactionParams.put("account_type", accountType);
					} else {
						Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_ACCOUNT_NOT_FOUND :: Account not found.", new Throwable().getStackTrace()[0].getLineNumber());
						ERROR_TAG = "ERROR_ACCOUNT_NOT_FOUND";
						continue;
					}
				}


				if (transactionParams.get("credential_type") == null || transactionParams.get("credential_type").isEmpty()) {
					int lineNumber = new Throwable().getStackTrace()[0].getLineNumber();
					Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_SERVER_INTERNAL :: Transaction key pairs are empty.", lineNumber);
					ERROR_TAG = "ERROR_SERVER_INTERNAL";
					continue;
				}

				ArrayList<AuthMethod> validCredentialTypes;

				// credential_type "1" allows the enabled modalities and "0" allows only
				// DEVICE_PIN_AUTH. Any other value skips this server and tries the next one.
				if (transactionParams.get("credential_type").equals("1"))
					validCredentialTypes = this.getCredentialTypes();
				else if (transactionParams.get("credential_type").equals("0")) {
					validCredentialTypes = new ArrayList<>();
					validCredentialTypes.add(AuthMethod.DEVICE_PIN_AUTH);
				} else {
					int lineNumber = new Throwable().getStackTrace()[0].getLineNumber();
					Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_SERVER_INTERNAL :: Transaction key pairs doesn't have credential or user credential type | device credential type.", lineNumber);
					ERROR_TAG = "ERROR_SERVER_INTERNAL";
					continue;
				}

				AutoEnrollResponse autoEnrollResponse = AutoEnrollResponse.parse(transactionResponse, validCredentialTypes, accountRecord != null ? accountRecord.getDisplayName() : displayName);
				autoEnrollResponse.setStatus("SUCCESS");

				// server_url is stored only when a local account matched. For auto-enroll
				// transactions it stays unset after parsing, and autoEnrollAccount or
				// cancelTransaction supply one later.
				if (accountRecord != null)
					AuthClient.transactionParams.put("server_url", accountRecord.getServerUrl());

				return autoEnrollResponse;
			} else {
				Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_NO_TRANSACTION_AVAILABLE :: Transaction is not available.", new Throwable().getStackTrace()[0].getLineNumber());
				ERROR_TAG = "ERROR_NO_TRANSACTION_AVAILABLE";
			}

		}

		long endTime = System.nanoTime();
		logExecutionTime(startTime, endTime, "TransactionDetailsResponse getTransaction");

		return new AutoEnrollResponse(ERROR_TAG);
	}
	/**
	 * Fetches one known transaction by id. The server URL comes from the account, then from the
	 * account under the other type ("TM" and "FM" swap as in getTransaction), then from the first
	 * stored URL. It fails with ERROR_ACCOUNT_NOT_FOUND only when no URL exists at all. The
	 * resolved type is written over the parsed account_type.
	 */
	public AutoEnrollResponse getTransactionForAccount(String transactionId, String accountId, String accountType) {

		long startTime = System.nanoTime();
		Logger.debug("TransactionDetailsResponse getTransaction", " Entry");

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_NETWORK_UNAVAILABLE :: Device is not connected to Internet.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollResponse("ERROR_NETWORK_UNAVAILABLE");
		}

		if (transactionId == null || transactionId.isEmpty()) {
			Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_INVALID_ARGUMENT :: Transaction Id is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollResponse("ERROR_INVALID_ARGUMENT");
		} else if (accountId == null || accountId.isEmpty()) {
			Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_INVALID_ARGUMENT :: Account Id is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollResponse("ERROR_INVALID_ARGUMENT");
		} else if (accountType == null || accountType.isEmpty()) {
			Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_INVALID_ARGUMENT :: Account Type is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollResponse("ERROR_INVALID_ARGUMENT");
		}
		String serverUrl = AccountServiceLocator.getInstance().getAccountDatabase().getServerUrlForAccount(accountId, accountType);

		if (serverUrl == null) {
			String alternateAccountType = "TM";
			if (accountType.equals("TM"))
				alternateAccountType = "FM";

			serverUrl = AccountServiceLocator.getInstance().getAccountDatabase().getServerUrlForAccount(accountId, alternateAccountType);

			if (serverUrl != null)
				accountType = alternateAccountType;
		}

		if (serverUrl == null || serverUrl.isEmpty())
			serverUrl = this.getServerUrl();

		if (serverUrl == null || serverUrl.isEmpty()) {
			Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_ACCOUNT_NOT_FOUND :: Server URL is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollResponse("ERROR_ACCOUNT_NOT_FOUND");
		}

		JSONObject requestJsonObject = new JSONObject();
		try {
			requestJsonObject.put("sa_transaction_id", transactionId);
			requestJsonObject.put("device_params", DeviceParams.getDeviceParams());
		} catch (JSONException | ServerException e) {
			Logger.logError("JSONREQUESTPUT", "Don't get the transactionId and device parameter." + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollResponse("ERROR_SDK_INTERNAL");
		}
		String transactionResponse = ServerConnection.postRequest(serverUrl + "/get-txn", requestJsonObject.toString());

		if (transactionResponse == null || transactionResponse.isEmpty()) {
			Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_SERVER_UNREACHABLE :: Response is empty.", new Throwable().getStackTrace()[0].getLineNumber());
			return new AutoEnrollResponse("ERROR_SERVER_UNREACHABLE");
		}

		boolean parsed = this.parseTxnResponse(transactionResponse);

		if (parsed) {
			AuthClient.transactionParams.put("account_type", accountType);
			AccountRecord accountRecord = AccountServiceLocator.getInstance().getAccountDatabase().getAccount(transactionParams.get("account_id"), transactionParams.get("account_type"));

			try {
				JSONObject responseJsonObject = new JSONObject(transactionResponse);
				// Unlike getTransaction, which treats a blank auto-enroll id as missing, here any
				// auto_enroll_id key counts, even an empty one.
				String autoEnrollId = responseJsonObject.has("auto_enroll_id") ? responseJsonObject.getString("auto_enroll_id") : null;

				if (accountRecord == null && autoEnrollId == null) {
					Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_ACCOUNT_NOT_FOUND :: mobile3dsAccount is empty.", new Throwable().getStackTrace()[0].getLineNumber());
					return new AutoEnrollResponse("ERROR_ACCOUNT_NOT_FOUND");
				}
			} catch (JSONException e) {
				Logger.logError("GETTXN", "Exception occured " + e.getMessage(), new Throwable().getStackTrace()[0].getLineNumber());
				return new AutoEnrollResponse("ERROR_SDK_INTERNAL");
			}


			if (transactionParams.get("credential_type") == null || transactionParams.get("credential_type").isEmpty()) {
				Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_SERVER_INTERNAL :: Credential type is empty.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AutoEnrollResponse("ERROR_SERVER_INTERNAL");
			}

			ArrayList<AuthMethod> validCredentialTypes;

			if (transactionParams.get("credential_type").equals("1"))
				validCredentialTypes = this.getCredentialTypes();
			else if (transactionParams.get("credential_type").equals("0")) {
				validCredentialTypes = new ArrayList<>();
				validCredentialTypes.add(AuthMethod.DEVICE_PIN_AUTH);
			} else {
				// An unknown credential type gives ERROR_SDK_INTERNAL here but
				// ERROR_SERVER_INTERNAL in getTransaction.
				Logger.logError("TransactionDetailsResponse getTransaction", "ERROR_SDK_INTERNAL :: Credential type is empty.", new Throwable().getStackTrace()[0].getLineNumber());
				return new AutoEnrollResponse("ERROR_SDK_INTERNAL");
			}

			AutoEnrollResponse autoEnrollResponse = AutoEnrollResponse.parse(transactionResponse, validCredentialTypes, accountRecord == null ? "" : accountRecord.getDisplayName());
			autoEnrollResponse.setStatus("SUCCESS");

			// With no matching local account, the first stored server URL is saved, and it may be
			// null when no URLs are stored.
			serverUrl = accountRecord != null ? accountRecord.getServerUrl() : this.getServerUrl();
			AuthClient.transactionParams.put("server_url", serverUrl);
			return autoEnrollResponse;
		} else {
			long endTime = System.nanoTime();
			logExecutionTime(startTime, endTime, "TransactionDetailsResponse getTransaction");
			return new AutoEnrollResponse("ERROR_NO_TRANSACTION_AVAILABLE");
		}
	}
	/**
	 * PIN setup is taken to mean that a master account exists in the database. Activation stores
	 * the master account only after its credential was saved under the PIN.
	 */
	public boolean isPinSetUp() {
		return AccountServiceLocator.getInstance().getAccountDatabase().hasMasterAccount();
	}

}

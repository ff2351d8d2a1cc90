/*
 * Static helpers that join the locator's OTP service to the account database. They look up a
 * stored account, pick its device or user credential, and ask the service for an OTP in identify
 * or sign mode; others provision new accounts, delete keys and save records. Each call fetches the
 * service or store from AccountServiceLocator, so init must have run first.
 */
package accounts.store;

import otp.account.OtpAccount;
import otp.account.OtpException;
import otp.account.OtpManager;

import app.error.ServerException;

import java.util.Hashtable;

/**
 * Facade for high level service calls to OTP account access.
 */
public class AccountFacade {

	/**
	 * Returns true when the service deletes without an OtpException; other exceptions propagate to
	 * the caller.
	 */
	public static boolean deleteKey(String accountId) {
		OtpManager service = AccountServiceLocator.getInstance().getService();
		try {
			service.deleteAccount(accountId);
		} catch(OtpException e) {
			return false;
		}
		return true;
	}

	/**
	 * Sends the chosen credential to generateOtp with mode set to identify. credentialToUse is
	 * matched case-insensitively against device_credential and user_credential, and any other
	 * value sends null. A null account throws IllegalArgumentException before the service is
	 * called.
	 */
	public static String identify(AccountRecord account,
			String credentialToUse, String sessInfo) {
		OtpManager service = AccountServiceLocator.getInstance().getService();

		try {
			Hashtable optMap = new Hashtable();
			optMap.put("mode", "identify");
			if (account == null) {
				throw new IllegalArgumentException("ERROR_ACCOUNT_NOT_FOUND");
			}
			String idProvisionInfo = null;
			if ("device_credential".equalsIgnoreCase(credentialToUse)) {
				idProvisionInfo = account.getDeviceCredential();
			} else if ("user_credential".equalsIgnoreCase(credentialToUse)) {
				idProvisionInfo = account.getUserCredential();
			}
			return service.generateOtp(idProvisionInfo, sessInfo, optMap);
		} catch(Exception e) {
			throw e;
		}
	}

	public static String sign(AccountRecord account,
			String credentialToUse, String sessInfo, String transaction) {
		OtpManager service = AccountServiceLocator.getInstance().getService();

		try {
			Hashtable optMap = new Hashtable();
			optMap.put("mode", "sign");
			// Hashtable rejects null values, so a null transaction throws NullPointerException
			// here.
			optMap.put("challenge", transaction);

			String signingProvisionInfo = null;
			if (account == null) {
				throw new IllegalArgumentException("ERROR_ACCOUNT_NOT_FOUND");
			}
			if ("device_credential".equalsIgnoreCase(credentialToUse)) {
				signingProvisionInfo = account.getDeviceCredential();
			} else if ("user_credential".equalsIgnoreCase(credentialToUse)) {
				signingProvisionInfo = account.getUserCredential();
			}
			return service.generateOtp(signingProvisionInfo, sessInfo, optMap);
		} catch(Exception e) {
			throw e;
		}
	}

	/**
	 * The cast holds because init installs an AccountDatabase as the data store; a missing row
	 * reaches identify as null and throws there.
	 */
	public static String identifyForAccount(String accountId, String accountType, String credentialToUse, String sessInfo) {
		AccountDatabase db = (AccountDatabase) AccountServiceLocator.getInstance().getDataStore();
		AccountRecord account = db.getAccount(accountId, accountType);
		return identify(account, credentialToUse, sessInfo);
	}

	public static String signForAccount(String accountId, String accountType, String credentialToUse, String sessInfo, String transaction) {
		AccountDatabase db = (AccountDatabase) AccountServiceLocator.getInstance().getDataStore();
		AccountRecord account = db.getAccount(accountId, accountType);
		return sign(account, credentialToUse, sessInfo, transaction);
	}

	/**
	 * Provisions through the service and stamps the given ID on the result. encProvision is
	 * decoded with the platform default charset, and any failure is rethrown as ServerException
	 * with code SAVE_ACCT_FAILURE and the cause's message.
	 */
	public static OtpAccount saveAccount(String encKey, String accountId, String alias, byte[] encProvision) throws ServerException {
		try {
			OtpAccount acct = AccountServiceLocator.getInstance().getService().
					provisionAccount(encKey, accountId, alias, new String(encProvision));
			acct.accountId = accountId;
			return acct;
		} catch(Exception e) {
			throw new ServerException("SAVE_ACCT_FAILURE", e.getMessage());
		}
	}

	/**
	 * Returns false instead of throwing on any failure, including a locator that was never
	 * initialized.
	 */
	public static boolean storeAccount(AccountRecord record) {

		boolean status = false;
		try {
			AccountDatabase db = (AccountDatabase) AccountServiceLocator.getInstance().getDataStore();
			status = db.saveAccount(record);
		} catch(Exception e) {
			status = false;
		}

		return status;
	}

}

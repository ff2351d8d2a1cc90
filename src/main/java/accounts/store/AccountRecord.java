/*
 * Holds one CAACCOUNTS row as mutable strings, one field per column. AccountDatabase fills it when
 * reading and reads it back when saving, and AccountFacade passes its credential strings to the
 * OTP service.
 */
package accounts.store;

import otp.account.OtpAccount;

/**
 * A record representing all the information needed for any given account
 */
public class AccountRecord {
	/**
	 * Together with accountType forms the table's composite key, which saveAccount and getAccount
	 * both match on.
	 */
	private String accountId;
	private String accountType;
	private String deviceCredProfile;
	private String userCredProfile;
	private String orgName;
	private String displayName;
	private String serverUrl;
	/**
	 * Besides being sent to the OTP service, the value stored in this column is used by
	 * cursorToRecord as a key alias.
	 */
	private String deviceCredential;
	private String userCredential;

	public AccountRecord(){}

	public String getAccountId() {
		return accountId;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getDeviceCredential() {
		return deviceCredential;
	}

	public String getDeviceCredProfile() {
		return deviceCredProfile;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getUserCredential() {
		return userCredential;
	}

	public String getUserCredProfile() {
		return userCredProfile;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setDeviceKeyInfo(OtpAccount acct) {

	}

	public void setDeviceCredential(String deviceCredential) {
		this.deviceCredential = deviceCredential;
	}

	public void setDeviceCredProfile(String deviceCredProfile) {
		this.deviceCredProfile = deviceCredProfile;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setUserKeyInfo(OtpAccount acct) {

	}

	public void setUserCredential(String userCredential) {
		this.userCredential = userCredential;
	}

	public void setUserCredProfile(String profile) {
		this.userCredProfile = profile;
	}
}

package otp.account;

import app.account.AccountStore;
import app.account.UnsupportedAccountStore;

public final class AccountManager {
	private AccountStore storage = new UnsupportedAccountStore();

	// Remembers the key the account is stored under, so a later key change can remove the old entry.
	private static void syncKey(OtpAccount account) {
		if (account == null) {
			return;
		}
		account.storedKey = account.getAccountKey();
	}

	private static String normalizeKey(String key) {
		if (key == null) {
			return null;
		}
		return key.toLowerCase();
	}

	public final OtpAccount getAccount(String key) throws OtpException {
		key = normalizeKey(key);
		OtpAccount account;
		try {
			account = this.storage.loadAccount(key);
		} catch (Exception e) {
			throw OtpErrors.createErrorWithCause(12, e);
		}
		syncKey(account);
		return account;
	}

	public final void updateAccount(OtpAccount account) throws OtpException {
		// The old entry goes only once the account is saved under its new key.
		try {
			this.storage.saveAccount(account);
		} catch (Exception e) {
			throw OtpErrors.createErrorWithCause(11, e);
		}
		if (account.storedKey != null && !account.storedKey.equals(account.getAccountKey())) {
			deleteAccount(account.storedKey);
		}
		syncKey(account);
	}

	public final void setStorage(AccountStore storage) {
		this.storage = storage;
	}

	public final void deleteAccount(String key) throws OtpException {
		key = normalizeKey(key);
		try {
			this.storage.deleteAccount(key);
		} catch (Exception e) {
			throw OtpErrors.createErrorWithCause(13, e);
		}
	}
}

package app.card.auth;

import app.core.crypto.CryptoFacade;
import app.params.ParamMap;
import otp.account.OtpErrors;
import otp.account.OtpException;

/**
 * Base helpers for the concrete authentication protocols.
 */
public abstract class Protocol {

	/**
	 * Subclasses also write updated counters back into this store, so it holds live state, not
	 * only initial values.
	 */
	protected ParamMap store;	// initialisations

	public Protocol(ParamMap pstore) {
		store = pstore;
	}

	/** Builds a string of n (nibble) zeros, used as default padding. */
	protected static String zeros(int number) {
		// For number 0 or below the loop does not run and the result is the empty string.
		StringBuffer zerostr = new StringBuffer();
		for (int i = 0; i < number; i++) {
			zerostr = zerostr.append("0");
		}
		return zerostr.toString();
	}

	/** Throws OtpException 37 when pstr is null or empty; errncode is not used. */
	public static void checkNotEmpty(String pstr, int errncode) throws OtpException {
		if(pstr == null || pstr.length() == 0) {
			throw OtpErrors.createError(37);
		}
	}

	/** One cipher pass of data under key, via CryptoFacade.createCipher(). */
	protected static byte[] mac(byte[] key, byte[] data) {
		return CryptoFacade.createCipher().encrypt(key, data);
	}

	/** Cryptogram step; the key halves and the data block are not passed to the generator. */
	protected static byte[] deriveKey(byte[] key_L, byte[] key_R, byte[] data) {
		return CryptoFacade.createGenerator().generate();
	}

	/** Left-pads padded_str by padding it with padding_str, and cuts it to the padding_str length */
	protected static String tail(String padded_str, String padding_str) {
		// Example: tail("1a", "0000") gives "001a"; a longer value keeps only its last characters,
		// so tail("12345", "0000") gives "2345".
		padded_str = padding_str + padded_str;
		int len = padding_str.length();
		return padded_str.substring(padded_str.length() - len);
	}

	/** Value of the stored parameter, or null. */
	protected final String lookup(String key) {
		return store.get(key);
	}

	/** Value of the stored parameter, or defaultValue when it is missing. */
	protected final String lookupOrDefault(String key, String defaultValue) {
		// Only a missing (null) value takes the default; an empty stored string is returned
		// unchanged.
		String value = lookup(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

}

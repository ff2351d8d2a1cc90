package app.card.auth;

/**
 * Text forms of the card protocol's result value.
 */
public final class ResultEncoder {

	/** Decimal digits of the value. */
	public static String encode(long value) {
		return Long.toString(value);
	}

	/** Upper-case hexadecimal digits of the value. */
	public static String encodeFlagged(long value) {
		return Long.toHexString(value).toUpperCase();
	}
}

/*
 * Maps each authentication method to a fixed integer code, and fromCode reverses getCode.
 */
package app.auth.model;

public enum AuthMethod {
	DEVICE_PIN_AUTH(0), USER_PIN_AUTH(1), BIOMETRIC_AUTH(2);

	private int code;

	private AuthMethod(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Accepts only 0, 1 or 2. Any other value, such as 3, throws IllegalArgumentException instead
	 * of returning null.
	 */
	public static AuthMethod fromCode(int authCode) {
		switch (authCode) {
		case 0:
			return DEVICE_PIN_AUTH;
		case 1:
			return USER_PIN_AUTH;
		case 2:
			return BIOMETRIC_AUTH;
		default:
			throw new IllegalArgumentException("Invalid authCode: " + authCode);
		}
	}
}

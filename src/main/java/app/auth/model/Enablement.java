/*
 * Three-way enablement state, each with a fixed integer code that fromCode maps back.
 */
package app.auth.model;

public enum Enablement {
	ENABLED(0), DISALBED(1), NA(2);

	private int code;

	Enablement(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Accepts only 0, 1 or 2 and throws IllegalArgumentException for any other value.
	 */
	public static Enablement fromCode(int authCode) {
		switch (authCode) {
			case 0:
				return ENABLED;
			case 1:
				return DISALBED;
			case 2:
				return NA;
			default:
				throw new IllegalArgumentException("Invalid authCode: " + authCode);
		}
	}
}

/*
 * Immutable error code with an optional message, which stays null when the one-argument
 * constructor is used.
 */
package app.auth.model;

public class ErrorDetail {
	private String code, message;

	public ErrorDetail(String code) {
		super();
		this.code = code;
	}

	public ErrorDetail(String code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}

}

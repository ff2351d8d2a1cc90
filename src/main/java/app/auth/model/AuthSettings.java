/*
 * Immutable pair of an authentication method and its enablement state, both set once in the
 * constructor.
 */
package app.auth.model;

public class AuthSettings {

	private AuthMethod authMethod;
	private Enablement enablement;

	public AuthSettings(AuthMethod authMethod, Enablement enablement) {
		this.authMethod = authMethod;
		this.enablement = enablement;
	}

	public AuthMethod getAuthMethod() {
		return authMethod;
	}

	public Enablement getEnablement() {
		return enablement;
	}
}

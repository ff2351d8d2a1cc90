package ca.fenvilin.authentication.common;

import app.auth.model.BatchResult;

/**
 * Built on the activation FAILURE path. Any exception from getResults lands in that caller's
 * catch-all.
 */
public class SdkInitializer {
	public SdkInitializer(BatchResult result) {
		// The results are read but not used
		result.getResults();
	}
}

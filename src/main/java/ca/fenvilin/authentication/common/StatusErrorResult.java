/*
 * Adapts an auto-enroll response to ErrorResult: the transaction id becomes id and the error
 * message becomes errorCode.
 */
package ca.fenvilin.authentication.common;

import app.auth.model.AutoEnrollResponse;

public class StatusErrorResult extends ErrorResult {
	public StatusErrorResult(AutoEnrollResponse response) {
		super(response.getSaTransactionId(), response.getErrorMessage());
	}
}

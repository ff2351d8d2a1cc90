package app.auth.model;

/**
 * Outcome of an auto-enrollment: the authenticated transaction id, the status and the error code.
 */
public class AutoEnrollmentResponse extends VerifyPinResponse {

    public AutoEnrollmentResponse(String transactionId, String status, String errorCode) {
        super(status, errorCode, transactionId);
    }

    public String getError() {
        return getErrorCode();
    }
}

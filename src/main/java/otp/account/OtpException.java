package otp.account;

import app.core.ChainedException;

/**
 * Exception class for errors encountered in the lib
 */
public class OtpException extends ChainedException {

    /**
     * Constructor
     *
     * @param code        error code
     * @param description error description details
     * @param cause       reference to the parent exception
     */
    public OtpException(int code, String description, Throwable cause) {
        // The code is a key of OtpErrors; cause may be null.
        super(code, description, cause);
    }

}

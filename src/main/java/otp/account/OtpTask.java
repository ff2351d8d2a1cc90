/*
 * Base for manager operations; an OtpException thrown from call passes through execute unchanged.
 */
package otp.account;

abstract class OtpTask {
    public abstract Object call() throws OtpException;
}

/*
 * Maps numeric OTP error codes to fixed messages and builds OtpException instances from them. The
 * table is filled once in a static initializer and only read afterwards. The three factory methods
 * differ in whether the message comes from the table or from the caller, and in whether a cause is
 * attached.
 */
package otp.account;

import java.util.Hashtable;

public class OtpErrors {
    /**
     * Keys are boxed Integer codes and values are message strings; Hashtable matches keys by
     * equals, so the fresh new Integer(key) in getMessage still finds the entry.
     */
    private static Hashtable messages; //to hold error codes and respective messages

    static {
        // Codes are grouped loosely by range: storage errors in the teens, network errors in the
        // twenties, input and processing errors in the thirties and forties, and protocol field
        // checks from fifty up. Insertion order has no effect on lookup.
        OtpErrors.messages = new Hashtable();
        OtpErrors.messages.put(new Integer(1), "An internal error has occurred");
        OtpErrors.messages.put(new Integer(11), "Error reading account");
        OtpErrors.messages.put(new Integer(12), "Error writing account");
        OtpErrors.messages.put(new Integer(13), "Error deleting account");
        OtpErrors.messages.put(new Integer(14), "Error accessing storage");
        OtpErrors.messages.put(new Integer(31), "Invalid namespace");
        OtpErrors.messages.put(new Integer(32), "Invalid XML");
        OtpErrors.messages.put(new Integer(33), "Invalid account identifier");
        OtpErrors.messages.put(new Integer(34), "Invalid account");
        OtpErrors.messages.put(new Integer(35), "Invalid PIN");
        OtpErrors.messages.put(new Integer(36), "Invalid passcode algorithm");
        OtpErrors.messages.put(new Integer(37), "Invalid card string");
        OtpErrors.messages.put(new Integer(38), "Invalid attribute");
        OtpErrors.messages.put(new Integer(39), "Invalid connection object");
        OtpErrors.messages.put(new Integer(41), "Error processing device locking");
        OtpErrors.messages.put(new Integer(42), "The server threw an error");
        OtpErrors.messages.put(new Integer(43), "Error processing account XML");
        OtpErrors.messages.put(new Integer(44), "Account has expired");
        OtpErrors.messages.put(new Integer(45), "Error using UTF-8 encoding");
        OtpErrors.messages.put(new Integer(51), "Wrong TOTP time");
        OtpErrors.messages.put(new Integer(52), "CAP wrong mode");
        OtpErrors.messages.put(new Integer(53), "AA missing, wrong length");
        OtpErrors.messages.put(new Integer(54), "TDS missing, wrong size, wrong field length");
        OtpErrors.messages.put(new Integer(55), "TRCC missing, wrong length");
        OtpErrors.messages.put(new Integer(56), "UN missing, wrong length");
        OtpErrors.messages.put(new Integer(81), "AO missing, wrong length");
        OtpErrors.messages.put(new Integer(82), "CVR missing, wrong length");
        OtpErrors.messages.put(new Integer(83), "TD missing, wrong length");
        OtpErrors.messages.put(new Integer(84), "TECC missing, wrong length");
        OtpErrors.messages.put(new Integer(85), "TD missing, wrong length");
        OtpErrors.messages.put(new Integer(86), "TVR missing, wrong length");
        OtpErrors.messages.put(new Integer(72), "AIP missing, wrong length");
        OtpErrors.messages.put(new Integer(71), "ATC missing, wrong length, at max value");
        OtpErrors.messages.put(new Integer(73), "CID missing, wrong length");
        OtpErrors.messages.put(new Integer(74), "CMK missing, wrong length");
        OtpErrors.messages.put(new Integer(75), "IAD missing, wrong length");
        OtpErrors.messages.put(new Integer(76), "IAF missing, wrong length");
        OtpErrors.messages.put(new Integer(77), "IPB missing, wrong length, does not map to data");
        OtpErrors.messages.put(new Integer(78), "PAN missing, wrong length");
        OtpErrors.messages.put(new Integer(79), "PSN missing, wrong length");
        OtpErrors.messages.put(new Integer(20), "Unexpected network error");
        OtpErrors.messages.put(new Integer(21), "Connection timed out");
        OtpErrors.messages.put(new Integer(24), "Invalid callback");
        OtpErrors.messages.put(new Integer(22), "Error in data from Server");
        OtpErrors.messages.put(new Integer(23), "Invalid Activation Code");
    }

    /**
     * Looks up the message for the code. For example, createError(44) gives an exception with code
     * 44, the message "Account has expired" and no cause.
     */
    public static OtpException createError(int error) {
        return OtpErrors.createErrorWithMessage(error, getMessage(error));
    }

    /**
     * Uses the caller's text as is and skips the table; ProvisionAccountTask passes the server's
     * message with code 42 this way.
     */
    public static OtpException createErrorWithMessage(int error, String message) {
        return new OtpException(error, message, null);
    }

    /**
     * Keeps the table message but chains the underlying exception, as OtpManager does for encoding
     * failures (45) and unexpected exceptions (1).
     */
    public static OtpException createErrorWithCause(int error, Throwable cause) {
        return new OtpException(error, getMessage(error), cause);
    }

    private static String getMessage(int key) {
        Object obj = OtpErrors.messages.get(new Integer(key));
        // An unknown code such as 99 falls back to the same text as code 1 rather than returning
        // null.
        return obj == null ? "An internal error has occurred" : obj.toString();
    }
}

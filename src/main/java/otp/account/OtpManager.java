package otp.account;

import app.account.AccountStore;
import app.account.DeviceLockManager;
import app.account.KeySource;
import app.core.charset.TextEncoder;
import app.core.log.LogFacade;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * This class handles all things related to identity. i.e.
 * 1. Provisioning an Account
 * 2. Managing the locally stored info about an Account
 * 3. Generating the OTP information
 */
public abstract class OtpManager {
    /**
     * Both are created here and get their backing store and key source later, through setStore and
     * setDeviceLock.
     */
    AccountManager accountStorage;
    DeviceLockManager deviceLock;

    public OtpManager() {
        log("Constructing...");
        accountStorage = new AccountManager();
        deviceLock = new DeviceLockManager();
    }

    /**
     * Creates an OTP error
     *
     * @param error The OTP-specific error to be created
     *
     * @return A new OTP-specific exception object
     */
    static OtpException createError(int error) {
        return OtpErrors.createError(error);
    }

    private static void log(String message) {
        LogFacade.log("Lib - " + message);
    }

    /**
     * Creates a new OTP account instance from a given user ID, activation code, application-specific password and user
     * PIN, and persists the account details in the local database.
     *
     * @param cs          Activation code
     * @param userKey     User ID
     * @param passcode    User PIN
     * @param appPassword Application-specific password
     *
     * @return Return OtpAccount instance for the provisioned account
     */
    private OtpAccount provision(String cs, String userKey, char[] passcode, char[] appPassword) {
        log("Provisioning Account...");
        return (OtpAccount) this.execute(new ProvisionAccountTask(this, appPassword, userKey, cs, passcode));
    }

    /**
     * OtpException passes through unchanged, any other Exception becomes code 1 with the original
     * as cause, and other Throwables are rethrown as they are. sneakyThrow lets public methods
     * throw OtpException without declaring it.
     */
    private Object execute(OtpTask task) {
        try {
            try {
                return task.call();
            } catch(OtpException e) {
                throw e;
            } catch(Exception e) {
                throw OtpErrors.createErrorWithCause(1, e);
            }
        } catch(Throwable t) {
            throw OtpManager.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * An unsupported encoding is reported as code 45.
     */
    static byte[] toUtf8Bytes(char[] value) throws OtpException {
        try {
            return TextEncoder.getEncoder("UTF-8").encode(value);
        } catch(UnsupportedEncodingException e) {
            throw OtpErrors.createErrorWithCause(45, e);
        }
    }

    static boolean isNonEmpty(char[] value) {
        return value != null && value.length != 0;
    }

    /**
     * Whitespace-only strings count as blank.
     */
    static boolean isNotBlank(String value) {
        return value != null && value.trim().length() != 0;
    }

    /**
     * Deletes the OTP account
     *
     * @param accountID The unique identifier for the account to be deleted
     */
    public void deleteAccount(String accountID) throws OtpException {
        log("Deleting account..." + accountID);
        this.execute(new DeleteAccountTask(this, accountID));
    }

    /**
     * Generates an OTP for the account using the PIN entered by the user
     *
     * @param accountID Unique identifier of the OTP account
     * @param userPin   User PIN
     * @param values    Additional parameters for the OTP generation
     *
     * @return Return OTP string
     */
    public String generateOtp(String accountID, String userPin, Hashtable values) {
        log("Generating OTP for..." + accountID);
        ParamTable task = new GenerateOtpTask(this, accountID, userPin);
        // The caller's table is handed to the task, and the task stores its parameter table back
        // here after a successful OTP.
        task.params = values;
        return (String) this.execute(task);
    }

    /**
     * Creates a new OTP account instance from a given user ID, activation code, application-specific password and user
     * PIN, and persists the account details in the local database.
     *
     * @param cs          Activation code
     * @param userID      User ID
     * @param userPIN     User PIN, may be null
     * @param appPassword Application-specific password
     *
     * @return Return OtpAccount instance for the provisioned account
     */
    public OtpAccount provisionAccount(String cs, String userID, String userPIN, String appPassword) {
        // A null PIN or password stays null rather than becoming an empty array, and the
        // provisioning task treats null as "not given".
        char[] passcode = userPIN != null ? userPIN.toCharArray() : null;
        char[] password = appPassword != null ? appPassword.toCharArray() : null;
        return this.provision(cs, userID, passcode, password);
    }

    /**
     * Sets the device lock component.
     *
     * @param deviceLock Device-specific key source for device locking
     */
    public void setDeviceLock(KeySource deviceLock) {
        log("Setting device lock...");
        this.deviceLock.setKeySource(deviceLock);
    }

    /**
     * Sets the account storage component.
     *
     * @param store Device-specific account store
     */
    public void setStore(AccountStore store) {
        log("Setting store...");
        this.accountStorage.setStorage(store);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

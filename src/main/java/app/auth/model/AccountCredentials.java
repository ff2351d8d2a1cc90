/*
 * Holds the values needed to sign one account in on this device: account id, password, device
 * credential and the auto-enroll response. Setters fill them one at a time, and the static
 * isIncomplete checks them all together.
 */
package app.auth.model;

public class AccountCredentials {


    private String accountId;
    private String password;
    private String deviceCredential;
    private AutoEnrollResponse enrollResponse;


    /**
     * Returns true when any of the three strings is null or empty, or when the enroll response is
     * null. For example, an empty password alone makes the record incomplete. The argument itself
     * must be non-null, because its getters are called directly.
     */
    public static boolean isIncomplete(AccountCredentials credentials){
        return (credentials.getAccountId() == null  || credentials.getAccountId().equals("") ||
                credentials.getPassword() == null  || credentials.getPassword().equals("") ||
                credentials.getDeviceCredential() == null  || credentials.getDeviceCredential().equals("") ||
                credentials.getEnrollResponse() == null);
    }
    public String getAccountId() {
        return accountId;
    }

    public String getDeviceCredential() {
        return deviceCredential;
    }
    public String getPassword() {
        return password;
    }
    public AutoEnrollResponse getEnrollResponse() {
        return enrollResponse;
    }
    public void setEnrollResponse(AutoEnrollResponse enrollResponse) {
        this.enrollResponse = enrollResponse;
    }
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    public void setDeviceCredential(String deviceCredential) {
        this.deviceCredential = deviceCredential;
    }
    public void setPassword(String password) {
        this.password = password;
    }
}

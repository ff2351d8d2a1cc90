/*
 * Deletes a stored account by ID when run through the manager's execute; a null ID fails with code
 * 34, "Invalid account".
 */
package otp.account;

final class DeleteAccountTask extends OtpTask {
    private OtpManager manager;
    private String accountId;

    DeleteAccountTask(OtpManager manager, String accountId) {
        this.manager = manager;
        this.accountId = accountId;
    }

    @Override
    public final Object call() throws OtpException {
        if (this.accountId == null) {
            throw OtpManager.createError(34);
        } else {
            // Returns null because a deletion has no result.
            this.manager.accountStorage.deleteAccount(this.accountId);
            return null;
        }
    }
}

/*
 * Supplies the device key string that DeviceLockManager applies to stored keys.
 */
package app.account;

public interface KeySource
{
    String getKey();
}

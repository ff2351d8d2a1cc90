/*
 * Stores one account, runs the database helper's upgrade from version 1 to 2, and checks that the
 * saved account is still returned afterwards.
 */
package accounts.store;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseTest {

    @Test
    public void anUpgradeKeepsTheStoredAccounts() {
        Context context = RuntimeEnvironment.getApplication();
        AccountDatabase database = new AccountDatabase(context);
        AccountRecord record = new AccountRecord();
        record.setAccountId("a-1");
        record.setAccountType("TM");
        record.setDisplayName("Savings");
        assertTrue(database.saveAccount(record));
        // DatabaseHelper is an inner class, so it is created through the database instance.
        AccountDatabase.DatabaseHelper helper = database.new DatabaseHelper(context);
        // The upgrade is called directly on a writable database rather than being set off by a
        // version change.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals("Savings", database.getAccountSummaries().get(0).getDisplayName());
    }
}

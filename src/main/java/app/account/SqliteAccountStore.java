/*
 * Stores accounts in a SQLite table by wrapping each operation in an Action that runs
 * synchronously on the writable database opened in the constructor. The action classes read the
 * package-visible db field and the shared columns array. They rely on its order: index 0 is id and
 * index 1 is data.
 */
package app.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import otp.account.OtpAccount;

public class SqliteAccountStore implements AccountStore
{
    static final String[] columns = {"id", "data"};

    SQLiteDatabase db;
    private AccountDbHelper helper;

    public SqliteAccountStore(Context ctx)
    {
        helper = new AccountDbHelper(this, ctx);
        db = helper.getWritableDatabase();
    }

    private Object runAction(Action action)
    {
        return action.run();
    }

    @Override
    public void deleteAccount(String key) throws Exception
    {
        // Zero deleted rows means no account had that key, and that case becomes a checked
        // Exception.
        if (((Integer)runAction(new DeleteAccountAction(this, key))) == 0)
        {
            throw new Exception("Unable to find the specified account");
        }
    }

    @Override
    public void saveAccount(OtpAccount account)
    {
        runAction(new SaveAccountAction(this, account));
    }

    @Override
    public OtpAccount loadAccount(String key)
    {
        return (OtpAccount)runAction(new LoadAccountAction(this, key));
    }
}

/*
 * Creates an accounts table with a unique text id and a text data column. On any schema version
 * change it drops that table and recreates it empty, so stored rows are discarded.
 */
package app.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AccountDbHelper extends SQLiteOpenHelper
{
    public AccountDbHelper(SqliteAccountStore store, Context ctx)
    {
        super(ctx, "ArcotOTP", null, 5);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE accounts (id TEXT UNIQUE, data TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int prev, int curr)
    {
        db.execSQL("DROP TABLE IF EXISTS accounts");
        onCreate(db);
    }
}

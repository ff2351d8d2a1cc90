/*
 * Keeps OTP account records and per-method authentication settings in a local SQLite database with
 * two tables: CAACCOUNTS, keyed by account ID plus account type, and SAUSERAUTHMODALITIES, keyed
 * by method code. The constructor opens one writable handle through the nested helper, which
 * creates or migrates the schema. Every public query or write is wrapped in a DbTask and passed to
 * runTask, which runs it at once on the caller's thread. Account rows are turned into
 * AccountRecord objects by cursorToRecord, which also loads key data through the inherited
 * loadAccount. Most read queries leave out rows of type MASTER, which getMasterAccount and
 * hasMasterAccount look up on their own.
 */
package accounts.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.account.SqliteAccountStore;
import app.auth.model.AccountDetails;
import app.auth.model.AuthMethod;
import app.auth.model.AuthSettings;
import app.auth.model.Enablement;
import app.crypto.keystore.AliasStore;
import app.crypto.keystore.FingerprintSupport;
import app.error.StorageKeys;

import otp.account.OtpAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Portable representation of data store functions
 */
public class AccountDatabase extends SqliteAccountStore {

	/**
	 * Writable handle opened once in the constructor and shared by every task; nothing else
	 * assigns it.
	 */
	private SQLiteDatabase	database;
	private DatabaseHelper	dbHelper;

	public AccountDatabase(Context context) {
		super(context);
		dbHelper 	= new DatabaseHelper(context);
		// Opening the handle makes the helper run onCreate or onUpgrade as needed, so both tables
		// exist before any other method runs.
		database 	= dbHelper.getWritableDatabase();
	}

	/**
	 * Maps the cursor's current row to an AccountRecord; the caller must have moved the cursor
	 * onto a row, and the query must include every column read here, or getColumnIndexOrThrow
	 * throws. Each credential column doubles as a key alias: a non-null value is passed to the
	 * inherited loadAccount and the result is handed to the record.
	 */
	private AccountRecord cursorToRecord(Cursor	cursor) {
		String accountID = cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNTID"));
		String deviceKeyAlias = cursor.getString(cursor.getColumnIndexOrThrow("DEVICECREDENTIAL"));
		String userKeyAlias = cursor.getString(cursor.getColumnIndexOrThrow("USERCREDENTIAL"));
		AccountRecord acctRec = new AccountRecord();
		acctRec.setAccountId(accountID);
		acctRec.setAccountType(cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNTTYPE")));
		acctRec.setDeviceCredProfile(cursor.getString(cursor.getColumnIndexOrThrow("DEVICECREDPROFILE")));
		acctRec.setUserCredProfile(cursor.getString(cursor.getColumnIndexOrThrow("USERCREDPROFILE")));
		acctRec.setOrgName(cursor.getString(cursor.getColumnIndexOrThrow("ORGNAME")));
		acctRec.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAYNAME")));
		acctRec.setServerUrl(cursor.getString(cursor.getColumnIndexOrThrow("SERVERURL")));
		acctRec.setDeviceCredential(cursor.getString(cursor.getColumnIndexOrThrow("DEVICECREDENTIAL")));
		acctRec.setUserCredential(cursor.getString(cursor.getColumnIndexOrThrow("USERCREDENTIAL")));

		// A null credential column skips the key lookup, so a row with only one credential set
		// loads only that one.
		if(deviceKeyAlias != null) {
			OtpAccount acct = loadAccount(deviceKeyAlias);
			acctRec.setDeviceKeyInfo(acct);
		}

		if(userKeyAlias != null) {
			OtpAccount acct = loadAccount(userKeyAlias);
			acctRec.setUserKeyInfo(acct);
		}

		return acctRec;
	}

	/**
	 * Runs the task synchronously on the calling thread and returns its result unchanged; each
	 * caller casts it to the type its own task produces.
	 */
	private Object runTask(DbTask task) {
		return task.run();
	}

	/**
	 * Inserts the record when no row with the same account ID and type exists, otherwise
	 * overwrites every column of that row. Returns true when the insert yields a row ID or the
	 * update changes at least one row, and false otherwise, including when the update throws.
	 */
	public boolean saveAccount(final AccountRecord record) {
		return (Boolean) runTask(new DbTask() {
			@Override
			public Object run() {
				String accountId = record.getAccountId();

				ContentValues values = new ContentValues();

				values.put("ACCOUNTID", record.getAccountId());
				values.put("ACCOUNTTYPE", record.getAccountType());
				values.put("DEVICECREDPROFILE", record.getDeviceCredProfile());
				values.put("USERCREDPROFILE", record.getUserCredProfile());
				values.put("ORGNAME", record.getOrgName());
				values.put("DISPLAYNAME", record.getDisplayName());
				values.put("SERVERURL", record.getServerUrl());
				values.put("DEVICECREDENTIAL", record.getDeviceCredential());
				values.put("USERCREDENTIAL", record.getUserCredential());

				// Lookup uses both key columns, matching the composite primary key, so the same ID
				// stored under another type counts as a different account.
				AccountRecord account = getAccount(accountId, record.getAccountType());
				// Before saving the account we need to check if the account already exists in the database.
				// Save or Update operation depends on the availability of account in the database.
				if (account == null) {
					// SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
					// which is why only that value is checked.
					long result = database.insert("CAACCOUNTS", null,
							values);
					if (result != -1) {
						return Boolean.TRUE;
					}
				} else {
					int result = -1;
					try {
						result = database.update("CAACCOUNTS", values,
								"ACCOUNTID = ? AND ACCOUNTTYPE = ?",
								new String[] {record.getAccountId(), record.getAccountType()});
						if(result > 0) { return true; }
					} catch(Exception e) {
						//ignore nothing to update
					}
				}

				return Boolean.FALSE;
			}
		});
	}

	/**
	 * Throws when the inherited loadAccount returns null for the ID, so the superclass deletion
	 * runs only for an ID it can load.
	 */
	@Override
	public void deleteAccount(String accountId) throws Exception {
		if (loadAccount(accountId) == null) {
			throw new Exception("Unable to find the specified account");
		}
		super.deleteAccount(accountId);
	}

	/**
	 * Removes the one row matching both key columns; returns true only when a row was deleted, and
	 * false when none matched or the delete threw.
	 */
	public boolean deleteAccount(final String accountId,
			final String accountType) {
		return (Boolean) runTask(new DbTask() {
			@Override
			public Object run() {
				try {
					int result = database.delete("CAACCOUNTS",
							"ACCOUNTID = ? AND ACCOUNTTYPE = ?",
							new String[] {accountId, accountType});
					if(result > 0) return true;
				} catch(Exception e) {
					//ignore, nothing to delete
				}
				return Boolean.FALSE;
			}
		});
	}

	/**
	 * Empties the modality table; returns false only if the statement throws, so an already empty
	 * table still yields true.
	 */
	public boolean clearModalities() {
		return (Boolean) runTask(new DbTask() {
			@Override
			public Object run() {
				try {
					database.execSQL("delete from SAUSERAUTHMODALITIES");
				} catch(Exception e) {
					//ignore, nothing to clear
					return Boolean.FALSE;
				}
				return Boolean.TRUE;
			}
		});
	}
	/**
	 * Deletes the row for the method's code and returns true only when one was removed. The code
	 * is bound as text because selection arguments are strings; the column's integer affinity lets
	 * SQLite match it against the stored number.
	 */
	public boolean deleteModality(final AuthMethod method) {
		return (Boolean) runTask(new DbTask() {
			@Override
			public Object run() {
				try {
					int result = database.delete("SAUSERAUTHMODALITIES",
							"MODALITY = ?", new String[] {String.valueOf(method.getCode())});
					if(result > 0) return true;
				} catch(Exception e) {
					//ignore, nothing to delete
				}
				return Boolean.FALSE;
			}
		});
	}

	/**
	 * Groups non-MASTER account IDs by server URL; for example, rows (a, url1), (b, url1), (c,
	 * url2) give {url1: [a, b], url2: [c]}. Each list keeps the query's row order, and a null URL
	 * becomes a null key, which HashMap accepts.
	 */
	public HashMap<String, List<String>> getAccountIdsByServerUrl() {
		AccountRecord[] records = getNonMasterAccountRecords();

		HashMap<String, List<String>> map = new HashMap<String, List<String>>();

		for(AccountRecord record : records) {
			List<String> accountList = map.get(record.getServerUrl());
			if(accountList == null) {
				accountList = new ArrayList<String>();
				map.put(record.getServerUrl(), accountList);
			}
			accountList.add(record.getAccountId());
		}

		return map;
	}

	/**
	 * Stores the enablement for one method: inserts a row when none exists for its code, otherwise
	 * updates STATUS. Returns true on a successful insert, on an update of at least one row, or
	 * when the stored status already matches; false when the insert fails or the update path
	 * throws.
	 */
	public boolean saveModality(final AuthSettings authSettings) {
		return (Boolean) runTask(new DbTask() {
			@Override
			public Object run() {
				ContentValues values = new ContentValues();

				values.put("MODALITY", authSettings.getAuthMethod().getCode());
				values.put("STATUS", authSettings.getEnablement().getCode());

				// Before saving the modality we need to check if the modality already exists in the database.
				// Save or Update operation depends on the availability of modality in the database.
				Cursor cursor = database.query("SAUSERAUTHMODALITIES", StorageKeys.transactionKeys, "MODALITY = ?",
						new String[] {String.valueOf(authSettings.getAuthMethod().getCode())}, null, null, null);
				try {
					if (!cursor.moveToFirst()) {
						long result = database.insert("SAUSERAUTHMODALITIES", null,
								values);
						if (result != -1) {
							return Boolean.TRUE;
						}
					} else {
						int result = -1;
						try {
							int status = cursor.getInt(cursor.getColumnIndexOrThrow("STATUS"));
							// A status that already matches returns true without writing anything.
							if(status == authSettings.getEnablement().getCode()) return Boolean.TRUE;
							result = database.update("SAUSERAUTHMODALITIES", values,
									"MODALITY = ?",
									new String[] {String.valueOf(authSettings.getAuthMethod().getCode())});
							if(result > 0) {
								return Boolean.TRUE;
							}
						} catch(Exception e) {
							//ignore
						}
					}
				} finally {
					// Runs on every path, including the early returns inside the try, so the
					// cursor is always closed.
					cursor.close();
				}

				return Boolean.FALSE;
			}
		});
	}

	/**
	 * True when at least one row has type MASTER; only the ID column is fetched because existence
	 * is all that matters.
	 */
	public boolean hasMasterAccount() {
		return (Boolean) runTask(new DbTask() {
			@Override
			public Object run() {
				// Starts null so the finally block skips close when the query itself throws; the
				// other readers follow the same pattern.
				Cursor	cursor = null;
				try {
					cursor = database.query("CAACCOUNTS",
							new String[] {"ACCOUNTID"}, "ACCOUNTTYPE = ?",
							new String[] { "MASTER" }, null, null, null);

					if (!cursor.moveToFirst()) {
						return Boolean.FALSE;
					}

					return Boolean.TRUE;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}
        /**
         * Lists ID, type and display name for every non-MASTER account in query order; the list is
         * empty when there are none.
         */
        public ArrayList<AccountDetails> getAccountSummaries() {
		return (ArrayList<AccountDetails>) runTask(new DbTask() {
			@Override
			public Object run() {
				Cursor cursor = null;
				try {
					cursor = database.query("CAACCOUNTS",
							new String[] {"ACCOUNTID", "ACCOUNTTYPE", "DISPLAYNAME"}, "ACCOUNTTYPE != ?",
							new String[] { "MASTER" }, null, null, null);

					ArrayList<AccountDetails> retVal = new ArrayList<AccountDetails>(cursor.getCount());
					for(int i = 0; i < cursor.getCount(); ++i) {
						// The cursor starts before the first row, so moving next at the top of
						// pass i lands on row i; the loop runs exactly getCount times.
						cursor.moveToNext();
						retVal.add(
								new AccountDetails(
										cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNTID")),
										cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNTTYPE")),
										cursor.getString(cursor.getColumnIndexOrThrow("DISPLAYNAME"))));
					}

					return retVal;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}
	/**
	 * Display names of non-MASTER accounts, one per row, so duplicate and null names pass through
	 * unchanged.
	 */
	public ArrayList<String> getDisplayNames() {
		return (ArrayList<String>) runTask(new DbTask() {
			@Override
			public Object run() {
				Cursor cursor = null;
				try {
					cursor = database.query("CAACCOUNTS",
							new String[] {"DISPLAYNAME"}, "ACCOUNTTYPE != ?",
							new String[] { "MASTER" }, null, null, null);

					ArrayList<String> retVal = new ArrayList<String>(cursor.getCount());
					for(int i = 0; i < cursor.getCount(); ++i) {
						cursor.moveToNext();
						retVal.add(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAYNAME")));
					}

					return retVal;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * Reads every modality row and turns both integer codes back into enum values through
	 * fromCode; no ordering is requested, so the order is whatever SQLite returns.
	 */
	public ArrayList<AuthSettings> getModalities() {
		return (ArrayList<AuthSettings>) runTask(new DbTask() {
			@Override
			public Object run() {
				Cursor cursor = null;
				try {
					cursor = database.query("SAUSERAUTHMODALITIES", StorageKeys.transactionKeys, null, null, null, null, null);

					ArrayList<AuthSettings> retVal = new ArrayList<AuthSettings>(cursor.getCount());
					for(int i = 0; i < cursor.getCount(); ++i) {
						cursor.moveToNext();
						AuthSettings settings = new AuthSettings(
								AuthMethod.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("MODALITY"))),
								Enablement.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("STATUS"))));
						retVal.add(settings);
					}

					return retVal;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * Returns each distinct server URL across all accounts, MASTER included, since no selection is
	 * given. Both the distinct flag and the grouping on SERVERURL collapse repeats, so three
	 * accounts on two URLs yield a two-element array.
	 */
	public String[] getServerUrls() {
		return (String[]) runTask(new DbTask() {
			@Override
			public Object run() {
				Cursor cursor = null;
				try {
					cursor = database.query(true, "CAACCOUNTS", new String[] {"SERVERURL"},
							null, null, "SERVERURL", null, null, null);
					String[] retVal = new String[cursor.getCount()];
					for(int i = 0; i < cursor.getCount(); ++i) {
						cursor.moveToNext();
						retVal[i] = cursor.getString(cursor.getColumnIndexOrThrow("SERVERURL"));
					}
					return retVal;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * Every row except type MASTER, each fully mapped by cursorToRecord including its key lookups;
	 * same result as getAccountRecords(false).
	 */
	public AccountRecord[] getNonMasterAccountRecords() {
		return (AccountRecord[]) runTask(new DbTask() {
			@Override
			public Object run() {
				Cursor cursor = null;
				try {
					cursor = database.query("CAACCOUNTS", StorageKeys.accountKeys, "ACCOUNTTYPE != ?", new String[] { "MASTER" }, null, null, null);
					AccountRecord[] retVal = new AccountRecord[cursor.getCount()];
					for(int i = 0; i < cursor.getCount(); ++i) {
						cursor.moveToNext();
						retVal[i] = cursorToRecord(cursor);
					}
					return retVal;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * includeMaster picks between the unfiltered query and the one that excludes type MASTER;
	 * either way the array is empty when nothing matches.
	 */
	public AccountRecord[] getAccountRecords(final boolean includeMaster) {
		return (AccountRecord[]) runTask(new DbTask() {
			@Override
			public Object run() {
				Cursor cursor = null;
				try {
					if(includeMaster) {
						cursor = database.query("CAACCOUNTS", StorageKeys.accountKeys, null, null, null, null, null);
					} else {
						cursor = database.query("CAACCOUNTS", StorageKeys.accountKeys, "ACCOUNTTYPE != ?", new String[] { "MASTER" }, null, null, null);
					}
					AccountRecord[] retVal = new AccountRecord[cursor.getCount()];
					for(int i = 0; i < cursor.getCount(); ++i) {
						cursor.moveToNext();
						retVal[i] = cursorToRecord(cursor);
					}
					return retVal;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * Returns the stored settings for one method, or null when the table has no row for its code;
	 * the primary key on MODALITY means at most one row can match.
	 */
	public AuthSettings getModalityStatus(final AuthMethod method) {
		return (AuthSettings) runTask(new DbTask() {
			@Override
			public Object run() {
				AuthSettings settings = null;
				Cursor cursor = null;
				try {
					cursor = database.query("SAUSERAUTHMODALITIES", new String[] { "MODALITY", "STATUS"},
							"MODALITY = ?", new String[] { String.valueOf(method.getCode())}, null, null, null);
					if(cursor.moveToFirst()){
						settings = new AuthSettings(
								AuthMethod.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("MODALITY"))),
								Enablement.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("STATUS"))));
					}
					return settings;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * Lists the methods whose STATUS equals the enabled code, in row order, while passing each
	 * biometric row through the fingerprint check below.
	 */
	public ArrayList<AuthMethod> getEnabledModalities(final Context context) {
		return (ArrayList<AuthMethod>) runTask(new DbTask() {
			@Override
			public Object run() {
				Cursor cursor = null;
				try {
					cursor = database.query("SAUSERAUTHMODALITIES", new String[] { "MODALITY"},
							"STATUS = ?", new String[] { String.valueOf(Enablement.ENABLED.getCode())}, null, null, null);
					ArrayList<AuthMethod> retVal = new ArrayList<AuthMethod>(cursor.getCount());
					for(int i = 0; i < cursor.getCount(); ++i) {
						cursor.moveToNext();
						AuthMethod method = AuthMethod.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("MODALITY")));
						//biometric auth without an enrolled fingerprint is removed
						//and the stored aliases are cleared instead of being returned
						if(method == AuthMethod.BIOMETRIC_AUTH && !FingerprintSupport.isFingerprintEnrolled(context)) {
							// deleteModality runs through runTask on the same thread and handle
							// while this cursor is still open; the aliases are cleared only when
							// it reports a removed row.
							if(deleteModality(method)) {
								AliasStore.clearAliases(context);
							}
						}else{
							retVal.add(method);
						}
					}
					return retVal;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * Returns the first row of type MASTER mapped by cursorToRecord, or null when none exists; any
	 * further MASTER rows are ignored.
	 */
	public AccountRecord getMasterAccount() {
		return (AccountRecord) runTask(new DbTask() {
			@Override
			public Object run() {
				AccountRecord record = null;
				Cursor cursor = null;
				try {
					cursor = database.query("CAACCOUNTS", StorageKeys.accountKeys,
							"ACCOUNTTYPE = ?",
							new String[] { "MASTER" },
							null, null, null);
					if(cursor.moveToFirst()) {
						record = cursorToRecord(cursor);
					}
					return record;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * Looks up one account by its full composite key and returns null when it is absent;
	 * saveAccount relies on that null to choose insert over update.
	 */
	public AccountRecord getAccount(final String accountID,
			final String accountType) {
		return (AccountRecord) runTask(new DbTask() {
			@Override
			public Object run() {
				AccountRecord record = null;
				Cursor cursor = null;
				try {
					cursor = database.query("CAACCOUNTS",
							StorageKeys.accountKeys,
							"ACCOUNTID = ? AND ACCOUNTTYPE = ?",
							new String[] {accountID, accountType}, null, null, null);
					if(cursor.moveToFirst()) {
						record = cursorToRecord(cursor);
					}
					return record;
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * Fetches only SERVERURL for the keyed account; a null result means either no such row or a
	 * row whose URL is null.
	 */
	public String getServerUrlForAccount(final String accountId,
			final String accountType) {
		return (String) runTask(new DbTask() {
	         @Override
	         public Object run() {
	        	 String serverUrl = null;
	     		Cursor cursor = null;
	     		try {
	     			cursor = database.query("CAACCOUNTS",
	     					new String[] {"SERVERURL"},
	     					"ACCOUNTID = ? AND ACCOUNTTYPE = ?",
	     					new String[] {accountId, accountType}, null, null, null);
	     			if (cursor.moveToFirst()) {
	     				serverUrl = cursor.getString(cursor.getColumnIndexOrThrow("SERVERURL"));
	     			}
	     			return serverUrl;
	     		} finally {
	     			if(cursor != null) {
	     				cursor.close();
	     			}
	     		}
	         }
	      });
	}

	/*
	 * Convenience class used to handle onCreate and onUpgrade functions for
	 * creating the database.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Constructor for <code>DatabaseHelper</code> class
		 *
		 * @param context
		 *            - The context of related activity
		 */
		public DatabaseHelper(Context context) {
			// Version 1: SQLiteOpenHelper calls onUpgrade only when this number is higher than the
			// version stored on the device, so raising it is what triggers the migration below.
			super(context, "Mobile3DS", null,
					1);
		}

		/**
		 * Creates both tables; IF NOT EXISTS lets onUpgrade call this again without failing on
		 * tables that already exist. Accounts are keyed by ID plus type, and each modality code
		 * holds a single row.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String query = "create table if not exists CAACCOUNTS (ACCOUNTID VARCHAR(100),"
					+ "ACCOUNTTYPE VARCHAR(20),DEVICECREDPROFILE VARCHAR(100),USERCREDPROFILE VARCHAR(100),"
					+ "ORGNAME VARCHAR(50),SERVERURL VARCHAR(255),DISPLAYNAME VARCHAR(50),"
					+ "DEVICECREDENTIAL VARCHAR(512),USERCREDENTIAL VARCHAR(512),PRIMARY KEY("
					+ "ACCOUNTID,ACCOUNTTYPE))";
			db.execSQL(query);
			String query1 = "CREATE TABLE IF NOT EXISTS SAUSERAUTHMODALITIES ("
					+ "MODALITY INT(1),STATUS INT(1),PRIMARY KEY(MODALITY))";

			db.execSQL(query1);

		}

		/**
		 * Rebuilds CAACCOUNTS by copying all rows into TEMP, dropping and recreating the table,
		 * and copying the rows back. INSERT with SELECT * pairs columns by position, so both
		 * definitions must list the columns in the same order.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String query = "create table if not exists TEMP ("
					+ "ACCOUNTID VARCHAR(100),"
					+ "ACCOUNTTYPE VARCHAR(20),"
					+ "DEVICECREDPROFILE VARCHAR(100),"
					+ "USERCREDPROFILE VARCHAR(100),"
					+ "ORGNAME VARCHAR(50),SERVERURL"
					+ " VARCHAR(255),DISPLAYNAME"
					+ " VARCHAR(50),DEVICECREDENTIAL"
					+ " VARCHAR(512),USERCREDENTIAL"
					+ " VARCHAR(512),PRIMARY KEY(ACCOUNTID"
					+ ",ACCOUNTTYPE))";

			db.execSQL(query);
			db.execSQL("INSERT INTO TEMP SELECT * FROM  "
					+ "CAACCOUNTS");
			db.execSQL("drop table CAACCOUNTS");
			query = "create table if not exists "
					+ "CAACCOUNTS ("
					+ "ACCOUNTID VARCHAR(100),"
					+ "ACCOUNTTYPE VARCHAR(20),"
					+ "DEVICECREDPROFILE VARCHAR(100),"
					+ "USERCREDPROFILE VARCHAR(100),"
					+ "ORGNAME VARCHAR(50),SERVERURL"
					+ " VARCHAR(255),DISPLAYNAME"
					+ " VARCHAR(50),DEVICECREDENTIAL"
					+ " VARCHAR(512),USERCREDENTIAL"
					+ " VARCHAR(512),PRIMARY KEY(ACCOUNTID"
					+ ",ACCOUNTTYPE))";
			db.execSQL(query);
			db.execSQL("INSERT INTO  CAACCOUNTS"
					+ "  SELECT * FROM TEMP");
			db.execSQL("drop table TEMP");
			// Creates SAUSERAUTHMODALITIES if it is missing; the recreated CAACCOUNTS is skipped
			// by IF NOT EXISTS.
			this.onCreate(db);
		}

	}
}

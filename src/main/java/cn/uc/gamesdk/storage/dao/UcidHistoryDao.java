/*
 * Keeps the UC account login history in the ucid_history table of the SDK database. toValues turns
 * a LoginRecord into columns for both insert and update, and queryAll turns rows back into
 * records, newest login first. update and deleteHistory find rows by account with letter case
 * ignored, so "Alice" and "alice" reach the same row. insert adds a row whatever accounts are
 * already stored; only update changes an existing one.
 */
package cn.uc.gamesdk.storage.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.uc.gamesdk.data.LoginRecord;
import cn.uc.gamesdk.storage.DbSchema.UcidHistoryTable;
import cn.uc.gamesdk.storage.GameSdkDatabase;

import java.util.ArrayList;

/**
 * UC account login history (table ucid_history); accounts match ignoring case
 */
public class UcidHistoryDao extends GameSdkDatabase {
	/**
	 * Shared by update and deleteHistory. NOCASE makes SQLite compare ASCII letters without case.
	 */
	private static final String BY_ACCOUNT = "account=? COLLATE NOCASE";

	public UcidHistoryDao(Context context) {
		super(context);
	}

	/** All records, the last login first */
	public ArrayList<LoginRecord> queryAll() {
		ArrayList<LoginRecord> list = new ArrayList<LoginRecord>();
		// Ordering by last_login_time DESC puts the most recent login at index 0.
		Cursor c = getDatabase().query(UcidHistoryTable.tableName, null, null, null, null, null, "last_login_time DESC");
		try {
			while (c.moveToNext()) {
				LoginRecord r = new LoginRecord();
				r.setAccount(c.getString(c.getColumnIndex("account")));
				String password = c.getString(c.getColumnIndex("password"));
				// A null password column becomes "", so callers always get a string for the
				// password.
				r.setPassword(password == null ? "" : password);
				r.setLastLoginTime(c.getLong(c.getColumnIndex("last_login_time")));
				// Read back as true only for 1, matching the 1 or 0 that toValues writes.
				r.setRandomPassword(c.getInt(c.getColumnIndex("is_random_password")) == 1);
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public ArrayList<LoginRecord> getAllHistory() {
		return queryAll();
	}

	public boolean insert(LoginRecord history) {
		return insert(toValues(history), UcidHistoryTable.tableName);
	}

	public boolean save(LoginRecord history) {
		return insert(history);
	}

	/** Updates the record of the same account */
	public int update(LoginRecord history) {
		// Returns the number of rows changed. 0 means no stored account matched, and nothing is
		// inserted in that case.
		return getDatabase().update(UcidHistoryTable.tableName, toValues(history), BY_ACCOUNT, new String[] { history.getAccount() });
	}

	public int deleteHistory(LoginRecord history) {
		// Returns the number of rows removed, 0 when no account matched ignoring case.
		return getDatabase().delete(UcidHistoryTable.tableName, BY_ACCOUNT, new String[] { history.getAccount() });
	}

	private static ContentValues toValues(LoginRecord history) {
		ContentValues values = new ContentValues();
		values.put("account", history.getAccount());
		values.put("password", history.getPassword());
		values.put("last_login_time", history.getLastLoginTime());
		// The boolean is stored as 1 or 0 because SQLite has no boolean column type.
		values.put("is_random_password", history.isRandomPassword() ? 1 : 0);
		return values;
	}
}

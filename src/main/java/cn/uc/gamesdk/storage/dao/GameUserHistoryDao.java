/*
 * Keeps the game's own account login records in table gameuser_history. Update and delete match
 * rows by account name. queryAll maps rows to AccountRecord, newest login first, and getAllHistory
 * returns the same list. insert goes through the inherited insert(values, table), which logs and
 * returns false when the row is not added.
 */
package cn.uc.gamesdk.storage.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.uc.gamesdk.data.AccountRecord;
import cn.uc.gamesdk.storage.DbSchema.GameUserHistoryTable;
import cn.uc.gamesdk.storage.GamePrivateDatabase;

import java.util.ArrayList;

/**
 * The game's own account login history (table gameuser_history)
 */
public class GameUserHistoryDao extends GamePrivateDatabase {
	/**
	 * Shared by update and deleteHistory; every row holding that account is affected, not just
	 * one.
	 */
	private static final String BY_ACCOUNT = "account=?";

	public GameUserHistoryDao(Context context) {
		super(context);
	}

	/** All records, the last login first */
	public ArrayList<AccountRecord> queryAll() {
		ArrayList<AccountRecord> list = new ArrayList<AccountRecord>();
		Cursor c = getDatabase().query(GameUserHistoryTable.tableName, null, null, null, null, null, "last_login_time DESC");
		try {
			while (c.moveToNext()) {
				AccountRecord r = new AccountRecord();
				r.setAccount(c.getString(c.getColumnIndex("account")));
				String password = c.getString(c.getColumnIndex("password"));
				// A null password is handed back as "", so callers never receive null here.
				r.setPassword(password == null ? "" : password);
				r.setLastLoginTime(c.getLong(c.getColumnIndex("last_login_time")));
				r.setBindedUcid(c.getString(c.getColumnIndex("binded_ucid")));
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public ArrayList<AccountRecord> getAllHistory() {
		return queryAll();
	}

	public boolean insert(AccountRecord history) {
		return insert(toValues(history), GameUserHistoryTable.tableName);
	}

	/** Updates the record of the same account */
	public int update(AccountRecord history) {
		// Returns the number of rows changed; 0 means no stored row has that account.
		return getDatabase().update(GameUserHistoryTable.tableName, toValues(history), BY_ACCOUNT, new String[] { history.getAccount() });
	}

	public int deleteHistory(AccountRecord history) {
		return getDatabase().delete(GameUserHistoryTable.tableName, BY_ACCOUNT, new String[] { history.getAccount() });
	}

	/**
	 * All four columns are written on every update, so a null field in the record overwrites the
	 * stored value.
	 */
	private static ContentValues toValues(AccountRecord history) {
		ContentValues values = new ContentValues();
		values.put("account", history.getAccount());
		values.put("password", history.getPassword());
		values.put("last_login_time", history.getLastLoginTime());
		values.put("binded_ucid", history.getBindedUcid());
		return values;
	}
}

package cn.uc.gamesdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.uc.gamesdk.log.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the SDK databases: opens (and creates/upgrades) the database file of a subclass.
 * The file lies on external storage when it is writable, else in the app's own storage.
 */
public class DbHelper {
	private final String dbName;
	private final String dbPath;

	public DbHelper(Context context, String dbName, ArrayList<TableSpec> tables, int dbVersion,
			String dbFileName, String dbDir, byte[] key) {
		this(context, dbName, tables, dbVersion, dbFileName, dbDir, key, false);
	}

	/** key: not used, both databases pass an empty one */
	public DbHelper(Context context, String dbName, ArrayList<TableSpec> tables, int dbVersion,
			String dbFileName, String dbDir, byte[] key, boolean debugEnabled) {
		this.dbName = dbName;
		this.dbPath = getDbPath(context, dbFileName, dbDir);
		if (debugEnabled)
			Logger.debug(dbName, "DbHelper", "DB Path:" + dbPath);
		// The class-wide lock keeps two helpers from creating or upgrading at once.
		synchronized (DbHelper.class) {
			SQLiteDatabase db = getDatabase();
			int oldVersion = db.getVersion();
			// Version 0 is a new file and its tables are only created. On an upgrade every table
			// is dropped and the fitting ones recreated, so stored rows are lost. A lower
			// dbVersion changes nothing.
			if (oldVersion == 0 || oldVersion < dbVersion) {
				// One transaction: a failing statement rolls back and leaves the version as it
				// was, so the next open tries again.
				db.beginTransaction();
				try {
					for (TableSpec t : tables) {
						// Tables that no longer fit are dropped too. A drop statement that fails
						// on a missing table aborts the whole upgrade.
						if (oldVersion != 0)
							db.execSQL(t.dropSql);
						if (t.fits(dbVersion))
							db.execSQL(t.createSql);
					}
					db.setVersion(dbVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/* Same choice as DbManager: external storage when writable, else the app's own storage */
	private static String getDbPath(Context context, String dbFileName, String dbDir) {
		File sdcard = Environment.getExternalStorageDirectory();
		// dbDir is appended to the external path as it stands; e.g. "/x" gives a folder x under
		// external storage.
		if (sdcard != null && sdcard.canWrite()) {
			File dir = new File(sdcard.getAbsolutePath() + dbDir);
			// A directory that cannot be made falls back to the app's own storage.
			if (dir.exists() || dir.mkdirs())
				return new File(dir, dbFileName).getAbsolutePath();
		}
		File file = context.getDatabasePath(dbFileName);
		file.getParentFile().mkdirs();
		return file.getAbsolutePath();
	}

	/** The read-write database (cached per file) */
	public SQLiteDatabase getDatabase() {
		return SqliteDbCache.getReadWriteDb(dbPath);
	}

	public boolean insert(ContentValues values, String table) {
		long rowId = getDatabase().insert(table, null, values);
		if (rowId == -1)
			Logger.error(dbName, "insert", "DB operation problem", table);
		return rowId != -1;
	}

	public int update(ContentValues values, String where, String table) {
		// No arguments are bound, so where must hold no ? placeholders.
		return getDatabase().update(table, values, where, null);
	}
}

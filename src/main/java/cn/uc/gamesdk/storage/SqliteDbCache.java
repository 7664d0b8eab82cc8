package cn.uc.gamesdk.storage;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Factory and cache methods for database
 * 
 */
public class SqliteDbCache {
	/**
	 * Handles are keyed by the exact path string, so two spellings of one file get two separate
	 * handles.
	 */
	private static final HashMap<String, SQLiteDatabase> readOnlyDbCache = new HashMap<String, SQLiteDatabase>(2);
	private static final HashMap<String, SQLiteDatabase> readWriteDbCache = new HashMap<String, SQLiteDatabase>(2);
	/**
	 * Get a database from the read-only cache for the given db file;
	 * it is opened read-only and created if missing
	 * @param dbFile Path of the database file 
	 * @return the cached database for the given db file
	 */
	public synchronized static SQLiteDatabase getReadOnlyDb(String dbFile) {
		SQLiteDatabase db;
		// The class lock makes lookup and insert one step, so concurrent callers for one path
		// share a single handle.
		if (readOnlyDbCache.containsKey(dbFile))
			db = readOnlyDbCache.get(dbFile);
		else {
			db = SQLiteDatabase.openDatabase(dbFile, null, 
					SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.CREATE_IF_NECESSARY);
			readOnlyDbCache.put(dbFile, db);
		}
		return db;
	}
	
	/**
	 * Get a database from the read-write cache for the given db file;
	 * it is opened read-write and created if missing
	 * @param dbFile Path of the database file 
	 * @return the cached database for the given db file
	 */
	public synchronized static SQLiteDatabase getReadWriteDb(String dbFile) {
		SQLiteDatabase db;
		if (readWriteDbCache.containsKey(dbFile))
			db = readWriteDbCache.get(dbFile);
		else {
			db = SQLiteDatabase.openDatabase(dbFile, null, 
					SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY);
			readWriteDbCache.put(dbFile, db);
		}
		return db;
	}
	
	/**
	 * Close a database
	 * @param db The database  
	 */
	public static void closeDb(SQLiteDatabase db) {
		// Does nothing for null or for a database that is already closed.
		if (db != null && db.isOpen())
			db.close();
	}
	
	public static synchronized void closeAll(SQLiteDatabase db) {
		closeCache(readOnlyDbCache);
		closeCache(readWriteDbCache);
	}
	
	private static void closeCache(HashMap<String, SQLiteDatabase> dbCache) {
		if (dbCache != null) {
			Iterator<String> keyIter = dbCache.keySet().iterator();
			while(keyIter.hasNext()) {
				SQLiteDatabase db = dbCache.get(keyIter.next());
				if (db != null)
					db.close();
			}
			// Runs only under the class lock taken by closeAll; after clearing, the next get call
			// opens a new handle.
			dbCache.clear();
		}
	}
}

/*
 * Opens the shared SDK SQLite database, version 1, holding the UC account login history and CMCC
 * authentication tables; its directory has no game id, and it uses the DbHelper constructor
 * without a debug flag.
 */
package cn.uc.gamesdk.storage;

import android.content.Context;

import java.util.ArrayList;

/**
 * Table definitions for sqlite database implementation 
 * 
 */
public class GameSdkDatabase extends DbHelper {
	private static final String dbName = "GameSdkDb";
	
	private static final String dbDir = "/ucgamesdk/db";
	private static final String dbFileName = "ucgame_sdk.db";
	private static final int dbVersion = 1;
	/**
	 * Read when the constructor runs, so assign it before creating an instance.
	 */
	public static byte[] key = new byte[0];
	
	private static final ArrayList<TableSpec> tables = new ArrayList<TableSpec>();
	static {
		tables.add(new TableSpec(DbSchema.UcidHistoryTable.createSql,
				DbSchema.UcidHistoryTable.dropSql,
				DbSchema.UcidHistoryTable.minVersion,
				DbSchema.UcidHistoryTable.maxVersion));
		tables.add(new TableSpec(DbSchema.CmccAuthInfoTable.createSql,
			    DbSchema.CmccAuthInfoTable.dropSql,
			    DbSchema.CmccAuthInfoTable.minVersion,
			    DbSchema.CmccAuthInfoTable.maxVersion));
	}

	public GameSdkDatabase(Context context) {
		super(context, dbName, tables, dbVersion, dbFileName, dbDir, key);
	}
	

}

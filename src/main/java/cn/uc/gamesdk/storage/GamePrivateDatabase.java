/*
 * Opens the per-game private SQLite database holding the REX project, node, file and node-task
 * tables and the game user history. The static block fills the table list once at class load, and
 * each constructor call hands it to DbHelper.
 */
package cn.uc.gamesdk.storage;

import android.content.Context;

import cn.uc.gamesdk.common.GlobalState;

import java.io.File;
import java.util.ArrayList;

public class GamePrivateDatabase extends DbHelper{
	private static final String dbName = "GamePrivateDb";
	private static final boolean debugEnabled = false;
	
	/**
	 * The constructor appends the game id and a separator, so game 123 gets /ucgamesdk/db/123/ and
	 * each game has its own file.
	 */
	private static final String dbDir = "/ucgamesdk/db/";
	private static final String dbFileName = "ucgame_private.db";
	private static final int dbVersion = 2;
	/**
	 * The constructor passes whatever array this field refers to at that moment, so assign it
	 * before creating an instance.
	 */
	public static byte[] key = new byte[0];
	
	private static final ArrayList<TableSpec> tables = new ArrayList<TableSpec>();
	static {
		tables.add(new TableSpec(DbSchema.RexNodeTaskTable.createSql,
				DbSchema.RexNodeTaskTable.dropSql,
				DbSchema.RexNodeTaskTable.minVersion,
				DbSchema.RexNodeTaskTable.maxVersion));
		tables.add(new TableSpec(DbSchema.RexFileTable.createSql,
				DbSchema.RexFileTable.dropSql,
				DbSchema.RexFileTable.minVersion,
				DbSchema.RexFileTable.maxVersion));
		tables.add(new TableSpec(DbSchema.RexNodeTable.createSql,
				DbSchema.RexNodeTable.dropSql,
				DbSchema.RexNodeTable.minVersion,
				DbSchema.RexNodeTable.maxVersion));
		tables.add(new TableSpec(DbSchema.RexProjTable.createSql,
				DbSchema.RexProjTable.dropSql,
				DbSchema.RexProjTable.minVersion,
				DbSchema.RexProjTable.maxVersion));
		tables.add(new TableSpec(DbSchema.GameUserHistoryTable.createSql,
                DbSchema.GameUserHistoryTable.dropSql,
                DbSchema.GameUserHistoryTable.minVersion,
                DbSchema.GameUserHistoryTable.maxVersion)); //游戏用户历史表
	}

	public GamePrivateDatabase(Context context) {
		// GlobalState.gameParams must be set before this runs, or building the path throws
		// NullPointerException.
		super(context, dbName, tables, dbVersion, dbFileName, dbDir + GlobalState.gameParams.getGameId() + File.separator, key, debugEnabled);
	}
	

}

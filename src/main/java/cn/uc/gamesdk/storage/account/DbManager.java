/*
 * Opens the SQLite database for one table, either in the app's private database directory through
 * a shared SQLiteOpenHelper or as a file on external storage reached through SqliteDbCache. The
 * constructor stores its arguments and then runs init. init picks the path and records whether the
 * external file is in use. For that file it creates the table when the file's version is 0, or
 * drops and rebuilds the table when the version is below the configured one. Subclasses then call
 * getWritableDb or getReadableDb, which use the external file only when it was both requested and
 * chosen, and otherwise use the helper.
 */
package cn.uc.gamesdk.storage.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.storage.SqliteDbCache;

import java.io.File;
import java.util.HashMap;

/**
 * 最简单的SQLite操作类 本类提供的生成数据库文件及数据库表初始化SQL脚本
 * */
public class DbManager{

    private final static String EMPTY = "";
    /**
     * Helpers are cached per path for the whole process. OpenHelper is an inner class, so a cached
     * helper keeps the version, create SQL and table name of the manager that first made it.
     */
    private final static HashMap<String, OpenHelper> openHelpers = new HashMap<String, OpenHelper>(2);

    protected Context context;

    private OpenHelper helper;

    /**
     * Assigned only on the external path and used by init for the version check. Later reads and
     * writes fetch the database again from SqliteDbCache.
     */
    private SQLiteDatabase database;

    /** 数据库文件名称 **/
    private String dbName;

    /** 数据库文件路径 **/
    private String dbPath;

    /** 数据库存放路径 **/
    private String sdPath;

    /** 数据库版本号 **/
    private int dbVersion;

    /** 是否实用SD卡作为存储途径 **/
    private boolean usingSdStorage;

    /** 实际是否使用SD卡上的数据库文件 **/
    private boolean usingSdDb;

    /** 表名 **/
    protected String tableName;

    /** 建表SQL脚本 **/
    private String createSql;

    protected String tag;

    /** 删除表SQL脚本 **/
    private String dropSql;

    /**
     * 唯一的构造函数,Context是程序的上下文
     * 
     * @param tag 
     * 需要打印的日志Tag
     * @param sdPath 
     * 数据库文件存放位置
     * @param dbName 
     * 数据库名称(包括后缀名)
     * @param dbVersion
     * 数据库版本
     * @param tableUserName 
     * 表名
     * @param dbSql
     * 创建表SQL脚本
     * @param ctx
     * 上下文
     * @param usingSDStorage
     * 是否使用指定放置位置,如果false,使用系统默认位置
     * @param dropSql
     * 删除表SQL脚本
     * */
    public DbManager(String tag, String sdPath, String dbName, int dbVersion, String tableUserName, String dbSql,
            Context ctx, boolean usingSDStorage,String dropSql) {
        super();
        this.tag = tag;
        this.sdPath = sdPath;
        this.dbName = dbName;
        this.dbVersion = dbVersion;
        this.tableName = tableUserName;
        this.createSql = dbSql;
        this.context = ctx;
        this.usingSdStorage = usingSDStorage;
        this.dropSql = dropSql;
        // init must run last, after every field it reads (paths, version, SQL, context) has been
        // assigned.
        this.init();
    }

    





    /**
     * 创建表
     * */
    private void createTable() {
        database.execSQL(createSql);
        // Stamping the version makes the next init see a non-zero version, so it skips creation.
        database.setVersion(dbVersion);
    }
    
    /**
     * Drops by table name instead of running dropSql, then rebuilds with the create script, so all
     * existing rows are lost.
     */
    private void recreateTable(){
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
        createTable();
    }
    
    
	/**
	 * Returns the cached helper for dbPath, or creates one and caches it. A cached helper is never
	 * replaced, so it keeps the context of its first caller.
	 */
	public OpenHelper getOpenHelper(Context context, String dbPath) {
		OpenHelper openHelper;
		if (openHelpers.containsKey(dbPath)) {
			openHelper = openHelpers.get(dbPath);
		} else {
			openHelper = new OpenHelper(context, dbPath);
			openHelpers.put(dbPath, openHelper);
		}
		return openHelper;
	}

    
    private void init(){
    	
		// 如果没有SD卡，或者无法写入SD卡。无论用户是否选择使用SD卡为数据库存储路径，都需要强制把使用路径设为data目录下的数据库。
		this.dbPath = dbName;
		File sdcard = Environment.getExternalStorageDirectory();
		// Without writable external storage the bare file name is used, whatever usingSdStorage
		// says.
		if (sdcard == null || !sdcard.canWrite()) {
			this.dbPath = dbName;
		}else if (!usingSdStorage){
			this.dbPath = dbName;
		}else{
			// sdPath is appended straight onto the storage root, so it must carry its own leading
			// separator. For example, root /storage/x and sdPath /a/b give the directory
			// /storage/x/a/b.
			File sdFile = new File(sdcard.getAbsolutePath() + sdPath);
			boolean dirCreated = true;
			if (!sdFile.exists())// 当SDK路径不存在时创建路径
				dirCreated = sdFile.mkdirs();

			// On mkdirs failure the bare name is kept, and that sends init down the helper branch
			// below.
			if (dirCreated) { // 如果SDK路径创建失败，则不使用SD Card
				dbPath = sdcard.getAbsolutePath() + sdPath + "/" + dbName; // 修正数据库根路径
			} else {
				dbPath = dbName;
			}
		
		}
        Logger.debug(EMPTY, "checkSDCfg","DB Path:" + this.dbPath);
        // A bare name means the private-directory case. Any external path is longer than the bare
        // name, so this case-insensitive compare chooses between the helper and the external file.
        if (this.dbPath.equalsIgnoreCase(dbName.toLowerCase())){//如果dbpath使用了默认db模式
			this.helper = getOpenHelper(context, this.dbPath);
			this.usingSdDb = false;
		}else {
			// 查询SDCARD上的Version，在本路径下的数据库不存在情况或者数据库版本过低时创建目标表
			this.usingSdDb = true;
			try { // a path that cannot be opened is logged, as in each operation
				this.database = SqliteDbCache.getReadWriteDb(dbPath);
			} catch (Exception e) {
				Logger.error(EMPTY, "checkSDCfg", "DB operation problem", EMPTY + this.dbPath, e);
			}
			// A helper for the bare name is built even in external mode, so getWritableDatabase
			// and getReadableDatabase still reach the private database.
			this.helper = getOpenHelper(context, dbName);
			if (this.database != null) {
				try {
					// Version 0 means the file was never stamped, for example a newly created
					// file. A stored version of 1 against a configured 2 takes the rebuild branch
					// instead.
					if (this.database.getVersion() == 0) {
						createTable();
					} else if (this.database.getVersion() < this.dbVersion) {//如果版本更新
						// 版本过低时直接删除并重建表
						recreateTable();
					}
				} catch (Exception e) {
					Logger.error(EMPTY, "checkSDCfg", "DB operation problem", EMPTY + this.dbPath);
					e.printStackTrace();
				}
			}
		}
    }
    
    
    
    private class OpenHelper extends SQLiteOpenHelper{

		OpenHelper(Context context, String dbPath) {
			// SQLiteOpenHelper compares the file's version with dbVersion and calls onCreate or
			// onUpgrade as needed.
			super(context, dbPath, null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(tag, "Upgrading database from version " + oldVersion + ""
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS "+tableName);
            // An upgrade throws away every row and recreates the table from createSql.
            onCreate(db);
		}
    	
    }
    
    


    /**
     * 检查SD卡是否存在且是否可写
     * */
    public boolean isSdCardAvailable() {
        // Unlike init, this also requires the mounted state. init checks only that the directory
        // is writable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageDirectory().canWrite();
    }

    /**
     * 获取可写的数据库,考虑到可能使用了sd卡的情况(usingSdStorage).
     * */
    protected SQLiteDatabase getWritableDb() {
    	// usingSdDb is true only when init chose an external path, and usingSdStorage records the
    	// caller's request. Both must hold before the external file is used.
    	if(usingSdDb&&usingSdStorage){
    		return SqliteDbCache.getReadWriteDb(dbPath); 
    	}
        return helper.getWritableDatabase();
    }
    
    /**
     * 获取可写的数据库
     * */
    protected SQLiteDatabase getWritableDatabase() {
        // Always returns the helper's private database and ignores the external file. UserDao uses
        // this when dbType is 0.
        return helper.getWritableDatabase(); 
    }

    /**
     * 获取可读的数据库,考虑到可能使用了sd卡的情况(usingSdStorage).
     * */
    protected SQLiteDatabase getReadableDb() {
    	// Same routing as getWritableDb, but the external file is opened read-only through
    	// SqliteDbCache.
    	if(usingSdDb&&usingSdStorage){
    		return SqliteDbCache.getReadOnlyDb(dbPath); 
    	}
        return helper.getReadableDatabase();
    }
    
    /**
     * 获取可读的数据库
     * */
    protected SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * 是否使用SD卡
     * 
     * @return true : 返回使用SD卡状态;false:返回使用系统本地存储状态
     * */
    public boolean isUsingSdStorage() {
        return usingSdStorage;
    }


}

/*
 * Holds the static settings the account storage layer passes to its database manager: log tag,
 * storage directory, database file name and version, the user table name, and the SQL that creates
 * and drops that table. The create script is built once from the UserColumns names. It gives an
 * integer primary key, text columns for username, password and the two tokens, and integer columns
 * for last login, auto-login and token expiry. Apart from the column constants and the projection
 * array, the fields are not final, so code in the package can reassign them before a manager is
 * built.
 */
package cn.uc.gamesdk.storage.account;

import android.provider.BaseColumns;

/**
 *  数据库操作相关配置
 *
 */
class DbConfig {
	
	/**
	 * 日志Tag
	 */
    public static String logTag = "DBStaticValuesUCID";
	
	/**
	 * 默认存在SD卡根目录下的路径
	 */
    public static String sdDir = "";
    /**
     * db文件名
     */
    public static String dbFileName = "";
    /**
     * 数据库版本
     */
    public static int dbVersion = 1;
    /**
     * 账号表
     */
    public static String userTableName = "ucgamesdktableuser";
    /**
     *  建表SQL脚本
     */
    public static String createUserTableSql = "CREATE TABLE " + userTableName + " ("
            + UserColumns._ID + " INTEGER PRIMARY KEY, " + UserColumns.username + " TEXT,"
            + UserColumns.password + " TEXT," + UserColumns.accessToken + " TEXT,"
            + UserColumns.refreshToken + " TEXT," + UserColumns.lastLogin + " INTEGER,"
            + UserColumns.autoLogin + " INTEGER," + UserColumns.tokenExpiredTimeInSecs + " INTEGER"
            + ");";
    /**
     * Projection for the full user query. Each entry must name a column of the created table,
     * because the query reads result columns back by name.
     */
    public final static String[] userColumns = {
            "", UserColumns.username, UserColumns.password, UserColumns.accessToken,
            UserColumns.refreshToken, UserColumns.lastLogin, UserColumns.autoLogin,
            UserColumns.tokenExpiredTimeInSecs
            };
    /* 删除表SQL脚本 */
    public static String dropUserTableSql = "DROP TABLE IF EXISTS " + userTableName;


    /**
     * 用户记录列相关属性
     */
    public final static class UserColumns implements BaseColumns {
        /**
         *  用户名
         * */
        public static final String username = "username";
        /**
         *  待验证密码
         * */
        public static final String password = "password";
        
        /**
         *  accessToken
         * */
        public static final String accessToken = "accesstoken";
        /**
         *  refreshToken
         * */
        public static final String refreshToken = "refreshtoken";
        
        /** 上一次登录时间 **/
        public static final String lastLogin = "lastlogin";

        /** 是否自动登录 **/
        public static final String autoLogin = "autologin";
        
        /**
         * accessToken过期时间
         */
        public static final String tokenExpiredTimeInSecs = "tokenexpiredtimeinsecs";
    }
}

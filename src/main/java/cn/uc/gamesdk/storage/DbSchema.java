/*
 * Holds the SQL text and version bounds for each SQLite table as compile-time constants, one
 * nested class per table. GameSdkDatabase and GamePrivateDatabase wrap createSql, dropSql,
 * minVersion and maxVersion into TableSpec entries, so each table's create and drop statements
 * live in one place.
 */
package cn.uc.gamesdk.storage;

/**
 * SQL statements used for database creation
 * 
 */
public class DbSchema {

	/**
	 * Table for storing a record of UC account login
	 */
	public class UcidHistoryTable {
		/**
		 * The table name is concatenated into both createSql and dropSql, so renaming it here
		 * changes both statements together.
		 */
		public static final String tableName = "ucid_history";
		
		/**
		 * _id INTEGER PRIMARY KEY makes _id an alias of the SQLite rowid, so SQLite assigns it
		 * when an insert omits it; is_random_password is INTEGER because SQLite has no boolean
		 * type.
		 */
		public static final String createSql = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY, account TEXT, password TEXT, last_login_time INTEGER, is_random_password INTEGER );";
		public static final String dropSql = "DROP TABLE IF EXISTS " + tableName + ";";

		/**
		 * Every table here declares minVersion 0 and maxVersion -1; these pairs reach DbHelper
		 * only through the TableSpec entries built in the database classes.
		 */
		public static final int minVersion = 0;
		public static final int maxVersion = -1;
	}
	
	/**
	 * Table for project information of REX updater
	 */
	public class RexProjTable {
		public static final String tableName = "rex_proj";
		
		public static final String createSql = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY, rex_proj_nbr TEXT, using_sd INTEGER, is_valid INTEGER, state INTEGER, last_modified INTEGER);";
	
		public static final String dropSql = "DROP TABLE IF EXISTS " + tableName + ";";
		public static final int minVersion = 0;
		public static final int maxVersion = -1;
	}
	
	/**
	 * Table for node information of REX
	 */
	public class RexNodeTable {
		public static final String tableName = "rex_node";
		/**
		 * rex_proj_id holds a rex_proj _id, but the schema declares no foreign key, so SQLite
		 * neither checks this link nor cascades deletes.
		 */
		public static final String createSql = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY, is_valid INTEGER, last_modified INTEGER, rex_proj_id INTEGER, rex_node_nbr TEXT, entry TEXT, version TEXT );";
		public static final String dropSql = "DROP TABLE IF EXISTS " + tableName + ";";
		public static final int minVersion = 0;
		public static final int maxVersion = -1;
	}

	/**
	 * Table for file information of REX nodes
	 */
	public class RexFileTable {
		public static final String tableName = "rex_file";
		/**
		 * rex_node_id links a file row to a rex_node row by _id, again with no declared
		 * constraint.
		 */
		public static final String createSql = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY, rex_node_id INTEGER, rex_file_name TEXT, path TEXT, last_modified INTEGER, state INTEGER );";
		public static final String dropSql = "DROP TABLE IF EXISTS " + tableName + ";";
		public static final int minVersion = 0;
		public static final int maxVersion = -1;
	}

	/**
	 * Table for node update tasks of REX
	 */
	public class RexNodeTaskTable {
		public static final String tableName = "rex_node_task";
		/**
		 * Task rows name their node by rex_node_nbr text rather than a rex_node _id, so the schema
		 * lets a task exist before its node row does.
		 */
		public static final String createSql = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY, rex_proj_id INTEGER, rex_node_nbr TEXT, entry TEXT, new_ver TEXT, is_valid INTEGER, down_path TEXT, oper TEXT );";
		public static final String dropSql = "DROP TABLE IF EXISTS " + tableName + ";";
		public static final int minVersion = 0;
		public static final int maxVersion = -1;
	}
	
	/**
	 * Table for storing record of CMCC chanle sdk authentication information
	 */
	public class CmccAuthInfoTable {
		public static final String tableName = "cmccauthinfo";
		
		public static final String createSql = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY, lastupdate INTEGER,mobilenum TEXT,kvalue TEXT,uvalue TEXT,imsi TEXT,referurl TEXT,downurl TEXT,delaydown INTEGER,delaylogin INTEGER,lvalue TEXT);";
		public static final String dropSql = "DROP TABLE IF EXISTS " + tableName;

		public static final int minVersion = 0;
		public static final int maxVersion = -1;
	}
	
	/**
	 * Table for game user/account history
	 */
	public class GameUserHistoryTable {
	    public static final String tableName  = "gameuser_history";
	    
	    public static final String createSql  = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY, account TEXT, password TEXT, last_login_time INTEGER, binded_ucid TEXT );";
	    public static final String dropSql  =  "DROP TABLE IF EXISTS " + tableName;
        public static final int minVersion  = 0;
        public static final int maxVersion  = -1 ;
	}
}

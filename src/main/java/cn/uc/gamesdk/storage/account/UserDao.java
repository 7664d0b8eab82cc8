/*
 * Keeps saved login accounts in the user table that DbManager sets up, with DbConfig supplying
 * every constructor argument and external storage requested. Public methods turn a UserSession
 * into ContentValues, or rows back into sessions, and delegate to private helpers for insert,
 * update, delete and query. Those helpers catch and log database exceptions and return false, 0 or
 * a partial list. An int dbType chooses the database: 0 uses the helper's private database, and
 * any other value goes through the routing that may pick the external file. The overloads without
 * dbType pass 1, and deletes always use that routing. Passwords pass through
 * SecurityUtil.xorEncode before storing and xorDecode after reading.
 */
package cn.uc.gamesdk.storage.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.uc.gamesdk.data.UserSession;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.security.SecurityUtil;
import cn.uc.gamesdk.storage.account.DbConfig.UserColumns;

import java.util.ArrayList;

/**
 * 帐号数据访问类
 *
 */
public class UserDao extends DbManager {
	  private final static String EMPTY="";     

    /**
     * Passing true for usingSDStorage makes init try the external path first. It falls back only
     * when storage is unavailable or the directory cannot be made.
     */
    public UserDao(Context context) {
        super(DbConfig.logTag, DbConfig.sdDir, DbConfig.dbFileName, DbConfig.dbVersion, DbConfig.userTableName, DbConfig.createUserTableSql, context,
                true, DbConfig.dropUserTableSql);
    }

    /**
     * 内部工具方法，以内部表操作代理对象为参数进行插入
     */
    private boolean insertValues(ContentValues initialValues, int dbType) {
        boolean bRet = false;
        ContentValues values;
        // Works on a copy so the caller's ContentValues stay unchanged. A null argument becomes an
        // empty set, which then fails the username check.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        }
        else {
            values = new ContentValues();
        }

        // This check sits outside the try, so a missing username reaches the caller as
        // IllegalArgumentException instead of a false return.
        if (values.containsKey(UserColumns.username) == false) {
            throw new IllegalArgumentException("null contents to insert exception :" + initialValues);
        }

        try {
            SQLiteDatabase myDb;
            if (dbType == 0) {
                myDb = getWritableDatabase();
            }
            else {
                myDb = getWritableDb();
            }
            long rowId = myDb.insert(tableName, null, values);
            // SQLiteDatabase.insert returns -1 on failure, so only a real row id counts as
            // success.
            bRet = rowId != -1;
            Logger.debug(EMPTY, "insert", "insert tables @" + rowId + ",new records");
        }
        catch (Exception e) {
            Logger.error(EMPTY, "insert", "DB operation problem", "插入操作异常", e);
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * 根据AccountID删除指定用户记录
     * */
    private int deleteByUsername(String username) {
        int result = 0;
        try {
            SQLiteDatabase myDb = getWritableDb();
            // The username is bound as a parameter, and String.valueOf turns a null username into
            // the text "null". The result is the number of rows deleted.
            result = myDb.delete(tableName, "username=?", new String[]{String.valueOf(username)});
            Logger.debug(EMPTY, "delete", "delete records @" + username + ",records count:" + result);
        }
        catch (Exception e) {
            Logger.error(EMPTY, "delete", "DB operation problem", "删除操作异常", e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据用户名更新指定用户记录，以内部表操作代理对象为参数进行更新，用户名为空时更新所有记录
     */
    private int updateByUsername(String username, ContentValues initialValues, int dbType) {
        int result = 0;
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        }
        else {
            values = new ContentValues();
        }
        try {
            SQLiteDatabase myDb;
            if (dbType == 0) {
                myDb = getWritableDatabase();
            }
            else {
                myDb = getWritableDb();
            }
            // An empty username updates every row. A null username throws NullPointerException
            // here, which the catch logs, so the method returns 0.
            if (username.length() > 0) {
            	result = myDb.update(tableName, values, "username=?", new String[]{username});
            	
            }
            else
                result = myDb.update(tableName, values, null, null);
            Logger.debug(EMPTY, "update", "update records @" + username + ",records count:" + result);
        }
        catch (Exception e) {
            Logger.error(EMPTY, "update", "DB operation problem", "更新操作异常", e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 内部工具方法，以表操作代理对象为参数进行查询
     * 
     * @param columns 显示列
     * @param orderBy 排序字段
     * @param dbType 数据库类型，0为本地数据库，其他值在使用SD卡时读取SD卡上的数据库
     * @return ArrayList<UserSession> 返回最近登录的用户
     */
    private ArrayList<UserSession> queryUsers(String[] columns, String orderBy, int dbType) {
        // Do the query
        Cursor cursor = null;
        ArrayList<UserSession> accountList = new ArrayList<UserSession>();
        try {
            SQLiteDatabase myDb;
            if (dbType == 0) {
                myDb = getReadableDatabase();
            }
            else {
                myDb = getReadableDb();
            }
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName);
            // There is no selection, so every row comes back, sorted by orderBy.
            cursor = qb.query(myDb, columns, null, null, null, null, orderBy);
            while (cursor.moveToNext()) {
                UserSession ucid = new UserSession();
                // Each value is looked up by column name, so the projection must include
                // autologin, lastlogin, password and username. If one is missing the read fails,
                // and the list keeps only the rows added before the failure.
                ucid.setAutoLogin(cursor.getInt(cursor.getColumnIndex(UserColumns.autoLogin)));
                ucid.setLastLogin(cursor.getInt(cursor.getColumnIndex(UserColumns.lastLogin)));
                String pwString =cursor.getString(cursor.getColumnIndex(UserColumns.password));
                // A null stored password is treated as empty before decoding.
                if (null == pwString){
                	pwString="";
                }
                ucid.setPassword(SecurityUtil.xorDecode(pwString,""));
                ucid.setId(cursor.getInt(cursor.getColumnIndex("")));
                ucid.setUsername(cursor.getString(cursor.getColumnIndex(UserColumns.username)));
                // lastLogin is set a second time, now as a long, which replaces the int read above
                // so large timestamps keep their full value.
                ucid.setLastLogin(cursor.getLong(cursor.getColumnIndex(UserColumns.lastLogin)));
                accountList.add(ucid);
                Logger.debug(EMPTY, "query", ucid.getUsername()+":"+ucid.getLastLogin());
            }
        }
        catch (Exception e) {
            Logger.error(EMPTY, "query", "DB operation problem", "查询操作异常", e);
            e.printStackTrace();
        }
        finally {
            // Closes the cursor whether or not reading failed.
            if (cursor != null) cursor.close();
        }

        // Never null. After a failure the caller gets whatever rows were read, possibly none.
        return accountList;
    }

    /**
     * 根据AccountID删除用户
     * 
     * @param username 被删除的用户
     * @return result > 0 : 删除成功
     */
    public boolean removeUser(String username) {
        int result = deleteByUsername(username);
        // True when at least one row matched. Every row with that username is removed in one call.
        return result > 0;
    }

    /**
     * 往user表插入用户信息
     * 
     * @param ucid
     * @return true : saving success;
     */
    public boolean saveUser(UserSession ucid) {
        // Uses dbType 1, the routing that may use the external file.
        return saveUser(ucid, 1);
    }

    /**
     * 往user表插入用户信息
     * 
     * @param ucid
     * @param dbType
     * @return
     */
    public boolean saveUser(UserSession ucid, int dbType) {
        ContentValues values = new ContentValues();
        values.put(UserColumns.username, ucid.getUsername());
        // getPassword must not return null here, or the call throws before any insert. An empty
        // password is stored as an empty string without encoding.
        if (ucid.getPassword().length() > 0) values.put(UserColumns.password, SecurityUtil.xorEncode(ucid.getPassword(),""));
		else values.put(UserColumns.password, "");//空密码
        values.put(UserColumns.autoLogin, ucid.getAutoLogin());
        values.put(UserColumns.lastLogin, ucid.getLastLogin());

        // Always inserts a new row, even when the username already has one.
        return insertValues(values, dbType);
    }
    
    /**
     * 根据给定的用户更新用户缓存，覆盖登录时间、新密码和自动登录状态
     * 
     * @param ucid
     * @param dbType
     * @return
     */
    public boolean updateUser(UserSession ucid, int dbType) {

        ContentValues values = new ContentValues();
        values.put(UserColumns.lastLogin,ucid.getLastLogin());
        // A null or empty password leaves the stored password unchanged. lastLogin and autoLogin
        // are always overwritten.
        if(ucid.getPassword() != null && ucid.getPassword().length() > 0)
        	values.put(UserColumns.password, SecurityUtil.xorEncode(ucid.getPassword(),""));   
        values.put(UserColumns.autoLogin, ucid.getAutoLogin());
        
        // Matches rows by username, and an empty username updates every row. True means at least
        // one row changed.
        return updateByUsername(ucid.getUsername(), values, dbType) > 0;
    }

    /**
     * 根据给定的用户更新用户缓存
     * 
     * @param ucid 需要更新的用户
     * @return result > 0 : 更新成功
     */
    public boolean updateUser(UserSession ucid) {
        return updateUser(ucid, 1);
    }

    /**
     * 获取所有用户,按最后登录时间倒序排列
     */
    public ArrayList<UserSession> queryAllUsers(int dbType) {
        // Most recent login first; for example, a lastlogin of 200 comes before 100.
        return queryUsers(DbConfig.userColumns, UserColumns.lastLogin + " DESC", dbType);
    }

    /**
     * 获取所有用户,按最后登录时间倒序排列
     */
    public ArrayList<UserSession> queryAllUsers() {
        // Uses dbType 1, like the other overloads without a database type.
        return queryAllUsers(1);
    }

   
}

/*
 * Persists the parameters returned by CMCC authentication in the cmccauthinfo table, keyed by
 * IMSI, using the insert, update and getDatabase methods of GameSdkDatabase. save and updateByImsi
 * both build their values with toContentValues, which maps the GameConfig fields to columns and
 * stamps lastupdate with the current time. queryByImsi reads the matching rows back into
 * GameConfig objects and returns only the first one.
 */
package cn.uc.gamesdk.storage.cmcc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import cn.uc.gamesdk.data.GameConfig;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.storage.GameSdkDatabase;

import java.util.ArrayList;

/**
 * 保存cmcc认证的服务器返回参数
 * */
public class CmccAuthStore extends GameSdkDatabase {
	
	private final static String EMPTY = "";
	private final static String tableName = "cmccauthinfo";
    
    /**
     * Projection for queryByImsi. Every column that the query reads by name must be listed here.
     */
    private final static String[] columns = {EMPTY,
    		AuthColumns.lastUpdate,
    		AuthColumns.mobileNum,
    		AuthColumns.kValue,
    		AuthColumns.uValue,
    		AuthColumns.lValue,
    		AuthColumns.delayDown,
    		AuthColumns.delayLogin,
    		AuthColumns.imsi,
    		AuthColumns.referUrl,
    		AuthColumns.downUrl
    		};

	/**
	 * Column names for the table. The private constructor keeps the class from being instantiated.
	 */
	public final class AuthColumns implements BaseColumns { 
    	public static final String lastUpdate = "lastupdate";
    	public static final String mobileNum = "mobilenum";
    	public static final String kValue = "kvalue";
    	public static final String uValue = "uvalue";
    	public static final String lValue = "lvalue";
    	public static final String imsi = "imsi";
    	public static final String downUrl = "downurl";
    	public static final String referUrl = "referurl";
    	public static final String delayDown = "delaydown";
    	public static final String delayLogin = "delaylogin";

    	private AuthColumns() {}
    }
   
	public CmccAuthStore(Context context) {
		super(context);
	}
	
	
	/**
	 * 保存一条记录
	 * */
	public boolean save(GameConfig info){
		ContentValues values = toContentValues(info);
		
		// Returns whatever insert reports. save does not check for an existing row with the same
		// IMSI.
		return insert(values,tableName);
	}
	
	
	/**
	 * 更新imsi记录
	 * */
	public int updateByImsi(GameConfig info){
		int resultcode = 0;
		String imsi = info.getImsi();
		// A null or empty IMSI changes nothing and returns 0.
		if(imsi!=null&&imsi.length()!=0){
			ContentValues values = toContentValues(info);
			// 转义单引号，避免拼接进SQL语句
			String whereClause = AuthColumns.imsi+"='"+imsi.replace("'", "''")+"'";
			// The IMSI is written into the SQL text rather than bound, so the quote doubling
			// matters. For example, 12'3 becomes imsi='12''3'. The result is whatever update
			// reports.
			resultcode = update(values,whereClause,tableName);
		}
		return resultcode;
	}
	
	/**
	 * 根据imsi查询到只有一条
	 * */
	public GameConfig queryByImsi(String imsi){
		// Do the query
		Cursor cursor = null;
        ArrayList<GameConfig> accountList = new ArrayList<GameConfig>();
        try {
            SQLiteDatabase db = getDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName);
            String where = AuthColumns.imsi+"=?";
            // Here the IMSI is bound as a parameter. A null argument becomes the text "null"
            // through String.valueOf.
            cursor = qb.query(db, columns, where, new String[]{String.valueOf(imsi)}, null, null, null);
            // Every matching row is converted, although only the first is returned. No sort order
            // is given, so the database decides which row comes first.
            while(cursor.moveToNext()){
            	GameConfig tmpInfo = new GameConfig();
            	//从数据库查出
            	tmpInfo.setPayKey(cursor.getString(cursor.getColumnIndex(AuthColumns.kValue)));
            	tmpInfo.setLoginUrl(cursor.getString(cursor.getColumnIndex(AuthColumns.lValue)));
            	tmpInfo.setUserAgent(cursor.getString(cursor.getColumnIndex(AuthColumns.uValue)));
            	tmpInfo.setMobileNum(cursor.getString(cursor.getColumnIndex(AuthColumns.mobileNum)));
            	tmpInfo.setDelayDown(cursor.getInt(cursor.getColumnIndex(AuthColumns.delayDown)));
            	tmpInfo.setDelayLogin(cursor.getInt(cursor.getColumnIndex(AuthColumns.delayLogin)));
            	tmpInfo.setImsi(cursor.getString(cursor.getColumnIndex(AuthColumns.imsi)));
            	tmpInfo.setReferUrl(cursor.getString(cursor.getColumnIndex(AuthColumns.referUrl)));
            	tmpInfo.setDownUrl(cursor.getString(cursor.getColumnIndex(AuthColumns.downUrl)));
            	tmpInfo.setLastUpdate(cursor.getLong(cursor.getColumnIndex(AuthColumns.lastUpdate)));
            	accountList.add(tmpInfo);
            }
        } catch (Exception e) {
            // A failure is logged and the method falls through to return any rows already read.
            Logger.error("", "getCmccAuthInfo", "DB operation problem", "");
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // Returns null when nothing matched or when the query failed before reading a row.
        return accountList.size()>0?accountList.get(0):null;
	}
	
	
	/**
	 * 将GameConfig转换成ContentValues
	 * */
	private ContentValues toContentValues(GameConfig info){
		ContentValues values = new ContentValues();
		values.put(AuthColumns.delayLogin, info.getDelayLogin());
		values.put(AuthColumns.kValue, info.getPayKey());
		values.put(AuthColumns.uValue, info.getUserAgent());
		values.put(AuthColumns.lValue, info.getLoginUrl());
		values.put(AuthColumns.imsi, info.getImsi());
		values.put(AuthColumns.mobileNum, info.getMobileNum());
		values.put(AuthColumns.referUrl, info.getReferUrl());
		values.put(AuthColumns.downUrl, info.getDownUrl());
		values.put(AuthColumns.delayDown, info.getDelayDown());
		// lastupdate comes from the clock, not from the GameConfig, so both save and updateByImsi
		// refresh it.
		values.put(AuthColumns.lastUpdate, System.currentTimeMillis());
		return values;
	}
}

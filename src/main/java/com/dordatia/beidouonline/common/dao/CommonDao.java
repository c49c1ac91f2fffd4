/*
 * Opens the app's SQLite database and creates its three tables: remind messages, control history
 * items and cookies, the first two named by constants from their DAO classes. An upgrade reruns
 * the same creation statements, so missing tables are added while existing tables keep their
 * columns and rows.
 */
package com.dordatia.beidouonline.common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordatia.beidouonline.control.dao.ControlHistoryItemDao;
import com.dordatia.beidouonline.remind.dao.RemindMessageDao;

public class CommonDao extends SQLiteOpenHelper{
	
    private static final String DATABASE_NAME = "beidouonline.db";
    
    /**
     * Opening a database stored under a lower version makes SQLiteOpenHelper call onUpgrade.
     */
    private static final int DATABASE_VERSION = 7;

    public CommonDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	//创建所有的表
        String CREATE_REMINDMESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + RemindMessageDao.TABLE_NAME 
        		+ " (userAccount varchar, customerId varchar, vehicleNum varchar, reciveTime long, createTime varchar " +
        		", auth varchar, message varchar)";
        db.execSQL(CREATE_REMINDMESSAGE_TABLE);
        
        String CREATE_CONTROLHISTORYITEM_TABLE = "CREATE TABLE IF NOT EXISTS " + ControlHistoryItemDao.TABLE_NAME 
        		+ " (userAccount varchar, vn varchar, time varchar, msg varchar, timeMilli long  )";
        // IF NOT EXISTS makes this second run of the remind-message statement a no-op.
        db.execSQL(CREATE_REMINDMESSAGE_TABLE);
        db.execSQL(CREATE_CONTROLHISTORYITEM_TABLE);
        // These column names must match the keys CookieDao writes and reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS Cookie (version integer, name varchar, value varchar, domain varchar, path varchar, expiry varchar)");
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}

/*
 * Persists received alarm messages in the SQLite table RemindMessage through the database
 * accessors inherited from CommonDao. Inserting a message also deletes every row whose reciveTime
 * is more than one day before now, so after each insert only the last day of messages remains.
 * Reads build new RemindMessage objects column by column. They return either the rows matching an
 * account, customer and vehicle, or all rows by createTime descending. Each method opens the
 * database, uses it and closes it before returning.
 */
package com.dordatia.beidouonline.remind.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordatia.beidouonline.common.dao.CommonDao;
import com.dordatia.beidouonline.main.entity.AccountInfo;
import com.dordatia.beidouonline.remind.entity.RemindMessage;

import java.util.ArrayList;
import java.util.List;

public class RemindMessageDao extends CommonDao
{
	/**
	 * Table name used by every insert, query and delete in this class.
	 */
	public static String	TABLE_NAME	= "RemindMessage";

	public RemindMessageDao(Context context)
	{
		super(context);
	}

	/**
	 * 添加到数据
	 * @param remindMessage
	 */
	public void addRemindMessage(RemindMessage remindMessage)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userAccount", remindMessage.getUserAccount());
		values.put("customerId", remindMessage.getCustomerId());
		values.put("vehicleNum", remindMessage.getVehicleNum());
		values.put("auth", remindMessage.getAuth());
		values.put("message", remindMessage.getMessage());
		values.put("reciveTime", remindMessage.getReciveTime());
		values.put("createTime", remindMessage.getCreateTime());
		db.insert(TABLE_NAME, null, values);

		// 1000*60*60*24 = 86,400,000 ms (24 hours), which fits in int, subtracted from current
		// epoch millis. reciveTime must therefore be stored as epoch millis for the cutoff to
		// apply.
		long oneDayAgo = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
		// The prune runs after the insert, so a new message whose reciveTime is already past the
		// cutoff is removed at once.
		db.delete(TABLE_NAME, "reciveTime<?", new String[] { String.valueOf(oneDayAgo) });
		db.close();
	}

	/**
	 * 按账号查询
	 */
	public List<RemindMessage> queryByAccount(AccountInfo ai)
	{
		List<RemindMessage> list = new ArrayList<RemindMessage>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT userAccount, customerId, vehicleNum, reciveTime, createTime, auth, message FROM " + TABLE_NAME
				+ " WHERE userAccount=?and customerId=? and vehicleNum=?";
		// Arguments bind to the three placeholders in order; all three must match, so messages for
		// another vehicle of the same account are excluded.
		String[] selectionArgs = new String[] { ai.getUserAccount(), ai.getCustomerId(), ai.getVehicleNum() };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while(cursor.moveToNext())
		{
			RemindMessage rm = new RemindMessage();
			rm.setUserAccount(cursor.getString(cursor.getColumnIndex("userAccount")));
			rm.setCustomerId(cursor.getString(cursor.getColumnIndex("customerId")));
			rm.setVehicleNum(cursor.getString(cursor.getColumnIndex("vehicleNum")));
			// reciveTime is read as a long, while createTime stays a string.
			rm.setReciveTime(cursor.getLong(cursor.getColumnIndex("reciveTime")));
			rm.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
			rm.setAuth(cursor.getString(cursor.getColumnIndex("auth")));
			rm.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			list.add(rm);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 查询全部
	 */
	public List<RemindMessage> queryAll()
	{
		List<RemindMessage> list = new ArrayList<RemindMessage>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT userAccount, customerId, vehicleNum, reciveTime, auth, createTime, message FROM " + TABLE_NAME
				+ " order by createTime desc";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext())
		{
			RemindMessage rm = new RemindMessage();
			rm.setUserAccount(cursor.getString(cursor.getColumnIndex("userAccount")));
			rm.setCustomerId(cursor.getString(cursor.getColumnIndex("customerId")));
			rm.setVehicleNum(cursor.getString(cursor.getColumnIndex("vehicleNum")));
			rm.setReciveTime(cursor.getLong(cursor.getColumnIndex("reciveTime")));
			rm.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
			rm.setAuth(cursor.getString(cursor.getColumnIndex("auth")));
			rm.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			list.add(rm);
		}
		cursor.close();
		db.close();
		return list;
	}

	
	/**
	 * 删除所有的报警插叙
	 */
	public void deleteAll()
	{
		SQLiteDatabase db = getWritableDatabase();
		// The null where clause deletes every row regardless of account.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
}

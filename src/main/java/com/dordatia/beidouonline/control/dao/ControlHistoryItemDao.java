/*
 * Stores control history rows in the ControlHistoryItem table, using the database handles
 * inherited from CommonDao. Each method opens its own handle and closes it before returning, so
 * callers keep no connection open between calls.
 */
package com.dordatia.beidouonline.control.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordatia.beidouonline.common.dao.CommonDao;
import com.dordatia.beidouonline.control.entity.ControlHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class ControlHistoryItemDao extends CommonDao {
	public static String TABLE_NAME = "ControlHistoryItem";

	public ControlHistoryItemDao(Context context) {
		super(context);
	}

	public void addControlHistoryItem(ControlHistoryItem chi) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userAccount", chi.getUserAccount());
		values.put("vn", chi.getVn());
		values.put("time", chi.getTime());
		values.put("msg", chi.getMsg());
		// timeMilli is stored next to the display time so that queryAll can sort by it.
		values.put("timeMilli", chi.getTimeMilli());
		db.insert(TABLE_NAME, null, values);

		db.close();
	}

	public List<ControlHistoryItem> queryAll() {
		List<ControlHistoryItem> list = new ArrayList<ControlHistoryItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Rows come back newest first: a row with timeMilli 2000 is listed before one with 1000.
		String sql = "SELECT userAccount, vn, time, msg, timeMilli  FROM " + TABLE_NAME + " order by timeMilli desc";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ControlHistoryItem chi = new ControlHistoryItem();
			// Columns are looked up by name, so their order in the SELECT list does not matter.
			chi.setUserAccount(cursor.getString(cursor.getColumnIndex("userAccount")));
			chi.setVn(cursor.getString(cursor.getColumnIndex("vn")));
			chi.setTime(cursor.getString(cursor.getColumnIndex("time")));
			chi.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
			chi.setTimeMilli(cursor.getLong(cursor.getColumnIndex("timeMilli")));
			list.add(chi);
		}
		cursor.close();
		db.close();
		return list;
	}

	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row in the table.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

}

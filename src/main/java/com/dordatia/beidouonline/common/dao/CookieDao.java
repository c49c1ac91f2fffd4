/*
 * Persists an Apache HttpClient cookie store in the Cookie table and rebuilds one from it.
 * insertCookie deletes every saved row and then writes one row per cookie, so the table mirrors
 * the last store saved. getCookieStore reads all rows back into a new BasicCookieStore. Each call
 * opens the database and closes it before returning.
 */
package com.dordatia.beidouonline.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieDao extends CommonDao{


		/**
		 * Must match the table name that CommonDao creates.
		 */
		private final String TABLE_NAME = "Cookie";
		
		
	    public CookieDao(Context context) {
	        super(context);
	    }

	    //插入cookie
	    public void insertCookie(CookieStore cookieStore){
	    	SQLiteDatabase db = getWritableDatabase();
	    	// Clearing first means cookies no longer in the store do not come back on the next
	    	// load.
	    	String sql = "DELETE FROM Cookie " ;
			db.execSQL(sql);
			
	    	List<Cookie> cookies = cookieStore.getCookies();
	    	ContentValues values = null;
	    	for(int i=0; i<cookies.size(); i++)
	    	{
	    		Cookie cookie = cookies.get(i);
	    		
	    		values = new ContentValues();
	    		values.put("version", cookie.getVersion());
	    		values.put("name", cookie.getName());
	    		values.put("value", cookie.getValue());
	    		
	    		values.put("domain", cookie.getDomain());
	    		values.put("path", cookie.getPath());
	    		
	    		//与getCookieStore中解析使用相同的日期格式
	    		if(cookie.getExpiryDate()!= null)
	    			values.put("expiry", DateFormat.getInstance().format(cookie.getExpiryDate()));
	    		
	    		db.insert(this.TABLE_NAME, null, values);
	    	}
	    	
	    	db.close();
	    }
	    
	    
	    
	    //获取cookie
	    public BasicCookieStore getCookieStore(){
	    	BasicCookieStore cookieStore = new BasicCookieStore();
	    	
	    	SQLiteDatabase db = getReadableDatabase();
	    	String sql = "SELECT * FROM Cookie";
			Cursor cursor = db.rawQuery(sql,null);
			
			DateFormat dateFormat=DateFormat.getInstance();			
			
			while(cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String value = cursor.getString(cursor.getColumnIndex("value"));
				BasicClientCookie cookie = new BasicClientCookie(name, value);
				
				cookie.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				cookie.setPath(cursor.getString(cursor.getColumnIndex("path")));
				cookie.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
				
				
				// A null column means no expiry. A parse failure, such as one after a locale
				// change, is printed and the cookie is still added, but without an expiry.
				try {
					String expiry = cursor.getString(cursor.getColumnIndex("expiry"));
					if(expiry != null)
						cookie.setExpiryDate(dateFormat.parse(expiry));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				cookieStore.addCookie(cookie);
			}
			cursor.close();
			db.close();
	    	
			return cookieStore;
	    }
	   
}

/*
 * Keeps process-wide static session state, chiefly the shared HTTP cookie store. initCookieStore
 * loads the cookies persisted by CookieDao into that field. saveCookieStore writes a store back,
 * replacing all saved rows.
 */
package com.dordatia.beidouonline.common.entity;

import android.content.Context;

import com.dordatia.beidouonline.common.dao.CookieDao;

import org.apache.http.client.CookieStore;

public class Session {
	public static String NAME = "JSESSIONID";
	public static String ID;
	public static CookieStore cookieStore;
	
	
	public static void saveCookieStore(Context context, CookieStore cookieStore){
		CookieDao dao = new CookieDao(context);
		dao.insertCookie(cookieStore);
	}
	
	
	public static void initCookieStore(Context context){
		CookieDao dao = new CookieDao(context);
		Session.cookieStore = dao.getCookieStore();
	}
	
}

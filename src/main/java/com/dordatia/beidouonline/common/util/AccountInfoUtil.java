/*
 * Treats an account as logged in only when it is non-null and its auth string is non-null and
 * non-empty.
 */
package com.dordatia.beidouonline.common.util;

import com.dordatia.beidouonline.main.entity.AccountInfo;

/**
 *	封装一些常用的方法
 */
public class AccountInfoUtil {

	public static boolean isLogin(AccountInfo accountInfo){
		boolean isLogin = false;
		if(accountInfo != null && accountInfo.getAuth() != null && !accountInfo.getAuth().equals(""))
			isLogin = true;
		return isLogin;
	}
	
}

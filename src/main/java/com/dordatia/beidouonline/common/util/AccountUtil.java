/*
 * Reads the saved account JSON from private shared preferences and reports login only when its
 * login code equals "1".
 */
package com.dordatia.beidouonline.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordatia.beidouonline.main.entity.AccountInfo;

public class AccountUtil {
	
	//调用接口时判断是否为登录状态
    public static boolean checkLogin(Context context){
    	
		SharedPreferences sharedPreferences = context.getSharedPreferences("beidouonline", Context.MODE_PRIVATE);
        // A missing key falls back to an empty JSON object. A null login code then gives false,
        // because equals is called on the constant.
        String accountInfoJson = sharedPreferences.getString("accountInfoJson", "{}");
        
        AccountInfo accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
        
        return "1".equals(accountInfo.getLoginCode());
    }
}

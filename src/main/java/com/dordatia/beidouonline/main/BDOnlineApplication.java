/*
 * Sets up the Session cookie store once per process, right after the Frontia base class
 * initializes.
 */
package com.dordatia.beidouonline.main;

import com.baidu.frontia.FrontiaApplication;
import com.dordatia.beidouonline.common.entity.Session;

public class BDOnlineApplication extends FrontiaApplication{
	@Override
	public void onCreate() {
		
		super.onCreate();
		Session.initCookieStore(this);
	}
}

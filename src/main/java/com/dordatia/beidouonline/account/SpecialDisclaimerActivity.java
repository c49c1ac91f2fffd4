/*
 * Same notice screen as DisclaimerActivity, with only the layout swapped.
 */
package com.dordatia.beidouonline.account;

import cn.nordevik.activity.R;

/**
 * 特别声明，与免责声明只是布局不同
 */
public class SpecialDisclaimerActivity extends DisclaimerActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_specialclaimer;
	}
}

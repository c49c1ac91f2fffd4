/*
 * Shows a static notice page whose only control, btn_back, closes it; subclasses swap the page by
 * overriding getLayoutId.
 */
package com.dordatia.beidouonline.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.nordevik.activity.R;

/**
 * 免责声明
 */
public class DisclaimerActivity extends Activity {

	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Whatever layout getLayoutId returns must contain btn_back, or findViewById gives null
		// and the listener setup below fails.
		setContentView(getLayoutId());
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 声明页面的布局
	 */
	protected int getLayoutId() {
		return R.layout.activity_disclaimer;
	}
}

/*
 * Shows a static layout whose only wired control, the back button, finishes the activity and
 * returns to the screen below it.
 */
package com.dordatia.beidouonline.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.nordevik.activity.R;

/**
 * 功能未实现
 * @className: FunctionUnrealizeActivity 
 *
 */
public class FunctionUnrealizeActivity extends Activity {
	
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_unrealizedfunction);
		// The view lookup must run first, because initializeLisener dereferences btnBack.
		initializeView();
		initializeLisener();
	}
	
	/**
	 * 初始化页面
	 */
	private void initializeView(){
		btnBack=(Button)findViewById(R.id.btn_back);
	}
	
	/**
	 * 设置监听
	 */
	private void initializeLisener(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FunctionUnrealizeActivity.this.finish();
			}
		});
	}
}

/*
 * Shows the stored control history as a list and lets the user clear it. onCreate binds the views
 * and attaches the back and delete handlers. It then starts LoadControlHistoryTask, which reads
 * every row off the main thread and hands the rows to ControHistoryAdapter. Clearing asks for
 * confirmation first, then deletes all rows through ControlHistoryItemDao and reruns the load task
 * so the list is rebuilt from the emptied table.
 */
package com.dordatia.beidouonline.control.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.view.OkCancelDialog;
import com.dordatia.beidouonline.control.adapter.ControHistoryAdapter;
import com.dordatia.beidouonline.control.dao.ControlHistoryItemDao;
import com.dordatia.beidouonline.control.entity.ControlHistoryItem;

import java.util.List;

public class ControHistoryActivity extends Activity {
	private Button btnBack;
	private ImageView imvDelete;
	private ListView lsvControlHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_controhistory);
		initializeView();
		initializeListener();
		// Views must be bound before this call, because the task's onPostExecute writes into
		// lsvControlHistory.
		loadControlHistory();
	}

	private void loadControlHistory() {
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		LoadControlHistoryTask task = new LoadControlHistoryTask();
		task.execute();
	}

	private void initializeListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OkCancelDialog dialog = new OkCancelDialog(ControHistoryActivity.this, "您确定要删除所有执行记录吗？",
						new OkCancelDialog.OkCancelListener() {

							@Override
							public void onOkClicked() {
								ControlHistoryItemDao dao = new ControlHistoryItemDao(getApplicationContext());
								dao.deleteAll();
								// Reloading sets a fresh adapter over the now empty result, which
								// clears the rows on screen.
								loadControlHistory();
							}

							@Override
							public void onCancelClicked() {

							}
						}, true);
				dialog.show();
			}
		});
	}

	private void initializeView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		imvDelete = (ImageView) findViewById(R.id.imv_delete);
		lsvControlHistory = (ListView) findViewById(R.id.lsv_controlhistory);
	}

	/**
	 * Queries in doInBackground and touches the ListView only in onPostExecute, which runs on the
	 * main thread.
	 */
	class LoadControlHistoryTask extends AsyncTask<Void, Void, Void> {
		private List<ControlHistoryItem> list;

		@Override
		protected Void doInBackground(Void... params) {
			ControlHistoryItemDao dao = new ControlHistoryItemDao(ControHistoryActivity.this);
			try {
				list = dao.queryAll();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (list != null) {
				ControHistoryAdapter adapter = new ControHistoryAdapter(list, ControHistoryActivity.this);
				lsvControlHistory.setAdapter(adapter);
			}
		}

	}

}

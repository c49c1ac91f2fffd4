/*
 * Shows a message dialog with OK and Cancel buttons from an inflated layout, sized to 80% of the
 * display width on show. OK reports onOkClicked. Both the Cancel button and a back-key cancel,
 * when backCancelable is true, report onCancelClicked. Each button tap then dismisses the dialog.
 */
package com.dordatia.beidouonline.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.nordevik.activity.R;

public class OkCancelDialog {

	private AlertDialog dialog;
	private Activity mActivity;
	private String mMessage;
	private boolean mBackCancelable;
	private OkCancelListener mOkCancelListener;
	private TextView txvMessage;
	private Button btnOk;
	private Button btnCancel;
	private View contentView;

	public OkCancelDialog(Activity activity, String message,
			OkCancelListener okCancelListener, boolean backCancelable) {
		mActivity = activity;
		mMessage = message;
		mOkCancelListener = okCancelListener;
		mBackCancelable = backCancelable;
		initDialog();
	}

	private void initDialog() {

		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_okcancel_layout, null);

		txvMessage = (TextView) contentView.findViewById(R.id.txv_message);
		btnOk = (Button) contentView.findViewById(R.id.btn_ok);
		btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

		// A null message keeps the layout's default text.
		if (mMessage != null) {
			txvMessage.setText(mMessage);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		dialog = builder.create();

		dialog.setCancelable(mBackCancelable);

		// Back-key cancellation is routed to onCancelClicked, so callers handle it the same way as
		// the Cancel button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mOkCancelListener != null) {
					mOkCancelListener.onCancelClicked();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOkCancelListener != null) {
					mOkCancelListener.onCancelClicked();
				}
				// dismiss() does not fire the OnCancelListener, so the listener is called only
				// once per tap.
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOkCancelListener != null) {
					mOkCancelListener.onOkClicked();
				}
				// The listener runs before the dialog closes.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
			Window dialogWindow = dialog.getWindow();
			// Set after show() so the AlertDialog's built-in layout, installed on first show, does
			// not overwrite the custom view. Width is 0.8 times the display width, for example 720
			// pixels becomes 576.
			dialogWindow.setContentView(contentView);

			WindowManager m = mActivity.getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			p.width = (int) (d.getWidth() * 0.8);
			dialogWindow.setAttributes(p);
		}
	}

	public void cancel() {
		if (dialog != null) {
			// Closing from code uses dismiss(), which notifies no listener.
			dialog.dismiss();
		}
	}

	public interface OkCancelListener {
		public void onOkClicked();

		public void onCancelClicked();
	}
}

/*
 * Builds a dialog whose body is an inflated layout holding a message and a cancel button, sized to
 * 80% of the display width when shown. CustomCancelListener.onCanceled fires both on a back-key
 * cancel, when backCancelable is true, and on a tap of the cancel button.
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

public class CancelableDialog {

	private AlertDialog dialog;
	private Activity mActivity;
	private String mMessage;
	private boolean mBackCancelable;
	private CustomCancelListener mCustomCancelListener;
	private TextView txvMessage;
	private Button btnCancel;
	private View contentView;

	public CancelableDialog(Activity activity, String message,
			CustomCancelListener customCancelListener, boolean backCancelable) {
		mActivity = activity;
		mMessage = message;
		mCustomCancelListener = customCancelListener;
		mBackCancelable = backCancelable;
		initDialog();
	}

	private void initDialog() {

		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_normal_layout, null);

		txvMessage = (TextView) contentView.findViewById(R.id.txv_message);
		btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

		// A null message leaves the layout's own text in place.
		if (mMessage != null) {
			txvMessage.setText(mMessage);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		dialog = builder.create();

		dialog.setCancelable(mBackCancelable);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mCustomCancelListener != null) {
					mCustomCancelListener.onCanceled();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCustomCancelListener != null) {
					mCustomCancelListener.onCanceled();
				}
				// dismiss() does not invoke the OnCancelListener, so one button tap calls
				// onCanceled exactly once.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
			Window dialogWindow = dialog.getWindow();
			// The content view is set after show() so the AlertDialog's own layout, installed when
			// it is first shown, does not replace it. For example, a 1080-pixel-wide display gives
			// a dialog 864 pixels wide.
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
			// Uses dismiss(), so closing the dialog from code does not notify the listener.
			dialog.dismiss();
		}
	}

	public interface CustomCancelListener {
		public void onCanceled();
	}
}

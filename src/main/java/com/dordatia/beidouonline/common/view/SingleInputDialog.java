/*
 * Shows a dialog with a title, one text field and OK and Cancel buttons from an inflated layout,
 * at 80% of the display width. OK passes the field's current text to onOkClicked, which may be an
 * empty string. Cancel, or a back-key cancel when backCancelable is true, calls onCancelClicked.
 * Callers implement this class's own nested OkCancelListener, whose onOkClicked takes the input
 * text, not the one in OkCancelDialog.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.nordevik.activity.R;

public class SingleInputDialog {

	private AlertDialog dialog;
	private Activity mActivity;
	private String mMessage;
	private boolean mBackCancelable;
	private OkCancelListener mOkCancelListener;
	private TextView txvTitle;
	private EditText edtInput;
	private Button btnOk;
	private Button btnCancel;
	private View contentView;

	public SingleInputDialog(Activity activity, String message,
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
		contentView = inflater.inflate(R.layout.dialog_singleinputl_layout,
				null);

		txvTitle = (TextView) contentView.findViewById(R.id.txv_title);
		edtInput = (EditText) contentView.findViewById(R.id.edt_input);
		btnOk = (Button) contentView.findViewById(R.id.btn_ok);
		btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

		// The message argument fills the title view, and a null keeps the layout's default title.
		if (mMessage != null) {
			txvTitle.setText(mMessage);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		dialog = builder.create();

		dialog.setCancelable(mBackCancelable);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mOkCancelListener != null) {
					mOkCancelListener.onCancelClicked();
				}
			}
		});

		// dismiss() skips the OnCancelListener, so a button tap reports cancellation once.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOkCancelListener != null) {
					mOkCancelListener.onCancelClicked();
				}
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOkCancelListener != null) {
					// The text is read at tap time, before the dialog closes.
					mOkCancelListener.onOkClicked(edtInput.getText().toString());
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
			Window dialogWindow = dialog.getWindow();
			// The custom view must be set after show(), or the AlertDialog's own layout installed
			// on first show would replace it.
			dialogWindow.setContentView(contentView);
			// The dialog was built without a text field, so the flag that keeps the keyboard away
			// is cleared for edtInput.
			dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			WindowManager m = mActivity.getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			// For example, a 1080-pixel-wide display gives a dialog 864 pixels wide.
			p.width = (int) (d.getWidth() * 0.8);
			dialogWindow.setAttributes(p);
		}
	}

	public void cancel() {
		if (dialog != null) {
			// Uses dismiss(), so no listener method runs and any typed text is dropped.
			dialog.dismiss();
		}
	}

	public interface OkCancelListener {
		public void onOkClicked(String input);

		public void onCancelClicked();
	}
}

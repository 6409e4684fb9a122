package com.talnetec.immc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

/**
 * Shows a full-width dialog with a title, a text field and OK and cancel buttons. Subclasses
 * implement onOK and may override onCancel.
 */
public abstract class ShareCommentDialog {

	public void show(Activity ownerActivity, int hint) { // Create custom dialog
													// object
		final Dialog dialog = new Dialog(ownerActivity,
				R.style.share_comment_dialog);
		// Include share_comment layout
		dialog.setContentView(R.layout.share_comment);
		final TextView tvOk = (TextView) dialog
				.findViewById(R.id.tv_share_comment_ok);
		final TextView tvCancel = (TextView) dialog
				.findViewById(R.id.tv_share_comment_cancel);
		// Set dialog title
		TextView tvTitle = (TextView) dialog
				.findViewById(R.id.tv_share_comment_title);
		// hint is a string resource id, and it is shown as the title.
		tvTitle.setText(hint);

		final EditText edtComment = (EditText) dialog
				.findViewById(R.id.edt_share_comment);

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOK(edtComment.getText().toString().trim());
				// cancel() fires the cancel listener, so onCancel also runs after onOK.
				dialog.cancel();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				ShareCommentDialog.this.onCancel();
			}
		});

		Window dialogWindow = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		// The width comes from App.getScreenWidth(), and the height wraps the content.
		lp.width = App.getScreenWidth(); // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度

		dialogWindow.setAttributes(lp);

		dialog.show();
	}

	public void onCancel() {
	}

	public abstract void onOK(String content);
}

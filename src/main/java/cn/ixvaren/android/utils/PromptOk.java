/*
 * Shows an AlertDialog built from the stored context and cancelable flag; every show overload
 * resolves its resources to text and ends in doShow. Results reach subclasses only through the
 * overridable onOk and onDismiss hooks.
 */
package cn.ixvaren.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ixvaren.R;

/**
 * 只有一个“确定”按钮的提示对话框。点击确定时调用 {@link #onOk()}，对话框关闭（任何方式）时调用
 * {@link #onDismiss()}；子类按需覆盖。
 */
public class PromptOk {

	private Context context;
	private boolean cancelable;

	public PromptOk(Context context) {
		this(context, true);
	}

	public PromptOk(Context context, boolean cancelable) {
		this.context = context;
		this.cancelable = cancelable;
	}

	public void show(int titleRes, int msgRes) {
		show(titleRes, msgRes, R.string.ok);
	}

	public void show(int titleRes, String msg) {
		doShow(context.getString(titleRes), msg, context.getString(R.string.ok));
	}

	public void show(int titleRes, int msgRes, int okTextRes) {
		doShow(context.getString(titleRes), context.getString(msgRes), context.getString(okTextRes));
	}

	private void doShow(CharSequence title, CharSequence msg, CharSequence okText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Every show overload passes a resolved title, so this check only matters if doShow itself
		// gets null.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		// When cancelable is true, the back key closes the dialog without calling onOk, so only
		// onDismiss runs.
		builder.setCancelable(cancelable);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				onOk();
			}
		});
		AlertDialog dialog = builder.create();
		// The listener is attached to the created dialog. Clicking OK runs onOk and then the
		// dialog dismisses itself, so onDismiss always follows onOk.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				PromptOk.this.onDismiss();
			}
		});
		dialog.show();
	}

	/** 点击确定 */
	protected void onOk() {
	}

	/** 对话框已关闭 */
	protected void onDismiss() {
	}
}

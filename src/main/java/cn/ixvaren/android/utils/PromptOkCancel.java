/*
 * Two-button confirmation: the show overloads turn resource ids into text, defaulting to the
 * shared ok and cancel strings, and all of them reach doShow. Subclasses must implement onOk and
 * may override onCancel and onDismiss. However the dialog closes, onDismiss runs after whichever
 * of onOk or onCancel fired.
 */
package cn.ixvaren.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ixvaren.R;

/**
 * 带“确定”“取消”两个按钮的确认对话框。确定调用 {@link #onOk()}；取消按钮或（可取消时）返回键调用
 * {@link #onCancel()}；对话框关闭（任何方式）时调用 {@link #onDismiss()}。
 */
public abstract class PromptOkCancel {

	private Context context;
	private boolean cancelable;

	public PromptOkCancel(Context context) {
		this(context, true);
	}

	/**
	 * @param cancelable 为 false 时返回键和点击外部都不能关闭对话框，只能点按钮
	 */
	public PromptOkCancel(Context context, boolean cancelable) {
		this.context = context;
		this.cancelable = cancelable;
	}

	/** 无标题，只显示消息 */
	public void show(int msgRes) {
		show(context.getString(msgRes));
	}

	/** 无标题，只显示消息 */
	public void show(String msg) {
		// A null title makes doShow skip setTitle, so the dialog shows no title area.
		doShow(null, msg, context.getString(R.string.ok), context.getString(R.string.cancel));
	}

	public void show(int titleRes, int msgRes) {
		show(titleRes, context.getString(msgRes));
	}

	public void show(int titleRes, String msg) {
		doShow(context.getString(titleRes), msg, context.getString(R.string.ok),
				context.getString(R.string.cancel));
	}

	public void show(int titleRes, int msgRes, int okTextRes, int cancelTextRes) {
		doShow(context.getString(titleRes), context.getString(msgRes), context.getString(okTextRes),
				context.getString(cancelTextRes));
	}

	public void show(String title, String msg, int okTextRes, int cancelTextRes) {
		doShow(title, msg, context.getString(okTextRes), context.getString(cancelTextRes));
	}

	private void doShow(CharSequence title, CharSequence msg, CharSequence okText, CharSequence cancelText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		builder.setCancelable(cancelable);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				onOk();
			}
		});
		// The negative button dismisses the dialog rather than cancelling it. This path and the
		// cancel listener below therefore never both fire for one close, and onCancel runs once.
		builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				onCancel();
			}
		});
		// Covers the back key and, through setCanceledOnTouchOutside below, touches outside the
		// dialog; both happen only when cancelable is true.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				PromptOkCancel.this.onCancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Runs after onOk or onCancel, because the button and cancel callbacks come before
				// the dismissal.
				PromptOkCancel.this.onDismiss();
			}
		});
		dialog.show();
	}

	/** 点击确定 */
	protected abstract void onOk();

	/** 点击取消，或按返回键取消 */
	protected void onCancel() {
	}

	/** 对话框已关闭 */
	protected void onDismiss() {
	}
}

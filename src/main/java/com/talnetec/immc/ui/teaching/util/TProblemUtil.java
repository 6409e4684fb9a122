/*
 * Builds a user name as clickable text that opens that user's profile screen, with a set span
 * colour. A static flag is raised on each click and lowered 100 ms later, so other code can tell
 * that a tap landed on a name.
 */
package com.talnetec.immc.ui.teaching.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.my.UserInfoActivity;

public class TProblemUtil {

	public static CharSequence setReplyContentOnEdit(String usernamm,
			int userId, Context context) {
		CharSequence sctext = null;

		MyClickableSpan clickSpan = new MyClickableSpan(usernamm, context);
		clickSpan.userId = userId;

		sctext = usernamm;
		SpannableString sstr = new SpannableString(sctext);
		// The span covers the whole name, from index 0 to its length.
		sstr.setSpan(clickSpan, 0, sstr.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return sstr;
	}

	public static class MyClickableSpan extends ClickableSpan {
		int userId;
		String value;
		Context context;

		public MyClickableSpan(String value, Context context) {
			super();
			this.value = value;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			// The flag is static, so every span shares it. The reset below runs on a Handler bound
			// to the looper of the calling thread.
			isWordClicked = true;
			Intent i = new Intent(context, UserInfoActivity.class);
			i.putExtra("key_user_id", userId);
			context.startActivity(i);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isWordClicked = false;
				}
			}, 100);
		}

		public static boolean isWordClicked = false;

		@Override
		public void updateDrawState(TextPaint ds) {
			// Replaces the default link styling, so the name is recoloured with no change to
			// underline.
			ds.setColor(App.getAppContext().getResources()
					.getColor(R.color.weibo_list_span_color));
		}
	}
}

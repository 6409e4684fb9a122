/*
 * Turns post, comment and message strings into styled text for TextViews by scanning them with one
 * case-insensitive pattern. The pattern finds web links, #topic# runs, @name(id) mentions and
 * three bracketed icon tokens. Most display methods clear the view and rebuild it piece by piece:
 * text between matches is appended as is, and each match is appended as a clickable or colored
 * span, or dropped. Clickable spans are MyClickableSpan instances, whose click opens a user, web
 * or topic screen according to their ContentType and briefly raises a static flag. The edit method
 * instead covers mentions with bitmaps drawn by genAtBitmap, and setServiceContent covers links
 * with an icon.
 */
package com.talnetec.immc.util.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.app.topic.TopicWeiboActivity;
import com.talnetec.immc.ui.my.UserInfoActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboContentUtil {
	/**
	 * Kind of target a MyClickableSpan opens; TYPE_FACE has no case in onClick, so such a span
	 * would only set and reset the flag.
	 */
	public enum ContentType {
		TYPE_AT(0), TYPE_TOPIC(1), TYPE_FACE(2), TYPE_URL(3);
		public int val = 0;

		ContentType(int aval) {
			val = aval;
		}
	}

	public static final String AT_ID_LEFT_PATTERN = "(";
	public static int AT_ID_LEFT_PATTERN_LENGTH = AT_ID_LEFT_PATTERN
			.length();
	public static final String AT_ID_RIGHT_PATTERN = ")";
	public static int AT_ID_RIGHT_PATTERN_LENGTH = AT_ID_RIGHT_PATTERN
			.length();
	/**
	 * Alternatives: an http or https URL with dotted host, optional port and path; a #topic# run,
	 * matched lazily so "#a# b #c#" yields two topics; an @ plus non-@ characters (spaces allowed)
	 * and a parenthesized alphanumeric id; and the literal tokens [ico_praise], [ico_bulletin] and
	 * [ico_vote].
	 */
	public static final String REGULAR_EXPRESSION = "((http://|https://){1}([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[\\w-./?%&#;=]*)?)|(#(.+?)#)|(@{1}[^@]+?\\([a-z0-9A-Z]+\\))|\\[(ico_praise)\\]|\\[(ico_bulletin)\\]|\\[(ico_vote)\\]";

	public static CharSequence setWeiboContentOnEdit(String content,
			Context context) {
		SpannableString ss = new SpannableString(content);
		Pattern pattern = Pattern.compile(REGULAR_EXPRESSION,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {

			String str = matcher.group();
			if (str.startsWith("@")) {
				// A mention match always contains '(', so index is never -1; for "@Tom(42)" index
				// is 4 and name is "@Tom", keeping the @.
				int index = str.indexOf(AT_ID_LEFT_PATTERN);
				String name = str.substring(0, index);
				ImageSpan imgSpan = new ImageSpan(genAtBitmap(name, context));
				// The image covers the full match, id and parentheses included;
				// INCLUSIVE_EXCLUSIVE lets text typed at its start join the span while text typed
				// after it stays outside.
				ss.setSpan(imgSpan, matcher.start(), matcher.end(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				matcher.end();

			}

		}
		content.length();
		return ss;
	}

	/**
	 * Renders the at_textview layout holding name into an off-screen ARGB_8888 bitmap: measure
	 * finds its natural size, layout places it at that size, and draw paints it onto the canvas.
	 */
	private static BitmapDrawable genAtBitmap(String name, Context context) {
		TextView tv = (TextView) View.inflate(context, R.layout.at_textview,
				null);
		tv.setText(name);
		// The size argument is ignored in UNSPECIFIED mode, so the view reports the size its
		// content wants.
		int spec = View.MeasureSpec.makeMeasureSpec(
				View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		tv.measure(spec, spec);
		int width = tv.getMeasuredWidth();
		int height = tv.getMeasuredHeight();
		tv.layout(0, 0, width, height);
		// A measured width or height of zero makes Bitmap.createBitmap throw
		// IllegalArgumentException.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		tv.draw(canvas);
		BitmapDrawable bmpDrawable = new BitmapDrawable(
				context.getResources(), b);
		// ImageSpan takes its size from the drawable's bounds, so they must match the bitmap.
		bmpDrawable.setBounds(0, 0, width, height);
		return bmpDrawable;
	}

	/**
	 * Spans are set on a builder over the whole content instead of appending pieces, so only URL
	 * matches change; topics, mentions and icon tokens stay as written.
	 */
	public static void setServiceContent(final Context context,
			final String content, TextView tv) {

		Pattern pattern = Pattern.compile(REGULAR_EXPRESSION,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		SpannableStringBuilder ss = new SpannableStringBuilder(content);
		// LinkMovementMethod routes touches to ClickableSpans; without it the spans draw but never
		// fire.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		while (matcher.find()) {
			String str = matcher.group();
			if (str.startsWith("[")) {
				continue;
			}
			if (str.toLowerCase(Locale.US).startsWith("http")
					|| str.toLowerCase(Locale.US).startsWith("https")) {

				MyClickableSpan clickSpan = new MyClickableSpan(str,
						ContentType.TYPE_URL, context);
				ss.setSpan(clickSpan, matcher.start(), matcher.end(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// Covers the same range as the click span, so the URL text is drawn as the
				// btn_web_link icon while a tap still opens the full URL.
				ss.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
					@Override
					public Drawable getDrawable() {
						Drawable d = context.getResources().getDrawable(
								R.drawable.btn_web_link);
						// A Drawable's bounds start empty, so without this the icon would draw at
						// zero size.
						d.setBounds(0, 0, d.getIntrinsicWidth(),
								d.getIntrinsicHeight());
						return d;
					}

				}, matcher.start(), matcher.end(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			}

		}
		tv.setText(ss);
	}

	/**
	 * 微博评论设置内容
	 * 
	 * @param context
	 * @param comment
	 * @param tv
	 */
	public static void setCommentContet(Context context, Comment comment,
			Weibo weibo, TextView tv) {
		// Rebuilds tv from the comment: lastSpanEndIndex marks where the previous match ended, so
		// each pass first appends the plain gap. Example: "hi @Tom(42) [ico_vote]!" appends "hi ",
		// clickable "@Tom", " ", nothing for the token, then "!" after the loop and a final space.
		String content = comment.getContent();
		// Everything below appends, so the view must be emptied first or a second call would stack
		// texts.
		tv.setText("");
		Pattern pattern = Pattern.compile(REGULAR_EXPRESSION,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		int lastSpanEndIndex = 0;
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		while (matcher.find()) {
			tv.append(content.substring(lastSpanEndIndex, matcher.start()));
			String str = matcher.group();
			if (str.startsWith("[")) {
				// Moving lastSpanEndIndex past an icon token keeps both the gap copy and the tail
				// copy from bringing it back.
				lastSpanEndIndex = matcher.end();
				continue;
			}
			if (str.toLowerCase(Locale.US).startsWith("http")
					|| str.toLowerCase(Locale.US).startsWith("https")) {
				MyClickableSpan clickSpan = new MyClickableSpan(str,
						ContentType.TYPE_URL, context);
				SpannableString sstr = new SpannableString(str);
				sstr.setSpan(clickSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				tv.append(sstr);
			}

			else if (str.startsWith("@")) {
				int index = str.indexOf(AT_ID_LEFT_PATTERN);
				String name = str.substring(0, index);
				// For "@Tom(42)" the id runs from index 5 to length 8 minus 1, giving "42"; it
				// rides on the span for onClick while only "@Tom" is shown.
				String idStr = str.substring(index
						+ AT_ID_LEFT_PATTERN_LENGTH, str.length()
						- AT_ID_RIGHT_PATTERN_LENGTH);

				MyClickableSpan clickSpan = new MyClickableSpan(name,
						ContentType.TYPE_AT, context);
				clickSpan.userCode = idStr;
				SpannableString sstr = new SpannableString(name);
				sstr.setSpan(clickSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);

			} else if (str.startsWith("#")) {
				// Topic spans carry weibo so onClick can read its company id; the value keeps both
				// # marks.
				MyClickableSpan clickSpan = new MyClickableSpan(str,
						ContentType.TYPE_TOPIC, context, weibo);
				SpannableString sstr = new SpannableString(str);
				sstr.setSpan(clickSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);

			} else {

				tv.append(str);

			}
			// Updated after every branch so the next gap starts right after this match.
			lastSpanEndIndex = matcher.end();
		}

		// Copies text after the last match, or the whole content when nothing matched.
		if (lastSpanEndIndex < content.length()) {
			tv.append(content.substring(lastSpanEndIndex, content.length()));

		}

		tv.append(" ");
	}

	public static void setWeiboDetailContent(Context context, Weibo weibo,
			TextView tv, boolean isTranspond) {
		String content = "";
		if (isTranspond)
			content = "@" + weibo.getUsername() + "(" + weibo.getUid() + "): "
					+ weibo.getContent();
		else
			content = weibo.getContent();
		tv.setText("");
		Pattern pattern = Pattern.compile(REGULAR_EXPRESSION,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		int lastSpanEndIndex = 0;
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		while (matcher.find()) {
			tv.append(content.substring(lastSpanEndIndex, matcher.start()));
			String str = matcher.group();
			if (str.startsWith("[")) {
				lastSpanEndIndex = matcher.end();
				continue;
			}
			if (str.toLowerCase(Locale.US).startsWith("http")
					|| str.toLowerCase(Locale.US).startsWith("https")) {
				MyClickableSpan clickSpan = new MyClickableSpan(str,
						ContentType.TYPE_URL, context);
				SpannableString sstr = new SpannableString(
						context.getString(R.string.web_links));
				sstr.setSpan(clickSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);
			}

			else if (str.startsWith("@")) {
				int index = str.indexOf(AT_ID_LEFT_PATTERN);
				String name = str.substring(0, index);
				String idStr = str.substring(index
						+ AT_ID_LEFT_PATTERN_LENGTH, str.length()
						- AT_ID_RIGHT_PATTERN_LENGTH);

				MyClickableSpan clickSpan = new MyClickableSpan(name,
						ContentType.TYPE_AT, context);
				clickSpan.userCode = idStr;
				SpannableString sstr = new SpannableString(name);
				sstr.setSpan(clickSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);

			} else if (str.startsWith("#")) {
				MyClickableSpan clickSpan = new MyClickableSpan(str,
						ContentType.TYPE_TOPIC, context, weibo);
				SpannableString sstr = new SpannableString(str);
				sstr.setSpan(clickSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);

			} else {

				tv.append(str);

			}
			lastSpanEndIndex = matcher.end();
		}

		if (lastSpanEndIndex < content.length()) {
			tv.append(content.substring(lastSpanEndIndex, content.length()));

		}
		tv.append(" ");
	}

	/**
	 * Message variant: links are clickable, but mentions and topics get only a ForegroundColorSpan
	 * in the view's current color, so they look like plain text and cannot be tapped; a mention's
	 * id is dropped. Icon tokens are not filtered and fall to the last branch as literal text.
	 */
	public static void setMessageContent(String content, TextView tv) {

		tv.setText("");
		Pattern pattern = Pattern.compile(REGULAR_EXPRESSION,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		int lastSpanEndIndex = 0;
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		while (matcher.find()) {
			tv.append(content.substring(lastSpanEndIndex, matcher.start()));
			String str = matcher.group();
			if (str.toLowerCase(Locale.US).startsWith("http")
					|| str.toLowerCase(Locale.US).startsWith("https")) {
				MyClickableSpan clickSpan = new MyClickableSpan(str,
						ContentType.TYPE_URL, tv.getContext());
				SpannableString sstr = new SpannableString(str);
				sstr.setSpan(clickSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);
			} else if (str.startsWith("@")) {
				int index = str.indexOf(AT_ID_LEFT_PATTERN);
				String name = str.substring(0, index);
				ForegroundColorSpan clolrSpan = new ForegroundColorSpan(
						tv.getCurrentTextColor());
				SpannableString sstr = new SpannableString(name);
				sstr.setSpan(clolrSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);
			} else if (str.startsWith("#")) {
				ForegroundColorSpan clolrSpan = new ForegroundColorSpan(
						tv.getCurrentTextColor());
				SpannableString sstr = new SpannableString(str);
				sstr.setSpan(clolrSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);

			} else {

				tv.append(str);

			}

			lastSpanEndIndex = matcher.end();
		}
		if (lastSpanEndIndex < content.length()) {
			tv.append(content.substring(lastSpanEndIndex, content.length()));

		}
		tv.append(" ");
	}

	/**
	 * Like the two-argument version, except links show as the web_links string; that string comes
	 * from context, while the span opens its screen through tv's context.
	 */
	public static void setMessageContent(Context context, String content,
			TextView tv) {

		tv.setText("");
		Pattern pattern = Pattern.compile(REGULAR_EXPRESSION,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		int lastSpanEndIndex = 0;
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		while (matcher.find()) {
			tv.append(content.substring(lastSpanEndIndex, matcher.start()));
			String str = matcher.group();
			if (str.toLowerCase(Locale.US).startsWith("http")
					|| str.toLowerCase(Locale.US).startsWith("https")) {
				MyClickableSpan clickSpan = new MyClickableSpan(str,
						ContentType.TYPE_URL, tv.getContext());
				SpannableString sstr = new SpannableString(
						context.getString(R.string.web_links));
				sstr.setSpan(clickSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);
			} else if (str.startsWith("@")) {
				int index = str.indexOf(AT_ID_LEFT_PATTERN);
				String name = str.substring(0, index);
				ForegroundColorSpan clolrSpan = new ForegroundColorSpan(
						tv.getCurrentTextColor());
				SpannableString sstr = new SpannableString(name);
				sstr.setSpan(clolrSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);
			} else if (str.startsWith("#")) {
				ForegroundColorSpan clolrSpan = new ForegroundColorSpan(
						tv.getCurrentTextColor());
				SpannableString sstr = new SpannableString(str);
				sstr.setSpan(clolrSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);

			} else {

				tv.append(str);

			}

			lastSpanEndIndex = matcher.end();
		}
		if (lastSpanEndIndex < content.length()) {
			tv.append(content.substring(lastSpanEndIndex, content.length()));

		}
		tv.append(" ");
	}

	/**
	 * Like the two-argument version, but colorRes becomes each link span's text color.
	 */
	public static void setMessageContent(String content, TextView tv,
			int colorRes) {

		tv.setText("");
		Pattern pattern = Pattern.compile(REGULAR_EXPRESSION,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		int lastSpanEndIndex = 0;
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		while (matcher.find()) {
			tv.append(content.substring(lastSpanEndIndex, matcher.start()));
			String str = matcher.group();
			if (str.toLowerCase(Locale.US).startsWith("http")
					|| str.toLowerCase(Locale.US).startsWith("https")) {
				MyClickableSpan clickSpan = new MyClickableSpan(str,
						ContentType.TYPE_URL, tv.getContext(), colorRes);
				SpannableString sstr = new SpannableString(str);
				sstr.setSpan(clickSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);
			} else if (str.startsWith("@")) {
				int index = str.indexOf(AT_ID_LEFT_PATTERN);
				String name = str.substring(0, index);
				ForegroundColorSpan clolrSpan = new ForegroundColorSpan(
						tv.getCurrentTextColor());
				SpannableString sstr = new SpannableString(name);
				sstr.setSpan(clolrSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);
			} else if (str.startsWith("#")) {
				ForegroundColorSpan clolrSpan = new ForegroundColorSpan(
						tv.getCurrentTextColor());
				SpannableString sstr = new SpannableString(str);
				sstr.setSpan(clolrSpan, 0, sstr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(sstr);

			} else {

				tv.append(str);

			}

			lastSpanEndIndex = matcher.end();
		}
		if (lastSpanEndIndex < content.length()) {
			tv.append(content.substring(lastSpanEndIndex, content.length()));

		}
		tv.append(" ");
	}

	/**
	 * Tap target: value is the URL, topic text or shown name, userCode the mention id, weibo the
	 * topic's source.
	 */
	public static class MyClickableSpan extends ClickableSpan {
		String value;
		ContentType type;
		String userCode;
		Context context;
		Weibo weibo;
		/**
		 * Default link color, read as a color value from the application's resources each time a
		 * span is created; the int constructor overwrites it.
		 */
		int colorRes = App.getAppContext().getResources()
				.getColor(R.color.weibo_list_span_color);// 链接文字颜色

		/**
		 * Static and shared by every span: true from a tap until a posted runnable clears it 100
		 * ms later.
		 */
		public static boolean isWordClicked = false;// 文字点击后，会传递给Item;

		public MyClickableSpan(String value, ContentType type, Context context) {
			super();
			this.value = value;
			this.type = type;
			this.context = context;
		}

		public MyClickableSpan(String value, ContentType type, Context context,
				int colorRes) {
			super();
			this.value = value;
			this.type = type;
			this.context = context;
			this.colorRes = colorRes;
		}

		public MyClickableSpan(String value, ContentType type, Context context,
				Weibo weibo) {
			super();
			this.value = value;
			this.type = type;
			this.context = context;
			this.weibo = weibo;
		}

		@Override
		public void onClick(View widget) {
			isWordClicked = true;
			Intent i = null;
			switch (type) {
			case TYPE_AT:
				i = new Intent(context, UserInfoActivity.class);

				// userCode must hold a decimal int, or Integer.valueOf throws
				// NumberFormatException; only setCommentContet and setWeiboDetailContent set it.
				i.putExtra("key_user_id", Integer.valueOf(userCode));
				context.startActivity(i);
				break;
			case TYPE_URL:
				i = new Intent(context, WebActivity.class);
				i.putExtra("url", value);
				context.startActivity(i);
				break;
			case TYPE_TOPIC:
				i = new Intent(context, TopicWeiboActivity.class);
				i.putExtra("topic", value);
				// weibo is set only by the Weibo constructor, which both topic callers use; with
				// other constructors it stays null.
				i.putExtra("organization_id", weibo.getCompanyId());
				context.startActivity(i);
				break;
			default:
				break;
			}
			// new Handler() binds to the looper of the thread running onClick, and the reset runs
			// on that thread after 100 ms.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isWordClicked = false;

				}
			}, 100);

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// super is not called, so ClickableSpan's default link styling is skipped: the text
			// takes colorRes and is underlined only for the pl_msg_left_url_text or white colors.
			ds.setColor(colorRes);
			if (colorRes == App.getAppContext().getResources()
					.getColor(R.color.pl_msg_left_url_text)
					|| colorRes == App.getAppContext().getResources()
							.getColor(R.color.white)) {
				ds.setUnderlineText(true);

			}

		}
	}

}

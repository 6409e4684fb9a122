/*
 * Holds a card's data as Gson maps it from JSON and turns it into display values. The title and
 * message lists carry one entry per viewer login id; getTitle and getMessage pick the entry that
 * matches the user App reports as current, and otherwise use the first entry. Form items and extra
 * items are joined into HTML strings and converted to Spanned text with Html.fromHtml. The style
 * number selects drawable and color resources: it first builds a resource name and looks it up
 * through AndroidUtil.getResId, then falls back to a switch over styles 1 to 5, with style 1 as
 * the default.
 */
package com.talnetec.immc.model;

import android.text.Html;
import android.text.Spanned;

import cn.ixvaren.android.utils.AndroidUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class LightAppCard implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Hex colors without the leading #, because HTML_TAG_LEFT supplies the #.
	 */
	private static final String DEFAULT_FORM_LABEL_COLOR = "333333";
	private static final String DEFAULT_FORM_VALUE_COLOR = "c8c8c8";
	// <font color='red'>Your Text</font>
	private static final String HTML_TAG_LEFT = "<font color='#%'>";
	private static final String HTML_TAG_RIGHT = "</font>";

	// 目标网址
	@SerializedName("mobile_url")
	private String targetUrl;
	// 打开方式
	@SerializedName("open_type")
	private int openType;
	// 卡片风格
	private int style;
	// 应用类型
	@SerializedName("app_type")
	private String appType;
	// 关联性
	private String relevancy;
	// 时间
	private long ctime;

	// 标题
	@SerializedName("title")
	private List<DifferentUserDisplayContent> titleList;
	// 消息
	@SerializedName("message")
	private List<DifferentUserDisplayContent> messageList;
	// 表单项
	@SerializedName("items")
	private List<FormItem> formItemList;
	// 附加项
	@SerializedName("extra_items")
	private List<ExtraItem> extraItemList;

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getRelevancy() {
		return relevancy;
	}

	public void setRelevancy(String relevancy) {
		this.relevancy = relevancy;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public List<FormItem> getFromItemList() {
		return formItemList;
	}

	public void setFromItemList(List<FormItem> fromItemList) {
		this.formItemList = fromItemList;
	}

	public List<ExtraItem> getExtraItemList() {
		return extraItemList;
	}

	public void setExtraItemList(List<ExtraItem> extraItemList) {
		this.extraItemList = extraItemList;
	}

	public List<DifferentUserDisplayContent> getTitleList() {
		return titleList;
	}

	public void setTitleList(List<DifferentUserDisplayContent> titleList) {
		this.titleList = titleList;
	}

	public List<DifferentUserDisplayContent> getMessageList() {
		return messageList;
	}

	public void setMessageList(
			List<DifferentUserDisplayContent> messageList) {
		this.messageList = messageList;
	}

	/**
	 * Returns an empty string when there are no titles. Otherwise it returns the content whose
	 * login id equals the current user's id, or the first entry's content when none matches.
	 * App.getCurrentUser() is reached only when the list is non-empty.
	 */
	public String getTitle() {
		if (titleList == null || titleList.size() == 0) {
			return "";
		} else {
			int currentUid = App.getCurrentUser().getId();
			for (DifferentUserDisplayContent item : titleList) {
				if (item.getCurrentClientLoginId() == currentUid) {
					return item.getContent();
				}
			}
			return titleList.get(0).getContent();
		}
	}

	/**
	 * Same selection as getTitle, applied to the message list.
	 */
	public String getMessage() {
		if (messageList == null || messageList.size() == 0) {
			return "";
		} else {
			int currentUid = App.getCurrentUser().getId();
			for (DifferentUserDisplayContent item : messageList) {
				if (item.getCurrentClientLoginId() == currentUid) {
					return item.getContent();
				}
			}
			return messageList.get(0).getContent();
		}
	}

	/**
	 * Builds one line per form item: the trimmed label in the label color, a full-width colon,
	 * then the trimmed value in the value color, each line prefixed with <br>. Returns null when
	 * the list is null or empty, so callers must handle null.
	 */
	public Spanned getFormItemString() {
		if (formItemList != null && formItemList.size() != 0) {
			String html = "";
			for (FormItem item : formItemList) {
				html += "<br>"
						+ HTML_TAG_LEFT.replace("%", DEFAULT_FORM_LABEL_COLOR)
						+ item.getLabel().trim()
						+ "： "
						+ HTML_TAG_RIGHT
						+ HTML_TAG_LEFT.replace("%", DEFAULT_FORM_VALUE_COLOR)
						+ item.getValue().trim() + HTML_TAG_RIGHT;
			}

			// Each item adds a leading <br> of four characters, and cutting four once removes only
			// the first one, so the breaks between items remain. For two items the result reads
			// label1 value1<br>label2 value2.
			if (html.length() != 0) {
				// 去掉开头的<br>
				html = html.substring(4);
			}
			return Html.fromHtml(html);
		}
		return null;
	}

	/**
	 * Concatenates each extra item as a font tag colored with that item's own color string,
	 * followed by its content and a full-width space. Returns null when the list is null or empty.
	 */
	public Spanned getExtraItemString() {
		if (extraItemList != null && extraItemList.size() != 0) {
			String html = "";
			for (ExtraItem extraItem : extraItemList) {
				html += HTML_TAG_LEFT.replace("%", extraItem.getColor())
						+ extraItem.getContent() + "　";
			}
			return Html.fromHtml(html);
		}
		return null;
	}

	/**
	 * Looks up light_app_card_left_bg_<style> or light_app_card_right_bg_<style> by name in
	 * R.drawable. A result of zero or less means the name lookup found nothing; the switch then
	 * maps styles 1 to 5 to their constants and any other style to style 1. For example, style 7
	 * with forLeft true yields light_app_card_left_bg_1 when the lookup fails.
	 */
	public int getCardBgRes(boolean forLeft) {
		int resId = -1;
		resId = AndroidUtil.getResId(forLeft ? "light_app_card_left_bg_"
				+ style : "light_app_card_right_bg_" + style, R.drawable.class);
		if (resId <= 0) {
			switch (style) {
			case 1:
				resId = forLeft ? R.drawable.light_app_card_left_bg_1
						: R.drawable.light_app_card_right_bg_1;
				break;
			case 2:
				resId = forLeft ? R.drawable.light_app_card_left_bg_2
						: R.drawable.light_app_card_right_bg_2;
				break;
			case 3:
				resId = forLeft ? R.drawable.light_app_card_left_bg_3
						: R.drawable.light_app_card_right_bg_3;
				break;
			case 4:
				resId = forLeft ? R.drawable.light_app_card_left_bg_4
						: R.drawable.light_app_card_right_bg_4;
				break;
			case 5:
				resId = forLeft ? R.drawable.light_app_card_left_bg_5
						: R.drawable.light_app_card_right_bg_5;
				break;

			default:
				resId = forLeft ? R.drawable.light_app_card_left_bg_1
						: R.drawable.light_app_card_right_bg_1;
				break;
			}
		}
		return resId;
	}

	/**
	 * Same lookup-then-switch pattern as getCardBgRes, applied to the title background drawable.
	 */
	public int getCardTitleBgRes() {
		int resId = -1;
		resId = AndroidUtil.getResId("light_app_card_title_bg_" + style,
				R.drawable.class);
		if (resId <= 0) {
			switch (style) {
			case 1:
				resId = R.drawable.light_app_card_title_bg_1;
				break;
			case 2:
				resId = R.drawable.light_app_card_title_bg_2;
				break;
			case 3:
				resId = R.drawable.light_app_card_title_bg_3;
				break;
			case 4:
				resId = R.drawable.light_app_card_title_bg_4;
				break;
			case 5:
				resId = R.drawable.light_app_card_title_bg_5;
				break;

			default:
				resId = R.drawable.light_app_card_title_bg_1;
				break;
			}
		}
		return resId;
	}

	/**
	 * Resolves a color resource rather than a drawable, named
	 * light_app_card_title_bg_color_<style> under R.color. It uses the same 1 to 5 fallback, with
	 * style 1 as the default.
	 */
	public int getShowDetailTextColorRes() {
		int resId = -1;
		resId = AndroidUtil.getResId("light_app_card_title_bg_color_" + style,
				R.color.class);
		if (resId <= 0) {
			switch (style) {
			case 1:
				resId = R.color.light_app_card_title_bg_color_1;
				break;
			case 2:
				resId = R.color.light_app_card_title_bg_color_2;
				break;
			case 3:
				resId = R.color.light_app_card_title_bg_color_3;
				break;
			case 4:
				resId = R.color.light_app_card_title_bg_color_4;
				break;
			case 5:
				resId = R.color.light_app_card_title_bg_color_5;
				break;

			default:
				resId = R.color.light_app_card_title_bg_color_1;
				break;
			}
		}
		return resId;
	}

	/**
	 * One display variant of a title or message, tied to the login id of the viewer it is meant
	 * for. As a non-static inner class, each instance holds a reference to its enclosing card.
	 */
	public class DifferentUserDisplayContent implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * getTitle and getMessage compare this value with the current user's id.
		 */
		@SerializedName("current_client_login_id")
		private int currentClientLoginId;
		private String content;

		public int getCurrentClientLoginId() {
			return currentClientLoginId;
		}

		public void setCurrentClientLoginId(int currentClientLoginId) {
			this.currentClientLoginId = currentClientLoginId;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	/**
	 * A colored text fragment whose color getExtraItemString inserts after the # of HTML_TAG_LEFT,
	 * so the color is given as hex digits without #.
	 */
	public class ExtraItem implements Serializable {

		private static final long serialVersionUID = 1L;
		private String content;
		private String color;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

	}

}

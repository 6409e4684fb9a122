/*
 * Models a repair card whose "detail" array of label/value pairs becomes one HTML-styled Spanned
 * for display. It can be filled by Gson through the annotated fields or by the JSONObject
 * constructor. That constructor requires every key and throws JSONException when any is missing.
 * The nested item type holds each pair. getTransactinDetailDisplayString walks that list to build
 * the text.
 */
package com.talnetec.immc.model;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairAppCard extends RegularTypeData.RegularTypeDataValue {

	/**
	 * One label/value row of the detail list, built either empty for Gson or from a JSONObject.
	 */
	public static class PersonalLetterLightAppItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private String label;
		private String value;

		public PersonalLetterLightAppItem() {

		}

		/**
		 * getString throws JSONException when "label" or "value" is absent, so a single bad row
		 * aborts the whole card.
		 */
		public PersonalLetterLightAppItem(JSONObject jo) throws JSONException {
			this.label = jo.getString("label");
			this.value = jo.getString("value");
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	/**
	 * The label is wrapped in a grey font tag and the value in a darker one, and the two tags are
	 * joined per row.
	 */
	private static final String HTML_TAG_LEFT = "<font color='#868686'>";
	private static final String HTML_TAG_RIGHT = "<font color='#333333'>";

	private static final long serialVersionUID = 1L;

	private String title;
	private long ctime;
	private String relevancy;
	
	private String content;
	
	/**
	 * Gson maps the "detail" key here, and the JSON constructor reads the same key by hand.
	 */
	@SerializedName("detail")
	private List<PersonalLetterLightAppItem> personalLetterLightAppItemList;

	public RepairAppCard() {
		
	}
	/**
	 * Requires "title", "ctime", "relevancy", "content" and "detail"; any missing key or wrong
	 * type throws before the object is usable.
	 */
	public RepairAppCard(JSONObject j) throws JSONException {
		this.title = j.getString("title");
		this.ctime = j.getLong("ctime");
		this.relevancy = j.getString("relevancy");
		this.content = j.getString("content");
		// An empty "detail" array leaves an empty list, which later yields empty display text.
		JSONArray ja = j.getJSONArray("detail");
		this.personalLetterLightAppItemList = new ArrayList<RepairAppCard.PersonalLetterLightAppItem>();
		for (int i = 0; i < ja.length(); i++) {
			this.personalLetterLightAppItemList
					.add(new PersonalLetterLightAppItem(ja.getJSONObject(i)));
		}
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public String getRelevancy() {
		return relevancy;
	}

	public void setRelevancy(String relevancy) {
		this.relevancy = relevancy;
	}

	public List<PersonalLetterLightAppItem> getPersonalLetterLightAppItemList() {
		return personalLetterLightAppItemList;
	}

	public void setPersonalLetterLightAppItemList(
			List<PersonalLetterLightAppItem> personalLetterLightAppItemList) {
		this.personalLetterLightAppItemList = personalLetterLightAppItemList;
	}

	
	/**
	 * 交易详情字符串（html格式），用于显示
	 * @return
	 */
	public Spanned getTransactinDetailDisplayString() {
		String content = "";
		
		// 如果交易详情列表存在且有数据
		if (null != this.personalLetterLightAppItemList 
				&& this.personalLetterLightAppItemList.size() > 0) {
			
			int lableMaxLength = 0;
			// 遍历列表，获取label最大长度
			for(PersonalLetterLightAppItem lableValueItem : this.personalLetterLightAppItemList) {
				int lableLength = lableValueItem.getLabel().length();
				lableMaxLength = lableMaxLength < lableLength ? lableLength : lableMaxLength;
			}
			
			// 遍历列表，生成待显示的字符串
			for(PersonalLetterLightAppItem lableValueItem : this.personalLetterLightAppItemList) {
				// Each row appends "<br>", the label font tag, the trimmed label, a full-width
				// colon with a space, the value font tag and the trimmed value. Label and value
				// must be non-null here.
				content += "<br>" + HTML_TAG_LEFT 
								  + lableValueItem.getLabel().trim() + "： "
						   + HTML_TAG_RIGHT + lableValueItem.getValue().trim();
			}
		}
		
		// 把第一个<br>去掉
		if (content.length() != 0) {
			// "<br>" is exactly 4 characters, so this drops only the leading break. For example,
			// "<br><font…>A： <font…>1" becomes "<font…>A： <font…>1".
			content = content.substring(4);
		}
		
		// With a null or empty list, content stays "" and an empty Spanned is returned.
		return Html.fromHtml(content);
	}

}

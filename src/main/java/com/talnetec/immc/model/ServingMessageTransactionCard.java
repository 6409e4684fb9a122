/*
 * Models a transaction card filled by Gson, with title, amount, time, relevancy and a "detail"
 * list of label/value items. getTransactinDetailDisplayString joins the items into one HTML string
 * and returns it as a Spanned for display.
 */
package com.talnetec.immc.model;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServingMessageTransactionCard extends RegularTypeData.RegularTypeDataValue {

	private static final long serialVersionUID = 1L;

	private static final String HTML_TAG_LEFT = "<font color='#868686'>";
	private static final String HTML_TAG_RIGHT = "<font color='#333333'>";

	private String title;
	private String money;
	private long ctime;
	private String relevancy;

	/**
	 * Gson fills this from the "detail" key; it may stay null when the key is absent.
	 */
	@SerializedName("detail")
	private List<LabelValueItem> transactionItemList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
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

	/**
	 * 交易详情字符串（html格式），用于显示
	 * 
	 * @return
	 */
	public Spanned getTransactinDetailDisplayString() {
		String content = "";

		// 如果交易详情列表存在且有数据
		if (null != this.transactionItemList
				&& this.transactionItemList.size() > 0) {

			int lableMaxLength = 0;
			// 遍历列表，获取label最大长度
			for (LabelValueItem lableValueItem : this.transactionItemList) {
				int lableLength = lableValueItem.getLabel().length();
				lableMaxLength = lableMaxLength < lableLength ? lableLength
						: lableMaxLength;
			}

			// 遍历列表，生成待显示的字符串
			for (LabelValueItem lableValueItem : this.transactionItemList) {
				// Each row appends "<br>", the grey label tag, the trimmed label, a full-width
				// colon with a space, the darker value tag and the trimmed value. Labels and
				// values must be non-null.
				content += "<br>" + HTML_TAG_LEFT + lableValueItem.getLabel().trim()
						+ "： " + HTML_TAG_RIGHT
						+ lableValueItem.getValue().trim();
			}
		}

		// 把第一个<br>去掉
		if (content.length() != 0) {
			// Removes the 4-character leading "<br>", so the first row starts the text without a
			// blank line.
			content = content.substring(4);
		}

		// A null or empty list leaves content as "" and yields an empty Spanned.
		return Html.fromHtml(content);
	}
}

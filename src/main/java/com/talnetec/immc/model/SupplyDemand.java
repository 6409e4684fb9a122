/*
 * Models one supply or demand post filled from JSON: Gson sets each field from the key named in
 * its @SerializedName annotation, and the getters mostly return what was stored. Two getters
 * reshape data: getLogoUrl builds a full logo address from a relative path, and getSummary exposes
 * the content. Equality rests on the id alone.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;

/**
 * 供需
 */
public class SupplyDemand extends AppBaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Tells a supply post from a demand post; getVal gives the numeric code, 1 or 2, and nothing
	 * here maps a number back to a constant.
	 */
	public enum SupplyDemandType {
		SUPPLY(1), DEMAND(2);

		private int mVal;

		private SupplyDemandType(int val) {
			mVal = val;
		}

		public int getVal() {
			return mVal;
		}
	}

	public enum SupplyDemandCategory {
		DEFAULT(0), PRODUCT(1), SERVICE(2), OTHER(3), BOOK(4), CLOTHES(5), DIGITAL(6);

		private int mVal;

		private SupplyDemandCategory(int val) {
			mVal = val;
		}

		public int getVal() {
			return mVal;
		}
		
		/**
		 * Turns a numeric category code back into its constant, e.g. 4 gives BOOK; 0 and any code
		 * outside 1 to 6, such as 7 or -1, give DEFAULT instead of failing.
		 */
		public static SupplyDemandCategory getTypeByVal(int val) {
			SupplyDemandCategory type = DEFAULT;
			switch (val) {
			case 1:
				type = PRODUCT;
				break;
			case 2:
				type = SERVICE;
				break;
			case 3:
				type = OTHER;
				break;
			case 4:
				type = BOOK;
				break;
			case 5:
				type = CLOTHES;
				break;
			case 6:
				type = DIGITAL;
				break;
			default:
				break;
			}
			
			return type;
		}
	}

	@SerializedName("comment")
	private int mCommentCount;

	@SerializedName("id")
	private int mId;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("orglogo")
	private String mLogoUrl;

	@SerializedName("creator")
	private int mCreator;

	@SerializedName("type")
	private SupplyDemandType mType;

	@SerializedName("category")
	private SupplyDemandCategory mCategory;

	@SerializedName("content")
	private String mContent;

	@SerializedName("ctime")
	private long mPublishTime;

	@SerializedName("creator_name")
	private String mCreatorName;

	@SerializedName("creator_face")
	private String mCreatorFace;

	public int getCommentCount() {
		return mCommentCount;
	}

	public void setCommentCount(int commentCount) {
		mCommentCount = commentCount;
	}

	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Full addresses pass through unchanged; anything else is treated as a path under upload
	 * storage, so a stored value logo/a.png becomes SERVER_STORAGE_UPLOAD_URL followed by
	 * logo/a.png.
	 */
	public String getLogoUrl() {
		return StringUtil.isUrl(mLogoUrl) ? mLogoUrl : AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		mLogoUrl = logoUrl;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getCreator() {
		return mCreator;
	}

	public void setCreator(int creator) {
		mCreator = creator;
	}

	public SupplyDemandType getType() {
		return mType;
	}

	public void setType(SupplyDemandType type) {
		mType = type;
	}

	public SupplyDemandCategory getCategory() {
		return mCategory;
	}

	public void setCategory(SupplyDemandCategory category) {
		mCategory = category;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public long getPublishTime() {
		return mPublishTime;
	}

	/**
	 * The argument goes through DatetimeUtil.processTimeToPhpTime before being stored, so
	 * getPublishTime may not return the exact value passed; Gson fills the field from ctime
	 * directly and skips this step.
	 */
	public void setPublishTime(long publishTime) {
		mPublishTime = DatetimeUtil.processTimeToPhpTime(publishTime);
	}

	public String getCreatorName() {
		return mCreatorName;
	}

	public void setCreatorName(String creatorName) {
		mCreatorName = creatorName;
	}

	public String getCreatorFace() {
		return mCreatorFace;
	}

	public void setCreatorFace(String creatorFace) {
		mCreatorFace = creatorFace;
	}

	/**
	 * Two posts are equal when their ids match, whatever their other fields; null or any other
	 * type gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SupplyDemand) {
			SupplyDemand sd = (SupplyDemand) o;
			return sd.mId == mId;
		}

		return false;
	}

	/**
	 * The summary is the whole content text, with nothing cut.
	 */
	@Override
	public String getSummary() {
		return mContent;
	}

}

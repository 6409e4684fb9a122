/*
 * Id and type pair for a share source. It is set only through the constructor and has no
 * SerializedName keys or setters.
 */
package com.talnetec.immc.model;

/**
 * 分享来源（type_data 中 type 为 share 的 value）：relevancy 为来源的 id，reltype 为来源的类型
 */
public class SharedSource extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int sourceId;

	private int sourceType;

	public SharedSource(int sourceId, int sourceType) {
		this.sourceId = sourceId;
		this.sourceType = sourceType;
	}

	public int getSourceId() {
		return sourceId;
	}

	public int getSourceType() {
		return sourceType;
	}
}

/*
 * Course comment record whose snake_case JSON keys (is_praise, user_id, add_time, mapping_id,
 * course_id, mapping_name) are mapped by Gson @SerializedName onto camelCase fields. The praise
 * flag arrives as an int and is exposed both raw and as a boolean. Identity for equals and
 * hashCode rests on id alone, so comments with the same id count as duplicates in sets and list
 * lookups.
 */
package com.talnetec.immc.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

/**
 * 课程评论
 */
public class TComment extends BaseTModel {
    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * 是否为赞美
     */
    @SerializedName(value = "is_praise")
    private int isPraise;
    /**
     * 用户id
     */
    @SerializedName(value = "user_id")
    private String userId;
    /**
     * 评论内容
     */
    private String comment;

    /**
     * 评论时间
     */
    @SerializedName(value = "add_time")
    private long addTime;

    /**
     * A separate string with no JSON name override; in this class it has no link to the isPraise
     * flag.
     */
    private String praise;

    @SerializedName(value = "mapping_id")
    private String mappingId;

    @SerializedName(value = "course_id")
    private String courseId;

    @SerializedName(value = "mapping_name")
    private String mappingName;

    /**
     * 评论用户
     */
    private TUser1 user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * True only when the stored flag is exactly 1; 0 or any other number gives false. getIsPraise
     * returns the raw int.
     */
    public boolean isPraise() {
        return isPraise == 1;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getMappingId() {
        return mappingId;
    }

    public void setMappingId(String mappingId) {
        this.mappingId = mappingId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getMappingName() {
        return mappingName;
    }

    public void setMappingName(String mappingName) {
        this.mappingName = mappingName;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public TUser1 getUser() {
        return user;
    }

    public void setUser(TUser1 user) {
        this.user = user;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends on id only, matching equals; a null id contributes 0, giving 31 * 1 + 0
        // = 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a TComment, even with the
        // same id.
        if (getClass() != obj.getClass())
            return false;
        TComment other = (TComment) obj;
        // Two comments whose ids are both null count as equal.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}

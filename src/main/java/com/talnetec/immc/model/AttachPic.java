/*
 * Image attachment of a post, holding several address variants (original, middle thumbnail, plain
 * url) plus a name, a description and an attachment id. Getters turn stored relative paths into
 * full addresses using the upload base URL, and leave full URLs and local file paths unchanged.
 * Equality compares only the stored original address, and toJsonString serialises the object with
 * a default Gson.
 */
package com.talnetec.immc.model;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子中的图片类型
 */
public class AttachPic extends TypeData {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("url")
    protected String url;

    @Expose
    @SerializedName("file_name")
    protected String fileName;

    @Expose
    @SerializedName("thumburl")
    protected String thumbUrl;

    @Expose
    @SerializedName("thumbmiddleurl")
    private String thumbMiddleUrl;

    @Expose
    @SerializedName("picurl")
    private String picUrl;

    @Expose
    @SerializedName("type_data")
    protected String typeData;

    @SerializedName("attach_id")
    private String attachId; // 附件id

    protected String desc = ""; // 图片对应的描述

    @Expose
    @SerializedName("type")
    private String type = "image";

    protected String jsonString;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public AttachPic() {
    }

    public AttachPic(String orginalPic) {
        this.picUrl = orginalPic;
    }

    public AttachPic(String thumbUrl, String thumbMiddleUrl, String picUrl) {
        this.thumbUrl = thumbUrl;
        this.thumbMiddleUrl = thumbMiddleUrl;
        this.picUrl = picUrl;
    }

    public AttachPic(JSONObject jsonData) throws JSONException {
        // "picurl" and "thumbmiddleurl" are required and throw JSONException if missing, while
        // "attach_id" is optional. The file name is then derived from picUrl, so genPicName must
        // run after picUrl is assigned.
        this.picUrl = jsonData.getString("picurl");
        this.thumbMiddleUrl = jsonData.getString("thumbmiddleurl");

        if (jsonData.has("attach_id")) {
            this.attachId = jsonData.getString("attach_id");
        }

        genPicName();
    }

    // 取图片地址的最后一段作为文件名
    private void genPicName() {
        // split drops trailing empty pieces, so "img/x/a.jpg" yields "a.jpg" and "img/x/" yields
        // "x". A value without any slash is used whole.
        String[] strs = this.picUrl.split("/");
        typeData = strs[strs.length - 1];
        fileName = typeData;
    }

    public String getThumbUrl() {
        // Returns the resolved middle-thumbnail address; the thumbUrl field is not read here.
        return getThumbMiddleUrl();
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbMiddleUrl() {
        // Local file paths, full URLs and no address (null) are returned as they are; anything
        // else is treated as relative to the upload base URL.
        return thumbMiddleUrl == null || StringUtil.isUrl(thumbMiddleUrl) || thumbMiddleUrl.startsWith(LoadImageUtil.PREFIX_FILE) ? thumbMiddleUrl : AppConfig.SERVER_STORAGE_UPLOAD_URL + thumbMiddleUrl;
    }

    public void setThumbMiddleUrl(String thumbMiddleUrl) {
        this.thumbMiddleUrl = thumbMiddleUrl;
    }

    public String getPicUrl() {
        // Expects a non-null picUrl. A relative value such as "a.jpg" becomes
        // SERVER_STORAGE_UPLOAD_URL + "a.jpg".
        return StringUtil.isUrl(picUrl) || picUrl.startsWith(LoadImageUtil.PREFIX_FILE) ? picUrl : AppConfig.SERVER_STORAGE_UPLOAD_URL + picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public void fuck() {
        this.type = "image";
    }

    public String getUrl() {
        return StringUtil.isUrl(url) ? url : AppConfig.SERVER_STORAGE_UPLOAD_URL + url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AttachPic))
            return false;
        // Compares the raw stored picUrl, so a relative and an absolute form of the same image are
        // not equal. This object's picUrl must be non-null.
        return this.picUrl.equals(((AttachPic) o).picUrl);
    }

    public String getJsonString() {
        return jsonString;
    }

    public AttachPic setJsonString(String jsonString) {
        this.jsonString = jsonString;
        return this;
    }

    public String toJsonString() {
        // A default Gson ignores @Expose and writes every non-static field, including attachId,
        // desc and jsonString.
        return new Gson().toJson(this);
    }
}

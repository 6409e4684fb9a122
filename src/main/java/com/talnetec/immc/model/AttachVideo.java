/*
 * Video attachment of a post, with an id, a file name, a thumbnail image address, a video address
 * and an optional local path. It is built by Gson or from org.json. Getters resolve relative
 * addresses against the upload base URL, and toJsonString writes only the @Expose fields.
 */
package com.talnetec.immc.model;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子附件中的视频类型
 */
public class AttachVideo extends TypeData {

    private static final long serialVersionUID = 1L;
    @SerializedName("attach_id")
    private String id;

    @Expose
    @SerializedName("file_name")
    private String name;

    @Expose
    @SerializedName("thumb_url")
    private String imageUrl;

    @Expose
    @SerializedName("type_data")
    private String snameParam;

    @Expose
    private String url;

    @Expose
    private String tempLocalPath;

    @Expose
    private int isVideo = 1;

    @Expose
    private String type = "video";

    @Expose
    private String jsonString;

    public AttachVideo() {

    }

    public AttachVideo(JSONObject jo) throws JSONException {
        // "attach_id" and "file_name" are optional, while "thumb_url" and "url" are required and
        // throw JSONException when absent.
        if (jo.has("attach_id")) {
            id = jo.getString("attach_id");
        }
        if (jo.has("file_name")) {
            name = jo.getString("file_name");
        }
        imageUrl = jo.getString("thumb_url");

        url = jo.getString("url");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        // A null address yields an empty string rather than null, and local file paths pass
        // through unchanged. A relative "v/t.jpg" becomes SERVER_STORAGE_UPLOAD_URL + "v/t.jpg".
        if (imageUrl == null) {
            return "";
        }

        if (imageUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
            return imageUrl;
        }

        return StringUtil.isUrl(imageUrl) ? imageUrl :
                AppConfig.SERVER_STORAGE_UPLOAD_URL + imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoDownloadUrl() {
        // The download and play addresses are resolved in the same way, from the same url field.
        return StringUtil.isUrl(url) ? url : AppConfig.SERVER_STORAGE_UPLOAD_URL + url;
    }

    public String getVideoPlayUrl() {
        return StringUtil.isUrl(url) ? url : AppConfig.SERVER_STORAGE_UPLOAD_URL + url;
    }

    public String getTempLocalPath() {
        return tempLocalPath;
    }

    public void setTempLocalPath(String tempLocalPath) {
        this.tempLocalPath = tempLocalPath;
    }

    public String toJsonString() {
        // id has no @Expose and is left out. The fields that are written are name, imageUrl,
        // snameParam, url, tempLocalPath, isVideo, type and jsonString.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    public void fuck() {
        this.type = "video";
    }

    public String getJsonString() {
        return jsonString;
    }

    public AttachVideo setJsonString(String jsonString) {
        this.jsonString = jsonString;
        return this;
    }
}

/*
 * File attached to a lesson, identified by a numeric id. Its type string drives the icon and
 * browse-mode helpers, and the lowercase file suffix is taken from its ext value. Equality and
 * hashing use only id.
 */
package com.talnetec.immc.ui.teaching.model;

import com.talnetec.immc.R;

public class TFile extends BaseTModel {

    /**
     * Type strings are compared with equals against type; the value of LESSON_TYPE_WORD is
     * "document".
     */
    public static final String LESSON_TYPE_VIDEO = "video";
    public static final String LESSON_TYPE_PPT = "ppt";
    public static final String LESSON_TYPE_WORD = "document";
    public static final String LESSON_TYPE_IMAGE = "image";
    public static final String LESSON_TYPE_TESTPAPER = "testpaper";
    public static final String LESSON_TYPE_AUDIO = "audio";

    /**
     * Returned by getBrowseMode: 1 for the audio and video types, 2 for every other type.
     */
    public static final int BROWSE_MODE_VIDEO = 1;
    public static final int BROWSE_MODE_WEB = 2;

    private long id;
    private String type;
    private String filename;
    private String mediaUri;

    private Object content;

    /**
     * 文件后缀名
     */
    private String ext;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Takes the text after the last dot in ext and lowercases it; a null ext, an ext without a
     * dot, or a trailing dot gives "". For example, "Notes.PDF" gives "pdf", but a bare "pdf"
     * gives "" because it holds no dot.
     */
    public String getMediaFileSuffixName() {
        String suffix;

        if (this.ext == null)
            suffix = "";
        else {
            int index = this.ext.lastIndexOf(".");
            if (index == -1)
                suffix = "";
            else {
                suffix = this.ext.substring(index + 1).toLowerCase();
            }
        }

        return suffix;
    }

    /**
     * type must be non-null, since equals is called on it. The image type maps to the text icon,
     * and any unlisted type falls back to the word icon.
     */
    public int getLessonTypeIcon() {
        int iconRes = R.drawable.lesson_icon_word;

        if (this.type.equals(LESSON_TYPE_PPT)) {
            iconRes = R.drawable.lesson_icon_ppt;
        } else if (this.type.equals(LESSON_TYPE_IMAGE)) {
            iconRes = R.drawable.lesson_icon_text;
        } else if (this.type.equals(LESSON_TYPE_VIDEO)) {
            iconRes = R.drawable.lesson_icon_video;
        } else if (this.type.equals(LESSON_TYPE_WORD)) {
            iconRes = R.drawable.lesson_icon_word;
        } else if (this.type.equals(LESSON_TYPE_TESTPAPER)) {
            iconRes = R.drawable.lesson_icon_test_paper;
        } else if (this.type.equals(LESSON_TYPE_AUDIO)) {
            iconRes = R.drawable.lesson_icon_audio;
        }

        return iconRes;
    }

    /**
     * Audio and video go to BROWSE_MODE_VIDEO (1), and every other type goes to BROWSE_MODE_WEB
     * (2); type must be non-null.
     */
    public int getBrowseMode() {
        return (this.type.equals(LESSON_TYPE_AUDIO)
                || this.type.equals(LESSON_TYPE_VIDEO)) ? BROWSE_MODE_VIDEO
                : BROWSE_MODE_WEB;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its high and low halves; for id 5 this gives
        // 31 * 1 + 5 = 36.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a TFile with the same id.
        if (getClass() != obj.getClass())
            return false;
        TFile other = (TFile) obj;
        if (id != other.id)
            return false;
        return true;
    }

}

/*
 * One entry in a course outline, used for chapters, units and lessons alike; parentId links an
 * entry to its parent, and number holds its sequence number. getItemType turns the stored itemType
 * and type into one of the three kinds, and isNeedShow builds on it to keep chapters visible. The
 * icon and browse-mode helpers read the lesson type. Equality and hashing use only id.
 */
package com.talnetec.immc.ui.teaching.model;

import com.talnetec.immc.R;

/**
 * 课程下的条目，统一表示“章”、“单元”和“课时”
 */
public class TLesson extends BaseTModel {

    /**
     * A stored itemType of "chapter" comes back from getItemType as either chapter or unit,
     * depending on type.
     */
    public static final String ITEM_TYPE_CHAPTER = "chapter";
    public static final String ITEM_TYPE_UNIT = "unit";
    public static final String ITEM_TYPE_LESSON = "lesson";

    /**
     * Lesson type strings are matched against type; LESSON_TYPE_WORD is "document", and
     * LESSON_TYPE_PDF has no branch in getLessonTypeIcon.
     */
    public static final String LESSON_TYPE_VIDEO = "video";
    public static final String LESSON_TYPE_PPT = "ppt";
    public static final String LESSON_TYPE_TEXT = "text";
    public static final String LESSON_TYPE_WORD = "document";
    public static final String LESSON_TYPE_TESTPAPER = "testpaper";
    public static final String LESSON_TYPE_PDF = "pdf";
    public static final String LESSON_TYPE_AUDIO = "audio";

    public static final int BROWSE_MODE_VIDEO = 1;
    public static final int BROWSE_MODE_WEB = 2;


    private long id;
    /**
     * 所属课程id
     */
    private long courseId;
    /**
     * 父条目id
     */
    private long parentId;
    /**
     * 条目类型
     */
    private String itemType;
    /**
     * 序列号
     */
    private int number;
    /**
     * 标题名
     */
    private String title;
    /**
     * 是否显示
     */
    private boolean needShow;

    /**
     * 课时类型
     */
    private String type;
    /**
     * 课时内容
     */
    private Object content;

    /**
     * 课程的内容文件id
     */
    private long mediaId;

    /**
     * 媒体文件uri
     */
    private String mediaUri;

    /**
     * media的实际名称
     */
    private String mediaName;


    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * itemType must be non-null, and when it is "chapter" so must type. "lesson" is returned as
     * is. "chapter" with type "chapter" stays chapter, but with any other type (for example
     * "unit") it becomes unit. Any other value passes through unchanged.
     */
    public String getItemType() {
        if (this.itemType.equals(ITEM_TYPE_LESSON))
            return ITEM_TYPE_LESSON;
        else if (this.itemType.equals(ITEM_TYPE_CHAPTER))
            return this.type.equals(ITEM_TYPE_CHAPTER) ? ITEM_TYPE_CHAPTER : ITEM_TYPE_UNIT;
        else {
            return this.itemType;
        }
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Uses the derived item type, so an entry stored as itemType "chapter" with type "unit" counts
     * as a unit and follows needShow.
     */
    public boolean isNeedShow() {
        // 章总是显示
        return getItemType().equals(ITEM_TYPE_CHAPTER) ? true : needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getContent() {
        return content;
    }

    /**
     * Accepts only a String, though the field and its getter are typed Object.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    /**
     * The suffix comes from mediaName, not mediaUri: it is the text after the last dot,
     * lowercased. For example, "Intro.MP4" gives "mp4"; null, no dot or a trailing dot gives "".
     */
    public String getMediaFileSuffixName() {
        String suffix;

        if (this.mediaName == null)
            suffix = "";
        else {
            int index = this.mediaName.lastIndexOf(".");
            if (index == -1)
                suffix = "";
            else {
                suffix = this.mediaName.substring(index + 1).toLowerCase();
            }
        }

        return suffix;

    }

    public int getLessonTypeIcon() {
        // Unlisted types, including pdf, keep lesson_icon_default; type must be non-null.
        int iconRes = R.drawable.lesson_icon_default;

        if (this.type.equals(LESSON_TYPE_PPT)) {
            iconRes = R.drawable.lesson_icon_ppt;
        } else if (this.type.equals(LESSON_TYPE_TEXT)) {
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
     * Audio and video give BROWSE_MODE_VIDEO (1), and all other types give BROWSE_MODE_WEB (2);
     * type must be non-null.
     */
    public int getBrowseMode() {
        return (this.type.equals(LESSON_TYPE_AUDIO) || this.type
                .equals(LESSON_TYPE_VIDEO)) ? BROWSE_MODE_VIDEO
                : BROWSE_MODE_WEB;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // XORs the id's high and low 32 bits into an int, so id 5 gives 31 * 1 + 5 = 36.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a TLesson with the same id.
        if (getClass() != obj.getClass())
            return false;
        TLesson other = (TLesson) obj;
        if (id != other.id)
            return false;
        return true;
    }

}

/*
 * Message posted in a course, carrying the sender, content, course id, send status and cache id,
 * plus a list of typed attachments. processTypeData must run after typeData is filled, because it
 * is the step that copies the "common_card" entry into commonCard; getCommonCard only returns that
 * stored copy. Timestamps pass through DatetimeUtil when they are set, and equality rests on a
 * non-zero cacheId.
 */
package com.talnetec.immc.ui.teaching.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.ui.teaching.model.typedata.TCourseMessageTypeData;

import java.util.ArrayList;
import java.util.List;

public class TCourseMessage extends BaseTModel {

    public static final int TYPE_COMMON = 1;

    /**
     * Built once in the static block with the single entry TYPE_COMMON (1); since it is a public
     * ArrayList, callers can still add to it.
     */
    public static final List<Integer> MESSAGE_TYPE_LIST;

    static {
        MESSAGE_TYPE_LIST = new ArrayList<>();
        MESSAGE_TYPE_LIST.add(TYPE_COMMON);
    }

    /**
     * 消息id
     */
    private String messageId;

    /**
     * 发送消息的时间
     */
    private long timestamp;

    private int type;

    /**
     * 发送者
     */
    private TUser sender;

    /**
     * 课程id
     */
    private long courseId;

    /**
     * 发送状态
     */
    private int sendStatus;

    /**
     * 缓存中的消息id，为0时无效
     */
    private long cacheId;

    private long jobId;

    private int audioReaded;

    /**
     * 消息内容
     */
    private String content;

    /**
     * Read only by processTypeData; this class has no setter for it.
     */
    private List<TCourseMessageTypeData> typeData;

    /**
     * typeData中common_card类型的数据
     */
    private TCourseMessageCommonCard commonCard;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        // Stores the output of DatetimeUtil.processTimeToPhpTime rather than the argument itself,
        // so getTimestamp can differ from the value passed in.
        this.timestamp = DatetimeUtil.processTimeToPhpTime(timestamp);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TUser getSender() {
        return sender;
    }

    public void setSender(TUser sender) {
        this.sender = sender;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public long getCacheId() {
        return cacheId;
    }

    public void setCacheId(long cacheId) {
        this.cacheId = cacheId;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public int getAudioReaded() {
        return audioReaded;
    }

    public void setAudioReaded(int audioReaded) {
        this.audioReaded = audioReaded;
    }

    public TCourseMessageCommonCard getCommonCard() {
        return commonCard;
    }

    public void setCommonCard(TCourseMessageCommonCard commonCard) {
        this.commonCard = commonCard;
    }

    /**
     * A null or empty list leaves commonCard unchanged, and entries with a null value are skipped.
     * Each "common_card" entry overwrites commonCard, so with two such entries the later one wins.
     * Its value is cast directly, so a value of any other class throws ClassCastException.
     */
    public void processTypeData() {
        if (typeData != null && typeData.size() != 0) {
            for (TCourseMessageTypeData data : typeData) {
                String type = data.getType();
                if (data.getValue() == null)
                    continue;

                if (type.equals("common_card")) {
                    this.commonCard = (TCourseMessageCommonCard) data.getValue();
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Compares only cacheId and requires the other message's cacheId to be non-zero, so a
        // message with cacheId 0 (an uncached message) equals nothing. For example, cacheIds 7 and
        // 7 are equal, but 0 and 0 are not.
        if (o instanceof TCourseMessage && ((TCourseMessage) o).cacheId != 0) {
            return cacheId == ((TCourseMessage) o).cacheId;
        } else {
            return false;
        }
    }

}

/*
 * Represents a comment on a weibo post, built either empty and filled by setters, or from a server
 * JSONObject by the second constructor. That constructor requires uid, content, comment_id, uname
 * and timestamp, and reads the optional keys only when they are present: the face, the parent post
 * as a nested Weibo, the reply targets, the post id, and a voice attachment found in the type_data
 * array. Equality matches a posted comment by its server id and an unposted one by its negative
 * cacheId.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.util.audio.ZYAudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends BaseModel {
    private static final long serialVersionUID = 1L;
    protected int commentId;// 评论ID

    protected String replyJson;// 评论所指向的被回复的评论的JSON字符串
    protected String content;// 评论内容
    protected String uname;// 来发评论的用户的昵称
    protected int uid;// 来发评论的用户的ID
    protected Weibo weibo;// 这条评论来源于哪一条微博
    protected long ctime;// 评论时间
    protected int replyUid;// 这条评论想回复的用户的ID
    protected int replyCommentId;// 回复的 评论ID
    protected int weiboId;// 这条评论来源于哪一条微博（和weibo二选一）
    protected String face;// 用户头像
    protected boolean hasDel;

    protected int cacheId;// 本地缓存的ID
    protected long timestamp;
    protected ZYAudio audio;

    /**
     * Defaults to TRANSPOND_WEIBO; the JSON constructor never changes it.
     */
    protected CommentType type = CommentType.TRANSPOND_WEIBO;

    public enum CommentType {
        COMMENT_ONLY, TRANSPOND_WEIBO
        // 前者：只是评论此条动态，后者：评论的是此条动态的转发记录
    }

    public Comment() {
    }

    public Comment(JSONObject data) throws JSONException {
        // getInt, getString and getLong throw JSONException when any of these required keys is
        // missing, so construction fails as a whole.
        setUid(data.getInt("uid"));
        setContent(data.getString("content"));
        setCommentId(data.getInt("comment_id"));
        setUname(data.getString("uname"));
        // Assigned directly, so unlike setTimestamp the value is not passed through
        // DatetimeUtil.processTimeToPhpTime.
        timestamp = data.getLong("timestamp");

        if (data.has("face")) {
            face = data.getString("face");
        }
        if (data.has("status")) {
            String status = data.getString("status");
            // A status whose text is "false" or "null" leaves weibo null; any other value must be
            // a JSON object, or getJSONObject throws.
            if (status != null && !status.equals("false") && !status.equals("null")) {
                setWeibo(new Weibo(data.getJSONObject("status")));
            }
        }
        if (data.has("reply_comment_id")) {
            setReplyCommentId(data.getInt("reply_comment_id"));
        }
        if (data.has("reply_uid")) {
            setReplyUid(data.getInt("reply_uid"));
        }
        if (data.has("weibo_id")) {
            setWeiboId(data.getInt("weibo_id"));
        }
        if (data.has("type_data")) {
            String typeData = data.getString("type_data");
            // type_data arrives as a string that holds a JSON array; the early return only skips
            // this parsing, because it is the constructor's last step.
            if (typeData == null || typeData.equals("null")
                    || typeData.equals("false"))
                return;
            JSONArray ja = new JSONArray(typeData);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // Each element needs a type key; when there are several voice entries, the last
                // one overwrites audio.
                if (jo.getString("type").equals("voice")) {
                    audio = new ZYAudio(jo.getJSONObject("value"));
                }
            }
        }
    }

    public CommentType getType() {
        return type;
    }

    public void setType(CommentType type) {
        this.type = type;
    }

    public String getReplyJson() {
        return replyJson;
    }

    public void setReplyJson(String replyJson) {
        this.replyJson = replyJson;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public Weibo getWeibo() {
        return weibo;
    }

    public void setWeibo(Weibo status) {
        this.weibo = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        // Normalized the same way as setTimestamp; the JSON constructor never sets ctime.
        this.ctime = DatetimeUtil.processTimeToPhpTime(ctime);
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(int replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public boolean checkValid() {
        // No field is checked, so every comment counts as valid.
        return true;
    }

    public int getWeiboId() {
        // An attached Weibo's id takes precedence over the plain weiboId field.
        return weibo != null ? weibo.getWeiboId() : weiboId;
    }

    public void setWeiboId(int weiboId) {
        this.weiboId = weiboId;
    }

    public String getUserface() {
        return face;
    }

    public void setUserface(String face) {
        this.face = face;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = DatetimeUtil.processTimeToPhpTime(timestamp);
    }

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public boolean HasDel() {
        return hasDel;
    }

    public void setHasDel(boolean hasDel) {
        this.hasDel = hasDel;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Comment) {
            Comment comment = (Comment) o;
            // Same server comment id, or the same negative cacheId for comments not yet posted.
            // A commentId of 0 matches only when the cacheIds match too.
            if ((comment.commentId == commentId && (commentId != 0 || comment.cacheId == cacheId))
                    || (comment.cacheId < 0 && comment.cacheId == cacheId)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public ZYAudio getAudio() {
        return audio;
    }

    public void setAudio(ZYAudio audio) {
        this.audio = audio;
    }
}

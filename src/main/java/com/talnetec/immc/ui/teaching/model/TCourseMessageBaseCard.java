/*
 * Abstract base for cards in course messages. The title and position are plain data, and each
 * subclass decides in onClickCard what a tap does, given a Context and the course id.
 */
package com.talnetec.immc.ui.teaching.model;

import android.content.Context;

/**
 * 课程消息中卡片的基类: 标题, 显示位置(如center), 点击卡片时的动作
 */
public abstract class TCourseMessageBaseCard extends BaseTModel {
    private String title;

    private String position;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public abstract void onClickCard(Context context, long courseId);
}

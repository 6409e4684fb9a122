/*
 * One banner entry: the image URL plus an action and a parameter, all kept as plain strings.
 */
package com.talnetec.immc.ui.teaching.model;

/**
 * 教学板块首页轮播图: 图片地址, 点击动作(webview|course)及其参数(网址或课程id)
 */
public class TBanner extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String url;

    private String action;

    /**
     * A single string for every action, so a course id arrives here as text, not as a number.
     */
    private String params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

}

/*
 * Pairs the parser built from a downloaded danmaku file with that file's url, so a subscriber can
 * tell which request it answers; both are set once.
 */
package com.talnetec.immc.jobs.event;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 弹幕文件下载并解析完成后发出，url 为弹幕文件地址
 */
public class PostDownloadDanmakuEvent {

	private BaseDanmakuParser parser;

	private String url;

	public PostDownloadDanmakuEvent(BaseDanmakuParser parser, String url) {
		this.parser = parser;
		this.url = url;
	}

	public BaseDanmakuParser getParser() {
		return parser;
	}

	public String getUrl() {
		return url;
	}
}

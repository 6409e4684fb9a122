/*
 * Builds danmaku parsers from a stream, a URI or a remote URL, and adds single live danmaku to a
 * view. A null stream or URI yields an empty parser. The URL form caches the file under the
 * "danmaku" directory named by the URL's MD5 and returns a parser at once only when that file
 * exists. Otherwise it downloads and returns null, and the parser, or null on failure, arrives as
 * a PostDownloadDanmakuEvent on the default EventBus.
 */
package com.talnetec.immc.util;

import android.graphics.Color;
import android.net.Uri;

import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.java.utils.MD5Util;

import com.talnetec.immc.App;
import com.talnetec.immc.jobs.event.PostDownloadDanmakuEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

public class DanmakuUtil {

	public static void addDanmaku(DanmakuContext danmakuContext,
			IDanmakuView dv, String text) {
		// The factory creates type 1 danmaku; a null result or a null view returns without adding
		// anything.
		BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
		if (danmaku == null || dv == null) {
			return;
		}
		danmaku.text = text;
		danmaku.padding = 5;
		danmaku.priority = 1; // 1:总是会显示,0:有可能被屏蔽
		danmaku.isLive = true;
		// The danmaku is scheduled 600 ahead of the view's current time rather than at it.
		danmaku.time = dv.getCurrentTime() + 600;
		danmaku.textSize = 25f;
		danmaku.textColor = Color.WHITE;
		dv.addDanmaku(danmaku);
	}

	/**
	 * A parser that yields an empty Danmakus, used as the fallback when there is no input.
	 */
	public static BaseDanmakuParser createParser() {
		BaseDanmakuParser parser = new BaseDanmakuParser() {
			 @Override
	         protected Danmakus parse() {
	             return new Danmakus();//返回一个实例化的空对象
	         }
	     };
		return parser;
	}

	/**
	 * 从输入流加载弹幕文件并解析；
	 */
	public static BaseDanmakuParser createParser(InputStream stream) {

		if (stream == null) {
			return createParser();
		}

		ILoader loader = DanmakuLoaderFactory
				.create(DanmakuLoaderFactory.TAG_BILI);

		// An IllegalDataException is only printed; parsing still goes ahead with whatever data
		// source the loader holds.
		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		// BiliDanmukuParser pairs with the TAG_BILI loader created above, so both stream and URI
		// must be in that format.
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;

	}

	/**
	 * 从Uri加载弹幕文件并解析
	 */
	public static BaseDanmakuParser createParser(Uri uri) {

		if (uri == null) {
			return createParser();
		}

		ILoader loader = DanmakuLoaderFactory
				.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			loader.load(uri);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;

	}
	
	/**
	 * Null means no parser is available yet; callers must wait for the event that carries the URL.
	 */
	public static BaseDanmakuParser createParser(String url) {
		File saveFile =  new File(StorageUtil.getChildDirOfAppRootCache("danmaku"), 
				MD5Util.MD5(url));
		
		if (saveFile.exists() && saveFile.isFile()) {
			Uri uri = Uri.fromFile(saveFile);
			return createParser(uri);
		} else {
			downloadDanmakuFile(url, saveFile);
		}
		
		return null;
	}
	
	/**
	 * Downloads to saveFile, parses it through the URI form and posts the parser with the URL so
	 * subscribers can match it to their request. Any exception posts a null parser instead.
	 */
	private static void downloadDanmakuFile(String danmakuUrl, File saveFile) {
		try {
			HttpUtil.downloadSync(new DownloadRequestForm(danmakuUrl, saveFile),
					null);
			
			BaseDanmakuParser parser = createParser(Uri.fromFile(saveFile));
			EventBus.getDefault().post(new PostDownloadDanmakuEvent(parser, danmakuUrl));
		} catch (IOException e) {
			App.Logger.e("downloadDanmakuFile", "", e);
			// On failure an event with a null parser is posted for this URL.
			EventBus.getDefault().post(new PostDownloadDanmakuEvent(null, danmakuUrl));
		} catch (Exception e) {
			App.Logger.e("downloadDanmakuFile", "", e);
			EventBus.getDefault().post(new PostDownloadDanmakuEvent(null, danmakuUrl));
		}
	}
}

/*
 * Hosts a WebView that loads the "url" argument with a "client-platform" header, adding an access
 * token when a user is logged in and the URL is on the app's own server. A URL with a non-web
 * scheme is handed to the system as a VIEW intent instead of being loaded. Links clicked inside
 * the page are routed the same way, along with tel: and mailto:. SSL errors cancel the load, and a
 * progress bar tracks loading until 90%. After each page finishes, a script built from an asset
 * and the server base URL is injected when needAddImageJs allows it; subclasses override that
 * method and close.
 */
package com.talnetec.immc.util.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.util.gson.config.GsonExclusion;
import com.talnetec.immc.widget.NumberProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends BaseFragment {
	/**
	 * Same value as Activity.RESULT_OK.
	 */
	public static final int RESULT_OK = -1;
	protected Gson gson;
	protected HashMap<String, String> header;
	protected String targetUrl;
	/**
	 * Keeps the URL as first read from the arguments.
	 */
	protected String originalUrl;
	protected WebView webView;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_web;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new GsonBuilder().setExclusionStrategies(GsonExclusion.instance)
				.create();

		// init must run first: it sets targetUrl and creates webView, both used below.
		init();

		App.Logger.e("WebFragment", "FINAL_URL=" + targetUrl);

		// A subclass may already have filled header; only a null map is replaced.
		if (header == null)
			header = new HashMap<String, String>();
		header.put("client-platform", "android");
		if (App.getCurrentUser() != null && WebActivity.isOwnServerUrl(targetUrl)) {
			header.put("access-token", AppLocalCache.getToken());
		}
		if (!StringUtil.isUrl(targetUrl) && targetUrl.contains("://")) {
			try {
				// 如果用户本地手机安装了相应的客户端，系统会根据scheme匹配并启动本地客户端，
				// 本地没有安装相应的客户端时，系统会返回 ActivityNotFoundException，
				// 这时开发者必须进行异常捕获，防止程序出现异常
				Intent i = new Intent("android.intent.action.VIEW",
						android.net.Uri.parse(targetUrl));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
				App.Logger.t(getActivity(), R.string.not_install_the_app);
			}
		} else {
			webView.loadUrl(targetUrl, header);
		}
	}

	@SuppressWarnings("deprecation")
	private void init() {
		targetUrl = getArguments().getString("url");
		// A missing "url" argument becomes an empty string, so the later contains and isUrl checks
		// work on a non-null value.
		if (targetUrl == null)
			targetUrl = "";
		originalUrl = targetUrl;
		App.Logger.e("WebFragment", "INITIAL_URL=" + targetUrl);

		webView = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setBlockNetworkImage(false);// 关联网络图片
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持重新打开窗口
		webSettings.setAllowFileAccess(true);// 支持文件
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(true);// 启用缓存
		webSettings.setDomStorageEnabled(true);// 启用DOM存储API,缓存就能被JS访问
		webSettings
				.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());// 缓存路径
		webSettings.setDatabaseEnabled(true);// 支持数据库存储
		webSettings.setDatabasePath(getActivity().getCacheDir()
				.getAbsolutePath());

		webSettings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);

		webSettings.setLoadWithOverviewMode(true);
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Only low, medium and high densities are mapped; any other value, such as 320 dpi, keeps
		// MEDIUM.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);

		webView.requestFocus();
		
		webView.requestFocusFromTouch();
		final NumberProgressBar npb = (NumberProgressBar) findViewById(R.id.npb_progress);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
				// 证书无效时拒绝加载
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to load the URL itself; only the final else
				// returns false and lets it load normally.
				boolean result = true;
				App.Logger.e("WebFragment", "shouldOverrideUrl=" + url);
				if (!StringUtil.isUrl(url) && url.contains("://")) {
					try {
						// 如果用户本地手机安装了相应的客户端，系统会根据scheme匹配并启动本地客户端，
						// 本地没有安装相应的客户端时，系统会返回 ActivityNotFoundException，
						// 这时开发者必须进行异常捕获，防止程序出现异常
						Intent i = new Intent("android.intent.action.VIEW",
								android.net.Uri.parse(url));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
						App.Logger.t(getActivity(), R.string.not_install_the_app);
					}
				} else if (url.startsWith("tel:") || url.startsWith("mailto:")) {
					try {
						Intent i = new Intent("android.intent.action.VIEW",
								android.net.Uri.parse(url));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
						App.Logger.t(getActivity(), R.string.not_install_the_app);
					}
				} else
					result = false;

				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (needAddImageJs())
					addOnPageEventListener(view);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				npb.setVisibility(View.VISIBLE);
				npb.setProgress(newProgress);
				// The bar is shown on every update and hidden once progress reaches 90, so a later
				// page load shows it again.
				if (newProgress >= 90)
					npb.setVisibility(View.GONE);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	/**
	 * Reads the whole "eembed.js" asset, sizing the buffer with available(). String.format fills
	 * two %s slots with the same server base URL, and the result runs as a javascript: URL. Any
	 * error is swallowed, leaving the page without the script.
	 */
	private void addOnPageEventListener(WebView webView) {
		try {
			InputStream inputStream = getActivity().getAssets().open(
					"eembed.js");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			String js = new String(buffer);
			String url = AppConfig.SERVER_HOST + AppConfig.SERVER_PATH;
			js = String.format(js, url, url);
			webView.loadUrl("javascript:" + js);
		} catch (IOException e) {

		} catch (Exception e) {

		}
	}

	/**
	 * Finishes the host activity.
	 */
	protected void close() {
		getActivity().finish();
	}

	/**
	 * Default is true; WebAppActivity returns false for app type 3.
	 */
	protected boolean needAddImageJs() {
		return true;
	}
}

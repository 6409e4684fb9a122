/*
 * Shows lesson content in a WebView, filling in the loading view and view setup that
 * BaseLearnLessonFragment requires while leaving onPostPrepareLessonData to subclasses.
 * initViewAndData finds the WebView and progress bar and configures them: JavaScript, DOM storage,
 * zoom without on-screen controls, a wide viewport and a default zoom picked from screen density.
 * Links whose scheme is not for the web are handed to other apps through an ACTION_VIEW intent,
 * and the progress bar follows page loading until it reaches 90.
 */
package com.talnetec.immc.ui.teaching.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.widget.NumberProgressBar;

/**
 * 以WebView方式显示lesson数据
 */
public abstract class BaseWebLessonFragment extends BaseLearnLessonFragment {

	protected WebView webView;
	private NumberProgressBar npb;
	protected String content;

	@Override
	protected LoadingView getPromptView() {
		return (LoadingView) findViewById(R.id.nf_prompt_view);
	}

	@Override
	protected void initViewAndData() {
		webView = (WebView) findViewById(R.id.webview);
		npb = (NumberProgressBar) findViewById(R.id.npb_progress);

		webviewSetting();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void webviewSetting() {
		webView.setHorizontalScrollBarEnabled(false);// 设置水平滚动条
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); // 支持js
		settings.setBlockNetworkImage(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		// LOAD_NO_CACHE makes each load go to the network; the cache directory still backs the app
		// cache and web databases set below.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);// DOM Storage
		settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());

		settings.setDatabaseEnabled(true);

		settings.setDatabasePath(getActivity().getCacheDir().getAbsolutePath());// 数据库缓存路径
		settings.setBuiltInZoomControls(true); // 设置支持缩放

		// 隐藏缩放控件
		if (Build.VERSION.SDK_INT >= 14)
		{
			settings.setDisplayZoomControls(false);// 如果大于14 可以隐藏
		}

		settings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放

		settings.setLoadWithOverviewMode(true);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int mDensity = metrics.densityDpi;

		// MEDIUM is kept for any density other than low, medium and high; for example an xhdpi
		// screen at 320 dpi hits the default case and stays MEDIUM.
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		switch (mDensity) {
			case DisplayMetrics.DENSITY_LOW:
				zoomDensity = ZoomDensity.CLOSE;

				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				zoomDensity = ZoomDensity.MEDIUM;

				break;
			case DisplayMetrics.DENSITY_HIGH:
				zoomDensity = ZoomDensity.FAR;

				break;

			default:
				break;
		}

		settings.setDefaultZoom(zoomDensity);

		webView.requestFocus();
		webView.requestFocusFromTouch();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// Any SSL certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true means the WebView does not load the URL itself; only the final
				// else branch returns false.
				boolean retV = true;
				// A string that StringUtil.isUrl rejects but that still contains a scheme
				// separator, such as a custom scheme, is opened by another app;
				// FLAG_ACTIVITY_SINGLE_TOP stops a second copy launching if that activity is
				// already on top.
				if (!StringUtil.isUrl(url)
						&& url.contains("://")) {
					try {
						Intent i = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(url));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(i);
					} catch (Exception e) {
						// If no app can take the intent, startActivity throws and the
						// not_install_the_app string is passed to App.Logger.t.
						e.printStackTrace();
						App.Logger
								.t(getActivity(), R.string.not_install_the_app);
					}
				} else if (url.startsWith("tel:") || url.startsWith("mailto:")) {
					// tel: and mailto: links carry no "://", so they land here and open in
					// whichever app handles them.
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
						App.Logger
								.t(getActivity(), R.string.not_install_the_app);
					}
				} else {

					// Everything else, ordinary web URLs included, loads inside this WebView.
					retV = false;
				}

				return retV;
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
				// The bar is shown on each progress update and hidden at 90 or more, so an update
				// of 45 shows 45 while 90 hides it.
				npb.setVisibility(View.VISIBLE);
				npb.setProgress(newProgress);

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

	@Override
	protected int getContentViewID() {
		// The layout must contain the webview, npb_progress and nf_prompt_view ids, which the
		// lookups above cast without checks.
		return R.layout.fragment_web_lesson;
	}
}

/*
 * Shows a web page whose URL and title come from the launching Intent, and connects that page to
 * the app. onCreate runs init (views, WebView settings and clients), then the processTargetUrl
 * hook, the https rewrites, the cookie steps and the header setup, and only then loads the URL or
 * hands it to another app; the JavaScript bridges are registered last. Pages call native code
 * through "nativePageListener" (user, device and app info, navigation, image selection) and
 * through "onPageEventListener" (image browsing). Image picks are asynchronous: each request
 * stores a requesterId, and EventBus result events are accepted only when their id matches it.
 * currentPageUrl, updated on every page start, decides which pages may read credentials.
 */
package com.talnetec.immc.util.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WorkflowBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.event.OnPostLogoutEvent;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.AppInfo;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.DeviceInfo;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.OrganizationSelectActivity;
import com.talnetec.immc.ui.home.app.live.LiveVideoRecordActivity;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.model.LiveVideoInfo;
import com.talnetec.immc.ui.home.app.timetable.OtherTimeTableActivity;
import com.talnetec.immc.ui.home.app.topic.TopicWeiboActivity;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.ui.my.UserInfoActivity;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.gson.config.GsonExclusion;
import com.talnetec.immc.widget.NumberProgressBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通用WebView，支持在JavaScript中调用本地JavaScript Interface的方法
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseHeaderActivity {
    /**
     * Read only in init, where true hides the header's more-actions button, so a subclass has to
     * set it before onCreate runs.
     */
    protected boolean isWebApp = false;
    protected WebView webView;
    /**
     * Built in onCreate with GsonExclusion; it serializes device info, app info and image results
     * and parses image requests, while getUserInfo and recordLiveVideo build their own plain Gson
     * instead.
     */
    protected Gson gson;
    // 初始访问的URL，目标URL，以及标题
    protected String originalUrl, targetUrl, title;
    protected NumberProgressBar npb;
    /**
     * Visible only after a page finishes with back history, so it offers a way to leave the whole
     * screen at once.
     */
    protected ImageView ivClose;
    protected boolean showServingDetail;

    /**
     * Set only by selectPhotos; while true, onPause leaves the WebView running so the page
     * survives the picker screen covering it.
     */
    private boolean isSelectingImage;
    /**
     * Callbacks from the WebView file chooser: the single-Uri form comes from the openFileChooser
     * overloads, the array form from onShowFileChooser; each is answered once by a single-select
     * or cancel event and then set to null.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    private ValueCallback<Uri[]> mFilePathCallback5;
    /**
     * Overwritten by every selection request, so only the result of the latest request passes the
     * id checks in the event handlers.
     */
    private long requesterId;
    /**
     * Parsed from the page's selectPhotos argument; its itemId is echoed back to the page in the
     * upload result.
     */
    private SelectImageCondition curSelectImageCondition;
    private volatile String currentPageUrl;
		/**
		 * A subclass may fill this before onCreate reaches the header step; a null map is replaced
		 * with an empty one, and client-platform is always added.
		 */
		protected HashMap<String, String> header ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);
        gson = new GsonBuilder()
                .setExclusionStrategies(GsonExclusion.instance).create();

        // init has to come first because it reads targetUrl from the Intent; processTargetUrl then
        // lets a subclass rewrite it before the https rules below apply.
        init();  //进行一些UI的初始化
        processTargetUrl();
        //如果支持HTTPS，则把本服务器的地址修改为HTTPS地址
        if (AppConfig.IS_SUPPORT_HTTPS_REQUEST && StringUtil.isUrl(targetUrl) && targetUrl.contains(AppConfig.SERVER_HOST)
                && targetUrl.startsWith("http://")) {
            targetUrl = targetUrl.replace("http://", "https://");
        }
        //新闻服务器的地址同样改为HTTPS地址
        if (StringUtil.isUrl(targetUrl) && targetUrl.contains(AppConfig.NEWSFEED_SERVER_HOST)
                && targetUrl.startsWith("http://")) {
            targetUrl = targetUrl.replace("http://", "https://");
        }
        App.Logger.e("WebActivity", "FINAL_URL=" + targetUrl);
        // Removes all cookies before addCookies runs, so a subclass's cookies are the only ones
        // left for the first load.
        clearWebViewCache();
        addCookies();
        if(header==null){ //没有自定义头
			header=new HashMap<String, String>();
		}
		header.put("client-platform", "android");
		// The token goes only to the app's own host, as judged by isOwnServerUrl, and only when a
		// user is logged in; other sites get just client-platform.
		if(App.getCurrentUser()!=null && isOwnServerUrl(targetUrl)){//登录了
			header.put("access-token",AppLocalCache.getToken());
		}
        if (StringUtil.isUrl(targetUrl) || !targetUrl.contains("://")) {    //如果加载的是网页
            webView.loadUrl(targetUrl,header);
        } else {    //如果链接指向的是其他应用
            try {
                npb.setVisibility(View.GONE);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            } catch (Exception e1) {
                // The not-installed message goes through a posted Runnable, so it runs after
                // onCreate has returned.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        App.Logger.t(WebActivity.this, R.string.not_install_the_app);
                    }
                });
            }
        }
        // Registered after loadUrl has been called, on the same UI thread before that load runs.
        addJs(); //JS与Native通讯的JavaScript Interface
    }

    /**
     * 进行一些UI的初始化，获取这个页面用来加载网页所需要的数据：title，targetUrl
     */
    private void init() {
        //获取控件
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
        //获取启动此页面Activity时候传递进来的数据
        Intent intent = getIntent();
        // A missing extra becomes "", which onCreate then loads as is because it has no "://".
        targetUrl = intent.getStringExtra("url");		// 第一个页面的url
        if (targetUrl == null) {
            targetUrl = "";
        }
        originalUrl = targetUrl;
        App.Logger.e("WebActivity","INITIAL_URL=" + targetUrl);
        title = intent.getStringExtra("title"); 	// 抬头
        if (title == null) {
            title = "";
        }
        //未要求显示服务详情时，在右上角显示更多操作按钮
        showServingDetail = intent.getBooleanExtra("show_serving_detail", false);
        if (!isWebApp && !showServingDetail)
            setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);

        webView = ((WebView) findViewById(R.id.webview));               //获取WebView
        WebSettings settings = webView.getSettings();                   //获取WebView的设置
        // JavaScript is required because both native bridges and the injected eembed.js script
        // rely on it.
        settings.setJavaScriptEnabled(true);                            //对JavaScript提供支持
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);        //允许JS自动打开窗口
        settings.setAllowFileAccess(true);                              //允许访问文件
        settings.setSupportZoom(true);                                  //支持缩放
        // No HTTP cache is used, while DOM storage and databases are kept under the app's cache
        // directory.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);              //不使用缓存
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        final String cacheDirPath = this.getCacheDir().getAbsolutePath();
        settings.setAppCachePath(cacheDirPath);    // 设置缓存路径
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(cacheDirPath);
        settings.setBuiltInZoomControls(true);
        if(android.os.Build.VERSION.SDK_INT >= 14){
            // Pinch zoom stays available through the built-in controls, but the on-screen zoom
            // buttons are hidden.
            settings.setDisplayZoomControls(false);
        }
        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);
        int screenDensity = (int)getResources().getDisplayMetrics().densityDpi ;

        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM ;

        // Maps screen density to the default zoom: 120 dpi gives CLOSE, 160 gives MEDIUM, 240
        // gives FAR, and any other density (320 or 480, say) keeps the MEDIUM set above.
        switch ( screenDensity ){

            case DisplayMetrics.DENSITY_LOW :

                zoomDensity = WebSettings.ZoomDensity.CLOSE ;

                break;
            case DisplayMetrics.DENSITY_MEDIUM :

                zoomDensity = WebSettings.ZoomDensity.MEDIUM;

                break;
            case DisplayMetrics.DENSITY_HIGH:

                zoomDensity = WebSettings.ZoomDensity.FAR ;
                break;
        }
        settings.setDefaultZoom(zoomDensity);//根据屏幕密度设置默认缩放

        webView.requestFocus();
        webView.requestFocusFromTouch();

        tvHeaderCenter.setText(title);		//设置抬头
        npb = (NumberProgressBar) findViewById(R.id.npb_progress);			//获取进度条
        webView.setWebViewClient(new WebViewClient() {
         		
        		@Override
        		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        			App.Logger.e("onReceivedSslError","slslsslsllslslslsl");
        			// Any certificate error cancels the load, so such a page never appears, and
        			// the user gets no prompt.
        			handler.cancel();
        		}
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded for every page start, including redirects and in-page navigation, so
                // the credential methods check the page currently showing and not targetUrl.
                currentPageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                App.Logger.e("WebActivity","shouldOverrideUrl=" + url);
                // Returning true means the WebView does not load the URL itself: URLs that
                // StringUtil.isUrl rejects and that contain "://" go to another app, and tel: and
                // mailto: (which have no "://") go to the dialer or mail app; everything else
                // returns false and loads in place.
                if (!StringUtil.isUrl(url) && url.contains("://")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.Logger.t(WebActivity.this, R.string.not_install_the_app);
                    }
                    flag = true;
                } else if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.Logger.t(WebActivity.this, R.string.not_install_the_app);
                    }
                    flag = true;
                }
                return flag;
            }

            @SuppressLint("NewApi")
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webView.canGoBack()) {
                    ivClose.setVisibility(View.VISIBLE);
                } else {
                    ivClose.setVisibility(View.GONE);
                }
                // Runs after every finished page because a new page load drops the script injected
                // for the previous one.
                if (needAddImageJs()) {
                    // 需要添加JavaScript
                    addOnPageEventListener(view);
                }
                // 如果没有Title，使用网页内的Title
                if (StringUtil.isEmpty(title)) {
                    // 获取网页内容文本
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        // Returns the text of the single title element, or "" when the page has
                        // none or more than one.
                        String javascript = "(function() { var titles = document.getElementsByTagName(\"title\");"
                                + "if (titles == null || titles.length != 1) return \"\";"
                                + "return titles[0].textContent; })();";

                        webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                // evaluateJavascript gives a JSON-encoded string, so "\"Home\""
                                // becomes Home after the quotes are removed, and an empty title
                                // "\"\"" becomes "" and leaves the header unchanged.
                                String htmlTitleString = s.replace("\"", "");
                                if (htmlTitleString != null && htmlTitleString.length() > 0) {
                                    tvHeaderCenter.setText(htmlTitleString);
                                    App.Logger.e("PageTitle", "" + htmlTitleString);
                                }
                            }
                        });
                    } else {
                        String titleText = view.getTitle();
                        if (titleText != null && titleText.length() > 0) {
                            tvHeaderCenter.setText(titleText);
                            App.Logger.e("PageTitle", "" + titleText);
                        }
                    }
                }
                // Runs after the close-button, script and title handling, so a subclass hook sees
                // the header already updated.
                WebActivity.this.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });

        // 网页选择文件时，统一改为选择单张图片
        webView.setWebChromeClient(new WebChromeClient() {

            // The three openFileChooser overloads are older platform callbacks and
            // onShowFileChooser is the newer one; all of them ignore the accept type and open the
            // single-image picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                App.Logger.e("----------------------", "openFileChooser(1)");
                mFilePathCallback4 = uploadMsg;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                App.Logger.e("----------------------", "openFileChooser(2)");
                mFilePathCallback4 = uploadMsg;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                App.Logger.e("----------------------", "openFileChooser(3)");
                mFilePathCallback4 = uploadMsg;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                App.Logger.e("----------------------", "openFileChooser(4)");
                mFilePathCallback5 = filePathCallback;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
                // true tells the WebView that filePathCallback will be answered, which the
                // single-select and cancel events do.
                return  true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                npb.setVisibility(View.VISIBLE);
                // Progress is shown from 20 at the lowest and hidden from 90 upward, e.g. 10 shows
                // as 20, while 95 is set and then hidden at once.
                if (newProgress <= 20) {
                    newProgress = 20;
                }
                npb.setProgress(newProgress);

                if (newProgress >= 90) {
                    npb.setVisibility(View.GONE);
                }

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);

            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved here; the URL is handed to whichever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });
    }

    protected void onPageFinished(WebView view, String url) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped while selectPhotos is active, so the page keeps running while the picker is in
        // front.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && !isSelectingImage)
            webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a short inline document over the current page as the activity is torn down.
        webView.loadData("about:blank", "text/html", "utf-8");
    }

    /**
     * Reads the eembed.js asset, fills in the server address, and runs it in the page through a
     * javascript: URL.
     */
    private void addOnPageEventListener(WebView webView) {
        try { //加载 JavaScript 文件
            InputStream inputStream = getAssets().open("eembed.js");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String js = new String(buffer);
            //将服务器地址填入脚本
            String url = AppConfig.SERVER_HOST + AppConfig.SERVER_PATH;
            // The asset is used as a format string that receives the server address twice, so any
            // literal percent sign in it must be written as %%; a format error is not an
            // IOException and is not caught here.
            js = String.format(js, url, url);

            webView.loadUrl("javascript:" + js);
        } catch (IOException e) {
            App.Logger.e("AddJS", "AddJsError", e);
        }
    }

    /**
     * 发送注销事件，并关闭当前页面
     */
    private void doLogout() {
        // Posts the logout event before closing, so subscribers get it even though this screen is
        // finishing.
        EventBus.getDefault().post(new OnPostLogoutEvent());
        finish();
    }

    protected void close() {
        finish();
    }

    protected void addJs() {
        // 供网页JS调用的本地接口
        webView.addJavascriptInterface(new WebAppInterface(),
                "nativePageListener");
        // Registered under the same condition that makes onPageFinished inject the script that
        // calls onPageEventListener.
        if (needAddImageJs()) {
            webView.addJavascriptInterface(new ImageJavascriptInterface(this), "onPageEventListener");
        }
    }

    @Override
    protected void onClickHeaderRight() {
        showMoreAction();
    }

    private void showMoreAction() {
        // The order of these items has to match the indices 0 to 4 in the click switch below.
        List<String> itemList = new ArrayList<String>();
        itemList.add(getString(R.string.web_action_share_to_friends));
        itemList.add(getString(R.string.web_action_share_to_weibo));
        itemList.add(getString(R.string.web_action_copy_url));
        itemList.add(getString(R.string.web_action_open_url_by_browser));
        itemList.add(getString(R.string.web_action_close));

        String[] itemArray = new String[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            itemArray[i] = itemList.get(i);
        }
        // Built from originalUrl, so sharing uses the URL as it was passed in, before the https
        // rewrite.
        final String shareContent = App.getAppContext().getString(R.string.share) + "//" + originalUrl;

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.operation);
        b.setItems(itemArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent1 = new Intent(WebActivity.this, CreateMessageActivity.class);
                        intent1.putExtra(AppConfig.ActionCode.ACTION_KEY, 59);
                        intent1.putExtra("key_string", shareContent);
                        startActivity(intent1);
                        break;
                    case 1:
                        Intent intent2 = new Intent(WebActivity.this, OrganizationSelectActivity.class);
                        intent2.putExtra("share_action_key", 14);
                        intent2.putExtra("key_string", shareContent);
                        startActivity(intent2);
                        break;
                    case 2:
                        @SuppressWarnings("deprecation")
                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies originalUrl, not the page that is showing now.
                        clip.setText(originalUrl);
                        App.Logger.t(WebActivity.this, R.string.copy_success);
                        break;
                    case 3:
                        Uri uri = Uri.parse(originalUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            // A missing browser is reported with a toast and does not crash the
                            // screen.
                            App.Logger.t(WebActivity.this, R.string.no_browser);
                        }
                        break;

                    case 4:
                        finish();
                        break;
                }
            }
        });

        b.create().show();
    }

    /**
     * Uploads the images one by one on a background task, keeping the returned URLs in the same
     * order as the images; a false overall result reports a failure to the page, and
     * onExecuteSucceeded delivers the URL list.
     */
    private void uploadImage(final List<IImage> imageList) {
        new BizDataAsyncTask<List<String>>(getSimpleLoadingView()) {
            @Override
            protected List<String> doExecute() throws ZYException,
                    BizFailure {
                List<String> result = new ArrayList<String>();
                for (IImage imageInFolder : imageList) {
                    String url = WorkflowBiz.uploadPic(new File(imageInFolder.getRealPath()));
                    result.add(url);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    sendSelectImageResultToBrowser(false, null);
                }
            }

            @Override
            protected void onExecuteSucceeded(List<String> result) {
                sendSelectImageResultToBrowser(true, result);
            }
        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        // Multiple-image results are uploaded and reported through did_upload_finish; they do not
        // go through the file-chooser callbacks.
        if (requesterId == event.getRequesterId()) {//保证是自己需要的消息
            List<IImage> imageList = event.getImageList();
            uploadImage(imageList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnSelectImageSingleEvent(OnSelectImageSingleEvent event) {
        if (requesterId == event.getRequesterId()) {    //保证是自己需要的消息
            // The single image is given as a file Uri to whichever chooser callback is waiting;
            // both are cleared afterwards so neither is answered twice.
            Uri uri = Uri.fromFile(new File(event.getImage().getRealPath()));

            if (mFilePathCallback4 != null)
                mFilePathCallback4.onReceiveValue(uri);
            if (mFilePathCallback5 != null)
                mFilePathCallback5.onReceiveValue(new Uri[]{uri});
            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnSelectImageCancelEvent(OnSelectImageCancelEvent event) {
        if (requesterId == event.getRequesterId()) {//保证是自己需要的消息
            if (mFilePathCallback4 != null) {
                // Answering with null releases the pending chooser, so the page's file input can
                // be used again.
                mFilePathCallback4.onReceiveValue(null);
            }
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(null);
            }

            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }

    /**
     * Sends the page a JSON object such as
     * {"item_id":"7","upload_status":1,"img_data":["u1","u2"]}; on failure upload_status is 0 and
     * img_data is null, and Gson's default settings leave null fields out of the JSON.
     */
    protected void sendSelectImageResultToBrowser(boolean isSuccessful, List<String> urlList) {
        //创建和服务器契约的对象
        SelectImageResult result = new SelectImageResult();
        result.itemId = curSelectImageCondition != null ? curSelectImageCondition.itemId : null;
        result.uploadStatus = isSuccessful ? 1 : 0;
        if (isSuccessful) {
            result.imageList = urlList;
        }
        //将契约对象解析成JSON
        String json = gson.toJson(result);
        //将图片列表提交给浏览器
        webView.loadUrl("javascript:did_upload_finish(" + json + ")");
    }

    @Override
    protected boolean needRegisterEventBus() {
        // The @Subscribe handlers in this class depend on this returning true.
        return true;
    }

    /**
     * Subclasses can return false to skip both the eembed.js injection and the onPageEventListener
     * bridge.
     */
    protected boolean needAddImageJs() {
        return true;
    }

    protected void processTargetUrl() {

    }

    protected void addCookies() {
    }

    static boolean isOwnServerUrl(String url) {
        if (url == null) return false;
        String server = AppConfig.SERVER_HOST.contains("://") ? AppConfig.SERVER_HOST : "http://" + AppConfig.SERVER_HOST;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(server).getHost());
    }

    @SuppressLint("NewApi")
    public void clearWebViewCache() {
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back goes through the page history first and only closes the screen when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    protected void doBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onClickHeaderLeft() {
        if (webView.canGoBack()) {
            doBack();
        } else {
            finish();
        }
    }

    @Override
    protected int getHeaderViewRes() {
        return R.layout.base_webview_header;
    }

    /**
     * These methods run on a WebView thread, not the UI thread, which is why currentPageUrl is
     * volatile.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void close() {
            WebActivity.this.close();
        }

        /**
         * 获取当前登录用户信息的JSON
         */
        @JavascriptInterface
        public String getUserInfo() {
            User user = App.getCurrentUser();
            // Returns null unless a user is logged in and the page showing is on the app's own
            // host; otherwise it adds the token and password to the user object and serializes it
            // with a plain Gson.
            if (user == null || !isOwnServerUrl(currentPageUrl)) {
                return null;
            }
            user.setToken(AppLocalCache.getToken());
            user.setPassword(AppLocalCache.getPassword());
            Gson gson = new GsonBuilder().create();
            return gson.toJson(user);
        }

        @JavascriptInterface
        public String getPassword() {
            // Uses the same host check as getUserInfo, so pages on other sites get null.
            if (!isOwnServerUrl(currentPageUrl)) {
                return null;
            }
            return AppLocalCache.getPassword();
        }

        /**
         * JavaScript注销操作
         */
        @JavascriptInterface
        public void logout() {
            WebActivity.this.doLogout();
        }

        /**
         * 获取设备信息
         */
        @JavascriptInterface
        public String getDeviceInfo() {
            String clientId = Installation.id(App.getAppContext());
            // Screen width and height are converted from pixels to dp before they reach the page.
            DeviceInfo deviceInfo = new DeviceInfo(DensityUtil.px2dip(WebActivity.this, App.getScreenWidth()),
                    DensityUtil.px2dip(WebActivity.this, App.getScreenHeight()), clientId);

            return gson.toJson(deviceInfo);
        }

        /**
         * 获取应用信息
         */
        @JavascriptInterface
        public String getAppInfo() {
            AppInfo appInfo = new AppInfo(getString(R.string.app_name),
                    DeviceUtil.getVesionName(App.getAppContext()),
                    getString(R.string.copyright), "", getString(R.string.salt));

            return gson.toJson(appInfo);
        }

        /**
         * 打开课表
         */
        @JavascriptInterface
        public void openTimetable(String code, int isTeacher) {
            Intent i = new Intent(WebActivity.this, OtherTimeTableActivity.class);
            // 1 marks a staff code; any other value sends the code as a student code.
            if (isTeacher == 1)
                i.putExtra("staff_code", code);
            else
                i.putExtra("student_code", code);
            startActivity(i);
        }

        @JavascriptInterface
        public void finish(String account) {
            // Returns the given account to the calling activity under "key_string" with RESULT_OK.
            Intent i = new Intent();
            i.putExtra("key_string", account);
            setResult(RESULT_OK, i);
            WebActivity.this.finish();
        }

        @JavascriptInterface
        public void playVideo(String url) {
            Intent ii = new Intent(WebActivity.this, PlayVideoActivity.class);
            ii.putExtra("url", url);
            startActivity(ii);
        }

        /**
         * 直播录像
         */
        @JavascriptInterface
        public void recordLiveVideo(String liveInfo) {
            App.Logger.e("WebAactivity", "" + liveInfo);
            // Below API 16 only a prompt is shown; otherwise the JSON argument is parsed into
            // LiveVideoInfo and passed to the recorder.
            if (android.os.Build.VERSION.SDK_INT < 16) {
                new PromptOk(WebActivity.this).show(R.string.prompt, R.string.sdk_verson_too_low_can_not_live_record);

            } else {
                Gson gson = new GsonBuilder().create();
                LiveVideoInfo info = gson.fromJson(liveInfo, LiveVideoInfo.class);
                Intent i = new Intent(WebActivity.this, LiveVideoRecordActivity.class);
                i.putExtra("live_video_info", info);
                startActivity(i);
            }
        }

        @JavascriptInterface
        public void profile(String uid) {
            Intent i = new Intent(WebActivity.this, UserInfoActivity.class);
            try {
                // A uid that is not an integer is only logged, and no screen opens.
                i.putExtra("key_user_id", Integer.valueOf(uid));
                startActivity(i);
            } catch (Exception e) {
                App.Logger.e("WebActivity", "JS profile()" + "方法，" + "uid转换成int出错  UID = " + uid);

            }
        }

        /**
         * 跳转到微博话题界面
         */
        @JavascriptInterface
        public void gotoTopic(final String topicName) {
            Intent intent = new Intent(WebActivity.this, TopicWeiboActivity.class)
                    .putExtra("topic", "#" + topicName + "#");
            startActivity(intent);
        }

        /**
         * 创建私信接口
         */
        @JavascriptInterface
        public void messageTo(String uid, String uname) {
            try {
                // A uid that is not a number, or no logged-in user, throws here and shows the
                // failure toast; sending to one's own id is refused.
                if (Integer.parseInt(uid) == App.getCurrentUser().getId()) {
                    App.Logger.t(WebActivity.this, R.string.can_not_send_msg_to_yourself);
                } else {
                    User user = new User();
                    user.setId(Integer.parseInt(uid));
                    user.setUserName(uname);
                    CommonOperation.sendPersonalLetter(WebActivity.this, user);
                }
            } catch (Exception e) {
                App.Logger.t(WebActivity.this, R.string.create_plmsg_failure);
            }
        }

        /**
         * 打开文档接口，文件名为空时从URL中截取
         */
        @JavascriptInterface
        public void openDocument(final String fileUrl, final String originalFileName) {

            // An empty name falls back to the last path segment, e.g. ".../files/report.pdf" gives
            // "report.pdf"; a null name is not equal to "" and is passed on as is.
            String s = "".equals(originalFileName) ? fileUrl.substring(fileUrl.lastIndexOf("/") + 1) : originalFileName;

            CommonOperation.openDocument(WebActivity.this, fileUrl, s);
        }

        /**
         * 选择图片
         */
        @JavascriptInterface
        public void selectPhotos(String data) {
            //告诉其他的生命周期方法，现在需要选取图片
            isSelectingImage = true;
            try {
                // A null or malformed argument throws here, which is caught and reported to the
                // page as a failed upload; the picker limit comes from remaining_photo_number.
                curSelectImageCondition = gson.fromJson(data, SelectImageCondition.class);
                requesterId = SelectImageUtil.selectImageMultiple(WebActivity.this, null, curSelectImageCondition.currentMaxSelectCount);
            } catch (Exception e) {
                App.Logger.e("WebActivity", "解析网页请求上传图片的约束时发生错误 \n data = " + data, e);
                sendSelectImageResultToBrowser(false, null);
            }
        }
    }

    public class ImageJavascriptInterface {

        private Context context;

        public ImageJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void displayImage(final String currentSrc, final String[] srcs, final String[] alts) {
            Intent intent = new Intent(context, ImageBrowserActivity.class);
            int index = 0;
            for (int i = 0; i < srcs.length; i++) {
                if (currentSrc.equals(srcs[i])) {
                    index = i;
                    break;
                }
            }

            ArrayList<AttachPic> pictures = new ArrayList<AttachPic>();
            AttachPic pic;
            for (int i = 0; i < srcs.length; i++) {
                pic = new AttachPic(srcs[i]);
                if (!StringUtil.isEmpty(alts[i])) {
                    pic.setDesc(alts[i]);
                }
                pictures.add(pic);
            }

            intent.putExtra("index", index);
            intent.putExtra("pics", pictures);
            startActivity(intent);
        }
    }

    /**
     * The JSON field names are the ones did_upload_finish reads in the page.
     */
    private class SelectImageResult {
        @SerializedName("item_id")
        String itemId;

        @SerializedName("upload_status")
        int uploadStatus;

        @SerializedName("img_data")
        List<String> imageList;
    }

    /**
     * Filled from the JSON passed to selectPhotos; the serialized names must match what the page
     * sends.
     */
    private class SelectImageCondition {
        @SerializedName("item_id")
        String itemId;

        @SerializedName("max_photo_number")
        int maxSelectCount;

        @SerializedName("remaining_photo_number")
        int currentMaxSelectCount;

        @SerializedName("from_camera")
        int from;
    }
}

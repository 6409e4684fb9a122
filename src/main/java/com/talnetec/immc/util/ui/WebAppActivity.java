/*
 * Specializes WebActivity for in-app web apps: it reads the app type and id from the intent, sends
 * the id as an "app-id" header, and marks itself as a web app before the base onCreate runs. For
 * type 3 with a logged-in user it clears session cookies and writes the user-id cookie for the
 * target URL. All other types get the page-image script after each load.
 */
package com.talnetec.immc.util.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talnetec.immc.App;
import com.talnetec.immc.local.AppLocalCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebAppActivity extends WebActivity {
	
	private int appType;
	private String appId;
	private List<String> notAddUserInfoAppTitle;
	private HashMap<String,String> cookieContiner=new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
		// A missing "app_type" extra defaults to 2, which gets no cookies.
		appType = i.getIntExtra("app_type", 2);
		appId = i.getStringExtra("app_id");
		
		notAddUserInfoAppTitle = new ArrayList<String>();
		notAddUserInfoAppTitle.add("上网认证");
		notAddUserInfoAppTitle.add("忘记密码");
	
		// The header map and isWebApp are assigned before super.onCreate, so they are already in
		// place while the inherited setup runs.
		header=new HashMap<String, String>();
		header.put("app-id", appId);
		
		isWebApp = true;
		super.onCreate(savedInstanceState);
	}

	

	@Override
	protected void close() {
		finish();
	}
	
	/**
	 * 设置WebView的cookie
	 * 
	 * @param cookieManager
	 * @param url
	 */
	private void setWebViewCookieStr(CookieManager cookieManager,String url) {
		try {
			// Each entry is written as "name=value" for url, with the value URL-encoded as UTF-8
			// so its quotes and brackets become percent escapes.
			cookieContiner.put("Arcshare/uid", "think:[\"" + App.getCurrentUser().getId() + "\"]");  
			Iterator i = cookieContiner.entrySet().iterator();  
			while(i.hasNext())  
			{  
				Map.Entry<String,String> c=(Map.Entry<String,String>)i.next();  
				String name = null;
				name = c.getKey().toString();  
				String value = null;
				value = URLEncoder.encode(c.getValue().toString(), "UTF-8");  
				String cookieValue = "";
				cookieValue = name.trim() + "=" + value.trim();  
				App.Logger.e("webview_cookie", cookieValue);
				cookieManager.setCookie(url, cookieValue);  
			}  

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty override, so targetUrl is used exactly as received.
	 */
	@Override
	protected void processTargetUrl() {
	}

	@Override
	protected void addCookies() {
		if (AppLocalCache.isLogin() && appType == 3) {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Session cookies are removed before the user cookie is written, and the sync
			// afterwards persists the new state.
			cookieManager.removeSessionCookie();
			setWebViewCookieStr(cookieManager,targetUrl);				
			CookieSyncManager.getInstance().sync();
		}
	}

	@Override
	protected boolean needAddImageJs() {
		return appType != 3;
	}
}

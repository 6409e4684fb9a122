/*
 * Holds process-wide session state in static fields: the logged-in user, the access token, the
 * version code and the screen size. onCreate must run first, because it sets the application
 * context and the storage configuration that the lazy getters rely on. User and token setters
 * write through to UserDao and AppLocalCache when asked to. Getters fall back to those stores
 * while the in-memory value is null or zero. A nested Logger shows log output and debug toasts
 * only when AppConfig.DEBUG_MODE is on, and it reuses a single Toast.
 */
package com.talnetec.immc;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.config.Config;
import cn.ixvaren.config.storage.StorageConfiguration;

import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.UserDao;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.User;

import java.util.List;

public class App extends Application {
	private static Context mAppContext;
	private static User mCurrentUser;
	private static String mToken;// 用户访问令牌
	private static String mVersionCode;
	private static App instance;
	private static int screenWidth;
	private static int screenHeight;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();
		instance=this;
		// The Config returned here is the object that receives the storage configuration, so init
		// must come first.
		Config config = Config.init(mAppContext);
		config.initStorageConfiguration(new StorageConfiguration.Builder(
				AppConfig.CACHE_ROOT_NAME)
		.build());
	}
	public static App getInstance(){
		return instance;
	}
	
	/**
	 * @return 获取applicationContext。
	 */
	public static Context getAppContext() {
		return mAppContext;
	}

	/**
	 * @return 获取应用版本号。
	 */
	public static String getVersionCode() {
		if (mVersionCode == null) {
			// Computed once and kept as a string; appending "" turns the code from DeviceUtil into
			// text.
			mVersionCode = DeviceUtil.getVersionCode(getAppContext()) + "";
		}
		return mVersionCode;
	}

	/**
	 * Replaces the in-memory user and token with those from a login result. With persistence on,
	 * the stored user is cleared before the add so only this user remains, and the token is saved
	 * as well.
	 */
	public static synchronized void cacheAuthInfo(Auth auth,
			boolean persistence) {
		mCurrentUser = auth.getUser();
		mCurrentUser.setDefaultOrganization();
		mToken = auth.getToken();
		if (persistence) {
			UserDao userDao = UserDao.getInstance();
			userDao.clearUser();
			userDao.addUser(mCurrentUser);
			AppLocalCache.saveToken(mToken);
		}
	}

	/**
	 * Works like the Auth overload but never touches the token, so the earlier token stays in use.
	 */
	public static synchronized void cacheAuthInfo(User user,
			boolean persistence) {
		mCurrentUser = user;
		mCurrentUser.setDefaultOrganization();
		if (persistence) {
			UserDao userDao = UserDao.getInstance();
			userDao.clearUser();
			userDao.addUser(mCurrentUser);
		}
	}

	/**
	 * Always writes to storage: it updates the stored user if one is logged in, otherwise it adds
	 * the user.
	 */
	public static synchronized void updateCacheUser(User user) {
		mCurrentUser = user;
		mCurrentUser.setDefaultOrganization();
		UserDao userDao = UserDao.getInstance();
		if (userDao.getLoginedUser() != null) {
			userDao.updateUser(user);
		} else {
			userDao.addUser(user);
		}
	}

	/**
	 * Requires a cached current user, since mCurrentUser is used without a null check here and in
	 * the two overloads below.
	 */
	public static synchronized void updateCacheUser(List<Organization> orgs,
			int defaultOrgId) {
		mCurrentUser.setOrganizations(orgs);
		mCurrentUser.setDefaultOrgId(defaultOrgId);
		mCurrentUser.setDefaultOrganization();
		UserDao.getInstance().updateUser(mCurrentUser);
	}

	public static synchronized void updateCacheUser(int defaultOrgId) {
		mCurrentUser.setDefaultOrgId(defaultOrgId);
		mCurrentUser.setDefaultOrganization();
		UserDao.getInstance().updateUser(mCurrentUser);
	}

	/**
	 * Unlike the overloads above, this does not recompute the default organization after replacing
	 * the list.
	 */
	public static synchronized void updateCacheUser(List<Organization> orgs) {
		mCurrentUser.setOrganizations(orgs);
		UserDao.getInstance().updateUser(mCurrentUser);
	}

	public static synchronized User getCurrentUser() {
		if (mCurrentUser == null) {
			// Restores the user from storage after a restart, and may still return null if no user
			// is stored.
			mCurrentUser = UserDao.getInstance().getLoginedUser();
		}
		return mCurrentUser;
	}

	/**
	 * Changes only the in-memory list and writes nothing to UserDao. An organization that is equal
	 * by equals replaces the existing entry; any other is appended. A null list is left alone.
	 */
	public static synchronized void addOneOrgToCurrentUser(Organization org) {
		if (mCurrentUser != null) {
			List<Organization> orgList = mCurrentUser.getOrganizations();
			if (orgList != null) {
				int index = orgList.indexOf(org);
				if (index == -1) {
					orgList.add(org);
				} else {
					orgList.set(index, org);
				}
			}
		}
	}

	public static synchronized void removeOneOrgFromCurrentUser(Organization org) {
		if (mCurrentUser != null) {
			List<Organization> orgList = mCurrentUser.getOrganizations();
			if (orgList != null) {
				orgList.remove(org);
			}
		}
	}

	public static synchronized String getToken() {
		if (mToken == null) {
			mToken = AppLocalCache.getToken();
		}
		return mToken;
	}

	public static int getScreenWidth() {
		// Zero means the width is not yet known. If the store also holds zero, it is read again on
		// every call.
		if (screenWidth == 0) {
			screenWidth = AppLocalCache.getScreenWidth();
		}
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		App.screenWidth = screenWidth;
		AppLocalCache.setScreenWidth(screenWidth);
	}

	public static int getScreenHeight() {
		if (screenHeight == 0) {
			screenHeight = AppLocalCache.getScreenHeight();
		}
		return screenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		App.screenHeight = screenHeight;
		AppLocalCache.setScreenHeight(screenHeight);
	}

	public static class Logger {
		public static void e(String tag, String message) {
			if (AppConfig.DEBUG_MODE) {
				Log.e(tag, message);
			}
		}

		public static void e(String tag, String message, Throwable throwable) {
			if (AppConfig.DEBUG_MODE) {
				Log.e(tag, message, throwable);
			}
		}

		public static void d(String tag, String message) {
			if (AppConfig.DEBUG_MODE) {
				Log.d(tag, message);
			}
		}

		/**
		 * One shared Toast, so a new message replaces the one on screen instead of queuing behind
		 * it.
		 */
		public static Toast toast;

		public static void t(Context context, String message) {
			showToast(context, message, Toast.LENGTH_SHORT);
		}

		public static void t(Context context, int messageResId) {
			showToast(context, context.getString(messageResId),
					Toast.LENGTH_SHORT);
		}

		public static void t(Context context, int messageResId, int duration) {
			showToast(context, context.getString(messageResId), duration);
		}

		public static void showToast(Context context, String message,
				int duration) {
			// The context from the first call creates the Toast; later calls only change its text
			// and duration.
			if (toast == null) {
				toast = Toast.makeText(context, message, duration);
			} else {
				toast.setText(message);
				toast.setDuration(duration);
			}
			toast.show();
		}

		/**
		 * Shown only in debug mode, with a prefix that marks it as an error.
		 */
		public static void te(Context context, String message) {
			if (AppConfig.DEBUG_MODE) {
				t(context, "Error: " + message);
			}
		}

		public static void td(Context context, String message) {
			if (AppConfig.DEBUG_MODE) {
				t(context, "Debug: " + message);
			}
		}
	}

}

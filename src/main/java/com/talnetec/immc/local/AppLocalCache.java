/*
 * Keeps the app's small local settings and cached values in Android SharedPreferences, with a
 * static getter and setter per value. Three stores are used: a file named by the current user's id
 * for per-account data, the shared "general_preference" file for device-wide values such as screen
 * size, keyboard height and the login flag, and a per-user message file keyed by app id and
 * related id. Every getter opens its store on each call and falls back to a fixed default when the
 * key is absent. Every setter writes one key and commits it. Most methods build the file name from
 * the current user's id, so they expect a current user to be set.
 */
package com.talnetec.immc.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

/**
 * 保存在本地的数据
 */
public class AppLocalCache {
    /**
     * SharePreferences
     */
    public static final String CACHE_KEY_TOKEN = "token";
    /**
     * This key and the ones below are names inside the per-user file, except SERVING_TYPE, which
     * is read and written in the general_preference file.
     */
    public static final String CACHE_KEY_PASSWORD = "password";
    public static final String MAC_ADDRESS = "mac_address";
    public static final String CACHED_ALL_APP = "cached_all_app";
    public static final String SINA_TOKEN = "sina_token";
    public static final String SINA_AUTH_EXPIRED = "sina_auth_expired";
    public static final String IS_GUIDE_READED = "is_guide_readed";
    public static final String LIST_AUTO_LOAD_MORE = "list_auto_load_more";
    /**
     * Changing any of these key strings leaves previously saved values under the old key, so
     * readers would fall back to their defaults.
     */
    public static final String SERVING_TYPE = "serving_type1";

    /**
     * 版本更新提示
     */
    private static final String VERSION_DESCRIPTION = "version_description";

    /**
     * 校历
     */
    private static final String CURRENT_SCHOOL_CALENDAR = "current_school_calendar";

    /**
     * 教务系统tokenid
     */
    private static final String EDUCATIONO_TOKEN = "education_token";
    /**
     * 教务系统token过期时间
     */
    private static final String EDUCATION_EXPIRE_TIME = "education_expire_time";

    /**
     * APP登录状态标识
     */
    public static final String LOGIN_TAG = "login_tag";
    /**
     * 当前用户登录所选择的组织ID（学校/单位）
     */
    public static final String CURRENT_ORG_ID = "current_org_id";
    /**
     * 标记当前登录所选的组织是否已修改
     */
    public static final String IS_CURRENT_ORG_ID_MODIFIED = "is_current_org_id_modified";
    /**
     * 全局的消息通知设置
     * <p>
     * 各分组的消息通知设置使用属性名前缀s:、cl:、m:、p:、osr:
     */
    public static final String GLOBAL_MESSAGE_IF_NOTIFY = "global_message_if_notify";
    /**
     * Like the global flag, sound reads as on when the key is absent, because its getter defaults
     * to true.
     */
    public static final String GLOBAL_MESSAGE_IF_NOTIFY_SOUND = "global_message_if_notify_sound";

    /**
     * 上次软键盘高度
     */
    public static final String LAST_KEYBOARD_HEIGHT = "last_keyboard_height";
    /**
     * 标记是否默认打开应用盒子面板
     */
    public static final String IS_DEFAULT_OPEN_APP_WINDOW = "is_default_open_app_window";
    /**
     * APP启动时的屏幕尺寸
     */
    public static final String SCREEN_WIDTH = "screen_width";
    /**
     * Both dimensions live in general_preference, so they are shared by every account on the
     * device and read 0 until saved.
     */
    public static final String SCREEN_HEIGHT = "screen_height";

    /**
     * Gesture lock state is kept per user: a timeout timestamp and a lock start time (both 0 until
     * saved), remaining attempts (5 until saved), and whether a gesture was entered (false until
     * saved).
     */
    public static final String GESTURE_PASSWORD_TIME_OUT = "gesture_password_time_out";
    public static final String GESTURE_CAN_INPUT_TIMES = "gesture_error_times";
    public static final String GESTURE_LOCK_LOCKED_TIME = "gesture_lock_locked_time";
    public static final String IS_GESTURE_INPUT = "is_gusture_input";

    /***
     * 默认轮询刷新的时间间隔
     */
    public static final int DEFAULT_POLLING_INTERVAL = 60 * 1000;
    /**
     * Stored per user; readers get DEFAULT_POLLING_INTERVAL, 60 * 1000 = 60000 milliseconds, when
     * nothing has been saved for this account.
     */
    public static final String POLLING_INTERVAL = "polling_interval";

    /**
     * Evaluates to 5 * 60 * 1000 = 300000 and is declared long, unlike the int polling default
     * above.
     */
    public static final long DEFAULT_GESTURE_INTERVAL = 5 * 60 * 1000;

    /**
     * These three prompt flags read true when absent, so each prompt stays due until its
     * setNoLonger... method stores false; no method here writes true back.
     */
    private static final String NEED_PROMPT_BIND_MOBILE = "need_prompt_bind_mobile";
    private static final String NEED_PROMPT_FILL_PERSONAL_PROFILE = "need_prompt_fill_personal_profile";
    private static final String NEED_DISCLAIMER = "need_disclaimer";
    /**
     * 全局摇一摇开关状态标识key
     */
    public static final String IS_GLOBAL_SHAKE_STATUS = "is_global_shake_status";
    /**
     * 一般偏好设置相关，例如屏幕宽高、软键盘高度等
     */
    public static final String GENERAL_PREFERENCE = "general_preference";

    /**
     * 获取SharedPreferences
     *
     * @return
     */
    private static SharedPreferences getSharedPreferences() {
        // 为不同账号的用户以账号id的不同来创建不同的文件名（模式为私有）
        // 这样用账号ID标记建立的不同文件的sharepreference机制可以在同一台手机上保存不同账号信息不被覆盖
        return getSharedPreferences(String.valueOf(App.getCurrentUser().getId()));
    }

    /**
     * 获取SharedPreferences
     */
    private static SharedPreferences getSharedPreferences(String name) {
        // The app context is cast to App before use; Android hands back the same SharedPreferences
        // instance for the same name within a process, and MODE_PRIVATE limits the file to this
        // app.
        App app = (App) App.getAppContext();
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 获取低频服务消息缓存专用的SharedPreferences
     *
     * @return
     */
    private static SharedPreferences getMessageCachePreferences() {
        // The file name joins a fixed prefix with the user id, so user 42 gets
        // "cn.talnetec.message_42", apart from both the settings file and other accounts' caches.
        return App.getAppContext().getSharedPreferences(
                "cn.talnetec.message_" + App.getCurrentUser().getId(),
                Context.MODE_PRIVATE);
    }

    /**
     * 获取上一次的软键盘高度
     *
     * @return
     */
    public static int getLastKeyboardHeight() {
        // Reads from general_preference, so the last keyboard height is shared by every account on
        // the device.
        SharedPreferences pref = AppLocalCache
                .getSharedPreferences(GENERAL_PREFERENCE);
        // 530 is returned until saveLastKeyboardHeight has stored a value.
        return pref.getInt(LAST_KEYBOARD_HEIGHT, 530);
    }

    /**
     * 记录上一次的软键盘高度
     *
     * @param height
     */
    public static void saveLastKeyboardHeight(int height) {
        Editor editor = AppLocalCache
                .getSharedPreferences(GENERAL_PREFERENCE).edit();
        editor.putInt(LAST_KEYBOARD_HEIGHT, height);
        // commit writes to disk on the calling thread before returning; its boolean result is not
        // checked here, the same as in every other setter of this class.
        editor.commit();
    }

    /**
     * Version notes are device-wide, kept in general_preference, and read null until
     * saveVersionDescription stores them.
     */
    public static String getVersionDescription() {
        SharedPreferences pref = getSharedPreferences(GENERAL_PREFERENCE);
        return pref.getString(VERSION_DESCRIPTION, null);
    }

    public static void saveVersionDescription(String versionDescription) {
        Editor editor = getSharedPreferences(GENERAL_PREFERENCE).edit();
        editor.putString(VERSION_DESCRIPTION, versionDescription);
        editor.commit();
    }

    /**
     * 存储校历的的json串
     *
     * @param json
     */
    public static void saveCureentSchoolCalendar(String json) {
        // The calendar JSON is stored per user as an opaque string; nothing here parses or checks
        // it.
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(CURRENT_SCHOOL_CALENDAR, json);
        editor.commit();
    }

    /**
     * 获取校历
     */
    public static String getCurrentSchoolCalendar() {
        SharedPreferences pref = getSharedPreferences();
        // An absent calendar comes back as an empty string rather than null, so a null check will
        // not detect it.
        String key = "";
        return pref.getString(CURRENT_SCHOOL_CALENDAR, key);
    }

    /**
     * Returns the stored education token only while its saved expiry lies in the future, otherwise
     * null.
     */
    public static String getEducationToken() {
        SharedPreferences pref = getSharedPreferences();
        String token = pref.getString(EDUCATIONO_TOKEN, null);

        if (token != null) {
            // 查看是否过期
            long expireTime = getEducationExpireTime();

            // The test is inclusive and uses epoch milliseconds: with expireTime 1000, a clock of
            // 999 returns the token and a clock of 1000 returns null.
            if (System.currentTimeMillis() >= expireTime) {
                // Only the returned value is cleared; the stored token stays in the file, and
                // saving a later expiry makes it readable again.
                token = null;
            }
        }

        return token;
    }

    /**
     * Token and expiry are two separate commits; both must be saved, since getEducationToken needs
     * the expiry to return the token.
     */
    public static void saveEducationToken(String token) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(EDUCATIONO_TOKEN, token);
        editor.commit();
    }

    public static long getEducationExpireTime() {
        SharedPreferences pref = getSharedPreferences();
        return pref.getLong(EDUCATION_EXPIRE_TIME, 0L);
    }

    public static void saveEducationExpireTime(long expireTime) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putLong(EDUCATION_EXPIRE_TIME, expireTime);
        editor.commit();
    }

    /**
     * Stored per user through the two methods below; it reads false until set.
     */
    public static final String HAS_PRESETED_EDN_TO_EDN_PLMESSAGE = "has_preseted_end_to_end_plmessage";

    public static void setHasPresetedEndToEndPlMessage(boolean flag) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(HAS_PRESETED_EDN_TO_EDN_PLMESSAGE, flag);
        editor.commit();
    }

    public static boolean isHasPresetedEndToEndPlMessage() {
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(HAS_PRESETED_EDN_TO_EDN_PLMESSAGE, false);
    }

    /**
     * 保存使用场景低频更新独立出来的消息
     *
     * @param appId
     * @param relateId
     * @param msg
     */
    public static void saveMessageCache(int appId, int relateId, String msg) {
        // The int overload turns relateId into its decimal text, so relateId 12 and the string
        // "12" address the same entry.
        saveMessageCache(appId, String.valueOf(relateId), msg);
    }

    public static void saveMessageCache(int appId, String relateId, String msg) {
        SharedPreferences pref = getMessageCachePreferences();
        Editor editor = pref.edit();
        // The key is "<appId>:<relateId>", so appId 3 with relateId "12" gives "3:12"; a null
        // relateId becomes "3:null" through string conversion.
        editor.putString(String.valueOf(appId) + ":" + String.valueOf(relateId), msg);
        editor.commit();
    }

    public static String getMessageCache(int appId, int relateId) {
        return getMessageCache(appId, String.valueOf(relateId));
    }


    /**
     * 获取使用场景低频缓存消息
     *
     * @param appId
     * @param relateId
     * @return
     */
    public static String getMessageCache(int appId, String relateId) {
        SharedPreferences pref = getMessageCachePreferences();
        // Builds the key exactly as saveMessageCache does and returns an empty string, not null,
        // for a missing entry.
        return pref.getString(String.valueOf(appId) + ":" + relateId, "");
    }

    /**
     * Serving type JSON lives in general_preference, so unlike most cached data here it is not
     * kept apart per account.
     */
    public static String getServingTypeCache() {
        SharedPreferences pref = getSharedPreferences(GENERAL_PREFERENCE);
        return pref.getString(SERVING_TYPE, null);
    }

    public static void saveServingTypeCache(String jsonStr) {
        SharedPreferences pref = getSharedPreferences(GENERAL_PREFERENCE);
        Editor editor = pref.edit();
        editor.putString(SERVING_TYPE, jsonStr);
        editor.commit();
    }

    /**
     * 保存Token
     *
     * @param token
     */
    public static void saveToken(String token) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(CACHE_KEY_TOKEN, token);
        editor.commit();
    }

    /**
     * 获取Token
     *
     * @return
     */
    public static String getToken() {
        // The per-user file name comes from the current user's id, so with no user this returns
        // null without opening any file.
        if (App.getCurrentUser() == null) {
            return null;
        }
        SharedPreferences pref = getSharedPreferences();
        // With a user but no saved token the result is the literal "nothing", so an unsaved token
        // is never null; only a missing user yields null.
        String token = "nothing";
        return pref.getString(CACHE_KEY_TOKEN, token);
    }

    /**
     * 获取手势密码被锁定的起始时间
     *
     * @return
     */
    public static long getGestureLockLockedTime() {
        SharedPreferences pref = getSharedPreferences();
        // 0 means no lock start time has been recorded for this account.
        return pref.getLong(GESTURE_LOCK_LOCKED_TIME, 0L);
    }

    /**
     * 保存手势密码被锁定的起始时间
     *
     * @param time
     */
    public static void saveGestureLockLockedTime(long time) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putLong(GESTURE_LOCK_LOCKED_TIME, time);
        editor.commit();
    }

    /**
     * 获取手势密码超时时间戳截止位置
     *
     * @return
     */
    public static long getGesturePasswordTimeOut() {
        // Reads 0 until saveGesturePasswordTimeOut runs; the value is stored as given, with no
        // arithmetic in this class.
        SharedPreferences pref = getSharedPreferences();
        return pref.getLong(GESTURE_PASSWORD_TIME_OUT, 0L);
    }

    /**
     * 保存手势密码超时时间戳截止位置
     *
     * @param time
     */
    public static void saveGesturePasswordTimeOut(long time) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putLong(GESTURE_PASSWORD_TIME_OUT, time);
        editor.commit();
    }

    /**
     * 获取剩余手势密码可输入次数
     *
     * @return
     */
    public static int getGestureCanInputTimes() {
        SharedPreferences pref = getSharedPreferences();
        // With nothing saved the remaining attempts start at 5; this class only stores the count
        // the caller passes and never decrements it itself.
        return pref.getInt(GESTURE_CAN_INPUT_TIMES, 5);
    }

    /**
     * 保存剩余手势密码可输入次数
     *
     * @param times
     */
    public static void saveGestureCanInputTimes(int times) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putInt(GESTURE_CAN_INPUT_TIMES, times);
        editor.commit();
    }

    /**
     * 保存新浪微博Token
     *
     * @param sinaToken
     */
    public static void saveSinaToken(String sinaToken) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(SINA_TOKEN, sinaToken);
        editor.commit();
    }

    /**
     * 保存MAC地址状态
     */
    public static void saveMacAddressStatus() {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        // The MAC flag is only ever written as true; nothing here clears it, so once saved
        // getMacAddressStatus stays true for this account.
        editor.putBoolean(MAC_ADDRESS, true);
        editor.commit();
    }

    public static boolean getMacAddressStatus() {
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(MAC_ADDRESS, false);
    }


    /**
     * 是否已经缓存所有应用
     *
     * @return
     */
    public static boolean hasCachedAllApp() {
        // Reads false until saveCachedAllApp runs, and that method only ever writes true.
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(CACHED_ALL_APP, false);
    }

    /**
     * 保存“所有应用已经被缓存”的信息
     */
    public static void saveCachedAllApp() {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(CACHED_ALL_APP, true);
        editor.commit();
    }

    /**
     * 获取用户密码
     *
     * @return
     */
    public static String getPassword() {
        SharedPreferences pref = getSharedPreferences();
        // Like getToken, an unsaved password reads as "nothing", but this getter has no
        // current-user check and opens the per-user file directly.
        String password = "nothing";
        return pref.getString(CACHE_KEY_PASSWORD, password);
    }

    /**
     * 保存用户密码
     *
     * @param password
     */
    public static void savePassword(String password) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(CACHE_KEY_PASSWORD, password);
        editor.commit();
    }

    /**
     * 获取新浪微博Token
     *
     * @return
     */
    public static String getSinaToken() {
        SharedPreferences pref = getSharedPreferences();
        // The Sina token reads null until saveSinaToken stores one.
        String sinaToken = null;
        return pref.getString(SINA_TOKEN, sinaToken);
    }

    /**
     * 保存新浪微博授权到期信息
     *
     * @param isSinaAuthExpired
     */
    public static void saveSinaAuthExpires(boolean isSinaAuthExpired) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(SINA_AUTH_EXPIRED, isSinaAuthExpired);
        editor.commit();
    }

    /**
     * 获取新浪微博授权是否到期
     *
     * @return
     */
    public static boolean isSinaAuthExpired() {
        // Reads false when absent, so authorization counts as not expired until
        // saveSinaAuthExpires stores true.
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(SINA_AUTH_EXPIRED, false);
    }

    /**
     * 获取轮询刷新的间隔
     *
     * @return 轮询刷新间隔，单位毫秒
     */
    public static int getPollingInterval() {
        SharedPreferences pref = getSharedPreferences();
        return pref.getInt(POLLING_INTERVAL, DEFAULT_POLLING_INTERVAL);
    }

    /**
     * 保存轮询刷新间隔
     *
     * @param interval
     */
    public static void savePollingInterval(int interval) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putInt(POLLING_INTERVAL, interval);
        editor.commit();
    }

    /**
     * 获取当前用户是否已经阅读了新手指导
     *
     * @return
     */
    public static boolean isGuideReaded() {
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(IS_GUIDE_READED, false);
    }

    public static void setGuideReaded(boolean isGuideReaded) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(IS_GUIDE_READED, isGuideReaded);
        editor.commit();
    }

    /**
     * 在滚动到底部时自动加载更多
     *
     * @return
     */
    public static boolean isListAutoLoadMoreEnabled() {
        SharedPreferences pref = getSharedPreferences();
        // Automatic loading at the end of a list is on by default; only a stored false turns it
        // off.
        return pref.getBoolean(LIST_AUTO_LOAD_MORE, true);
    }

    public static void setListAutoLoadMoreEnable(boolean enabled) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(LIST_AUTO_LOAD_MORE, enabled);
        editor.commit();
    }

    /**
     * 获取用户所选的组织ID
     *
     * @return
     */
    public static int getCurrentOrgId() {
        SharedPreferences pref = getSharedPreferences();
        // Without a saved value the organization id reads as 1.
        return pref.getInt(CURRENT_ORG_ID, 1);
    }

    /**
     * 保存用户所选的组织ID
     *
     * @param currentOrgId
     */
    public static void saveCurrentOrgId(int currentOrgId) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putInt(CURRENT_ORG_ID, currentOrgId);
        editor.commit();
    }

    /**
     * 获取当前登录所选的组织是否已修改
     *
     * @return
     */
    public static boolean isServerOrgIdModified() {
        // Reads false until saveServerOrgIdModified stores true; it shares the per-user file with
        // CURRENT_ORG_ID.
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(IS_CURRENT_ORG_ID_MODIFIED, false);
    }

    /**
     * 保存当前登录所选的组织是否已修改
     *
     * @param isModified
     */
    public static void saveServerOrgIdModified(boolean isModified) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(IS_CURRENT_ORG_ID_MODIFIED, isModified);
        editor.commit();
    }

    /**
     * 获取全局的消息通知是否开启接收
     *
     * @return
     */
    public static boolean getGlobalMessageIfNotify() {
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(GLOBAL_MESSAGE_IF_NOTIFY, true);
    }

    /**
     * 保存全局的消息通知是否开启接收
     *
     * @param ifNotify
     */
    public static void saveGlobalMessageIfNotify(boolean ifNotify) {
        // Writes only the global flag; the per-app, classroom, meeting and platform switches are
        // separate keys and keep their own values.
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(GLOBAL_MESSAGE_IF_NOTIFY, ifNotify);
        editor.commit();
    }

    /**
     * 获取消息通知是否开启声音
     *
     * @return
     */
    public static boolean getGlobalMessageIfNotifySound() {
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(GLOBAL_MESSAGE_IF_NOTIFY_SOUND, true);
    }

    /**
     * 保存消息通知是否开启声音
     *
     * @param ifNotify
     */
    public static void saveGlobalMessageIfNotifySound(boolean ifNotify) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(GLOBAL_MESSAGE_IF_NOTIFY_SOUND, ifNotify);
        editor.commit();
    }

    /**
     * 获取用户是否接收指定应用的消息
     *
     * @param appId
     * @return
     */
    public static boolean getServingIfNotify(int appId) {
        // 默认接收消息
        SharedPreferences pref = getSharedPreferences();
        // The per-app switch is stored under "s:" plus the id, so appId 7 gives "s:7"; the
        // prefixes keep it from colliding with "cl:", "m:", "p:" and "osr:" keys that use the same
        // number.
        return pref.getBoolean("s:" + String.valueOf(appId), true);
    }

    /**
     * 保存是否接收指定应用的消息（总控）
     *
     * @param appId
     * @param ifNotify
     */
    public static void saveServingIfNotify(int appId, boolean ifNotify) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean("s:" + String.valueOf(appId), ifNotify);
        editor.commit();
    }

    /**
     * 获取用户是否接收指定班级的消息
     *
     * @param servingId
     * @return
     */
    public static boolean getClassroomIfNotify(int servingId) {
        SharedPreferences pref = getSharedPreferences();
        // Classroom keys look like "cl:7" for servingId 7, distinct from "m:7" for a meeting with
        // the same id; an absent key reads true.
        return pref.getBoolean("cl:" + String.valueOf(servingId), true);

    }

    /**
     * 保存用户是否接收指定班级的消息
     *
     * @param servingId
     */
    public static void saveClassroomIfNotify(int servingId, boolean ifNotify) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean("cl:" + String.valueOf(servingId), ifNotify);
        editor.commit();
    }

    /**
     * 获取用户是否接收指定会议提醒
     *
     * @param servingId
     * @return
     */
    public static boolean getMeetingIfNotify(int servingId) {
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean("m:" + String.valueOf(servingId), true);
    }

    /**
     * 保存用户是否接收指定会议提醒
     *
     * @param servingId
     */
    public static void saveMeetingIfNotify(int servingId, boolean ifNotify) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean("m:" + String.valueOf(servingId), ifNotify);
        editor.commit();
    }


    /**
     * 获取用户是否接收指定平台信息提醒
     *
     * @param plGroupId
     * @return
     */
    public static boolean getPlMessageIfNotify(int plGroupId) {
        // Platform keys use "p:" with an int id, while the one-step relation methods use "osr:"
        // with a string, so group "5" yields "p:5" and "osr:5" as separate switches.
        SharedPreferences pref = getSharedPreferences();
        // 默认接收
        return pref.getBoolean("p:" + String.valueOf(plGroupId), true);
    }

    public static boolean getOneStepRelationIfNotify(String plGroupId) {
        // The string id is concatenated as it is, with no conversion, so a null id reads the key
        // "osr:null".
        SharedPreferences pref = getSharedPreferences();
        // 默认接收
        return pref.getBoolean("osr:" + plGroupId, true);
    }

    /**
     * 保存用户是否接收指定平台信息提醒
     *
     * @param plGroupId
     */
    public static void savePlMessageIfNotify(int plGroupId, boolean ifNotify) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean("p:" + String.valueOf(plGroupId), ifNotify);
        editor.commit();
    }

    public static void saveOneStepRelationIfNotify(String plGroupId, boolean ifNotify) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean("osr:" + plGroupId, ifNotify);
        editor.commit();
    }

    /**
     * 是否默认打开应用盒子面板
     *
     * @return
     */
    public static boolean isDefaultOpenAppWindow() {
        SharedPreferences pref = getSharedPreferences();
        // The app window panel opens by default; an absent key reads true.
        return pref.getBoolean(IS_DEFAULT_OPEN_APP_WINDOW, true);
    }

    /**
     * 默认打开应用盒子面板
     *
     * @param flag
     */
    public static void setDefaultOpenAppWindow(boolean flag) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(IS_DEFAULT_OPEN_APP_WINDOW, flag);
        editor.commit();
    }

    /**
     * 获取APP当前登录状态
     */
    public static boolean isLogin() {
        // The login flag sits in general_preference rather than the per-user file, so it can be
        // read before any user id is known and is one flag for the whole device.
        SharedPreferences pref = AppLocalCache
                .getSharedPreferences(GENERAL_PREFERENCE);
        return pref.getBoolean(LOGIN_TAG, false);
    }

    /**
     * setLogin and setLogout flip only LOGIN_TAG; neither touches the token, password or any other
     * per-user value.
     */
    public static void setLogin() {
        SharedPreferences pref = AppLocalCache
                .getSharedPreferences(GENERAL_PREFERENCE);
        Editor editor = pref.edit();
        editor.putBoolean(LOGIN_TAG, true);
        editor.commit();
    }

    public static void setLogout() {
        SharedPreferences pref = AppLocalCache
                .getSharedPreferences(GENERAL_PREFERENCE);
        Editor editor = pref.edit();
        editor.putBoolean(LOGIN_TAG, false);
        editor.commit();
    }

    /**
     * 获取宽
     *
     * @return
     */
    public static int getScreenWidth() {
        SharedPreferences pref = AppLocalCache
                .getSharedPreferences(GENERAL_PREFERENCE);
        // 0 is returned until setScreenWidth has stored a width.
        return pref.getInt(SCREEN_WIDTH, 0);
    }

    /**
     * 获取高
     *
     * @return
     */
    public static int getScreenHeight() {
        // 0 is returned until setScreenHeight has stored a height.
        SharedPreferences pref = AppLocalCache
                .getSharedPreferences(GENERAL_PREFERENCE);
        return pref.getInt(SCREEN_HEIGHT, 0);
    }

    /**
     * 记录宽
     *
     * @param width
     */
    public static void setScreenWidth(int width) {
        SharedPreferences pref = AppLocalCache
                .getSharedPreferences(GENERAL_PREFERENCE);
        Editor editor = pref.edit();
        editor.putInt(SCREEN_WIDTH, width);
        editor.commit();
    }

    /**
     * 记录高
     *
     * @param height
     */
    public static void setScreenHeight(int height) {
        SharedPreferences pref = AppLocalCache
                .getSharedPreferences(GENERAL_PREFERENCE);
        Editor editor = pref.edit();
        editor.putInt(SCREEN_HEIGHT, height);
        editor.commit();
    }

    /**
     * 用户是否输入过手势
     */
    public static boolean isGestureInput() {
        // Reads false until setGustureInput stores true for this account.
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(IS_GESTURE_INPUT, false);
    }

    /**
     * 保存用户是否手势密码是否输入信息
     *
     * @param isGustureInput
     */
    public static void setGustureInput(boolean isGustureInput) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(IS_GESTURE_INPUT, isGustureInput);
        editor.commit();
    }

    /**
     * 获取用户是否开启了摇一摇功能，未设置时使用资源中的默认值
     */
    @SuppressWarnings("static-access")
    public static boolean isGlobalShakeOpen() {
        // The fallback comes from the boolean resource
        // is_default_support_yaoyiyao_to_open_paycode, read on every call; once
        // setGlobalShakeStatus stores a value, the resource no longer matters for this account.
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(IS_GLOBAL_SHAKE_STATUS, App.getAppContext()
                .getResources()
                .getBoolean(R.bool.is_default_support_yaoyiyao_to_open_paycode));
    }

    /**
     * 保存用户开启或关闭摇一摇状态
     */
    public static void setGlobalShakeStatus(boolean globalShakeStatus) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(IS_GLOBAL_SHAKE_STATUS, globalShakeStatus);
        editor.commit();
    }

    /**
     * 是否提示绑定手机号码
     *
     * @return
     */
    public static boolean needPromptBindMobile() {
        // Reads true until setNoLongerPromptBindMobile stores false.
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(NEED_PROMPT_BIND_MOBILE, true);
    }

    /**
     * 是否提示完善个人资料
     *
     * @return
     */
    public static boolean needPromptFillInPersonalProfile() {
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(NEED_PROMPT_FILL_PERSONAL_PROFILE, true);
    }

    /**
     * 不再提示完善个人资料
     */
    public static void setNoLongerPromptFillInPersonalProfile() {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(NEED_PROMPT_FILL_PERSONAL_PROFILE, false);
        editor.commit();
    }

    /**
     * 是否需要提示声明
     *
     * @return
     */
    public static boolean needDisclaimer() {
        // Reads true, so the disclaimer is due, until setNoLongerDisclaimer stores false.
        SharedPreferences pref = getSharedPreferences();
        return pref.getBoolean(NEED_DISCLAIMER, true);
    }

    /**
     * 不再提示免责声明
     */
    public static void setNoLongerDisclaimer() {
        // After this, needDisclaimer returns false for this account only; other accounts use their
        // own files and still read true.
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(NEED_DISCLAIMER, false);
        editor.commit();
    }

    /**
     * 不再提示绑定手机号码
     */
    public static void setNoLongerPromptBindMobile() {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(NEED_PROMPT_BIND_MOBILE, false);
        editor.commit();
    }
}

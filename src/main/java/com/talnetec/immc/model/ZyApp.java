/*
 * ZyApp holds one application entry as the server sends it in JSON, with Gson-mapped @Expose
 * fields, plus local UI flags, and turns a tap on that entry into navigation. onClickApp branches
 * on type. Native apps are routed by alias to a specific activity. Serving apps load a Serving in
 * a background task, open its message or detail screen and report the access. Every other type
 * goes to OpenH5AppUtil. Except for the branches that return early, the tap ends by recording this
 * id in BaseBiz.CURRENT_APP_ID. The nested AppCategory groups apps, with identity by id and
 * ordering by seq.
 */
package com.talnetec.immc.model;

import android.content.Context;
import android.content.Intent;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.BaseBiz;
import com.talnetec.immc.api.biz.ServingBiz;
import com.talnetec.immc.api.biz.StatisticBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.ServingDao;
import com.talnetec.immc.local.data.ServingMessageDao;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.HomeActivity;
import com.talnetec.immc.ui.home.app.TeachingSpaceListActivity;
import com.talnetec.immc.ui.home.app.WeeCourseListActivity;
import com.talnetec.immc.ui.home.app.asset_manage.AssetSearchActivity;
import com.talnetec.immc.ui.home.app.education.course.ChooseCourseTermActivity;
import com.talnetec.immc.ui.home.app.education.util.EducationUtil;
import com.talnetec.immc.ui.home.app.group.GroupListActivity;
import com.talnetec.immc.ui.home.app.live.LiveListActivity;
import com.talnetec.immc.ui.home.app.live.temp.TempLiveListActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandActivity;
import com.talnetec.immc.ui.home.app.timetable.TimeTableActivity;
import com.talnetec.immc.ui.home.app.topic.TopicActivity;
import com.talnetec.immc.ui.home.app.topic.TopicWeiboActivity;
import com.talnetec.immc.ui.init.PasswordResetActivity;
import com.talnetec.immc.ui.message.classroom.ClassroomListActivity;
import com.talnetec.immc.ui.message.meeting.MeetingListActivity;
import com.talnetec.immc.ui.message.serving.ServingDetailActivity;
import com.talnetec.immc.ui.message.serving.ServingListActivity;
import com.talnetec.immc.ui.message.serving.ServingMessageActivity1;
import com.talnetec.immc.ui.my.wallet.UnlockActivity;
import com.talnetec.immc.ui.my.wallet.WalletActivity;
import com.talnetec.immc.ui.nativeapp.ctr.CourseActivity;
import com.talnetec.immc.ui.nativeapp.ctr.SignActivity;
import com.talnetec.immc.util.OpenH5AppUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * getCompareVal overrides the BaseModel hook with a lock-then-order comparison, and equals picks
 * its key by type, so app lists behave differently for native and non-native entries.
 */
public class ZyApp extends BaseModel {
	private static final long serialVersionUID = 1L;

	// 非H5应用标识，用于区分H5应用
	public final static String ALIAS_LOST_FOUND = "weibo_lost_found"; // 线下微失物
	public final static String ALIAS_TRADE = "weibo_trade"; // 线下微交易
	public final static String ALIAS_WEIBO = "weibo"; // 线下微微博
	public final static String ALIAS_SERVICE = "service"; // 线下微服务
	public final static String ALIAS_NET_COURSE = "net_course"; // 线下微网课
	public final static String ALIAS_GROUP = "weibo_group"; // 线下微群组
	public final static String ALIAS_WEE_COURSE = "weibo_course"; // 线下微课堂
	public final static String ALIAS_TOPIC = "weibo_topic"; // 线下微话题
	public final static String ALIAS_MAIL = "mail"; // 线下微邮件
	public final static String ALIAS_MEETING = "meeting"; // 线下微直播
	public final static String ALIAS_OPEN_COURSE = "open_course"; // 公开课
	public final static String ALIAS_CTR = "course_call"; // 线下微点名
	public final static String ALIAS_TIME_TABLE = "time_table"; // 课程表
	public final static String ALIAS_MODIFY_PASSWORD = "modify_password"; // 修改登录密码
	public final static String ALIAS_COMPETITION = "jingsai"; // 竞赛活动应用
	public final static String ALIAS_WALLET = "wallet"; //钱包
	public final static String ALIAS_ELECTIVE_COURSE = "elective_course"; //选课
	public final static String ALIAS_ASSETS_MANAGE = "assets"; //资产管理
	public final static String ALIAS_LIVE_ROOM = "live_room"; //直播间
	public final static String ALIAS_TEACHING_SPACE = "teaching_space"; //教学空间
	public final static String ALIAS_SIGN = "course_sign"; //学生签到

	public final static String THREEDIMENSION = "threedimension";
	public final static String X5ENGINE1 = "x5engine1";
	public final static String X5ENGINE2 = "x5engine2";
	public final static String X5ENGINE3 = "x5engine3";
	public final static String X5ENGINE4 = "x5engine4";
	public final static String X5ENGINE5 = "x5engine5";
	public final static String X5ENGINE6 = "x5engine6";


	// H5应用标识，用于区分非H5应用
	public final static int TYPE_NATIVE = 1; // 非h5应用标识
	public final static int TYPE_H5 = 2; // 第一种h5应用标识
	public final static int TYPE_3H5 = 3; // 第三种h5（微形象站）应用标识
	public final static int TYPE_SERVING =4; //服务号类型

	/**
	 * Whitelist that onClickApp checks before routing a native app; a native-typed app whose alias
	 * is missing here only gets the update prompt. A new native app needs a constant, an entry
	 * here and a branch in onClickApp, because an entry without a branch opens nothing.
	 */
	public final static List<String> NATIVE_APP_ALIAS = new ArrayList<String>();

	static {
		NATIVE_APP_ALIAS.add(ALIAS_LOST_FOUND);
		NATIVE_APP_ALIAS.add(ALIAS_TRADE);
		NATIVE_APP_ALIAS.add(ALIAS_WEIBO);
		NATIVE_APP_ALIAS.add(ALIAS_SERVICE);
		NATIVE_APP_ALIAS.add(ALIAS_NET_COURSE);
		NATIVE_APP_ALIAS.add(ALIAS_GROUP);
		NATIVE_APP_ALIAS.add(ALIAS_WEE_COURSE);
		NATIVE_APP_ALIAS.add(ALIAS_TOPIC);
		NATIVE_APP_ALIAS.add(ALIAS_MAIL);
		NATIVE_APP_ALIAS.add(ALIAS_MEETING);
		NATIVE_APP_ALIAS.add(ALIAS_CTR);
		NATIVE_APP_ALIAS.add(ALIAS_COMPETITION);
		NATIVE_APP_ALIAS.add(ALIAS_WALLET);
		NATIVE_APP_ALIAS.add(ALIAS_OPEN_COURSE);
		NATIVE_APP_ALIAS.add(ALIAS_ASSETS_MANAGE);
		NATIVE_APP_ALIAS.add(ALIAS_TIME_TABLE);
		NATIVE_APP_ALIAS.add(ALIAS_ELECTIVE_COURSE);
		NATIVE_APP_ALIAS.add(ALIAS_MODIFY_PASSWORD);
		NATIVE_APP_ALIAS.add(ALIAS_LIVE_ROOM);
		NATIVE_APP_ALIAS.add(ALIAS_TEACHING_SPACE);
		NATIVE_APP_ALIAS.add(ALIAS_SIGN);
	}

	@Expose
	@SerializedName("client_name")
	private String appName;

	@Expose
	@SerializedName("client_id")
	private String id;

	@Expose
	@SerializedName("site_uri")
	private String appEntry;

	@Expose
	private String relevancy;

	/**
	 * Stored as received and may be a relative path; getLargeIconUrl resolves it against the
	 * storage base URL.
	 */
	@Expose
	@SerializedName("logo")
	private String largeIconUrl;

	/**
	 * Holds one of the TYPE_* values; it selects the onClickApp branch and decides which key
	 * equals compares.
	 */
	@Expose
	@SerializedName("app_type")
	private int type;

	@Expose
	@SerializedName("from_campus")
	private String schoolName;

	@Expose
	@SerializedName("deleted")
	private int deleted;

	/**
	 * Gson fills this field directly, so a value from JSON bypasses the conversion that setMtime
	 * applies.
	 */
	@Expose
	@SerializedName("mtime")
	private long mtime;

	@Expose
	@SerializedName("app_alias")
	private String appAlias;

	/**
	 * Read only when both apps being compared are locked.
	 */
	@Expose
	@SerializedName("display_order")
	private int order;

	/**
	 * Server flag where exactly 1 means locked; any other value reads as unlocked.
	 */
	@Expose
	@SerializedName("is_lock")
	private int lockStatus;

	/**
	 * A positive value makes isNeedAddToHomeOnFirstLoaded true even for an unlocked app.
	 */
	@Expose
	@SerializedName("is_first_show")
	private int isFirstShow;

	private boolean isEditable; // 是否有资格进行编辑操作（编辑模式）

	private boolean isSelected; // 是否被选中待添加

	private boolean needShowLockedIcon; //是否需要在图标上显示加锁图标

	private boolean isAddedToHome; // 是否被加入到常用应用中（当前登录用户的）

	/**
	 * May be absent in the JSON; getCategory replaces null with a fallback category.
	 */
	@Expose
	private AppCategory category;

	/**
	 * Dispatches a tap on this app, choosing the screen from type first and then alias; the
	 * Context starts every activity.
	 */
	public void onClickApp(Context context) {
		if (this.getType() == TYPE_NATIVE) {
			String alias = this.getAppAlias();
			// 点击应用时，判断此应用是否为非h5应用
			if (NATIVE_APP_ALIAS.contains(alias)) { // 是非h5应用
				if (alias.equals(ALIAS_TRADE)) { // 选中非h5微交易应用
					Intent intent = new Intent(context, SupplyDemandActivity.class);
					// The same SupplyDemandActivity serves trade and lost-and-found; "from" is 2
					// here and 3 in the lost-and-found branch to tell them apart.
					intent.putExtra("from", 2);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_TIME_TABLE)) { // 选中课程表
					Intent intent = new Intent(context, TimeTableActivity.class);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_LOST_FOUND)) { // 选中微拾物
					Intent intent = new Intent(context, SupplyDemandActivity.class);
					intent.putExtra("from", 3);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_MAIL)) { // 微邮件应用
					// Mail has no screen; it only shows a notice, and the tap still updates
					// CURRENT_APP_ID.
					App.Logger.t(context, "功能建设中");
				} else if (alias.equals(ALIAS_MEETING)) { // 微直播应用
					Intent intent = new Intent(context, MeetingListActivity.class);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_CTR)) { // 微点名应用
					Intent intent = new Intent(context, CourseActivity.class);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_WEIBO)) { // 微博应用
					// The cached user is switched to the official organisation before HomeActivity
					// opens, so the home screen starts from that identity.
					App.updateCacheUser(AppConfig.OFFICIAL_ORG_ID);
					Intent intent = new Intent(context, HomeActivity.class);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_ELECTIVE_COURSE)) { //选课
					Intent intent = new Intent(context, ChooseCourseTermActivity.class);
					// The intent is not started here; EducationUtil.enterEducation receives it and
					// decides how to enter.
					EducationUtil.enterEducation(context, intent);
				} else if (alias.equals(ALIAS_SERVICE)) { // 选中微服务应用
					Intent intent = new Intent(context, ServingListActivity.class);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_GROUP)) { // 选中微群组
					Intent intent = new Intent(context, GroupListActivity.class);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_WEE_COURSE)) { // 微课堂应用
					Intent intent = new Intent(context, WeeCourseListActivity.class);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_NET_COURSE)) { // 微网课应用
					Intent intent = new Intent(context, ClassroomListActivity.class);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_TOPIC)) { // 微话题应用
					Intent intent = new Intent(context, TopicActivity.class);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_COMPETITION)) {
					Intent intent = new Intent(context, TopicWeiboActivity.class);
					// Opens the topic timeline pre-filtered by a fixed topic tag instead of a
					// general topic list.
					intent.putExtra("topic", "#华北医学高校临床技能大赛#");
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_OPEN_COURSE)) {
					Intent intent = new Intent(context, TempLiveListActivity.class);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
					// Returning here skips the CURRENT_APP_ID update at the end of the method for
					// the open-course app.
					return;
				} else if (alias.equals(ALIAS_WALLET)) {
					// When a gesture password is enabled, entry to the wallet is gated by the time
					// since the last unlock.
					boolean isGestureInput = AppLocalCache.isGestureInput();
					Intent intent = null;
					if(!isGestureInput) {
						intent = new Intent(context, WalletActivity.class);
					} else {
						long lastEnterWalletTime = AppLocalCache.getGesturePasswordTimeOut();
						long curEnterWalletTime = System.currentTimeMillis();
						// Unlock is required when no time is stored (0) or more than 300,000 ms (5
						// minutes) have passed; for example, last 1,000,000 and now 1,250,000
						// gives 250,000, which opens the wallet directly, while now 1,400,000
						// gives 400,000, which goes to UnlockActivity.
						if(lastEnterWalletTime == 0 || (curEnterWalletTime - lastEnterWalletTime) > 5 * 60 * 1000) {
							intent = new Intent(context, UnlockActivity.class);
						} else {
							intent = new Intent(context, WalletActivity.class);
						}
					}
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_ASSETS_MANAGE)) {
					Intent intent = new Intent(context, AssetSearchActivity.class);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_MODIFY_PASSWORD)) {
					Intent intent = new Intent(context, PasswordResetActivity.class);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_LIVE_ROOM)) {
					Intent intent = new Intent(context, LiveListActivity.class);
					intent.putExtra("app_id", this.id);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_TEACHING_SPACE)) {
					Intent intent = new Intent(context, TeachingSpaceListActivity.class);
					intent.putExtra("app_id", this.id);
					intent.putExtra("key_boolean", true);
					context.startActivity(intent);
				} else if (alias.equals(ALIAS_SIGN)) {
					Intent intent = new Intent(context, SignActivity.class);
					context.startActivity(intent);
				}
			} else {
				// A native app this build cannot route asks the user to update and returns without
				// touching CURRENT_APP_ID.
				App.Logger.t(context, R.string.please_update_app);
				return;
			}
		} else if (this.getType() == TYPE_SERVING) {
			// openServingApp and logAccess each start their own background task, so the access
			// report does not wait for the serving screen.
			openServingApp(context);
			logAccess();
		} else {
			// Handles TYPE_H5, TYPE_3H5 and any unrecognised type value alike.
			OpenH5AppUtil.open(context, this);
		}

		// 更新全局点击应用标识
		BaseBiz.CURRENT_APP_ID = id;
	}

	/**
	 * Only id is set and type stays 0, so equals against this instance compares ids.
	 */
	public ZyApp(String id) {
		this.id = id;
	}
	
	/**
	 * Needed by Gson deserialization and by getWeiboNativeAppInstance.
	 */
	public ZyApp() {
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppEntry() {
		return appEntry;
	}

	public void setAppEntry(String appEntry) {
		this.appEntry = appEntry;
	}

	public String getRelevancy() {
		return relevancy;
	}

	public void setRelevancy(String relevancy) {
		this.relevancy = relevancy;
	}

	public String getLargeIconUrl() {
		// A value that StringUtil.isUrl accepts is returned unchanged; otherwise it is appended to
		// AppConfig.SERVER_STORAGE_APP_URL, so "a.png" becomes that base followed by "a.png".
		return StringUtil.isUrl(largeIconUrl)? largeIconUrl :AppConfig.SERVER_STORAGE_APP_URL + largeIconUrl;
	}

	public void setLargeIconUrl(String largeIconUrl) {
		this.largeIconUrl = largeIconUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		// The argument goes through DatetimeUtil.processTimeToPhpTime before it is stored, so
		// getMtime returns the converted value rather than the argument.
		this.mtime = DatetimeUtil.processTimeToPhpTime(mtime);
	}

	public String getAppAlias() {
		return appAlias;
	}

	public void setAppAlias(String appAlias) {
		this.appAlias = appAlias;
	}

	public boolean isAddedToHome() {
		return isAddedToHome;
	}

	public void setAddedToHome(boolean isAddedToHome) {
		this.isAddedToHome = isAddedToHome;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	/**
	 * 该应用是否加锁
	 */
	public boolean isLocked() {
		return lockStatus == 1;
	}

	public void setLocked(boolean isLocked) {
		// Writes back the same 1/0 encoding that isLocked reads.
		this.lockStatus = isLocked ? 1 : 0;
	}

	/**
	 * 是否需要在图标上显示加锁图标
	 */
	public boolean isNeedShowLockedIcon() {
		return needShowLockedIcon;
	}

	public void setNeedShowLockedIcon(boolean needShowLockedIcon) {
		this.needShowLockedIcon = needShowLockedIcon;
	}

	/**
	 * Returns -1 when only this app is locked, 1 when only the other is, and the order difference
	 * when both are locked. It returns 0 when neither is locked or bm is not a ZyApp.
	 */
	@Override
	protected int getCompareVal(BaseModel bm) {
		int result = 0;
		if (bm instanceof ZyApp) {
			ZyApp another = (ZyApp) bm;
			if (this.isLocked() && !another.isLocked()) {// 当前加锁，目标未加锁
				result = -1;
			} else if (!this.isLocked() && another.isLocked()) {// 当前未加锁，目标加锁
				result = 1;
			} else if (this.isLocked() && another.isLocked()) {//当前应用与目标应用都加锁，按照排序号进行比较
				// Example: locked apps with order 3 and 5 give 3 - 5 = -2.
				result = this.order - another.order;
			}
		}

		return result;
	}

	/**
	 * 获取一个微博原生应用实例
	 */
	public static ZyApp getWeiboNativeAppInstance() {
		// Type 1 equals TYPE_NATIVE, so by equals this instance matches any native app whose alias
		// is "weibo", whatever its id.
		ZyApp app = new ZyApp();
		app.setAppAlias("weibo");
		app.setType(1);
		return app;
	}

	public AppCategory getCategory() {
		// The fallback (id -1, name "其它") is stored in the field, so later calls return the same
		// object and toJsonString serializes it too.
		if(category == null) {
			category = new AppCategory();
			category.setId(-1);
			category.setName("其它");
		}
		return category;
	}

	public void setCategory(AppCategory category) {
		this.category = category;
	}

	public boolean isNeedAddToHomeOnFirstLoaded() {
		// An app goes to the home list on first load if it is locked or flagged for first show.
		return isLocked() || isFirstShow > 0;
	}

	public String toJsonString(){
		// serializeNulls keeps null fields as JSON nulls, and the Expose filter drops the four
		// local UI flags.
		Gson gson = new GsonBuilder()
				.serializeNulls()
				.excludeFieldsWithoutExposeAnnotation()
				.create();
		return gson.toJson(this);
	}

	/**
	 * Builds a new list on each call with five aliases in a fixed order, so callers may modify it
	 * freely.
	 */
	public static List<String> genMyItemList() {
		List<String> strList = new ArrayList<String>();
		strList.add(ALIAS_SERVICE);
		strList.add(ALIAS_WEE_COURSE);
		strList.add(ALIAS_GROUP);
		strList.add(ALIAS_NET_COURSE);
		strList.add(ALIAS_WALLET);
		return strList;
	}

	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if (o instanceof ZyApp) {
			ZyApp another = (ZyApp) o;
			// Native apps match by alias and all other pairs by id, so a native and a non-native
			// app are compared by id.
			if (another.type == TYPE_NATIVE && this.type == TYPE_NATIVE) {
				flag =  another.appAlias.equals(this.appAlias);
			} else {
				flag =  another.id.equals(this.id);
			}
		}
		return flag;
	}

	/**
	 * Category of apps, equal by id alone and sorted by seq.
	 */
	public static class AppCategory implements Serializable, Comparable<AppCategory> {
		private static final long serialVersionUID = 1L;

		@Expose
		private int id;

		@Expose
		private String name;

		@Expose
		private int seq;

		public int getSeq() {
			return seq;
		}

		public void setSeq(int seq) {
			this.seq = seq;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getWatermaskPathForLoader(){

			// Glide's photo cache subdirectory named after the category name is returned with
			// LoadImageUtil.PREFIX_FILE in front, or as an empty string when Glide gives no
			// directory.
			File file = Glide.getPhotoCacheDir(App.getAppContext(),name);
			return file != null ? LoadImageUtil.PREFIX_FILE + file.getAbsolutePath() : "";
		}

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof AppCategory) {
				AppCategory c = (AppCategory) o;
				// Name and seq are ignored, which matches hashCode returning id.
				if (c.id == this.id)
					result = true;
			}

			return result;
		}

		@Override
		public int hashCode() {
			return id;
		}

		@Override
		public int compareTo(AppCategory another) {
			// Ascending by seq; for example seq 2 against 7 gives -5.
			return this.getSeq() - another.getSeq();
		}
	}
	
	/**
	 * Sends a background access report for this app id through StatisticBiz; the success callback
	 * is empty, so nothing in the UI depends on it.
	 */
	private void logAccess() {
		
		new BizDataAsyncTask<Void>(true) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				StatisticBiz.logAccess(ZyApp.this.id);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				
			}
		}.execute();
	}

	private void openServingApp(final Context context) {
		SimpleLoadingView wv = null;
		// The loading view is shown only when the context is a BaseActivity; otherwise the task
		// gets null.
		if (context instanceof BaseActivity) {
			wv = ((BaseActivity)context).getSimpleLoadingView();
		}
		new BizDataAsyncTask<Serving>(wv) {

			@Override
			protected Serving doExecute() throws ZYException, BizFailure {
				// relevancy carries the serving id as text; if it does not parse, the lookup uses
				// 0.
				int servingId = 0;
				try {
					servingId = Integer.parseInt(relevancy);
				} catch (NumberFormatException e) {
					
				}
				// The local cache is tried first; on a miss the serving is fetched from the server
				// and given the last locally stored message.
				Serving serving = ServingDao.getInstance().getServingById(servingId);
				if (serving == null) {
					serving = ServingBiz.retrieveServingById(servingId);
					ServingMessage message = ServingMessageDao.getInstance().getLastServingMessage(servingId);
					serving.setLastMessage(message);
				}
				// The unread count is cleared and then saved, so the cached serving shows no new
				// messages after it is opened.
				serving.resetNewMessageCount();
				ServingDao.getInstance().insertOrUpdateServing(serving);
				
				return serving;
			}

			@Override
			protected void onExecuteSucceeded(Serving result) {
				// A subscribed serving opens its message screen, and any other opens its detail
				// screen; both receive the loaded Serving as the "serving" extra.
				if (result.isSubscribed()) {
					Intent i = new Intent(context, ServingMessageActivity1.class);
					i.putExtra("serving", result);
					context.startActivity(i);
				} else {
					Intent i = new Intent(context, ServingDetailActivity.class);
					i.putExtra("serving", result);
					context.startActivity(i);
				}
			}
		}.execute();
	}


}

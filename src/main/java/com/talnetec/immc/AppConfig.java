/*
 * Holds app-wide settings as static fields: feature switches and server hosts read from Android
 * resources, URLs built by joining those hosts to fixed paths, and integer codes shared between
 * screens. All resource reads run in the class's static initializer, top to bottom, so context and
 * res must be set before any field that uses them. Values taken from resources are read once per
 * process; a later resource change is not picked up. The nested classes hold separate constant
 * sets, and CodeMsg turns server status strings into message resource ids.
 */
package com.talnetec.immc;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member here is static. The boolean and String fields filled from resources are not
 * compile-time constants, so reading any one of them triggers the whole initializer below,
 * including every resource lookup.
 */
public class AppConfig {

	/**
	 * Taken from App when the class is initialized; if App.getAppContext() returns null at that
	 * moment, the next line throws a NullPointerException and the class fails to initialize, so
	 * AppConfig must not be touched before the application context exists.
	 */
	public static Context context = App.getAppContext();
	/**
	 * Must stay above every field that calls res, because static fields initialize in declaration
	 * order; a resource-backed field moved above this line would see res as null and fail.
	 */
	public static Resources res = context.getResources();

	/**
	 * 是否支持钱包
	 */
	public static final boolean IS_SUPPORT_WALLET = res.getBoolean(R.bool.is_support_wallet);

	/**
	 * 是否支持网盘(云盘)
	 */
	public static final boolean IS_SUPPORT_CLOUD_DISK = res.getBoolean(R.bool.is_support_cloud_disk);

	/**
	 * 是否支持使用https请求
	 */
	public static final boolean IS_SUPPORT_HTTPS_REQUEST = res.getBoolean(R.bool.is_support_https_request);

	/**
	 * 是否支持课程表显示到教务
	 */
	public static final boolean IS_SUPPORT_TIMETABLE_TO_TEACHING = res.getBoolean(R.bool.is_support_timetable_to_teaching);


	/**
	 * 微博中机构范围是否包含“我所在的机构”（默认：否）
	 */
	public static final boolean IS_WEIBO_ORG_CONTAINS_MY_ORG_VIEW = res.getBoolean(R.bool.is_weibo_org_contains_my_org_view);

	/**
	 * 微博中机构范围是否包含“我关注的”（默认：否）
	 */
	public static final boolean IS_WEIBO_ORG_CONTAINS_MY_FOLLOWED = res.getBoolean(R.bool.is_weibo_org_contains_my_followed);

	/**
	 * 供求版块是否包含“我所在分享圈”（默认：否）
	 */
	public static final boolean IS_SUPPLY_DEMAND_CONTAIN_SHARE_COMMUNITY = res.getBoolean(R.bool.is_supply_demand_contain_share_community);

	/**
	 * 是否允许转发（默认：否）
	 */
	public static final boolean IS_WEIBO_CONTAINS_TRANSFER = res.getBoolean(R.bool.is_weibo_contains_transfer);
	/**
	 * 是否提示绑定手机（默认：否）
	 */
	public static final boolean NEED_PROMPT_BIND_MOBILE = res.getBoolean(R.bool.need_prompt_bind_mobile);

	/**
	 * 是否强制绑定手机（默认：否）
	 */
	public static final boolean IS_FORCIBLE_BIND_MOBILE = res.getBoolean(R.bool.is_forcible_bind_mobile);

	/**
	 * 服务器地址是否配置为IP（为true则会在请求时添加请求头Host字段）
	 */
	public static final boolean SERVER_HOST_IS_IP = res.getBoolean(R.bool.server_host_is_ip);

	/**
	 * 是否是调试模式
	 */
	public static final boolean DEBUG_MODE = res.getBoolean(R.bool.debug_mode);

	/**
	 * 是否支持作业端到端
	 */
	public static final boolean IS_SUPPORT_END_TO_END = res.getBoolean(R.bool.is_support_end_to_end);


	/**
	 * Read through res here, while APK_NAME_FOR_SAVE and CACHE_ROOT_NAME read the same campus_name
	 * resource again through context.getString, which yields the same text.
	 */
	public static final String CAMPUS_NAME = res.getString(R.string.campus_name);

	/**
	 * Joined as-is into many URLs below with no separator added, so the resource value itself must
	 * end with the slash that the appended paths expect.
	 */
	public static final String SERVER_HOST = res.getString(R.string.server_host);

	/**
	 * Base of the two newsfeed URLs further down; it is read separately from SERVER_HOST, so the
	 * newsfeed can be served from a different host.
	 */
	public static final String NEWSFEED_SERVER_HOST = res.getString(R.string.newsfeed_server_host);

	public static final String NEWSFEED_UNIQUE_SIGN = res.getString(R.string.newsfeed_unique_sign);

	/**
	 * Appended directly to SERVER_HOST to form SERVER_ROOT_URL; for a host "h/" and a path "p/"
	 * the root becomes "h/p/" and the upload URL "h/p/upload/".
	 */
	public static final String SERVER_PATH = res.getString(R.string.server_path);

	/**
	 * context.getString and res.getString look up the same resource table, so mixing the two
	 * styles in this class gives the same values.
	 */
	public static final String IM_URL = context.getString(R.string.im_url);

	/**
	 * Like the two teaching fields after it, taken whole from resources rather than built from
	 * SERVER_HOST, so teaching traffic can go to its own server.
	 */
	public static final String TEACHING_SERVER_ROOT_URL = context.getString(R.string.teaching_server_host);

	public static final String TEACHING_BIZ_BASE_URL = context.getString(R.string.teaching_biz_host);

	public static final String TEACHING_IM_URL = context.getString(R.string.teaching_im_url);

	/**
	 * 服务器根路径
	 */

	public static final String SERVER_ROOT_URL = SERVER_HOST + SERVER_PATH;

	/**
	 * @describe 网盘接口URL
	 */
	public static final String CLOUD_DISK_SERVER_ROOT_URL= res.getString(R.string.cloud_disk_server_host);

	/**
	 *  下载文件URL
	 */
	public static final String CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL = res.getString(R.string.cloud_disk_server_download_host);

	/**
	 * 服务器根路径
	 */

	public static final String EDUCATION_SERVER_ROOT_URL= res.getString(R.string.education_host);

	/**
	 * 存储服务器图片上传路径
	 */
	public static final String SERVER_STORAGE_UPLOAD_URL = SERVER_ROOT_URL + "upload/";

	/**
	 * 存储服务器应用图片存储根路径
	 */
	public static final String SERVER_STORAGE_APP_URL = SERVER_STORAGE_UPLOAD_URL;

	/**
	 * 存储服务器新闻资讯图片存储根路径
	 */
	public static final String NEWS_IMAGE_ROOT_URL = SERVER_STORAGE_UPLOAD_URL;

	/**
	 * 存储服务器语音存储根路径
	 */
	public static final String VOICE_STORAGE_URL = SERVER_STORAGE_UPLOAD_URL;

	/**
	 * 动态分享根路径
	 */
	public static final String SHARE_URL = SERVER_ROOT_URL + "index.php/mobile/Space/Detail/id/";

	/**
	 * 流程申请根路径
	 */
	public static final String WORKFLOW_ROOT_RUL = SERVER_HOST + "talnetec_apps/index.php/WorkFlow/Index/";
	/**
	 * Ends in "id/" so a caller completes it by appending a record id; with id 42 the result is
	 * the workflow root followed by "showApplyDetail/id/42".
	 */
	public static final String WORKFLOW_APPLY_ROOT_URL = WORKFLOW_ROOT_RUL + "showApplyDetail/id/";

	/**
	 * 流程审批根路径
	 */
	public static final String WORKFLOW_APPROVE_ROOT_URL = WORKFLOW_ROOT_RUL
			+ "showApproveDetail/id/";

	/**
	 * 校园头条模块根路径
	 */
	public static final String NEWSFEED_MODULE_URL = NEWSFEED_SERVER_HOST
			+ "talnetec_newsfeed/";

	/**
	 * 校园头条详情页面根路径
	 */
	public static final String NEWSFEED_DETAIL_PAGE_URL = NEWSFEED_SERVER_HOST
			+ "index.php/Api/NewsfeedApi/articleDetail/articleId/";

	/**
	 * @describe 课程资料分享的地址的根URL
	 */
	public static final String COURSE_MATERIAL_URL = SERVER_HOST + "frontend/sc_course/detail/index.html#/?id=";

	/**
	 * 超市模块超市详情资料的地址的根URL
	 */
	public static final String SERVING_MATERIAL_URL = SERVER_ROOT_URL
			+ "index.php/service" + "/MaterialManage/ViewMaterial/materid/";

	/**
	 * 圈资料的地址的根URL
	 */
	public static final String MEETING_MATERIAL_URL = SERVER_ROOT_URL
			+ "index.php/meeting" + "/MaterialManage/ViewMaterial/materid/";

	/**
	 * 手机助手常用问题链接的PHP地址的根URL
	 */
	public static final String FAQ_URL = SERVER_ROOT_URL + "index.php/index/Blog/index";

	/**
	 * 版本检测的根URL
	 */
	public static final String VERSION_DETECTION_URL = SERVER_ROOT_URL + "version.php";

	/**
	 * 手机验证
	 */
	public static final String VERIFY_DEVICE_INFO_URL = SERVER_ROOT_URL + "index.php/Home/VerifyDevice/verifyDeviceInfo";

	/**
	 * 在线打开文件的根地址
	 */
	public static String OPEN_FILE_ONLINE_URL = context.getString(R.string.open_file_online_url);

	/**
	 * 在模考练习中，查看在线试卷
	 */
	public static String OPEN_TEST_PAPER_ONLINE_URL = SERVER_HOST + "frontend/teaching_center/mobile/index.html#/?";

	/**
	 * 在线打开PDF的根地址
	 */
	public static String OPEN_PDF_ONLINE_URL = SERVER_HOST + context.getString(R.string.open_pdf_sever_path);

	/**
	 * 在线打开带权限pdf的代理服务器
	 */
	public static String OPEN_PDF_PROXY_SERVER_URL = SERVER_HOST + context.getString(R.string.open_pdf_proxy_server_path);

	/**
	 * @describe 教学中打开带权限的PDF的根地址
	 */
	public static String OPEN_TEACHING_FILE_ONLINE_URL_FOR_PDF = context.getString(R.string.open_teaching_file_online_url_for_pdf);

	/**
	 * 直播回顾
	 */
	public static String LIVE_STREAM_RECAP = context.getString(R.string.live_stream_recap);

	/**
	 * 用户头像地址原图
	 */
	public static String ORIGINAL_FACE_URL = SERVER_ROOT_URL + "/upload/system_avatar/";



	/**
	 * 保存的APK名称
	 */
	public static final String APK_NAME_FOR_SAVE = "talnetec_" + context.getString(R.string.campus_name) + ".apk";


	/**
	 * 用户图片二维码前缀
	 */
	public static final String MYSELF_QR_CODE_PREFIX = context.getString(R.string.myself_qr_code_prefix);

	/**
	 * APP首页二维码图片地址
	 */
	public static final String APP_QR_IMAGE_STRING = SERVER_ROOT_URL + "index.php/Home/Index/erwei.html";


	/**
	 * Uses the same prefix scheme as APK_NAME_FOR_SAVE: a campus name "X" gives the directory name
	 * "talnetec_X" here and the file name "talnetec_X.apk" there.
	 */
	public static final String CACHE_ROOT_NAME = "talnetec_" + context.getString(R.string.campus_name);

	/**
	 * A fixed name, unlike CACHE_ROOT_NAME, so it does not change with the campus_name resource.
	 */
	public static final String CACHE_TEACHING_NAME = "teaching";

	/**
	 * 存储版本信息的JSON文件的名称
	 */
	public static final String VERSION_FILE_NAME = "version_immu.txt";


	/**
	 * 发起手势锁定书签的时长，单位毫秒
	 */
	public static final long GESTURE_LOCKED_TIME = 10 * 60 * 1000;

	/**
	 * 官方机构id（数据库中的缺省值）
	 */
	public static int OFFICIAL_ORG_ID = 1;

	/**
	 * 我关注的伪机构id（数据库中的缺省值）
	 */
	public static int MY_FOLLOWERS_ORG_ID = -111;

	/**
	 * @describe 录音超过多少秒后提示即将结束
	 */
	public static final int REMIND_TIME = 50;

	/**
	 * @describe 最小的录音时长
	 */
	public static final float MIN_RECORD_TIME = 0.4f;

	/**
	 * @describe 最大的录音时长
	 */
	public static final int MAX_RECORD_TIME = 60;

	/**
	 * @describe 最大的录制视频的时长
	 */
	public static final int MAX_RECORD_VIDEW_TIME = 60;

	/**
	 * @describe 服务端状态码及对应的提示信息
	 */
	public static class CodeMsg {
		/**
		 * 操作成功状态码
		 */
		public static final String CODE_SUCCESS = "00000";
		/**
		 * 发生未知异常的状态码
		 */
		public static final String CODE_FAILURE = "09999";
		/**
		 * 用户名或密码错误状态码
		 */
		public static final String CODE_ERROR_USERNAME = "00002";
		/**
		 * 用户名或密码错误状态码
		 */
		public static final String CODE_ERROR_PASSWORD = "00103";
		/**
		 * 验证是否存在该邮箱或网校号状态码
		 */
		public static final String CODE_ERROR_EMAIL_EXIST = "00004";
		/**
		 * 用户名称不存在或者网校不存在
		 */
		public static final String CODE_USER_NOT_EXIST = "00001";
		/**
		 * 机构全称为空
		 */
		public static final String CODE_ERROR_COMPANYNAME = "00005";
		/**
		 * 机构全称长度在4-20字符
		 */
		public static final String CODE_ERROR_COMPANYNAME_LENGTH = "00006";
		/**
		 * 机构简称为空
		 */
		public static final String CODE_ERROR_SHORTNAME = "00007";
		/**
		 * 机构简称长度在4-20字符
		 */
		public static final String CODE_ERROR_SHORTNAME_LENGTH = "00008";
		/**
		 * 创建机构失败
		 */
		public static final String CODE_ERROR_CREATECOMPONY = "00009";
		/**
		 * 操作失败
		 */
		public static final String CODE_ERROR_COMPANY_APPLY = "00010";
		/**
		 * 发送申请失败
		 */
		public static final String CODE_ERROR_COMPANY_SENDAPPLY = "00011";
		/**
		 * 机构已存在
		 */
		public static final String CODE_ERROR_COMPANY_EXIST = "00012";
		/**
		 * 验证码不正确
		 */
		public static final String CODE_ERROR_VERIFY = "00013";
		/**
		 * 短时间内请求次数过多
		 */
		public static final String CODE_LIMIT_ACCESS = "00101";
		/**
		 * 用户未初始化
		 */
		public static final String CODE_USER_NOTINIT = "00102";
		/**
		 * 用户已经存在
		 */
		public static final String CODE_PHONE_NUMBER_ALREADY_EXIST = "00014";
		/**
		 * 登陆名或用户姓名或昵称已存在
		 */
		public static final String CODE_USER_NAME_EXIST = "00015";
		/**
		 * 检验账号错误
		 */
		public static final String CODE_AUTH_ERROR = "10011";
		/**
		 * Key值已过期
		 */
		public static final String CODE_AUTH_EXPIRE = "10005";
		/**
		 * 账号未初始化
		 */
		public static final String CODE_AUTH_INVALID_PHONE_PASSWORD = "10008";
		/**
		 * 设备信息未通过验证（未校验的设备且（是否手机号码登录、是否强制绑定手机））
		 */
		public static final String CODE_AUTH_INVALID_DEVICE_ID = "10009";

		/**
		 * Public and mutable, filled once by the static block below when CodeMsg is first
		 * initialized. Reading only the String codes above does not run that block, since
		 * compile-time constants are inlined, but touching this map does. CodeMsg initializes on
		 * its own, without running AppConfig's resource lookups. A code absent from the map makes
		 * get return null, which throws if unboxed straight into an int.
		 */
		public static final Map<String, Integer> codeMsgMap = new HashMap<>();

		static {
			// Each of the 23 codes declared above gets one entry, and no two codes share a string,
			// so no put here overwrites another. Success maps to the app name string rather than
			// to an error message.
			codeMsgMap.put(CODE_SUCCESS, R.string.app_name);
			// Maps to 0, which is not a string resource id, so a lookup for this code yields 0
			// instead of a message to show.
			codeMsgMap.put(CODE_FAILURE, 0);
			codeMsgMap.put(CODE_USER_NOT_EXIST, R.string.msg_account_not_exists);
			codeMsgMap.put(CODE_LIMIT_ACCESS, R.string.msg_limit_access);
			codeMsgMap.put(CODE_USER_NOTINIT, R.string.msg_user_not_init);
			// The username and password codes map to different messages, so the user can tell
			// which of the two the server rejected.
			codeMsgMap.put(CODE_ERROR_PASSWORD, R.string.msg_error_password);
			codeMsgMap.put(CODE_ERROR_USERNAME, R.string.msg_account_error);
			codeMsgMap.put(CODE_ERROR_EMAIL_EXIST, R.string.msg_email_occupied); // 注册成功先登录，验证账号是否激活时，提示“邮箱已注销或未激活”
			codeMsgMap.put(CODE_ERROR_COMPANYNAME, R.string.msg_full_org_name_needed); // 全名为空
			codeMsgMap.put(CODE_ERROR_COMPANYNAME_LENGTH, R.string.msg_full_org_name_length); // 全名长度错误
			codeMsgMap.put(CODE_ERROR_SHORTNAME, R.string.msg_short_org_name_needed);
			codeMsgMap.put(CODE_ERROR_SHORTNAME_LENGTH, R.string.msg_short_org_name_length);
			codeMsgMap.put(CODE_ERROR_CREATECOMPONY, R.string.msg_create_org_failure);
			codeMsgMap.put(CODE_ERROR_COMPANY_APPLY, R.string.opreation_failure); // 在申请加入机构时提示
			codeMsgMap.put(CODE_ERROR_COMPANY_SENDAPPLY, R.string.msg_apply_company_failure);
			codeMsgMap.put(CODE_ERROR_COMPANY_EXIST, R.string.msg_org_name_occupied);
			codeMsgMap.put(CODE_ERROR_VERIFY, R.string.msg_verification_code_invalid);
			codeMsgMap.put(CODE_PHONE_NUMBER_ALREADY_EXIST, R.string.msg_phone_number_exists);
			codeMsgMap.put(CODE_USER_NAME_EXIST, R.string.msg_name_or_nick_exists);
			codeMsgMap.put(CODE_AUTH_ERROR, R.string.auth_failure);
			codeMsgMap.put(CODE_AUTH_EXPIRE, R.string.auth_expire);
			// Shares its message with CODE_USER_NOT_EXIST, so these two server codes look the same
			// to the user.
			codeMsgMap.put(CODE_AUTH_INVALID_PHONE_PASSWORD, R.string.msg_account_not_exists);
			// A device that fails verification gets its own message, separate from every account
			// and password failure above.
			codeMsgMap.put(CODE_AUTH_INVALID_DEVICE_ID, R.string.msg_device_not_match);
		}
	}
	/**
	 * 授权参数
	 */
	public static class AuthParam {

		/**
		 * 参数KeyName
		 */
		public static final String PARAM_AUI_CODE_KEY = "client_id";

		/**
		 * 接口开放号
		 */
		public static final String PARAM_AUI_CODE_VALUE = "YOUR_CLIENT_ID";

		/**
		 * 证书KeyName
		 */
		public static final String PARAM_AUI_CERT_KEY = "client_secret";

		/**
		 * 接口证书
		 */
		public static final String PARAM_AUI_CERT_VALUE = "YOUR_CLIENT_SECRET";
	}

	/**
	 * Action identifiers numbered 50 to 63 with no gaps, a range that overlaps neither RequestCode
	 * nor ResultCode.
	 */
	public static class ActionCode {
		/**
		 * Not final, so it can be reassigned at runtime, and every reader sees the current value
		 * rather than a copy inlined when it was compiled.
		 */
		public static String ACTION_KEY = "action";

		public static final int CREATE_NEW_WEIBO = 50;

		public static final int TRANSPOND_WEIBO = 51;

		public static final int COMMENT_WEIBO = 52;

		public static final int PUBLISH_SUPPLY = 53;

		public static final int PUBLISH_DEMAND = 54;

		public static final int COMMENT_SUPPLY_DEMAND = 55;

		public static final int COMMENT_ACTIVITY = 56;

		public static final int CHOOSE_MEMBERS_FOR_CREATE = 57;

		public static final int CHOOSE_MEMBERS_FOR_ADD = 58;

		public static final int CHOOSE_MEMBERS_FOR_SHARE = 59;
		/**
		 * @describe 选择@的成员
		 */
		public static final int CHOOSE_MEMBERS_FOR_AT = 60;
		/**
		 * @describe 转发 选择接受人
		 */
		public static final int CHOOSE_MEMBERS_FOR_TRANSPOND = 61;
		/**
		 * @describe 同一查相关 选择接受人
		 */
		public static final int CHOOSE_MEMBERS_FOR_TRANSPOND_ONESTEPRELATION = 62;
		/**
		 * @describe 老师选择接受人
		 */
		public static final int CHOOSE_MEMBERS_FOR_INSTRUCTOR = 63;
	}

	/**
	 * Request codes run from 10 to 36, one value each; the range 30 to 36 overlaps ResultCode, so
	 * a number means different things depending on whether it is read as a request or a result.
	 */
	public static class RequestCode {
		public static final int TRANSPOND_WEIBO = 10;

		public static final int COMMENT_WEIBO = 11;

		public static final int ADD_IMAGE_FROM_CAMARE = 12;

		public static final int ADD_IMAGE_FROM_FILESYSTEM = 13;

		public static final int ADD_AT = 14;

		public static final int ADD_TOPIC = 15;

		public static final int CHOOSE_POST_TYPE = 16;

		public static final int CHOOSE_SUPPLY_DEMAND_TYPE = 17;

		public static final int COMMENT_SUPPLY_DEMAND = 18;

		public static final int COMMENT_SUPPLY_DEMAND_DETAIL = 19;

		public static final int COMMENT_ACTIVITY = 20;

		public static final int COMMENT_ACTIVITY_DETAIL = 21;

		public static final int COMMENT_RECRUITMENT = 22;

		public static final int COMMENT_RECRUITMENT_DETAIL = 23;

		public static final int COMMENT_POLICY = 24;

		public static final int COMMENT_POLICY_DETAIL = 25;

		public static final int BROWSE_CHANCE_DETAIL = 26;

		public static final int SHOW_PL_MSG_MEMBERS_LIST = 27;

		public static final int ADD_MEMBER_TO_PL_MESSAGE = 28;

		public static final int SHOW_PERSONAL_LETTER_LIST = 29;

		public static final int SHOW_WEIBO_DETAIL = 30;

		public static final int CROP_IMAGE = 31;

		public static final int SYNC_TO = 32;

		public static final int ALUMNAE_REGISTER = 33;

		/**
		 * @describe 拍摄视频
		 */
		public static final int CHOOSE_VIDEO_FROM_CAMERA = 34;

		/**
		 * @describe 获取系统中视频
		 */
		public static final int CHOOSE_VIDEO_FROM_SYSTEM = 35;

		/**
		 * @describe 重置手势密码
		 */
		public static final int RESET_GESTURE_PASSWORD = 36;
	}

	/**
	 * Declared out of numeric order but covering 30 to 47 with each value used once; when adding a
	 * code, check the whole list for clashes, not only the last entry.
	 */
	public static class ResultCode {
		public static final int CHOOSE_TOPIC_OK = 32;

		public static final int CHOOSE_AT_OK = 33;

		public static final int CHOOSE_POST_TYPE_OK = 35;

		public static final int CHOOSE_SUPPLY_DEMAND_TYPE_OK = 36;

		public static final int COMMENT_SUPPLY_DEMAND_OK = 37;

		public static final int COMMENT_SUPPLY_DEMAND_DETAIL_OK = 38;

		public static final int COMMENT_ACTIVITY_OK = 39;

		public static final int COMMENT_ACTIVITY_DETAIL_OK = 40;

		public static final int COMMENT_RECRUITMENT_OK = 41;

		public static final int COMMENT_RECRUITMENT_DETAIL_OK = 42;

		public static final int COMMENT_POLICY_OK = 43;

		public static final int COMMENT_POLICY_DETAIL_OK = 44;

		public static final int ADD_MEMBERS_TO_PL_MSG_OK = 45;

		public static final int TRANSPOND_WEIBO_OK = 30;

		public static final int WEIBO_HAS_DELETED = 34;

		public static final int COMMENT_WEIBO_OK = 31;

		public static final int CROP_IMAGE_OK = 46;

		public static final int CHOOSE_SYNC_LIST_OK = 47;
	}

	public static class ImageViewTag {
		/**
		 * Both tags come from generated view id resources, so they are distinct ints that no other
		 * id resource in the app reuses.
		 */
		public static final int GLOBAL_IMAGE_TAG_ONE = R.id.cache_bitmap;
		public static final int GLOBAL__IMAGE_TAG_TWO = R.id.cache_bitmap_two;
	}

}

/*
 * Holds the constants that screens share: keys for putting values into Intent extras and broadcast
 * flags and reading them back, numeric type codes, request codes for profile edit screens, and
 * broadcast action names. The IntentExtraKey and MyInfoRequestCode values are compile-time
 * constants. The action names in BaseReceiverAction are computed at runtime, when that nested
 * class is first initialized.
 */
package com.talnetec.immc.ui;

import android.annotation.SuppressLint;

import com.talnetec.immc.App;

/**
 * Silences Android lint's suggestion to use SparseArray in place of integer-keyed HashMaps
 * anywhere in this class.
 */
@SuppressLint("UseSparseArrays")
public class ExtraConfig {

    /**
     * These three keys sit outside IntentExtraKey, and KEY_CHANCE_RELEVANCY's value "id" equals
     * BaseReceiverAction.KEY_ID, so an Intent or Bundle carrying both keeps only the value put
     * last.
     */
    public static final String KEY_ORG_ID = "org_id";
    public static final String KEY_CHANCE_RELEVANCY = "id";
    public static final String KEY_CHANCE_FROM = "from";


    /**
     * Type codes 1 to 5, each distinct so a receiver can tell them apart; being compile-time int
     * constants they can serve as switch case labels, and their values are copied into callers
     * when those are compiled, so changing one needs the callers rebuilt.
     */
    public static final int APP_RECRUIT = 1;
    public static final int APP_SUPPLY = 2;
    public static final int APP_DEMAND = 3;
    public static final int APP_ACTIVITY = 4;
    public static final int APP_POLICY = 5;


    /**
     * Intent传参的key
     */
    public static class IntentExtraKey {
        /**
         * Only the string value is stored in the extras Bundle, so sender and receiver must use
         * the same constant; a constant's name can change freely, but a changed value is not seen
         * by code compiled against the old one, because these literals are inlined.
         */
        public final static String TITLE = "title";
        public final static String URL = "url";
        public final static String WEIBO = "weibo";
        public final static String BROWSING_PIC_INDEX = "index";
        public final static String BROWSING_PIC_LIST = "pics";
        public final static String BROWSING_PIC = "pic";
        public final static String REMIND_MESSAGE = "remind_message";
        public final static String SEARCH_KEY = "search_key";
        public final static String APP_TITLE = "app_title";
        public final static String APP_ID = "app_id";
        public final static String APP_TYPE = "app_type";
        public final static String FILE = "file";
        public final static String NEED_SSO = "need_sso";
        public final static String PAY_INFO = "pay_info";
        public final static String APPLY = "apply";
        public final static String COUNT = "count";
        public final static String LOCK_SETUP_CHOOSED_PATTERN = "lock_setup_choosed_pattern";
        public final static String MASS_SEND_HISTORY = "mass_send_history";
        /**
         * The stored value is spelled differently from the constant name; readers and writers
         * match on the value alone, so it must change on both sides at once if ever altered.
         */
        public final static String VERSION_DESCRIPTION = "versition_description";
        public final static String ORGANIZATION_ID = "organization_id";
        /**
         * 新闻id
         */
        public final static String NEWSFEED_ID = "newsfeed_id";
        public final static String ACTION = "action";
        public final static String KEY = "key";
        public final static String SHOWSERVINGDETAIL = "show_serving_detail";
        public final static String CONTACT_MODE = "contact_mode";

        /**
         * 对应的ui类
         */
        public final static String NEXT_ACTION = "next_action";

        public final static String ONE_STEP_RELATION_OBJ = "one_step_relation";
        public final static String PERSONAL_LETTER_OBJ = "personal_letter";
        public final static String PERSONAL_LETTER_GROUP_OBJ = "pl_group";
        public final static String PERSONAL_LETTER_GROUP_MEMBERS = "pl_group_members";
        public final static String ORGANIZATION_OBJ = "organization";
        public final static String NEWSFEED = "newsfeed";
        public final static String WEIBO_DRAFT = "weibo_draft";
        public final static String NEWSFEED_CHANNEL = "newsfeed_channel";
        public final static String WEIBO_ID = "weibo_id";
        public final static String COURSE = "course";
        public final static String COURSE_CODE = "course_code";
        public final static String FIND_TYPE = "find_type";

        public final static String SERVING_MESSAGE_OBJ = "serving_message";
        public final static String SERVING_MESSAGE_OBJS = "serving_messages";
        public final static String SERVING_TYPE = "serving_type";
        public final static String SERVING_OBJ = "serving";
        public final static String CURRENT_USER = "current_user";

        public final static String LIVE_ROOM = "live_room";
        public final static String LIVE_ROOM_VIDEO = "live_room_video";
        public final static String LIVE_VIDEO_INFO = "live_video_info";

        public final static String ASSET_SEARCH_OPTION = "asset_search_option";
        public final static String ASSET_OBJ = "asset_obj";
        public final static String APPROVAL = "approval";

        /**
         * 班级网
         */
        public final static String CLASSROOM_ID = "classroom_id";
        public final static String CLASSROOM_OBJ = "classroom";
        public final static String CLASSROOM_MESSAGE_OBJ = "classroom_message";
        public final static String CLASSROOM_MESSAGE_OBJS = "classroom_messages";
        public final static String MEETING_ID = "meeting_id";
        public final static String MEETING_OBJ = "meeting";
        public final static String MEETING_MESSAGE_OBJ = "meeting_message";
        public final static String MEETING_MESSAGE_OBJS = "meeting_messages";
        public final static String UNATTENED_STUDENTS = "unattened_students";

        public final static String STRUCT = "struct";
        public final static String STRUCT_LIST = "struct_list";

        public final static String CREATE_GROUP_FOR_WEE_COURSE = "create_group_for_wee_course";

        public final static String ELECTIVE_ONE_LINE = "eletive_one_line";

        public final static String RECOMEND_COLUMN_NAME = "recomend_column_name";

        public final static String QR_CODE_IMAGE_PATH = "qr_code_image_path";
        public final static String BAR_CODE_IMAGE_PATH = "bar_code_image_path";
        public static final String APPLY_TEMPLATE = "apply_template";
        public final static String FOR_CHOOSE_USER = "for_choose_user";
        public final static String VIDEO_IN_FOLDER = "video_in_folder";
        public final static String VIDEO_PATH = "video_path";
        public final static String STAFF_CODE = "staff_code";
        public final static String STUDENT_CODE = "student_code";
        public final static String CTR_HISTORY = "ctr_history";

        public final static String START_FROM_SHORT_CUT = "start_from_short_cut";

        public static final String TSPACE = "tspace";
        public static final String TCOURSE = "tcourse";
        public static final String TCOURSE_ID = "tcourse_id";
        public static final String TCOURSE_NAME = "tcourse_name";
        public static final String TCOLUMN_JSON = "tcolumn_json";
        public static final String TTEACHER = "tteacher";
        public static final String TTEACHER_CODE = "tteacher_code";
        public static final String TTEACHER_ID = "tteacher_id";
        public final static String TTEACHER_NAME = "tteacher_name";
        public final static String TLESSON_LIST_JSON = "tlesson_list_json";
        public static final String TLESSON = "tlesson";
        public static final String TLESSON_ID = "tlesson_id";
        public static final String TLESSON_URL = "tlesson_url";
        public static final String TLESSON_JSON = "tlesson_json";
        public static final String TANSWER = "tanswer";
        public static final String TNOTE = "tnote";
        public static final String TPROBLEM = "tproblem";
        public static final String TPROBLEM_ID = "tproblem_id";
        public static final String TREPLY_USER_NAME = "treply_user_name";

        public static final String CHOOSE_COURSE_NOTICE_ID = "choose_course_notice_id";


        /**
         * These type-named keys are tied to no single screen, so two values sent in one Intent
         * under the same key overwrite each other; KEY_STRING2 gives a second string slot for that
         * case.
         */
        public static final String KEY_INT = "key_int";

        public static final String KEY_STRING = "key_string";

        public static final String KEY_STRING2 = "key_string2";

        public static final String KEY_BOOLEAN = "key_boolean";

        public final static String CITIES = "cities";

        public final static String PROVICE = "provice";

        public final static String TOPIC = "topic";

        public static final String CURRENT_SELECTED_CLOUD_FILES = "current_selected_cloud_files";
    }


    /**
     * BroadcastReceiver的ACTION
     */
    public static class BaseReceiverAction {
        /**
         * Computed once, when BaseReceiverAction is first initialized, from App.getAppContext();
         * the first access to any field of this class runs that call at that moment, while using
         * IntentExtraKey or MyInfoRequestCode does not. Since this is no compile-time constant,
         * the action strings below cannot be case labels.
         */
        public final static String ACTION_PREFIX = App.getAppContext().getPackageName();

        /**
         * The suffix is appended with no separator, so for a package named a.b the action is
         * a.bcome.from.message.notification; a receiver must register this same concatenated
         * string, and a build with another package name gets different actions.
         */
        public final static String ACTION_COME_FROM_MESSAGE_NOTIFICATION = ACTION_PREFIX
                + "come.from.message.notification";

        public final static String ACTION_COME_FROM_SYSTEM_NOTIFICATION = ACTION_PREFIX
                + "come.from.system.notification";

        public final static String ACTION_NOTIFICATION_COMMING = ACTION_PREFIX
                + "notification_comming";

        /**
         * flag用的key
         */
        public final static String KEY_NAME = "name";
        public final static String KEY_ID = "id";
        public final static String KEY_MODEL = "model";
        public final static String KEY_MODEL_COLLENCTION = "model_collenction";
    }

    /**
     *requst code
     */
    public static class MyInfoRequestCode {
        /**
         * Request codes 1001 to 1006, each distinct so the result handler can tell which edit
         * screen returned; a new field needs a value not already used here.
         */
        public final static int EDIT_EMAIL = 1001;
        public final static int EDIT_SIGNATURE = 1002;
        public final static int EDIT_BIRTHDAY = 1003;
        public final static int EDIT_LOCATION = 1004;
        public final static int EDIT_SEX = 1005;
        public final static int EDIT_NAME = 1006;

    }
}

/*
 * Calls the RollCallApi actions for taking attendance: it loads a teacher's courses, picks random
 * students, sends random, auto and NFC roll-call results, and runs an auto roll call from creation
 * through polling to the list of absent students. It also reads and edits roll-call history and
 * uploads a device address. Each method makes one call to the inherited request helper with
 * alternating key/value parameters, then maps the JsonElement with Gson or ignores the result.
 * Several calls read the current user's code from App.getCurrentUser(), so a user must be present
 * before they run. The auto-roll-call methods are linked by the int returned from createAutoCtr,
 * which the later calls send as call_list_id.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.model.AutoCtrInfo;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Course;
import com.talnetec.immc.model.CtrData;
import com.talnetec.immc.model.CtrHistory;
import com.talnetec.immc.model.Node;
import com.talnetec.immc.model.SignInfo;
import com.talnetec.immc.model.Struct;
import com.talnetec.immc.model.StructUser;
import com.talnetec.immc.model.Student;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CtrBiz extends BaseBiz {
	/**
	 * Module name given as the first argument to every request in this class.
	 */
	private static final String MODULE_CTR = "RollCallApi";

	public static List<BaseModel> retrieveCourses(String appId) throws BizFailure, ZYException {
		// The code is read from App.getCurrentUser(), which must not be null here. The response is
		// parsed as one Node, and its struct list holds the courses.
		JsonElement je = request(MODULE_CTR, "select_course", "code", App.getCurrentUser()
				.getCode(), "type", "student_course");
		Gson gson = new GsonBuilder().create();
		Node node = gson.fromJson(je, Node.class);

		// 将返回的节点结构转换为课程列表
		List<Struct> structList = node.getStructList();
		List<Course> courseList = new ArrayList<Course>();
		for (Struct struct : structList) {
			Course course = new Course();
			course.setId(struct.getJid());
			String str = struct.getName();
			course.setType(struct.getCourseType());
			// Only names of type 0 are split. They must have at least three slash-separated parts,
			// and the lesson is the single digit at index 1 of the third part. Names of any other
			// type are kept whole.
			if (course.getType() == 0) {
				String[] strs = str.split("/");
				course.setName(strs[0]);
				course.setDayOfWeek(strs[1]);
				course.setLesson(Integer.valueOf(strs[2].substring(1, 2)));
				// The description starts at the name length plus 5, which is just past the second
				// slash when the day part is three characters long, and it drops the last
				// character. For example, "Math/Tue/(2)Lab)" gives name Math, day Tue, lesson 2
				// and description "(2)Lab".
				course.setCourseDesc(str.substring(course.getName().length() + 5, str.length() - 1));
			} else {
				course.setName(struct.getName());
			}
			courseList.add(course);
		}
		// The list is sorted by Course's own natural ordering before it is copied into the
		// BaseModel list.
		Collections.sort(courseList);
		// 调用接口作用于不同类型的List
		List<BaseModel> result = new ArrayList<BaseModel>();
		result.addAll(courseList);

		return result;
	}

	public static List<BaseModel> retrieveRandomCtrStudents(String courseId, int type,
			int count) throws BizFailure, ZYException {
		List<BaseModel> bms = new ArrayList<BaseModel>();
		JsonElement je = request(MODULE_CTR, "select_student", "course_id", courseId, "count",
				count, "course_type", type, "code", App.getCurrentUser().getCode());
		Gson gson = new GsonBuilder().create();
		List<StructUser> structList = gson.fromJson(je, new TypeToken<List<StructUser>>() {
		}.getType());

		for (StructUser user : structList) {
			Student student = new Student();
			student.setName(user.getName());
			String jid = user.getJid();
			// A jid such as "1024@host" becomes the id "1024". A jid without @ is used as it is.
			if (jid.indexOf("@") != -1)
				student.setId(user.getJid().split("@")[0]);
			else
				student.setId(jid);
			student.setStatus(user.getStatus());
			bms.add(student);
		}

		return bms;
	}

	public static void commitRandomCtrResult(String courseId, String studentIds)
			throws BizFailure, ZYException {
		// Random, auto and NFC results all go to the same call_roll action and differ only in
		// call_type: 0 here, and 1 and 2 in the next two methods. The student string is passed
		// through as given.
		request(MODULE_CTR, "call_roll", "course_id", courseId, "stu", studentIds, "call_type", "0");
	}

	public static void commitAutoCtrResult(String courseId, String students) throws BizFailure,
			ZYException {
		request(MODULE_CTR, "call_roll", "course_id", courseId, "stu", students, "call_type", "1");
	}

	public static void commitNfcCtrResult(String courseId, String students) throws BizFailure,
			ZYException {
		request(MODULE_CTR, "call_roll", "course_id", courseId, "stu", students, "call_type", "2");
	}

	public static int createAutoCtr(String courseId, double longitude, double latitude)
			throws BizFailure, ZYException {
		// Returns the response read as an int. updateAutoCtrInfo,
		// finishAutoCtrAndGetAbsentStudents and cancelAutoCtr each send their int argument as
		// call_list_id.
		return request(MODULE_CTR, "create_auto_registration", "class_id", courseId, "longitude",
				longitude, "latitude", latitude).getAsInt();
	}

	public static AutoCtrInfo updateAutoCtrInfo(int ctrId) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_CTR, "total_and_reg_count", "call_list_id", ctrId);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, AutoCtrInfo.class);
	}

	public static ArrayList<Student> finishAutoCtrAndGetAbsentStudents(int ctrId)
			throws BizFailure, ZYException {
		// Sends a single read_unreg_students request for the call list and maps the result to
		// Student objects.
		JsonElement element = request(MODULE_CTR, "read_unreg_students", "call_list_id", ctrId);
		Gson gson = new Gson();
		return gson.fromJson(element, new TypeToken<List<Student>>() {
		}.getType());
	}

	public static void cancelAutoCtr(int ctrId) throws BizFailure, ZYException {
		request(MODULE_CTR, "delete_reg_call_list", "call_list_id", ctrId);
	}

	public static void forgiveOne(int studentId, int ctrId) throws BizFailure, ZYException {
		// Uses the same auto_registration action as sign, but without the isTeacher and mid
		// parameters.
		request(MODULE_CTR, "auto_registration", "student_id", studentId, "call_list_id", ctrId);
	}

	public static void forgive(String studentIds, int ctrId) throws BizFailure, ZYException {
		// studentIds is one string sent as student_ids, so a whole batch goes out in a single
		// request.
		request(MODULE_CTR, "forgive", "student_ids", studentIds, "call_list_id", ctrId);
	}

	public static void unForgive(int ctrId, String studentId, int type) throws BizFailure,
			ZYException {
		// The argument order differs from forgiveOne: the call list id comes first, followed by a
		// String student id.
		request(MODULE_CTR, "delete_call_detail", "call_list_id", ctrId, "student_id", studentId,
				"type", type);
	}

	public static void sign(int studentId, int ctrId, String mid) throws BizFailure, ZYException {
		// isTeacher is always false here, and mid is forwarded as given.
		request(MODULE_CTR, "auto_registration", "student_id", studentId, "call_list_id", ctrId,
				"isTeacher", false, "mid", mid);
	}

	public static SignInfo getSignInfo(int studentId) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_CTR, "read_reg_call_list_waiting_for_student",
				"student_id", studentId);
		Gson gson = new Gson();
		SignInfo info = gson.fromJson(element, SignInfo.class);
		return info;
	}

	// NOTE 查询教师未结束的自动点名
	public static AutoCtrInfo getUnfinishedAutoCtr(int teacherId) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_CTR, "read_unfinished_call_list", "teacher_id",
				teacherId);
		Gson gson = new Gson();
		AutoCtrInfo info = gson.fromJson(element, AutoCtrInfo.class);
		return info;
	}

	// NOTE 获取教师的点名数据
	public static CtrData getCtrData(String teacherCode) throws BizFailure, ZYException {
		// Uses the same select_course action as retrieveCourses, but is keyed by teacher_id and
		// parses the whole response into one CtrData.
		JsonElement element = request(MODULE_CTR, "select_course", "teacher_id", teacherCode);
		Gson gson = new Gson();
		CtrData ctrData = gson.fromJson(element, CtrData.class);
		return ctrData;
	}

	// NOTE 点名历史
	public static List<BaseModel> getCtrHistory(String courseId, int courseType) throws BizFailure,
			ZYException {
		JsonElement element = request(MODULE_CTR, "select_roll_call", "course_id", courseId,
				"course_type", courseType);
		Gson gson = new Gson();
		// Gson builds CtrHistory objects, and the list is returned under the BaseModel element
		// type without being copied.
		return gson.fromJson(element, new TypeToken<List<CtrHistory>>() {
		}.getType());
	}

	// NOTE 点名历史详情
	public static List<BaseModel> getCtrHistoryDetail(String courseId, long callTime, int courseType)
			throws BizFailure, ZYException {
		// The course id and callTime together pick one roll call. updateOneCtrHistoryStatus and
		// deleteOneHistory send the same pair.
		JsonElement element = request(MODULE_CTR, "roll_call_detail", "course_id", courseId,
				"call_time", callTime, "code", App.getCurrentUser().getCode(), "course_type",
				courseType);
		Gson gson = new Gson();
		return gson.fromJson(element, new TypeToken<List<Student>>() {
		}.getType());
	}

	public static void updateOneCtrHistoryStatus(String courseId, long callTime, String studentId,
			int status, int callType, String studentName) throws BizFailure, ZYException {
		// status is sent as call_result, and the student's name is sent along with the id.
		request(MODULE_CTR, "update_roll_call", "course_id", courseId, "call_time", callTime,
				"stu_id", studentId, "call_result", status, "call_type", callType, "stu_name",
				studentName);
	}

	public static void deleteOneHistory(String courseId, long callTime) throws BizFailure, ZYException {
		request(MODULE_CTR, "delete_roll_call", "course_id", courseId, "call_time", callTime);
	}

	// 上传mac地址
	public static void addMacAddress(String code, String macAddress) throws BizFailure,
			ZYException {
		// Colons are removed before sending, so a value like 12:34:56 goes out as 123456.
		request(MODULE_CTR, "get_mac", "user_id", code, "mac", macAddress.replace(":", ""));
	}

	// 自动点名
	public static List<BaseModel> autoCtr(String courseId) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_CTR, "auto_call_roll", "course_id", courseId);
		Gson gson = new Gson();
		// The auto roll-call result is parsed as Student objects and then copied into a BaseModel
		// list.
		List<Student> courses = gson.fromJson(je, new TypeToken<List<Student>>() {
		}.getType());
		// 调用接口作用于不同类型的List
		List<BaseModel> result = new ArrayList<BaseModel>();
		result.addAll(courses);
		return result;
	}
}

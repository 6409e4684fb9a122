package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * OrgStructApi: the structure of the caller's organization as the Contacts tab walks it
 * (OrgStructBiz.find). getStruct answers one node for a kind of search (type) and a node (jid, none
 * for the top): its child units (struct_list) and the members directly in it (user_list). Units are the
 * organization's departments (data.json), of three kinds: functional departments (TEA_BY_DEPT),
 * teaching departments (TEA_BY_COLLEGE) and majors (MAJOR, below a teaching department); a major's
 * classes are its students' class names.
 * <ul>
 * <li>teachers by functional / teaching department: departments of that kind, then the teachers
 * (user_type 1) of a department;</li>
 * <li>students by class: teaching departments, their majors, a major's classes, a class's students
 * (user_type 2 or 7);</li>
 * <li>my classmates (same class), fellows (same province), roommates (same dormitory), colleagues
 * (teachers of my department), teachers (my instructor and head teacher): the members straight away,
 * without me.</li>
 * </ul>
 * Units keep the order of data.json, members the order of their ids. need_filter=1 leaves out the
 * units with nobody of the search's kind below them. Jids: "deptId.orgId" for a department,
 * "deptId.orgId.className" for a class; a member's jid is the member's code.
 */
final class OrgStructApi extends Module {
	static final String TEA_BY_DEPT = "G0100000", TEA_BY_COLLEGE = "G0200000", MAJOR = "major";
	static final String STU_BY_CLASS = "student_class", STU_BY_COURSE = "student_course";
	static final String MY_TEACHERS = "my_teachers", MY_CLASSMATES = "my_classmates",
			MY_PARTNERS = "my_partners", MY_FELLOWS = "my_fellows", MY_ROOMMATES = "my_roommates";

	OrgStructApi(Store store) {
		super("OrgStructApi", store);
		on("getStruct", this::getStruct);
		// getCardInfo: the user code of a campus card's holder; a card's number is its holder's code
		// (as RollCallApi's card_id), read from the tag upper-cased
		on("getCardInfo", c -> {
			Store.UserRec u = store.userByCode(c.need("code", "卡号不能为空"));
			if (u == null)
				throw new Call.Fail("09999", "无此卡信息");
			return u.code;
		});
	}

	/** the unit named by a jid (or the top when jid is null) */
	private static final class Unit {
		Store.Dept dept;
		String clazz;
	}

	private Object getStruct(Call c) throws Call.Fail {
		String type = c.need("type", "请选择查找方式");
		String jid = c.get("jid");
		boolean filter = c.getInt("need_filter", 0) == 1;
		Store.OrgRec org = orgOf(c.user);
		if (org == null)
			throw new Call.Fail("00001", "您还没有加入机构");
		Unit at = unit(org, jid);

		List<JsonObject> structs = new ArrayList<>();
		List<Store.UserRec> members = new ArrayList<>();
		switch (type) {
		case TEA_BY_DEPT:
		case TEA_BY_COLLEGE: {
			int parent = at.dept == null ? 0 : at.dept.id;
			for (Store.Dept d : org.departments)
				if (d.pid == parent && type.equals(d.type) && (!filter || teachersBelow(org, d) > 0))
					structs.add(struct(deptJid(d, org), d.name, "dept"));
			if (at.dept != null)
				for (Store.UserRec u : store.users.values())
					if (in(u, org) && isTeacher(u) && at.dept.id == dept(u))
						members.add(u);
			break;
		}
		case STU_BY_CLASS: {
			if (at.dept == null) {
				for (Store.Dept d : org.departments)
					if (d.pid == 0 && TEA_BY_COLLEGE.equals(d.type) && (!filter || studentsBelow(org, d, null) > 0))
						structs.add(struct(deptJid(d, org), d.name, "dept"));
			} else if (at.clazz != null) {
				for (Store.UserRec u : store.users.values())
					if (in(u, org) && isStudent(u) && at.dept.id == dept(u) && at.clazz.equals(u.clazz))
						members.add(u);
			} else if (MAJOR.equals(at.dept.type)) {
				Set<String> classes = new LinkedHashSet<>();
				for (Store.UserRec u : store.users.values())
					if (in(u, org) && isStudent(u) && at.dept.id == dept(u) && !empty(u.clazz))
						classes.add(u.clazz);
				for (String cl : classes)
					structs.add(struct(deptJid(at.dept, org) + "." + cl, cl, "class"));
			} else {
				for (Store.Dept d : org.departments)
					if (d.pid == at.dept.id && MAJOR.equals(d.type) && (!filter || studentsBelow(org, d, null) > 0))
						structs.add(struct(deptJid(d, org), d.name, "dept"));
			}
			break;
		}
		case STU_BY_COURSE:
			// the stand-in keeps no course rolls: no course to find students by
			break;
		case MY_CLASSMATES:
			if (!empty(c.user.clazz))
				for (Store.UserRec u : store.users.values())
					if (u != c.user && in(u, org) && isStudent(u) && c.user.clazz.equals(u.clazz))
						members.add(u);
			break;
		case MY_FELLOWS:
			if (!empty(c.user.province))
				for (Store.UserRec u : store.users.values())
					if (u != c.user && in(u, org) && c.user.province.equals(u.province))
						members.add(u);
			break;
		case MY_ROOMMATES:
			if (!empty(c.user.dorm))
				for (Store.UserRec u : store.users.values())
					if (u != c.user && in(u, org) && c.user.dorm.equals(u.dorm))
						members.add(u);
			break;
		case MY_PARTNERS:
			if (c.user.department != null)
				for (Store.UserRec u : store.users.values())
					if (u != c.user && in(u, org) && isTeacher(u) && dept(u) == c.user.department)
						members.add(u);
			break;
		case MY_TEACHERS:
			for (Store.UserRec u : store.users.values())
				if (u != c.user && in(u, org) && !empty(u.code)
						&& (u.code.equals(c.user.zdybh) || u.code.equals(c.user.bzrbh)))
					members.add(u);
			break;
		default:
			throw new Call.Fail("09999", "未知的查找方式: " + type);
		}

		JsonObject node = new JsonObject();
		JsonArray sa = new JsonArray();
		for (JsonObject s : structs)
			sa.add(s);
		JsonArray ua = new JsonArray();
		for (Store.UserRec u : members) {
			JsonObject su = new JsonObject();
			su.addProperty("jid", u.code);
			su.addProperty("name", u.username);
			su.add("user", store.userJson(u, false, c.user));
			ua.add(su);
		}
		node.add("struct_list", sa);
		node.add("user_list", ua);
		return node;
	}

	/** the organization whose structure the user sees: the one holding the user's department, else the default one */
	Store.OrgRec orgOf(Store.UserRec u) {
		if (u.department != null)
			for (int id : u.orgs) {
				Store.OrgRec o = store.orgs.get(id);
				if (o != null)
					for (Store.Dept d : o.departments)
						if (d.id == u.department)
							return o;
			}
		Store.OrgRec o = store.orgs.get(u.default_org);
		return o != null && u.orgs.contains(o.id) ? o : null;
	}

	private Unit unit(Store.OrgRec org, String jid) throws Call.Fail {
		Unit at = new Unit();
		if (jid == null || jid.isEmpty())
			return at;
		String[] parts = jid.split("\\.", 3);
		try {
			int deptId = Integer.parseInt(parts[0]);
			if (parts.length < 2 || Integer.parseInt(parts[1]) != org.id)
				throw new Call.Fail("00001", "该组织节点不存在");
			for (Store.Dept d : org.departments)
				if (d.id == deptId)
					at.dept = d;
		} catch (NumberFormatException e) {
			throw new Call.Fail("00001", "该组织节点不存在");
		}
		if (at.dept == null)
			throw new Call.Fail("00001", "该组织节点不存在");
		if (parts.length == 3)
			at.clazz = parts[2];
		return at;
	}

	private int teachersBelow(Store.OrgRec org, Store.Dept d) {
		int n = 0;
		for (Store.UserRec u : store.users.values())
			if (in(u, org) && isTeacher(u) && dept(u) == d.id)
				n++;
		for (Store.Dept child : org.departments)
			if (child.pid == d.id && d.type != null && d.type.equals(child.type))
				n += teachersBelow(org, child);
		return n;
	}

	private int studentsBelow(Store.OrgRec org, Store.Dept d, String clazz) {
		int n = 0;
		for (Store.UserRec u : store.users.values())
			if (in(u, org) && isStudent(u) && dept(u) == d.id && (clazz == null || clazz.equals(u.clazz)))
				n++;
		for (Store.Dept child : org.departments)
			if (child.pid == d.id)
				n += studentsBelow(org, child, clazz);
		return n;
	}

	private static JsonObject struct(String jid, String name, String kind) {
		JsonObject o = new JsonObject();
		o.addProperty("jid", jid);
		o.addProperty("name", name);
		o.addProperty("isOrg", false);
		o.addProperty("type", kind);
		return o;
	}

	private static String deptJid(Store.Dept d, Store.OrgRec org) {
		return d.id + "." + org.id;
	}

	private static boolean in(Store.UserRec u, Store.OrgRec org) {
		return u.orgs.contains(org.id);
	}

	private static int dept(Store.UserRec u) {
		return u.department == null ? -1 : u.department;
	}

	static boolean isTeacher(Store.UserRec u) {
		return u.user_type == 1;
	}

	static boolean isStudent(Store.UserRec u) {
		return u.user_type == 2 || u.user_type == 7;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}

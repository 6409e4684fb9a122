package stubserver;

import com.google.gson.JsonArray;

/**
 * OrganizationApi: the organizations of the current user (OrganizationBiz). Groups are organizations
 * of type "group" created by users (is_auto 1): SearchCompany lists them (all, or only the caller's
 * with is_all=0; by a part of the name; wee courses, company_type 2, only when asked for), newest
 * first, paged by id (max_id) and count; CreateCompany makes the caller its owner, admin and first
 * member; UpdateCompany is for its admins; DoJoinCompany and exitCompany answer the caller's new
 * state (1 joined; exitCompany: 1 left, 0 when the last member left and the group is gone); the
 * official organization is not left. deleteMember and setAdminlevel are for the admins of the
 * organization.
 */
final class OrganizationApi extends Module {
	OrganizationApi(Store store) {
		super("OrganizationApi", store);
		on("getOrgList", this::getOrgList);
		// groups (the Group app): organizations of type "group" that users create and join
		on("SearchCompany", this::searchCompany);
		on("CreateCompany", this::createCompany);
		on("UpdateCompany", this::updateCompany);
		on("DoJoinCompany", this::joinCompany);
		on("exitCompany", this::exitCompany);
		on("deleteMember", this::deleteMember);
		on("setAdminlevel", this::setAdminLevel);
	}

	private Object getOrgList(Call c) {
		JsonArray list = new JsonArray();
		for (int id : c.user.orgs) {
			Store.OrgRec org = store.orgs.get(id);
			if (org != null)
				list.add(store.orgJson(org, c.user));
		}
		return list;
	}

	static final String GROUP = "group", WEE_COURSE = "2";

	private Store.OrgRec org(Call c) throws Call.Fail {
		Store.OrgRec org = store.orgs.get(c.getInt("company_id", 0));
		if (org == null)
			throw new Call.Fail("00001", "该组织不存在");
		return org;
	}

	private void needAdmin(Call c, Store.OrgRec org) throws Call.Fail {
		if (!org.admin.contains(c.user.id))
			throw new Call.Fail("00403", "只有管理员才能进行此操作");
	}

	private Object searchCompany(Call c) {
		String key = c.get("company_name");
		key = key == null ? "" : key.toLowerCase();
		int maxId = c.getInt("max_id", 0);
		int count = c.getInt("count", 20);
		boolean all = c.getInt("is_all", 0) == 1;
		String kind = c.get("company_type");
		java.util.List<Store.OrgRec> found = new java.util.ArrayList<>();
		for (Store.OrgRec o : store.orgs.values()) {
			if (!GROUP.equals(o.type))
				continue;
			if (kind != null && !kind.isEmpty() ? !kind.equals(o.company_type) : WEE_COURSE.equals(o.company_type))
				continue;
			if (!all && !c.user.orgs.contains(o.id))
				continue;
			if (maxId > 0 && o.id >= maxId)
				continue;
			String name = (o.name == null ? "" : o.name) + "\n" + (o.short_name == null ? "" : o.short_name);
			if (!key.isEmpty() && !name.toLowerCase().contains(key))
				continue;
			found.add(o);
		}
		found.sort((x, y) -> y.id - x.id);
		JsonArray list = new JsonArray();
		for (Store.OrgRec o : found) {
			if (list.size() >= count)
				break;
			list.add(store.orgJson(o, c.user));
		}
		return list;
	}

	private Object createCompany(Call c) throws Call.Fail {
		String name = c.need("company_name", "请输入群名称");
		for (Store.OrgRec o : store.orgs.values())
			if (name.equals(o.name))
				throw new Call.Fail("00002", "该名称已被使用");
		Store.OrgRec o = new Store.OrgRec();
		int id = 0;
		for (int k : store.orgs.keySet())
			id = Math.max(id, k);
		o.id = id + 1;
		o.name = name;
		o.short_name = c.get("short_name");
		o.remark = c.get("remark");
		o.logo = c.get("logo");
		o.type = GROUP;
		o.is_auto = 1;
		String kind = c.get("company_type");
		o.company_type = kind == null || kind.isEmpty() ? "1" : kind;
		o.owner = c.user.id;
		o.admin.add(c.user.id);
		store.orgs.put(o.id, o);
		c.user.orgs.add(o.id);
		return store.orgJson(o, c.user);
	}

	private Object updateCompany(Call c) throws Call.Fail {
		Store.OrgRec o = org(c);
		needAdmin(c, o);
		String name = c.get("company_name");
		if (name != null && !name.isEmpty()) {
			for (Store.OrgRec other : store.orgs.values())
				if (other != o && name.equals(other.name))
					throw new Call.Fail("00002", "该名称已被使用");
			o.name = name;
		}
		o.short_name = or(c.get("short_name"), o.short_name);
		o.remark = or(c.get("remark"), o.remark);
		o.logo = or(c.get("logo"), o.logo);
		return store.orgJson(o, c.user);
	}

	private Object joinCompany(Call c) throws Call.Fail {
		Store.OrgRec o = org(c);
		if (!c.user.orgs.contains(o.id))
			c.user.orgs.add(o.id);
		return 1;
	}

	private Object exitCompany(Call c) throws Call.Fail {
		Store.OrgRec o = org(c);
		if (o.id == StubServer.OFFICIAL_ORG_ID)
			throw new Call.Fail("00403", "不能退出官方机构");
		if (!c.user.orgs.remove(Integer.valueOf(o.id)))
			throw new Call.Fail("00001", "您不是该组织的成员");
		o.admin.remove(Integer.valueOf(c.user.id));
		if (c.user.default_org == o.id)
			c.user.default_org = StubServer.OFFICIAL_ORG_ID;
		if (store.memberCount(o.id) == 0) {
			store.orgs.remove(o.id);
			return 0;
		}
		return 1;
	}

	private Object deleteMember(Call c) throws Call.Fail {
		Store.OrgRec o = org(c);
		needAdmin(c, o);
		Store.UserRec u = store.users.get(c.getInt("user_id", 0));
		if (u == null || !u.orgs.contains(o.id))
			throw new Call.Fail("00001", "该成员不存在");
		if (u == c.user)
			throw new Call.Fail("09999", "不能删除自己");
		u.orgs.remove(Integer.valueOf(o.id));
		o.admin.remove(Integer.valueOf(u.id));
		return true;
	}

	private Object setAdminLevel(Call c) throws Call.Fail {
		Store.OrgRec o = org(c);
		needAdmin(c, o);
		Store.UserRec u = store.users.get(c.getInt("user_id", 0));
		if (u == null || !u.orgs.contains(o.id))
			throw new Call.Fail("00001", "该成员不存在");
		if (c.getInt("admin_level", 0) == 1) {
			if (!o.admin.contains(u.id))
				o.admin.add(u.id);
		} else {
			o.admin.remove(Integer.valueOf(u.id));
		}
		return true;
	}

	private static String or(String v, String old) {
		return v == null || v.isEmpty() ? old : v;
	}
}

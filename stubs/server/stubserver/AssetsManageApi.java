package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AssetsManageApi (AssetsManageBiz): the assets (devices) of the organizations. Each asset keeps
 * the fields the Biz sends (sn unique, model and remark needed) and its pictures/video as the
 * type_data JSON array the app builds from upload answers. search matches each given field as a
 * part (dept, integrator, area, building as equal values; "全部" or empty is no filter), has_image=1
 * only with pictures (0 only without), service_available=1 only in service now (0 only out of
 * service); newest first, count a page. The
 * dictionaries (departments, integrators, areas, buildings) are the values in use, departments also
 * those of the user's organization. Every logged-in user may read, edit and delete (getControlTypes).
 */
final class AssetsManageApi extends Module {
	static final class Asset {
		String id, sn, alias_remark, model, integrator, dept, remark, area, building, room, location,
				type_data;
		long service_stime, service_etime, ctime;
		int company_id;
	}

	final Map<String, Asset> assets = new LinkedHashMap<>();
	private int nextId = 1;

	AssetsManageApi(Store store) {
		super("AssetsManageApi", store);
		on("search", this::search);
		on("findAssetsBySn", c -> {
			Asset a = bySn(c.need("sn", "编号不能为空"));
			if (a == null)
				throw new Call.Fail("00404", "记录不存在");
			return a;
		});
		on("delAssets", c -> {
			if (assets.remove(c.need("id", "id 不能为空")) == null)
				throw new Call.Fail("00404", "记录不存在");
			return true;
		});
		on("getDeptList", c -> {
			Set<String> out = new LinkedHashSet<>();
			Store.OrgRec org = store.orgs.get(c.user.default_org);
			if (org != null)
				for (Store.Dept d : org.departments)
					out.add(d.name);
			for (Asset a : assets.values())
				add(out, a.dept);
			return out;
		});
		on("getIntegratorList", c -> values(c.get("dept"), true));
		on("getAreaList", c -> values(null, false));
		on("getBuildingList", c -> {
			Set<String> out = new LinkedHashSet<>();
			for (Asset a : assets.values())
				if (c.get("area") == null || c.get("area").equals(a.area))
					add(out, a.building);
			return out;
		});
		on("getControlTypes", c -> List.of("read", "edit", "delete"));
		on("createAssets", c -> {
			Asset a = new Asset();
			a.id = String.valueOf(nextId++);
			a.ctime = System.currentTimeMillis() / 1000;
			a.company_id = c.user.default_org;
			fill(a, c);
			assets.put(a.id, a);
			return a;
		});
		on("editAssets", c -> {
			Asset a = assets.get(c.need("id", "id 不能为空"));
			if (a == null)
				throw new Call.Fail("00404", "记录不存在");
			fill(a, c);
			return a;
		});
		on("upload", this::upload);
	}

	void reset() {
		assets.clear();
		nextId = 1;
	}

	private Asset bySn(String sn) {
		for (Asset a : assets.values())
			if (sn.equals(a.sn))
				return a;
		return null;
	}

	private void fill(Asset a, Call c) throws Call.Fail {
		String model = c.need("model", "型号不能为空");
		String remark = c.need("remark", "名称不能为空");
		String sn = c.get("sn");
		if (sn != null && !sn.isEmpty()) {
			Asset other = bySn(sn);
			if (other != null && other != a)
				throw new Call.Fail("00409", "编号已存在");
		}
		a.model = model;
		a.remark = remark;
		a.sn = sn;
		a.alias_remark = c.get("alias_remark");
		a.integrator = c.get("integrator");
		a.dept = c.get("dept");
		a.area = c.get("area");
		a.building = c.get("building");
		a.room = c.get("room");
		a.location = c.get("location");
		a.service_stime = parseLong(c.get("service_stime"));
		a.service_etime = parseLong(c.get("service_etime"));
		String td = c.get("type_data");
		a.type_data = td == null || td.isEmpty() ? "[]" : td;
	}

	private Object search(Call c) {
		long now = System.currentTimeMillis() / 1000;
		List<Asset> found = new ArrayList<>();
		for (Asset a : assets.values()) {
			if (!equal(a.dept, c.get("dept")) || !equal(a.integrator, c.get("integrator"))
					|| !equal(a.area, c.get("area")) || !equal(a.building, c.get("building"))
					|| !part(a.model, c.get("model")) || !part(a.sn, c.get("sn"))
					|| !part(a.alias_remark, c.get("alias_remark")) || !part(a.room, c.get("room"))
					|| !part(a.location, c.get("location")))
				continue;
			boolean image = a.type_data.contains("\"image\""), inService = a.service_stime <= now && a.service_etime >= now;
			if ("1".equals(c.get("has_image")) && !image || "0".equals(c.get("has_image")) && image)
				continue;
			if ("1".equals(c.get("service_available")) && !inService || "0".equals(c.get("service_available")) && inService)
				continue;
			found.add(0, a);
		}
		int count = Math.max(1, c.getInt("count", 30));
		int page = Math.max(1, c.getInt("page", 1));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++)
			list.add(new com.google.gson.Gson().toJsonTree(found.get(i)));
		JsonObject o = new JsonObject();
		o.addProperty("total_count", found.size());
		o.add("assets_list", list);
		return o;
	}

	/** a picture (field "image") or video (field "video"), kept at /files/ */
	private Object upload(Call c) throws Call.Fail {
		boolean video = c.files.containsKey("video");
		byte[] data = c.files.get(video ? "video" : "image");
		if (data == null)
			throw new Call.Fail("09999", "没有文件");
		String orig = c.fileNames.get(video ? "video" : "image");
		String ext = orig != null && orig.contains(".") ? orig.substring(orig.lastIndexOf('.')) : video ? ".mp4" : ".jpg";
		String name = "asset_" + store.randomHex(8) + ext;
		store.files.put(name, data);
		String url = c.base() + "files/" + name;
		JsonObject o = new JsonObject();
		o.addProperty("attach_id", name);
		o.addProperty("file_name", orig == null ? name : orig);
		o.addProperty("url", url);
		if (video) {
			o.addProperty("thumb_url", url);
		} else {
			o.addProperty("picurl", url);
			o.addProperty("thumburl", url);
			o.addProperty("thumbmiddleurl", url);
		}
		return o;
	}

	private Set<String> values(String dept, boolean integrators) {
		Set<String> out = new LinkedHashSet<>();
		for (Asset a : assets.values())
			if (dept == null || dept.equals(a.dept))
				add(out, integrators ? a.integrator : a.area);
		return out;
	}

	private static void add(Set<String> out, String v) {
		if (v != null && !v.isEmpty())
			out.add(v);
	}

	private static boolean equal(String value, String filter) {
		return filter == null || filter.isEmpty() || filter.equals("全部") || filter.equals(value);
	}

	private static boolean part(String value, String filter) {
		return filter == null || filter.isEmpty() || value != null && value.contains(filter);
	}

	private static long parseLong(String s) {
		try {
			return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

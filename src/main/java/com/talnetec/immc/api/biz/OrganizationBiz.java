/*
 * Wraps the OrganizationApi module for listing, searching, creating and updating organisations and
 * wee courses, joining and leaving, member administration and sharing. Each method sends one
 * request through the inherited helper and reads the reply as a number, a boolean or a Gson-mapped
 * model, or ignores it. Wee-course calls reuse the company endpoints with company_type set to 2.
 * The search calls use the request overload that also takes an app-id header built by
 * buildeHeader.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.model.AppBaseModel;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.OrganizationInfo;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.User;

import java.util.ArrayList;
import java.util.List;

public class OrganizationBiz extends BaseBiz {
	private final static String MODULE_ORGANIZATION = "OrganizationApi";

	public static List<BaseModel> retrieveOrganizations() throws BizFailure,
			ZYException {
		JsonElement element = request(MODULE_ORGANIZATION, "getOrgList");

		Gson gson = new Gson();
		List<Organization> orgs = gson.fromJson(element,
				new TypeToken<List<Organization>>() {
				}.getType());
		
		List<BaseModel> models = new ArrayList<BaseModel>();
		// The probe carries only AppConfig.OFFICIAL_ORG_ID, so indexOf finds the official org only
		// if Organization.equals matches on the id.
		Organization officalOrg = new Organization();
		officalOrg.setId(AppConfig.OFFICIAL_ORG_ID);
		if (orgs != null) {
			int index = orgs.indexOf(officalOrg);
			// Moves the official org to the front and keeps the rest in server order: [A, Off, B]
			// becomes [Off, A, B]. When it is absent, the order is left unchanged.
			if (index != -1) {
				Organization officalOrg1 = orgs.get(index);
				orgs.remove(index);
				orgs.add(0, officalOrg1);
			}
		}
		// A null org list leaves the model list empty.
		if (orgs != null)
			models.addAll(orgs);
		return models;
	}

	/**
	 * The reply is read as an int; a non-numeric reply makes Gson throw.
	 */
	public static int joinOrganization(int orgId, String userName)
			throws BizFailure, ZYException {
		JsonElement element = request(MODULE_ORGANIZATION, "DoJoinCompany",
				"company_id", orgId, "user_name", userName);

		return element.getAsInt();
	}

	public static int exitOrganization(int orgId) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_ORGANIZATION, "exitCompany",
				"company_id", orgId);
		return element.getAsInt();
	}

	public static List<BaseModel> searchOrganization(String orgName,
			int maxId, boolean isGetAll, int count, String appId) throws BizFailure,
			ZYException {
		// The header and the parameter pairs are passed separately, and isGetAll is sent as 1 or
		// 0.
		JsonElement element = request(MODULE_ORGANIZATION, "SearchCompany", buildeHeader("app-id",appId),
				new Object[]{"company_name",orgName,"max_id",maxId,"is_all",isGetAll?1:0,"count",count});

		Gson gson = new GsonBuilder().serializeNulls().create();

		List<Organization> orgs = gson.fromJson(element,
				new TypeToken<List<Organization>>() {
				}.getType());

		List<BaseModel> bms = new ArrayList<BaseModel>();
		// A null result, such as from a JSON null reply, yields an empty list instead of null.
		if (orgs != null)
			bms.addAll(orgs);

		return bms;
	}
	
	public static List<BaseModel> searchWeeCourse(String orgName, int maxId,
			boolean isGetAll, String appId)
			throws BizFailure, ZYException {
		// Same SearchCompany call as searchOrganization, but limited to company_type 2 with a
		// fixed count of 20.
		JsonElement element = request(MODULE_ORGANIZATION, "SearchCompany",
				buildeHeader("app-id",appId), new Object[]{
						"company_name",orgName,
						"max_id",maxId,
						"is_all",isGetAll?1:0,
						"company_type",2,
						"count",20});

		Gson gson = new GsonBuilder().serializeNulls().create();

		List<Organization> orgs = gson.fromJson(element,
				new TypeToken<List<Organization>>() {
				}.getType());

		List<BaseModel> bms = new ArrayList<BaseModel>();
		if (orgs != null)
			bms.addAll(orgs);

		return bms;
	}

	public static User createOrganization(String orgName, String orgShortName,
			String userName, boolean needCheck) throws BizFailure, ZYException {
		// check_apply is 1 when needCheck is set, and the reply is mapped to a User rather than an
		// Organization.
		JsonElement element = request(MODULE_ORGANIZATION, "CreateCompany",
				"company_name", orgName, "short_name", orgShortName,
				"user_name", userName, "check_apply", needCheck ? 1 : 0);

		Gson gson = new GsonBuilder().serializeNulls().create();
		User user = gson.fromJson(element, User.class);
		return user;
	}
	
	public static Organization createOrg(String orgName, String shortName,
			String remark, String logo) throws BizFailure, ZYException {
		// Same CreateCompany endpoint as createOrganization, but it sends remark and logo instead
		// of user_name and check_apply, and maps the reply to an Organization.
		JsonElement je = request(MODULE_ORGANIZATION, "CreateCompany",
				"company_name", orgName, "short_name", shortName, "remark",
				remark, "logo", logo);

		Gson gson = new GsonBuilder().serializeNulls().create();
		Organization org = gson.fromJson(je, Organization.class);
		return org;
	}
	
	public static Organization createWeeCourse(String orgName, String shortName,
			String remark, String logo) throws BizFailure, ZYException {
		// Identical to createOrg except that company_type 2 is added.
		JsonElement je = request(MODULE_ORGANIZATION, "CreateCompany",
				"company_name", orgName, "short_name", shortName, "remark",
				remark, "logo", logo, "company_type", 2);

		Gson gson = new GsonBuilder().serializeNulls().create();
		Organization weeCourse = gson.fromJson(je, Organization.class);
		return weeCourse;
	}

	public static Organization modifyOrg(int orgId, String orgName,
			String shortName, String remark, String logo) throws BizFailure,
			ZYException {
		// Every field given is sent along with company_id, and the reply is mapped to the updated
		// Organization.
		JsonElement je = request(MODULE_ORGANIZATION, "UpdateCompany",
				"company_id", orgId, "company_name", orgName, "short_name",
				shortName, "remark", remark, "logo", logo);

		Gson gson = new GsonBuilder().serializeNulls().create();
		Organization org = gson.fromJson(je, Organization.class);
		return org;
	}
	
	public static Organization modifyWeeCourse(int orgId, String orgName,
			String shortName, String remark, String logo) throws BizFailure,
			ZYException {
		// Same as modifyOrg with company_type 2 added.
		JsonElement je = request(MODULE_ORGANIZATION, "UpdateCompany",
				"company_id", orgId, "company_name", orgName, "short_name",
				shortName, "remark", remark, "logo", logo, "company_type", 2);

		Gson gson = new GsonBuilder().serializeNulls().create();
		Organization weeCourse = gson.fromJson(je, Organization.class);
		return weeCourse;
	}

	public static OrganizationInfo retrieveOrganizationDetail(int orgId)
			throws BizFailure, ZYException {
		JsonElement element = request(MODULE_ORGANIZATION, "GetOrganizeInfo",
				"company_id", orgId);

		// Parses with the Gson instance from GsonFactory.genTypeDataGson instead of a default
		// builder.
		Gson gson = GsonFactory.genTypeDataGson();
		OrganizationInfo info = gson.fromJson(element, OrganizationInfo.class);

		return info;
	}

	// 将企业设置为移动默认
	public static void setCurrentOrgForMobile(int currentOrgId)
			throws BizFailure, ZYException {
		// The reply is not read; the call is made only for its effect.
		request(MODULE_ORGANIZATION, "SetDefaultOrgForMobile", "company_id",
				currentOrgId);
	}

	public static boolean agreeFreshman(int orgId, int userId)
			throws BizFailure, ZYException {
		JsonElement element = request(MODULE_ORGANIZATION, "agreeFreshman",
				"company_id", orgId, "user_id", userId);
		// The reply is read as a boolean result for the approval.
		return element.getAsBoolean();
	}

	public static boolean disagreeFreshman(int orgId, int userId)
			throws BizFailure, ZYException {
		// Declines the user through the ignorFreshman endpoint and returns the reply read as a
		// boolean.
		JsonElement element = request(MODULE_ORGANIZATION, "ignorFreshman",
				"company_id", orgId, "user_id", userId);
		return element.getAsBoolean();
	}

	public static void share(String orgIds, String shareComment,
			AppBaseModel appModel) throws BizFailure, ZYException {
		int relType = 0, relevancy = 0;
		// getSummary must not return null here. A summary longer than 100 characters is cut: a
		// 130-character summary becomes its first 100 characters followed by "...".
		String content = appModel.getSummary();
		if (content.length() > 100)
			content = content.substring(0, 100) + "...";
		// With comment "nice" and summary "S", content becomes "  【nice//S】"; with an empty
		// comment it is "  【S】".
		if (StringUtil.isEmpty(shareComment)) {
			content = "  【" + content + "】";
		} else {
			content = "  【" + shareComment + "//" + content + "】";
		}
		// Only supply/demand items get a prefix and a link. Supply uses relType 10 and demand uses
		// 11, with relevancy set to the item id; any other model sends 0 for both.
		if (appModel instanceof SupplyDemand) {
			SupplyDemand sd = (SupplyDemand) appModel;
			if (sd.getType() == SupplyDemand.SupplyDemandType.SUPPLY) {
				content = App.getAppContext().getString(R.string.share_one_supply) + content; 
				relType = 10;
			} else {
				content = App.getAppContext().getString(R.string.share_one_demand) + content;
				relType = 11;
			}
			relevancy = sd.getId();
		}

		// orgIds goes as a single string value under company_ids.
		request(MODULE_ORGANIZATION, "share", "company_ids", orgIds, "reltype",
				relType, "relevancy", relevancy, "content", content);
	}

	public static void deleteMember(int orgId, int uid) throws BizFailure,
			ZYException {
		request(MODULE_ORGANIZATION, "deleteMember", "company_id", orgId,
				"user_id", uid);
	}

	public static void updateMemberAdminLevel(int orgId, int deptId, int uid,
			int level) throws BizFailure, ZYException {
		// Sets the admin level of one user within the given department of the organisation.
		request(MODULE_ORGANIZATION, "setAdminlevel", "company_id", orgId,
				"dept_id", deptId, "user_id", uid, "admin_level", level);
	}
	
	public static Organization getOneOrg(int companyId) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_ORGANIZATION, "getCompanyInfo", "company_id", companyId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		Organization org = gson.fromJson(je, Organization.class);
		return org;
	}
}

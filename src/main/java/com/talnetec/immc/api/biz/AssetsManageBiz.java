package com.talnetec.immc.api.biz;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.ui.home.app.asset_manage.model.Asset;
import com.talnetec.immc.ui.home.app.asset_manage.model.AssetAuthority;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产管理接口
 */
public class AssetsManageBiz extends BaseBiz{
    private static final String MODULE_NAME = "AssetsManageApi";

    /**
     * 查询设备
     * @param dept 部门
     * @param integrator 集成商
     * @param model 型号
     * @param sn 设备SN编号
     * @param aliasRemark 设备别名
     * @param area 区域
     * @param building 大楼
     * @param room 房间
     * @param location 位置
     * @param has_image 1:有图
     * @param service_available 1:在保
     * @param count 单页返回数量
     * @param page 返回第几页数据
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement search(String dept, String integrator, String model, String sn,
                                     String aliasRemark, String area, String building, String room, String location,
                                     String has_image, String service_available, int count, int page) throws BizFailure, ZYException {
        // Parameters are sent as name/value pairs in this order; count is the page size and page
        // the page index.
        JsonElement je = request(MODULE_NAME, "search", "dept", dept, "integrator",
                integrator, "model", model, "sn", sn, "alias_remark", aliasRemark, "area", area,
                "building", building, "room", room, "location", location, "has_image", has_image,
                "service_available", service_available, "count", count, "page", page);
        return je;
    }

    /**
     * 根据设备SN查询设备
     * @param sn 设备SN编号
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static Asset findAssetsBySn(String sn) throws BizFailure, ZYException {
        JsonElement je = request(MODULE_NAME, "findAssetsBySn", "sn", sn);

        Gson gson = new GsonBuilder().create();
        // A null result node gives a null asset here, and the next line then throws
        // NullPointerException.
        Asset asset = gson.fromJson(je, Asset.class);
        try {
            // type_data is read again from the raw JSON and handed to handleTypeData; if it is
            // missing, the JSONException is logged and the asset is returned without it.
            asset.handleTypeData(new JSONObject(je.toString()).getString("type_data"));
        } catch (JSONException e) {
            App.Logger.e(MODULE_NAME, "", e);
        }
        return  asset;
    }

    /**
     * 删除资产
     * @param id id (System_object主键)
     * @throws BizFailure
     * @throws ZYException
     */
    public static void delAssets(String id) throws BizFailure, ZYException {
        request(MODULE_NAME, "delAssets", "id", id);
    }

    /**
     * 查询部门列表
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static String[] getDeptList() throws BizFailure, ZYException {
        // The default prepends the localized "all" entry.
        return getDeptList(true);
    }

    /**
     * 查询部门列表
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static String[] getDeptList(boolean needAddStringAll) throws BizFailure, ZYException {
        JsonElement je = request(MODULE_NAME, "getDeptList");

        Gson gson = new GsonBuilder().create();
        // A null result node gives a null array, which handleDictionaryArray would then
        // dereference.
        String[] deptArray = gson.fromJson(je, new TypeToken<String[]>(){}.getType());
        if (needAddStringAll) {
            deptArray = handleDictionaryArray(deptArray);
        }
        return deptArray;
    }

    /**
     * 获取该部门下所有集成商列表
     * @param dept
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static String[] getIntegratorList(String dept) throws BizFailure, ZYException {
        return getIntegratorList(dept, true);
    }

    /**
     * 获取该部门下所有集成商列表
     * @param dept
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static String[] getIntegratorList(String dept, boolean needAddStringAll) throws BizFailure, ZYException {
        JsonElement je = request(MODULE_NAME, "getIntegratorList", "dept", dept);

        Gson gson = new GsonBuilder().create();
        String[] deptArray = gson.fromJson(je, new TypeToken<String[]>(){}.getType());
        if (needAddStringAll) {
            deptArray = handleDictionaryArray(deptArray);
        }
        return deptArray;
    }

    /**
     * 获取所有区域
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static String[] getAreaList() throws BizFailure, ZYException {
        return getAreaList(true);
    }

    /**
     * 获取所有区域
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static String[] getAreaList(boolean needAddStringAll) throws BizFailure, ZYException {
        JsonElement je = request(MODULE_NAME, "getAreaList");

        Gson gson = new GsonBuilder().create();
        String[] deptArray = gson.fromJson(je, new TypeToken<String[]>(){}.getType());
        if (needAddStringAll) {
            deptArray = handleDictionaryArray(deptArray);
        }
        return deptArray;
    }

    /**
     * 获取该区域下所有大楼
     * @param area
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static String[] getBuildingList(String area) throws BizFailure, ZYException {
        return getBuildingList(area, true);
    }

    /**
     * 获取该区域下所有大楼
     * @param area
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static String[] getBuildingList(String area, boolean needAddStringAll) throws BizFailure, ZYException {
        JsonElement je = request(MODULE_NAME, "getBuildingList", "area", area);

        Gson gson = new GsonBuilder().create();
        String[] deptArray = gson.fromJson(je, new TypeToken<String[]>(){}.getType());
        if (needAddStringAll) {
            deptArray = handleDictionaryArray(deptArray);
        }
        return deptArray;
    }

    /**
     * 处理字典数据,添加"全部"数据
     * @param array
     * @return
     */
    private static String[] handleDictionaryArray(String[] array) {
        // Shifts every entry one slot to the right and puts the localized "all" string at index 0,
        // e.g. ["A","B"] becomes [all,"A","B"].
        String[] resultArray = new String[array.length + 1];
        resultArray[0] = App.getAppContext().getString(R.string.all);
        for (int i = 1; i < resultArray.length; i++) {
            resultArray[i] = array[i-1];
        }
        return resultArray;
    }

    /**
     * 获取可控类型列表
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static AssetAuthority getControlTypes() throws BizFailure, ZYException {
        JsonElement je = request(MODULE_NAME, "getControlTypes");

        Gson gson = new GsonBuilder().create();
        // The list of control types is wrapped in an AssetAuthority for callers.
        ArrayList<String> list = gson.fromJson(je, new TypeToken<ArrayList<String>>(){}.getType());
        AssetAuthority controlType = new AssetAuthority();
        controlType.setAuthorityList(list);
        return controlType;
    }

    /**
     * 创建设备
     * @param dept 所属部门
     * @param model 资产型号
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static Asset create(String dept, String integrator, String model,
                                        String remark, String sn, String aliasRemark, String area,
                                        String building, String room, String location, long serviceStartTime,
                                        long serviceEndTime, String imageJsonStr) throws BizFailure, ZYException {
        // Service times are sent as longs under service_stime and service_etime; imageJsonStr goes
        // as type_data.
        JsonElement je = request(MODULE_NAME, "createAssets", "sn", sn,
                "alias_remark", aliasRemark, "model", model, "integrator", integrator,
                "service_stime", serviceStartTime, "service_etime", serviceEndTime, "area", area,
                "building", building, "room", room, "location", location,
                "remark", remark, "dept", dept, "type_data", imageJsonStr);

        Gson gson = new GsonBuilder().create();
        Asset asset = gson.fromJson(je, Asset.class);
        try {
            // Same type_data handling as findAssetsBySn.
            asset.handleTypeData(new JSONObject(je.toString()).getString("type_data"));
        } catch (JSONException e) {
            App.Logger.e(MODULE_NAME, "", e);
        }
        return asset;
    }

    /**
     * 编辑设备
     * @param id id (System_object主键)
     * @param dept dept
     * @param integrator integrator
     * @param model model
     * @param remark remark
     * @param sn sn
     * @param aliasRemark alias_remark
     * @param area area
     * @param building building
     * @param room room
     * @param location location
     * @param serviceStartTime service_stime
     * @param serviceEndTime service_etime
     * @param imageJsonStr type_data
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static Asset update(String id, String dept, String integrator, String model,
                               String remark, String sn, String aliasRemark, String area,
                               String building, String room, String location, long serviceStartTime,
                               long serviceEndTime, String imageJsonStr) throws BizFailure, ZYException {
        // Same parameters as createAssets plus the id of the record to edit.
        JsonElement je = request(MODULE_NAME, "editAssets", "id", id, "sn", sn,
                "alias_remark", aliasRemark, "model", model, "integrator", integrator,
                "service_stime", serviceStartTime, "service_etime", serviceEndTime, "area", area,
                "building", building, "room", room, "location", location,
                "remark", remark, "dept", dept, "type_data", imageJsonStr);

        Gson gson = new GsonBuilder().create();
        Asset assetDetail = gson.fromJson(je, Asset.class);
        try {
            assetDetail.handleTypeData(new JSONObject(je.toString()).getString("type_data"));
        } catch (JSONException e) {
            App.Logger.e(MODULE_NAME, "", e);
        }
        return assetDetail;
    }

    /**
     * 上传图片至服务器
     * @param file
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static AttachPic uploadPic(File file) throws ZYException, BizFailure {
        String fileUrl = BaseBiz.buildRequestUrl(MODULE_NAME, "upload");
        // The picture is compressed into bytes before upload and sent as field "image" with type
        // image/jpg, keeping the original file name.
        FormFile formFile = new FormFile(Compress.compressPictureToByteArray(App.getAppContext(), file),
                file.getName(), "image", "image/jpg");

        // company_id is taken from the current user's default org, so a logged-in user is needed.
        JsonElement je = BaseBiz.upload(fileUrl, formFile, "company_id",
                App.getCurrentUser().getDefaultOrgId());

        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, AttachPic.class);
    }

    /**
     * 上传视频至服务器
     * @param video
     * @return
     * @throws ZYException
     */
    public static AttachVideo uploadVedio(File video) throws ZYException{
        String fileUrl = BaseBiz.buildRequestUrl(MODULE_NAME, "upload");

        // Sent uncompressed as field "video" to the same upload method used for pictures.
        FormFile formFile = new FormFile(video, "video");

        JsonElement je = BaseBiz.upload(fileUrl, formFile, "company_id",
                    App.getCurrentUser().getDefaultOrgId());

        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, AttachVideo.class);
    }
}

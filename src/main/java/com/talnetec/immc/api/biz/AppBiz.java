/*
 * Fetches the app list for the current user's code from AppApi, through either the original or the
 * V1 endpoint. The result array is parsed into ZyApp objects, and the two methods differ only in
 * the method name they send.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.model.ZyApp;

import java.util.List;

/**
 * 应用业务类
 */
public class AppBiz extends BaseBiz{
    public static final String MODULE_API = "AppApi";

    /**
     * 获取所有应用列表
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static List<ZyApp> retrieveAllApps() throws BizFailure, ZYException {
        // The current user's code is sent as the "code" form pair.
        JsonElement je = request(MODULE_API, "getAllWebApp","code" ,App.getCurrentUser().getCode());

        Gson gson = new GsonBuilder().serializeNulls().create();
        // The anonymous TypeToken keeps the element type, so Gson builds ZyApp objects rather than
        // maps; a null result node yields null.
        List<ZyApp> zyApps = gson.fromJson(je, new TypeToken<List<ZyApp>>(){}.getType());

        return zyApps;
    }

    /**
     * 获取所有应用列表(新版接口)
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static List<ZyApp> retrieveAllAppsV1() throws BizFailure, ZYException {
        JsonElement je = request(MODULE_API, "getAllWebAppV1", "code" , App.getCurrentUser().getCode());

        Gson gson = new GsonBuilder().serializeNulls().create();
        List<ZyApp> zyApps = gson.fromJson(je, new TypeToken<List<ZyApp>>(){}.getType());

        return zyApps;
    }
}

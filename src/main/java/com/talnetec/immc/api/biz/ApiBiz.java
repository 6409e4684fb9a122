/*
 * Static calls to the Api module. uploadVoice posts a file and maps the result to ZYAudio, while
 * webSSO sends a request and discards its result.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.talnetec.immc.util.audio.ZYAudio;

import java.io.File;

public class ApiBiz extends BaseBiz{
    public static final String MODULE_API = "Api";

    /**
     * 上传语音至服务器
     * @param file
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static ZYAudio uploadVoice(File file) throws BizFailure, ZYException {
        String fileUrl = BaseBiz.buildRequestUrl(MODULE_API, "uploadVoice");
        JsonElement je = BaseBiz.upload(fileUrl, new FormFile(file, "video"));

        Gson gson = new GsonBuilder().serializeNulls().create();
        // serializeNulls affects only output, so it does not change this parse.
        return gson.fromJson(je, ZYAudio.class);
    }

    /**
     * 生产SSO
     * @throws BizFailure
     * @throws ZYException
     */
    public static void webSSO() throws BizFailure, ZYException {
        // Only success matters here: a failure code surfaces as a BizFailure thrown by
        // parseResponse.
        request(MODULE_API, "WebSSO");
    }
}

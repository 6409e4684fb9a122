/*
 * Sends a scanned code to the "ScanCodeApi" module's "process" action and maps the reply into a
 * ScanCodeResult with a default Gson.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.talnetec.immc.ui.zbar.ScanCodeResult;

public class ScanCodeBiz extends BaseBiz {

    private static final String MODULE_NAME = "ScanCodeApi";

    public static ScanCodeResult process(String code) throws BizFailure, ZYException {
        JsonElement je = request(MODULE_NAME, "process", "code", code);
        Gson gson = new GsonBuilder().create();
        // Fields Gson cannot match to the reply are left at their Java defaults.
        return gson.fromJson(je,ScanCodeResult.class);
    }
}

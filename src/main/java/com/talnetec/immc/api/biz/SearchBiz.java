/*
 * Runs the "SearchApi" module's "globalSearch" action for a keyword and target, and maps the reply
 * into a SearchResult.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.talnetec.immc.ui.message.search.model.SearchResult;

public class SearchBiz extends BaseBiz{

    private static final String MODULE_NAM = "SearchApi";

    public static SearchResult search(String keyWord, int target) throws BizFailure, ZYException {
        // target is passed to the server as an int without change.
        JsonElement je = request(MODULE_NAM, "globalSearch", "keyword", keyWord, "target", target);
        return new GsonBuilder().create().fromJson(je, SearchResult.class);
    }
}

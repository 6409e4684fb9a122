/*
 * Uploads a picture to the workflow service. The file is compressed and posted as Filedata with an
 * octet-stream content type to the /uploadify path under AppConfig.WORKFLOW_ROOT_RUL, and the JSON
 * reply is read as a list of URL strings.
 */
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
import com.talnetec.immc.AppConfig;

import java.io.File;
import java.util.List;

public class WorkflowBiz extends BaseBiz {
	public final static String MODULE_NAME = "WorkFlow";

	public static String uploadPic(File file) throws BizFailure, ZYException {
		String url = new StringBuilder(String.valueOf(AppConfig.WORKFLOW_ROOT_RUL))
				.append("/uploadify").toString();
		FormFile formFile = new FormFile(Compress.compressPictureToByteArray(
				App.getAppContext(), file), file.getName(), "Filedata",
				"application/octet-stream; charset=UTF-8");
		JsonElement je = upload(url, formFile);
		Gson gson=new GsonBuilder().create();
		List<String> urlList=gson.fromJson(je, new TypeToken<List<String>>(){}.getType());
		// Only the first returned URL is used; an empty list is reported as a ZYException.
		if(urlList.size()>0){
			return urlList.get(0);
		}else{
			throw new ZYException("上传失败");
		}
	}
}

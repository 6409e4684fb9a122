package com.talnetec.immc.util.audio;

import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.model.TypeData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ZYAudio extends TypeData{


	private static final long serialVersionUID = 1L;
	
	private String type = "voice";
	
	private AudioStatus status = AudioStatus.IDLE;
	
	@Expose
	@SerializedName("url")
	private String audioUrl;
	
	@Expose
	private int duration;
	
	@Expose
	@SerializedName("file_name")
	private String fileName;

	
	public ZYAudio(){
		
	}
	
	public ZYAudio(JSONObject jo) throws JSONException{
		audioUrl = jo.getString("url");
		duration = jo.getInt("duration");
		fileName = jo.getString("file_name");
	}
	
	
	public String getAudioUrl() {
		if (StringUtil.isUrl(audioUrl) || audioUrl.startsWith(LoadImageUtil.PREFIX_FILE))
			return audioUrl;
		else
			return AppConfig.VOICE_STORAGE_URL + audioUrl;
	}


	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}


	public int getDuration() {
		return duration;
	}


	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	

	public AudioStatus getStatus() {
		return status;
	}

	public void setStatus(AudioStatus status) {
		this.status = status;
	}
	
	public String getAudioLocalPath() {
		if (audioUrl.startsWith(LoadImageUtil.PREFIX_FILE))
			return audioUrl.replace(LoadImageUtil.PREFIX_FILE, "");
		else
			return StorageUtil.getVoiceCacheDir().getAbsolutePath() 
					+ File.separator + getCacheFileName();
	}

	private String getCacheFileName() {
		return fileName == null ? null : new File(fileName).getName();
	}

	public boolean hasSavedToLocalAudioCache() {
		File file = null;
		if (audioUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
			file = new File(audioUrl.replace(LoadImageUtil.PREFIX_FILE, ""));
		} else {
			file = new File(StorageUtil.getVoiceCacheDir(), getCacheFileName());
		}
		return file.exists() && file.isFile();
	}


	public String getFileName() {
		return fileName;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String toJsonString() {
		return new GsonBuilder()
				   .excludeFieldsWithoutExposeAnnotation()
				   .create()
				   .toJson(this);
	}
	
	
	public enum AudioStatus {
		PLAYING,
		IDLE,
		LOADING,
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ZYAudio) {
			ZYAudio audio = (ZYAudio) o; 
			return audio.audioUrl.equals(audioUrl);
		}
		
		return false;
	}

}

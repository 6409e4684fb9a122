/*
 * Describes a live room that Gson deserializes, with its streams, creator and join state. The
 * room's status comes from its LiveStream list: getLiveStatus folds the stream statuses into one
 * value, and the icon and name getters map that value to drawables and strings. The screen and
 * camera streams are found by sampling source on first request and cached in fields that carry no
 * JSON mapping.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;

import java.util.List;

public class LiveRoom extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Values of joinState. setJoined writes only JOINED or UNJOINED, so APPROVING arrives only
	 * through setJoinState or deserialization.
	 */
	public static final int STATE_UNJOINED = 0;
	public static final int STATE_JOINED = 1;
	public static final int STATE_APPROVING = 2;

	@SerializedName("is_course")
	private int isCourse;
	@SerializedName("search_key")
	private String searchKey;
	private String college;
	@SerializedName("member_num")
	private int memberCount;
	@SerializedName("video_num")
	private int historyVideoCount;
	@SerializedName("courseware_num")
	private int coursewareCount;
	@SerializedName("current_join_state")
	private int joinState;
	private String id;
	private String name;
	private String cover;
	private User creator;
	@SerializedName("stream_list")
	private List<LiveStream> streamList;

	private LiveStream screenStream;
	private LiveStream cameraStream;

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}

	public List<LiveStream> getStreamList() {
		return streamList;
	}

	public void setStreamList(List<LiveStream> streamList) {
		this.streamList = streamList;
	}

	/**
	 * A case-sensitive substring test on searchKey, so an empty keyword matches every room whose
	 * key is set.
	 */
	public boolean isMatchingSearchKey(String keyword) {
		return searchKey.contains(keyword);
	}

	/**
	 * Returns the stored value when StringUtil treats it as a URL. Otherwise it treats the value
	 * as a relative path and prefixes the upload base URL from AppConfig.
	 */
	public String getCover() {
		return StringUtil.isUrl(cover) ? cover
				: AppConfig.SERVER_STORAGE_UPLOAD_URL + cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * Returns the highest status among the streams, or UNSTART when there are none. Because
	 * FINISHED is 0, the room reads as finished only when every stream reports it. For example,
	 * statuses {1, 3} give 3 (living). Throws if streamList is
	 * null.
	 */
	public int getLiveStatus() {
		int status = streamList.isEmpty() ? LiveStream.LIVE_STATUS_UNSTART
				: LiveStream.LIVE_STATUS_FINISHED;
		for (LiveStream stream : streamList) {
			if (status < stream.getLiveStatus()) {
				status = stream.getLiveStatus();
			}
		}
		return status;
	}

	/**
	 * Starts from the finished icon, so a status outside the four constants still yields a
	 * resource.
	 */
	public int getStatusIndicatorIconRes() {
		int iconResId = R.drawable.live_status_indicator_finished;
		switch (getLiveStatus()) {
		case LiveStream.LIVE_STATUS_FINISHED:
			iconResId = R.drawable.live_status_indicator_finished;
			break;
		case LiveStream.LIVE_STATUS_LIVING:
			iconResId = R.drawable.live_status_indicator_living;
			break;
		case LiveStream.LIVE_STATUS_PAUSE:
			iconResId = R.drawable.live_status_indicator_pause;
			break;
		case LiveStream.LIVE_STATUS_UNSTART:
			iconResId = R.drawable.live_status_indicator_unstart;
			break;
		}
		return iconResId;
	}

	/**
	 * Like getStatusIndicatorIconRes, it defaults to the finished label for unknown statuses.
	 */
	public int getStatusNameRes() {
		int nameResId = R.string.live_status_finished;
		switch (getLiveStatus()) {
		case LiveStream.LIVE_STATUS_FINISHED:
			nameResId = R.string.live_status_finished;
			break;
		case LiveStream.LIVE_STATUS_UNSTART:
			nameResId = R.string.live_status_unstart;
			break;
		case LiveStream.LIVE_STATUS_PAUSE:
			nameResId = R.string.live_status_pause;
			break;
		case LiveStream.LIVE_STATUS_LIVING:
			nameResId = R.string.live_status_living;
			break;
		}
		return nameResId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reads the college from creator rather than from the college field, so creator must be set.
	 */
	public String getCollege() {
		return creator.getCollege();
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getHistoryVideoCount() {
		return historyVideoCount;
	}

	public void setHistoryVideoCount(int historyVideoCount) {
		this.historyVideoCount = historyVideoCount;
	}

	public int getCoursewareCount() {
		return coursewareCount;
	}

	public void setCoursewareCount(int coursewareCount) {
		this.coursewareCount = coursewareCount;
	}

	public boolean isJoined() {
		return joinState == STATE_JOINED;
	}

	/**
	 * false maps to UNJOINED, which also replaces an APPROVING state.
	 */
	public void setJoined(boolean joined) {
		this.joinState = joined ? STATE_JOINED : STATE_UNJOINED;
	}

	public int getJoinState() {
		return joinState;
	}

	public void setJoinState(int joinState) {
		this.joinState = joinState;
	}

	/**
	 * Any non-zero value counts as a course.
	 */
	public boolean isCourse() {
		return isCourse == 0 ? false : true;
	}

	public void setCourse(boolean isCourse) {
		this.isCourse = isCourse ? 1 : 0;
	}

	/**
	 * Caches the first stream whose sampling source equals SOURCE_SCREEN in screenStream. If none
	 * matches, the field stays null and the next call scans the list again. Later changes to
	 * streamList do not refresh a stream that is already cached.
	 */
	public LiveStream getScreenStream() {
		if (screenStream == null) {

			if (streamList == null || streamList.size() == 0) {
				return null;
			}

			for (LiveStream stream : streamList) {
				if (stream.getSamplingSource().equals(LiveStream.SOURCE_SCREEN)) {
					screenStream = stream;
					break;
				}
			}
		}
		return screenStream;
	}

	/**
	 * Same lookup and caching as getScreenStream, applied to SOURCE_CAMERA.
	 */
	public LiveStream getCameraStream() {
		if (cameraStream == null) {

			if (streamList == null || streamList.size() == 0) {
				return null;
			}

			for (LiveStream stream : streamList) {
				if (stream.getSamplingSource().equals(LiveStream.SOURCE_CAMERA)) {
					cameraStream = stream;
					break;
				}
			}
		}
		return cameraStream;
	}
}

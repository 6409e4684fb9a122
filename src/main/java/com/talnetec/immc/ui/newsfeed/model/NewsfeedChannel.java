/*
 * Holds one newsfeed channel from the server and orders it for a draggable list: locked channels
 * sort ahead of unlocked ones and cannot be dragged. Integer flags back the boolean accessors,
 * where a positive locked value or a nonzero show value counts as true. toJsonString writes only
 * fields marked @Expose.
 */
package com.talnetec.immc.ui.newsfeed.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.heaven7.android.dragflowlayout.IDraggable;
import com.talnetec.immc.model.BaseModel;

public class NewsfeedChannel extends BaseModel implements IDraggable {

	private static final long serialVersionUID = 1L;
	@Expose
	private int id;
	@Expose
	private String title;
	@Expose
	private String category;
	@Expose
	private int locked;
	@SerializedName("show")
	private int display;
	@Expose
	private int sort;

	/**
	 * Local state only: it is neither exposed nor mapped from a JSON name.
	 */
	private boolean hasAdded;

	public NewsfeedChannel() {
	}

	public NewsfeedChannel(int id, String title, String category, int locked,
			int needDisplay, int sort) {
		this.id = id;
		this.title = title;
		this.category = category;
		this.locked = locked;
		this.display = needDisplay;
		this.sort = sort;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isLocked() {
		return locked > 0;
	}

	public void setLocked(boolean locked) {
		this.locked = locked ? 1 : 0;
	}

	public boolean hasAdded() {
		return hasAdded;
	}

	public void setHasAdded(boolean hasAdded) {
		this.hasAdded = hasAdded;
	}

	public boolean needDisplayOnFirstGet() {
		return display != 0;
	}

	public void setNeedDisplayOnFirstGeet(boolean needDisplay) {
		this.display = needDisplay ? 1 : 0;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Two channels are equal when their ids match, whatever their titles or flags.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof NewsfeedChannel
				&& ((NewsfeedChannel) o).id == this.id;
	}

	/**
	 * For example, locked with sort 2 against locked with sort 5 gives -3, locked against unlocked
	 * gives -1, and two unlocked channels give 0.
	 */
	@Override
	protected int getCompareVal(BaseModel bm) {
		int i = 0;
		if (bm instanceof NewsfeedChannel) {
			NewsfeedChannel another = (NewsfeedChannel) bm;
			// 固定频道小
			if (isLocked() && !another.isLocked()) {
				i = -1;
			} else if (!isLocked() && another.isLocked()) {
				i = 1;
			} else if (isLocked() && another.isLocked()) {
				// 都是固定频道，那么纯粹比较sort位置
				i = sort - another.sort;
			}
		}

		return i;
	}

	public String toJsonString() {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		return gson.toJson(this);
	}

	@Override
	public boolean isDraggable() {
		// locked的不可拖动，其他的都可以拖动
		return !isLocked();
	}

}

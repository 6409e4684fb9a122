/*
 * A teaching-space model whose relevance id is a string and whose identity joins that id with the
 * type normalized by getType. equals checks the exact class, the id and the type, and locked
 * spaces rank first and cannot be dragged. Only @Expose fields go into toJsonString, which leaves
 * out hasAdded.
 */
package com.talnetec.immc.ui.teaching.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.heaven7.android.dragflowlayout.IDraggable;
import com.talnetec.immc.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TSpace1 extends BaseTModel implements IDraggable
{

	private static final long serialVersionUID = 1L;
	
	public static final String TYPE_COURSE = "course";
	public static final String TYPE_TEACHER = "teacher";
	public static final String TYPE_RECOMMEND = "recommend";
	
	@Expose
	private String id;
	@Expose
	private String name;
	@Expose
	private String type;
	@Expose
	private int locked; // 指示当前教学空间是否强制安装显示
	@Expose
	private int display = 1; // 指示第一次获取可用教学空间列表时是否显示
	@Expose
	private int sort; // 排序号
	
	private boolean hasAdded; // 指示当前用户是否加入了该圈子

	public TSpace1()
	{

	}

	public TSpace1(String id, String name, String type, int locked)
	{

		this.id = id;
		this.name = name;
		this.type = type;
		this.locked = locked;

	}

	public TSpace1(String id, String name, String type, int locked,
			boolean hasAdded)
	{

		this.id = id;
		this.name = name;
		this.type = type;
		this.locked = locked;
		this.hasAdded = hasAdded;

	}

	/**
	 * This goes through getType, so a null or empty type becomes course; for example, id 12 yields
	 * 12course.
	 */
	public String getId()
	{
		// 采用关联的老师或课程ID与类型名拼接的字符串作为Space ID
		// 也就是说，Space ID是这样的格式"【老师或课程关联ID】+【类型】"
		return id + getType();
	}
	
	/**获取与该教学空间关联的老师或课程的ID
	 */
	public String getRelbevanceId()
	{
		// Returns the bare id, without the type suffix that getId adds.
		return id;
	}
	
	public void setRelevanceId(String id)
	{
		this.id = id;
	}
	
	public String getName()
	{

		return name;
	}
	
	public String getDisplayName()
	{
		return StringUtil.genEllipticalString(name, 8);
	}

	public void setName(String name)
	{

		this.name = name;

	}

	public String getType()
	{

		return StringUtil.isEmpty(type) ? TYPE_COURSE : type;
	}

	public void setType(String type)
	{

		this.type = type;

	}

	public String getCategoryName()
	{
		// This reads the raw field, so a null or empty type gives 其它 even though getType says
		// course.
		if (TYPE_TEACHER.equals(type))
		{
			return "教师";
		} else if (TYPE_COURSE.equals(type))
		{
			return "课程";
		} else if (TYPE_RECOMMEND.equals(type))
		{
			return "推荐";
		} else
		{
			return "其它";
		}
	}

	public boolean isLocked()
	{

		return locked == 1;
	}

	public int getLocked()
	{

		return locked;
	}

	public void setLocked(int locked)
	{

		this.locked = locked;

	}

	public int getDisplay()
	{

		// Returns 1 whatever display holds; the stored value is read only by needDisplayOnFirstGet
		// and written out by toJsonString.
		return 1;
	}

	public void setDisplay(int display)
	{

		this.display = display;

	}

	public int getSort()
	{

		return sort;
	}

	public void setSort(int sort)
	{

		this.sort = sort;

	}

	public boolean hasAdded()
	{

		return hasAdded;
	}

	public void setHasAdded(boolean hasAdded)
	{

		this.hasAdded = hasAdded;

	}

	public boolean needDisplayOnFirstGet()
	{
		// The stored display starts at 1, and setNeedDisplayOnFirstGeet maps true and false to 1
		// and 0.
		return display != 0;
	}
	
	public void setNeedDisplayOnFirstGeet(boolean needDisplayOnFirstGeet)
	{
		this.display = needDisplayOnFirstGeet ? 1 : 0;
	}

	public String toJsonString()
	{
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();

		return gson.toJson(this);
	}

	public static List<TSpace> genRegularSpaceList()
	{
		// Builds a list of TSpace, not TSpace1, holding one locked recommend space with relevance
		// id -1.
		List<TSpace> spaceList = new ArrayList<TSpace>();

		spaceList.add(new TSpace(-1L, "推荐", TSpace.TYPE_RECOMMEND, 1));

		return spaceList;
	}

	@Override
	public boolean isDraggable()
	{
		return !isLocked(); // 不锁定的空间可以拖动排序
	}

	@Override
	protected int getCompareVal(BaseModel another)
	{
		int val = 0;
		// Only another TSpace1 is ranked: locked comes before unlocked, and two locked spaces use
		// the sort difference, so 4 against 1 gives a positive 3; every other case gives 0.
		if (another instanceof TSpace1)
		{
			TSpace1 anotherSpace = (TSpace1) another;
			if (isLocked() && !anotherSpace.isLocked())
			{
				val = -1;

			} else if (!isLocked() && anotherSpace.isLocked())
			{
				val = 1;

			} else if (isLocked() && anotherSpace.isLocked())
			{
				val = sort - anotherSpace.sort;
			}
		}

		return val;
	}

	@Override
	public boolean equals(Object obj)
	{

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The argument must be of exactly the same class, not a subclass.
		if (getClass() != obj.getClass())
			return false;
		TSpace1 other = (TSpace1) obj;
		if (id == null)
		{
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		// Types are compared through getType, so a null stored type and an empty one count as
		// equal, because both read as course.
		if (this.getType() == null)
		{
			if (other.getType() != null)
			{
				return false;
			}
		} else if (!this.getType().equals(other.getType()))
		{
			return false;
		}
		return true;
	}

}

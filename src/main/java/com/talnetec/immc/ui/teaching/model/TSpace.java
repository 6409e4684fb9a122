/*
 * Describes a teaching space tied to a teacher or course id, with a type, a locked flag, a
 * first-load display flag and a sort number. Identity is the relevance id joined with the raw
 * type, and equals relies on it; locked spaces rank ahead of unlocked ones and cannot be dragged.
 * toJsonString writes only the @Expose fields, so hasAdded is never serialized.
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

/**
 * 教学空间对象类
 */
public class TSpace extends BaseTModel implements IDraggable
{
	public static final String TYPE_COURSE = "course";
	public static final String TYPE_TEACHER = "teacher";
	public static final String TYPE_RECOMMEND = "recommend";
	private boolean hasAdded; // 指示当前用户是否加入了该圈子
	@Expose
	private long id;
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

	public TSpace()
	{
	}

	public TSpace(long id, String name, String type, int locked)
	{
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.locked = locked;
	}

	public TSpace(long id, String name, String type, int locked,
			boolean hasAdded)
	{
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.locked = locked;
		this.hasAdded = hasAdded;
	}

	/**
	 * This reads the raw type field, so id 12 with type teacher gives 12teacher, and a null type
	 * gives 12null rather than the course default.
	 */
	public String getId()
	{
		// 采用关联的老师或课程ID与类型名拼接的字符串作为Space ID
		// 也就是说，Space ID是这样的格式"【老师或课程关联ID】+【类型】"
		return id + type;
	}
	
	/**获取与该教学空间关联的老师或课程的ID
	 */
	public long getRelbevanceId()
	{
		return id;
	}
	
	public void setRelevanceId(long id)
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
		// A null or empty stored type reads as course here.
		return StringUtil.isEmpty(type) ? TYPE_COURSE : type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getCategoryName()
	{
		// This compares the raw field, so a null or empty type falls to 其它 even though getType
		// reports course.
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
		return display;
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
		// display starts at 1, so a space shows on first load unless display is set to 0.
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
		List<TSpace> spaceList = new ArrayList<TSpace>();
		// The fixed recommend space has relevance id -1 and is locked, so its id is -1recommend,
		// it ranks ahead of unlocked spaces, and it is not draggable.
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
		if (another instanceof TSpace)
		{
			TSpace anotherSpace = (TSpace) another;
			// Locked spaces precede unlocked ones, and two locked spaces order by sort, so 2
			// against 5 gives -3; two unlocked spaces compare as 0.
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
	public boolean equals(Object o)
	{
		boolean res = false;
		if (o != null && o instanceof TSpace)
		{
			TSpace another = (TSpace) o;
			// Two spaces are equal only when their combined ids match, so the same relevance id
			// under different types gives different spaces.
			res = getId().equals(another.getId());
		}
		return res;
	}

}

/*
 * Models one node of a course tree read from JSON: a directory (chapter or unit) holding child
 * nodes, or a lesson file identified by a storage key and an extension. getItemType classifies the
 * node, getLessonTypeIcon maps the extension to a drawable, and getBrowseMode decides how
 * getBrowseUrl builds the address used to open the file.
 */
package com.talnetec.immc.ui.teaching.model;

import cn.ixvaren.android.utils.FileUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TLesson1 extends BaseModel
{

	private static final long serialVersionUID = 1L;

	public static final int ITEM_TYPE_CHAPTER = 0;
	public static final int ITEM_TYPE_UNIT = 1;
	public static final int ITEM_TYPE_LESSON = 2;
	
	public static final int BROWSE_MODE_VIDEO = 1;
	public static final int BROWSE_MODE_WEB = 2;
	public static final int BROWSE_MODE_IMAGE = 3;
	public static final int BROWSE_MODE_UNKNOWN = 4;

	private String id;
	private int type;
	private String title;
	/**
	 * Gson maps the JSON names is_dir, children, ext and study_status onto these fields; the other
	 * fields use their own names.
	 */
	@SerializedName("is_dir")
	private boolean isDir;
	@SerializedName("children")
	private List<TLesson1> childrenList;
	private String key;
	@SerializedName("ext")
	private String extension;
	@SerializedName("study_status")
	private int studyStatus;
	private boolean isFirstDir;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{

		this.id = id;

	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{

		this.type = type;

	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{

		this.title = title;

	}

	public boolean isDir()
	{
		return isDir;
	}

	public void setDir(boolean isDir)
	{

		this.isDir = isDir;

	}

	public List<TLesson1> getChildrenList()
	{
		return childrenList;
	}

	public void setChildrenList(List<TLesson1> childrenList)
	{

		this.childrenList = childrenList;

	}

	public String getKey()
	{

		return key;
	}

	public void setKey(String key)
	{

		this.key = key;

	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{

		this.extension = extension;

	}

	public int getStudyStatus()
	{
		return studyStatus;
	}

	public void setStudyStatus(int studyStatus)
	{

		this.studyStatus = studyStatus;

	}

	public boolean isFirstDir()
	{
		return isFirstDir;
	}

	public void setFirstDir(boolean isFirstDir)
	{

		this.isFirstDir = isFirstDir;

	}

	public int getItemType()
	{
		// A directory is a chapter when isFirstDir is set and a unit otherwise, and any
		// non-directory is a lesson; for example, isDir true with isFirstDir false gives
		// ITEM_TYPE_UNIT (1).
		return isDir ? (isFirstDir ? ITEM_TYPE_CHAPTER : ITEM_TYPE_UNIT)
				: ITEM_TYPE_LESSON;
	}

	public int getLessonTypeIcon()
	{
		// The default icon is kept when no branch matches; extension must be non-null because the
		// first test calls equals on it.
		int iconId = R.drawable.lesson_icon_default;
		// Spreadsheets get the test paper icon only when type is 3; with any other type they match
		// no later branch and keep the default icon.
		if ((extension.equals("xls") || extension.equals("xlsx")) && type == 3)
		{
			iconId = R.drawable.lesson_icon_test_paper;
		} else if (extension.equals("ppt") || extension.equals("pptx"))
		{
			iconId = R.drawable.lesson_icon_ppt;
		} else if (extension.equals("txt"))
		{
			iconId = R.drawable.lesson_icon_text;
		} else if (".avi;.rmvb;.rm;.asf;.divx;.mpg;.mpeg;.mpe;.wmv;.mp4;.mkv;.vob;.m4v;.mov;".contains("." + extension))
		{
			iconId = R.drawable.lesson_icon_video;
		} else if (extension.equals("doc") || extension.equals("docx"))
		{
			iconId = R.drawable.lesson_icon_word;
		} else if (".ogg;.mp3;.amr".contains("." + extension))
		{
			iconId = R.drawable.lesson_icon_audio;
		}
		return iconId;
	}

	public int getBrowseMode()
	{
		int browseMode = BROWSE_MODE_UNKNOWN;
		// The FileUtil checks receive a rebuilt file name, so title Intro with extension pdf gives
		// Intro.pdf; the first check that passes wins, in the order web, video, image.
		String fileName = title + "." + extension;
		if (FileUtil.isSupportOpenOnline(fileName))
		{
			browseMode = BROWSE_MODE_WEB;
		} else if (FileUtil.isSupportPlay(fileName))
		{
			browseMode = BROWSE_MODE_VIDEO;
		} else if (FileUtil.isSupportImage(fileName))
		{
			browseMode = BROWSE_MODE_IMAGE;
		}
		return browseMode;
	}
	
	public String getBrowseUrl()
	{
		String url = "";
		switch (getBrowseMode())
		{
			case BROWSE_MODE_VIDEO:
			case BROWSE_MODE_IMAGE:
			case BROWSE_MODE_UNKNOWN:
				// Video, image and unknown modes all point at the cloud disk download root, with
				// the storage key passed as the sk parameter.
				url = AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL
						+ "?sk="
						+ key;
				break;
			
			case BROWSE_MODE_WEB:
				// Web mode splits three ways: pdf goes through the proxy and the pdf viewer, type
				// 3 spreadsheets open as a test paper by id, and every other file uses the generic
				// online viewer.
				if (extension.equals("pdf"))
				{
					try
					{
						// The proxied download address is URL-encoded as a whole so it travels as
						// one value on the pdf viewer URL; if encoding fails, the error is logged
						// and the empty url is returned.
						String pdfFileUrl = AppConfig.OPEN_PDF_PROXY_SERVER_URL
								+ AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL
								+ "?sk="
								+ key;
						url = AppConfig.OPEN_PDF_ONLINE_URL
								+ URLEncoder.encode(pdfFileUrl, "utf-8");
					} catch (UnsupportedEncodingException e)
					{
						App.Logger.e("ssss", "", e);
					}
				} else if (type == 3 && (extension.equals("xls") || extension.equals("xlsx")))
				{
					url = AppConfig.OPEN_TEST_PAPER_ONLINE_URL
							+ "mappingId="
							+ id
							+ "&courseId=";
				} else
				{
					url = AppConfig.OPEN_FILE_ONLINE_URL
							+ AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL
							+ "?sk="
							+ key;
				}
				
				break;

			default:
				break;
		}

		return url;
	}

	@Override
	public int hashCode()
	{

		final int prime = 31;
		int result = 1;
		// The hash depends only on id, which keeps it consistent with equals; a null id hashes to
		// 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TLesson1 other = (TLesson1) obj;
		if (id == null)
		{
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}

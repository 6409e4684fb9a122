/*
 * Lets the user pick one video from the device's MediaStore, browsing videos grouped by their
 * parent directory, and returns the choice as the activity result. genVideoFolderList queries
 * videos newest-modified first, drops missing or oversized files, attaches a thumbnail path to
 * each and groups them into VideoFolder objects. init builds that folder list and opens one folder
 * in the grid. The back button and the system back key switch from the grid to the folder list, or
 * close the activity when the list is showing. Tapping a grid cell asks for confirmation and
 * returns the video under "video_in_folder"; tapping its play icon opens PlayVideoActivity.
 */
package com.talnetec.immc.util.ui.video;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSelectActivity extends BaseActivity {
	private Button btnBackToVideoFolder;

	private ListView lvVideoFloders;
	private GridView gvVideos;

	/**
	 * Set by genVideoFolderList to the folder created for a video under the media cache directory,
	 * so init opens that folder first; it stays null when no such video exists.
	 */
	private VideoFolder curVideoFolder;
	private VideoAdapter videoAdapter;

	private TextView tvHeaderText;

	// 当前已有的选中项
	private ArrayList<VideoInFolder> curSelectedVideoList = new ArrayList<VideoInFolder>();
	/**
	 * Replaced in init after VideoFolderAdapter is attached; the adapter reads this field on every
	 * call, so it sees the new list.
	 */
	private List<VideoFolder> videoFolders = new ArrayList<VideoFolder>();

	// 初始化时选中的视频，在扫描各文件夹时标记为选中
	private ArrayList<VideoInFolder> createViewSelectedVideoList;

	/**
	 * Backing list for the grid adapter; it is cleared and refilled in place by showImageListView
	 * rather than reassigned.
	 */
	private List<VideoInFolder> curVideoList = new ArrayList<VideoInFolder>();
	/**
	 * Computed in int arithmetic (524,288,000 bytes, 500 MiB), which fits without overflow before
	 * widening to long.
	 */
	public static final long MAX_VIDEO_SIZE = 500 * 1024 * 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_select);

		init();

	}

	private void init() {
		btnBackToVideoFolder = (Button) findViewById(R.id.btn_back);
		btnBackToVideoFolder.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		tvHeaderText = (TextView) findViewById(R.id.tv_header_center_text);

		lvVideoFloders = (ListView) findViewById(R.id.lv_video_folders);
		gvVideos = (GridView) findViewById(R.id.gv_videos);

		videoAdapter = new VideoAdapter();
		gvVideos.setAdapter(videoAdapter);
		lvVideoFloders.setAdapter(new VideoFolderAdapter());
		lvVideoFloders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a position outside videoFolders before indexing.
				if (position < videoFolders.size()) {
					showImageListView(videoFolders.get(position));
				}
			}
		});

		gvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < curVideoList.size()) {
					final VideoInFolder video = curVideoList.get(position);

					// Only on OK is the result set and the activity finished; cancelling leaves
					// the grid open.
					new PromptOkCancel(VideoSelectActivity.this) {
						@Override
						protected void onOk() {
							Intent intent = new Intent();
							intent.putExtra("video_in_folder", video);
							setResult(RESULT_OK, intent);
							finish();
						}
					}.show(R.string.prompt, R.string.confirm_select_this_video);
				}
			}
		});

		// This must run before the curVideoFolder check, because genVideoFolderList is what may
		// set curVideoFolder.
		videoFolders = genVideoFolderList();
		if (curVideoFolder == null) {
			if (videoFolders.size() == 0) {
				// With no videos there is no folder to open, so the back button is hidden.
				findViewById(R.id.btn_back).setVisibility(View.GONE);
			} else {
				showImageListView(videoFolders.get(0));
			}
		} else {
			showImageListView(curVideoFolder);
		}
	}

	private List<VideoFolder> genVideoFolderList() {
		// 扫描所有的视频
		Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = getContentResolver();
		// 按修改时间倒序查询视频
		String[] projection = { MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION, MediaStore.Video.Media._ID };
		// Rows arrive newest-modified first, so each folder's list and the folder order follow
		// that ordering.
		String order = MediaStore.Video.Media.DATE_MODIFIED + " desc";
		Cursor cur = mContentResolver.query(mImageUri, projection, null, null, order);
		List<VideoInFolder> videoList = new ArrayList<VideoInFolder>();
		if (cur != null) {
			while (cur.moveToNext()) {
				String filePath = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
				String name = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
				int id = cur.getInt(cur.getColumnIndex(MediaStore.Video.Media._ID));
				long duration = cur.getLong(cur.getColumnIndex(MediaStore.Video.Media.DURATION));
				// Paths that split into fewer than two parts are skipped, because
				// getFolderNameFromFullPath reads the second-to-last part; "/sdcard/DCIM/a.mp4"
				// splits into four parts and yields "DCIM", while "a.mp4" alone is skipped.
				if (filePath == null || filePath.split("/").length < 2) {
					continue;
				}

				File file = new File(filePath);
				if (file.exists() && file.isFile()) {
					// Files larger than MAX_VIDEO_SIZE are left out of every folder.
					if (file.length() <= MAX_VIDEO_SIZE) {
						VideoInFolder videoTemp = new VideoInFolder(id, filePath, duration, name);

						videoTemp.setThumbImagePath(getThumbPath(id));
						videoList.add(videoTemp);
					}

				}
			}
			cur.close();
		}

		// 先存放所有视频，再按文件夹分类

		List<VideoFolder> videoFolderList = new ArrayList<VideoFolder>();// 所有的视频文件夹

		// Keyed by the bare directory name, so videos from same-named directories at different
		// paths are collected into one VideoFolder.
		HashMap<String, VideoFolder> videoFolderMap = new HashMap<String, VideoFolder>();
		String tempFolderName;

		VideoFolder tempVideoFolder;
		for (final VideoInFolder video : videoList) {
			tempFolderName = getFolderNameFromFullPath(video.getPath());
			if (videoFolderMap.containsKey(tempFolderName)) {
				tempVideoFolder = videoFolderMap.get(tempFolderName);
			} else {
				tempVideoFolder = new VideoFolder(tempFolderName);
				videoFolderMap.put(tempFolderName, tempVideoFolder);

				// The path test runs only when a folder is first created, using that folder's
				// first video; such a folder is moved to the front of the list and becomes
				// curVideoFolder.
				if (video.getPath().startsWith(StorageUtil.getMediaCacheDir().getAbsolutePath())) {
					curVideoFolder = tempVideoFolder;
					videoFolderList.add(0, tempVideoFolder);
				} else {
					videoFolderList.add(tempVideoFolder);
				}
			}
			tempVideoFolder.getVideoList().add(video);

			if (createViewSelectedVideoList != null && createViewSelectedVideoList.size() > 0) {

				if (createViewSelectedVideoList.indexOf(video) != -1) {
					video.setSelected(true);
					curSelectedVideoList.add(video);
					createViewSelectedVideoList.remove(video);
				}

			}
		}

		return videoFolderList;
	}

	/**
	 * Runs one thumbnail query per video. It returns the DATA column of the first thumbnail row
	 * for the video id, or null when the query yields no cursor or no row. The finally block
	 * closes the cursor even when returning from inside the try.
	 */
	protected String getThumbPath(int videoId) {
		ContentResolver contentResolver = getContentResolver();
		String[] projection = { MediaStore.Video.Thumbnails.DATA };
		String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
		String[] selectionArgs = { videoId + "" };
		Cursor c = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection,
				selectionArgs, null);

		if (c != null) {
			try {
				if (c.moveToNext()) {
					String filePath = c.getString(c.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
					return filePath;
				}

			} finally {
				if (c != null) {
					c.close();
				}

			}
		}

		return null;
	}

	/**
	 * Copies the folder's videos into curVideoList, then notifies the grid adapter, swaps the list
	 * for the grid and shows the back button.
	 */
	private void showImageListView(VideoFolder folder) {
		tvHeaderText.setText(folder.getFolderName());

		lvVideoFloders.setVisibility(View.GONE);
		curVideoList.clear();
		curVideoList.addAll(folder.getVideoList());
		videoAdapter.notifyDataSetChanged();
		gvVideos.setVisibility(View.VISIBLE);

		btnBackToVideoFolder.setVisibility(View.VISIBLE);
	}

	/**
	 * Only toggles visibility and the header; the folder list is not rebuilt, so it shows the data
	 * loaded in init.
	 */
	private void showImageFolderView() {
		btnBackToVideoFolder.setVisibility(View.GONE);
		tvHeaderText.setText(R.string.video_folder);
		gvVideos.setVisibility(View.GONE);
		lvVideoFloders.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the parent directory name. The caller must ensure at least two parts, which
	 * genVideoFolderList enforces before adding a video.
	 */
	private String getFolderNameFromFullPath(String fullPath) {
		String[] strs = fullPath.split("/");
		return strs[strs.length - 2];
	}

	/**
	 * The activity itself is registered as listener for btn_back and btn_cancel in init.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:

			// Back from the grid returns to the folder list; back from the folder list closes the
			// activity without a result.
			if (gvVideos.getVisibility() == View.VISIBLE) {
				showImageFolderView();
			} else {
				finish();
			}

			break;

		case R.id.btn_cancel:

			finish();
			break;

		case R.id.ll_ok:
			finish();
			break;

		}
	}

	private class FolderViewHolder {
		TextView tvName;
		TextView tvCount;
	}

	private class VideoViewHolder {
		ImageView ivImage;
		ImageView ivPlay;
	}

	private class VideoAdapter extends BaseAdapter {
		private AbsListView.LayoutParams itemLp;

		/**
		 * Three columns across the screen width minus two 5dp gaps; on a 1080 px screen where
		 * dip2px gives 15 px, each cell is (1080 - 30) / 3 = 350 px square.
		 */
		private int videoSize = (App.getScreenWidth() - DensityUtil.dip2px(VideoSelectActivity.this, 5) * 2) / 3;

		public VideoAdapter() {
			itemLp = new AbsListView.LayoutParams(videoSize, videoSize);
		}

		@Override
		public int getCount() {
			return curVideoList.size();
		}

		@Override
		public Object getItem(int position) {
			return curVideoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One listener is shared by all play icons; it reads the video from the tag that getView
		 * sets, so the tag must be set before the listener can fire.
		 */
		private android.view.View.OnClickListener onClickPlay = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoInFolder video = (VideoInFolder) v.getTag(R.integer.global_image_tag_one);
				Intent intent = new Intent(VideoSelectActivity.this, PlayVideoActivity.class);
				intent.putExtra("title", video.getName());
				intent.putExtra("url", video.getPath());
				startActivity(intent);

			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoViewHolder holder;
			if (convertView == null) {
				holder = new VideoViewHolder();
				convertView = View.inflate(VideoSelectActivity.this, R.layout.item_video_for_select, null);
				convertView.setLayoutParams(itemLp);
				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);

				holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);

				convertView.setTag(holder);
			} else {
				holder = (VideoViewHolder) convertView.getTag();
			}

			// Positions past curVideoList get a transparent image and a hidden play icon instead
			// of a video.
			if (position < curVideoList.size()) {
				VideoInFolder video = curVideoList.get(position);

				holder.ivPlay.setVisibility(View.VISIBLE);
				holder.ivPlay.setTag(R.integer.global_image_tag_one, video);
				holder.ivPlay.setOnClickListener(onClickPlay);

				// The default video icon is passed for both fallback images, so it appears
				// whenever the thumbnail path is null or fails to load.
				LoadImageUtil.loadImage(VideoSelectActivity.this, video.getThumbImagePathForDisplay(),
						R.drawable.default_video_icon, R.drawable.default_video_icon, holder.ivImage, false, true);

			} else {

				// A drawable resource is loaded by building a string from
				// LoadImageUtil.PREFIX_DRAWABLE followed by the resource id.
				LoadImageUtil.loadImage(VideoSelectActivity.this, new StringBuilder().append(LoadImageUtil.PREFIX_DRAWABLE).append(R.drawable.transparent_image).toString(),
						R.drawable.default_video_icon, R.drawable.default_video_icon, holder.ivImage, false, true);
				holder.ivPlay.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	private class VideoFolderAdapter extends BaseAdapter {

		public VideoFolderAdapter() {
		}

		@Override
		public int getCount() {
			return videoFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return videoFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(VideoSelectActivity.this, R.layout.item_image_folder_list, null);
				holder = new FolderViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvCount = (TextView) convertView.findViewById(R.id.tv_image_count);
				convertView.setTag(holder);
			} else {
				holder = (FolderViewHolder) convertView.getTag();
			}
			VideoFolder folder = videoFolders.get(position);

			holder.tvName.setText(folder.getFolderName());
			// The label is the folder's video count followed by the existing Chinese suffix.
			holder.tvCount.setText(folder.getVideoList().size() + "个视频");

			return convertView;
		}

	}

	/**
	 * Mirrors btn_back: from the grid go back to the folder list, otherwise use the default back
	 * handling.
	 */
	@Override
	public void onBackPressed() {
		if (gvVideos.getVisibility() == View.VISIBLE) {
			showImageFolderView();
		} else {
			super.onBackPressed();
		}
	}
}

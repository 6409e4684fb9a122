/*
 * Full-screen image picker that lists MediaStore images grouped by parent directory, shows one
 * directory as a grid with a camera tile first, and reports the outcome through EventBus rather
 * than an activity result. Launch extras choose single or multiple mode and carry the requester id
 * that is stamped on every posted event, plus crop and camera-only flags, an initial selection and
 * a cap. In single mode a tap either posts the image at once or hands it to CropImageUtil and
 * waits for an OnCropImageOkEvent with the matching id. In multiple mode taps toggle entries in
 * curSelectedImageList, which a horizontal thumbnail strip mirrors one-to-one, until OK posts the
 * whole list. Camera shots come back through onActivityResult and are posted directly.
 */
package cn.ixvaren.android.utils.image.select;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.image.crop.CropImageUtil;
import cn.ixvaren.android.utils.image.crop.event.OnCropImageOkEvent;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import cn.ixvaren.android.utils.model.ImageFolder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSelectActivity extends Activity implements View.OnClickListener {
	public static final int SELECT_MODE_SINGLE = 1;
	public static final int SELECT_MODE_MULTIPLE = 2;
	private static final String CAMERA_FOLDER_NAME = "Camera";
	/**
	 * Fixed directory under external storage that receives every capture started by
	 * selectImageFromCamera.
	 */
	public static final File CAMERA_FOLDER = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/");
	/**默认最多选九张图片 */
	public static final int DEFAULT_MAX_SELECT_COUNT = 9;
	private GridView gvImages;
	private ImageAdapter imageAdapter;
	private TextView tvSelectedImageCount, tvBackToImageFolder, tvHeaderText;
	private LinearLayout llOk, llFooter, llSelectedImagesContainer;
	private HorizontalScrollView hsSelectedImage;
	private int selectMode, maxSelectCount;
	private long requesterId;
	/**
	 * When true, the folder list is never loaded: init opens the camera straight away, and a
	 * cancelled capture closes the picker.
	 */
	private boolean selectImageFromCameraOnly;
	/**
	 * Id returned by CropImageUtil.cropImage for the pending crop; onCropImageOkEvent ignores crop
	 * events that carry any other id.
	 */
	private long cropImageRequesterId;
	private boolean needCrop;
	public static final int SELECT_PIC_FROM_CAMERA = 4765;
	private ListView lvImageFloders;
	/**
	 * Current selection in multiple mode. Entry i matches child i of llSelectedImagesContainer,
	 * and deleteSelectedImage relies on this when it removes both by the same index.
	 */
	private ArrayList<IImage> curSelectedImageList = new ArrayList<IImage>();
	private List<ImageFolder> imageFolders = new ArrayList<ImageFolder>();
	/**过滤掉缩略图文件夹 */
	private static final String EXCLUDED_FOLDER_NAME = "thumbnail";
	/**
	 * Images of the folder shown in the grid. Grid position p maps to index p - 1 because position
	 * 0 is the camera tile.
	 */
	private List<IImage> curImageList = new ArrayList<IImage>();
	/**
	 * Set by getImageFolders when a directory named Camera holds images; init then opens it
	 * instead of the first folder.
	 */
	private ImageFolder cameraFolder;
	private Animation shakXAnim;
	/**
	 * File the camera was told to write to. onSaveInstanceState keeps it across recreation, so
	 * onActivityResult still finds the shot after the activity is rebuilt.
	 */
	public File curCameraImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before anything else so the crop result can reach onCropImageOkEvent;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		setContentView(R.layout.zylib_activity_image_select);
		// Restores the pending capture path. In camera-only mode a non-null value also stops init
		// from launching the camera a second time.
		if (savedInstanceState != null) {
			String cameraImagePath = savedInstanceState.getString("cur_camera_image");
			if (cameraImagePath != null) {
				curCameraImage = new File(cameraImagePath);
			}
		}
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (curCameraImage != null) {
			outState.putString("cur_camera_image", curCameraImage.getAbsolutePath());
		}
	}

	private void init() {
		shakXAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		llOk = (LinearLayout) findViewById(R.id.ll_ok);
		tvSelectedImageCount = (TextView) findViewById(R.id.tv_image_count);
		llOk.setOnClickListener(this);
		tvBackToImageFolder = (TextView) findViewById(R.id.tv_header_left);
		tvBackToImageFolder.setOnClickListener(this);
		findViewById(R.id.tv_header_right).setOnClickListener(this);
		tvHeaderText = (TextView) findViewById(R.id.tv_header_center_text);
		hsSelectedImage = (HorizontalScrollView) findViewById(R.id.hs_selected_images);
		llSelectedImagesContainer = (LinearLayout) findViewById(R.id.ll_selected_images);
		llFooter = (LinearLayout) findViewById(R.id.ll_footer);

		Intent intent = getIntent();
		selectMode = intent.getIntExtra("select_image_mode", -1);
		requesterId = intent.getLongExtra("requester_id", -1);
		selectImageFromCameraOnly = intent.getBooleanExtra("select_image_from_camera_only", false);
		if (selectMode == SELECT_MODE_SINGLE) {
			llFooter.setVisibility(View.GONE);
			// 单选时是否需要裁切一下
			needCrop = intent.getBooleanExtra("select_image_need_crop", false);
		} else {
			llFooter.setVisibility(View.VISIBLE);
			// A missing extra falls back to an empty list, so later contains and add calls always
			// have a list to work on.
			curSelectedImageList = (ArrayList<IImage>) intent.getSerializableExtra("select_image_added_image_list");
			if (curSelectedImageList == null) {
				curSelectedImageList = new ArrayList<IImage>();
			}
			// SelectImageUtil omits this extra when its count is not positive, so the default of
			// nine applies in that case.
			maxSelectCount = intent.getIntExtra("select_image_max_count", DEFAULT_MAX_SELECT_COUNT);
			setSelectedImageView();
		}

		lvImageFloders = (ListView) findViewById(R.id.lv_image_folders);
		// 在列表最后添加一个84dp高的空白View
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 84));
		// Blank 84dp row at the end of the folder list. Its position equals imageFolders.size(),
		// which the click handler below filters out.
		View footerView = new View(this);
		footerView.setLayoutParams(lp);
		lvImageFloders.addFooterView(footerView);

		gvImages = (GridView) findViewById(R.id.gv_images);
		imageAdapter = new ImageAdapter();
		gvImages.setAdapter(imageAdapter);

		lvImageFloders.setAdapter(new ImageFolderAdapter());
		lvImageFloders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < imageFolders.size()) {
					showImageListView(imageFolders.get(position));
				}
			}
		});

		gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the camera tile. Positions past curImageList.size() are the
				// trailing blank cells and do nothing.
				if (position == 0) {
					selectImageFromCamera();
				} else if (position <= curImageList.size()) {
					IImage image = curImageList.get(position - 1);
					View mark = view.findViewById(R.id.view_mark);
					if (selectMode == SELECT_MODE_SINGLE) {
						if (needCrop) {
							cropImageRequesterId = CropImageUtil.cropImage(ImageSelectActivity.this,
									image.getRealPath());
						} else {
							EventBus.getDefault().post(new OnSelectImageSingleEvent(requesterId, image));
							finish();
						}
					} else {
						// Toggle: a selected image is unmarked and removed; when the selection is
						// full, the OK button shakes instead of adding; otherwise the image is
						// marked and appended. The mark is set on the tapped cell directly, so no
						// adapter refresh is needed.
						if (curSelectedImageList.contains(image)) {
							mark.setVisibility(View.GONE);
							deleteSelectedImage(image);
						} else if (curSelectedImageList.size() >= maxSelectCount) {
							llOk.startAnimation(shakXAnim);
						} else {
							mark.setVisibility(View.VISIBLE);
							addOneSelectedImage(image);
						}
					}
				}
			}
		});
		if (selectImageFromCameraOnly) {
			if (curCameraImage == null) {
				selectImageFromCamera();
			}
		} else {
			// Camera, when present, is already at index 0, so both branches open it in that case;
			// otherwise the newest folder opens.
			imageFolders = getImageFolders();
			if (cameraFolder == null) {
				if (imageFolders.size() != 0) {
					showImageListView(imageFolders.get(0));
				}
			} else {
				showImageListView(cameraFolder);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The left header view is made visible only while a folder is open, where it returns to
		// the folder list; from the list it finishes.
		if (id == R.id.tv_header_left) {
			if (gvImages.getVisibility() == View.VISIBLE) {
				showImageFolderView();
			} else {
				finish();
			}
		} else if (id == R.id.tv_header_right) {
			EventBus.getDefault().post(new OnSelectImageCancelEvent(requesterId));
			finish();
		} else if (id == R.id.ll_ok) {
			EventBus.getDefault().post(new OnSelectImageMultipleEvent(requesterId, curSelectedImageList));
			finish();
		}
	}

	private void selectImageFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Names the shot after System.currentTimeMillis() plus .jpg. The path is stored before
		// launch because onActivityResult uses curCameraImage to find the shot.
		curCameraImage = new File(CAMERA_FOLDER, System.currentTimeMillis() + ".jpg");
		Uri uri = Uri.fromFile(curCameraImage);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, SELECT_PIC_FROM_CAMERA);
	}

	/**
	 * Copies the folder's images into curImageList instead of sharing the folder's list, then
	 * refreshes the grid and shows the back view.
	 */
	private void showImageListView(ImageFolder imageFolder) {
		tvHeaderText.setText(imageFolder.getName());
		lvImageFloders.setVisibility(View.GONE);
		curImageList.clear();
		curImageList.addAll(imageFolder.getImageList());
		imageAdapter.notifyDataSetChanged();
		gvImages.setVisibility(View.VISIBLE);
		tvBackToImageFolder.setVisibility(View.VISIBLE);
	}

	/**
	 * 未进入到文件夹时的界面
	 */
	private void showImageFolderView() {
		tvBackToImageFolder.setVisibility(View.GONE);
		tvHeaderText.setText(R.string.photo_album);
		gvImages.setVisibility(View.GONE);
		lvImageFloders.setVisibility(View.VISIBLE);
	}

	// 图片网格的适配器
	private class ImageAdapter extends BaseAdapter {
		private int imageSize;
		private AbsListView.LayoutParams itemLp;

		public ImageAdapter() {
			int[] screenSize = new int[2];
			DeviceUtil.getScreenSize(ImageSelectActivity.this, screenSize);
			// Sized for four tiles and three 5dp gaps across the screen width. For example, width
			// 1080 with 5dp = 15px gives (1080 - 45) / 4 = 258 px per side.
			imageSize = (screenSize[0] - DensityUtil.dip2px(ImageSelectActivity.this, 5) * 3) / 4;
			itemLp = new AbsListView.LayoutParams(imageSize, imageSize);
		}

		/**
		 * Camera tile plus images plus four blank cells. With 10 images the count is 15: position
		 * 0 is the camera, 1–10 are images and 11–14 are blank.
		 */
		@Override
		public int getCount() {
			// 第一位是照相机，末尾留空
			return curImageList.size() + 5;
		}

		@Override
		public Object getItem(int position) {
			return curImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder vh;
			if (convertView == null) {
				vh = new ImageViewHolder();
				convertView = View.inflate(ImageSelectActivity.this, R.layout.zylib_item_image_for_select, null);
				convertView.setLayoutParams(itemLp);
				
				vh.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
				vh.viewMark = convertView.findViewById(R.id.view_mark);
				convertView.setTag(vh);
			} else {
				vh = (ImageViewHolder) convertView.getTag();
			}
			// Every branch reloads the ImageView and sets the mark, because convertView may be
			// recycled from any other position. Blank cells load an empty path to clear the old
			// picture.
			if (position == 0) {
				vh.viewMark.setVisibility(View.GONE);
				LoadImageUtil.loadImage(ImageSelectActivity.this, LoadImageUtil.PREFIX_DRAWABLE
						+ R.drawable.icon_camera_in_select_image, R.drawable.transparent, R.drawable.transparent,
						vh.ivImage, false, false);
			} else if (position <= curImageList.size()) {
				IImage image = curImageList.get(position - 1);
				LoadImageUtil.loadImage(ImageSelectActivity.this, image.getDisplayPath(), R.drawable.transparent,
						R.drawable.transparent, vh.ivImage, false, false);
				// 重用view时重新设置勾选标记
				if (curSelectedImageList.contains(image)) {
					vh.viewMark.setVisibility(View.VISIBLE);
				} else {
					vh.viewMark.setVisibility(View.GONE);
				}
			} else {
				LoadImageUtil.loadImage(ImageSelectActivity.this, "", R.drawable.transparent, R.drawable.transparent,
						vh.ivImage, false, false);
				vh.viewMark.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ImageViewHolder {
			ImageView ivImage;
			View viewMark;
		}
	}

	/**
	 * Builds one strip thumbnail per preselected image in list order, keeping index alignment with
	 * curSelectedImageList. Tapping a thumbnail deselects it and refreshes the grid so its mark
	 * disappears.
	 */
	private void setSelectedImageView() {
		for (final IImage image : curSelectedImageList) {
			View view = View.inflate(this, R.layout.zylib_item_selected_image, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
			setImage(imageView, image.getDisplayPath());
			view.setTag(image);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSelectedImage((IImage) v.getTag());
					imageAdapter.notifyDataSetChanged();
				}
			});
			llSelectedImagesContainer.addView(view);
		}
		setSelectedImageCountText();
		// Scrolling is posted so it runs after the new children are laid out, bringing the last
		// thumbnail into view.
		hsSelectedImage.post(new Runnable() {

			@Override
			public void run() {
				hsSelectedImage.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	private void addOneSelectedImage(IImage image) {
		// The list append and the strip append happen together so that both stay index-aligned.
		curSelectedImageList.add(image);
		View view = View.inflate(this, R.layout.zylib_item_selected_image, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
		setImage(imageView, image.getDisplayPath());
		view.setTag(image);
		llSelectedImagesContainer.addView(view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectedImage((IImage) v.getTag());
				imageAdapter.notifyDataSetChanged();
			}
		});
		setSelectedImageCountText();
		hsSelectedImage.post(new Runnable() {

			@Override
			public void run() {
				hsSelectedImage.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	private void deleteSelectedImage(IImage image) {
		// Precondition: the image is in the list, as judged by its equals. The same index then
		// removes the matching strip view.
		int index = curSelectedImageList.indexOf(image);
		curSelectedImageList.remove(index);
		llSelectedImagesContainer.removeViewAt(index);
		setSelectedImageCountText();
	}

	private void setSelectedImageCountText() {
		// Shows, for example, 3/9 for three selected out of nine; the counter is hidden when
		// nothing is selected.
		if (curSelectedImageList.size() == 0) {
			tvSelectedImageCount.setVisibility(View.GONE);
		} else {
			tvSelectedImageCount.setVisibility(View.VISIBLE);
			tvSelectedImageCount.setText(curSelectedImageList.size() + "/" + maxSelectCount);
		}
	}

	/**
	 * 取到所有有图片的文件夹信息，并同时填充文件夹内的图片到image.ImageList内。
	 */
	public List<ImageFolder> getImageFolders() {
		// Newest-modified first, so each folder lists its images newest first. Folders appear in
		// the order of their newest image, except Camera, which is moved to the front.
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = getContentResolver();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
		Cursor cursor = cr.query(uri, projection, null, null, sortOrder);
		List<IImage> images = new ArrayList<IImage>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				// Skips rows without a path, paths with fewer than two segments
				// (getFolderNameFromFullPath needs two), and anything directly inside a directory
				// named thumbnail.
				if (path == null || path.split("/").length < 2
						|| getFolderNameFromFullPath(path).equals(EXCLUDED_FOLDER_NAME)) {
					continue;
				}
				images.add(new LocalImage(path));
			}
			cursor.close();
		}
		List<ImageFolder> imageFolders = new ArrayList<ImageFolder>();
		// Keyed by the last directory name only, so different directories with the same name share
		// one ImageFolder.
		Map<String, ImageFolder> imageFolderMap = new HashMap<String, ImageFolder>();
		for (IImage image : images) {
			String folderName = getFolderNameFromFullPath(image.getRealPath());
			ImageFolder tempImageFolder;
			if (imageFolderMap.containsKey(folderName)) {
				tempImageFolder = imageFolderMap.get(folderName);
			} else {
				tempImageFolder = new ImageFolder(folderName);
				imageFolderMap.put(folderName, tempImageFolder);
				if (folderName.equals(CAMERA_FOLDER_NAME)) {
					cameraFolder = tempImageFolder;
					// Camera文件夹放在第一位
					imageFolders.add(0, tempImageFolder);
				} else {
					imageFolders.add(tempImageFolder);
				}
			}
			tempImageFolder.getImageList().add(image);
		}
		return imageFolders;
	}

	/**
	 * Looks up the thumbnail file for a MediaStore image id. Returns the first row's path, or null
	 * when there is no cursor or no row; the cursor is closed in every case.
	 */
	private String getThumbPath(int imageId) {
		ContentResolver cr = getContentResolver();
		String[] projection = { MediaStore.Images.Thumbnails.DATA };
		String where = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
		String[] selectionArgs = { "" + imageId };
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, where, selectionArgs,
				null);
		try {
			if (cursor != null) {
				if (cursor.moveToNext()) {
					return cursor
							.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * The second-to-last segment is the parent directory: /storage/emulated/0/DCIM/Camera/a.jpg
	 * gives Camera.
	 */
	private String getFolderNameFromFullPath(String path) {
		String[] folders = path.split("/");
		return folders[folders.length - 2];
	}

	private class ImageFolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return imageFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageFolderViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(ImageSelectActivity.this, R.layout.zylib_item_image_folder_list, null);
				vh = new ImageFolderViewHolder();
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tvCount = (TextView) convertView.findViewById(R.id.tv_image_count);
				convertView.setTag(vh);
			} else {
				vh = (ImageFolderViewHolder) convertView.getTag();
			}
			ImageFolder imageFolder = imageFolders.get(position);
			vh.tvName.setText(imageFolder.getName());
			vh.tvCount.setText(imageFolder.getImageList().size() + "张图片");
			return convertView;
		}

		private class ImageFolderViewHolder {
			TextView tvName;
			TextView tvCount;
		}
	}

	private void setImage(ImageView iv, String imagePath) {
		LoadImageUtil.loadImage(this, imagePath, R.drawable.transparent, R.drawable.transparent, iv, false, false);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves an open folder. Only from the folder list does it post the cancel
		// event and close.
		if (gvImages.getVisibility() == View.VISIBLE) {
			showImageFolderView();
		} else {
			EventBus.getDefault().post(new OnSelectImageCancelEvent(requesterId));
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture returns to the picker, except in camera-only mode, where it
		// finishes. On success the file is announced to the media scanner. It is then posted as a
		// single image, or appended to the selection and posted as the whole list.
		switch (requestCode) {
		case SELECT_PIC_FROM_CAMERA:
			if (resultCode != RESULT_OK) {
				if (selectImageFromCameraOnly) {
					finish();
				}
				return;
			}
			SelectImageUtil.notifySystemScanOneFile(this, curCameraImage);
			if (selectMode == SELECT_MODE_SINGLE) {
				EventBus.getDefault().post(
						new OnSelectImageSingleEvent(requesterId, new LocalImage(curCameraImage.getAbsolutePath())));
			} else {
				curSelectedImageList.add(new LocalImage(curCameraImage.getAbsolutePath()));
				EventBus.getDefault().post(new OnSelectImageMultipleEvent(requesterId, curSelectedImageList));
			}
			break;
		}
		// Reached after a successful capture and for any other request code, closing the picker.
		finish();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onCropImageOkEvent(OnCropImageOkEvent e) {
		// Only the crop this picker started counts; the cropped file is then posted as the single
		// result.
		if (cropImageRequesterId == e.getRequesterId()) {
			EventBus.getDefault().post(
					new OnSelectImageSingleEvent(requesterId, new LocalImage(e.getCropedImage().getAbsolutePath())));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}

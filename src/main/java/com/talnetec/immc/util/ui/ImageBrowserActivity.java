/*
 * Shows attachment pictures from the launching intent as a swipeable full-screen gallery, with a
 * page counter and the current picture's description. Each page loads its image through Glide into
 * a custom target, and that target turns on long-press only after the image is ready. A long-press
 * finds a local file for the image: either the file-prefixed path itself, or a cache file named
 * after the URL's hash, which is downloaded first if it is absent. It then scans that file for a
 * QR code in a background task and offers a menu to save the image or act on the QR text. Tapping
 * the image or pressing back finishes the activity with a fade-out.
 */
package com.talnetec.immc.util.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.AlertUtil;
import cn.ixvaren.android.utils.FileMountBroadcaster;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.HackyViewPager;
import cn.ixvaren.java.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.util.ScanningImageQrUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends BaseActivity {
	/**
	 * Pages shown by the adapter, read from the "pics" extra, or a one-item list when a "pic"
	 * extra is present.
	 */
	private List<AttachPic> attachPics;
	/**
	 * Position of the visible page; it starts from the "index" extra and is updated in
	 * onPageSelected.
	 */
	private int index;
	private TextView tvNumIndicator;
	private TextView tvDesc;
	private TextView tvQrInfo;

	private AttachPic picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in_300, R.anim.none_300);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setContentView(R.layout.activity_image_browser);

		Intent intent = getIntent();

		picture = (AttachPic) intent.getSerializableExtra("pic");
		index = intent.getIntExtra("index", 0);
		attachPics = (List<AttachPic>) intent.getSerializableExtra("pics");
		// A single "pic" extra takes precedence: whatever "pics" held is replaced by a list
		// containing only that picture.
		if (picture != null) {
			attachPics = new ArrayList<AttachPic>();

			attachPics.add(picture);
		}

		HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.viewpager);

		tvNumIndicator = (TextView) findViewById(R.id.tv_num_indicator);
		tvDesc = (TextView) findViewById(R.id.tv_dese);
		tvQrInfo = (TextView) findViewById(R.id.tv_qr_info);
		tvQrInfo.setOnClickListener(this);
		final int count = attachPics.size();
		// The counter is shown only for more than one picture; for example, index 2 of 5 pictures
		// shows "3/5".
		if (count > 1)
			tvNumIndicator.setText((index + 1) + "/" + count);

		String desc = attachPics.get(index).getDesc();
		if (!StringUtil.isEmpty(desc))
			tvDesc.setText(desc);
		// The adapter is attached before setCurrentItem, so the requested page exists when the
		// pager jumps to it.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(index);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int selectedIndex) {
				// count was captured as final in onCreate, which holds because attachPics is never
				// changed after creation; selecting position 0 of 3 shows "1/3".
				index = selectedIndex;
				tvNumIndicator.setText((index + 1) + "/" + count);
				String desc = attachPics.get(index).getDesc();
				if (!StringUtil.isEmpty(desc))
					tvDesc.setText(desc);
			}
		});
	}

	/**
	 * Shows the loading view, then downloads the image if needed and decodes a QR code off the UI
	 * thread. On success it offers menu1, or menu2 when a code was decoded; item 0 saves
	 * localImageFile and item 1 acts on the decoded text.
	 */
	private void doScanPic(final boolean needDownloadImage,
			final String imageUrl, final File localImageFile) {
		new EasyLocalTask<Void, Boolean>() {
			private String qrCode;

			protected void onPreExecute() {
				getSimpleLoadingView().show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// needDownloadImage is true only when the cache file is absent, so an existing
					// cache file is scanned without a new download.
					if (needDownloadImage) {
						HttpUtil.downloadSync(new DownloadRequestForm(imageUrl,
								localImageFile), null);
					}
					qrCode = ScanningImageQrUtil.scanning(localImageFile.getAbsolutePath());
					
				} catch (Exception e) {
					// On any failure, a cache file tied to a remote URL is deleted so a partial
					// download is not reused on the next long-press; files opened from a local
					// path (imageUrl null) are left in place.
					if (imageUrl != null)
						localImageFile.delete();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				getSimpleLoadingView().hide();
				if (!result) {
					App.Logger.t(ImageBrowserActivity.this, "获取图片信息失败");
					return;
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							ImageBrowserActivity.this);
					// The choice between the two menu arrays is made only by whether scanning
					// produced text.
					int menuArrayId = R.array.browsing_image_operation_menu1;
					
					if (qrCode != null) {
						menuArrayId = R.array.browsing_image_operation_menu2;
					}
					
					builder.setItems(menuArrayId,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:// 保存图片
										saveBrowsingImage(localImageFile
												.getAbsolutePath());
										break;
									case 1:
										handleQr(null, qrCode);
										break;
									}
								}

							});
					AlertDialog dialog = builder.create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dlgInterface) {
							dlgInterface.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					// The task can finish after the user has left, so the dialog is shown only
					// while the activity is still alive.
					if (!isFinishing())
						dialog.show();
				}

			}
		}.execute();
	}

	/**
	 * Runs the media-store insert in the background; a non-null result is the stored file path,
	 * which is toasted as success and passed to FileMountBroadcaster.
	 */
	private void saveBrowsingImage(final String imgUrlPath) {
		new EasyLocalTask<Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return doSaveBrowsingImage(imgUrlPath);
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					AlertUtil.t(ImageBrowserActivity.this,
							R.string.save_image_succeeded);
					FileMountBroadcaster.broadcastFileMount(
							ImageBrowserActivity.this, result);
				} else
					AlertUtil.t(ImageBrowserActivity.this,
							R.string.save_image_failed);
			};

		}.execute();
	}
	/**
	 * Three cases: a URL accepted by StringUtil.isUrl opens WebActivity with it as "url"; other
	 * text containing "://" is treated as an app scheme and sent as a VIEW intent; anything else
	 * is shown in tvQrInfo, and a click on it hides it again.
	 */
	private void handleQr(Bitmap bm,String qr){
		if(StringUtil.isUrl(qr)){
			Intent i = new Intent(this, WebActivity.class);
			i.putExtra("url", qr);
			startActivity(i);
		}else if (!StringUtil.isUrl(qr)&&qr.contains("://")) {
			try {
				// 如果用户本地手机安装了相应的客户端，系统会根据scheme匹配并启动本地客户端，
				// 本地没有安装相应的客户端时，系统会返回 ActivityNotFoundException，
				// 这时开发者必须进行异常捕获，防止程序出现异常
				Intent i = new Intent("android.intent.action.VIEW",
						android.net.Uri.parse(qr));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
				App.Logger.t(ImageBrowserActivity.this, R.string.not_install_the_app);
			}
		}else{
			tvQrInfo.setVisibility(View.VISIBLE);
			tvQrInfo.setText(qr);
		}
	}
	/**
	 * Inserts the file into MediaStore, using the current milliseconds as the title and an empty
	 * description. It then queries the returned content URI for its DATA column to get the stored
	 * path. It returns null when the insert or the query yields null or the file is not found, and
	 * the cursor is always closed in finally.
	 */
	private String doSaveBrowsingImage(String imgUrlPath) {
		String result = null;
		Cursor cursor = null;
		try {
			String url = MediaStore.Images.Media.insertImage(
					getContentResolver(), imgUrlPath,
					String.valueOf(System.currentTimeMillis()), "");
			if (url == null)
				return result;

			cursor = getContentResolver().query(Uri.parse(url), null, null,
					null, null);
			if (cursor == null)
				return result;
			cursor.moveToFirst();
			result = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	};

	/**
	 * Each page's inflated view doubles as its key object, so isViewFromObject is an identity
	 * check and destroyItem just removes that view.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return attachPics.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(container.getContext(),
					R.layout.item_image_browser, null);
			PhotoView photoView = (PhotoView) view
					.findViewById(R.id.photo_view);
			// Lets the user zoom up to six times the fitted size.
			photoView.setMaxScale(6);
			View rlRoading = view.findViewById(R.id.rl_loading);

			AttachPic attachPic = attachPics.get(position);
			
			photoView.setOnViewTapListener(imageTapListener);

			
			// The URL and loading overlay are set on the target before Glide starts, because its
			// callbacks read both.
			MyDrawableImageViewTarget target = new MyDrawableImageViewTarget(photoView);
			target.setImageUri(attachPic.getPicUrl());
			target.setLoadingView(rlRoading);
			
			Log.e("LOAD_IMAGE", "IMAGE_URL=" + attachPic.getPicUrl());
			
			// The placeholder and the error image are the same drawable, and the loaded image
			// cross-fades in over 300 ms.
			Glide.with(ImageBrowserActivity.this)
					.load(attachPic.getPicUrl())
					.error(R.drawable.default_image_browser_loading)
					.placeholder(R.drawable.default_image_browser_loading).crossFade(300)
					.into(target);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	};

	/**
	 * A single tap anywhere on a photo closes the browser with the same fade-out as back.
	 */
	private PhotoViewAttacher.OnViewTapListener imageTapListener = new PhotoViewAttacher.OnViewTapListener() {

		@Override
		public void onViewTap(View view, float x, float y) {
			finish();
			overridePendingTransition(R.anim.none_300, R.anim.fade_out_300);
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_qr_info:
			tvQrInfo.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.none_300, R.anim.fade_out_300);
	}

	/**
	 * Reads the URL that onResourceReady stored in the view tag. A URL with
	 * LoadImageUtil.PREFIX_FILE has the prefix stripped to give a local file, and a toast appears
	 * if that file is missing. Any other URL maps to a cache file in the "original" picture cache
	 * named by its hashCode; a hashCode of -12345 gives the file name "-12345". Returns false, so
	 * the long click is not consumed.
	 */
	private View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			String imageUrl = (String) v
					.getTag(R.string.convertview_clicklistener_tag);
			if (imageUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
				File localImageFile = new File(imageUrl.replace(
						LoadImageUtil.PREFIX_FILE, ""));
				if (FileUtil.isFileExists(localImageFile))
					doScanPic(false, null, localImageFile);
				else {
					App.Logger.t(ImageBrowserActivity.this, "获取图片信息失败");
				}
			} else {
				File localImageFile = new File(
						StorageUtil.getChildDirOfPicCache("original"), String
								.valueOf(imageUrl.hashCode()));
				doScanPic(!FileUtil.isFileExists(localImageFile), imageUrl,
						localImageFile);
			}
			return false;
		}
	};
	
	/**
	 * Toggles the page's loading overlay and controls long-press. Long-press is cleared when
	 * loading starts or fails and is set only once the image is ready, so only a fully loaded
	 * picture can be scanned or saved.
	 */
	private class MyDrawableImageViewTarget extends GlideDrawableImageViewTarget {
		private String imageUri;
		private View loadingView;

		public MyDrawableImageViewTarget(ImageView view) {
			super(view);
		}

		public void setImageUri(String imageUri) {
			this.imageUri = imageUri;
		}
		
		public void setLoadingView(View loadingView) {
			this.loadingView = loadingView;
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			super.onLoadFailed(e, errorDrawable);
			loadingView.setVisibility(View.GONE);
			
			if (view != null)
				((ImageView)view).setOnLongClickListener(null);
			
		}

		@Override
		public void onLoadStarted(Drawable placeholder) {
			super.onLoadStarted(placeholder);
			loadingView.setVisibility(View.VISIBLE);
			
			if (view != null)
				((ImageView)view).setOnLongClickListener(null);
		}

		@Override
		public void onResourceReady(GlideDrawable resource,
				GlideAnimation<? super GlideDrawable> animation) {
			// The URL is stored under the R.string.convertview_clicklistener_tag key, which is
			// where imageLongClickListener reads it back.
			super.onResourceReady(resource, animation);
			loadingView.setVisibility(View.GONE);
			if (view != null) {
				((ImageView)view).setTag(R.string.convertview_clicklistener_tag,
						imageUri);
				((ImageView)view).setOnLongClickListener(imageLongClickListener);
			}
		}
		
		
	}
}

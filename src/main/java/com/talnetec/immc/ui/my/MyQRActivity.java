/*
 * Builds the current user's profile QR code. init sizes the image view and works out a per-user
 * file path in the hidden cache. createMyQRImage then encodes a Des3Util-processed profile string
 * into a square bitmap in a background task, saves it to that path as JPEG and loads the file into
 * the view. A loading view is shown before the task and hidden after it.
 */
package com.talnetec.immc.ui.my;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.util.Des3Util;
import com.talnetec.immc.util.PayCodeImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyQRActivity extends BaseHeaderActivity {
	private ImageView ivMyQR;

	private String imageName;
	private File codeImageDir;
	private String qrImagePath;
	private int qrSizeBig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qr);
		setHeaderCenterTextRes(R.string.my_qr);

		init();
	}

	private void init() {
		// The side is the screen width minus 30dp on each side. For example, 1080 px at density 3
		// gives 1080 - 2 * 90 = 900 px.
		qrSizeBig = App.getScreenWidth() - DensityUtil.dip2px(this, 30.0F) * 2;
		ivMyQR = (ImageView) findViewById(R.id.iv_qr);
		ivMyQR.setLayoutParams(new LinearLayout.LayoutParams(qrSizeBig, qrSizeBig));

		// The file name includes the user code, so each account writes its own file, and opening
		// the screen regenerates it.
		imageName = "my_qr_image_" + App.getCurrentUser().getCode() + ".jpg";
		codeImageDir = StorageUtil.getChildDirOfHiddenCache("user_qr");
		qrImagePath = codeImageDir.getAbsolutePath() + File.separator + imageName;

		createMyQRImage();
	}

	private String genMyQRCode() {
		// The payload is a fixed prefix plus the user's code, passed through Des3Util.encode.
		return Des3Util.encode("ZY:TCH:BROWSE_PROFILE:" +App.getCurrentUser().getCode());
	}

	private void createMyQRImage() {
		new EasyLocalTask<Void, Void>() {

			@Override
			protected void onPreExecute() {
				getSimpleLoadingView().show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String code = genMyQRCode();
				App.Logger.e("sdfsdfsdfsdf", code);

				// The bitmap is recycled after saving because the view is filled from the saved
				// file, not from this bitmap.
				Bitmap bm = PayCodeImageUtil.createQRImage(genMyQRCode(), qrSizeBig);
				saveBitmap(bm, qrImagePath);
				bm.recycle();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				getSimpleLoadingView().hide();
				// The file path gets LoadImageUtil's file prefix so the loader reads the image
				// from local storage.
				LoadImageUtil.loadImage(MyQRActivity.this, LoadImageUtil.PREFIX_FILE + qrImagePath, R.drawable.transparent_image, R.drawable.transparent_image, ivMyQR, false, false);
			}
		}.execute();
	}

	/**
	 * Writes the bitmap as JPEG at quality 100. Open and write failures are logged, not thrown, so
	 * the later load may find no file. The stream is closed in finally.
	 */
	private void saveBitmap(Bitmap bm, String path) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(path);
			bm.compress(format, 100, stream);
		} catch (FileNotFoundException e) {
			App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
		} catch (IllegalStateException e) {
			App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
				}
			}
		}
	}

}

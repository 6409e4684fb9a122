package com.talnetec.immc.ui.my.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.path.android.jobqueue.Params;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.util.PayCodeImageUtil;
import com.talnetec.immc.util.ui.ImageBrowserActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 关于我们界面
 * 
 */
public class AboutActivity extends BaseHeaderActivity {
	/**
	 * genQrImage makes this view visible only when the background render returns true.
	 */
	private ImageView ivQrImage;

	/** 生成的二维码图片的宽高（正方形） */
	private int qrImageSize;

	/**
	 * Cache file holding the rendered QR image, shared by the render task and the full-size
	 * viewer.
	 */
	private File qrImageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setHeaderCenterTextRes(R.string.about);

		init();
	}

	private void init() {
		// 显示版本号
		TextView tvVerName = (TextView) findViewById(R.id.tv_version);
		tvVerName.setText(getString(R.string.current_version,
				DeviceUtil.getVesionName(this)));
		ImageView ivIconAbout = (ImageView) findViewById(R.id.iv_icon_about);
		TextView tvOwner = (TextView) findViewById(R.id.tv_owner);
		TextView tvcopyright = (TextView) findViewById(R.id.tv_copyright);
		ivQrImage = (ImageView) findViewById(R.id.iv_qr_image);

		ivIconAbout.setImageResource(R.drawable.icon);
		tvOwner.setText(R.string.owner);
		tvcopyright.setText(R.string.copyright);

		// Multiplying before dividing keeps integer math from truncating 3/5 to zero; a
		// 1080-pixel-wide screen gives 1080 * 3 / 5 = 648.
		qrImageSize = App.getScreenWidth() * 3 / 5;
		// The file name is the decimal hash code of the QR content string, so the same content
		// always maps to the same file in the hidden cache directory.
		qrImageFile = new File(StorageUtil.getHiddenCacheDir(), String
				.valueOf(AppConfig.APP_QR_IMAGE_STRING.hashCode()));

		genQrImage();

		// 点击查看大图
		ivQrImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer gets a file-scheme URL built from the cached file, not the bitmap
				// itself.
				AttachPic pic = new AttachPic();
				pic.setPicUrl(LoadImageUtil.PREFIX_FILE
						+ qrImageFile.getAbsolutePath());

				Intent it = new Intent(AboutActivity.this,
						ImageBrowserActivity.class);
				it.putExtra("pic", pic);
				startActivity(it);
			}
		});

		// 点击用户协议
		findViewById(R.id.tv_user_agreement).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(AboutActivity.this,
								UserAgreementActivity.class));
					}
				});
	}

	/**
	 * 生成二维码
	 */
	private void genQrImage() {
		new EasyLocalTask<Params, Boolean>() {
			@Override
			protected void onPreExecute() {
				getSimpleLoadingView().show();
			}

			@Override
			protected Boolean doInBackground(Params... params) {
				try {
					// Runs on the background thread; any exception while rendering or saving makes
					// the task return false, which leaves the QR view as it is.
					Bitmap bm = PayCodeImageUtil.createQRImage(
							AppConfig.APP_QR_IMAGE_STRING, qrImageSize);
					saveBitmap(bm, qrImageFile.getAbsolutePath());
					// The bitmap can be recycled here because the UI later reloads the image from
					// the file instead of reusing this object.
					bm.recycle();
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				getSimpleLoadingView().hide();
				// Transparent drawables serve as placeholder and fallback, so nothing visible
				// appears while the file loads.
				if (result) {
					ivQrImage.setVisibility(View.VISIBLE);
					LoadImageUtil.loadImage(AboutActivity.this,
							LoadImageUtil.PREFIX_FILE
									+ qrImageFile.getAbsolutePath(),
							R.drawable.transparent, // 占位图
							R.drawable.transparent, // 默认图
							ivQrImage);
				}
			};
		}.execute();
	}

	/**
	 * 将bitmap保存到本地cache目录中
	 */
	private void saveBitmap(Bitmap mBitmap, String fileName) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			// The stream is closed in the finally block.
			stream = new FileOutputStream(fileName);
			mBitmap.compress(format, quality, stream);
		} catch (FileNotFoundException e) {
			App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION",
					"将图片存放到本地缓存中出现异常", e);
		} catch (IllegalStateException e) {
			App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION",
					"将图片存放到本地缓存中出现异常", e);
		} finally {
			// stream is still null if opening the file failed, so only an opened stream is closed;
			// a failed close is logged, not rethrown.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION",
							"将图片存放到本地缓存中出现异常", e);
				}
			}
		}
	}
}

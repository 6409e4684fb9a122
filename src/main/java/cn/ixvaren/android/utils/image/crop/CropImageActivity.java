/*
 * Turns one source image into a small square JPEG for whoever asked. onCreate reads the Intent,
 * crops once and keeps the result in cropedBitmap. The save button writes that same bitmap, then
 * reports the file in an event that carries requesterId from the Intent.
 */
package cn.ixvaren.android.utils.image.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.AlertUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.crop.event.OnCropImageOkEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：取源图片居中的最大正方形，缩放到不超过 {@link #CROP_SIZE} 像素并预览；点保存后以 JPEG
 * 写入目标文件（未指定时写入图片缓存目录下的 crop 目录），通过 EventBus 发出带请求者 id 的
 * {@link OnCropImageOkEvent} 并关闭。取消则直接关闭，不发事件。
 * <p>
 * Intent 参数：requester_id（long）、crop_image_source_path（源图片路径）、crop_image_save_path（可选，保存路径）。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	/** 裁剪结果的最大边长（像素） */
	public static final int CROP_SIZE = 640;
	/** 解码源图片时长边的上限（像素） */
	private static final int MAX_DECODE_SIDE = 1280;

	private long requesterId;
	private String savePath;
	private Bitmap cropedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zylib_activity_image_crop);

		// This is -1 when the Intent has no requester_id; the value is passed unchanged into
		// OnCropImageOkEvent.
		requesterId = getIntent().getLongExtra("requester_id", -1);
		savePath = getIntent().getStringExtra("crop_image_save_path");
		String sourcePath = getIntent().getStringExtra("crop_image_source_path");

		TextView btnSave = (TextView) findViewById(R.id.btn_save);
		TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnSave.setText(R.string.save);
		btnCancel.setText(R.string.cancel);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		cropedBitmap = sourcePath == null ? null : cropCenterSquare(sourcePath);
		if (cropedBitmap == null) {
			AlertUtil.t(this, R.string.data_exception);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.iv_croup)).setImageBitmap(cropedBitmap);
	}

	/**
	 * 解码源图片（按长边采样），裁出居中的最大正方形并缩放到不超过 CROP_SIZE；无法解码时返回 null。
	 */
	private Bitmap cropCenterSquare(String sourcePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourcePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int inSampleSize = 1;
		// Doubles the power-of-two sample size while the halved long side still reaches
		// MAX_DECODE_SIDE. For 4000x3000, 4000/2 = 2000 ≥ 1280 gives 2, then 4000/4 = 1000 < 1280
		// stops, so the image decodes at about 2000x1500.
		while (Math.max(options.outWidth, options.outHeight) / (inSampleSize * 2) >= MAX_DECODE_SIDE) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap source = BitmapFactory.decodeFile(sourcePath, options);
		if (source == null) {
			return null;
		}
		// Continuing that example: side is 1500, x = (2000-1500)/2 = 250 and y = 0, so the middle
		// 1500x1500 square is taken and then scaled down to 640x640.
		int side = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - side) / 2;
		int y = (source.getHeight() - side) / 2;
		Bitmap square = Bitmap.createBitmap(source, x, y, side, side);
		if (side > CROP_SIZE) {
			Bitmap scaled = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
			if (scaled != square) {
				square.recycle();
			}
			square = scaled;
		}
		// For an image that is already square, createBitmap can hand back source itself, which is
		// then the result and must not be recycled.
		if (square != source) {
			source.recycle();
		}
		return square;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_save) {
			File dest = savePath != null ? new File(savePath)
					: new File(StorageUtil.getChildDirOfPicCache("crop"), System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream fos = new FileOutputStream(dest);
				try {
					cropedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				// On a write error the activity stays open and no event is sent, so the user can
				// try again or cancel.
				AlertUtil.t(this, R.string.opreation_failure);
				return;
			}
			// Posted only after the file has been written and closed.
			EventBus.getDefault().post(new OnCropImageOkEvent(requesterId, dest));
			finish();
		} else if (id == R.id.btn_cancel) {
			finish();
		}
	}
}

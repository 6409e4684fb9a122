/*
 * Shows a payment barcode and QR code, each as a small inline image and a large panel image, and
 * keeps them refreshed. One background task fetches the code string from WalletBiz.getBarcode,
 * renders four bitmaps with PayCodeImageUtil, writes them as JPEG files into a cache folder and
 * loads those files into the image views. genPayCodeImagesTask acts as a busy flag, so a refresh
 * asked for while one runs is dropped. The handler drives the cycle: message 1 regenerates two
 * minutes after each success, and messages 2 and 3 show and then clear an "already refreshed"
 * state. While the screen is in front, brightness is raised to full and restored on pause.
 */
package com.talnetec.immc.ui.my.wallet;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.SystemBarTintManager;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WalletBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.util.PayCodeImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class PayCodeActivity extends BaseActivity {

	private LinearLayout llBarCodeBig, llQrCodeBig;
	private ImageView ivBarCodeBig, ivQrCodeBig;
	private ImageView ivBarCode, ivQrCode;
	private ImageView ivRefresh, ivAlreadyRefresh;
	private TextView tvPrompt;
	
	// Pixel sizes computed once in initSize from the screen size and passed to the image generator
	// for the inline images.
	private int barWidthSmall, barHeightSmall, textHeightSmall, textSizeSmall, qrSizeSmall;

	// Sizes for the panel images; the big barcode is drawn barWidthBig long and then rotated, so
	// that length runs along the screen height.
	private int barWidthBig, barHeightBig, textHeightBig, textSizeBig, qrSizeBig;
	
	private Random random = new Random();
	// Start of the current year in milliseconds, filled lazily by genBarCode; 0 means not yet
	// computed.
	private long curYearMS;
	
	// Non-null while a generation task is running; genPayCodeImages ignores calls then, and
	// onPostExecute clears it.
	private BizDataAsyncTask<Void> genPayCodeImagesTask;
	
	// Paths of the latest images: onClick uses them as a check that images exist, and each new run
	// deletes the previous files.
	private String barCodeSmallPath, barCodeBigPath;
	private String qrCodeSmallPath, qrCodeBigPath;
	private File codeImageDir;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_code);
		
		tint(getResources().getColor(R.color.paycode_bg_color));
		
		init();
	}
	
	private void init() {
		llBarCodeBig = (LinearLayout) findViewById(R.id.ll_barcode_big);
		llQrCodeBig = (LinearLayout) findViewById(R.id.ll_qrcode_big);
		ivBarCodeBig = (ImageView) findViewById(R.id.iv_barcode_big);
		ivQrCodeBig = (ImageView) findViewById(R.id.iv_qrcode_big);
		ivBarCode = (ImageView) findViewById(R.id.iv_barcode);
		ivQrCode = (ImageView) findViewById(R.id.iv_qrcode);
		tvPrompt = (TextView) findViewById(R.id.tv_prompt);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
		ivAlreadyRefresh = (ImageView) findViewById(R.id.iv_already_refresh);
		
		llBarCodeBig.setOnClickListener(this);
		llQrCodeBig.setOnClickListener(this);
		ivBarCode.setOnClickListener(this);
		ivQrCode.setOnClickListener(this);
		tvPrompt.setOnClickListener(this);
		findViewById(R.id.header_left).setOnClickListener(this);
		
		codeImageDir = StorageUtil.getChildDirOfHiddenCache("pay_code_qr");
		
		initSize();
		
		// true suppresses the "already refreshed" feedback for the first load.
		genPayCodeImages(true);
	}
	
	private void tint(int color) {
		// The status bar is tinted only on KitKat and later; older devices keep the default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);			
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(color);
		}
	}
	
	private void initSize() {
		int screenWidth = App.getScreenWidth();
		int screenHeight = App.getScreenHeight();
		
		// Screen width less twice the margin and twice 65 dp; e.g. a 30 px margin and 65 dp = 195
		// px on a 1080 px screen give 1080 - 60 - 390 = 630 px.
		barWidthSmall = screenWidth - getResources().getDimensionPixelSize(R.dimen.double_common_margin) * 2
				- DensityUtil.dip2px(this, 65) * 2;
		barHeightSmall = DensityUtil.dip2px(this, 80);
		textHeightSmall = DensityUtil.dip2px(this, 40);
		textSizeSmall = 15;
		qrSizeSmall =  screenWidth / 2 - DensityUtil.dip2px(this, 40);
		
		barWidthBig = screenHeight - DensityUtil.dip2px(this, 150) * 2;
		textHeightBig = DensityUtil.dip2px(this, 40);
		textSizeBig = 18;
		// Screen width less the text row and 100 dp on each side, since after rotation this height
		// lies across the screen width.
		barHeightBig = screenWidth - textHeightBig - DensityUtil.dip2px(this, 100) * 2;
		
		qrSizeBig = screenWidth - DensityUtil.dip2px(this, 70) * 2;
		
		ivBarCode.setLayoutParams(new LinearLayout.LayoutParams(barWidthSmall, barHeightSmall + textHeightSmall));
		LinearLayout.LayoutParams qrLp = new LinearLayout.LayoutParams(qrSizeSmall, qrSizeSmall);
		qrLp.setMargins(0, DensityUtil.dip2px(this, 20), 0, DensityUtil.dip2px(this, 6)); 
		ivQrCode.setLayoutParams(qrLp);
		ivQrCodeBig.setLayoutParams(new LinearLayout.LayoutParams(qrSizeBig, qrSizeBig));
		// 大条形码旋转了90度，宽高互换
		LinearLayout.LayoutParams lpBarcodeBig = new LinearLayout.LayoutParams(barHeightBig + textHeightBig, barWidthBig);
		lpBarcodeBig.setMargins(DensityUtil.dip2px(this, 8), 0, 0, 0); 
		ivBarCodeBig.setLayoutParams(lpBarcodeBig);
	}
	
	private String genBarCode() {
		// step 1
		int r = random.nextInt(9) + 1;
		// The seed is never 0, since the first digit of the key is 1 to 9.
		if (curYearMS == 0) genCurYearMS();
		long timeIntervalVal = (System.currentTimeMillis() - curYearMS) / 1000; // 秒
		String timeIntervalStr = genTimeIntervalStrByValue(8, timeIntervalVal);
		String secretKey = new StringBuilder(String.valueOf(r)).append(timeIntervalStr).toString();
		
		// step 2 
		int seed = genSeedBySecretKey(secretKey);
		long secretText = Long.valueOf(secretKey) 
				+ Long.valueOf(timeIntervalVal) / seed + Long.valueOf(App.getCurrentUser().getId());
		
		// step 3
		return new StringBuilder(String.valueOf(secretKey))
			.append(secretText).toString();
	}
	
	private String genQrCode() {
		return "此功能开发中";
	}
	
	// Formatting the current time as only the year and parsing it back gives midnight on 1 January
	// of this year in local time.
	private void genCurYearMS() {
		long time = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		String timeStr = df.format(new Date(time));
		try {
			curYearMS = df.parse(timeStr).getTime(); // 毫秒
		} catch (ParseException e) { }
	}
	
	// Example: length 8 and value 100 give format "%08d" and "00000100"; longer values are not
	// cut, and a year has fewer than 100000000 seconds.
	private String genTimeIntervalStrByValue(int length, long timeIntervalVal) {
		String f = "%0" + length + "d";
		return String.format(f, timeIntervalVal);
	}
	
	// Sums the decimal digits of the key, which holds only digit characters.
	private int genSeedBySecretKey(String secretKey) {
		int seed = 0;
		for (int i = 0; i < secretKey.length(); i++) {
			seed += secretKey.charAt(i) - '0';
		}
		return seed;
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The timed refresh passes false, so it also shows the "already refreshed" feedback.
			case 1:
				genPayCodeImages(false);
				break;
			// Blocks manual refresh until message 3 arrives two seconds later.
			case 2:
				tvPrompt.setText(R.string.already_refresh);
				tvPrompt.setClickable(false);
				tvPrompt.setTextColor(getResources().getColor(R.color.paycode_bg_color));
				ivRefresh.setVisibility(View.GONE);
				ivAlreadyRefresh.setVisibility(View.VISIBLE);
				break;
			case 3:
				tvPrompt.setClickable(true);
				tvPrompt.setText(R.string.auto_refresh_per_minute);
				tvPrompt.setTextColor(getResources().getColor(R.color.text_gray));
				ivRefresh.setVisibility(View.VISIBLE);
				ivAlreadyRefresh.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	private void genPayCodeImages(final boolean firstInvoke) {
		// Overlapping requests are dropped, so tapping refresh during a run does nothing.
		if (genPayCodeImagesTask == null) {
			genPayCodeImagesTask = new BizDataAsyncTask<Void>(true, 
					getSimpleLoadingView()) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Removing the pending timer here leaves at most one auto refresh queued once
					// this run succeeds.
					handler.removeMessages(1);
					// The old files are removed before new ones are written, so the cache keeps
					// only the latest set.
					deleteCodeImage(barCodeSmallPath);
					deleteCodeImage(barCodeBigPath);
					deleteCodeImage(qrCodeSmallPath);
					deleteCodeImage(qrCodeBigPath);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// The retry button runs after this method has cleared genPayCodeImagesTask, so
					// the null check lets the new task start.
					if (!result) {
						new PromptOkCancel(PayCodeActivity.this) {
							@Override
							protected void onOk() {
								genPayCodeImages(firstInvoke);
							}
							@Override
							protected void onCancel() {
								finish();
							}
						}.show(R.string.prompt, R.string.prompt_get_pay_code_failure);
					}
					// Cleared whatever the result, so the next request can start.
					genPayCodeImagesTask = null;
				}
				
				@Override
				protected void onExecuteSucceeded(Void result) {
					LoadImageUtil.loadImage(PayCodeActivity.this, 
							new StringBuilder(String.valueOf(LoadImageUtil.PREFIX_FILE))
								.append(barCodeSmallPath).toString(), 
							R.drawable.transparent_image, R.drawable.transparent_image,
							ivBarCode, false, false);
					
					LoadImageUtil.loadImage(PayCodeActivity.this,
							new StringBuilder(String.valueOf(LoadImageUtil.PREFIX_FILE))
								.append(qrCodeSmallPath).toString(),
							R.drawable.transparent_image, R.drawable.transparent_image,
							ivQrCode, false, false);
					
					LoadImageUtil.loadImage(PayCodeActivity.this, 
							new StringBuilder(String.valueOf(LoadImageUtil.PREFIX_FILE))
								.append(barCodeBigPath).toString(), 
							R.drawable.transparent_image, R.drawable.transparent_image,
							ivBarCodeBig, false, false);
					
					LoadImageUtil.loadImage(PayCodeActivity.this,
							new StringBuilder(String.valueOf(LoadImageUtil.PREFIX_FILE))
								.append(qrCodeBigPath).toString(),
							R.drawable.transparent_image, R.drawable.transparent_image,
							ivQrCodeBig, false, false);
					// The two-minute timer is set only after success; after a failure, refreshing
					// depends on the dialog.
					handler.sendEmptyMessageDelayed(1, 2 * 60 * 1000); // 120 s自动刷新
					if (!firstInvoke) {
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessageDelayed(3, 2000); // 2 s后点击可以刷新			
					}
				}
				
				@Override
				protected Void doExecute() throws ZYException, BizFailure {
					// One timestamp prefixes all four file names, so each run writes new names and
					// stale cached images are not reused.
					long time = System.currentTimeMillis();
					String barCodeString = WalletBiz.getBarcode();
					// The QR code encodes the same string as the barcode.
					String qrCodeString = barCodeString;
					try {
						// 生成小的条形码
						Bitmap bm = PayCodeImageUtil.creatBarcode(PayCodeActivity.this,
								barCodeString, barWidthSmall, barHeightSmall, textHeightSmall, textSizeSmall, true);
						barCodeSmallPath = new StringBuilder(codeImageDir.getAbsolutePath())
																.append(File.separator)
																.append(time)
																.append("barcode_small.jpg")
																.toString();
						saveBitmap(bm, barCodeSmallPath);
						// Each bitmap is recycled once saved, before the next is created.
						bm.recycle(); // 释放内存
						
						
						// 生成小的二维码
						bm = PayCodeImageUtil.createQRImage(qrCodeString, qrSizeSmall);
						qrCodeSmallPath = new StringBuilder(codeImageDir.getAbsolutePath())
																.append(File.separator)
																.append(time)
																.append("qrcode_small.jpg")
																.toString();
						saveBitmap(bm, qrCodeSmallPath);
						bm.recycle();
						
						// 生成大的条形码
						bm = PayCodeImageUtil.rotate(PayCodeImageUtil.creatBarcode(PayCodeActivity.this,
								barCodeString, barWidthBig, barHeightBig, textHeightBig, textSizeBig, true), 90);
						barCodeBigPath = new StringBuilder(codeImageDir.getAbsolutePath())
																.append(File.separator)
																.append(time)
																.append("barcode_big.jpg")
																.toString();
						saveBitmap(bm, barCodeBigPath);
						bm.recycle();
						
						// 生成大的二维码
						bm = PayCodeImageUtil.createQRImage(qrCodeString, qrSizeBig);
						qrCodeBigPath = new StringBuilder(codeImageDir.getAbsolutePath())
																.append(File.separator)
																.append(time)
																.append("qrcode_big.jpg")
																.toString();
						saveBitmap(bm, qrCodeBigPath);
						bm.recycle();
						
						return null;
					} catch (Exception e) {
						throw new ZYException(e);
					}
				}
				
			};
			genPayCodeImagesTask.execute();
		}
	}
	
	private void deleteCodeImage(String path) {
		// Paths are null before the first run, so nothing is deleted then.
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
    private void saveBitmap(Bitmap bm, String path) {
    	Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		FileOutputStream stream = null;
		try {
			// Save errors are only logged, so the task still reports success and the image load
			// may then find no file.
			stream = new FileOutputStream(path);
			// JPEG at quality 100.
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.header_left:
			finish();
			break;
		case R.id.ll_barcode_big:
			llBarCodeBig.setVisibility(View.GONE);
			// Closing a big panel puts the status bar tint back to the page background.
			tint(getResources().getColor(R.color.paycode_bg_color));
			break;
		case R.id.ll_qrcode_big:
			llQrCodeBig.setVisibility(View.GONE);
			tint(getResources().getColor(R.color.paycode_bg_color));
			break;
		case R.id.iv_barcode:
			// The big panel opens only after a run has set its path; the status bar turns white to
			// match it.
			if (barCodeBigPath != null) {
				llBarCodeBig.setVisibility(View.VISIBLE);
				tint(Color.WHITE);
			}
			break;
		case R.id.iv_qrcode:
			if (qrCodeBigPath != null) {
				llQrCodeBig.setVisibility(View.VISIBLE);
				tint(Color.WHITE);
			}
			break;
		case R.id.tv_prompt:
			// Manual refresh; ignored while a task runs or during the two-second block after a
			// refresh.
			genPayCodeImages(false);
			break;
		}
	}
	
	private int curBrightnessMode;
	private int curBrightness;
	
	@Override
	protected void onResume() {
		super.onResume();
	    try{    
	        //获取当前亮度的模式     
	        curBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
	        //获取当前亮度值 
	        curBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);   
	        try {
	        //设置系统亮度的模式为手动模式     
	        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);  
	        //设置系统亮度值 
	        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	        } catch (Exception e) { // without the right to write system settings the window is still brightened
	        }
	        //调节当前的 Window View 亮度     
	        WindowManager.LayoutParams lp =   getWindow().getAttributes();  
	        // 255 * (1/255) = 1.0, full brightness for this window.
	        lp.screenBrightness = Float.valueOf(255) * (1f/255f);
	        getWindow().setAttributes(lp);
	    }catch(Exception e)    {     
	    }   
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try{
	        try {
			//设置系统亮度的模式为当前亮度的模式     
	        Settings.System.putInt(getContentResolver(), 
	                Settings.System.SCREEN_BRIGHTNESS_MODE,     
	                curBrightnessMode);
	        
	        //设置系统亮度值 
	        Settings.System.putInt(getContentResolver(), 
	                Settings.System.SCREEN_BRIGHTNESS,     
	                curBrightness);
	        } catch (Exception e) { // the window is restored all the same
	        }
	        
	        //调节当前的 Window View 亮度    
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
	        // Example: a saved brightness of 128 gives about 0.5 for the window.
	        lp.screenBrightness = Float.valueOf(curBrightness) * (1f/255f);
	        getWindow().setAttributes(lp);
	        
	    }catch(Exception e){    
	    }    
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the auto refresh timer and cancels any running generation task.
		handler.removeMessages(1);
		if (genPayCodeImagesTask != null) {
			genPayCodeImagesTask.cancel(true);
		}
	}
}

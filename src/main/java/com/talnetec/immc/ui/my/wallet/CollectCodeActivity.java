/*
 * Shows the current user's payment-collection QR code. On create it tints the status bar and sizes
 * a square image from the screen width. It then builds the code text, encodes it with Des3Util and
 * renders the bitmap in a background task while a loading view is shown. While the screen is
 * visible, the system brightness is switched to manual at full level, and the saved mode and level
 * are written back on pause.
 */
package com.talnetec.immc.ui.my.wallet;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixvaren.android.utils.SystemBarTintManager;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.util.Des3Util;
import com.talnetec.immc.util.PayCodeImageUtil;

/**
 *
 * 收款码页面：主要显示二维码
 *
 */
public class CollectCodeActivity extends BaseActivity {
    private ImageView ivQrCode;
    /**
     * Side length in pixels of the square QR image; initSize sets it before createMyQRImage reads
     * it on the background thread.
     */
    private int qrSizeSmall;

    //屏幕亮度，屏幕亮度模式
    private int curBrightness;
    /**
     * Saved in onResume and written back in onPause; they only hold real values after onResume has
     * read them.
     */
    private int curBrightnessMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_code);

        tint(getResources().getColor(R.color.paycode_bg_color));

        // init must run before createMyQRImage, because the task uses qrSizeSmall and ivQrCode.
        init();
        createMyQRImage();
    }

    private void init(){
        ivQrCode = (ImageView) findViewById(R.id.iv_qrcode);
        findViewById(R.id.header_left).setOnClickListener(this);

        initSize();
    }

    private void tint(int color){
        // SystemBarTintManager is used only from KitKat on; older versions keep the default bar
        // colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // create manager
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            //set a custom tint color for all system bars
            tintManager.setTintColor(color);
        }
    }

    /**
     * @desc 初始化二维码图片显示区域大小
     */
    private void initSize(){
        int w = App.getScreenWidth();
        // The side is the screen width minus four double margins; for example, a 1080 px screen
        // with a 32 px double margin gives 1080 - 128 = 952 px.
        qrSizeSmall = w - getResources().getDimensionPixelSize(R.dimen.double_common_margin) * 4;

        LinearLayout.LayoutParams qrLp = new LinearLayout.LayoutParams(qrSizeSmall, qrSizeSmall);
        ivQrCode.setLayoutParams(qrLp);
    }

    /**
     * 生成指定格式的二维码数据
     */
    private String genQrCode(){
        // The plain text joins a fixed prefix, a fixed label, the current user's code and a
        // trailing 0 with commas; only the Des3Util-encoded form goes into the image.
        String collectCode = "ZY:TCH:IMMU:PAY:001,\u8f6c\u8d26," +
                App.getCurrentUser().getCode() + ",0";

        App.Logger.e(getClass().getSimpleName(), "collectCode = " + collectCode);
        return Des3Util.encode(collectCode);
    }

    /**
     * 生成二维码图片
     */
    private void createMyQRImage() {

        new EasyLocalTask<Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                getSimpleLoadingView().show();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                // genQrCode also runs here on the background thread, so encoding and rendering
                // both stay off the UI thread.
                Bitmap bm = PayCodeImageUtil.createQRImage(genQrCode(), qrSizeSmall);
                return bm;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Back on the UI thread, the loading view is hidden and then the bitmap is shown.
                getSimpleLoadingView().hide();
                ivQrCode.setImageBitmap(result);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.header_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //记录当前屏幕亮度，模式
        try {
            // The current mode and level are read first so that onPause can restore them; any
            // exception skips the rest of the block.
            curBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            curBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Window brightness is a 0 to 1 fraction, so the 0 to 255 system level is divided by
            // 255; 255 gives 1.0.
            float f = 255 * (1 / 255F);
            lp.screenBrightness = f;
            getWindow().setAttributes(lp);
        }catch (Exception e){

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        //恢复原有屏幕亮度
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, curBrightnessMode);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, curBrightness);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The saved level gets the same scaling; for example, a saved 128 gives about 0.50.
            float f = curBrightness * (1 / 255F);
            lp.screenBrightness = f;
            getWindow().setAttributes(lp);
        }catch (Exception e){

        }
    }
}

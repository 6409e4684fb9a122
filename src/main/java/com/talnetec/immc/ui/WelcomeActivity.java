/*
 * Splash screen that first reads a cached version description. If the installed version code is
 * below that description's minimum supported version, it opens LatestVersionActivity and stops
 * there. CheckVersionService is started in every case, even when the cache read throws or the
 * update screen is shown. Otherwise, after 1.5 seconds, it opens the login or main screen,
 * depending on whether a logged-in user is stored, unless a back press or a forcible close event
 * has already set finished.
 */
package com.talnetec.immc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.gson.GsonParseUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.UserDao;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.VersionDescription;
import com.talnetec.immc.service.version.CheckVersionService;
import com.talnetec.immc.service.version.ForcibleCloseAppEvent;
import com.talnetec.immc.ui.my.LatestVersionActivity;
import com.talnetec.immc.util.CommonOperation;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;

public class WelcomeActivity extends BaseActivity {

    private Intent startIntent;
    /**
     * True whenever the launching intent has the shortcut key, whatever value it carries.
     */
    private boolean isStartFromSortcut;
    /**
     * Filled by needLogin inside the delayed runnable, then passed to the disclaimer check.
     */
    private User user;


    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        startIntent = getIntent();

        // 记录是否从快捷方式启动
        if (startIntent.hasExtra("start_from_short_cut")) {
            isStartFromSortcut = true;
        }

        RelativeLayout rlWelcome = (RelativeLayout) findViewById(R.id.rl_welcome);
        rlWelcome.setBackgroundResource(R.drawable.welcome_bg);


        // 先判断缓存文件中是否有版本信息，如果有，且本地版本不满足最低版本要求，则跳转到最新版本界面
        try {
            // The version cache file sits directly under the app's root cache directory.
            String cacheRoot = StorageUtil.getAppRootCacheDir()
                    .getAbsolutePath();
            String filePath = cacheRoot + File.separator
                    + "version_immu.txt";
            // 从文件中读取版本信息
            String versionDcrtJsonStr = FileUtil.readFileContentAsString(filePath);
            // Missing or empty content skips the check, and parse failures land in the catch, so
            // startup carries on normally.
            if (!StringUtil.isEmpty(versionDcrtJsonStr)) {
                VersionDescription vesionDescription = GsonParseUtil.parse(versionDcrtJsonStr, VersionDescription.class);
                int localVersion = DeviceUtil.getVersionCode(this);
                // Example: installed code 5 with minimum 7 redirects to the update screen, while 7
                // against 7 continues.
                if (localVersion < vesionDescription.getSupportMinVersion()) {
                    Intent intent = new Intent(this, LatestVersionActivity.class);
                    intent.putExtra("versition_description", vesionDescription);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Skips scheduling the delayed routing; the finally block still runs first,
                    // and this activity is not finished here.
                    return;
                }
            }
        } catch (Exception ex) {
            App.Logger.e("-------", "PARSE_VESION_DESC_ERROR", ex);
        } finally {
            startService(new Intent(this, CheckVersionService.class));
        }

        // The Handler is created on the main thread, so the runnable runs on the UI thread after
        // 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    // needLogin runs here, so user is set before the disclaimer check reads it.
                    Intent i = needLogin() ? new Intent(WelcomeActivity.this, LoginActivity.class) : new Intent(WelcomeActivity.this, MainActivity.class);
                    //这个判断当且仅当返回true才不需要启动下一个activity
                    if (i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                        // When this returns true, nothing is started and this activity stays open.
                        if (CommonOperation.checkNeedDisclaimer(user, WelcomeActivity.this)) {
                            return;
                        }
                    }
                    startActivity(i);
                    finish();
                }
            }
        }, 1500);
    }

    /**
     * Reads the stored logged-in user; when one exists, it also marks the local cache as logged in
     * as a side effect.
     */
    private boolean needLogin() {
        user = UserDao.getInstance().getLoginedUser();
        if (user == null) {
            return true;
        } else {
            AppLocalCache.setLogin();
            return false;
        }
    }

    /**
     * Set by back press and forced close so the pending runnable does nothing when it fires.
     */
    boolean finished = false;

    @Override
    public void onBackPressed() {
        finished = true;
        finish();
    }

    /**
     * Delivered on the main thread; it stops IMService and suppresses the delayed routing before
     * finishing.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onForcibleCloseAppEvent(ForcibleCloseAppEvent event) {
        stopService(new Intent(this, IMService.class));
        finished = true;
        finish();
    }
}

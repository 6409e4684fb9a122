/*
 * A settings row identified only by its display text: onClickItem compares that text with
 * localized string resources to choose an action, so the name must come from those same resources.
 * Clearing the cache first shows an OK/cancel prompt. It then runs a background task that deletes
 * the app's cache folder on external storage and empties the stored weibo data, and reports
 * success through App.Logger.t.
 */
package com.talnetec.immc.ui.my.setting.model;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.service.version.LatestVersionHelper;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.init.PasswordResetActivity;
import com.talnetec.immc.ui.my.setting.AboutActivity;
import com.talnetec.immc.ui.my.setting.FeedBackActivity;

import java.io.File;

public class SettingItem {
    private String name;

    public SettingItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Matching uses exact string equality against text resolved from the context, so it follows
     * the current locale. A name that matches no resource does nothing, and a null name throws
     * NullPointerException before any comparison.
     */
    public void onClickItem(Context context) {
        if (name.equals(context.getString(R.string.new_version_check)))
            LatestVersionHelper.getInstance(context).checkVersion(false);
        else if (name.equals(context.getString(R.string.clear_cache)))
            clearCache(context);
        else if (name.equals(context.getString(R.string.about)))
            context.startActivity(new Intent(context, AboutActivity.class));
        else if (name.equals(context.getString(R.string.modify_pwd)))
            context.startActivity(new Intent(context, PasswordResetActivity.class));
        else if (name.equals(context.getString(R.string.feedback)))
            context.startActivity(new Intent(context, FeedBackActivity.class));
    }

    /**
     * Handle to the most recent cache-clearing task; each confirmed prompt replaces it with a new
     * task.
     */
    BizDataAsyncTask<Void> clearCacheTask;

    private void clearCache(final Context context) {
        new PromptOkCancel(context) {
            @Override
            protected void onOk() {
                // The context is cast to BaseActivity to borrow its loading view, so this path
                // needs onClickItem to receive such an activity; any other Context throws
                // ClassCastException once OK is pressed.
                clearCacheTask = new BizDataAsyncTask<Void>(((BaseActivity) context).getSimpleLoadingView()) {
                    @Override
                    protected void onExecuteSucceeded(Void result) {
                        App.Logger.t(context, R.string.clear_cache_succeed);
                    }

                    @Override
                    protected Void doExecute() throws ZYException, BizFailure {
                        // doExecute runs off the UI thread; the folder is the cache root named by
                        // AppConfig under external storage.
                        File dir = new File(Environment.getExternalStorageDirectory(),
                                AppConfig.CACHE_ROOT_NAME);

                        if (dir.exists()) {
                            // The existence check skips deletion when nothing has been cached; the
                            // false flag is passed to FileUtil.deleteDir as given.
                            FileUtil.deleteDir(dir, false);
                        }

                        // Stored weibo records are cleared even when the cache folder did not
                        // exist.
                        WeiboDao.getInstance().clearWeibo();

                        return null;
                    }
                };
                clearCacheTask.execute();
            }
        }.show(R.string.prompt, R.string.confirm_clear_cache);
    }
}

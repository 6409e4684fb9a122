/*
 * Shows a lesson whose content is an image. It loads the lesson's browse URL into a zoomable
 * PhotoView through Glide, using a custom target that shows and hides a loading overlay. Once the
 * image is ready, the target tags the view with the URL and installs a long-press listener. A long
 * press resolves a local file, downloads it first when needed, and offers a menu whose handled
 * item copies that file into the device's MediaStore. Downloading and saving each run on an
 * EasyLocalTask, and results are reported back in its post-execute step.
 */
package com.talnetec.immc.ui.teaching.learn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.ixvaren.android.utils.AlertUtil;
import cn.ixvaren.android.utils.FileMountBroadcaster;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;

import java.io.File;
import java.io.FileNotFoundException;

import uk.co.senab.photoview.PhotoView;

/**
 * 课件是图片时使用的媒体播放器
 */
public class ImageLessonFragment extends BaseLearnLessonFragment {

    /**
     * Zoomable view that displays the lesson image; assigned in initViewAndData.
     */
    private PhotoView photoView;

    /**
     * Overlay shown while Glide loads and hidden on success or failure.
     */
    private View rlRoading;
    /**
     * 长按图片监听器
     */
    private View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Reads the URL that onResourceReady stored as the view tag, so this only works on a
            // view the target has already tagged.
            String imageUrl = (String) v.getTag(R.string.convertview_clicklistener_tag);
            // A file-prefixed URL points at a file already on the device; stripping the prefix
            // leaves its path, and nothing is downloaded.
            if (imageUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
                File localImageFile = new File(imageUrl.replace(LoadImageUtil.PREFIX_FILE, ""));
                if (FileUtil.isFileExists(localImageFile)) { // 如果本地图片存在，直接扫描
                    doScanPic(false, null, localImageFile);
                } else {
                    App.Logger.t(getContext(), "获取图片信息失败");
                }
            } else {
                // Remote images are cached under the "original" picture-cache directory, named by
                // the decimal hash of the URL. For example, a URL whose hashCode is -12345 maps to
                // a file named "-12345", so the same URL always reuses the same cache file.
                File localImageFile = new File(StorageUtil.getChildDirOfPicCache("original"),
                        imageUrl.hashCode() + "");

                // 如果本地图片不存在，都需要先下载图片到本地
                boolean needDownloadImage = !FileUtil.isFileExists(localImageFile);

                doScanPic(needDownloadImage, imageUrl, localImageFile);
            }
            // Returning false leaves the long-press unconsumed.
            return false;
        }
    };

    @Override
    protected LoadingView getPromptView() {
        return (LoadingView) findViewById(R.id.nf_prompt_view);
    }

    @Override
    protected void initViewAndData() {
        photoView = (PhotoView) findViewById(R.id.photo_view);
        // Lets the user zoom up to six times the fitted size.
        photoView.setMaxScale(6f);
        rlRoading = findViewById(R.id.rl_loading);
    }

    @Override
    protected void onPostPrepareLessonData() {
        // The target needs the URI and the loading view before the load starts, because its
        // callbacks read both.
        MyDrawableImageViewTarget target = new MyDrawableImageViewTarget(photoView);
        target.setImageUri(lesson.getBrowseUrl());
        target.setLoadingView(rlRoading);
        Log.e("LOAD_IMAGE", "IMAGE_URL=" + lesson.getBrowseUrl());
        // The same drawable serves as both placeholder and error image, and a loaded image fades
        // in over 300 ms.
        Glide.with(getContext())
                .load(lesson.getBrowseUrl())
                .error(R.drawable.default_image_browser_loading)
                .placeholder(R.drawable.default_image_browser_loading)
                .crossFade(300)
                .into(target);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_image_browser;
    }


    /**
     * Runs the optional download off the UI thread, then shows the operation menu on the UI thread
     * if the file is in place. When needDownloadImage is false, the network is skipped and the
     * task always yields success.
     */
    private void doScanPic(final boolean needDownloadImage, final String imageUrl, final File localImageFile) {

        new EasyLocalTask<Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (needDownloadImage) {
                        // Downloads synchronously into localImageFile; any exception makes the
                        // task report failure and removes the file at that path.
                        HttpUtil.downloadSync(new DownloadRequestForm(imageUrl, localImageFile), null);
                    }
                } catch (Exception e) {
                    localImageFile.delete();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Failure only shows a toast; no menu appears.
                if (!result) {
                    App.Logger.t(getContext(), "获取图片信息失败");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    int arrayId = R.array.browsing_image_operation_menu1;

                    builder.setItems(arrayId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only item 0 of the menu array is handled; other choices do nothing.
                            switch (which) {
                                case 0: // 保存图片文件到手机
                                    saveBrowsingImage(localImageFile.getAbsolutePath());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    // Tapping outside the menu closes it without a choice.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }

        }.execute();
    }


    /**
     * 保存图片到手机
     */
    private void saveBrowsingImage(final String imgUrlPath) {
        // Copies the image in the background. On the UI thread it then shows success and passes
        // the new path to FileMountBroadcaster, or shows failure when the path is null.
        new EasyLocalTask<Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return doSaveBrowsingImage(imgUrlPath);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    AlertUtil.t(getContext(), R.string.save_image_succeeded);
                    FileMountBroadcaster.broadcastFileMount(getContext(), result);
                } else {
                    AlertUtil.t(getContext(), R.string.save_image_failed);
                }
            }

        }.execute();
    }

    /**
     * 保存图片到手机
     */
    private String doSaveBrowsingImage(final String imgUrlPath) {
        // Inserts a copy into MediaStore, titled with the current time in milliseconds and with an
        // empty description. It then reads the "_data" column of the new entry to get its path.
        // Returns null if the source file is missing, the insert fails or the query returns no
        // cursor.
        Cursor cursor = null;
        try {
            String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), imgUrlPath,
                    String.valueOf(System.currentTimeMillis()), "");
            if (url == null) {
                return null;
            }
            // The returned content URI is queried back to learn where the copy landed on disk.
            cursor = getContext().getContentResolver().query(
                    Uri.parse(url),
                    null, null, null, null);
            if (cursor == null) {
                return null;
            }
            // Only the first row is read, since the content URI identifies a single image.
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("_data"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Glide target that mirrors load state onto the loading overlay and enables long-press only
     * while a successfully loaded image is shown.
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

            // Clearing the listener on failure means an error image can't be saved.
            if (view != null) {
                ((ImageView) view).setOnLongClickListener(null);
            }
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
            App.Logger.e("LOAD_FRAGMENT", "onLoadStartedonLoadStarted");
            loadingView.setVisibility(View.VISIBLE);

            // A new load removes any listener left from an earlier image until this one is ready.
            if (view != null) {
                ((ImageView) view).setOnLongClickListener(null);
            }
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable>
                animation) {
            super.onResourceReady(resource, animation);
            loadingView.setVisibility(View.GONE);

            // The tag carries the URI to imageLongClickListener, which reads it under the same
            // key.
            if (view != null) {
                ((ImageView) view).setTag(R.string.convertview_clicklistener_tag, imageUri);
                ((ImageView) view).setOnLongClickListener(imageLongClickListener);
            }
        }
    }
}

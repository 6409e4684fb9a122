/*
 * Entry points for the image picker. Each select method stamps a fresh requester id, packs the
 * mode, crop flag, camera-only flag, initial selection and cap into the extras ImageSelectActivity
 * reads, starts the activity and returns the id. Callers receive no activity result. Instead they
 * get EventBus events from the picker that carry this id, and they should compare it with the
 * returned value. Two further helpers resolve a picked image Uri to a file path and ask the media
 * scanner to index a new file.
 */
package cn.ixvaren.android.utils.image.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片的工具类<br>
 * 单张/多张选择
 */
public abstract class SelectImageUtil {

    /**
     * 选取一张图片，默认不裁切图片
     *
     * @param act 发出选择的Activity
     * @return 选取请求的id
     */
    public static long selectImageSingle(Activity act) {
        // Plain single pick: no crop, and the folder grid is offered as well as the camera.
        return selectImageSingle(act, false, false);
    }


    /**
     * 选取一张图片，可以在选择图片后直接裁剪
     *
     * @param act       发出选择的Activity
     * @param needCrop  是否需要裁剪
     */
    public static long selectImageSingle(Activity act, boolean needCrop) {
        return selectImageSingle(act, needCrop, false);
    }

    /**
     * 选取一张图片，可以在选择图片后直接裁剪
     *
     * @param act            发出选择的Activity
     * @param needCrop       是否需要裁剪
     * @param onlyFromCamera 是否只通过相机拍照选取
     */
    public static long selectImageSingle(Activity act, boolean needCrop, boolean onlyFromCamera) {
        // The current time in milliseconds serves as the id. The picker copies it into every event
        // it posts for this request.
        long requesterId = System.currentTimeMillis();
        Intent intent = new Intent(act, ImageSelectActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("select_image_mode", ImageSelectActivity.SELECT_MODE_SINGLE);
        intent.putExtra("select_image_need_crop", needCrop);
        intent.putExtra("select_image_from_camera_only", onlyFromCamera);
        act.startActivity(intent);
        return requesterId;
    }

    public static long selectImageSingle(Fragment fragment) {
        return selectImageSingle(fragment, false, false);
    }

    public static long selectImageSingle(Fragment fragment, boolean needCrop) {
        return selectImageSingle(fragment, needCrop, false);
    }

    public static long selectImageSingle(Fragment fragment, boolean needCrop, boolean onlyFromCamera) {
        long requesterId = System.currentTimeMillis();
        // getActivity() supplies the context for the intent, while the fragment itself starts the
        // activity.
        Intent intent = new Intent(fragment.getActivity(), ImageSelectActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("select_image_mode", ImageSelectActivity.SELECT_MODE_SINGLE);
        intent.putExtra("select_image_need_crop", needCrop);
        intent.putExtra("select_image_from_camera_only", onlyFromCamera);
        fragment.startActivity(intent);
        return requesterId;
    }

    /**
     * 选取多张图片
     *
     * @param act               发出选择的Activity
     * @param selectedImageList 一开始就已选的图片
     */
    public static long selectImageMultiple(Activity act, ArrayList<IImage> selectedImageList) {
        // -1 means no cap was given, so the picker falls back to DEFAULT_MAX_SELECT_COUNT.
        return selectImageMultiple(act, selectedImageList, -1);
    }

    /**
     * 选取多张图片
     *
     * @param fragment          发出选择的Fragment
     * @param selectedImageList 一开始就已选的图片
     */
    public static long selectImageMultiple(Fragment fragment, ArrayList<IImage> selectedImageList) {
        return selectImageMultiple(fragment, selectedImageList, -1);
    }

    /**
     * 选取多张图片
     *
     * @param act               发出选择的Activity
     * @param selectedImageList 一开始就已选的图片
     * @param maxSelectCount    最大选择图片数
     */
    public static long selectImageMultiple(Activity act, ArrayList<IImage> selectedImageList, int maxSelectCount) {
        long requesterId = System.currentTimeMillis();
        Intent intent = new Intent(act, ImageSelectActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("select_image_mode", ImageSelectActivity.SELECT_MODE_MULTIPLE);
        // The initial selection becomes the picker's starting curSelectedImageList and fills its
        // thumbnail strip.
        intent.putExtra("select_image_added_image_list", selectedImageList);
        // Only a positive cap is passed on; zero or a negative value leaves the picker's default
        // of nine in force.
        if (maxSelectCount > 0) {
            intent.putExtra("select_image_max_count", maxSelectCount);
        }
        act.startActivity(intent);
        return requesterId;
    }

    /**
     * 选取多张图片
     *
     * @param fragment          发出选择的Fragment
     * @param selectedImageList 一开始就已选的图片
     * @param maxSelectCount    最大选择图片数
     */
    public static long selectImageMultiple(Fragment fragment, ArrayList<IImage> selectedImageList, int maxSelectCount) {
        long requesterId = System.currentTimeMillis();
        Intent intent = new Intent(fragment.getActivity(), ImageSelectActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("select_image_mode", ImageSelectActivity.SELECT_MODE_MULTIPLE);
        intent.putExtra("select_image_added_image_list", selectedImageList);
        if (maxSelectCount > 0) {
            intent.putExtra("select_image_max_count", maxSelectCount);
        }
        fragment.startActivity(intent);
        return requesterId;
    }


    /**
     * 返回在系统图片数据库中所选图片的地址<br>
     * 而不是缩略图地址<br>
     */
    public static String getPicRealPathFromURI(Activity act, Intent data) {
        // Expects data to hold a Uri; only the file and content schemes are resolved.
        Uri originUri = data.getData();
        String uri = originUri.toString();
        String filePath = uri;
        if (uri.startsWith("file:")) {
            filePath = uri.substring(7, uri.length());
        } else if (uri.startsWith("content:")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = act.managedQuery(originUri, proj, null, null, null);
            if (cursor == null) {
                // A null cursor is reported as an exception instead of returning a path.
                throw new NullPointerException("reader file field");
            }
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // The result is null when the provider lacks the DATA column or returns no rows.
                if (column_index >= 0 && cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                } else {
                    filePath = null;
                }
                try {
                    // Below API level 14 the cursor is closed here; otherwise it is left to the
                    // activity that manages it. Any exception from closing is ignored.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {// 4.0
                        cursor.close();
                    }
                } catch (Exception e) {
                    // 关闭失败时忽略
                }
            }
        }
        return filePath;
    }

    /**
     * 将保存在本地的图片、音频等通知图库程序更新，避免重启等操作后才能显示图片。
     */
    public static void notifySystemScanOneFile(Context context, File file) {
        // Sends ACTION_MEDIA_SCANNER_SCAN_FILE for the file's Uri. ImageSelectActivity calls this
        // after a capture so that the new shot is indexed by MediaStore.
        Uri localUri = Uri.fromFile(file);
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
        context.sendBroadcast(localIntent);
    }


}

/*
 * Launches CropImageActivity for a source image path and returns a requester id to the caller. The
 * path, an optional save path and the id go into the intent extras. The Activity and Fragment
 * overloads build the same intent, and the two-argument forms pass a null save path.
 */
package cn.ixvaren.android.utils.image.crop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class CropImageUtil {

    public static long cropImage(Activity act, String sourceImagePath) {
        return cropImage(act, sourceImagePath, null);
    }

    public static long cropImage(Activity act, String sourceImagePath, String cropedImageSavePath) {
        // The id is the launch time in milliseconds, so two launches within the same millisecond
        // return equal ids.
        long requesterId = System.currentTimeMillis();
        Intent intent = new Intent(act, CropImageActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("crop_image_source_path", sourceImagePath);
        // With a null save path the extra is left out entirely, so the activity finds no
        // crop_image_save_path key.
        if (cropedImageSavePath != null) {
            intent.putExtra("crop_image_save_path", cropedImageSavePath);
        }
        act.startActivity(intent);
        return requesterId;
    }

    public static long cropImage(Fragment fragment, String sourceImagePath) {
        return cropImage(fragment, sourceImagePath, null);
    }

    public static long cropImage(Fragment fragment, String sourceImagePath, String cropedImageSavePath) {
        long requesterId = System.currentTimeMillis();
        // The fragment's host activity serves as the intent's context, but the intent is started
        // through the fragment itself.
        Intent intent = new Intent(fragment.getActivity(), CropImageActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("crop_image_source_path", sourceImagePath);
        if (cropedImageSavePath != null) {
            intent.putExtra("crop_image_save_path", cropedImageSavePath);
        }
        fragment.startActivity(intent);
        return requesterId;
    }

}

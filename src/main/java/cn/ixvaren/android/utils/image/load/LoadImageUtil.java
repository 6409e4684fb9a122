/*
 * Loads an image path into an ImageView with Glide, bound to either a Context or a Fragment. The
 * public loadImage overloads turn a null path into an empty string. They drop the request when the
 * host Activity is missing or, from API 17 on, destroyed. The private LoadImage methods then pick
 * the Glide model from the path prefix and apply the placeholder, error image and caching. The
 * five-argument forms keep the memory cache and enable the disk cache.
 */
package cn.ixvaren.android.utils.image.load;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import cn.ixvaren.config.glide.GlideModelConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * 使用Glide加载图片
 *
 */
@SuppressLint("NewApi") public class LoadImageUtil {
    /**
     * drawable形式的图片路径前缀
     */
    public static String PREFIX_DRAWABLE = "drawable://";
    /**
     * 图片文件路径前缀
     */
    public static String PREFIX_FILE = "file://";

    /**
     * 加载图片
     *
     * @param context            上下文
     * @param imgUrl             图片路径
     * @param placeholderResId   占位图片图像
     * @param errorResId         错误加载图片图像
     * @param imageView          显示图片的控件
     */
    public static void loadImage(Context context, String imgUrl, int placeholderResId,
                                 int errorResId, ImageView imageView) {
        // Defaults: the memory cache is not skipped and the disk cache is on, which maps to
        // DiskCacheStrategy.ALL.
        loadImage(context, imgUrl, placeholderResId, errorResId, imageView, false, true);
    }

    /**
     * 加载图片
     *
     * @param fragment         片段对象
     * @param imgUrl             图片路径
     * @param placeholderResId   占位图片图像
     * @param errorResId         错误加载图片图像
     * @param imageView          显示图片的控件
     */
    public static void loadImage(Fragment fragment, String imgUrl, int placeholderResId,
                                 int errorResId, ImageView imageView) {
        loadImage(fragment, imgUrl, placeholderResId, errorResId, imageView, false, true);
    }

    /**
     *
     * 加载图片
     *
     * @param context            上下文
     * @param imgUrl             图片路径
     * @param placeholderResId   占位图片图像
     * @param errorResId         错误加载图片图像
     * @param imageView          显示图片的控件
     * @param isSkipMemoryCache  控制是否跳过内存缓存
     * @param isDiskCache        控制是否启用磁盘缓存
     */
    @SuppressWarnings({ "rawtypes", "unchecked" }) public static void loadImage(Context context,
                                                                                String imgUrl, int placeholderResId, int errorResId, ImageView imageView,
                                                                                boolean isSkipMemoryCache, boolean isDiskCache) {
        // Turning null into an empty string keeps the startsWith checks in LoadImage from
        // throwing; the empty string then reaches Glide as a plain string model.
        if (null == imgUrl) {
            imgUrl = "";
        }

        /**
         * isDestroyed()从API 17起才可用；Activity已销毁时不再加载图片
         */
        if (null != context) {
            // Only Activity contexts are checked for destruction; any other Context, such as an
            // application context, loads unconditionally. A null context loads nothing.
            if (context instanceof Activity) {
                // 版本小于17
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    LoadImage(context, imgUrl, placeholderResId, errorResId, imageView,
                            isSkipMemoryCache, isDiskCache);
                    // 版本等于17及大于17
                } else {
                    // A destroyed Activity is skipped silently, so the ImageView keeps whatever it
                    // showed and no placeholder is set.
                    if (!((Activity) context).isDestroyed()) {
                        LoadImage(context, imgUrl, placeholderResId, errorResId,
                                imageView, isSkipMemoryCache, isDiskCache);
                    }
                }
            } else {
                LoadImage(context, imgUrl, placeholderResId, errorResId, imageView,
                        isSkipMemoryCache, isDiskCache);
            }
        }
    }

    /**
     * 加载图片
     *
     * @param fragment         片段对象
     * @param imgUrl             图片路径
     * @param placeholderResId   占位图片图像
     * @param errorResId         错误加载图片图像
     * @param imageView          显示图片的控件
     * @param isSkipMemoryCache  控制是否跳过内存缓存
     * @param isDiskCache        控制是否启用磁盘缓存
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void loadImage(Fragment fragment, String imgUrl, int placeholderResId, int errorResId, ImageView imageView,
                                                                                boolean isSkipMemoryCache, boolean isDiskCache) {

        if (null == imgUrl) {
            imgUrl = "";
        }

        if (null != fragment){
            // getActivity returns null when the fragment is not attached, and then nothing is
            // loaded on any API level.
            Activity activity = fragment.getActivity();

            if (null != activity) {
                // 版本小于17
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    LoadImage(fragment, imgUrl, placeholderResId, errorResId, imageView,
                            isSkipMemoryCache, isDiskCache);
                    // 版本等于17及大于17
                } else {
                    // Even on API 17 and above only the host Activity is checked; the fragment's
                    // own state is not.
                    if (!activity.isDestroyed()) {
                        LoadImage(fragment, imgUrl, placeholderResId, errorResId,
                                imageView, isSkipMemoryCache, isDiskCache);
                    }
                }
            }
        }
    }


    /**
     * 加载图片
     *
     * @param context            上下文
     * @param imgUrl             图片路径
     * @param placeholderResId   占位图片图像
     * @param errorResId         错误加载图片图像
     * @param imageView          显示图片的控件
     * @param isSkipMemoryCache  控制是否跳过内存缓存
     * @param isDiskCache        控制是否启用磁盘缓存
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static void LoadImage(Context context, String imgUrl, int placeholderResId,
                                  int errorResId, ImageView imageView, boolean isSkipMemoryCache,
                                  boolean isDiskCache) {

        // 是否打开Glide加载日志
        if (GlideModelConfig.isOpenGlideLog) {
            // Logged at error level whenever the flag is on, before any prefix handling, so the
            // raw path is shown.
            Log.e("LOAD_IMAGE", "IMAGE_URL=" + imgUrl);
        }

        if (imgUrl.startsWith(PREFIX_DRAWABLE)) {
            // drawable形式的图片路径
            Glide.with(context).load(Integer.parseInt(imgUrl.replace(PREFIX_DRAWABLE, "")))
                    .placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(false).dontAnimate().error(errorResId).into(imageView);

        } else {
            // Any other string, such as an http URL or a plain local path, goes to Glide unchanged
            // as the model. Here isDiskCache true selects DiskCacheStrategy.ALL and false selects
            // NONE, while isSkipMemoryCache passes straight through.
            Object model = imgUrl;
            // 文件路径
            if (imgUrl.startsWith(PREFIX_FILE)) {
                model = new File(imgUrl.replace(PREFIX_FILE, ""));
            }
            // 网络和本地路径
            Glide.with(context).load(model).placeholder(placeholderResId)
                    .diskCacheStrategy(isDiskCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                    .skipMemoryCache(isSkipMemoryCache).dontAnimate().error(errorResId)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param fragment         片段对象
     * @param imgUrl             图片路径
     * @param placeholderResId   占位图片图像
     * @param errorResId         错误加载图片图像
     * @param imageView          显示图片的控件
     * @param isSkipMemoryCache  控制是否跳过内存缓存
     * @param isDiskCache        控制是否启用磁盘缓存
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void LoadImage(Fragment fragment, String imgUrl, int placeholderResId,
                                  int errorResId, ImageView imageView, boolean isSkipMemoryCache,
                                  boolean isDiskCache) {

        // 是否打开Glide加载日志
        if (GlideModelConfig.isOpenGlideLog) {
            // Uses the same prefix handling and caching rules as the Context version; only the
            // Glide.with argument differs.
            Log.e("LOAD_IMAGE", "IMAGE_URL=" + imgUrl);
        }

        // Glide.with(fragment) ties the request to the fragment's lifecycle rather than the
        // Activity's.
        if (imgUrl.startsWith(PREFIX_DRAWABLE)) {
            // drawable形式的图片路径
            Glide.with(fragment).load(Integer.parseInt(imgUrl.replace(PREFIX_DRAWABLE, "")))
                    .placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(false).dontAnimate().error(errorResId).into(imageView);

        } else {
            Object model = imgUrl;
            // 文件路径
            if (imgUrl.startsWith(PREFIX_FILE)) {
                model = new File(imgUrl.replace(PREFIX_FILE, ""));
            }
            // 网络和本地路径
            Glide.with(fragment).load(model).placeholder(placeholderResId)
                    .diskCacheStrategy(isDiskCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                    .skipMemoryCache(isSkipMemoryCache).dontAnimate().error(errorResId)
                    .into(imageView);
        }
    }
}

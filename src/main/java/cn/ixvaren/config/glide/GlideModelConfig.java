/*
 * Configures Glide at startup. applyOptions replaces the disk cache with one under the app's
 * internal cache directory and asks for ARGB_8888 decoding. registerComponents adds nothing, so
 * Glide's default loaders stay in place.
 */
package cn.ixvaren.config.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide 的全局配置：在应用私有缓存目录下使用 {@link #DISK_CACHE_SIZE} 的磁盘缓存，图片按 ARGB_8888 解码。
 * 在 AndroidManifest 中以 meta-data（name 为本类全名，value 为 GlideModule）注册。
 */
public class GlideModelConfig implements GlideModule {

	/** 是否打印 Glide 加载图片的日志 */
	public static boolean isOpenGlideLog = false;

	/** 磁盘缓存目录名 */
	public static final String DISK_CACHE_DIR_NAME = "glide_image_cache";
	/** 磁盘缓存大小：100MB */
	public static final int DISK_CACHE_SIZE = 100 * 1024 * 1024;

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// The limit is 104,857,600 bytes in the named subdirectory; Glide evicts older entries
		// beyond it.
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, DISK_CACHE_DIR_NAME, DISK_CACHE_SIZE));
		// ARGB_8888 uses 4 bytes per pixel, twice RGB_565, trading memory for colour depth and
		// alpha.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
	}
}

/*
 * Provides the page views for the banner as full-size, center-cropped ImageViews built from a list
 * of image entries. genItemView looks at each entry's image object: a String is loaded as given,
 * and an Integer is loaded with LoadImageUtil's drawable prefix. defaultImageRes is passed to the
 * loader for both of its image-resource arguments.
 */
package cn.ixvaren.android.view.banner.adapter.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;
import cn.ixvaren.config.Config;

import java.util.List;

public abstract class FlyBannerAdapter extends BaseFlyBannerAdaper {

    protected int defaultImageRes;

    /**
     * 默认实现
     *
     * @param context
     * @param imageInfoList
     * @param defaultImageRes
     */
    public FlyBannerAdapter(Context context, List<ImageInfo> imageInfoList, int defaultImageRes) {
        super(context, imageInfoList);

        this.defaultImageRes = defaultImageRes;

    }

    /**
     * Builds a new view on each call, with the image taken from imageInfoList at this position.
     */
    @Override
    protected View genItemView(int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageInfo ii = imageInfoList.get(position);
        Object image = ii.getImage();
        // Loading goes through the context held by Config, not the adapter's own context field.
        if (image instanceof String) {
            LoadImageUtil.loadImage(Config.getInstance().getContext(),
                    (String) image, defaultImageRes, defaultImageRes, iv, false, true);
        } else if (image instanceof Integer) {
            LoadImageUtil.loadImage(Config.getInstance().getContext(),
                    LoadImageUtil.PREFIX_DRAWABLE + image.toString(),
                    defaultImageRes, defaultImageRes, iv, false, true);
        }
        // An image that is neither a String nor an Integer is never loaded, so the view is
        // returned empty.
        return iv;
    }
}

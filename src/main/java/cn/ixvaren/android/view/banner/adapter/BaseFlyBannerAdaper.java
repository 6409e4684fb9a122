/*
 * Maps pager positions to image positions so that subclasses deal only with real indexes.
 * instantiateItem converts the page with toRealPosition before calling genItemView and
 * onItemClick, and getItemTitle also takes a real index.
 */
package cn.ixvaren.android.view.banner.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播条的适配器
 * <p/>
 * 多于一张图时，前后各多一页：第0页是最后一张图，最后一页是第一张图，
 * 轮播条在这两页停下时换到对应的真实页，从而循环播放。
 */
public abstract class BaseFlyBannerAdaper extends PagerAdapter {

    protected Context context;

    protected List<ImageInfo> imageInfoList;

    public BaseFlyBannerAdaper(Context context, List<ImageInfo> imageInfoList) {
        this.context = context;
        this.imageInfoList = imageInfoList;
    }

    /**
     * 真实的图片数
     */
    public int getRealCount() {
        // A null list counts as no images.
        return imageInfoList == null ? 0 : imageInfoList.size();
    }

    /**
     * 页数：一张图只有一页，多张图前后各多一页
     */
    @Override
    public int getCount() {
        int realCount = getRealCount();
        // For example, 3 images give 5 pages, while 0 or 1 image give 0 or 1 page with no extra
        // pages.
        return realCount > 1 ? realCount + 2 : realCount;
    }

    /**
     * 页的位置转换为图片的位置，例如3张图：页0->2，页1->0，页3->2，页4->0
     */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount <= 1) {
            // With zero or one image, the result is always 0.
            return 0;
        }
        // Java's % keeps the sign, so adding realCount lifts negative results. For 3 images and
        // page 0: (-1 % 3 + 3) % 3 = 2.
        return ((position - 1) % realCount + realCount) % realCount;
    }

    /**
     * @param position 图片的位置
     * @return 图片的标题
     */
    public String getItemTitle(int position) {
        // Expects an image position, not a page position.
        return imageInfoList.get(position).getTitle();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Captured as final so the click listener reports the real image, even on the extra pages.
        final int realPosition = toRealPosition(position);
        View item = genItemView(realPosition);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(realPosition);
            }
        });
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are dropped, not reused; genItemView builds a new view each time a page is
        // instantiated.
        container.removeView((View) object);
    }

    /**
     * 生成一页的视图
     *
     * @param position 图片的位置
     */
    protected abstract View genItemView(int position);

    /**
     * 点击一页
     *
     * @param position 图片的位置
     */
    protected abstract void onItemClick(int position);

    /**
     * 一张轮播图：图片（网络地址String或本地资源id Integer）、标题和它所代表的数据
     */
    public static class ImageInfo {

        private Object image;
        private String title;
        private Object data;

        public ImageInfo(Object image, String title, Object data) {
            this.image = image;
            this.title = title;
            this.data = data;
        }

        public Object getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }
    }
}

/*
 * Binds a list of Newsfeed models to five row layouts for an Android list: a swiping headline
 * banner, a large cover image, a single thumbnail with summary, and two three-image arrangements.
 * The constructor works out each image size once from the screen width and keeps the results as
 * shared layout params, which the view holders apply when a row is inflated. getItemViewType maps
 * each item's style to a row type. getView inflates a row or reuses it through its holder tag,
 * fills it, then tags it with its Newsfeed so the shared click listener can open
 * WebNewsfeedActivity for that item. Headline rows go through setupHeaderlineView, which rebuilds
 * the banner only when the row's list changes and keeps the counters under it in step with the
 * selected page.
 */
package com.talnetec.immc.ui.newsfeed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.banner.FlyBanner;
import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;
import cn.ixvaren.config.Config;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.newsfeed.model.Newsfeed;
import com.talnetec.immc.util.ui.WebNewsfeedActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedAdapter1 extends ZYAdapter {
    /**
     * Row type ids run 0 to 4 with no gaps, matching the count of 5 in getViewTypeCount; headline,
     * cover and single thumbnail equal style minus one.
     */
    private static final int TYPE_HEADERLINE = 0;
    private static final int TYPE_COVER = 1;
    private static final int TYPE_SINGLE_THUMBNAIL = 2;
    private static final int TYPE_MUTIPLE_THUMBNAIL_1 = 3;
    private static final int TYPE_MUTIPLE_THUMBNAIL_2 = 4;
    /**
     * Height in pixels of each headline banner image; it is also added into the banner row height
     * and reused by the banner's page images.
     */
    private int headerLineImageHeight;
    /**
     * These params are built once in the constructor, and one instance is shared by every row that
     * uses it, so changing one changes all rows of that layout.
     */
    private LinearLayout.LayoutParams lpSingleThumbCommon, lpMutipleThumbCommonStyle1, lpMutipleThumbCenterStyle1,
            lpMutipleThumbStyle2Left, lpMutipleThumbStyle2RightTop, lpMutipleThumbStyle2RightBottom, lpCover;
    private RelativeLayout.LayoutParams lpHeaderline;
    /**
     * Shared by all non-headline rows; it finds the item through the tag that getView sets on each
     * bind, so a recycled row opens its current item and not the one it showed first.
     */
    private View.OnClickListener convertViewClickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Newsfeed nf = (Newsfeed) v.getTag(R.string.convertview_clicklistener_tag);
            Intent intent = new Intent(context, WebNewsfeedActivity.class);
            String url;
            // A stored link is preferred; without one, the detail page URL is built from the item
            // id and the current user.
            if (nf.hasLink()) {
                url = nf.getLink();
            } else {
                url = getNewsfeedPageUrl(nf.getId());
            }
            intent.putExtra("url", url);
            intent.putExtra("newsfeed_id", nf.getId());
            intent.putExtra("title", nf.getTitle());
            intent.putExtra("newsfeed", nf);
            context.startActivity(intent);
        }
    };

    /**
     * Style 4 splits by id parity: an even id gives TYPE_MUTIPLE_THUMBNAIL_1 and an odd id gives
     * TYPE_MUTIPLE_THUMBNAIL_2. Styles 1, 2 and 3 map to types 0, 1 and 2.
     */
    @Override
    public int getItemViewType(int position) {
        Newsfeed newsfeed = (Newsfeed) baseModelList.get(position);
        int style = newsfeed.getStyle();
        if (style == 4) {
            return newsfeed.getId() % 2 == 0 ? TYPE_MUTIPLE_THUMBNAIL_1 : TYPE_MUTIPLE_THUMBNAIL_2;
        } else {
            return style - 1;
        }
    }

    /**
     * The list framework needs this to cover every value getItemViewType returns, so rows are only
     * recycled into a row of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    public NewsfeedAdapter1(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
        int screenSize = App.getScreenWidth();
        // For a 1080-pixel-wide screen this gives 376 * 1080 / 750 = 541, since integer division
        // drops the .44.
        headerLineImageHeight = 376 * screenSize / 750;
        lpHeaderline = new RelativeLayout.LayoutParams(-1,
                headerLineImageHeight + DensityUtil.dip2px(context, 94));

        // The usable width is split into 37 units and a single thumbnail takes 10 of them. For a
        // width of 1080 and an offset of 95, that is 985 / 37 = 26.62 per unit, so the thumbnail
        // side is 266.
        float thumbImageUnitLength = (screenSize - DensityUtil.dip2px(context, 31.5f)) / 37f;
        int singleThumbImageSize = (int) (10f * thumbImageUnitLength);
        App.Logger.e("singleThumbImageHeight", "singleThumbImageHeight = " + singleThumbImageSize);
        lpSingleThumbCommon = new LinearLayout.LayoutParams(singleThumbImageSize, singleThumbImageSize);
        lpSingleThumbCommon.setMargins(DensityUtil.dip2px(context, 33f), 0, 0, 0);

        // Three images share the width less the offset, at a 22:19 ratio. For a width of 1080 and
        // an offset of 105, each is 975 / 3 = 325 wide and 325 * 19 / 22 = 280 high.
        int mutipleThumbImageWidth1 = (screenSize - DensityUtil.dip2px(context, 35)) / 3;
        int mutipleThumbImageHeight1 = mutipleThumbImageWidth1 * 19 / 22;
        lpMutipleThumbCommonStyle1 = new LinearLayout.LayoutParams(mutipleThumbImageWidth1, mutipleThumbImageHeight1);
        lpMutipleThumbCenterStyle1 = new LinearLayout.LayoutParams(mutipleThumbImageWidth1, mutipleThumbImageHeight1);
        // Only the middle image gets side margins, so it spaces itself from both neighbours.
        lpMutipleThumbCenterStyle1.setMargins(DensityUtil.dip2px(context, 2.5f), 0,
                DensityUtil.dip2px(context, 2.5f), 0);

        // The left image, the square right column and the offset together fill the screen width
        // exactly.
        int lpMutipleThumbStyle2LeftWidth = screenSize - singleThumbImageSize - DensityUtil.dip2px(context, 31.5f);
        // The left image is as tall as the right column: two squares plus the 1.5dp top margin of
        // the bottom square.
        int multipleThumbImageLeft2Height = singleThumbImageSize * 2 + DensityUtil.dip2px(context, 1.5f);
        lpMutipleThumbStyle2Left = new LinearLayout.LayoutParams(lpMutipleThumbStyle2LeftWidth, multipleThumbImageLeft2Height);
        lpMutipleThumbStyle2Left.setMargins(0, 0, DensityUtil.dip2px(context, 1.5f), 0);
        lpMutipleThumbStyle2RightTop = new LinearLayout.LayoutParams(singleThumbImageSize, singleThumbImageSize);
        lpMutipleThumbStyle2RightBottom = new LinearLayout.LayoutParams(singleThumbImageSize, singleThumbImageSize);
        lpMutipleThumbStyle2RightBottom.setMargins(0, DensityUtil.dip2px(context, 1.5f), 0, 0);

        int coverImageWidth = screenSize - DensityUtil.dip2px(context, 30f);
        // For a cover 990 pixels wide, the height is 990 * 36 / 69 = 516.
        int coverImageHeight = coverImageWidth * 36 / 69;
        lpCover = new LinearLayout.LayoutParams(coverImageWidth, coverImageHeight);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder0 vh0 = null;
        ViewHolder1 vh1 = null;
        ViewHolder2 vh2 = null;
        ViewHolder3 vh3 = null;
        ViewHolder4 vh4 = null;

        // A recycled convertView has the same type as this position, so the holder read from its
        // tag below matches the case taken.
        final int itemViewType = getItemViewType(position);

        // A new row gets its holder from the holder constructor, and BaseViewHolder stores that
        // holder on the row as its tag.
        if (convertView == null) {
            switch (itemViewType) {
                case TYPE_HEADERLINE: {
                    convertView = View.inflate(context, R.layout.item_newsfeed_style_headerline1, null);
                    vh0 = new ViewHolder0(convertView);
                    break;
                }
                case TYPE_COVER: {
                    convertView = View.inflate(context, R.layout.item_newsfeed_style_cover, null);
                    vh1 = new ViewHolder1(convertView);
                    break;
                }
                case TYPE_SINGLE_THUMBNAIL: {
                    convertView = View.inflate(context, R.layout.item_newsfeed_style_single_thumb, null);
                    vh2 = new ViewHolder2(convertView);
                    break;
                }
                case TYPE_MUTIPLE_THUMBNAIL_1: {
                    convertView = View.inflate(context, R.layout.item_newsfeed_style_mutiple_thumb, null);
                    vh3 = new ViewHolder3(convertView);
                    break;
                }
                case TYPE_MUTIPLE_THUMBNAIL_2: {
                    convertView = View.inflate(context, R.layout.item_newsfeed_style_mutiple_thumb_style2, null);
                    vh4 = new ViewHolder4(convertView);
                    break;
                }
            }
        } else {
            // Reuses the holder stored on the row, which skips repeated findViewById lookups.
            switch (itemViewType) {
                case TYPE_HEADERLINE:
                    vh0 = (ViewHolder0) convertView.getTag(R.string.convertview_viewholder_tag);
                    break;
                case TYPE_COVER:
                    vh1 = (ViewHolder1) convertView.getTag(R.string.convertview_viewholder_tag);
                    break;
                case TYPE_SINGLE_THUMBNAIL:
                    vh2 = (ViewHolder2) convertView.getTag(R.string.convertview_viewholder_tag);
                    break;
                case TYPE_MUTIPLE_THUMBNAIL_1:
                    vh3 = (ViewHolder3) convertView.getTag(R.string.convertview_viewholder_tag);
                    break;
                case TYPE_MUTIPLE_THUMBNAIL_2:
                    vh4 = (ViewHolder4) convertView.getTag(R.string.convertview_viewholder_tag);
                    break;
            }
        }
        final Newsfeed nf = (Newsfeed) baseModelList.get(position);
        switch (itemViewType) {
            case TYPE_HEADERLINE: {
                setupHeaderlineView(vh0.fbHeaderline, nf.getHeaderlineList(), vh0);
                // Clicks in a headline row are handled by the banner's own item click, so the row
                // itself takes none.
                convertView.setOnClickListener(null);
                break;
            }
            case TYPE_COVER: {
                vh1.tvTitle.setText(nf.getTitle());
                LoadImageUtil.loadImage(context,
                        nf.getPics().get(0),
                        R.drawable.default_attach_image,
                        R.drawable.default_attach_image,
                        vh1.ivCover, false, true);
                vh1.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, nf.getCommentCount()));
                vh1.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, nf.getViewCount()));
                vh1.ivNewsfeedUp.setVisibility(nf.IsUp() ? View.VISIBLE : View.GONE);

                convertView.setOnClickListener(convertViewClickLis);
                break;
            }
            case TYPE_SINGLE_THUMBNAIL: {
                vh2.tvTitle.setText(nf.getTitle());
                vh2.tvSummary.setText(nf.getSummary());
                LoadImageUtil.loadImage(context,
                        nf.getPics().get(0),
                        R.drawable.default_attach_image,
                        R.drawable.default_attach_image,
                        vh2.ivThumb);
                vh2.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, nf.getCommentCount()));
                vh2.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, nf.getViewCount()));
                vh2.ivNewsfeedUp.setVisibility(nf.IsUp() ? View.VISIBLE : View.GONE);

                convertView.setOnClickListener(convertViewClickLis);
                break;
            }
            case TYPE_MUTIPLE_THUMBNAIL_1: {
                vh3.tvTitle.setText(nf.getTitle());
                // Fills up to three image slots in order and hides the rest. Pictures beyond the
                // third are ignored. With two pictures, slots 1 and 2 show and slot 3 is hidden.
                // The GONE branches clear slots a recycled row may still show from an earlier
                // item.
                if (nf.getPics() != null && nf.getPics().size() > 0) {

                    int index = 0;

                    List<String> thumbUrlList = nf.getPics();
                    vh3.ivThumb1.setVisibility(View.VISIBLE);
                    LoadImageUtil.loadImage(context, thumbUrlList.get(index), R.drawable.default_attach_image, R.drawable.default_attach_image, vh3.ivThumb1);
                    index++;

                    if (index < thumbUrlList.size()) {
                        vh3.ivThumb2.setVisibility(View.VISIBLE);
                        LoadImageUtil.loadImage(context, thumbUrlList.get(index), R.drawable.default_attach_image, R.drawable.default_attach_image, vh3.ivThumb2);
                        index++;

                        if (index < thumbUrlList.size()) {
                            vh3.ivThumb3.setVisibility(View.VISIBLE);
                            LoadImageUtil.loadImage(context, thumbUrlList.get(index), R.drawable.default_attach_image, R.drawable.default_attach_image, vh3.ivThumb3);
                        } else {
                            vh3.ivThumb3.setVisibility(View.GONE);
                        }

                    } else {
                        vh3.ivThumb2.setVisibility(View.GONE);
                        vh3.ivThumb3.setVisibility(View.GONE);
                    }

                } else {
                    // No pictures hides all three slots, leaving only the title and counters.
                    vh3.ivThumb1.setVisibility(View.GONE);
                    vh3.ivThumb2.setVisibility(View.GONE);
                    vh3.ivThumb3.setVisibility(View.GONE);
                }
                vh3.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, nf.getCommentCount()));
                vh3.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, nf.getViewCount()));
                vh3.ivNewsfeedUp.setVisibility(nf.IsUp() ? View.VISIBLE : View.GONE);

                convertView.setOnClickListener(convertViewClickLis);
                break;
            }
            case TYPE_MUTIPLE_THUMBNAIL_2: {
                vh4.tvTitle.setText(nf.getTitle());
                // Same one-to-three slot filling as the other multi-image row, using the large
                // left image and two stacked squares.
                if (nf.getPics() != null && nf.getPics().size() > 0) {

                    int index = 0;

                    List<String> thumbUrlList = nf.getPics();
                    vh4.ivThumb1.setVisibility(View.VISIBLE);
                    LoadImageUtil.loadImage(context, thumbUrlList.get(index), R.drawable.default_attach_image, R.drawable.default_attach_image, vh4.ivThumb1);
                    index++;

                    if (index < thumbUrlList.size()) {
                        vh4.ivThumb2.setVisibility(View.VISIBLE);
                        LoadImageUtil.loadImage(context, thumbUrlList.get(index), R.drawable.default_attach_image, R.drawable.default_attach_image, vh4.ivThumb2);
                        index++;

                        if (index < thumbUrlList.size()) {
                            vh4.ivThumb3.setVisibility(View.VISIBLE);
                            LoadImageUtil.loadImage(context, thumbUrlList.get(index), R.drawable.default_attach_image, R.drawable.default_attach_image, vh4.ivThumb3);
                        } else {
                            vh4.ivThumb3.setVisibility(View.GONE);
                        }

                    } else {
                        vh4.ivThumb2.setVisibility(View.GONE);
                        vh4.ivThumb3.setVisibility(View.GONE);
                    }
                } else {
                    vh4.ivThumb1.setVisibility(View.GONE);
                    vh4.ivThumb2.setVisibility(View.GONE);
                    vh4.ivThumb3.setVisibility(View.GONE);
                }

                vh4.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, nf.getCommentCount()));
                vh4.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, nf.getViewCount()));
                vh4.ivNewsfeedUp.setVisibility(nf.IsUp() ? View.VISIBLE : View.GONE);
                convertView.setOnClickListener(convertViewClickLis);
                break;
            }
        }

        // Set on every bind, not only when the row is inflated, because the click listener reads
        // the current item from this tag.
        convertView.setTag(R.string.convertview_clicklistener_tag, nf);
        return convertView;
    }

    /**
     * Concatenates the detail page base, the item id, the current user's code and the tenant sign,
     * so the URL depends on who is signed in when it is built.
     */
    private String getNewsfeedPageUrl(long newsfeedId) {
        String newsfeedPageUrl = AppConfig.NEWSFEED_DETAIL_PAGE_URL + newsfeedId + "/userCode/" +
                App.getCurrentUser().getCode() + "/tenant/" + AppConfig.NEWSFEED_UNIQUE_SIGN;
        App.Logger.e("getNewsfeedPageUrl", newsfeedPageUrl);
        return newsfeedPageUrl;
    }

    /*模板0*/
    private class ViewHolder0 extends BaseViewHolder {
        /**
         * Its layout params are applied once, when the holder is created, giving the banner its
         * fixed image height plus the caption area.
         */
        FlyBanner fbHeaderline;
        /**
         * The headline list this row's banner was last set up with. It is compared by reference,
         * so a new list object triggers a rebuild, but the same list changed in place does not.
         */
        List<Newsfeed> boundList;

        public ViewHolder0(View convertView) {
            super(convertView);
            fbHeaderline = (FlyBanner) convertView.findViewById(R.id.fb_headerline);
            fbHeaderline.setLayoutParams(lpHeaderline);
        }
    }

    /*模板1*/
    private class ViewHolder1 extends BaseViewHolder {
        /**
         * ViewHolder1 backs the cover row; its image gets the shared cover size.
         */
        TextView tvTitle;
        ImageView ivCover;

        public ViewHolder1(View convertView) {
            super(convertView);
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            ivCover.setLayoutParams(lpCover);
        }
    }

    /*模板2*/
    private class ViewHolder2 extends BaseViewHolder {
        TextView tvTitle;
        TextView tvSummary;
        ImageView ivThumb;

        public ViewHolder2(View convertView) {
            super(convertView);
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
            ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
            // The thumbnail is a square of singleThumbImageSize, with a 33dp left margin.
            ivThumb.setLayoutParams(lpSingleThumbCommon);
        }
    }

    /*模板3*/
    private class ViewHolder3 extends BaseViewHolder {
        TextView tvTitle;
        ImageView ivThumb1, ivThumb2, ivThumb3;

        public ViewHolder3(View convertView) {
            super(convertView);
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            ivThumb1 = (ImageView) convertView.findViewById(R.id.iv_thumb_1);
            ivThumb1.setLayoutParams(lpMutipleThumbCommonStyle1);
            ivThumb2 = (ImageView) convertView.findViewById(R.id.iv_thumb_2);
            // Only the middle slot uses the params with side margins; the outer two share the
            // plain ones.
            ivThumb2.setLayoutParams(lpMutipleThumbCenterStyle1);
            ivThumb3 = (ImageView) convertView.findViewById(R.id.iv_thumb_3);
            ivThumb3.setLayoutParams(lpMutipleThumbCommonStyle1);
        }
    }

    /*模板4*/
    private class ViewHolder4 extends BaseViewHolder {
        TextView tvTitle;
        ImageView ivThumb1, ivThumb2, ivThumb3;

        public ViewHolder4(View convertView) {
            super(convertView);
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            ivThumb1 = (ImageView) convertView.findViewById(R.id.iv_thumb_1);
            // The large left image with slots 2 and 3 stacked beside it; the bottom square's top
            // margin sets the gap between them.
            ivThumb1.setLayoutParams(lpMutipleThumbStyle2Left);
            ivThumb2 = (ImageView) convertView.findViewById(R.id.iv_thumb_2);
            ivThumb2.setLayoutParams(lpMutipleThumbStyle2RightTop);
            ivThumb3 = (ImageView) convertView.findViewById(R.id.iv_thumb_3);
            ivThumb3.setLayoutParams(lpMutipleThumbStyle2RightBottom);
        }
    }

    /**
     * Holds the counters and the up marker that every row type shows. Its constructor registers
     * the holder on the row as a tag, so subclasses get recycling without extra code.
     */
    private class BaseViewHolder {
        protected TextView tvCommentCount;
        protected TextView tvViewCount;
        protected ImageView ivNewsfeedUp;

        public BaseViewHolder(View convertView) {
            tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            tvViewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
            ivNewsfeedUp = (ImageView) convertView.findViewById(R.id.iv_newsfeed_up);
            convertView.setTag(R.string.convertview_viewholder_tag, this);
        }
    }

    /**
     * This flag belongs to the adapter, not to the row. The banner is set up again whenever the
     * row is bound to a different headline list, including on a newly inflated row; rebinding the
     * same list leaves the banner and its counters as they were.
     */
    boolean headelineHasInit = false;

    /**
     * Builds one banner entry per headline from its first picture and title, with the Newsfeed
     * attached. It then installs the page adapter, the page listener and the first headline's
     * counters, and records the list on the holder.
     */
    private void setupHeaderlineView(FlyBanner fb, final List<Newsfeed> headerlineList, final ViewHolder0 vh) {
        if (!headelineHasInit || vh.boundList != headerlineList) {
            List<BaseFlyBannerAdaper.ImageInfo> infoList = new ArrayList<BaseFlyBannerAdaper.ImageInfo>();
            for (int index = 0; index < headerlineList.size(); index++) {
                Newsfeed headerline = headerlineList.get(index);
                infoList.add(new BaseFlyBannerAdaper.ImageInfo(headerline.getPics().get(0), headerline.getTitle(), headerline));
            }
            // The banner is only set up when there are headlines.
            if (infoList != null && infoList.size() != 0) {
                // Each page click opens the detail page built from the id; unlike row clicks, a
                // headline's own link is not used here.
                fb.setup(new BaseFlyBannerAdaper(context, infoList) {
                    // One params instance per banner adapter, shared by all its pages: full width
                    // at the headline image height.
                    private LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(-1, headerLineImageHeight);
                    @Override
                    protected void onItemClick(int position) {
                        Newsfeed nf = headerlineList.get(position);
                        Intent intent = new Intent(context, WebNewsfeedActivity.class);
                        intent.putExtra("url", getNewsfeedPageUrl(nf.getId()));
                        intent.putExtra("newsfeed_id", nf.getId());
                        intent.putExtra("title", nf.getTitle());
                        intent.putExtra("newsfeed", nf);
                        context.startActivity(intent);
                    }

                    @Override
                    protected View genItemView(int position) {
                        ImageInfo info = imageInfoList.get(position);
                        View item = View.inflate(context, R.layout.newsfeed_header_line_item_view, null);
                        ImageView iv = (ImageView) item.findViewById(R.id.iv_hederline);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iv.setLayoutParams(imageLp);

                        Object image = info.getImage();

                        if (image instanceof String) {
                            LoadImageUtil.loadImage(Config.getInstance().getContext(),
                                    (String) image,
                                    R.drawable.default_attach_image,
                                    R.drawable.default_attach_image,
                                    iv, false, true);
                        } else if (image instanceof Integer) {
                            LoadImageUtil.loadImage(Config.getInstance().getContext(),
                                    LoadImageUtil.PREFIX_DRAWABLE + image.toString(),
                                    R.drawable.default_attach_image,
                                    R.drawable.default_attach_image,
                                    iv, false, true);
                        }
                        TextView tv = (TextView) item.findViewById(R.id.tv_title);
                        tv.setText(info.getTitle());
                        return item;
                    }


                });
            }

            // Keeps the counters and up marker below the banner matched to the headline on the
            // page now shown.
            fb.setOnPageSelectedListener(new FlyBanner.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int position) {
                    // An empty list leaves the banner showing the previous list's pages.
                    if (position >= headerlineList.size()) {
                        return;
                    }
                    Newsfeed nf = headerlineList.get(position);
                    vh.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count,
                            nf.getCommentCount()));
                    vh.tvViewCount.setText(context.getString(R.string.newsfeed_view_count,
                            nf.getViewCount()));
                    vh.ivNewsfeedUp.setVisibility(nf.IsUp() ? View.VISIBLE : View.GONE);
                }
            });

            // Fills the counters from the first headline right away, so the row shows them before
            // any page change.
            if (!headerlineList.isEmpty()) {
                Newsfeed nf = headerlineList.get(0);
                vh.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, nf.getCommentCount()));
                vh.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, nf.getViewCount()));
                vh.ivNewsfeedUp.setVisibility(nf.IsUp() ? View.VISIBLE : View.GONE);
            }
            // Both values are written only after setup, so a later bind with the same list skips
            // the whole block.
            headelineHasInit = true;
            vh.boundList = headerlineList;
        }
    }
}

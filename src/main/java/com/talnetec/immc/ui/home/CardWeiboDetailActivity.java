/*
 * Shows one card post passed in the launching Intent under the "weibo" extra: the title, formatted
 * time and rich content from its CardWeibo, followed by a horizontal strip of picture thumbnails
 * and a list of attachment file rows. onCreate builds the views only when the extra is present, so
 * without it the layout stays unfilled. Tapping a thumbnail opens ImageBrowserActivity at that
 * picture with the full picture list. Tapping a file row hands that file to
 * CommonOperation.openAttachFile.
 */
package com.talnetec.immc.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.CardWeibo;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;
import com.talnetec.immc.widget.BetterHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class CardWeiboDetailActivity extends BaseHeaderActivity {
	private Weibo weibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_weibo_detail);

		setHeaderCenterTextRes(R.string.my_detail);

		// The extra must be a Weibo, or the cast throws.
		weibo = (Weibo) getIntent().getSerializableExtra("weibo");
		if (weibo != null) {
			initViews();
		}
	}

	private void initViews() {
		// cw is dereferenced straight away, so the post must carry a card.
		CardWeibo cw = weibo.getCardWeibo();

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);

		tvTitle.setText(cw.getTitle());
		tvTime.setText(DatetimeUtil.toTimeString(cw.getTime()));
		WeiboContentUtil.setMessageContent(this, cw.getContent(), tvContent);

        BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) findViewById(R.id.hs_images);
        // The picture strip is hidden when there are no pictures; the picture list itself must be
        // non-null for the size check.
        if (weibo.getAttachPics().size() > 0) {
            hsPics.setVisibility(View.VISIBLE);
            setAttachPicView(hsPics, weibo.getAttachPics());
        } else {
            hsPics.setVisibility(View.GONE);
        }

		LinearLayout llAttachFileCotainer = (LinearLayout) findViewById(R.id.ll_attach_file_container);
		// The file section follows the same rule: shown only when the post has at least one file.
		if (weibo.getAttacheFiles().size() > 0) {
			llAttachFileCotainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileCotainer, weibo.getAttacheFiles());
		} else {
			llAttachFileCotainer.setVisibility(View.GONE);
		}
	}

    /**
     * Each thumbnail is a square of ATTACH_PIC_MAX_SIZE. The first has no margin and each later
     * one has a 10 px left margin, so three pictures give gaps of 0, 10 and 10 px. removeAllViews
     * clears earlier thumbnails first, so repeated calls do not stack them.
     */
    private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        llImageContainer.removeAllViews();
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);

        imageLp.setMargins(10, 0, 0, 0);

        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        firstImageLp.setMargins(0, 0, 0, 0);

        for (int i = 0; i < pics.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setFocusable(false);
            // The position is stored in the view's tag under a resource key, so the shared
            // listener code reads the index of the view that was actually tapped.
            imageView.setTag(R.integer.global_image_tag_one, i);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(CardWeiboDetailActivity.this, ImageBrowserActivity.class);
                    // "index" and "pics" are the extras ImageBrowserActivity reads: the starting
                    // position and the whole list.
                    i.putExtra("index", (Integer)v.getTag(R.integer.global_image_tag_one));
                    i.putExtra("pics", pics);
                    ActivityUtil.startActivity(CardWeiboDetailActivity.this, i);
                }
            });


            // The placeholder shows until the loader replaces it; the same drawable is passed as
            // both loading and error image.
            imageView.setImageResource(R.drawable.default_attach_image);

            if (i == 0) {
                llImageContainer.addView(imageView, firstImageLp);
            }
            else {
                llImageContainer.addView(imageView, imageLp);
            }

            // Only the small thumbnail URL is loaded here; the browser receives the full AttachPic
            // objects.
            LoadImageUtil.loadImage(this, pics.get(i).getThumbUrl(), R.drawable.default_attach_image,
                    R.drawable.default_attach_image, imageView);
        }
    }

	/**
	 * Appends rows without clearing the container first. The 2 dp top and bottom padding is
	 * converted to pixels, e.g. 4 px at density 2.
	 */
	private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> fileList) {
		int topPaddingSize = DensityUtil.dip2px(this, 2);
		// attachFile is final per iteration, so each row's listener opens its own file.
		for (final AttachFile attachFile : fileList) {
			TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.item_attach_file, null);
			tvAttachFileItem.setPadding(0, topPaddingSize, 0, topPaddingSize);
			tvAttachFileItem.setText(attachFile.getName());
			tvAttachFileItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperation.openAttachFile(CardWeiboDetailActivity.this, attachFile);
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}
}

/*
 * Shows a banner of headlines at the top of the home screen, sized to a third of the screen width.
 * setup fetches headlines from the server in the background and replaces the local headline cache
 * with them. It then builds the banner once the task ends, whether or not the fetch succeeded.
 * Tapping a banner item opens its link in WebActivity.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import cn.ixvaren.android.view.banner.FlyBanner;
import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;
import cn.ixvaren.android.view.banner.adapter.impl.FlyBannerAdapter;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.HeadlineDao;
import com.talnetec.immc.model.Headline;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.util.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeHeadlineHelper {

	private FlyBanner fbHeaderLine;
	private Context context;

	private List<Headline> newsList = new ArrayList<Headline>();
	
	public HomeHeadlineHelper(BaseFragment fragment){
		this.context = fragment.getActivity();
		fbHeaderLine = (FlyBanner) fragment.findViewById(R.id.fb_headerline);
		// For a screen 1080 pixels wide, the banner is 360 pixels tall.
		int height = App.getScreenWidth() / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		fbHeaderLine.setLayoutParams(params);
		fbHeaderLine.setFocusable(true);
		fbHeaderLine.setFocusableInTouchMode(true);
		fbHeaderLine.requestFocus();

	}
	
	/**
	 * 显示头条
	 */
	public void setup(){

		new BizDataAsyncTask<Void>() {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				HeadlineDao headlineDao = HeadlineDao.getInstance();
				// The cached list is read first, so if the server call on the next line throws,
				// newsList keeps the cached headlines and the banner can still show them.
				newsList = headlineDao.getHeadlineList();
				newsList = UserBiz.getHeadlineInHome(0);

				// The cache is cleared only after a successful fetch, then refilled with the new
				// list.
				headlineDao.clear();
				headlineDao.addHeadlineList(newsList);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {

			}

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs in onPostExecute rather than onExecuteSucceeded, so the banner is built on
                // both success and failure.
                setupHeaderlineView();
            }
        }.execute();
	}

	private void setupHeaderlineView() {
		List<BaseFlyBannerAdaper.ImageInfo> infoList = new ArrayList<BaseFlyBannerAdaper.ImageInfo>();
		for (int i = 0; i < newsList.size(); i++) {
			Headline headerline = newsList.get(i);
			infoList.add(new BaseFlyBannerAdaper.ImageInfo(headerline.getImageUrl(), headerline
					.getTitle(), headerline));
		}
		// With no headlines, the banner is left without an adapter.
		if (infoList != null && infoList.size() != 0)
			fbHeaderLine.setup(new FlyBannerAdapter(context, infoList, R.drawable.default_attach_image) {
				@Override
				protected void onItemClick(int position) {
					// Banner positions match newsList indexes because infoList was built from
					// newsList in the same order.
					Headline news = newsList.get(position);
					Intent i = new Intent(context,
							WebActivity.class);
					i.putExtra("url", news.getUrl());
					i.putExtra("title", news.getTitle());
					context.startActivity(i);
				}
			});
	}
	
}

/*
 * Lets the user choose which apps appear as home shortcuts, then saves the choice. loadData reads
 * the added apps and then the not-added apps in a background task, and groups them by category
 * into categoryList and appMap. Only after that, back on the UI thread, does setAppView build one
 * category header and one grid per category. Every grid's adapter works on the same ZyApp objects
 * held in appList, so toggling a mark flips isSelected on those shared objects. The OK button
 * turns those flags into addedToHome, rewrites the stored apps and posts OnAddAppShortcutOkEvent
 * with the selected apps before closing.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.local.data.ZyAppDao;
import com.talnetec.immc.model.ZyApp;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.event.OnAddAppShortcutOkEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ShortcutAddAppActivity extends BaseHeaderActivity {
    /**
     * Holds every app, with added ones first; the background load fills it, and the OK handler
     * later scans it.
     */
    private List<ZyApp> appList = new ArrayList<>();
    private List<ZyApp.AppCategory> categoryList;
    /**
     * Maps each category to its apps, kept in appList order; its keys are the entries of
     * categoryList.
     */
    private Map<ZyApp.AppCategory, List<ZyApp>> appMap = new HashMap<>();
    private ZyAppDao zyAppDao = ZyAppDao.getInstance();
    private LinearLayout llContainer;
    private LinearLayout.LayoutParams appContianerLp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_add_app);
        setHeaderCenterTextRes(R.string.shortcut_add);
        setHeaderRightTextRes(R.string.ok);
        init();
    }

    private void init() {
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        // Shared by every grid container, so each one spans the full width and grows with its
        // rows.
        appContianerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadData();
    }

    /**
     * Must run only after loadData has filled categoryList and appMap, which is why onPostExecute
     * calls it.
     */
    private void setAppView() {
        for (ZyApp.AppCategory category : categoryList) {
            // 类别
            llContainer.addView(genCategoryItem(category));

            List<ZyApp> list = appMap.get(category);
            // 应用
            llContainer.addView(genContentItem(list), appContianerLp);
        }
    }

    /**
     * 创建一个应用分类
     */
    private View genCategoryItem(ZyApp.AppCategory category) {
        View item = View.inflate(this, R.layout.item_shortcut_add_app_category, null);
        TextView tv = (TextView) item.findViewById(R.id.tv_category_name);
        tv.setText(category.getName());
        return item;
    }

    /**
     * 创建一个放应用列表的容器
     */
    private View genContentItem(List<ZyApp> list) {
        View content = View.inflate(this, R.layout.item_shortcut_add_app_content, null);
        GridView gv = (GridView) content.findViewById(R.id.gv_app);
        gv.setAdapter(new AppAdapter(this, list));
        return content;
    }

    private void loadData() {
        new EasyLocalTask<Void, Void>() {
            @Override
            protected void onPreExecute() {
                getSimpleLoadingView().show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Added apps go in first, so within each category they come before the not-added
                // ones.
                appList.addAll(zyAppDao.getAddedApps());
                appList.addAll(zyAppDao.getUnAddedApps());

                // 应用分类
                HashSet<ZyApp.AppCategory> categorySet = new HashSet<>();
                for (ZyApp zyApp : appList) {
                    categorySet.add(zyApp.getCategory());
                }

                Object[] categoryArray = categorySet.toArray();
                List<Object> asList = Arrays.asList(categoryArray);

                // The distinct categories are copied into a list so they can be sorted, because
                // the set has no fixed order.
                categoryList = new ArrayList<>();
                for (Object object : asList) {
                    ZyApp.AppCategory appCategory = (ZyApp.AppCategory) object;
                    categoryList.add(appCategory);
                }

                // Sorting by the categories' natural order fixes the order of the sections on
                // screen.
                Collections.sort(categoryList);

                // Example: apps A in category X, B in Y and C in X give categoryList [X, Y] when X
                // sorts first, and appMap maps X to [A, C] and Y to [B]. Every app is checked
                // against every category, so the work grows with apps times categories.
                for (ZyApp.AppCategory category : categoryList) {
                    List<ZyApp> list = new ArrayList<>();
                    for (ZyApp zyApp : appList) {
                        if (zyApp.getCategory().equals(category)) {
                            list.add(zyApp);
                        }
                    }
                    appMap.put(category, list);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The loading view is hidden before the sections are built from the filled data.
                getSimpleLoadingView().hide();
                setAppView();
            }
        }.execute();
    }

    @Override
    protected void onClickHeaderRight() {
        final ArrayList<ZyApp> selectedAppList = new ArrayList<>();
        final ArrayList<ZyApp> unSelectedAppList = new ArrayList<>();

        // Every app lands in exactly one of the two lists, and its addedToHome flag is overwritten
        // from its current selection.
        for (ZyApp zyApp : appList) {
            if (zyApp.isSelected()) {
                zyApp.setAddedToHome(true);
                selectedAppList.add(zyApp);
            } else {
                zyApp.setAddedToHome(false);
                unSelectedAppList.add(zyApp);
            }
        }

        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Clearing first means the stored apps afterwards are exactly the two lists
                // written below; selected apps are written before unselected ones.
                zyAppDao.clear();
                zyAppDao.insertOrUpdateApps(selectedAppList);
                zyAppDao.insertOrUpdateApps(unSelectedAppList);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The event is posted only after the writes finish, so receivers that read the DAO
                // see the new state; it carries only the selected apps.
                EventBus.getDefault().post(new OnAddAppShortcutOkEvent(selectedAppList));
                finish();
            }
        }.execute();
    }

    private class AppAdapter extends BaseAdapter {
        private Context context;
        private List<ZyApp> apps;
        private AbsListView.LayoutParams lp;

        public AppAdapter(Context context, List<ZyApp> apps) {
            this.context = context;
            this.apps = apps;

            // Each cell is a square one third of the screen width; for example, a width of 1080
            // pixels gives 360 by 360.
            int size = App.getScreenWidth() / 3;
            lp = new AbsListView.LayoutParams(size, size);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_shortcut_add_app_app_item, null);
                vh.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
                vh.ivAppLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
                vh.ivMark = (ImageView) convertView.findViewById(R.id.iv_mark);
                convertView.setLayoutParams(lp);
                // The holder is stored under a key so the same view can also carry its app under a
                // separate key below.
                convertView.setTag(R.string.convertview_viewholder_tag, vh);
            } else {
                vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
            }

            // Positions 1, 4, 7 and so on, the second item of each run of three, get the centre
            // background; the else branch resets recycled views that had it.
            if (position % 3 == 1) {
                convertView.setBackgroundResource(R.drawable.shortcut_add_app_center_item_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.white_image);
            }

            ZyApp app = apps.get(position);
            // Locked apps hide the mark with INVISIBLE, which keeps its space, so they cannot be
            // toggled; the selected state drives the mark's drawable.
            vh.ivMark.setVisibility(app.isLocked() ? View.INVISIBLE : View.VISIBLE);
            vh.ivMark.setSelected(app.isSelected());
            LoadImageUtil.loadImage(context,
                    app.getLargeIconUrl(),
                    R.drawable.default_app_logo,
                    R.drawable.default_app_logo,
                    vh.ivAppLogo);
            vh.tvAppName.setText(app.getAppName());
            // Tags are rewritten on every bind because a recycled view may now show a different
            // app; the two shared listeners read the app back from these tags.
            vh.ivMark.setTag(R.string.convertview_clicklistener_tag, app);
            vh.ivMark.setOnClickListener(onItemMarkClick);
            convertView.setTag(R.string.convertview_clicklistener_tag, app);
            convertView.setOnClickListener(onItemClick);

            return convertView;
        }

        private class ViewHolder {
            TextView tvAppName;
            ImageView ivAppLogo;
            ImageView ivMark;
        }

        private View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZyApp app = (ZyApp) v.getTag(R.string.convertview_clicklistener_tag);
                // Tapping the cell itself hands the app to its own click handler rather than
                // changing the selection.
                app.onClickApp(ShortcutAddAppActivity.this);
            }
        };

        private View.OnClickListener onItemMarkClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZyApp app = (ZyApp) v.getTag(R.string.convertview_clicklistener_tag);
                // Flips the selection on the shared ZyApp object and redraws this grid so the mark
                // matches; nothing is saved until OK.
                app.setSelected(!app.isSelected());
                notifyDataSetChanged();
            }
        };
    }
}

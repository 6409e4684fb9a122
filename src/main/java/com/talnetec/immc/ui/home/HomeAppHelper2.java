/*
 * Drives the home screen's app area: a main grid of the apps the user has put on the home screen,
 * and below it one section per category listing every known app. setup reads the local app cache
 * on a background task. With no cache it loads the full list from the server; otherwise it shows
 * the cached apps at once and then syncs with the server without a loading prompt. homeAppList
 * backs the main grid, and homeAllAppList feeds buildAppData, which groups it into appMap and
 * rebuilds the category sections. Removing an app from the grid clears its home flag in the cache
 * first and only then drops it from the list.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.AppBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.event.OnPostUpdateAppListEvent;
import com.talnetec.immc.local.data.ZyAppDao;
import com.talnetec.immc.model.ZyApp;
import com.talnetec.immc.ui.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeAppHelper2 {

    /**
     * Maps each category to its apps. It is rebuilt from homeAllAppList on every buildAppData call
     * and read by genItem when the section views are made.
     */
    private Map<ZyApp.AppCategory, List<ZyApp>> appMap = new HashMap<>();

    private Context context;
    private ZyAppDao zyAppDao;
    private LinearLayout llAppContainer;

    private TextView tvPromptApp;
    private GridView gvApp;

    private HomeAppAdapter adapter;

    /**
     * The list the main grid's adapter is built on, null until a load path assigns it.
     * onAddAppShortcurOk, the silent sync and the delete listener change this same instance.
     * retrieveHomeApps and retrieveAllApps assign a new list and then make a new adapter around
     * it.
     */
    private ArrayList<ZyApp> homeAppList;

    /**
     * Every app known to the client, from the cache or the server; buildAppData is the only
     * reader.
     */
    private ArrayList<ZyApp> homeAllAppList;

    private boolean begingShowLocked;

    public HomeAppHelper2(BaseFragment fragment) {
        this.zyAppDao = ZyAppDao.getInstance();
        initView(fragment);

    }


    /**
     * Runs once, from the constructor, and looks up all three views through the fragment.
     */
    private void initView(BaseFragment fragment) {
        context = fragment.getActivity();
        gvApp = (GridView) fragment.findViewById(R.id.gv_app);
        llAppContainer = (LinearLayout) fragment.findViewById(R.id.ll_app_container);
        tvPromptApp = (TextView) fragment.findViewById(R.id.tv_prompt_app);
        // The prompt doubles as a retry button: after a failed load it shows the reload text, and
        // a tap starts the full network load again.
        tvPromptApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrieveAllApps();
            }
        });
        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the list size are apps; a position equal to the size, one past
                // the last app, opens the add screen. With 5 apps, positions 0 to 4 open apps and
                // position 5 opens ShortcutAddAppActivity.
                if (position < homeAppList.size()) {
                    ZyApp app = homeAppList.get(position);
                    app.onClickApp(context);
                } else if (position == homeAppList.size()) {
                    Intent i = new Intent(context, ShortcutAddAppActivity.class);
                    context.startActivity(i);
                }
            }
        });
    }

    public void setup() {
        retrieveHomeApps();
    }

    public void onAddAppShortcurOk(List<ZyApp> addedApps) {
        // Replaces the grid's contents in place and redraws; homeAppList and adapter must already
        // have been set by a load path.
        homeAppList.clear();
        homeAppList.addAll(addedApps);
        adapter.notifyDataSetChanged();
    }

    public void onUpdateWeiboNativeAppNewMsgCount() {
        // The adapter test comes first, so homeAppList is not read before a load path has set
        // both; the match uses ZyApp equality with the value from getWeiboNativeAppInstance.
        if (adapter != null && homeAppList.contains(ZyApp.getWeiboNativeAppInstance())) {//如果首页显示有微博原生应用
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 恢复所有应用为不可编辑状态
     */
    private void clearAppDataEditableStatus() {
        for (ZyApp app : homeAppList) {
            app.setEditable(false);
        }
    }

    /**
     * 恢复所有应用不可显示锁状态
     */
    private void clearAppDataShowLockedStatus() {
        for (ZyApp app : homeAppList) {
            app.setNeedShowLockedIcon(false);
        }
    }

    /**
     * 首次显示首页应用时，从本地获取应用列表
     */
    private void retrieveHomeApps() {
        new EasyLocalTask<Void, List<ZyApp>>() {
            @Override
            protected List<ZyApp> doInBackground(Void... params) {
                List<ZyApp> result = null;
                // A count of zero leaves result null, which onPostExecute takes as the signal to
                // load from the network.
                if (zyAppDao.getAppCount() > 0) { //如果本地缓存已存在应用
                    // Set here, off the main thread, before onPostExecute calls buildAppData,
                    // which reads it.
                    homeAllAppList = (ArrayList<ZyApp>) zyAppDao.getAllApps();
                    result = zyAppDao.getAddedApps();
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<ZyApp> result) {
                super.onPostExecute(result);
                if (result == null) { //本地没有缓存，需从网络获取
                    retrieveAllApps();
                } else {    //本地有缓存，正常显示并静默同步
                    // buildAppData reads only homeAllAppList, so it can run before homeAppList is
                    // assigned.
                    buildAppData();
                    tvPromptApp.setVisibility(View.GONE);
                    homeAppList = (ArrayList<ZyApp>) result;
                    adapter = new HomeAppAdapter(context, homeAppList);

                    View.OnClickListener delLis = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag holds the adapter position. The app is resolved here once,
                            // and the later removal goes by app rather than by position.
                            final int index = (Integer) v.getTag(R.string.convertview_clicklistener_tag);
                            final ZyApp app = homeAppList.get(index);
                            new EasyLocalTask<Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    app.setAddedToHome(false);
                                    zyAppDao.insertOrUpdateOneApp(app);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // Removal happens only after the database write, so a
                                    // failed write cannot leave the grid out of step with the
                                    // cache.
                                    homeAppList.remove(app);
                                    adapter.notifyDataSetChanged();
                                    App.Logger.t(context, R.string.remove_compount_app_to_more);
                                }
                            }.execute();
                        }
                    };
                    adapter.setOnDeleteAppListener(delLis);
                    gvApp.setAdapter(adapter);
                    // Must come after homeAppList and adapter are set, because the sync copies
                    // homeAppList when started and redraws through adapter when done.
                    retrieveAllAppsSilently();
                }
            }
        }.execute();
    }

    /**
     * 从网络同步
     */
    private void retrieveAllApps() {
        // Used when there is no local cache and when the prompt is tapped; it replaces both lists
        // instead of merging with them.
        new BizDataAsyncTask<List<ZyApp>>() {
            @Override
            protected List<ZyApp> doExecute() throws ZYException,
                    BizFailure {
                // The sort uses ZyApp's natural order, and homeAllAppList is filled after sorting,
                // so the category sections list apps in that order.
                List<ZyApp> result = AppBiz.retrieveAllAppsV1();

                //对返回的所有应用进行一次排序
                Collections.sort(result);


                homeAllAppList = new ArrayList<>();
                homeAllAppList.addAll(result);


                //将首次加载时需添加到首页的应用加入首页列表
                homeAppList = new ArrayList<>();
                for (ZyApp zyApp : result) {
                    if (zyApp.isNeedAddToHomeOnFirstLoaded()) {
                        // The home flag is set before insertOrUpdateApps, so the cached records of
                        // these apps are stored as being on the home screen.
                        zyApp.setAddedToHome(true);
                        homeAppList.add(zyApp);
                    }
                }
                //更新应用缓存
                zyAppDao.insertOrUpdateApps(result);
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                tvPromptApp.setText(R.string.loading_app_list);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A false result is treated as a failed load: the prompt stays visible with the
                // reload text.
                if (!result) {
                    tvPromptApp.setText(R.string.load_app_list_failuer_click_reload);
                }
            }

            @Override
            protected void onExecuteSucceeded(List<ZyApp> result) {
                // On success a new adapter is made around the list built in doExecute and given to
                // the grid; the delete listener follows the same flow as in retrieveHomeApps.
                tvPromptApp.setVisibility(View.GONE);
                buildAppData();
                adapter = new HomeAppAdapter(context, homeAppList);
                View.OnClickListener delLis = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int index = (Integer) v.getTag(R.string.convertview_clicklistener_tag);
                        final ZyApp app = homeAppList.get(index);
                        new EasyLocalTask<Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                app.setAddedToHome(false);
                                zyAppDao.insertOrUpdateOneApp(app);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                homeAppList.remove(app);
                                adapter.notifyDataSetChanged();
                                App.Logger.t(context, R.string.remove_compount_app_to_more);
                            }
                        }.execute();
                    }
                };
                adapter.setOnDeleteAppListener(delLis);
                gvApp.setAdapter(adapter);

                //通知应用列表已更新
                EventBus.getDefault().post(new OnPostUpdateAppListEvent());
            }

        }.execute();
    }

    /**
     * 静默从网络同步所有应用并更新首页应用
     */
    private void retrieveAllAppsSilently() {


        final ArrayList<ZyApp> allApps = new ArrayList<>();
        // A copy of the grid list as it stands when the sync starts; doExecute edits only this
        // copy.
        final ArrayList<ZyApp> homeApps = new ArrayList<>(homeAppList);
        new BizDataAsyncTask<List<ZyApp>>(true) {
            @Override
            protected List<ZyApp> doExecute() throws ZYException, BizFailure {

                List<ZyApp> result = AppBiz.retrieveAllAppsV1();

                // These copies are built on the worker thread and moved into the shown lists on
                // the main thread in onExecuteSucceeded, which also redraws.
                allApps.addAll(result);

                /*
        		1、清空本地应用缓存
        		2、首页已有的应用用服务器返回的数据替换
        		3、锁定的应用及首次出现且需添加到首页的应用加入首页，其余应用写入缓存
        		4、服务器没有返回的应用从首页移除
                 */

                List<ZyApp> localAllAppList = zyAppDao.getAllApps();
                // The old cache is read before clear, so an app counts as first seen only when the
                // cache held no equal app before this sync.
                zyAppDao.clear();
                // Example: the grid holds [A, B], the cache holds A, B and E, and the server
                // returns [B, C locked, D new with the first-load flag, E]. The loop leaves
                // homeApps as [A, B, C, D] and writes E straight to the cache. The pass below
                // drops A and lifts C out, giving [C, B, D].
                for (ZyApp zyApp : result) {
                    // indexOf uses ZyApp equality, so the server's copy replaces the cached one at
                    // the same grid position.
                    int index = homeApps.indexOf(zyApp);
                    if (index != -1) { //如果首页已有本应用
                        zyApp.setAddedToHome(true);
                        homeApps.set(index, zyApp);
                    } else {
                        if (zyApp.isLocked()) {

                            zyApp.setAddedToHome(true);
                            homeApps.add(zyApp);//锁定的稍后统一放在最前面
                        } else {
                            if (localAllAppList.indexOf(zyApp) == -1 && zyApp.isNeedAddToHomeOnFirstLoaded()) {
                                zyApp.setAddedToHome(true);
                                homeApps.add(zyApp);
                            } else {
                                zyAppDao.insertOrUpdateOneApp(zyApp);
                            }
                        }
                    }
                }

        		/*
        		 * 1、去除服务器没有返回的应用
        		 * 2、将锁定的应用移到最前面
        		 */

                Iterator<ZyApp> it = homeApps.iterator();
                ArrayList<ZyApp> lockedApps = new ArrayList<>();
                while (it.hasNext()) {
                    ZyApp app = it.next();
                    if (!result.contains(app)) { //该应用已被删除
                        it.remove();

                    } else {
                        if (app.isLocked()) {
                            lockedApps.add(app);
                            it.remove();
                        }
                    }

                }

                // Locked apps are ordered among themselves by ZyApp's natural order and placed
                // ahead of the other home apps, which keep their order.
                Collections.sort(lockedApps);
                homeApps.addAll(0, lockedApps);


                // homeApps now holds only apps in result. Together with the writes in the loop,
                // this leaves every returned app cached exactly once.
                zyAppDao.insertOrUpdateApps(homeApps);


                // Returns null; onExecuteSucceeded reads the captured lists, not its argument.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onExecuteSucceeded(List<ZyApp> result) {

                // notifyDataSetChanged below relies on the adapter made in retrieveHomeApps before
                // this sync was started.
                homeAllAppList = allApps;
                homeAppList.clear();
                homeAppList.addAll(homeApps);
                buildAppData();
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new OnPostUpdateAppListEvent());
            }
        }.execute();
    }

    /**
     * Rewrites the cache rows of the home apps by deleting and then re-inserting every app in
     * homeAppList, on a background task.
     */
    private void updateCompoundAppCache() {
        new EasyLocalTask<Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                zyAppDao.deleteApps(homeAppList);
                zyAppDao.insertOrUpdateApps(homeAppList);
                return null;
            }
        }.execute();
    }

    /**
     * Groups homeAllAppList by category, sorts the categories by their natural order and replaces
     * every section view. Apps within a category keep their order in homeAllAppList.
     */
    private void buildAppData() {
        appMap.clear();
        for (ZyApp zyApp : homeAllAppList) {

            ZyApp.AppCategory category = zyApp.getCategory();
            if (appMap.containsKey(category)) {
                appMap.get(category).add(zyApp);
            } else {
                List<ZyApp> zyAppList = new ArrayList<>();
                zyAppList.add(zyApp);
                appMap.put(category, zyAppList);
            }

        }

        Set<ZyApp.AppCategory> keySet = appMap.keySet();

        Object[] array = keySet.toArray();
        List<Object> asList = Arrays.asList(array);
        // The key set is copied into a typed list because a Set cannot be sorted in place.
        List<ZyApp.AppCategory> categoryList = new ArrayList<>();

        for (Object object : asList) {
            ZyApp.AppCategory appCategory = (ZyApp.AppCategory) object;
            categoryList.add(appCategory);

        }

        Collections.sort(categoryList);

        // buildAppData runs on every load and sync, so the old sections are removed first; without
        // this, each run would add another copy of every section.
        llAppContainer.removeAllViews();
        setAllAppView(categoryList);


    }

    private void setAllAppView(final List<ZyApp.AppCategory> categoryList) {
        for (ZyApp.AppCategory appCategory : categoryList) {
            llAppContainer.addView(genItem(appCategory));
        }

    }


    /**
     * Each section gets its own grid and adapter over that category's list from appMap. Only
     * positions inside that list open an app, and no position opens the add screen.
     */
    private View genItem(ZyApp.AppCategory category) {
        View item = View.inflate(context, R.layout.item_home_app, null);
        TextView tvCategory = (TextView) item.findViewById(R.id.tv_category_name);
        tvCategory.setText(category.getName());
        GridView gvApp = (GridView) item.findViewById(R.id.gv_app);


        final List<ZyApp> appList = appMap.get(category);

        HomeAppAdapter1 adapter = new HomeAppAdapter1(context, appList);
        gvApp.setAdapter(adapter);
        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < appList.size()) {
                    ZyApp app = appList.get(position);
                    app.onClickApp(context);
                }
            }
        });

        return item;
    }
}

/*
 * Shows the apps chosen for the home screen as one titled grid per category. It first loads the
 * saved home apps from the local DAO in the background. If the store is empty, it fetches the full
 * list from the network, marks the apps flagged for first load as added, saves everything and
 * renders. Otherwise it shows the saved apps at once, then silently merges the server list into
 * them, rewrites the store and renders again. homeAppList is the shared source of truth, and
 * buildAppData redraws the whole container from it.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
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

public class HomeAppHelper1 {

    private TextView tvPromptApp;
    private LinearLayout llAppContainer;
    /**
     * Null until a retrieval assigns it, so callers that touch it must run after setup has
     * produced a list.
     */
    private ArrayList<ZyApp> homeAppList;
    private boolean begingShowLocked;
    /**
     * Category-to-apps grouping that buildAppData rebuilds on every call; genItem reads each
     * section's list from here.
     */
    private Map<ZyApp.AppCategory, List<ZyApp>> appMap = new HashMap<ZyApp.AppCategory, List<ZyApp>>();
    private Context context;
    private ZyAppDao zyAppDao = ZyAppDao.getInstance();

    /**
     * The fragment's layout must already hold both views. Clicking the prompt always triggers a
     * full network reload, which also serves as the retry after a failed load.
     */
    public HomeAppHelper1(BaseFragment fragment) {
        context = fragment.getActivity();
        llAppContainer = (LinearLayout) fragment.findViewById(R.id.ll_app_container);
        tvPromptApp = (TextView) fragment.findViewById(R.id.tv_prompt_app);
        tvPromptApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrieveAllApps();
            }
        });
    }

    public void setup() {
        retrieveHomeApps();
    }

    /**
     * Replaces the contents in place, keeping the same list object that the merge code later
     * clears and refills.
     */
    public void onAddAppShortcurOk(List<ZyApp> addedApps) {
        homeAppList.clear();
        homeAppList.addAll(addedApps);
        buildAppData();
    }

    /**
     * Redraws only when the home list contains an app equal to the native Weibo instance, so other
     * count changes cost no relayout.
     */
    public void onUpdateWeiboNativeAppNewMsgCount() {
        if (homeAppList != null && homeAppList.contains(ZyApp.getWeiboNativeAppInstance())) {
            buildAppData();
        }
    }

    private void setAppView(List<ZyApp.AppCategory> categoryList) {
        for (ZyApp.AppCategory category : categoryList) {
            View item = genItem(category);
            llAppContainer.addView(item);
        }
    }

    /**
     * Builds one section: a category title plus a grid backed by that category's list from appMap.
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
                // Clicks at positions beyond the list's end are ignored instead of indexing past
                // it.
                if (position < appList.size()) {
                    ZyApp app = appList.get(position);
                    app.onClickApp(context);
                }
            }
        });
        return item;
    }

    /**
     * Resets the editable flag on every home app.
     */
    private void clearAppDataEditableStatus() {
        for (ZyApp app : homeAppList) {
            app.setEditable(false);
        }
    }


    /**
     * Resets the locked-icon flag on every home app.
     */
    private void clearAppDataShowLockedStatus() {
        for (ZyApp app : homeAppList) {
            app.setNeedShowLockedIcon(false);
        }
    }

    /**
     * 获取添加到主页的App列表
     */
    private void retrieveHomeApps() {
        // The background step returns null when the store has no rows at all, which sends control
        // to the network path.
        new EasyLocalTask<Void, List<ZyApp>>() {
            @Override
            protected List<ZyApp> doInBackground(Void... params) {
                if (zyAppDao.getAppCount() > 0) {
                    List<ZyApp> addedApps = zyAppDao.getAddedApps();
                    return addedApps;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<ZyApp> result) {
                super.onPostExecute(result);
                if (result == null) {
                    retrieveAllApps();
                } else {
                    tvPromptApp.setVisibility(View.GONE);
                    // The cast requires the DAO's result to be an ArrayList, since this field is
                    // later cleared, refilled and indexed.
                    homeAppList = (ArrayList<ZyApp>) result;
                    buildAppData();

                    View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row position is read from the clicked view's tag stored under
                            // this key.
                            final int index = (Integer) v.getTag(R.string.convertview_clicklistener_tag);

                            new EasyLocalTask<Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // The stored flag is changed off the UI thread. Only
                                    // afterwards does onPostExecute remove the same index, so the
                                    // index still refers to the list as it was at click time.
                                    ZyApp app = homeAppList.get(index);
                                    app.setAddedToHome(false);
                                    zyAppDao.insertOrUpdateOneApp(app);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    homeAppList.remove(index);
                                    buildAppData();
                                    App.Logger.t(context, R.string.remove_compount_app_to_more);
                                }
                            }.execute();
                        }
                    };

                    // Runs only after the local list is on screen, so the server merge refreshes
                    // the display without a loading prompt.
                    retrieveAllAppsSilently();
                }
            }
        }.execute();
    }

    /**
     * 从网络获取所有App列表
     */
    private void retrieveAllApps() {
        new BizDataAsyncTask<List<ZyApp>>() {
            @Override
            protected List<ZyApp> doExecute() throws ZYException, BizFailure {
                // Assigns homeAppList on the background thread; the list is rendered only later,
                // in onExecuteSucceeded.
                List<ZyApp> result = AppBiz.retrieveAllAppsV1();

                homeAppList = new ArrayList<>();
                for (ZyApp zyApp : result) {
                    if (zyApp.isNeedAddToHomeOnFirstLoaded()) {
                        zyApp.setAddedToHome(true);
                        homeAppList.add(zyApp);
                    }
                }

                // Every app is saved, including those not put on home. The next setup therefore
                // finds a count above zero and takes the local path.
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
                // The failure text invites a click, and the constructor's listener answers it by
                // calling this method again.
                if (!result) {
                    tvPromptApp.setText(R.string.load_app_list_failuer_click_reload);
                }
            }

            @Override
            protected void onExecuteSucceeded(List<ZyApp> result) {
                tvPromptApp.setVisibility(View.GONE);
                buildAppData();

                View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int index = (Integer) v.getTag(R.string.convertview_clicklistener_tag);

                        new EasyLocalTask<Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                ZyApp app = homeAppList.get(index);
                                app.setAddedToHome(false);
                                zyAppDao.insertOrUpdateOneApp(app);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                homeAppList.remove(index);
                                buildAppData();
                                App.Logger.t(context, R.string.remove_compount_app_to_more);
                            }
                        }.execute();
                    }
                };

                EventBus.getDefault().post(new OnPostUpdateAppListEvent());
            }
        }.execute();
    }

    /**
     * 从网络静默获取所有App列表, 并与本地主页App列表合并
     */
    private void retrieveAllAppsSilently() {
        // Merges into a copy, so the displayed list stays unchanged until the merge succeeds.
        final ArrayList<ZyApp> mergedAppList = new ArrayList<>(homeAppList);
        new BizDataAsyncTask<List<ZyApp>>(true) {
            @Override
            protected List<ZyApp> doExecute() throws ZYException, BizFailure {
                List<ZyApp> result = AppBiz.retrieveAllAppsV1();
                List<ZyApp> localAllAppList = zyAppDao.getAllApps();

                // The store is wiped here and rebuilt below: single saves for known apps not on
                // home, then the bulk save of the merged home list.
                zyAppDao.clear();

                // Example: the server returns A, B, C and locked L; home holds A; the store held A
                // and B. A matches and is swapped for the server copy, marked added. L is locked
                // and forced onto home. B is known but not on home, so it is only saved. C is new
                // and gets added. The merged list becomes A, L, C.
                for (ZyApp zyApp : result) {
                    int index = mergedAppList.indexOf(zyApp);
                    if (index != -1) {
                        zyApp.setAddedToHome(true);
                        mergedAppList.set(index, zyApp);
                    } else {
                        if (zyApp.isLocked()) {
                            zyApp.setAddedToHome(true);
                            mergedAppList.add(zyApp);
                        } else {
                            index = localAllAppList.indexOf(zyApp);
                            if (index == -1) {
                                zyApp.setAddedToHome(true);
                                mergedAppList.add(zyApp);
                            } else {
                                zyAppDao.insertOrUpdateOneApp(zyApp);
                            }
                        }
                    }
                }

                // Second pass: drops home apps the server no longer returns and pulls locked apps
                // out. Continuing the example, lockedApps becomes [L] and merged becomes A, C.
                Iterator<ZyApp> it = mergedAppList.iterator();
                ArrayList<ZyApp> lockedApps = new ArrayList<>();

                while (it.hasNext()) {
                    ZyApp app = it.next();
                    int index = result.indexOf(app);
                    if (index == -1) {
                        it.remove();
                    } else {
                        if (app.isLocked()) {
                            lockedApps.add(app);
                            it.remove();
                        }
                    }
                }

                // Locked apps are sorted by ZyApp's natural order and placed before all others,
                // giving L, A, C in the example.
                Collections.sort(lockedApps);
                mergedAppList.addAll(0, lockedApps);

                // Saves the home list after the wiped rows were rebuilt. This also restores rows
                // for home apps that exist only in the merged home list.
                zyAppDao.insertOrUpdateApps(mergedAppList);

                // The result is unused; onExecuteSucceeded reads mergedAppList instead.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onExecuteSucceeded(List<ZyApp> result) {
                // Contents are swapped on the UI thread, keeping the list object that other
                // methods hold.
                homeAppList.clear();
                homeAppList.addAll(mergedAppList);
                buildAppData();
                EventBus.getDefault().post(new OnPostUpdateAppListEvent());
            }
        }.execute();
    }

    /**
     * Deletes the home apps' rows, then inserts them again from the current list.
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
     * Groups apps by category, keeping list order within each group, then sorts the categories and
     * redraws the container. Example: A(cat2), B(cat1), C(cat2) gives sections cat1:[B], then
     * cat2:[A, C].
     */
    private void buildAppData() {
        appMap.clear();

        for (ZyApp app : homeAppList) {
            ZyApp.AppCategory category = app.getCategory();
            if (appMap.containsKey(category)) {
                appMap.get(category).add(app);
            } else {
                List<ZyApp> list = new ArrayList<ZyApp>();
                list.add(app);
                appMap.put(category, list);
            }
        }

        Set<ZyApp.AppCategory> keySet = appMap.keySet();

        // The key set is copied into a list because Collections.sort needs a List, not a Set.
        Object[] array = keySet.toArray();
        List<Object> asList = Arrays.asList(array);

        List<ZyApp.AppCategory> categoryList = new ArrayList<>();

        for (Object object : asList) {
            ZyApp.AppCategory appCategory = (ZyApp.AppCategory) object;
            categoryList.add(appCategory);
        }

        Collections.sort(categoryList);
        // Old sections are removed first, so repeated calls replace the display instead of
        // appending.
        llAppContainer.removeAllViews();
        setAppView(categoryList);
    }


}

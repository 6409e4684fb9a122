/*
 * Drives the home screen's app grid: it loads the apps pinned to home from the ZyAppDao cache, or
 * from AppBiz when the cache is empty, and lets the user open, reorder, delete and reveal locked
 * apps. The constructor wires click, long-click and drag listeners on the DragGridView, and setup
 * starts the first load. Every listener and background task reads or replaces the shared
 * homeAppList, whose items the adapter shows. A click at index homeAppList.size() is handled as
 * the add-app cell. Loading from cache is followed by a silent network refresh that merges server
 * data, and reorders and deletions are written back to the DAO on background tasks.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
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
import com.talnetec.immc.widget.DragGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 首页内的应用部分
 */
public class HomeAppHelper {
    /**
     * The hosting fragment's activity, used to build the adapter, start activities, open apps and
     * show toasts.
     */
    private Context context;

    private DragGridView gvApp;
    /**
     * Also acts as a retry button: its click listener restarts the network load after a failure.
     */
    private TextView tvPromptApp;// 如“点击重新加载”等等
    private HomeAppAdapter adapter;

    /**
     * Shared local store for all apps; every DAO call in this class runs inside a background task.
     */
    private ZyAppDao zyAppDao = ZyAppDao.getInstance();

    /**
     * 已经加入到首页的应用列表（包括复合应用和单个应用）
     */
    private ArrayList<ZyApp> homeAppList;

    public HomeAppHelper(final BaseFragment f) {
        this.context = f.getActivity();

        gvApp = (DragGridView) f.findViewById(R.id.gv_app);
        tvPromptApp = (TextView) f.findViewById(R.id.tv_prompt_app);

        tvPromptApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrieveAllApps();
            }
        });

        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gvApp.startDrag();
            }
        });

        gvApp.setOnChangeListener(new DragGridView.OnChanageListener() {

            @Override
            public void onChange(int from, int to) {
                // Positions at or past the list size belong to the add-app cell, so drags
                // involving it are ignored.
                if (to >= homeAppList.size() || from >= homeAppList.size())
                    return;

                ZyApp temp = homeAppList.get(from);

                // Moves one item by adjacent swaps. For example, with from=1, to=3 and [A,B,C,D],
                // swapping 1↔2 gives [A,C,B,D] and swapping 2↔3 gives [A,C,D,B], so B ends at
                // index 3 and the items between shift left by one.
                if (from < to) {
                    for (int i = from; i < to; i++)
                        Collections.swap(homeAppList, i, i + 1);
                } else if (from > to) {
                    for (int i = from; i > to; i--)
                        Collections.swap(homeAppList, i, i - 1);
                }

                homeAppList.set(to, temp);
                adapter.notifyDataSetChanged();
            }

            // A drop at the starting position leaves edit mode on so the user can still delete. A
            // real move clears the edit flags, leaves edit mode and persists the new order.
            public void onDrop(int startDragPosition, int dropPosition) {
                if (startDragPosition == dropPosition) { // 位置未变，保持编辑模式
                    gvApp.setOnEditMode(true);
                } else {
                    clearAppDataEditableStatus();
                    adapter.notifyDataSetChanged();
                    gvApp.setOnEditMode(false);
                    updateCompoundAppCache(); // 缓存复合应用（更新排列顺序）
                }
            }
        });

        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks run in priority order, so one click first ends a drag, edit mode or lock
                // display before it can open an app.
                if (gvApp.isDrag()) {
                    gvApp.onStopDrag();
                } else if (gvApp.isOnEditMode()) {
                    clearAppDataEditableStatus();
                    adapter.notifyDataSetChanged();
                    gvApp.setOnEditMode(false);
                } else if (gvApp.isOnShowLockedMode()) {
                    // The flag is set by the long press that turned lock display on; the first
                    // click afterwards only clears it, and a later click hides the lock icons.
                    if (begingShowLocked) {
                        begingShowLocked = false;
                    } else {
                        clearAppDataShowLockedStatus();
                        adapter.notifyDataSetChanged();
                        gvApp.setOnShowLockedMode(false);
                    }
                } else if (position < homeAppList.size()) { // 点击应用
                    ZyApp app = homeAppList.get(position);
                    app.onClickApp(context);
                } else if (position == homeAppList.size()) { // 点击添加应用按钮
                    Intent i = new Intent(context, ShortcutAddAppActivity.class);
                    context.startActivity(i);
                }
            }
        });

        gvApp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores the add-app cell, ignores items not flagged editable while in edit mode,
                // and does nothing while lock icons are already showing.
                if (position < homeAppList.size() // 在最后一项“添加项”长按，没有反应
                        && (!gvApp.isOnEditMode() || homeAppList.get(position).isEditable()) // （在编辑模式下，不可删除应用，长按没反应）
                        && !gvApp.isOnShowLockedMode()) { // 正在显示锁动画不用再显示
                    ZyApp app = homeAppList.get(position);
                    // Locked apps cannot be dragged; a long press only flags the lock icon and
                    // switches the grid into lock display mode.
                    if (app.isLocked()) {
                        begingShowLocked = true;
                        app.setNeedShowLockedIcon(true);
                        adapter.notifyDataSetChanged();
                        gvApp.setOnShowLockedMode(true);
                    } else if (gvApp.isDragEnable() && gvApp.getStartDragItemView() != null) {
                        homeAppList.get(position).setEditable(true);
                        adapter.notifyDataSetChanged();
                        // The item is flagged editable and redrawn first; the drag then starts 100
                        // ms later.
                        gvApp.postDelayed(new Runnable() { // 短暂延迟后开始拖动
                            @Override
                            public void run() {
                                gvApp.startDrag();
                            }
                        }, 100);
                    }
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * True from a long press on a locked app until the next grid click, which then leaves the lock
     * icons visible.
     */
    private boolean begingShowLocked;

    /**
     * Entry point after construction. It reads the local cache first and falls back to the network
     * load only when nothing is cached.
     */
    public void setup() {
        retrieveHomeApps();
    }

    /**
     * Replaces the contents of the shared list in place rather than swapping the reference. It
     * needs an earlier load to have set homeAppList and adapter.
     */
    public void onAddAppShortcurOk(List<ZyApp> addedApps) {
        homeAppList.clear();
        homeAppList.addAll(addedApps);
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws only when the grid exists and the list holds an app equal to the Weibo native
     * instance; before the first load adapter is still null and nothing happens.
     */
    public void onUpdateWeiboNativeAppNewMsgCount() {
        if (adapter != null
                && homeAppList.contains(ZyApp.getWeiboNativeAppInstance()))
            adapter.notifyDataSetChanged();
    }

    /**
     * Edit flags live on the app objects, so each one must be reset and the adapter notified for
     * delete marks to disappear.
     */
    private void clearAppDataEditableStatus() {
        for (ZyApp app : homeAppList)
            app.setEditable(false);
    }

    private void clearAppDataShowLockedStatus() {
        for (ZyApp app : homeAppList)
            app.setNeedShowLockedIcon(false);
    }

    private void retrieveHomeApps() {
        new EasyLocalTask<Void, List<ZyApp>>() {

            @Override
            protected List<ZyApp> doInBackground(Void... params) {
                // Null signals an empty cache, which onPostExecute turns into a network load.
                // Otherwise only the apps marked as added to home are returned.
                return zyAppDao.getAppCount() > 0
                        ? zyAppDao.getAddedApps() : null;
            }

            @Override
            protected void onPostExecute(List<ZyApp> result) {
                super.onPostExecute(result);

                if (result == null) {
                    retrieveAllApps();
                } else {
                    tvPromptApp.setVisibility(View.GONE);
                    // The cast requires getAddedApps to return an ArrayList.
                    homeAppList = (ArrayList<ZyApp>) result;
                    adapter = new HomeAppAdapter(context, homeAppList);

                    // 删除app
                    View.OnClickListener delLis = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The adapter stores each item's position in this tag, so the index is
                            // read at click time.
                            final int index = (int) v
                                    .getTag(R.string.convertview_clicklistener_tag);
                            // The app object is captured here so that the later remove works by
                            // equality even if positions shift meanwhile.
                            final ZyApp app = homeAppList.get(index);
                            new EasyLocalTask<Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    // The change is saved first, and the app is removed from the
                                    // list only afterwards, on the UI thread.
                                    app.setAddedToHome(false);
                                    zyAppDao.insertOrUpdateOneApp(app);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // Removal happens on the UI thread, after the DAO write,
                                    // together with leaving edit mode and a toast.
                                    gvApp.setOnEditMode(false);
                                    homeAppList.remove(app);
                                    adapter.notifyDataSetChanged();
                                    App.Logger.t(context,
                                            R.string.remove_compount_app_to_more);
                                }

                            }.execute();
                        }
                    };
                    adapter.setOnDeleteAppListener(delLis);
                    gvApp.setAdapter(adapter);
                    // Drag stays off until this refresh finishes, so cached apps cannot be
                    // reordered while server data may still replace them.
                    retrieveAllAppsSilently();
                }
            }
        }.execute();
    }

    private void retrieveAllApps() {
        new BizDataAsyncTask<List<ZyApp>>() {

            @Override
            protected List<ZyApp> doExecute() throws ZYException, BizFailure {
                // Runs off the UI thread. It rebuilds homeAppList from the server apps flagged for
                // first-load placement and marks those as added before caching the whole result.
                List<ZyApp> result = AppBiz.retrieveAllAppsV1();
                homeAppList = new ArrayList<>();
                for (ZyApp zyApp : result) {
                    if (zyApp.isNeedAddToHomeOnFirstLoaded()) {
                        zyApp.setAddedToHome(true);
                        homeAppList.add(zyApp);
                    }
                }
                // Every server app is cached, so later launches take the cached path in
                // retrieveHomeApps.
                zyAppDao.insertOrUpdateApps(result); // 缓存起来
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
                // On failure the prompt stays visible with reload text; clicking it calls this
                // method again.
                if (!result) {
                    tvPromptApp
                            .setText(R.string.load_app_list_failuer_click_reload);
                }
            }

            @Override
            protected void onExecuteSucceeded(List<ZyApp> result) {
                tvPromptApp.setVisibility(View.GONE);
                // Builds the grid the same way as the cached path, but enables drag right away
                // because these are fresh server data.
                adapter = new HomeAppAdapter(context, homeAppList);

                // 删除app
                View.OnClickListener delLis = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final int index = (int) v
                                .getTag(R.string.convertview_clicklistener_tag);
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
                                gvApp.setOnEditMode(false);
                                homeAppList.remove(app);
                                adapter.notifyDataSetChanged();
                                App.Logger.t(context,
                                        R.string.remove_compount_app_to_more);
                            }

                        }.execute();
                    }
                };
                adapter.setOnDeleteAppListener(delLis);
                gvApp.setAdapter(adapter);
                gvApp.setDragEnable(true);
                // Tells subscribers the app list changed.
                EventBus.getDefault().post(new OnPostUpdateAppListEvent());
            }
        }.execute();

    }

    /**
     * 后台更新应用列表缓存数据
     */
    private void retrieveAllAppsSilently() {
        // A copy of the shown list is taken on the UI thread so the background merge never touches
        // the list the adapter is drawing.
        final ArrayList<ZyApp> merged = new ArrayList<>(homeAppList);
        new BizDataAsyncTask<List<ZyApp>>(true) {

            @Override
            protected List<ZyApp> doExecute() throws ZYException, BizFailure {
                List<ZyApp> result = AppBiz.retrieveAllAppsV1();
                // Must be read before clear, because it decides which server apps are new to this
                // device.
                List<ZyApp> localAllAppList = zyAppDao.getAllApps(); // 还没清空缓存，以本地缓存数据原数据为准

                zyAppDao.clear(); // 清空本地的缓存

                // Example: shown [A,B], cache {A,B}, server [B,C(locked),D(new, first-load flag)].
                // B replaces its stale copy at index 1, C and D are appended giving [A,B,C,D], and
                // apps matching no branch are only cached.
                for (ZyApp zyApp : result) {
                    int index = merged.indexOf(zyApp);
                    if (index != -1) {
                        zyApp.setAddedToHome(true);
                        merged.set(index, zyApp);
                    } else if (zyApp.isLocked()) {
                        zyApp.setAddedToHome(true);
                        merged.add(zyApp);
                    } else if (localAllAppList.indexOf(zyApp) == -1 // 不在本地缓存中
                            && zyApp.isNeedAddToHomeOnFirstLoaded()) { // 满足被加入首页的条件
                        zyApp.setAddedToHome(true);
                        merged.add(zyApp);
                    } else {
                        zyAppDao.insertOrUpdateOneApp(zyApp);
                    }
                }

                // Continuing the example: A is gone from the server and is dropped, C is locked
                // and pulled out, leaving [B,D]. The sorted locked apps go in front, giving
                // [C,B,D].
                Iterator<ZyApp> it = merged.iterator(); // 去掉掉线的App
                ArrayList<ZyApp> lockedApps = new ArrayList<>();
                while (it.hasNext()) {
                    ZyApp app = it.next();
                    if (!result.contains(app))
                        it.remove();
                    else if (app.isLocked()) {
                        lockedApps.add(app);
                        it.remove();
                    }
                }
                Collections.sort(lockedApps); // 把锁住的排序
                merged.addAll(0, lockedApps);

                // Only the merged home apps are saved here; other server apps were saved one by
                // one in the loop above.
                zyAppDao.insertOrUpdateApps(merged); // 缓存首页应用
                // The merged list is applied to the shown list in onExecuteSucceeded.
                return merged;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Drag is re-enabled whether the refresh succeeded or failed, so a network error
                // still leaves the cached grid usable.
                gvApp.setDragEnable(true);
            }

            @Override
            protected void onExecuteSucceeded(List<ZyApp> result) {
                // The shared list is refilled in place on the UI thread; the merged copy replaces
                // whatever it held.
                homeAppList.clear();
                homeAppList.addAll(result);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new OnPostUpdateAppListEvent());
            }
        }.execute();
    }

    /**
     * Called after a drag moves an app. It deletes the home apps' rows and inserts them again from
     * the current list order, on a background task.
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
}

/*
 * Builds a set of asset search filters and hands them to the asset list screen, or opens the
 * scanner with only the department. The filters are department, integrator, area, building,
 * in-service and has-image marks, plus four free-text fields. On creation it fetches the user's
 * asset authority in the background and only then wires the controls, so no control responds until
 * that request ends. Department and area lists are fetched on first use and kept; integrator and
 * building lists depend on the chosen department or area and are cached per key. Each choice
 * dialog pre-checks the current value when it is in its list, and changing a parent resets its
 * dependent child choice.
 */
package com.talnetec.immc.ui.home.app.asset_manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.AssetsManageBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.asset_manage.model.AssetAuthority;
import com.talnetec.immc.ui.home.app.asset_manage.model.AssetSearchOption;

import java.util.HashMap;

public class AssetSearchActivity extends BaseHeaderActivity  {
	//------------------------------限定符
    private final String ALL = App.getAppContext().getString(R.string.all);
    private final String ANY = App.getAppContext().getString(R.string.asset_any);

    private TextView tvDept, tvIntegrator, tvArea, tvBuilding, tvInServiceTag, tvHaveImage;  // 可控控件
    private EditText edtDetailLocation, edtModel,   // 可控控件
            edtSn, edtAliasRemark;  // 可控控件
    //------------------------------选择字段
    private String dept = ALL, integrator = ALL,
        area = ALL, building = ALL, inServiceMark = ANY,
        haveImageMark = ANY;
    /**
     * Stays null until the first successful fetch; onClick uses null to choose between fetching
     * and showing, so once loaded the list is not fetched again for this screen.
     */
    private String[] deptArray = null, areaArray;
    /**
     * Child lists keyed by parent name: integrators by department, buildings by area. A missing
     * key triggers a fetch, so picking department A, then B, then A again fetches A's integrators
     * only once.
     */
    private HashMap<String, String[]> integratorMap = new HashMap<>(),
            buildingMap = new HashMap<>();
    /**
     * The three choices shared by both mark dialogs, filled in init: index 0 is ANY, 1 is yes, 2
     * is no.
     */
    private String[] markArray = new String[3];
    //-----------------------------系列 对话框
    private DialogInterface.OnClickListener chooseDeptLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String selectedStr = deptArray[which];
            if (!dept.equals(selectedStr)) {
                dept = selectedStr;
                tvDept.setText(dept);
                tvIntegrator.setText(R.string.all);
                integrator = ALL;
            }

            dialog.dismiss();
        }
    };
    /**
     * Indexes the list cached under the current dept, which is the list showIntegratorDialog built
     * its items from; integrator has no dependent field to reset.
     */
    private DialogInterface.OnClickListener chooseIntegratorLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String selectedStr = integratorMap.get(dept)[which];
            if (!integrator.equals(selectedStr)) {
                integrator = selectedStr;
                tvIntegrator.setText(integrator);
            }

            dialog.dismiss();
        }
    };
    /**
     * Same pattern as the department: a new area resets the building to ALL, because building
     * lists are keyed by area.
     */
    private DialogInterface.OnClickListener chooseAreaLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String selectedStr = areaArray[which];
            if (!area.equals(selectedStr)) {
                area = selectedStr;
                tvArea.setText(area);
                tvBuilding.setText(ALL);
                building = ALL;
            }

            dialog.dismiss();
        }
    };
    private DialogInterface.OnClickListener chooseBuildingLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String selectedStr = buildingMap.get(area)[which];
            if (!building.equals(selectedStr)) {
                building = selectedStr;
                tvBuilding.setText(building);
            }

            dialog.dismiss();
        }
    };
    /**
     * Both mark listeners index the shared markArray; picking the value already held skips the
     * label update, and every path dismisses the dialog.
     */
    private DialogInterface.OnClickListener chooseInServiceMarkLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String selectedStr = markArray[which];
            if (!inServiceMark.equals(selectedStr)) {
                inServiceMark = selectedStr;
                tvInServiceTag.setText(inServiceMark);
            }

            dialog.dismiss();
        }
    };
    private DialogInterface.OnClickListener chooseHaveImageMarkLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String selectedStr = markArray[which];
            if (!haveImageMark.equals(selectedStr)) {
                haveImageMark = selectedStr;
                tvHaveImage.setText(haveImageMark);
            }

            dialog.dismiss();
        }
    };

    /**
     * Static so that ScannerAssetActivity can read it without an intent extra. It is set only when
     * the authority fetch succeeds, so it can stay null, or keep a value from an earlier instance,
     * if that fetch fails.
     */
    public static AssetAuthority authority;

    //------------------------------activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_search);
        // 基本初始化
        setHeaderCenterTextRes(R.string.asset_search);
        setHeaderRightBgRes(R.drawable.barcode_scanner_selector);

        // 判断修改权限，然后初始化控件和部分字段，比如说部门
        checkEditable();
    }

    /**
     * Binds views, sets the starting department and listeners, and fills markArray. It must run
     * once, after setContentView, before any click handling touches the view fields.
     */
    private void init() {
        // 获取控件
        tvDept = (TextView) findViewById(R.id.tv_ssbm);
        tvIntegrator = (TextView) findViewById(R.id.tv_integrator);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvBuilding = (TextView) findViewById(R.id.tv_building);
        edtDetailLocation = (EditText) findViewById(R.id.edt_detail_location);
        edtModel = (EditText) findViewById(R.id.edt_model);
        edtSn = (EditText) findViewById(R.id.edt_sn);
        edtAliasRemark = (EditText) findViewById(R.id.edt_alias_remark);
        tvInServiceTag = (TextView) findViewById(R.id.tv_in_service);
        tvHaveImage = (TextView) findViewById(R.id.tv_have_image);

        // 首先获取当前用户的部门
        // 若为空，则部门可以进行选取，否则部门单一，不可选取
        dept = App.getCurrentUser().getCollege();
        if (StringUtil.isEmpty(dept)) {
            dept = ALL;
            tvDept.setOnClickListener(this);
        }
        tvDept.setText(dept);

        tvIntegrator.setOnClickListener(this);  // integrator将在相应控件被点击的时候才执行动态获取
        tvArea.setOnClickListener(this);
        tvBuilding.setOnClickListener(this);

        // Area, building and the two marks open from separate click views, while department and
        // integrator open from their own labels.
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_area_click).setOnClickListener(this);
        findViewById(R.id.tv_building_click).setOnClickListener(this);
        findViewById(R.id.tv_in_service_click).setOnClickListener(this);
        findViewById(R.id.tv_have_image_click).setOnClickListener(this);

        markArray[0] = ANY;
        markArray[1] = getString(R.string.asset_yes);
        markArray[2] = getString(R.string.asset_no);
    }

    //-----------------------------------------------OnClickListener
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each list row follows one pattern: if nothing is cached, fetch, and the fetch callback
        // opens the dialog itself; otherwise open the dialog straight from the cache.
        switch (v.getId()) {
            case R.id.tv_ssbm:
                if (deptArray == null) {
                    getDeptList();  // 若集合为空，动态获取
                } else {
                    showDeptDialog();  // 显示
                }
                break;
            case R.id.tv_area_click:
                if (areaArray == null) {
                    getAreaList();  // 若集合为空，动态获取
                } else {
                    showAreaDialog();  // 显示
                }
                break;
            case R.id.tv_building_click:
                // Building lists are per area, so a specific area must be chosen first; while area
                // is still ALL the user only gets a prompt and nothing is fetched.
                if (area.equals(ALL) || area == null) {  // 需要先知道所属的校区
                    App.Logger.t(this, R.string.please_choose_area);
                    break;
                }
                if (buildingMap.get(area) == null) {
                    getBuildingList();  // 若集合为空，动态获取
                } else {
                    showBuildingDialog(); // 显示
                }
                break;
            case R.id.tv_integrator:
                // Integrators likewise need a specific department; with dept at ALL, which happens
                // only when the user has no college and has not picked one, a prompt is shown
                // instead.
                if (dept == null || dept.equals(ALL)) {  // 同上
                    App.Logger.t(this, R.string.please_choose_dept);
                    break;
                }
                if (integratorMap.get(dept) == null) {
                    getIntegratorList();  // 若集合为空，动态获取
                } else {
                    showIntegratorDialog(); // 显示
                }
                break;
            case R.id.tv_in_service_click:
                showInServiceMarkDialog();
                break;
            case R.id.tv_have_image_click:
                showHaveImageMarkDialog();
                break;
            case R.id.tv_search:
                search();
                break;
            default:
                break;
        }
    }

    //------------------------------------Dept
    private void showDeptDialog() {
        // getIndex finds the current choice. A result of -1, for example when dept is ALL and the
        // fetched list lacks that label, gives a plain list with nothing checked; any other index
        // gives a single-choice list with that row checked.
        int index = getIndex(deptArray, dept);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_dept);  // 设置标题

        if (index == -1) {
            builder.setItems(deptArray, chooseDeptLis);
        } else {
            builder.setSingleChoiceItems(deptArray, index, chooseDeptLis);
        }
        builder.create().show();
    }

    private void getDeptList() {
        // Runs the request in the background behind the loading view, then caches the array and
        // opens the dialog. Only success stores the result, so after a failure the next tap
        // fetches again.
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getDeptList();
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                deptArray = result;
                showDeptDialog();  // 填充后立即调用相应的显示方法
            }
        }.execute();
    }

    //-----------------------------------Integrator
    private void showIntegratorDialog() {
        int index = getIndex(integratorMap.get(dept), integrator);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_integrator);

        if (index == -1) {
            builder.setItems(integratorMap.get(dept), chooseIntegratorLis);
        } else {
            builder.setSingleChoiceItems(integratorMap.get(dept), index, chooseIntegratorLis);
        }
        builder.create().show();
    }

    private void getIntegratorList() {
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getIntegratorList(dept);
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                // Cached under the department so that later taps for the same department skip the
                // fetch.
                integratorMap.put(dept, result);
                showIntegratorDialog();  // 填充后立即调用相应的显示方法
            }
        }.execute();
    }

    //---------------------------------Area
    private void showAreaDialog() {
        int index = getIndex(areaArray, area);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_area);

        if (index == -1) {
            builder.setItems(areaArray, chooseAreaLis);
        } else {
            builder.setSingleChoiceItems(areaArray, index, chooseAreaLis);
        }
        builder.create().show();
    }

    private void getAreaList() {
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getAreaList();
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                areaArray = result;
                showAreaDialog();  // 填充后立即调用相应的显示方法
            }
        }.execute();
    }

    //-------------------------------Building
    private void showBuildingDialog() {
        // The list comes from the cache under the current area; getIndex returns -1 for a missing
        // list as well as for an unmatched value.
        int index = getIndex(buildingMap.get(area), building);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_building);

        if (index == -1) {
            builder.setItems(buildingMap.get(area), chooseBuildingLis);
        } else {
            builder.setSingleChoiceItems(buildingMap.get(area), index, chooseBuildingLis);
        }
        builder.create().show();
    }

    private void getBuildingList() {
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getBuildingList(area);
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                buildingMap.put(area, result);
                showBuildingDialog();  // 填充后立即调用相应的显示方法
            }
        }.execute();
    }

    //-----------------------
    private void showInServiceMarkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // inServiceMark starts as ANY, which is markArray[0], so the first opening shows the first
        // row checked.
        int index = getIndex(markArray, inServiceMark);
        if (index == -1) {
            builder.setItems(markArray, chooseInServiceMarkLis);
        } else {
            builder.setSingleChoiceItems(markArray, index, chooseInServiceMarkLis);
        }
        builder.create().show();
    }
    private void showHaveImageMarkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int index = getIndex(markArray, haveImageMark);
        if (index == -1) {
            builder.setItems(markArray, chooseHaveImageMarkLis);
        } else {
            builder.setSingleChoiceItems(markArray, index, chooseHaveImageMarkLis);
        }
        builder.create().show();
    }

    /**
     * Linear search by equals that returns the first matching index, or -1 when value is null,
     * array is null or nothing matches. For example, looking up the "yes" label in markArray
     * returns 1.
     */
    private int getIndex(String[] array, String value) {
        if (value == null) return -1;  // 首选判空
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(value)) {
                    return i;
                }
            }
        }

        return -1;
    }

    //---------------------------
    private void search() {
        // Packs every filter into an AssetSearchOption. Chosen values go in as they are, including
        // the ALL and ANY markers, and the free text is trimmed, so "  A1 " is sent as "A1".
        AssetSearchOption so = new AssetSearchOption();
        so.setDept(dept);
        so.setIntegrator(integrator);
        so.setArea(area);
        so.setBuilding(building);
        so.setLocation(edtDetailLocation.getText().toString().trim());
        so.setModel(edtModel.getText().toString().trim());
        so.setSn(edtSn.getText().toString().trim());
        so.setAliasRemark(edtAliasRemark.getText().toString().trim());
        so.setHaveImageMark(haveImageMark);
        so.setInServiceMark(inServiceMark);

        Intent intent = new Intent(this, AssetListActivity.class);
        // Receiving screens read the option under this key; ScannerAssetActivity reads the same
        // key with getSerializableExtra.
        intent.putExtra("asset_search_option", so);
        startActivity(intent);
    }

    @Override
    protected void onClickHeaderRight() {
        // The scanner path carries only the department; every other field is an empty string
        // rather than a marker label. The scanner forwards this option to asset creation when a
        // scanned code has no record.
        AssetSearchOption so = new AssetSearchOption();
        so.setDept(dept);
        so.setIntegrator("");
        so.setArea("");
        so.setBuilding("");
        so.setLocation("");
        so.setModel("");
        so.setSn("");
        so.setAliasRemark("");
        so.setHaveImageMark("");
        so.setInServiceMark("");

        Intent intent = new Intent(this, ScannerAssetActivity.class);
        intent.putExtra("asset_search_option", so);
        startActivity(intent);
    }

    private void checkEditable() {
        new BizDataAsyncTask<AssetAuthority>(true, getSimpleLoadingView()) {
            @Override
            protected AssetAuthority doExecute() throws ZYException, BizFailure {
                // Its result is stored only in the static authority, which ScannerAssetActivity
                // later reads.
                return AssetsManageBiz.getControlTypes();
            }

            @Override
            protected void onExecuteSucceeded(AssetAuthority result) {
                authority = result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // init is called here rather than in onExecuteSucceeded, so building the form is
                // not tied to the success path; authority may therefore still be null when it is
                // used.
                init();
            }
        }.execute();
    }
}

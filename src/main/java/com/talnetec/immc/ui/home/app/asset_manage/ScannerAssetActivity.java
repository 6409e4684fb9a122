/*
 * Scans a code and opens the matching asset, carrying along the search option that the search
 * screen passed in. The scanner fragment reports each result to checkAssetCode, which looks the
 * code up by serial number in the background. A found asset opens its detail screen. For a missing
 * asset, the screen offers to create one with that code when the static authority from
 * AssetSearchActivity allows editing; otherwise the base failure handling runs. Each handled
 * outcome closes this screen, and destroying the screen cancels the pending lookup.
 */
package com.talnetec.immc.ui.home.app.asset_manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.AssetsManageBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.asset_manage.model.Asset;
import com.talnetec.immc.ui.home.app.asset_manage.model.AssetSearchOption;
import com.talnetec.immc.ui.zbar.ZBarScannerFragment;

public class ScannerAssetActivity extends BaseActivity  {
    /**
     * Taken from the layout by id, so the layout must declare a ZBarScannerFragment there or the
     * cast fails.
     */
    private ZBarScannerFragment scannerFragment;  // 扫描码碎片
    /**
     * Holds only the newest lookup; each scan replaces it, and onDestroy cancels whichever task is
     * stored.
     */
    private BizDataAsyncTask<Asset> checkAssetCodeTask;  // 查询扫描码对应资产的异步任务
    /**
     * Not read here except to forward it to AssetCreateActivity under the same key it arrived
     * with.
     */
    private AssetSearchOption so;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_asset);

        so = (AssetSearchOption) getIntent().getSerializableExtra("asset_search_option");
        init();
    }

    private void init() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        scannerFragment = (ZBarScannerFragment) getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
        scannerFragment.setOnScannerResultListener(new ZBarScannerFragment.OnScannerResultListener() {
            @Override
            public void onScannerResult(String content) {
                checkAssetCode(content);
            }
        });
    }

    private void checkAssetCode(final String code) {
        checkAssetCodeTask = new BizDataAsyncTask<Asset>(getSimpleLoadingView()) {
            @Override
            protected void onExecuteSucceeded(Asset result) {
                Intent intent = new Intent(ScannerAssetActivity.this, AssetDetailActivity.class);
                intent.putExtra("asset_obj", result);
                startActivity(intent);
                finish();
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                // Relies on the authority fetched by AssetSearchActivity; if that fetch failed,
                // the value is null and the code falls through to the base failure handling.
                if (AssetSearchActivity.authority != null && AssetSearchActivity.authority.canEdit()) {
                    new PromptOkCancel(ScannerAssetActivity.this) {
                        @Override
                        protected void onOk() {
                            Intent intent = new Intent(ScannerAssetActivity.this, AssetCreateActivity.class);
                            intent.putExtra("key_string", code);
                            intent.putExtra("asset_search_option", so);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        protected void onCancel() {
                            finish();
                        }
                    }.show(R.string.prompt, getString(R.string.record_not_exist_prompt_record, code));
                } else {
                    // The base handling runs first, then the screen closes, so the user returns to
                    // where the scanner was opened.
                    super.onExecuteFailure(failure);
                    finish();
                }
            }

            @Override
            protected Asset doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.findAssetsBySn(code);
            }
        };
        checkAssetCodeTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (checkAssetCodeTask != null) {
            // Cancelling stops the lookup's callbacks from starting activities or calling finish
            // after this screen is gone.
            checkAssetCodeTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}

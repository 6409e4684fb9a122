/*
 * Shows a ZBar camera preview and turns each decoded code into an app action. Every scan beeps,
 * then goes either to a registered listener or to ScanCodeBiz.process on a background task, which
 * returns an action string and a parameter. The action picks a screen to open, a prompt, a web
 * search or a meeting sign-in, and most paths finish the host activity. The camera starts in
 * onResume and stops in onPause, and prompts that are cancelled start it again so scanning can
 * continue. The host must be a BaseActivity, and for sign-in feedback it must contain a
 * SignResultPromptView.
 */
package com.talnetec.immc.ui.zbar;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.zx.SignResultPromptView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.MeetingBiz;
import com.talnetec.immc.api.biz.ScanCodeBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.ConfirmLoginActivity;
import com.talnetec.immc.ui.home.app.live.ConfirmLoginLivePCDeviceActivity;
import com.talnetec.immc.ui.my.UserInfoActivity;
import com.talnetec.immc.ui.my.wallet.PayActivity;
import com.talnetec.immc.ui.my.wallet.model.PayInfo;
import com.talnetec.immc.util.ui.WebActivity;

import java.io.IOException;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ZBarScannerFragment extends Fragment implements ZBarScannerView.ResultHandler {
    /**
     * Every action constant below begins with this prefix and ends with a colon; actions are
     * matched by exact string equality, so the trailing colon matters.
     */
    public static final String ACTION_PREFIX = "ZY:TCH:";
    public static final String ACTION_PLAIN_TEXT = "ZY:TCH:PLAIN_TEXT:"; //显示普通文本
    public static final String ACTION_OPEN_URL = "ZY:TCH:OPEN_URL:"; //打开浏览器
    public static final String ACTION_PAY = "ZY:TCH:IMMU:PAY:"; //二维码支付
    public static final String ACTION_UNKNOWN = "ZY:TCH:UNKNOWN:"; //未知操作
    public static final String ACTION_QRLOGIN = "ZY:TCH:QRLOGIN:"; //二维码登录
    public static final String ACTION_PORTAL_QRLOGIN = "ZY:TCH:PORTAL:QRLOGIN:"; //网站登录
    public static final String ACTION_SIGNIN_CONFERENCE = "ZY:TCH:SIGNIN_CONFERENCE:"; //会议签到
    public static final String ACTION_FRESHMAN_REGISTER_SCAN = "ZY:TCH:FRESHMAN:REGISTER:SCAN:"; //新生注册 生成二维码
    public static final String ACTION_FRESHMAN_REGISTER_STICKER = "ZY:TCH:FRESHMAN:REGISTER:STICKER:"; //新生注册 一码一贴
    public static final String ACTION_BROWSE_PROFILE = "ZY:TCH:BROWSE_PROFILE:";                     //查看用户资料
    private ZBarScannerView mScannerView;
    private BeepManager mBeepManager;
    /**
     * Looked up in the host activity in onActivityCreated and used only by the sign-in callbacks
     * to show the outcome.
     */
    private SignResultPromptView srpv;
    /**
     * A new dialog is made for each sign-in in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * When set, scanned text goes here and processCode is never called.
     */
    private OnScannerResultListener onScannerResultListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scanner view is the whole layout of the fragment, and the same instance is started
        // and stopped on each resume and pause.
        mScannerView = new ZBarScannerView(getActivity());
        return mScannerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBeepManager = new BeepManager(getActivity());
        // The lookup uses the activity's view hierarchy, not this fragment's, so the host layout
        // must hold a view with SignResultPromptView.ID.
        srpv = (SignResultPromptView) getActivity().findViewById(SignResultPromptView.ID);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts, so results from this session reach
        // handleResult.
        mScannerView.setResultHandler(this);
        try {
            mScannerView.startCamera();
        } catch (Exception e) {

        }
        mScannerView.setAutoFocus(true);
    }

    @Override
    public void handleResult(me.dm7.barcodescanner.zbar.Result rawResult) {
        mBeepManager.playBeepSoundAndVibrate();
        String code = rawResult.getContents();
        // A listener takes precedence over the built-in dispatch.
        if (onScannerResultListener != null)
            onScannerResultListener.onScannerResult(code);
        else
            processCode(code);
    }

    /**
     * Resolves the code on a BizDataAsyncTask that uses the host's loading view; the cast means
     * the host must be a BaseActivity.
     */
    private void processCode(final String code) {
        new BizDataAsyncTask<ScanCodeResult>
                (((BaseActivity) getActivity()).getSimpleLoadingView()) {
            @Override
            protected ScanCodeResult doExecute() throws ZYException, BizFailure {
                return ScanCodeBiz.process(code);
            }

            @Override
            protected void onExecuteSucceeded(ScanCodeResult result) {
                String ACTIONG = result.getAction();
                String PARAMETER = result.getParameter();
                App.Logger.e("SCAN-----", "ACTIONG=" + ACTIONG + " PARAMETER=" + PARAMETER);
                if (ACTIONG.equals(ACTION_QRLOGIN)) {
                    // The parameter has the form "clientId,timestamp"; for example, "abc,1700"
                    // gives clientId "abc" and timestamp "1700". With fewer than two parts no
                    // screen opens, but the activity is still finished below.
                    String[] strs = PARAMETER.split(",");
                    if (strs != null && strs.length >= 2) {
                        String clientId = strs[0];
                        String timestamp = strs[1];
                        Intent i = new Intent(getActivity(), ConfirmLoginLivePCDeviceActivity.class);
                        i.putExtra("key_string", clientId);
                        i.putExtra("key_string2", timestamp);
                        startActivity(i);
                        getActivity().finish();
                    }
                } else if (ACTIONG.equals(ACTION_PORTAL_QRLOGIN)) {
                    // Same parameter form as the live QR login, but it opens the portal login
                    // confirmation.
                    String[] strs = PARAMETER.split(",");
                    if (strs != null && strs.length >= 2) {
                        String clientId = strs[0];
                        String timestamp = strs[1];
                        Intent i = new Intent(getActivity(), ConfirmLoginActivity.class);
                        i.putExtra("key_string", clientId);
                        i.putExtra("key_string2", timestamp);
                        startActivity(i);
                        getActivity().finish();
                    }
                } else if (ACTIONG.equals(ACTION_OPEN_URL)) {
                    // No return here, so the activity is finished below after the web page is
                    // launched.
                    Intent i = new Intent(getActivity(), WebActivity.class);
                    i.putExtra("url", PARAMETER);
                    getActivity().startActivity(i);
                } else if (ACTIONG.equals(ACTION_PLAIN_TEXT)) {
                    // Returns so the scanner stays open until the prompt is confirmed.
                    plantText(PARAMETER);
                    return;
                } else if (ACTIONG.equals(ACTION_SIGNIN_CONFERENCE)) {
                    // Returns so the scanner stays visible while the sign-in result is shown on
                    // the prompt view.
                    signIn(PARAMETER);
                    return;
                } else if (ACTIONG.equals(ACTION_BROWSE_PROFILE)) {
                    Intent i = new Intent(getActivity(), UserInfoActivity.class);
                    i.putExtra("key_user_code", PARAMETER);
                    startActivity(i);
                    getActivity().finish();
                } else if (ACTIONG.equals(ACTION_FRESHMAN_REGISTER_STICKER)) {
                    Intent i = new Intent(getActivity(), WebActivity.class);
                    i.putExtra("url", PARAMETER);
                    getActivity().startActivity(i);
                } else if (ACTIONG.equals(ACTION_FRESHMAN_REGISTER_SCAN)) {
                    Intent i = new Intent(getActivity(), WebActivity.class);
                    i.putExtra("url", PARAMETER);
                    getActivity().startActivity(i);
                } else if (ACTIONG.equals(ACTION_UNKNOWN)) {
                    webSearch(PARAMETER);
                    return;
                } else if (ACTIONG.equals(ACTION_PAY)) {
                    // Payment needs four comma-separated fields, passed to PayInfo in order; for
                    // example, "a,b,c,d" maps strs[0] through strs[3]. With fewer than four, no
                    // pay screen opens and the activity is finished below.
                    String[] strs = PARAMETER.split(",");
                    if (strs != null && strs.length >= 4) {
                        PayInfo payInfo = new PayInfo(strs[0], strs[1], strs[2], strs[3]);
                        Intent i = new Intent(getActivity(), PayActivity.class);
                        i.putExtra("pay_info", payInfo);
                        getActivity().startActivity(i);
                        getActivity().finish();
                        return;
                    }
                } else {
                    // An action that matches no constant is handled like ACTION_UNKNOWN and offers
                    // a web search for the parameter.
                    webSearch(PARAMETER);
                    return;
                }
                // Reached by every branch that does not return, including login and pay branches
                // whose parameter had too few parts.
                getActivity().finish();
            }
        }.execute();
    }

    /**
     * OK finishes the host; Cancel starts the camera again with autofocus so another code can be
     * scanned.
     */
    public void showMessageDialog(String msg) {
        new PromptOkCancel(getActivity()) {
            @Override
            protected void onOk() {
                getActivity().finish();
            }

            @Override
            protected void onCancel() {
                try {
                    mScannerView.startCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mScannerView.setAutoFocus(true);
            }
        }.show(msg);
    }

    /**
     * Shows the scanned text with only an OK button, which finishes the host.
     */
    private void plantText(final String content) {
        new PromptOk(getActivity()) {
            @Override
            protected void onOk() {
                getActivity().finish();
            }
        }.show(R.string.prompt, content);
    }

    /**
     * OK launches the system web-search intent with the text as SearchManager.QUERY and finishes
     * the host; Cancel starts the camera again so scanning can continue.
     */
    private void webSearch(final String content) {
        new PromptOkCancel(getActivity()) {
            @Override
            protected void onOk() {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, content);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            protected void onCancel() {
                try {
                    mScannerView.startCamera();
                } catch (Exception e) {

                }
                mScannerView.setAutoFocus(true);
            }
        }.show(R.string.web_search, content);
    }

    private void signIn(final String content) {
        // The meeting id is the text before the first "__"; for example, "42__x" gives "42".
        // Without "__", the whole content is used.
        final String id = content.split("__")[0];

        new BizDataAsyncTask<Void>(((BaseActivity) getActivity()).getSimpleLoadingView()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This cancelable dialog is shown in addition to the task's loading view and stays
                // up until onPostExecute.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getActivity().getString(R.string.msg_sign_in));
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                MeetingBiz.signIn(id);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The base post-execution handling runs first, then the dialog is dismissed.
                super.onPostExecute(aBoolean);
                progressDialog.dismiss();
            }

            @Override
            protected void onExecuteSucceeded(Void obj) {
                srpv.showSuccess();
            }

            // A ZYException gives a generic failure, while a BizFailure below shows its own
            // message.
            @Override
            protected void onExecuteException(ZYException ex) {
                srpv.showFailure();
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                srpv.showFailure(failure.getMessage());
            }

            // Network and timeout outcomes show fixed string resources on the same prompt view.
            @Override
            protected void onNetworkNotAvailable() {
                srpv.showFailure(getString(R.string.network_not_available));
            }

            @Override
            protected void onOperationTimeout() {
                srpv.showFailure(getString(R.string.msg_opreation_timeout));
            }
        }.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the fragment is not in the foreground; onResume starts it
        // again.
        mScannerView.stopCamera();
        mBeepManager.close();
    }

    public OnScannerResultListener getOnScannerResultListener() {
        return onScannerResultListener;
    }

    public void setOnScannerResultListener(OnScannerResultListener onScannerResultListener) {
        this.onScannerResultListener = onScannerResultListener;
    }

    /**
     * Receives the raw scanned text in place of the built-in action dispatch.
     */
    public interface OnScannerResultListener {
        void onScannerResult(String result);
    }
}

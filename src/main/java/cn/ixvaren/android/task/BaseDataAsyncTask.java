/*
 * Runs doExecute in the background hook of its task base and reports the outcome through
 * overridable callbacks, showing and hiding an optional SimpleLoadingView around the work.
 * doInBackground stores a result, a ZYException or a BizFailure in fields and returns true or
 * false. onPostExecute reads those fields to choose onExecuteSucceeded or an error hook. The
 * default error hooks show a Toast using the Config context unless the task was built as silent.
 */
package cn.ixvaren.android.task;

import android.widget.Toast;

import cn.ixvaren.R;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.config.Config;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;

public abstract class BaseDataAsyncTask<Result> extends
        HackyAsyncTask<Void, Void, Boolean> {

    protected Result mResult;
    protected ZYException mException;
    protected BizFailure mFailure;
    protected boolean mIsExecuting;
    protected boolean mIsSilently;
    /**
     * Starts true, so the check in doInBackground fails only when a subclass sets it to false.
     */
    protected boolean mRegistered = true;
    protected SimpleLoadingView mWaitingView;

    public BaseDataAsyncTask() {
        super();
    }

    public BaseDataAsyncTask(SimpleLoadingView progressHud) {
        mWaitingView = progressHud;
    }

    public BaseDataAsyncTask(boolean isSilently) {
        mIsSilently = isSilently;
    }

    public BaseDataAsyncTask(boolean isSilently, SimpleLoadingView progressHud) {
        mIsSilently = isSilently;
        mWaitingView = progressHud;
    }

    /**
     * Catches only ZYException and BizFailure; any other exception, including the registration
     * RuntimeException, propagates out of this method instead of producing false.
     */
    @Override
    protected final Boolean doInBackground(Void... params) {

        try {
            if (!mRegistered) {
                throw new RuntimeException("you must register the task ["
                        + getClass().getName() + "] into an activity");
            }
            mIsExecuting = true;
            mResult = doExecute();
            return true;
        } catch (ZYException e) {
            mException = e;
        } catch (BizFailure f) {
            mFailure = f;
        }
        return false;
    }

    /**
     * 设置任务被注册.
     */
    public void setRegistered() {
        mRegistered = true;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (mWaitingView != null) {
            mWaitingView.hide();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mWaitingView != null) {
            mWaitingView.showForLoading();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (mWaitingView != null) {
            mWaitingView.hide();
        }

        // 任务被强制 cancel 则不触发回调方法
        if (isCancelled()) {
            // Returning here skips every callback and also leaves mIsExecuting true.
            return;
        }

        // True comes only from doExecute returning normally, so mResult holds its value; on false,
        // the catch block that ran set mException or mFailure.
        if (result) {
            onExecuteSucceeded(mResult);
        } else { // 执行失败...
            // 优先进行提示
            if (mException instanceof NetWorkNotAvailableException) {
                // Network and timeout exceptions go to their own hooks instead of
                // onExecuteException; any other ZYException goes to onExecuteException.
                onNetworkNotAvailable();
            } else if (mException instanceof OperationTimeOutException) {
                onOperationTimeout();
            } else if (mException != null) {
                onExecuteException(mException);
            }
            if (mFailure != null) {
                onExecuteFailure(mFailure);
            }
        }
        mIsExecuting = false;
    }

    /**
     * Each default error hook only shows a Toast, and only when the task is not silent; subclasses
     * override these hooks to react differently.
     */
    protected void onNetworkNotAvailable() {
        if (!mIsSilently) {
            Toast.makeText(Config.getInstance().getContext(),
                    R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onExecuteException(ZYException exception) {
        if (!mIsSilently) {
            Toast.makeText(Config.getInstance().getContext(),
                    R.string.opreation_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the failure's own message for the long duration, while the other hooks use fixed
     * string resources.
     */
    protected void onExecuteFailure(BizFailure failure) {
        if (!mIsSilently) {
            Toast.makeText(Config.getInstance().getContext(),
                    failure.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected void onOperationTimeout() {
        if (!mIsSilently) {
            Toast.makeText(Config.getInstance().getContext(),
                    R.string.msg_opreation_timeout, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True from the start of doInBackground until onPostExecute finishes.
     */
    public boolean isIsExecuting() {
        return mIsExecuting;
    }

    /**
     * 动作的真正执行
     *
     * @return result
     * @throws ZYException
     * @throws BizFailure
     */
    protected abstract Result doExecute() throws ZYException, BizFailure;

    /**
     * 执行成功后调用的方法.
     *
     * @param result result
     */
    protected abstract void onExecuteSucceeded(Result result);

}

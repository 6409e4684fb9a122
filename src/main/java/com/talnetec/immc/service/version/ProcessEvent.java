/*
 * Download progress event whose value counts 5% steps from 0 to 20, as posted by
 * LatestVersionHelper.downLoadApk.
 */
package com.talnetec.immc.service.version;

/**
 * 版本更新进度更新事件
 */
public class ProcessEvent {
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProcess(int progress) {
        this.progress = progress;
    }

    public ProcessEvent(int progress) {
        this.progress = progress;
    }


}

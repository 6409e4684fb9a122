package com.talnetec.immc.ui.home.app.cloud_disk.event;

/**
 * 该事件表示云中已选列表更新了
 * 
 */
public class OnUpdatedSelectedCloudFileListEvent {

}

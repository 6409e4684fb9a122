/*
 * Event that carries the file of a cropped image along with a requester id, which is handed to the
 * BaseEvent constructor; the file can be replaced through its setter.
 */
package cn.ixvaren.android.utils.image.crop.event;

import base.BaseEvent;

import java.io.File;

/**
 * 图片裁剪成功事件
 */

public class OnCropImageOkEvent extends BaseEvent {

    /**
     * 裁剪好的图片文件
     */
    private File cropedImage;

    /**
     *
     * @param requesterId
     *            事件请求者ID
     * @param cropedImage
     *            裁剪好的图片文件
     */
    public OnCropImageOkEvent(long requesterId, File cropedImage) {
        super(requesterId);
        this.cropedImage = cropedImage;
    }

    public File getCropedImage() {
        return cropedImage;
    }

    public void setCropedImage(File cropedImage) {
        this.cropedImage = cropedImage;
    }

}

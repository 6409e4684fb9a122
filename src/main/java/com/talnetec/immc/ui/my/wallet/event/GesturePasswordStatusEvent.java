/*
 * Holds one boolean telling whether a gesture-password step was cancelled, set at construction and
 * changeable later through the setter.
 */
package com.talnetec.immc.ui.my.wallet.event;

public class GesturePasswordStatusEvent {
    private boolean isCancel;

    public GesturePasswordStatusEvent(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }
}

/*
 * Carries a single boolean reporting whether gesture-password initialisation succeeded; the
 * constructor sets it and the setter may overwrite it afterwards.
 */
package com.talnetec.immc.ui.my.wallet.event;

public class InitGesturePasswordEvent {
    private boolean isInitSuccess;

    public InitGesturePasswordEvent(boolean isInitSuccess) {
        this.isInitSuccess = isInitSuccess;
    }

    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    public void setInitSuccess(boolean initSuccess) {
        isInitSuccess = initSuccess;
    }
}

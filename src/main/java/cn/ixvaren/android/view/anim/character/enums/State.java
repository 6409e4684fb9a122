/*
 * Pairs each state constant with an int code, readable through getState, running from -1 for the
 * default to 3 for completion.
 */
package cn.ixvaren.android.view.anim.character.enums;

public enum State {

    STATE_DEFAULT(-1),
    STATE_NORMAL(0),//普通状态
    STATE_READY(1),//可以刷新的状态
    STATE_REFRESHING(2),
    STATE_COMPLETE(3);

    int state;

    State(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}

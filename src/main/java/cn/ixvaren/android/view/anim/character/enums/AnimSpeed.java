/*
 * Two animation speeds, each paired with the int used by the animationSpeed XML attribute; fromId
 * maps that int back and throws IllegalArgumentException for any other value.
 */
package cn.ixvaren.android.view.anim.character.enums;

public enum AnimSpeed {

    FAST(0),
    SLOW(1);

    private int speed;

    AnimSpeed(final int type) {
        speed = type;
    }

    public int getSpeed() {
        return speed;
    }

    public static AnimSpeed fromId(final int id) {
        for (AnimSpeed f : values()) {
            if (f.speed == id) return f;
        }
        throw new IllegalArgumentException();
    }
}

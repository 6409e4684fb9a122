/*
 * Four character animation kinds numbered 0 to 3, as read from the textAnimation XML attribute;
 * fromId searches values() and throws IllegalArgumentException when no constant matches, for
 * example for 4.
 */
package cn.ixvaren.android.view.anim.character.enums;

public enum TextAnim {

    ROTATE_CW(0),
    ROTATE_ACW(1),
    FADE(2),
    ZOOM(3);


    private int animType;

    TextAnim(final int type) {
        animType = type;
    }

    public int getAnimType() {
        return animType;
    }

    public static TextAnim fromId(final int id) {
        for (TextAnim f : values()) {
            if (f.animType == id) return f;
        }
        throw new IllegalArgumentException();
    }

}

/*
 * Loop animation kinds, each carrying the int stored in the loopAnimation XML attribute; fromId
 * returns the matching constant and throws IllegalArgumentException for any other int.
 */
package cn.ixvaren.android.view.anim.character.enums;

public enum LoopAnim {

    ZOOM(0),
    FADE(1);

    private int animType;

    LoopAnim(final int type) {
        animType = type;
    }

    public int getAnimType() {
        return animType;
    }

    public static LoopAnim fromId(final int id) {
        for (LoopAnim f : values()) {
            if (f.animType == id) return f;
        }
        throw new IllegalArgumentException();
    }

}

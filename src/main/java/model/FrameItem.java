/*
 * Immutable holder of one drawable resource id, set once in the constructor and read back with
 * getResId.
 */
package model;

/**
 * One frame of the editor's frame panel: the drawable that replaces the preview when it is picked.
 */
public class FrameItem {

    private final int resId;

    /** Every caller passes 0 as the second value, and nothing reads it. */
    public FrameItem(int resId, int value) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}

/*
 * Plain record of one stroke. The getters return the stored copies themselves, so whoever changes
 * one of them changes the recorded stroke too.
 */
package model;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One erase or restore stroke of the cut-out screen, kept so that undo, redo and reset can replay
 * it. It holds its own copies: the screen resets its Path after each stroke, changes its Paint
 * when the mode changes and inverts into the same Matrix.
 */
public class EraseStroke {

    private final Path path;
    private final Matrix matrix;
    private final Paint paint;

    /**
     * Each argument goes through its copy constructor, so undo and redo replay the stroke with the
     * state it had at this call.
     */
    public EraseStroke(Path path, Matrix matrix, Paint paint) {
        this.path = new Path(path);
        this.matrix = new Matrix(matrix);
        this.paint = new Paint(paint);
    }

    public Path getPath() {
        return path;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }
}

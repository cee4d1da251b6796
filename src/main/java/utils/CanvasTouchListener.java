/*
 * Each gesture starts by saving the view's current placement as a matrix. Every later move builds
 * a fresh matrix from that saved one plus the change since the start, then writes it back into the
 * view's properties. parentMatrix and applyMatrix round-trip each other under a zero pivot.
 * StickerView drives its own handles through the same static helpers.
 */
package utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger, and zooms it and turns it about the fingers'
 * midpoint with two. It works in the parent's coordinates, since the view's own move with it, and
 * keeps the result in the view's translation, scale and rotation, so that the parent's drawing
 * shows it.
 */
public class CanvasTouchListener implements View.OnTouchListener {

    /**
     * mode decides what a move does. It is set when a finger goes down and cleared when any finger
     * lifts.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float startDistance;
    private float startAngle;
    private int mode = NONE;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        PointF first = pointInParent(view, event, 0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(parentMatrix(view));
                start.set(first);
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                PointF second = pointInParent(view, event, 1);
                startDistance = distance(first, second);
                // Closer fingers would make the scale's division unstable.
                if (startDistance > 10f) {
                    // Below the threshold the mode stays DRAG and the saved matrix is kept, so the
                    // first finger goes on dragging.
                    savedMatrix.set(parentMatrix(view));
                    mid.set((first.x + second.x) / 2, (first.y + second.y) / 2);
                    // Example: fingers at 40, 50 and 60, 50 are 20 apart. Spread to 50, 30 and 50,
                    // 70, they are 40 apart, giving a scale of 2. The second-to-first line turns
                    // from 180 to -90 degrees, a change that applyMatrix reads back as 90.
                    startAngle = angle(second, first);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Starting from the saved matrix on every move applies the total change since the
                // gesture began, so small errors do not add up over many moves.
                Matrix matrix = new Matrix(savedMatrix);
                if (mode == DRAG) {
                    matrix.postTranslate(first.x - start.x, first.y - start.y);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    PointF other = pointInParent(view, event, 1);
                    float scale = distance(first, other) / startDistance;
                    matrix.postScale(scale, scale, mid.x, mid.y);
                    matrix.postRotate(angle(other, first) - startAngle, mid.x, mid.y);
                } else {
                    break;
                }
                applyMatrix(view, matrix);
                break;
            case MotionEvent.ACTION_UP:
            // Lifting either finger ends the gesture. The remaining finger does nothing until a
            // new first finger goes down.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        return true;
    }

    static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** The angle in degrees of the line from a to b. */
    static float angle(PointF a, PointF b) {
        return (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
    }

    /** Maps the view's own coordinates to its parent's; applyMatrix puts the pivot at 0, 0. */
    static Matrix parentMatrix(View view) {
        Matrix matrix = new Matrix();
        matrix.setScale(view.getScaleX(), view.getScaleY());
        matrix.postRotate(view.getRotation());
        matrix.postTranslate(view.getLeft() + view.getTranslationX(), view.getTop() + view.getTranslationY());
        return matrix;
    }

    static PointF pointInParent(View view, MotionEvent event, int pointerIndex) {
        float[] point = {event.getX(pointerIndex), event.getY(pointerIndex)};
        parentMatrix(view).mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** Sets the view's scale, rotation and translation to a matrix made of those alone. */
    static void applyMatrix(View view, Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // This holds because the matrix only ever combines a uniform scale, a rotation and a
        // translation. Its first column is therefore the scale times the cosine and sine of the
        // angle.
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setRotation((float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])));
        // The view's left and top are taken off again because parentMatrix adds them back.
        view.setTranslationX(values[Matrix.MTRANS_X] - view.getLeft());
        view.setTranslationY(values[Matrix.MTRANS_Y] - view.getTop());
    }
}

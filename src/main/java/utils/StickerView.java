/*
 * Draws the bitmap stretched to a fixed size and, while its controls show, a border and two
 * handles sized from the smaller side. A touch on a handle that was already showing removes the
 * sticker or starts scaling and turning it about its centre; any other touch drags it. Placement
 * goes through CanvasTouchListener's helpers, so the result lives in the view's translation, scale
 * and rotation.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker, history cut-out or text on the editor's canvas: the bitmap at the given size. While
 * in use it shows its controls: a border, a remove handle at the top left and a scale-and-rotate
 * handle at the bottom right. A drag elsewhere on it moves it.
 */
public class StickerView extends View {

    private final Bitmap bitmap;
    private final int width, height;
    private final float handleRadius;
    private final Rect bounds;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint removePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint turnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean controlsShown = true;
    private boolean turning;
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF centre = new PointF();

    public StickerView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        // For a 200 by 160 sticker the handles' radius is 20.
        this.handleRadius = Math.min(width, height) / 8f;
        this.bounds = new Rect(0, 0, width, height);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(Color.WHITE);
        removePaint.setColor(Color.RED);
        turnPaint.setColor(Color.BLUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the parent's measure specs, so the view is always exactly the size it
        // was given.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, bounds, null);
        if (controlsShown) {
            // The border is inset by one so that the 2 pixel stroke falls wholly inside the view.
            canvas.drawRect(1, 1, width - 1, height - 1, borderPaint);
            canvas.drawCircle(handleRadius, handleRadius, handleRadius, removePaint);
            canvas.drawCircle(width - handleRadius, height - handleRadius, handleRadius, turnPaint);
        }
    }

    public void hideControls() {
        controlsShown = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF point = CanvasTouchListener.pointInParent(this, event, 0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Read before performClick, which hides this sticker's controls along with the
                // others'. A handle counts only if it was visible before this touch, so a first
                // touch on a hidden handle just shows the controls.
                boolean handlesShown = controlsShown;
                // The editor's listener closes the panels and hides every sticker's controls.
                performClick();
                controlsShown = true;
                invalidate();
                if (handlesShown && onHandle(event, handleRadius, handleRadius)) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                // turning keeps this value until the next first finger, since lifting a finger is
                // not handled.
                turning = handlesShown && onHandle(event, width - handleRadius, height - handleRadius);
                savedMatrix.set(CanvasTouchListener.parentMatrix(this));
                start.set(point);
                // The middle is taken in the sticker's own coordinates and mapped to the parent's,
                // where scaling and turning happen.
                float[] middle = {width / 2f, height / 2f};
                savedMatrix.mapPoints(middle);
                centre.set(middle[0], middle[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = new Matrix(savedMatrix);
                if (turning) {
                    // Example: a 200 pixel sticker at the parent's origin has its centre at 100,
                    // 100. Grabbing the handle at 175, 175 and moving to -50, 250 doubles the
                    // distance from the centre and turns the line from 45 to 135 degrees, so the
                    // scale becomes 2 and the rotation 90.
                    float scale = CanvasTouchListener.distance(centre, point) / CanvasTouchListener.distance(centre, start);
                    matrix.postScale(scale, scale, centre.x, centre.y);
                    matrix.postRotate(CanvasTouchListener.angle(centre, point) - CanvasTouchListener.angle(centre, start), centre.x, centre.y);
                } else {
                    matrix.postTranslate(point.x - start.x, point.y - start.y);
                }
                CanvasTouchListener.applyMatrix(this, matrix);
                break;
        }
        return true;
    }

    private boolean onHandle(MotionEvent event, float x, float y) {
        // The test uses the view's own coordinates, so the handles are found where they are drawn
        // however the sticker is scaled or turned.
        return Math.hypot(event.getX() - x, event.getY() - y) <= handleRadius;
    }
}

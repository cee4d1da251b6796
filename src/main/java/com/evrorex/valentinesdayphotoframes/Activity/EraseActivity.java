/*
 * Provides a screen where the user erases parts of an image, or paints the original back, with a
 * finger, then saves the result as a PNG. The activity builds the toolbar and seek bars and hosts
 * an inner custom view. That view loads its picture from BitmapHolder.sourceBitmap when it is
 * sized, keeps an editable copy, and draws that copy through imageMatrix. Outside stroke mode, one
 * finger pans the image and two fingers zoom and rotate it. In stroke mode, each finger stroke is
 * drawn into the copy and recorded in eraseHistory, which undo, redo and reset move or clear
 * before the copy is rebuilt from the source.
 */
package com.evrorex.valentinesdayphotoframes.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.valentinesdayphotoframes.R;

import utils.BitmapHolder;
import model.EraseStroke;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Owns the undo and redo lists and the toolbar state; the inner view reads and changes these
 * fields directly.
 */
public class EraseActivity extends AppCompatActivity {

    
    LinearLayout bottomToolbar;
    Button eraserButton;
    Button restoreButton;
    Button undoButton;
    Button redoButton;
    Button resetButton;


    RelativeLayout canvasContainer;
    EraseView eraseView;

    
    SeekBar offsetSeekBar;
    SeekBar brushSizeSeekBar;


    Menu optionsMenu;

    /**
     * Screen size in pixels, read once in onCreate and used there only to size the toolbar and
     * buttons.
     */
    int screenHeight;
    int screenWidth;


    
    TextView headerText;
    TextView leftLabel;
    TextView rightLabel;
    TextView centerLabel;
    TextView statusText;

    
    /**
     * Strokes in drawing order, replayed over the source image to rebuild the edited bitmap. Undo
     * moves the last entry to redoHistory, redo moves it back, and a new stroke clears
     * redoHistory.
     */
    ArrayList<EraseStroke> eraseHistory = new ArrayList<EraseStroke>();
    ArrayList<EraseStroke> redoHistory = new ArrayList<EraseStroke>();

    
   
    /**
     * True while the brush toolbar is showing after Eraser or Restore; a touch-down on the view
     * then hides the toolbar.
     */
    boolean toolbarShown = false;

    
    /**
     * Shared click handler for the tool buttons, dispatched by view id; it does nothing until the
     * view has a source bitmap. Eraser and Restore show the toolbar and turn on stroke mode with
     * the matching paint. Undo, redo and lay_reset hide the toolbar, and lay_reset also turns
     * stroke mode off so touches pan and zoom again.
     */
    public void click(View v) {
        if (eraseView.sourceBitmap != null) {
            if (v.getId() == R.id.lay_reset) {
                setToolbarVisible(false);
                toolbarShown = false;
                eraseView.disableEraser();
            }
            if (v.getId() == R.id.lay_undo) {
                setToolbarVisible(false);
                toolbarShown = false;
                eraseView.undo();
            }
            if (v.getId() == R.id.lay_redo) {
                setToolbarVisible(false);
                toolbarShown = false;
                eraseView.redo();
            }
            if (v.getId() == R.id.lay_restore) {
                setToolbarVisible(true);
                toolbarShown = true;
                eraseView.enableRestore();
            }
            if (v.getId() == R.id.lay_eraser) {
                setToolbarVisible(true);
                toolbarShown = true;
                eraseView.enableEraser();
            }
        }



        // Strokes are captured in view coordinates, so inverseMatrix must map them back to bitmap
        // pixels. It is refreshed here because panning and zooming change imageMatrix without
        // updating it. Inverting right after enableRestore also keeps it matched to the shader
        // matrix built there.
        if (eraseView.isEraseEnabled() && eraseView.editBitmap != null) {
            eraseView.imageMatrix.invert(eraseView.inverseMatrix);
        }
    }

   

    /**
     * INVISIBLE rather than GONE keeps the toolbar's space reserved in the layout.
     */
    public void setToolbarVisible(boolean vis) {
        if (vis) {

            bottomToolbar.setVisibility(View.VISIBLE);

        } else {

            bottomToolbar.setVisibility(View.INVISIBLE);

        }
    }

   





    /**
     * One listener serves both seek bars by id. Brush progress p sets the stroke width to p and
     * the radius to p/2, so the cursor circle matches the stroke; for example, 80 gives width 80
     * and radius 40. Offset progress p lifts the brush 2p pixels above the finger, so 90 gives
     * 180.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.seek_brush_size) {
                eraseView.erasePaint.setStrokeWidth(progress);
                eraseView.brushRadius = progress / 2.0F;

            }
            if (seekBar.getId() == R.id.seek_offset) {
                eraseView.cursorOffset = (progress * 2);
            }

            // Redraws so the cursor shows the new size or offset at once.
            eraseView.invalidate();

        }


        public void onStartTrackingTouch(SeekBar seekBar) {
        }


        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle("Eraser");
        getSupportActionBar().setElevation(0f);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        headerText = findViewById(R.id.txt_header);
        leftLabel = findViewById(R.id.txt_brush);
        rightLabel = findViewById(R.id.txt_offset);
        centerLabel = findViewById(R.id.txt_scroll_label);
        statusText = findViewById(R.id.txt_status);


        bottomToolbar = findViewById(R.id.scroll_option);
        // The toolbar is a tenth of the screen height, and each tool button is a square a tenth of
        // the screen width, e.g. 108 by 108 px on a 1080 px wide screen.
        bottomToolbar.getLayoutParams().height = screenHeight / 10;


        eraserButton = findViewById(R.id.ic_eraser);
        eraserButton.getLayoutParams().width = screenWidth / 10;
        eraserButton.getLayoutParams().height = screenWidth / 10;


        restoreButton = findViewById(R.id.ic_restore);
        restoreButton.getLayoutParams().width = screenWidth / 10;
        restoreButton.getLayoutParams().height = screenWidth / 10;


        undoButton = findViewById(R.id.ic_undo);
        undoButton.getLayoutParams().width = screenWidth / 10;
        undoButton.getLayoutParams().height = screenWidth / 10;


        redoButton = findViewById(R.id.ic_redo);
        redoButton.getLayoutParams().width = screenWidth / 10;
        redoButton.getLayoutParams().height = screenWidth / 10;


        resetButton = findViewById(R.id.ic_reset);
        resetButton.getLayoutParams().width = screenWidth / 10;
        resetButton.getLayoutParams().height = screenWidth / 10;


        canvasContainer = findViewById(R.id.canvas_container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The view is created in code and fills the container; its first size change loads the
        // image.
        eraseView = new EraseView(this);
        canvasContainer.addView(eraseView, layoutParams);


        offsetSeekBar = findViewById(R.id.seek_offset);
        brushSizeSeekBar = findViewById(R.id.seek_brush_size);

        // These calls run before the listener is attached, so they only position the thumbs. The
        // view keeps its own defaults (radius 60, width 120, offset 180) until a bar is moved.
        brushSizeSeekBar.setProgress(60);
        offsetSeekBar.setProgress(180);

        setToolbarVisible(false);


        offsetSeekBar.setOnSeekBarChangeListener(seekListener);
        brushSizeSeekBar.setOnSeekBarChangeListener(seekListener);
    }


    /**
     * Draws the edited bitmap and handles touch. editBitmap is the working copy in source pixel
     * space, drawCanvas draws into it, and imageMatrix places it on screen.
     */
    public class EraseView extends View {
        /**
         * Brush radius in view pixels. The cursor circle uses it, and the seek bar keeps
         * erasePaint's stroke width at twice this value.
         */
        float brushRadius = 60.0F;
        private Shader shader;
        Canvas drawCanvas;

        boolean eraseEnabled = false;

        private Bitmap cursorBitmap;

        /**
         * Last touch position in view coordinates; the initial values place the cursor before the
         * first touch.
         */
        float touchX = 150.0F;
        float touchY = 250.0F;
        Paint erasePaint;
        Paint cursorPaint;
        float circleScale = 0.0F;
        float circleX;
        float circleY;

        Bitmap editBitmap;

        private Matrix cursorMatrix;

        /**
         * Copy of imageMatrix taken when a drag or pinch starts. Each move rebuilds imageMatrix
         * from it, so changes do not pile up across events.
         */
        public Matrix savedMatrix = new Matrix();

        /**
         * Maps editBitmap pixels to view coordinates.
         */
        public Matrix imageMatrix = new Matrix();


        /**
         * Inverse of imageMatrix as of its last refresh; drawCanvas uses it to map view-space
         * strokes into bitmap pixels.
         */
        Matrix inverseMatrix;


        PointF downPoint = new PointF();

        PointF midPoint = new PointF();

        float currentAngle = 0.0F;


        float startAngle = 0.0F;

        /**
         * Finger spacing when the pinch began. Mode 2 starts only when this exceeds 10 px, so the
         * zoom ratio never divides by a tiny value.
         */
        float startDistance = 1.0F;

        private float lastX;

        private float lastY;

        /**
         * 0 means idle, 1 a one-finger drag, and 2 a two-finger pinch and rotate.
         */
        int touchMode = 0;

        /**
         * Vertical distance in pixels between the finger and the brush, so the stroke is not
         * hidden under the finger.
         */
        int cursorOffset = 180;

        /**
         * Set when a second finger goes down and cleared on lift; while it is set, moves in mode 2
         * also rotate.
         */
        float[] pointerCoords = null;

        /**
         * Stroke in progress, in view coordinates, with the cursor offset already applied.
         */
        Path strokePath;

        private Bitmap sourceBitmap;


        private int viewHeight;

        private int viewWidth;

        public EraseView(Context context) {
            super(context);


            // With the CLEAR mode, stroked pixels become transparent whatever the colour.
            this.erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.erasePaint.setStyle(Paint.Style.STROKE);
            this.erasePaint.setColor(Color.TRANSPARENT);
            this.erasePaint.setDither(true);
            this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
            this.erasePaint.setStrokeWidth(this.brushRadius * 2.0F);
            this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


            // Fill paint for the cursor circle and the small dot under the finger.
            this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.cursorPaint.setStyle(Paint.Style.FILL);
            this.cursorPaint.setColor(Color.parseColor("#ea083b"));
            this.cursorPaint.setStrokeWidth(5.0F);

            this.strokePath = new Path();

            // Icon drawn over the cursor circle; onDraw scales it to the brush diameter.
            this.cursorBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_eraser);
            this.cursorMatrix = new Matrix();
        }

        /**
         * Asks before discarding all strokes. Yes empties both history lists and rebuilds
         * editBitmap from the source, so the reset itself cannot be undone.
         */
        private void showResetDialog() {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(EraseActivity.this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(EraseActivity.this);
            }
            builder.setTitle("Reset");
            builder.setMessage("Do you want to Reset?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    EraseActivity.this.redoHistory.clear();
                    EraseActivity.this.eraseHistory.clear();

                    EraseView.this.redrawStrokes();


                    EraseView.this.invalidate();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }

        /**
         * Midpoint of the first two pointers, used as the zoom pivot.
         */
        private void calculateMidpoint(PointF point, MotionEvent event) {
            float xSum = event.getX(0) + event.getX(1);
            float ySum = event.getY(0) + event.getY(1);
            point.set(xSum / 2.0F, ySum / 2.0F);
        }

        /**
         * Angle in degrees of the line from pointer 1 to pointer 0, between -180 and 180; only the
         * difference between two calls is used.
         */
        private float calculateAngle(MotionEvent event) {
            return (float) Math.toDegrees(Math.atan2((event.getY(0)) - (event.getY(1)), (event.getX(0)) - (event.getX(1))));
        }

        /**
         * Straight-line distance between the first two pointers; for example, 120 and 160 px apart
         * on the two axes gives 200.
         */
        private float calculateSpacing(MotionEvent event) {
            float spacingX = event.getX(0) - event.getX(1);
            float spacingY = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((spacingX * spacingX) + (spacingY * spacingY));
        }

        private void extendStroke(float x, float y) {
            // A move is dropped only when both axes are under 4 px, so 3 by 3 is skipped but 5 by
            // 0 is kept. Dropped moves leave lastX and lastY unchanged, so small steps add up
            // until one passes.
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);

            // ignore movements smaller than the touch tolerance
            if (dx < 4 && dy < 4) return;



            // The previous point is the control point and the midpoint to the new point is the
            // end, so the path bends smoothly through the samples instead of forming corners.
            this.strokePath.quadTo(
                    lastX,
                    lastY,
                    (x + lastX) / 2,
                    (y + lastY) / 2
            );

            lastX = x;
            lastY = y;
        }

        /**
         * Begins a new path at the touch-down point; the reset first discards anything left in the
         * shared path.
         */
        private void startStroke(float x, float y) {

            this.strokePath.reset();
            this.strokePath.moveTo(x, y);


            lastX = x;
            lastY = y;
        }

        private void finishStroke() {
            // quadTo ends each segment at a midpoint, so a final line to the last sample reaches
            // the point where the finger stopped.
            this.strokePath.lineTo(lastX, lastY);
            // The stroke is recorded with the current inverseMatrix and paint so redrawStrokes can
            // replay it in bitmap space with the same brush.
            EraseActivity.this.eraseHistory.add(new EraseStroke(this.strokePath, inverseMatrix, this.erasePaint));


            // Emptying the path stops onDraw from drawing the finished stroke again.
            this.strokePath.reset();
        }


        /**
         * Takes a new source image and resets the view transform and both histories. The scale is
         * the larger of the two axis ratios, so the image covers the whole view and may overflow
         * on one axis. For example, a 2000 by 1000 image in a 1080 by 1920 view gives 0.54 and
         * 1.92; 1.92 is used, and the image is drawn 3840 by 1920.
         */
        private void setBitmap(Bitmap image) {
            this.sourceBitmap = image;
            this.editBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            float scaleX = (float) this.viewWidth / this.sourceBitmap.getWidth();
            float scaleY = (float) this.viewHeight / this.sourceBitmap.getHeight();

            if (!(scaleX > scaleY)) {
                scaleX = scaleY;
            }


            this.imageMatrix.setScale(scaleX, scaleX);
            // editBitmap starts as a pixel copy of the source; edits change only this copy.
            this.drawCanvas = new Canvas(this.editBitmap);


            inverseMatrix = new Matrix();

            imageMatrix.invert(inverseMatrix);

            this.drawCanvas.drawBitmap(this.sourceBitmap, 0f, 0f, null);
            // Prepares a shader that paints source pixels at their on-screen position;
            // enableRestore rebuilds it from the current imageMatrix before use.
            this.shader = new BitmapShader(this.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.shader.setLocalMatrix(new Matrix(this.imageMatrix));

            // Strokes recorded against an earlier image no longer apply, so both histories are
            // emptied.
            EraseActivity.this.eraseHistory.clear();
            EraseActivity.this.redoHistory.clear();

            invalidate();
        }

        /**
         * Switches to stroke mode with a clearing brush. The shader is removed and CLEAR is set
         * again because restore mode changes the same paint.
         */
        public void enableEraser() {
            setToggle(true);

            this.erasePaint.setColor(Color.TRANSPARENT);
            this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.erasePaint.setShader(null);
        }

        public boolean isEraseEnabled() {
            return this.eraseEnabled;
        }

        /**
         * Rebuilds editBitmap from scratch: clear it, draw the untouched source with an identity
         * matrix, then replay each recorded stroke in order with its own matrix and paint. Undo,
         * redo and reset take effect this way, since cleared pixels cannot be recovered from the
         * bitmap itself.
         */
        public void redrawStrokes() {


            drawCanvas.setMatrix(new Matrix());
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawCanvas.drawBitmap(sourceBitmap, 0f, 0f, null);   // draw original image
            for (EraseStroke s : EraseActivity.this.eraseHistory) {
                this.drawCanvas.setMatrix(s.getMatrix());
                this.drawCanvas.drawPath(s.getPath(), s.getPaint());
            }
        }

        /**
         * Moves the most recently undone stroke back to eraseHistory and rebuilds; with nothing to
         * redo it only shows a toast.
         */
        public void redo() {
            if (!EraseActivity.this.redoHistory.isEmpty()) {
                int lastIndex = EraseActivity.this.redoHistory.size() - 1;
                EraseActivity.this.eraseHistory.add(EraseActivity.this.redoHistory.remove(lastIndex));
                redrawStrokes();
                invalidate();
                return;
            }
            Toast.makeText(EraseActivity.this.getApplicationContext(), "There is no forward", Toast.LENGTH_SHORT).show();
        }

        /**
         * Switches to stroke mode with a brush that paints the source back. The shader's local
         * matrix is imageMatrix and drawCanvas uses its inverse, so the two cancel and each source
         * pixel lands in its own place in editBitmap. This holds only while inverseMatrix comes
         * from the same imageMatrix, which click ensures right after this call.
         */
        public void enableRestore() {
            setToggle(true);

            this.shader = new BitmapShader(this.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.shader.setLocalMatrix(new Matrix(this.imageMatrix));

            this.erasePaint.setShader(this.shader);
            // With a shader and no transfer mode, the stroke copies the shader's pixels; opaque
            // white keeps the paint alpha at full strength.
            this.erasePaint.setColor(Color.WHITE);
            this.erasePaint.setXfermode(null);
        }

        /**
         * Only opens the confirmation dialog; the work happens in its Yes handler.
         */
        public void reset() {
            showResetDialog();
        }

        /**
         * Moves the last stroke to redoHistory and rebuilds without it; with no strokes it only
         * shows a toast.
         */
        public void undo() {
            if (!EraseActivity.this.eraseHistory.isEmpty()) {
                int lastIndex = EraseActivity.this.eraseHistory.size() - 1;
                EraseActivity.this.redoHistory.add(EraseActivity.this.eraseHistory.remove(lastIndex));
                redrawStrokes();
                invalidate();
                return;
            }
            Toast.makeText(EraseActivity.this.getApplicationContext(), "There is no Backward", Toast.LENGTH_SHORT).show();
        }

        /**
         * Shows editBitmap through imageMatrix. In stroke mode it also draws the cursor and
         * applies the current stroke to editBitmap.
         */
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (this.editBitmap != null) {
                canvas.drawBitmap(this.editBitmap, this.imageMatrix, null);
                if (this.eraseEnabled) {
                    // the brush cursor is drawn above the finger by the offset
                    this.circleX = this.touchX;
                    this.circleY = this.touchY - this.cursorOffset;

                    // Scales the icon so its width equals the brush diameter. For example, radius
                    // 60 with a 96 px icon gives 1.25, i.e. 120 px wide. The translation puts the
                    // icon's top-left corner one radius up and left of the circle centre.
                    this.circleScale = (2.0F * this.brushRadius) / this.cursorBitmap.getWidth();

                    this.cursorMatrix.setScale(this.circleScale, this.circleScale);
                    this.cursorMatrix.postTranslate(this.circleX - this.brushRadius, this.circleY - this.brushRadius);

                    canvas.drawCircle(this.circleX, this.circleY, this.brushRadius, this.cursorPaint);
                    canvas.drawBitmap(this.cursorBitmap, this.cursorMatrix, null);

                    // Small dot under the finger, with a radius of a fortieth of the view width in
                    // whole pixels, e.g. 27 for a 1080 px view.
                    canvas.drawCircle(this.touchX, this.touchY, this.viewWidth / 40, this.cursorPaint);


                    // The in-progress path is drawn into editBitmap on every frame, through
                    // inverseMatrix so view coordinates become bitmap pixels. This is where a
                    // stroke actually changes the image before finishStroke records it.
                    drawCanvas.setMatrix(inverseMatrix);


                    this.drawCanvas.drawPath(this.strokePath, this.erasePaint);
                    return;
                }
                return;
            }
            // Reached only while editBitmap is still null, before setBitmap has run.
            this.erasePaint.setTextSize(50.0F);
            canvas.drawText("No image", this.viewWidth / 4, this.viewHeight / 2, this.erasePaint);
        }

        /**
         * Each size change reloads the image from BitmapHolder.sourceBitmap, which rebuilds
         * editBitmap and empties both histories, so edits made before a resize are discarded.
         */
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            this.viewWidth = w;
            this.viewHeight = h;
            setBitmap(BitmapHolder.sourceBitmap);
        }

        /**
         * Routes touches by mode. In stroke mode one finger draws; otherwise one finger drags and
         * a second finger starts pinch zoom and rotation of imageMatrix. Each event is consumed
         * and the view redrawn.
         */
        public boolean onTouchEvent(MotionEvent event) {
            this.touchX = event.getX();
            this.touchY = event.getY();
            float imageX = this.touchX;
            // Strokes follow the cursor drawn cursorOffset pixels above the finger, not the finger
            // itself.
            float imageY = this.touchY - this.cursorOffset;
            // The mask keeps only the action code, without the pointer index.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_POINTER_DOWN) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        if(toolbarShown)
                            setToolbarVisible(false);


                        if (this.eraseEnabled) {
                            // Starting a new stroke ends the redo branch.
                            if (!EraseActivity.this.redoHistory.isEmpty()) {
                                EraseActivity.this.redoHistory.clear();
                            }
                            startStroke(imageX, imageY);
                            break;
                        }
                        // Remembers the matrix and touch point so each move translates relative to
                        // where the drag began.
                        this.savedMatrix.set(this.imageMatrix);
                        this.downPoint.set(event.getX(), event.getY());
                        this.touchMode = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (this.eraseEnabled) {
                            finishStroke();
                        }
                        // In pan mode, lifting the last finger ends any gesture.
                        if (!this.eraseEnabled) {
                            this.pointerCoords = null;
                            this.touchMode = 0;
                            break;
                        }
                        break;
                    // Lifting one of two fingers stops the pinch. In mode 0 the remaining finger
                    // does not pan until a new touch-down.
                    case MotionEvent.ACTION_POINTER_UP:
                        if (!this.eraseEnabled) {
                            this.pointerCoords = null;
                            this.touchMode = 0;
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!this.eraseEnabled) {
                            if (this.touchMode == 1) {
                                this.imageMatrix.set(this.savedMatrix);
                                // The translation is the total offset from the down point applied
                                // to savedMatrix. For example, down at (100,100) and now at
                                // (130,80) moves the image 30 right and 20 up.
                                this.imageMatrix.postTranslate(event.getX() - this.downPoint.x, event.getY() - this.downPoint.y);
                                break;
                            }
                            if (this.touchMode == 2) {
                                float newDistance = calculateSpacing(event);
                                // Spacings of 10 px or less are ignored. The zoom factor is the
                                // new spacing over the start spacing, about the start midpoint, so
                                // 200 to 300 px gives 1.5.
                                if (newDistance > 10.0F) {
                                    this.imageMatrix.set(this.savedMatrix);
                                    float scale = newDistance / this.startDistance;
                                    this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                }
                                // Rotates by the change in finger angle, e.g. from 30 to 45
                                // degrees gives 15, around the view centre rather than the finger
                                // midpoint.
                                if (this.pointerCoords != null) {
                                    this.currentAngle = calculateAngle(event);
                                    this.imageMatrix.postRotate(this.currentAngle - this.startAngle, EraseActivity.this.eraseView.getMeasuredWidth() / 2, EraseActivity.this.eraseView.getMeasuredHeight() / 2);
                                }
                            }
                            break;
                        }
                        extendStroke(imageX, imageY);
                        break;
                    default:
                        break;
                }
            } else if (!this.eraseEnabled) {
                // If the fingers start 10 px or less apart, touchMode keeps its value, so a drag
                // already under way continues and no zoom happens.
                this.startDistance = calculateSpacing(event);
                if (this.startDistance > 10.0F) {
                    this.savedMatrix.set(this.imageMatrix);
                    calculateMidpoint(this.midPoint, event);
                    this.touchMode = 2;
                }


                // Stores both pointers' coordinates; rotation in later moves is enabled only
                // because this array is no longer null.
                this.pointerCoords = new float[4];
                this.pointerCoords[0] = event.getX(0);
                this.pointerCoords[1] = event.getX(1);
                this.pointerCoords[2] = event.getY(0);
                this.pointerCoords[3] = event.getY(1);

                this.startAngle = calculateAngle(event);
            }
            invalidate();
            return true;
        }

        /**
         * Returns to pan and zoom mode; the brush paint is left as it was.
         */
        public void disableEraser() {
            setToggle(false);
        }

        /**
         * Sets stroke mode and redraws so the cursor appears or disappears at once.
         */
        public void setToggle(boolean selected) {
            this.eraseEnabled = selected;
            invalidate();
        }
    }

    /**
     * Inflates the options menu and keeps a reference to it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_option, menu);
        optionsMenu = menu;
        return true;
    }

    /**
     * Done saves, the up arrow goes back, and the ic_rset item opens the reset dialog; other items
     * go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Bitmap bitmap;
        if (id == R.id.ic_done) {
            // The working bitmap object itself is handed over through BitmapHolder.resultBitmap.
            bitmap = BitmapHolder.resultBitmap = eraseView.editBitmap;
            // Files go in the app-specific external directory CropedImages, named by the current
            // time in milliseconds so each save gets a new file name.
            File cutOutDirectory = new File(getExternalFilesDir("CropedImages"), "");
            if (!cutOutDirectory.exists()) {
                cutOutDirectory.mkdirs();
            }
            File imageFile = new File(cutOutDirectory, "IMG_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                // PNG keeps transparency, so erased areas stay see-through; the quality argument
                // has no effect for PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();

                 // Result code 10 is set and the activity closes only after the write succeeds; on
                 // an IOException the stack trace is printed and the screen stays open.
                 setResult(10, new Intent(EraseActivity.this, CropLandscapeActivity.class));
                 finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;


        } else if (id == R.id.ic_rset) {


             eraseView.reset();




            return true;




        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Makes no changes to the menu before it is shown.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);

    }

}

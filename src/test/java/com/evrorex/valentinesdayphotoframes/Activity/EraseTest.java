/*
 * Robolectric tests of the cut-out screen. Before each test a 320 by 240 photo goes into
 * BitmapHolder and the screen is built. Taps on its option buttons and menu, and one-finger
 * strokes on its erase view, are then checked against the recorded stroke lists, the view's image
 * matrix, the result code and the saved file.
 */
package com.evrorex.valentinesdayphotoframes.Activity;

import static com.evrorex.valentinesdayphotoframes.Activity.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.evrorex.valentinesdayphotoframes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import model.EraseStroke;
import utils.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class EraseTest {

    private EraseActivity screen;
    private EraseActivity.EraseView view;

    @Before
    public void openWithPhoto() {
        // As the editor does: the photo in BitmapHolder, then the screen.
        BitmapHolder.sourceBitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        BitmapHolder.resultBitmap = null;
        screen = Robolectric.buildActivity(EraseActivity.class).setup().get();
        // The tests read the screen's eraseView, eraseHistory and redoHistory fields directly, so
        // those fields must stay visible to this package.
        view = screen.eraseView;
        assertNotNull(view.editBitmap);
    }

    @Test
    public void eraserStrokeClearsUnderCursorAndBarsSetBrush() throws Exception {
        // The eraser option is chosen first, and choosing it shows the scroll_option row.
        tap(screen.findViewById(R.id.lay_eraser));
        assertTrue(screen.findViewById(R.id.scroll_option).isShown());
        stroke(300);
        EraseStroke erase = screen.eraseHistory.get(0);
        assertNull(erase.getPaint().getShader());
        // 120 is the brush width the screen starts with.
        assertEquals(120f, erase.getPaint().getStrokeWidth(), 0.01f);
        assertEquals("the cursor stands 180 above the finger", 120f, bounds(erase).top, 0.5f);

        ((SeekBar) screen.findViewById(R.id.seek_brush_size)).setProgress(40);
        ((SeekBar) screen.findViewById(R.id.seek_offset)).setProgress(50);
        stroke(300);
        assertEquals(40f, screen.eraseHistory.get(1).getPaint().getStrokeWidth(), 0.01f);
        assertEquals(200f, bounds(screen.eraseHistory.get(1)).top, 0.5f);
    }

    @Test
    public void restoreStrokePaintsThePhotoBackAndKeepsEarlierStrokes() throws Exception {
        tap(screen.findViewById(R.id.lay_eraser));
        stroke(300);
        tap(screen.findViewById(R.id.lay_restore));
        stroke(300);
        // The restore stroke paints with a shader and no transfer mode, so it draws the photo back
        // rather than clearing it.
        assertTrue(screen.eraseHistory.get(1).getPaint().getShader() instanceof BitmapShader);
        assertNull(screen.eraseHistory.get(1).getPaint().getXfermode());
        // These two checks hold only because EraseStroke copies the Paint and the Path it is
        // given.
        assertNull("a mode change leaves the recorded eraser stroke", screen.eraseHistory.get(0).getPaint().getShader());
        assertFalse("each stroke keeps its own path", screen.eraseHistory.get(0).getPath().isEmpty());
    }

    @Test
    public void undoAndRedoMoveTheLastStrokeBetweenStacks() throws Exception {
        tap(screen.findViewById(R.id.lay_eraser));
        stroke(300);
        stroke(350);
        // Undo moves the last stroke onto the redo list, and redo moves it back.
        tap(screen.findViewById(R.id.lay_undo));
        assertEquals(1, screen.eraseHistory.size());
        assertEquals(1, screen.redoHistory.size());
        tap(screen.findViewById(R.id.lay_redo));
        assertEquals(2, screen.eraseHistory.size());
        // With the redo list empty again, redo only shows this toast.
        tap(screen.findViewById(R.id.lay_redo));
        assertEquals("There is no forward", ShadowToast.getTextOfLatestToast());

        // There are two strokes, so two undos empty the erase list and the third undo hits the
        // empty case.
        tap(screen.findViewById(R.id.lay_undo));
        tap(screen.findViewById(R.id.lay_undo));
        tap(screen.findViewById(R.id.lay_undo));
        assertEquals("There is no Backward", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newStrokeEmptiesRedo() throws Exception {
        tap(screen.findViewById(R.id.lay_eraser));
        stroke(300);
        tap(screen.findViewById(R.id.lay_undo));
        tap(screen.findViewById(R.id.lay_eraser));
        stroke(300);
        // Drawing after an undo drops the undone stroke, so redo cannot bring it back on top of
        // the new one.
        assertTrue(screen.redoHistory.isEmpty());
        assertEquals(1, screen.eraseHistory.size());
    }

    @Test
    public void moveModeDragsAndPinchZoomsThePicture() throws Exception {
        tap(screen.findViewById(R.id.lay_eraser));
        // Reset after the eraser turns erasing off, so touches move and zoom the picture instead
        // of drawing.
        tap(screen.findViewById(R.id.lay_reset));
        assertFalse(view.isEraseEnabled());
        float[] before = values(view.imageMatrix);

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 150);
        touch(view, MotionEvent.ACTION_UP, 130, 150);
        // A drag of 30 and 50 adds exactly that to the matrix's translation.
        assertEquals(before[Matrix.MTRANS_X] + 30, values(view.imageMatrix)[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 50, values(view.imageMatrix)[Matrix.MTRANS_Y], 0.01f);

        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        touch(view, second(MotionEvent.ACTION_POINTER_DOWN), 100, 200, 200, 200);
        // Fingers 100 apart spreading to 200 apart double the matrix's scale.
        touch(view, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        assertEquals(2 * before[Matrix.MSCALE_X], values(view.imageMatrix)[Matrix.MSCALE_X], 0.01f);
        // Moves in this mode record no stroke.
        assertTrue(screen.eraseHistory.isEmpty());
    }

    @Test
    public void resetAsksAndClearsOnlyOnYes() throws Exception {
        tap(screen.findViewById(R.id.lay_eraser));
        stroke(300);
        // The reset menu item only asks; nothing is cleared until the positive button is pressed.
        shadowOf(screen).clickMenuItem(R.id.ic_rset);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Reset?", shadowOf(ask).getMessage().toString());
        // The negative button dismisses the dialog and keeps the stroke.
        tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(ask.isShowing());
        assertEquals(1, screen.eraseHistory.size());

        shadowOf(screen).clickMenuItem(R.id.ic_rset);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(screen.eraseHistory.isEmpty());
    }

    @Test
    public void doneSavesPngAndHandsCutOutBackWhileHomeDoesNot() throws Exception {
        // Home finishes without a result: the code stays RESULT_CANCELED and resultBitmap stays
        // null.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(BitmapHolder.resultBitmap);

        // A fresh screen is built, since the first one has finished.
        openWithPhoto();
        shadowOf(screen).clickMenuItem(R.id.ic_done);
        // Exactly one file is expected, since each test has its own files folder and the home exit
        // saved nothing.
        File[] saved = screen.getExternalFilesDir("CropedImages").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        // The result is the very bitmap the view edited, not a copy of it.
        assertSame(view.editBitmap, BitmapHolder.resultBitmap);
        assertEquals("the cut-out keeps the photo's size", 240, BitmapHolder.resultBitmap.getHeight());
        assertEquals(10, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /** One finger from x 100 to 200 at the given height, in the erase view. */
    private void stroke(float y) {
        touch(view, MotionEvent.ACTION_DOWN, 100, y);
        touch(view, MotionEvent.ACTION_MOVE, 150, y);
        touch(view, MotionEvent.ACTION_MOVE, 200, y);
        touch(view, MotionEvent.ACTION_UP, 200, y);
    }

    private static RectF bounds(EraseStroke stroke) {
        RectF bounds = new RectF();
        stroke.getPath().computeBounds(bounds, true);
        return bounds;
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}

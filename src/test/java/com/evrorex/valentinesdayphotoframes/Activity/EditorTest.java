/*
 * Robolectric tests of the editor screen. Each test starts the app fresh through App.launch, then
 * taps buttons and panel items and sends raw touches to the canvas and the overlay. The checks
 * cover views, panels, sticker placement and the history list. Placement is read from each view's
 * translation, scale and rotation, and sticker controls are read from what a sticker draws.
 */
package com.evrorex.valentinesdayphotoframes.Activity;

import static com.evrorex.valentinesdayphotoframes.Activity.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.valentinesdayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import utils.StickerView;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Test
    public void launcherOpensEditorWithStartingFrameAndClosedPanels() throws Exception {
        CropLandscapeActivity editor = launch();
        ImageView preview = editor.findViewById(R.id.preview_image);
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.img_f1);
        // Glide loads the starting frame off the main thread, so this waits up to 100 rounds until
        // the preview holds a bitmap as wide as the decoded img_f1.
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == frame.getWidth(), 100);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(frame.getHeight(), shown.getHeight());
        // Equal height and an equal pixel near the corner show that the decoded frame itself is
        // shown, not just a bitmap of the same width.
        assertEquals(frame.getPixel(5, 5), shown.getPixel(5, 5));

        int[] buttons = {R.id.add_photo_button, R.id.frame_toggle_button, R.id.text_button,
                R.id.sticker_toggle_button, R.id.unlock_button, R.id.history_button};
        String[] words = {"Photo", "Frame", "Text", "Sticker", "Save", "History"};
        // Each bottom button is a RelativeLayout whose first child is its label. isShown together
        // with a nonzero height means the button is really laid out on screen.
        for (int i = 0; i < buttons.length; i++) {
            RelativeLayout button = editor.findViewById(buttons[i]);
            assertTrue(button.isShown() && button.getHeight() > 0);
            assertEquals(words[i], ((TextView) button.getChildAt(0)).getText().toString());
        }
        for (int panel : new int[] {R.id.sticker_panel, R.id.frame_panel, R.id.history_panel}) {
            assertFalse(editor.findViewById(panel).isShown());
        }
    }

    @Test
    public void backClosesEditor() throws Exception {
        CropLandscapeActivity editor = launch();
        // A down and an up make one full key press, which is when the back action runs.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void framePickReplacesPreviewAndClosesPanel() throws Exception {
        CropLandscapeActivity editor = launch();
        tap(editor.findViewById(R.id.frame_toggle_button));
        assertTrue(editor.findViewById(R.id.frame_panel).isShown());
        RecyclerView frames = editor.findViewById(R.id.frame_container);
        assertEquals(10, frames.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) frames.getLayoutManager()).getSpanCount());

        // Position 3 is the fourth frame, since positions count from 0 and the drawables from 1.
        tapItem(frames, 3);
        ImageView preview = editor.findViewById(R.id.preview_image);
        // Robolectric's shadow records which resource the drawable was made from, so this check
        // does not depend on pixels.
        assertEquals(R.drawable.img_f4, shadowOf(preview.getDrawable()).getCreatedFromResId());
        assertFalse(editor.findViewById(R.id.frame_panel).isShown());

        tap(editor.findViewById(R.id.frame_toggle_button));
        // The first tap opens the panel and the second closes it.
        tap(editor.findViewById(R.id.frame_toggle_button));
        assertFalse("Frame toggles the panel", editor.findViewById(R.id.frame_panel).isShown());
    }

    @Test
    public void stickerPickAddsHalfWidthStickerAndClosesPanel() throws Exception {
        CropLandscapeActivity editor = launch();
        tap(editor.findViewById(R.id.sticker_toggle_button));
        RecyclerView stickers = editor.findViewById(R.id.sticker_container);
        assertEquals(59, stickers.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) stickers.getLayoutManager()).getSpanCount());

        tapItem(stickers, 0);
        RelativeLayout canvas = editor.findViewById(R.id.canvas_container);
        View sticker = canvas.getChildAt(canvas.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);
        // The new sticker is the canvas's last child and half of CropLandscapeActivity.screenWidth
        // wide.
        assertEquals(CropLandscapeActivity.screenWidth / 2, sticker.getWidth());
        assertFalse(editor.findViewById(R.id.sticker_panel).isShown());
    }

    @Test
    public void stickerMovesShowsControlsInUseAndRemoves() throws Exception {
        CropLandscapeActivity editor = launch();
        RelativeLayout canvas = editor.findViewById(R.id.canvas_container);
        // Each add goes through the sticker panel, which closes after a pick, so addSticker opens
        // it again every time.
        StickerView first = addSticker(editor, 0);
        StickerView second = addSticker(editor, 1);
        assertFalse("adding one hides the others' controls", controlsShown(first));
        assertTrue(controlsShown(second));

        // The second covers the first at the top left: move it away by its middle.
        int size = second.getWidth();
        // The touch starts at the second sticker's middle, away from both handles, so it drags.
        // Moving one size to the right and 10 down puts exactly those numbers in its translation.
        touch(canvas, MotionEvent.ACTION_DOWN, size / 2f, size / 2f);
        touch(canvas, MotionEvent.ACTION_MOVE, size * 1.5f, size / 2f + 10);
        touch(canvas, MotionEvent.ACTION_UP, size * 1.5f, size / 2f + 10);
        assertEquals(size, second.getTranslationX(), 0.5f);
        assertEquals(10, second.getTranslationY(), 0.5f);

        // A touch on the first's hidden remove handle only puts it in use.
        float handle = size / 8f;
        touch(canvas, MotionEvent.ACTION_DOWN, handle, handle);
        touch(canvas, MotionEvent.ACTION_UP, handle, handle);
        assertTrue(controlsShown(first));
        assertFalse(controlsShown(second));
        assertSame(canvas, first.getParent());

        // This second touch finds the remove handle already shown, so the sticker leaves the
        // canvas at once.
        touch(canvas, MotionEvent.ACTION_DOWN, handle, handle);
        assertNull("the shown remove handle takes it off", first.getParent());

        // Touching the canvas away from every sticker hides the controls.
        touch(canvas, MotionEvent.ACTION_DOWN, canvas.getWidth() - 2, canvas.getHeight() - 2);
        assertFalse(controlsShown(second));
    }

    @Test
    public void stickerHandleScalesAndTurnsAboutItsCentre() throws Exception {
        CropLandscapeActivity editor = launch();
        StickerView sticker = addSticker(editor, 0);
        RelativeLayout canvas = editor.findViewById(R.id.canvas_container);
        float size = sticker.getWidth();
        // From the bottom-right handle's centre, out to twice the distance from the sticker's
        // centre and a quarter turn on.
        touch(canvas, MotionEvent.ACTION_DOWN, size * 7 / 8, size * 7 / 8);
        touch(canvas, MotionEvent.ACTION_MOVE, -size / 4, size * 5 / 4);
        assertEquals(2f, sticker.getScaleX(), 0.01f);
        assertEquals(90f, sticker.getRotation(), 0.5f);
        // The centre stays put: the top left corner, half a size up and left of it, goes to a
        // size up and right of it.
        assertEquals(size * 3 / 2, sticker.getTranslationX(), 0.5f);
        assertEquals(-size / 2, sticker.getTranslationY(), 0.5f);
    }

    @Test
    public void overlayDragsZoomsAndTurnsAboutFingersMidpoint() throws Exception {
        CropLandscapeActivity editor = launch();
        ImageView overlay = editor.findViewById(R.id.overlay_image);
        // A 100 by 100 bitmap gives the overlay a known size, and settle lets it lay out before
        // the touches.
        overlay.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        settle();

        touch(overlay, MotionEvent.ACTION_DOWN, 50, 50);
        touch(overlay, MotionEvent.ACTION_MOVE, 80, 70);
        touch(overlay, MotionEvent.ACTION_UP, 80, 70);
        // One finger from 50, 50 to 80, 70 moves the overlay by exactly that difference, 30 and
        // 20.
        assertEquals(30f, overlay.getTranslationX(), 0.01f);
        assertEquals(20f, overlay.getTranslationY(), 0.01f);

        // Fingers 20 apart about the view's middle spread to 40 apart and turn a quarter
        // clockwise about their midpoint, which stays put: the top left corner, 50, 50 from it,
        // goes to 100, 100 from it, then turns to 100, -100 from it.
        touch(overlay, MotionEvent.ACTION_DOWN, 40, 50);
        // Every event carries all the fingers that are down at that moment, so the second-finger
        // event repeats the first finger at 40, 50.
        touch(overlay, second(MotionEvent.ACTION_POINTER_DOWN), 40, 50, 60, 50);
        touch(overlay, MotionEvent.ACTION_MOVE, 50, 30, 50, 70);
        assertEquals(2f, overlay.getScaleX(), 0.01f);
        assertEquals(90f, overlay.getRotation(), 0.5f);
        // The expected values add the earlier drag of 30 and 20, then the midpoint's 50, 50 inside
        // the overlay, then the corner's final offset of 100, -100 from that midpoint.
        assertEquals(30f + 50 + 100, overlay.getTranslationX(), 0.5f);
        assertEquals(20f + 50 - 100, overlay.getTranslationY(), 0.5f);
    }

    @Test
    public void historyListsCutOutsFoundAtStartAndAddsOne() throws Exception {
        // The first launch finds no cut-outs, so History only shows a toast and leaves its panel
        // shut.
        CropLandscapeActivity empty = launch();
        tap(empty.findViewById(R.id.history_button));
        assertEquals("No History Image", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.findViewById(R.id.history_panel).isShown());

        // The file goes into the same external files folder where the cut-out screen saves its
        // PNGs.
        File folder = empty.getExternalFilesDir("CropedImages");
        try (FileOutputStream out = new FileOutputStream(new File(folder, "IMG_1.png"))) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A fresh launch picks up the file written above.
        CropLandscapeActivity editor = launch();
        tap(editor.findViewById(R.id.history_button));
        assertTrue(editor.findViewById(R.id.history_panel).isShown());
        RecyclerView history = editor.findViewById(R.id.history_container);
        assertEquals(1, history.getAdapter().getItemCount());

        // Picking a history item adds it to the canvas as a StickerView, as a sticker pick does,
        // and closes the panel.
        tapItem(history, 0);
        RelativeLayout canvas = editor.findViewById(R.id.canvas_container);
        assertTrue(canvas.getChildAt(canvas.getChildCount() - 1) instanceof StickerView);
        assertFalse(editor.findViewById(R.id.history_panel).isShown());
    }

    /**
     * Returns the canvas's last child, which is the sticker just added.
     */
    static StickerView addSticker(CropLandscapeActivity editor, int position) throws Exception {
        tap(editor.findViewById(R.id.sticker_toggle_button));
        tapItem(editor.findViewById(R.id.sticker_container), position);
        RelativeLayout canvas = editor.findViewById(R.id.canvas_container);
        return (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /** The controls are the two round handles that the sticker draws beside its picture. */
    static boolean controlsShown(View sticker) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888));
        sticker.draw(canvas);
        // Two circles means both handles were drawn. The border is a rectangle and is not counted.
        return shadowOf(canvas).getCirclePaintHistoryCount() == 2;
    }
}

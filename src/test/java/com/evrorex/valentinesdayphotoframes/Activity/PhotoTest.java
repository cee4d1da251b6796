/*
 * Robolectric tests drive the photo flow of CropLandscapeActivity: the add-photo dialog, the
 * request for camera and media-image permissions, a gallery pick or camera capture, decoding into
 * BitmapHolder.sourceBitmap, the EraseActivity cut-out screen, and the result placed back on the
 * editor. The helpers openPhotoDialog, pick and serve stand in for the user and the content
 * provider. pick and serve feed the activity PNG streams of chosen sizes, so the tests can check
 * how it scales them. BitmapHolder's static fields are the state the tests share with the
 * activities, and they are read after each step.
 */
package com.evrorex.valentinesdayphotoframes.Activity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.evrorex.valentinesdayphotoframes.Activity.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evrorex.valentinesdayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import utils.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Order matters: assertArrayEquals compares element by element, and the same array is passed
     * back as the granted permissions.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};

    @Test
    public void galleryPhotoGoesThroughCutOutScreenOntoCanvas() throws Exception {
        CropLandscapeActivity editor = launch();
        Dialog dialog = openPhotoDialog(editor);
        dialog.findViewById(R.id.btn_gallery).performClick();
        // Robolectric records the permission request but never answers it, so the test grants the
        // permissions and calls onRequestPermissionsResult itself, with the request code 100 the
        // activity is expected to use.
        assertArrayEquals(PERMISSIONS, shadowOf(editor).getLastRequestedPermission().requestedPermissions);
        shadowOf(editor.getApplication()).grantPermissions(PERMISSIONS);
        editor.onRequestPermissionsResult(100, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        // The dialog closes only once both permissions come back granted.
        assertFalse(dialog.isShowing());

        EraseActivity cutOut = pick(editor, 1280, 960);
        // A screen 320 wide asks for 160: a quarter keeps both sides at or above it.
        assertEquals(320, BitmapHolder.sourceBitmap.getWidth());
        // An eighth would give 160x120, and 120 is under 160, so the step stops at a quarter.
        assertEquals(240, BitmapHolder.sourceBitmap.getHeight());

        shadowOf(cutOut).clickMenuItem(R.id.ic_done);
        giveBack(editor, cutOut);
        ImageView overlay = editor.findViewById(R.id.overlay_image);
        // assertSame requires the very bitmap left in BitmapHolder.resultBitmap, not an equal
        // copy.
        assertSame(BitmapHolder.resultBitmap, ((BitmapDrawable) overlay.getDrawable()).getBitmap());
    }

    @Test
    public void cameraCaptureIsReadBackAndOpensCutOutScreen() throws Exception {
        CropLandscapeActivity editor = launch();
        // Granting up front lets the camera button go straight to the capture intent with no
        // permission request.
        shadowOf(editor.getApplication()).grantPermissions(PERMISSIONS);
        Dialog dialog = openPhotoDialog(editor);
        dialog.findViewById(R.id.btn_camera).performClick();
        assertFalse(dialog.isShowing());

        Intent capture = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The activity chose this output address, so the fake capture is served there before the
        // result arrives.
        Uri entry = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        serve(editor, entry, 400, 300);
        // Android may rebuild the editor while the camera app is open.
        editor = (CropLandscapeActivity) launched.recreate().get();
        // The result carries no data, so this passes only if the recreated editor still knows the
        // capture address.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);

        follow(editor, EraseActivity.class);
        // For 400x300, a half would give 200x150, and 150 is under 160, so the photo is kept
        // whole.
        assertEquals(400, BitmapHolder.sourceBitmap.getWidth());
    }

    @Test
    public void deniedPermissionKeepsDialogAndMissingPickSaysSo() throws Exception {
        CropLandscapeActivity editor = launch();
        Dialog dialog = openPhotoDialog(editor);
        dialog.findViewById(R.id.btn_gallery).performClick();
        // This clears anything started so far, so the later peek sees only what the denial
        // started.
        shadowOf(editor).clearNextStartedActivities();
        // One denied permission out of two is enough to refuse.
        editor.onRequestPermissionsResult(100, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("Permissions denied", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(editor).peekNextStartedActivity());

        shadowOf(editor.getApplication()).grantPermissions(PERMISSIONS);
        dialog.findViewById(R.id.btn_gallery).performClick();
        // An empty result Intent has no data address; the activity must toast and open no cut-out
        // screen.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals("No image selected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).peekNextStartedActivity());
    }

    @Test
    public void subsampleIsLargestPowerOfTwoKeepingBothSidesAtHalfTheScreen() throws Exception {
        CropLandscapeActivity editor = launch();
        shadowOf(editor.getApplication()).grantPermissions(PERMISSIONS);
        openPhotoDialog(editor).findViewById(R.id.btn_gallery).performClick();
        // For 640x330, a half gives 320x165, still at or above 160 both ways, while a quarter's
        // height, about 82, is not, so the half is used.
        pick(editor, 640, 330);
        assertEquals(320, BitmapHolder.sourceBitmap.getWidth());
        assertEquals(165, BitmapHolder.sourceBitmap.getHeight());

        // The permissions are already granted, so this click opens the picker with no request.
        openPhotoDialog(editor).findViewById(R.id.btn_gallery).performClick();
        pick(editor, 100, 80);
        assertEquals("a photo that already fits is kept whole", 100, BitmapHolder.sourceBitmap.getWidth());
    }

    private static Dialog openPhotoDialog(CropLandscapeActivity editor) throws Exception {
        tap(editor.findViewById(R.id.add_photo_button));
        // This takes the latest dialog, so the tap must show the dialog before returning.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Answers the open gallery picker with a photo of the given size; the cut-out screen opens. */
    private static EraseActivity pick(CropLandscapeActivity editor, int width, int height) throws Exception {
        // getNextStartedActivity consumes the intent, so call pick once for each picker opened.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Putting the width in the path gives each size its own address within one test.
        Uri photo = Uri.parse("content://media/external/images/media/" + width);
        // The stream must be registered before the result is delivered, since handling the result
        // reads it.
        serve(editor, photo, width, height);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        return follow(editor, EraseActivity.class);
    }

    /** Has the content resolver serve a PNG of the given size at the address. */
    private static void serve(Activity activity, Uri address, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is blank; only its size matters to the scaling under test.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Each call gets a fresh stream over the same bytes, so the address can be opened more
        // than once, as a size read followed by a decode would do.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(address,
                () -> new ByteArrayInputStream(png.toByteArray()));
    }
}

/*
 * Robolectric tests cover two flows: text stickers made in TextActivity, and saving behind the
 * rewarded-ad dialog. A sticker's colour and font come back through BitmapHolder.textColor and
 * BitmapHolder.typeface. A save writes one .jpg under the external files folder SavedImages and
 * starts ShareActivity with an imageUri extra naming that file. The ad comes from the stub, which
 * loads on the main looper and grants its reward at once when shown. Skipping the ad and having no
 * network take other paths, and the share screen hands the file to other apps through a chooser.
 */
package com.evrorex.valentinesdayphotoframes.Activity;

import static com.evrorex.valentinesdayphotoframes.Activity.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.evrorex.valentinesdayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import utils.BitmapHolder;
import utils.StickerView;

@RunWith(RobolectricTestRunner.class)
public class TextSaveShareTest {

    @Test
    public void typedTextComesBackAsStickerInChosenColourAndFont() throws Exception {
        CropLandscapeActivity editor = launch();
        tap(editor.findViewById(R.id.text_button));
        TextActivity text = follow(editor, TextActivity.class);
        ((EditText) text.findViewById(R.id.text_input)).setText("Love");
        // Index 1 is each group's second button; this test expects those to be #D50000 and serif.
        choose(text.findViewById(R.id.color_group), 1);
        choose(text.findViewById(R.id.font_group), 1);
        tap(text.findViewById(R.id.done_button));
        giveBack(editor, text);

        RelativeLayout canvas = editor.findViewById(R.id.canvas_container);
        // The new sticker must be the last child, the top of the canvas.
        assertTrue(canvas.getChildAt(canvas.getChildCount() - 1) instanceof StickerView);
        assertEquals(Color.parseColor("#D50000"), BitmapHolder.textColor);
        assertEquals("serif", shadowOf(BitmapHolder.typeface).getFontDescription().getFamilyName());
    }

    @Test
    public void emptyTextOrBackAddsNothing() throws Exception {
        CropLandscapeActivity editor = launch();
        RelativeLayout canvas = editor.findViewById(R.id.canvas_container);
        int children = canvas.getChildCount();
        tap(editor.findViewById(R.id.text_button));
        TextActivity empty = follow(editor, TextActivity.class);
        tap(empty.findViewById(R.id.done_button));
        giveBack(editor, empty);

        tap(editor.findViewById(R.id.text_button));
        TextActivity left = follow(editor, TextActivity.class);
        // Back is sent as a down and an up, as a real key press would be.
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        giveBack(editor, left);
        // Neither an empty Done nor Back may add a child to the canvas.
        assertEquals(children, canvas.getChildCount());

        // Text of width zero plus its padding comes to 50 pixels here.
        assertEquals("empty text still gives the padding", 50, editor.createTextBitmap("", Color.RED, null).getWidth());
    }

    @Test
    public void saveAsksForAdThenSavesWithoutControlsAndOpensShare() throws Exception {
        CropLandscapeActivity editor = launch();
        StickerView sticker = EditorTest.addSticker(editor, 0);
        AlertDialog ask = openAdDialog(editor);
        // The stub's reward prints as its amount and type, 1 and "picture save", and the dialog
        // must quote it.
        assertTrue(shadowOf(ask).getMessage().toString().contains("1 picture save"));
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));

        // Controls must be hidden before the picture is drawn, so they do not appear in the saved
        // file.
        assertFalse(EditorTest.controlsShown(sticker));
        File[] saved = editor.getExternalFilesDir("SavedImages").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Intent share = shadowOf(editor).peekNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen is told where the file is through the imageUri string, which must end
        // in the saved file's name.
        assertTrue(share.getStringExtra("imageUri").endsWith(saved[0].getName()));
    }

    @Test
    public void skipSavesNothingAndOfflineSavesAtOnce() throws Exception {
        CropLandscapeActivity editor = launch();
        tap(openAdDialog(editor).getButton(DialogInterface.BUTTON_NEGATIVE));
        // This count of zero shows that SavedImages starts empty in each test.
        assertEquals(0, editor.getExternalFilesDir("SavedImages").listFiles().length);
        assertNull(shadowOf(editor).peekNextStartedActivity());

        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network makes the next launch see itself offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CropLandscapeActivity offline = launch();
        tap(offline.findViewById(R.id.unlock_button));
        assertNull(offline.getSupportFragmentManager().findFragmentByTag("AdDialogFragment"));
        // Both activities write to the same app folder, so a count of 1 also confirms that the
        // skip saved nothing.
        assertEquals(1, offline.getExternalFilesDir("SavedImages").listFiles().length);
    }

    @Test
    public void shareScreenShowsPictureAndSendsItToOtherApps() throws Exception {
        CropLandscapeActivity editor = launch();
        tap(openAdDialog(editor).getButton(DialogInterface.BUTTON_POSITIVE));
        ShareActivity share = follow(editor, ShareActivity.class);
        ImageView picture = share.findViewById(R.id.shared_image);
        // The picture is set after the screen opens, so the test polls before asserting.
        waitFor(() -> picture.getDrawable() != null, 100);
        assertNotNull(picture.getDrawable());

        tap(share.findViewById(R.id.share_button));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(share.getIntent().getStringExtra("imageUri")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant, the receiving app could not open the content address.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static void choose(RadioGroup group, int index) {
        // Checking works by id, so each radio button in the group needs one.
        group.check(group.getChildAt(index).getId());
    }

    private static AlertDialog openAdDialog(CropLandscapeActivity editor) throws Exception {
        tap(editor.findViewById(R.id.unlock_button));
        DialogFragment ad = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("AdDialogFragment");
        // getDialog returns the dialog only if the tap showed the fragment before returning.
        return (AlertDialog) ad.getDialog();
    }
}

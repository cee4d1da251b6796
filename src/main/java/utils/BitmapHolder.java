/*
 * Static fields that live as long as the process, so bitmaps, text style and the frame list pass
 * between screens without going through intents. shouldLoadAds is a separate check of the network.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** State that the screens share. */
public class BitmapHolder {

    /** The photo that the editor hands to the cut-out screen. */
    public static Bitmap sourceBitmap;

    /** The cut-out that the cut-out screen hands back to the editor. */
    public static Bitmap resultBitmap;

    /** The colour and font chosen on the text screen. */
    public static int textColor;
    public static Typeface typeface;

    /** The frames the editor can start with: the app's own frame drawables. */
    public static String[] imageUrls = new String[10];
    public static int urlIndex = 0;

    static {
        // Builds android.resource uris from the package name, numbering from one: index 0 holds
        // img_f1 and index 9 holds img_f10.
        for (int i = 0; i < imageUrls.length; i++) {
            imageUrls[i] = "android.resource://com.evrorex.valentinesdayphotoframes/drawable/img_f" + (i + 1);
        }
    }

    /** The rewarded ad is worth loading only while the device has a connected network. */
    public static boolean shouldLoadAds(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the platform returns null, which counts here as not connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}

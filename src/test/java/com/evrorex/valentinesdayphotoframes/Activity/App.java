/*
 * Test helpers that start the app through its launcher intent and pump the main looper while
 * background loads finish. They also follow one screen to the next, pass results back and build
 * single and multi-finger touches. launch clears the shared bitmaps and caches before each start.
 * For any one screen, call follow before giveBack, because giveBack takes the started intent off
 * the queue that follow only peeks at.
 */
package com.evrorex.valentinesdayphotoframes.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import utils.BitmapHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would, under Robolectric. */
public final class App {

    /** The launched editor's controller, for rebuilding it as Android does. */
    static ActivityController<? extends Activity> launched;

    /** Starts the app as Android's launcher does and lets its first screen settle. */
    public static CropLandscapeActivity launch() throws Exception {
        // Each test has its own files folder and app, while these caches outlive a test.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Drops Glide's singleton so that the next load builds a fresh one for this test's
        // application.
        Glide.tearDown();
        // The editor and the cut-out screen hand bitmaps through these statics, so a value left by
        // an earlier test would leak into this one.
        BitmapHolder.sourceBitmap = null;
        BitmapHolder.resultBitmap = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's component names the first screen, and the return below casts it to
        // CropLandscapeActivity, so that must stay the launcher activity.
        launched = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup();
        settle();
        return (CropLandscapeActivity) launched.get();
    }

    /** Runs the main looper, with time for Glide's background loads to answer. */
    public static void settle() throws InterruptedException {
        // Ten rounds that never end early: about 500 ms of looper time and 200 ms of real time.
        waitFor(() -> false, 10);
    }

    static void waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            // The looper clock moves 50 ms and runs whatever falls due. The real sleep then lets
            // Glide's worker threads post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Opens the screen that `from` started last, checking which it is. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent started = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The new screen is built from the very intent that was started, so it sees the same
        // extras.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands a finished screen's result back to the one that started it. */
    static void giveBack(Activity to, Activity finished) {
        assertEquals(true, finished.isFinishing());
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivity(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void tap(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    static void tapItem(RecyclerView grid, int position) throws InterruptedException {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Sends a touch to the view, one x, y pair for each finger, in the view's coordinates. */
    static void touch(View view, int action, float... xy) {
        // An odd count of values drops the last one. Pointer ids equal their index, so index 1 is
        // always the second pair.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are both zero. The event goes through dispatchTouchEvent, so a
        // container passes it on to whichever child it hits.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A second finger going down or up. */
    static int second(int action) {
        // Puts pointer index 1 into the action bits, so ACTION_POINTER_DOWN, which is 5, becomes
        // 261.
        return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }
}

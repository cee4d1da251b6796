/*
 * Walks the screen's view tree depth first, printing each shown view's class, resource name, text
 * and laid-out size, indented two spaces per level.
 */
package com.evrorex.valentinesdayphotoframes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrorex.valentinesdayphotoframes.Activity.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, as Android's launcher does, and prints each
 * view that its first screen shows. Not a test: `mvn -q test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        View screen = App.launch().getWindow().getDecorView();
        print(screen, "");
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        String id = "";
        // A view with no id has -1, which this test skips.
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException unnamed) {
                // a view id that the code made, not a resource
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * Asks the package manager for the app's launch Intent, builds the activity it names through
 * Robolectric's lifecycle, then walks the window's view tree depth-first from the decor view,
 * printing every visible TextView with its text and any hint.
 */
package com.example.andrew.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would: the launcher activity from the manifest, then prints what the
 * screen shows. Run by the README's start command, not by the tests.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage gives null when no activity has the launcher category, and the
        // next line would then throw a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create through resume and makes the activity visible; passing launch lets
        // the activity read it back from getIntent().
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone return before their children are visited, so a hidden
        // container hides everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextView subclasses, so they print too; empty text still
            // prints, and the bracketed hint only when it is non-null.
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so every line prints at the same two-space
                // depth whatever the nesting.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

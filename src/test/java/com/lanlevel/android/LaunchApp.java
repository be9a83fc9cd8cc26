/*
 * Launches the app's launcher activity under Robolectric and prints an indented tree of the texts
 * visible on its first screen. launch() resolves a MAIN/LAUNCHER intent limited to the app's own
 * package, builds the first matching activity through its full setup lifecycle, and then hands the
 * window's decor view to dump(). TestSupport.server() is called first so its base URL can be
 * printed before the screen. main() lets the class run outside Maven through JUnitCore.
 */
package com.lanlevel.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.lanlevel.TestSupport;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "Starts the app" under Robolectric: launches the manifest's LAUNCHER activity and prints the visible
 * texts of its screen, with the app pointed at the API stand-in started in this JVM. Not matched by Surefire's default includes; run with
 * {@code mvn -q test -Dtest=LaunchApp} (or JUnitCore, see main).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        System.out.println("API stand-in at " + TestSupport.server().baseUrl());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Only the first match is used; a manifest with no launcher activity ends the test here
        // with an IndexOutOfBoundsException.
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // The same MAIN intent is passed in, so the activity sees the intent a real launch would
        // give it.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        System.out.println("== " + name + " \"" + activity.getTitle() + "\"");
        TestSupport.waitFor(() -> true, "start");
        dump(activity.getWindow().getDecorView(), "");
    }

    /**
     * Walks the tree depth first, printing a parent before its children and adding two spaces per
     * level; a view that is INVISIBLE or GONE is skipped along with its whole subtree.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Only ids whose top byte is 0x7f, the package id Android gives the app's own
            // resources, are named; framework and generated ids print without a name.
            String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? "#" + v.getResources().getResourceEntryName(v.getId()) : "";
            // Text is preferred; an empty EditText shows its hint instead, so an empty field with
            // hint "Name" prints as hint="Name", and any other empty text prints as "".
            String text = t.getText().length() > 0 ? "\"" + t.getText() + "\""
                    : (v instanceof EditText && t.getHint() != null ? "hint=\"" + t.getHint() + "\"" : "\"\"");
            System.out.println(indent + v.getClass().getSimpleName() + id + " " + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    /** java -cp ... com.lanlevel.android.LaunchApp */
    public static void main(String[] args) {
        // The exit code is 0 only when every test passed, so scripts can check the result.
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }
}

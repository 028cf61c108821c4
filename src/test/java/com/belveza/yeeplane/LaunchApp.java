/*
 * Runs the app's launcher activity under Robolectric and prints what it shows, without asserting
 * anything about the screen. It resolves a MAIN/LAUNCHER intent limited to the app's own package,
 * builds that activity with the intent through setup, then walks the decor view tree and prints
 * each visible TextView that has text. It fails only when no launcher activity is found.
 */
package com.belveza.yeeplane;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not part of the test suite (the name matches none of Surefire's default includes).
 * Starts the app like a launcher would:  mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        // If several activities match, the first one returned is launched.
        String activityName = launchers.get(0).activityInfo.name;
        // Making the intent explicit lets the activity receive the same intent it would get from a
        // launcher.
        main.setClassName(app.getPackageName(), activityName);

        Activity activity = Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class), main)
                .setup()
                .get();

        System.out.println("=== launched " + app.getClass().getName() + " -> " + activityName);
        System.out.println("title: " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView(), "");
    }

    private static void printTexts(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Views without an id print no "#name" suffix, so getResourceEntryName is only
                // called with a real id.
                String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
                System.out.println("screen: " + view.getClass().getSimpleName() + id + " \"" + text + "\"");
            }
        }
        // Only each view's own visibility is checked, and groups are walked depth-first in child
        // order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

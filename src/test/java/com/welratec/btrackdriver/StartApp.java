package com.welratec.btrackdriver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;

/**
 * The README's start command (not part of the test run): starts the app's launcher activity, as
 * the manifest names it, against the backend stand-in, follows the screens it opens for a few
 * seconds and prints the screen it reaches with its visible texts.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        Activity screen = launch(intent);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            waitFor("the app", () -> true);
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                screen = launch(next);
            }
            Thread.sleep(50);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        System.out.println("Opened " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

package com.dorridor.dubainight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric, as a phone's launcher does: the activity that the
 * manifest's MAIN/LAUNCHER filter names, then each screen of the app that it opens, with the
 * app's clock running until the screens stop moving on. Prints the screen that then shows.
 * Not a test: run it with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;

        while (intent != null && intent.getComponent() != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            intent = shadowOf(app).getNextStartedActivity();
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            final TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            System.out.println("Dialog: " + (title != null ? title.getText() : dialog.getClass().getSimpleName()));
        }
    }
}

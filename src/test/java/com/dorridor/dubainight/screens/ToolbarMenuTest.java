/*
 * Runs the same three toolbar actions on each of the four screens that carry the toolbar menu.
 * Settings starts SettingsActivity, rate adds the RateDialog fragment, and share starts a chooser
 * whose send intent carries an image stream. Each row pairs an activity with its toolbar id;
 * ExitActivity uses the main menu's toolbar id.
 */
package com.dorridor.dubainight.screens;

import static com.dorridor.dubainight.TestSupport.forgetFileProviderRoots;
import static com.dorridor.dubainight.TestSupport.app;
import static com.dorridor.dubainight.TestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorridor.dubainight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarMenuTest {

    @Before
    public void forgetRoots() {
        forgetFileProviderRoots();
    }

    @Test
    public void everyScreensMenuOpensSettingsRatesAndShares() throws InterruptedException {
        final Object[][] screens = {
                {MainMenuActivity.class, R.id.toolbar_main_menu},
                {MainGalleryActivity.class, R.id.toolbarMA},
                {SuccessSettingActivity.class, R.id.toolbarSWS},
                {ExitActivity.class, R.id.toolbar_main_menu}};

        for (Object[] screen : screens) {
            final Class<? extends AppCompatActivity> type = (Class<? extends AppCompatActivity>) screen[0];
            final AppCompatActivity activity = Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
            final Menu menu = ((Toolbar) activity.findViewById((int) screen[1])).getMenu();

            menu.performIdentifierAction(R.id.actionSettings, 0);
            // Every assert message names the screen, so a failure shows which row broke.
            assertEquals(type.getSimpleName(), SettingsActivity.class.getName(),
                    waitForStartedActivity().getComponent().getClassName());

            menu.performIdentifierAction(R.id.actionRate, 0);
            // Committing pending transactions at once lets the tag lookup find the dialog without
            // idling the looper.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertNotNull(type.getSimpleName(), activity.getSupportFragmentManager().findFragmentByTag("RateDialog"));

            menu.performIdentifierAction(R.id.actionShare, 0);
            // The started chooser holds the send intent in EXTRA_INTENT; a non-null stream shows
            // that the image was attached.
            final Intent send = waitForStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(type.getSimpleName(), "image/*", send.getType());
            assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}

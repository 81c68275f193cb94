/*
 * Robolectric tests for the gallery. They check that it lists Constants.NUM_LINES rows of two
 * images and that each tap opens the preview of that image. They also check that a recreated
 * gallery holds exactly one gallery fragment, and that both up and back close it. The h1000dp
 * qualifier makes the screen tall enough for every row to be laid out, so
 * findViewHolderForAdapterPosition finds each one. NATIVE graphics give decoded bitmaps real
 * pixels, so colours can be compared.
 */
package com.dorridor.dubainight.screens;

import static com.dorridor.dubainight.TestSupport.colourOf;
import static com.dorridor.dubainight.TestSupport.waitForImageColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.preferences.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainGalleryActivityTest {

    @Test
    public void rowsOfTwoImagesOpenThePreviewOfTheTappedOne() throws InterruptedException {
        final MainGalleryActivity gallery = Robolectric.buildActivity(MainGalleryActivity.class).setup().get();
        final RecyclerView rows = gallery.findViewById(R.id.rv_images);
        // One adapter item per row, each holding a left and a right image.
        assertEquals(Constants.NUM_LINES, rows.getAdapter().getItemCount());

        for (int row = 0; row < Constants.NUM_LINES; row++) {
            final int[] sides = {R.id.imgLeft, R.id.imgRight};
            for (int side = 0; side < 2; side++) {
                final ImageView image = rows.findViewHolderForAdapterPosition(row).itemView.findViewById(sides[side]);
                // The image at row r, side s is index 2r + s; for example row 2, right (side 1) is
                // image 5. Its solid colour identifies it.
                assertEquals(colourOf(2 * row + side), waitForImageColour(image));

                image.performClick();
                // Each click is popped from the started list right away, so every check sees only
                // the intent from its own tap.
                final Intent preview = shadowOf(gallery).getNextStartedActivity();
                assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
                assertEquals(row, preview.getIntExtra("ImagePosition", -1));
                assertEquals(side, preview.getIntExtra("ImageRightOrLeft", -1));
            }
        }
    }

    @Test
    public void aRecreatedGalleryHoldsOneGallery() {
        // After recreation there must be one GalleryFragment and one back-stack entry, not a
        // duplicate added by the second onCreate.
        final MainGalleryActivity gallery = Robolectric.buildActivity(MainGalleryActivity.class).setup().recreate().get();
        assertEquals(1, gallery.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof GalleryFragment).count());
        assertEquals(1, gallery.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void upAndBackClose() {
        final MainGalleryActivity gallery = Robolectric.buildActivity(MainGalleryActivity.class).setup().get();
        ((Toolbar) gallery.findViewById(R.id.toolbarMA)).getChildAt(1).performClick();
        assertTrue(gallery.isFinishing());

        // A second instance is needed because the first is already finishing.
        final MainGalleryActivity again = Robolectric.buildActivity(MainGalleryActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}

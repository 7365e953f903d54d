/*
 * Checks that AutoColorDrawable picks its colour filter from the drawable state, and that
 * AutoColorDrawableAutoPressed derives its pressed colour. Each expected filter is rebuilt from
 * GOColorManager with the same colour name and mode. assertEquals compares PorterDuffColorFilter
 * by colour and mode, so the two filters do not have to be the same object.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AutoColorDrawableTest {

    /**
     * DISABLED has no state_enabled, so the drawable reads it as disabled. PRESSED keeps
     * state_enabled next to state_pressed.
     */
    private static final int[] PRESSED = {android.R.attr.state_enabled, android.R.attr.state_pressed};
    private static final int[] DISABLED = {};
    private static final int[] NORMAL = {android.R.attr.state_enabled};

    @Test
    public void pressedAndDisabledStatesTakeTheirColors() {
        Context context = RuntimeEnvironment.getApplication();
        GOColorManager colors = GOColorManager.from(context);
        // colour names of the support library's resources, which the app's R holds
        AutoColorDrawable drawable = new AutoColorDrawable(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                "primary_material_dark", "accent_material_light", "material_grey_300");

        // Going by the asserts, the three names after the bitmap pair with PRESSED, NORMAL and
        // DISABLED in that order, and all three use SRC_ATOP.
        drawable.setState(PRESSED);
        assertEquals(filter(colors.getColor("primary_material_dark"), PorterDuff.Mode.SRC_ATOP), drawable.getColorFilter());
        drawable.setState(DISABLED);
        assertEquals(filter(colors.getColor("material_grey_300"), PorterDuff.Mode.SRC_ATOP), drawable.getColorFilter());
        drawable.setState(NORMAL);
        assertEquals(filter(colors.getColor("accent_material_light"), PorterDuff.Mode.SRC_ATOP), drawable.getColorFilter());

        // the auto-pressed one takes its pressed colour from the normal one; disabled looks normal
        AutoColorDrawableAutoPressed autoPressed = new AutoColorDrawableAutoPressed(context, "ic_stat_bar", "material_blue_grey_800");
        autoPressed.setState(PRESSED);
        // This class uses SRC_IN instead of SRC_ATOP. Its pressed colour comes from
        // colorNameAsPressedColor of the single name it was given.
        assertEquals(filter(colors.colorNameAsPressedColor("material_blue_grey_800"), PorterDuff.Mode.SRC_IN), autoPressed.getColorFilter());
        autoPressed.setState(DISABLED);
        assertEquals(filter(colors.getColor("material_blue_grey_800"), PorterDuff.Mode.SRC_IN), autoPressed.getColorFilter());
    }

    private static PorterDuffColorFilter filter(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }
}

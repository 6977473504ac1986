/*
 * Converts a fixed 8 dp to pixels: density is densityDpi over 160, so 480 dpi returns 24.
 */
package com.evtaza.acremotecontrol;

import android.content.Context;

public final class DensityUtil {

    public static float dpToPx(Context context) {
        float screenPixelDensity = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (8 * screenPixelDensity);
    }
}

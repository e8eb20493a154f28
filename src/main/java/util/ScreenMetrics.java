/*
 * Reads the full display size in pixels once, when constructed, and keeps it.
 */
package util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the screen in pixels.
 */
public class ScreenMetrics {
    private final int width;
    private final int height;

    public ScreenMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the area of the system bars, not only the app's window.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

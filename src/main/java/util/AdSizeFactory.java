package util;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/**
 * Sizes the banner ads.
 */
public class AdSizeFactory {
    /**
     * Returns the anchored adaptive banner size for the container's width, or the screen's width
     * while the container has none.
     */
    public static AdSize createAdaptiveSize(Activity activity, View container) {
        float density = activity.getResources().getDisplayMetrics().density;
        int width = container.getWidth();
        if (width == 0) {
            width = new ScreenMetrics(activity).getWidth();
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,
                (int) (width / density));
    }
}

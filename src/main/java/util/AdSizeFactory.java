package util;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/**
 * Sizes the banner ads.
 */
public class AdSizeFactory {
    /**
     * Returns the anchored adaptive banner size for the container's width.
     */
    public static AdSize createAdaptiveSize(Activity activity, View container) {
        float density = activity.getResources().getDisplayMetrics().density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,
                (int) (container.getWidth() / density));
    }
}

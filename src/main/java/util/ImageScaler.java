package util;

/**
 * Scales images to fit a box.
 */
public class ImageScaler {
    /**
     * Returns the one factor that fits an image of the given size in the box, keeping its aspect
     * ratio.
     */
    public static double getScale(int width, int height, int maxWidth, int maxHeight) {
        return Math.min((double) maxWidth / width, (double) maxHeight / height);
    }
}

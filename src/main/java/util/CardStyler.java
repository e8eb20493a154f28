package util;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Styles the texts of cards and buttons.
 */
public class CardStyler {
    /**
     * Lets the text size itself to its view, between minSp and maxSp.
     */
    public static void setAutoSize(TextView textView, int minSp, int maxSp) {
        textView.setAutoSizeTextTypeUniformWithConfiguration(minSp, maxSp, 1,
                TypedValue.COMPLEX_UNIT_SP);
    }
}

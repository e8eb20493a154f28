package util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.talronix.android.apps.memorygame.animals.R;

/**
 * Makes the button that offers wildcards for a rewarded ad.
 */
public class AdButtonFactory {
    /**
     * Returns the button of the given size, in the look of the difficulty buttons.
     */
    public static Button createButton(Context context, int width, int height) {
        AppCompatButton button = new AppCompatButton(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        button.setBackgroundResource(R.drawable.white_button);
        // 10 rotate-card and 3 add-time wildcards, as the reward grants.
        button.setText(String.format(context.getString(R.string.rewarded_ad_button_see_ad),
                String.valueOf(10), String.valueOf(3)));
        CardStyler.setAutoSize(button, 12, 24);
        int green = context.getResources().getColor(R.color.green);
        button.setTextColor(green);
        button.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/maiandra.ttf"));
        button.setGravity(Gravity.CENTER);
        button.setShadowLayer(1.0f, 1.0f, 1.0f, green);
        return button;
    }
}

/*
 * Shows a centered popup asking the user to rate the app, with close, rate and later actions over
 * a dimmed container. show sizes it to 90% of the screen width and 32% of its height and splits
 * that into header, text and button sections. The rate action opens the app's store page, built
 * from a format string resource. Each action, and the dismiss listener, restores the container to
 * full opacity.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talronix.android.apps.memorygame.animals.R;

public class RateUsPopup
{
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    private final Context context;
    private final Resources resources;
    private final int screenWidth;
    private final int screenHeight;
    private final LinearLayout container;

    private PopupWindow popup;

    public RateUsPopup(Context context, int screenWidth, int screenHeight, LinearLayout container)
    {
        this.context = context;
        this.resources = context.getResources();

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.container = container;
    }

    /**
     * Substitutes the app's own package name into the rate_us_link format string, so the link
     * points to this app's page. New-task flags are set because the intent may be started from a
     * non-activity context.
     */
    private Intent buildRateIntent()
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri u = Uri.parse(String.format(resources.getString(R.string.rate_us_link), context.getPackageName()));
        i.setData(u);

        setNewTaskFlags(i);

        return i;
    }

    private void onCloseClicked(View view)
    {
        popup.dismiss();
        container.setAlpha(1.0f);
    }

    /**
     * First tries the store app package. If startActivity throws, for example because that app
     * isn't installed, it rebuilds the intent without a package so any app that handles the link
     * can open it. A failure of that retry is dropped, and the popup closes either way.
     */
    private void onRateClicked(View view)
    {
        try
        {
            final Intent i = buildRateIntent();

            i.setPackage(GOOGLE_PLAY_PACKAGE);
            context.startActivity(i);
        }
        catch (Exception innerException)
        {
            // fall back to any app that can open the link
            try
            {
                // Rebuilt rather than reused, so the package set on the first try doesn't carry
                // over.
                final Intent i = buildRateIntent();


                context.startActivity(i);
            }
            catch (Exception outerException) {}
        }

        popup.dismiss();
        container.setAlpha(1.0f);
    }

    private void onLaterClicked(View view)
    {
        popup.dismiss();
        container.setAlpha(1.0f);
    }

    private void onDismissed()
    {
        container.setAlpha(1.0f);
    }

    /**
     * setFlags replaces any flags already on the intent. NO_HISTORY keeps the opened page out of
     * the back stack after the user leaves it.
     */
    private void setNewTaskFlags(Intent intent)
    {
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }

    /**
     * Returns false until show has created the window.
     */
    public boolean isShowing()
    {
        return popup != null && popup.isShowing();
    }

    public void show()
    {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupView = inflater.inflate(
                R.layout.rate_us_popup,
                container,
                false);

        // compute popup width and height
        final int width = (int) (screenWidth * 0.9);
        final int height = (int) (screenHeight * 0.32);

        // create popup window
        popup = new PopupWindow(popupView, width, height, false);

        // set elevation
        popup.setElevation(5.0f);

        // dim background
        container.setAlpha(0.25f);

        // compute header, content and bottom height
        final int headerHeight = height * 22 / 100;
        // Header 22% and text 50% of the height, with the buttons taking the remainder. For a
        // height of 614 this gives 135, 307 and 172.
        final int contentHeight = height * 50 / 100;
        final int bottomHeight = height - headerHeight - contentHeight;

        // setup header
        final LinearLayout header = popupView.findViewById(R.id.rate_us_header);
        final LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        headerLayoutParams.height = headerHeight;
        header.setLayoutParams(headerLayoutParams);

        final LinearLayout content = popupView.findViewById(R.id.rate_us_content);
        final LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        contentLayoutParams.height = contentHeight;
        content.setLayoutParams(contentLayoutParams);

        final LinearLayout bottom = popupView.findViewById(R.id.rate_us_bottom);
        final LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        bottomLayoutParams.height = bottomHeight;
        bottom.setLayoutParams(bottomLayoutParams);

        // setup close
        final ImageView close = popupView.findViewById(R.id.close);
        // The close icon is a square 70% of the header height.
        final int closeSize = (int) (headerHeight * 0.7);
        close.getLayoutParams().width = closeSize;
        close.getLayoutParams().height = closeSize;

        // setup fonts
        final Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/maiandra.ttf");


        // setup texts
        final TextView title = popupView.findViewById(R.id.title);
        title.getLayoutParams().height = headerHeight;
        title.setTypeface(typeface);

        final TextView text = popupView.findViewById(R.id.content);
        text.getLayoutParams().height = contentHeight;
        text.setTypeface(typeface);

        // setup buttons
        final Button rate = popupView.findViewById(R.id.rate);
        rate.setTypeface(typeface);

        final Button later = popupView.findViewById(R.id.later);
        later.setTypeface(typeface);

        // setup event handlers
        close.setOnClickListener(v -> onCloseClicked(v));
        rate.setOnClickListener(v -> onRateClicked(v));
        later.setOnClickListener(v -> onLaterClicked(v));
        popup.setOnDismissListener(() -> onDismissed());

        // show popup
        popup.showAtLocation(container, Gravity.CENTER, 0, 0);
    }
}

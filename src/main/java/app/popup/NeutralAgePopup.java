/*
 * Shows a centered popup with a date picker limited to the last 120 years. It hands the chosen
 * date, set to midnight, back to the hosting context with the request code given at construction.
 * show sizes the popup from the given width and height, splits it into header, text, picker and
 * button sections, and dims the container; onSaveClicked reports the date and undims it. There is
 * no dismiss listener, so opacity is restored only by save or by a failed show.
 */
package app.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talronix.android.apps.memorygame.animals.R;

import java.util.Calendar;

public class NeutralAgePopup
{
    private final Context context;
    private final int popupWidth;
    private final int popupHeight;
    private final LinearLayout container;
    private final int requestCode;
    private final DateListener listener;

    private PopupWindow popup;

    public NeutralAgePopup(Context context,
                           int popupWidth,
                           int popupHeight,
                           LinearLayout container,
                           int requestCode)
    {
        this.context = context;
        this.popupWidth = popupWidth;
        this.popupHeight = popupHeight;
        this.container = container;
        this.requestCode = requestCode;
        // The context must implement DateListener, or this cast throws when the popup is
        // constructed.
        this.listener = (DateListener) context;
    }

    /**
     * Copies the picker's year, month and day into a calendar and clears the time to midnight. The
     * month is zero-based in both DatePicker and Calendar, so no conversion is needed. It then
     * reports the calendar with requestCode and closes the popup.
     */
    private void onSaveClicked(DatePicker datePicker, View view)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, datePicker.getYear());
        cal.set(Calendar.MONTH, datePicker.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        listener.onDateSelected(cal, requestCode);

        popup.dismiss();
        container.setAlpha(1.0f);
    }

    public boolean isShowing()
    {
        return popup != null && popup.isShowing();
    }

    public void show()
    {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupView = inflater.inflate(
                R.layout.neutral_age_screen_popup,
                container,
                false);

        // compute popup width and height
        final int width = (int) (popupWidth * 0.95);
        // Unlike the other popups, these sizes are fractions of the popupWidth and popupHeight
        // passed in, not of the screen.
        final int height = (int) (popupHeight * 0.72);

        // create popup window
        popup = new PopupWindow(popupView, width, height, false);

        // set elevation
        popup.setElevation(5.0f);

        // dim background
        container.setAlpha(0.25f);

        // compute header, content and bottom height
        final int headerHeight = height * 18 / 100;
        // Header 18%, text 24% and picker 40% of the height. The bottom gets the rest, so any
        // rounding loss lands there. For a height of 1000 this gives 180, 240, 400 and 180.
        final int contentHeight = height * 24 / 100;
        final int datePickerHeight = height * 40 / 100;
        final int bottomHeight = height - headerHeight - contentHeight - datePickerHeight;

        // setup header
        final LinearLayout header = popupView.findViewById(R.id.neutral_age_screen_header);
        final LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        headerLayoutParams.height = headerHeight;
        header.setLayoutParams(headerLayoutParams);

        final LinearLayout content = popupView.findViewById(R.id.neutral_age_screen_content);
        final LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        contentLayoutParams.height = contentHeight;
        content.setLayoutParams(contentLayoutParams);

        final LinearLayout datePicker = popupView.findViewById(R.id.neutral_age_screen_date_picker);
        final LinearLayout.LayoutParams pickerLayoutParams = (LinearLayout.LayoutParams) datePicker.getLayoutParams();
        pickerLayoutParams.height = datePickerHeight;
        datePicker.setLayoutParams(pickerLayoutParams);

        final LinearLayout bottom = popupView.findViewById(R.id.neutral_age_screen_bottom);
        final LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        bottomLayoutParams.height = bottomHeight;
        // The button row is half the popup width.
        bottomLayoutParams.width = (int) (width * 0.5);
        bottom.setLayoutParams(bottomLayoutParams);

        // setup fonts
        final Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/maiandra.ttf");

        // setup texts
        final TextView title = popupView.findViewById(R.id.title);
        title.getLayoutParams().height = headerHeight;
        title.setTypeface(typeface);

        final TextView text = popupView.findViewById(R.id.content);
        text.getLayoutParams().height = contentHeight;
        text.setTypeface(typeface);

        // setup date picker
        final DatePicker picker = popupView.findViewById(R.id.datePicker);
        // Dates range from 120 years ago up to now, and the picker starts on today.
        picker.setMaxDate(Calendar.getInstance().getTimeInMillis());

        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.YEAR, -120);
        picker.setMinDate(minDate.getTimeInMillis());

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        picker.updateDate(year, month, day);

        // setup save button
        final Button save = popupView.findViewById(R.id.save);
        save.setTypeface(typeface);

        // setup event handlers
        save.setOnClickListener(button -> onSaveClicked(picker, button));

        // show popup
        try
        {
            // If showing throws, the window isn't displayed and no dismiss listener would run. The
            // container is undimmed here so it doesn't stay at 25% opacity.
            popup.showAtLocation(container, Gravity.CENTER, 0, 0);
        }
        catch (Throwable e1)
        {
            // undim background
            container.setAlpha(1.0f);
        }
    }

    public interface DateListener
    {
        void onDateSelected(Calendar calendar, int requestCode);
    }
}

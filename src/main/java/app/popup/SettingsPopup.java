/*
 * Shows a centered popup listing each stored integer setting as a checkbox and saves the ticked
 * state back to SettingsDatabase. show reads the settings once and closes the database before
 * building one row per setting, giving each checkbox its setting's id. onSaveClicked walks those
 * rows in order, writes 1 or 0 for each id, then notifies the hosting context. The container is
 * dimmed while the popup is open and restored when it closes.
 */
package app.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import database.SettingsDatabase;

import com.talronix.android.apps.memorygame.animals.R;

import model.IntSetting;

import java.util.List;

public class SettingsPopup
{
    private final Context context;
    private final Resources resources;
    private final int screenWidth;
    private final int screenHeight;
    private final LinearLayout container;
    private final SettingsListener listener;

    private PopupWindow popup;

    public SettingsPopup(Context context, int screenWidth, int screenHeight, LinearLayout container)
    {
        this.context = context;
        this.resources = context.getResources();

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.container = container;
        // The context must implement SettingsListener, or this cast throws on construction.
        this.listener = (SettingsListener) context;
    }

    private void onCloseClicked(View view)
    {
        popup.dismiss();
        container.setAlpha(1.0f);
    }

    /**
     * Relies on the body built by show: each child is a TableRow whose first child is a CheckBox
     * carrying its setting's id. The database is closed before the popup is dismissed and the
     * listener is called, so all writes are done before the listener is told.
     */
    private void onSaveClicked(TableLayout body, View view)
    {
        SettingsDatabase settings = new SettingsDatabase(context);
        settings.open();

        for (int i = 0; i < body.getChildCount(); i++)
        {
            final TableRow row = (TableRow) body.getChildAt(i);
            final CheckBox check = (CheckBox) row.getChildAt(0);

            final IntSetting setting = new IntSetting();
            setting.setId(check.getId());
            // A checked box stores 1 and an unchecked one 0, matching show, which treats a value
            // of exactly 1 as checked.
            setting.setValue(check.isChecked() ? 1 : 0);

            settings.update(setting);
        }

        settings.close();

        popup.dismiss();
        container.setAlpha(1.0f);
        listener.onSettingsSaved();
    }

    private void onCancelClicked(View view)
    {
        popup.dismiss();
        container.setAlpha(1.0f);
    }

    private void onDismissed()
    {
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
                R.layout.settings_popup,
                container,
                false);

        // compute popup width and height
        final int width = (int) (screenWidth * 0.9);
        final int height = (int) (screenHeight * 0.4);

        // create popup window
        popup = new PopupWindow(popupView, width, height, false);

        // set elevation
        popup.setElevation(5.0f);

        // dim background
        container.setAlpha(0.25f);

        // compute header, content and bottom height
        final int headerHeight = height * 20 / 100;
        // Header 20% and content 54% of the height, with the buttons taking the rest. For a height
        // of 768 this gives 153, 414 and 201.
        final int contentHeight = height * 54 / 100;
        final int bottomHeight = height - headerHeight - contentHeight;

        // setup header
        final LinearLayout header = popupView.findViewById(R.id.settings_header);
        final LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        headerLayoutParams.height = headerHeight;
        header.setLayoutParams(headerLayoutParams);

        final LinearLayout content = popupView.findViewById(R.id.settings_content);
        final LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        contentLayoutParams.height = contentHeight;
        content.setLayoutParams(contentLayoutParams);

        final LinearLayout bottom = popupView.findViewById(R.id.settings_bottom);
        final LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        bottomLayoutParams.height = bottomHeight;
        bottom.setLayoutParams(bottomLayoutParams);

        // setup close
        final int closeSize = (int) (headerHeight * 0.7);

        final ImageView close = popupView.findViewById(R.id.close);
        close.getLayoutParams().width = closeSize;
        close.getLayoutParams().height = closeSize;

        // setup fonts
        final Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/maiandra.ttf");

        // setup texts
        final TextView title = popupView.findViewById(R.id.title);
        title.getLayoutParams().height = headerHeight;
        title.setTypeface(typeface);

        // setup body
        final SettingsDatabase settingsDatabase = new SettingsDatabase(context);
        settingsDatabase.open();

        // The settings are read once, and the database is closed before any views are built.
        final List<IntSetting> settings = settingsDatabase.getSettings();
        settingsDatabase.close();

        final TableLayout body = new TableLayout(context);

        final float scale = resources.getDisplayMetrics().density;

        for (IntSetting setting : settings)
        {
            final TableRow row = new TableRow(context);
            row.setHorizontalGravity(Gravity.CENTER);

            final CheckBox checkBox = new CheckBox(context);

            checkBox.setId(setting.getId());

            // The label is looked up as a string resource named after the setting's name, so every
            // stored name needs a matching string resource.
            checkBox.setText(resources.getIdentifier(setting.getName(), "string", context.getPackageName()));
            checkBox.setTypeface(typeface, Typeface.BOLD);
            checkBox.setTextColor(Color.BLACK);
            // The size is in scaled pixels, and the 0.75 spacing multiplier tightens wrapped
            // labels.
            checkBox.setTextSize(21);
            checkBox.setLineSpacing(0, 0.75f);
            // Shows checked only when the stored value equals 1; any other value shows unchecked.
            checkBox.setChecked(setting.getValue().compareTo(1) == 0);
            checkBox.setButtonDrawable(R.drawable.custom_checkbox);
            // Adds 10 dp between the custom box and the label, converted to pixels with rounding.
            // At density 2.0 that is 20 pixels (10 × 2 + 0.5, truncated).
            checkBox.setPadding(checkBox.getPaddingLeft() + (int)(10.0f * scale + 0.5f),
                    checkBox.getPaddingTop(),
                    checkBox.getPaddingRight(),
                    checkBox.getPaddingBottom());

            row.addView(checkBox);

            body.addView(row);
        }

        content.addView(body);

        // setup buttons
        final Button save = popupView.findViewById(R.id.save);
        save.setTypeface(typeface);

        final Button cancel = popupView.findViewById(R.id.cancel);
        cancel.setTypeface(typeface);

        // setup event handlers
        close.setOnClickListener(v -> onCloseClicked(v));
        // Save is given the body table so it can read the checkboxes back without keeping them in
        // fields.
        save.setOnClickListener(v -> onSaveClicked(body, v));
        cancel.setOnClickListener(v -> onCancelClicked(v));
        popup.setOnDismissListener(() -> onDismissed());

        // show popup
        popup.showAtLocation(container, Gravity.CENTER, 0, 0);
    }

    public interface SettingsListener
    {
        void onSettingsSaved();
    }
}

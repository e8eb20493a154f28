package app.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.talronix.android.apps.memorygame.animals.R;

/**
 * Exit confirmation popup with a native ad. show() builds and wires the window but leaves it
 * hidden, and display() dims the parent and shows it. show() must be called first, or display()
 * fails on a null popup.
 */
public class ExitGamePopup
{
	private final Context context;
	private final Resources resources;
	private final int popupWidth;
	private final int popupHeight;
	private final LinearLayout parentLayout;
	private final ExitGameListener listener;
	private PopupWindow popup;

	public interface ExitGameListener
	{
		void onExitConfirmed();
	}

	public ExitGamePopup(Context context, int width, int height, LinearLayout parentLayout)
	{
		this.context = context;
		this.resources = context.getResources();
		this.popupWidth = width;
		this.popupHeight = height;
		this.parentLayout = parentLayout;
		// The context must implement ExitGameListener, or this cast throws ClassCastException.
		this.listener = (ExitGameListener) context;
	}

	private void onNoClicked(View v)
	{
		// Dismiss the pop-up.
		popup.dismiss();

		// Make the parent layout visible.
		parentLayout.setAlpha(1.0f);
	}

	/**
	 * dismiss also fires onDismissed, so alpha is restored twice. onExitConfirmed runs only after
	 * the popup is gone.
	 */
	private void onYesClicked(View v)
	{
		// Dismiss the pop-up.
		popup.dismiss();

		// Make the parent layout visible.
		parentLayout.setAlpha(1.0f);

		// Call the exit callback method.
		this.listener.onExitConfirmed();
	}

	private void onDismissed()
	{
		// Make the parent layout visible.
		parentLayout.setAlpha(1.0f);
	}

	private static void populateNativeAd(View view,
	                                     NativeAd nativeAd)
	{
		// An alpha byte of 00 makes the template background fully transparent.
		NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new
								ColorDrawable(0x00FFFFFF)).build();

		// Get the view that will hold the native ad template.
		TemplateView template = view.findViewById(R.id.ads_template);

		// Set the native ad styles.
		template.setStyles(styles);

		// Put the native ad in the template.
		template.setNativeAd(nativeAd);
	}

	public boolean isShowing()
	{
		return popup != null && popup.isShowing();
	}

	public void show()
	{
		// Get the device layout inflater service.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the layout.
		View view = inflater.inflate(R.layout.exit_game_popup, parentLayout, false);

		// The ad request starts before the window exists. populateNativeAd fills the template when
		// the loader's callback runs.
		loadNativeAd(view);

		// Calculate the width of the popup window.
		int layoutWidth = (int) (popupWidth * 0.90);

		// Calculate the height of the popup window.
		int layoutHeight = (int) (popupHeight * 0.75);

		// Create popup window.
		popup = new PopupWindow(view, layoutWidth, layoutHeight, false);

		// Set the elevation of the popup window.
		popup.setElevation(5);

		// Calculate the height of the popup title, message, and buttons.
		int headerHeight = 10 * layoutHeight / 100;
		// Example: height 2000 gives layoutHeight 1500, header 150, message 1200, and the buttons
		// take the remaining 150.
		int messageHeight = 80 * layoutHeight / 100;
		int buttonsHeight = layoutHeight - headerHeight - messageHeight;

		// Resize the header.
		LinearLayout headerLayout = view.findViewById(R.id.exit_game_header);
		LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
		headerLayoutParams.height = headerHeight;
		headerLayout.setLayoutParams(headerLayoutParams);

		// Resize the message.
		LinearLayout messageLayout = view.findViewById(R.id.exit_game_content);
		LinearLayout.LayoutParams messageLayoutParams = (LinearLayout.LayoutParams) messageLayout.getLayoutParams();
		messageLayoutParams.height = messageHeight;
		// The same value is used as both the left and right margin, for example 7 pixels for a 972
		// pixel wide popup.
		int rightMargin = (int) (0.0075 * layoutWidth);
		messageLayoutParams.leftMargin = rightMargin;
		messageLayoutParams.rightMargin = rightMargin;
		messageLayout.setLayoutParams(messageLayoutParams);

		// Resize the buttons.
		LinearLayout buttonsLayout = view.findViewById(R.id.exit_game_bottom);
		LinearLayout.LayoutParams buttonsLayoutParams = (LinearLayout.LayoutParams) buttonsLayout.getLayoutParams();
		buttonsLayoutParams.height = buttonsHeight;
		buttonsLayout.setLayoutParams(buttonsLayoutParams);

		// Create the application typeface.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/maiandra.ttf");

		// Get the title view.
		TextView title = view.findViewById(R.id.title);

		title.getLayoutParams().height = headerHeight;

		// Set the typeface of the title.
		title.setTypeface(typeface);

		// Get the "No" view.
		Button cancelButton = view.findViewById(R.id.no);

		// Set the typeface of the text in the "No" button.
		cancelButton.setTypeface(typeface);

		// Get the "Yes" view.
		Button confirmButton = view.findViewById(R.id.yes);

		// Set the typeface of the text in the "Yes" button.
		confirmButton.setTypeface(typeface);

		// Set the on-click listener for the "No" button.
		cancelButton.setOnClickListener(v -> onNoClicked(v));

		// Set the on-click listener for the "Yes" button.
		confirmButton.setOnClickListener(v -> onYesClicked(v));

		// Set the dismiss listener of the popup window.
		popup.setOnDismissListener(() -> onDismissed());
	}

	public void loadNativeAd(View exitGamePopupView)
	{
		// Create a native ad loader.
		AdLoader.Builder builder = new AdLoader.Builder(context,
				resources.getString(R.string.exit_game_native_ad_unit_id));

		// Set the native ad loaded listener.
		builder.forNativeAd(nativeAd -> populateNativeAd(exitGamePopupView, nativeAd));

		// Build and load the native ad.
		builder.build().loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Each call reuses the window built by the most recent show().
	 */
	public void display()
	{
		// Dim the parent layout.
		parentLayout.setAlpha(0.25f);

		// Show the popup window.
		popup.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
	}
}

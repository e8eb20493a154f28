package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talronix.android.apps.memorygame.animals.R;

import util.ImageScaler;

/**
 * End-of-level popup showing the score and one image button: next level while levels remain, home
 * after the last level.
 */
public class GameInfoPopup
{
	private final Context context;
	private final Resources resources;
	private final int popupWidth;
	private final int popupHeight;
	private final int level;
	private final int totalLevels;
	private final int score;
	private final boolean newHighScore;
	private final LinearLayout parentLayout;
	private final ButtonClickListener clickListener;
	private final GameInfoListener listener;
	private PopupWindow popup;

	public interface GameInfoListener
	{
		void onPopupShown();

		void onNextLevel();

		void onHome();
	}

	public GameInfoPopup(Context context,
	                     int width,
	                     int height,
	                     int level,
	                     int totalLevels,
	                     int score,
	                     boolean newHighScore,
	                     LinearLayout parentLayout)
	{
		this.context = context;
		this.resources = context.getResources();
		this.popupWidth = width;
		this.popupHeight = height;
		this.level = level;
		this.totalLevels = totalLevels;
		this.score = score;
		this.newHighScore = newHighScore;
		this.parentLayout = parentLayout;
		this.clickListener = new ButtonClickListener();
		// The context must implement GameInfoListener, and the click handler also needs it to be
		// an Activity. Otherwise these casts throw ClassCastException.
		listener = (GameInfoListener) context;
	}

	public void show()
	{
		// Get device layout inflater service.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the layout.
		View view = inflater.inflate(R.layout.game_info_popup, parentLayout, false);

		// Calculate the width of the popup window.
		int layoutWidth = (int) (popupWidth * 0.80);

		// Calculate the height of the popup window.
		int layoutHeight = (int) (popupHeight * 0.45);

		// Create popup window.
		popup = new PopupWindow(view, layoutWidth, layoutHeight, false);

		// Set the elevation of the popup window.
		popup.setElevation(5);

		// Dim the parent layout.
		parentLayout.setAlpha(0.25f);

		// Calculate the height of the popup header, content, and bottom.
		int headerHeight = 40 * layoutHeight / 100;
		int contentHeight = 30 * layoutHeight / 100;
		int bottomHeight = layoutHeight - headerHeight - contentHeight;

		// Resize the header.
		LinearLayout headerLayout = view.findViewById(R.id.game_info_header);
		LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
		headerLayoutParams.height = headerHeight;
		headerLayout.setLayoutParams(headerLayoutParams);

		// Resize the content.
		LinearLayout contentLayout = view.findViewById(R.id.game_info_content);
		LinearLayout.LayoutParams contentLayoutParams =
				(LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		contentLayoutParams.height = contentHeight;
		contentLayout.setLayoutParams(contentLayoutParams);

		// Resize the bottom.
		LinearLayout bottomLayout = view.findViewById(R.id.game_info_bottom);
		LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
		bottomLayoutParams.height = bottomHeight;
		bottomLayout.setLayoutParams(bottomLayoutParams);

		// Create the application typeface.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/maiandra.ttf");

		// Get the title view.
		TextView title = view.findViewById(R.id.title);

		// Determine the ID of the button and the drawable.
		int buttonId;
		int drawableId;
		// Any level at or above totalLevels is treated as the final one.
		if (this.level < this.totalLevels)
		{
			// Only the next level is enabled.
			buttonId = 0;
			drawableId = R.drawable.next_level;

			// Set the text of the title.
			title.setText(String.format(resources.getString(R.string.level_complete), String.valueOf(this.level)));
		}
		else
		{
			// Only the home button is enabled.
			buttonId = 1;
			drawableId = R.drawable.home;

			// Set the text of the title.
			title.setText(resources.getString(R.string.game_complete));
		}

		// Set the typeface of the title.
		title.setTypeface(typeface);

		// Get the content view.
		TextView levelScore = view.findViewById(R.id.content);

		// Set the text of the content.
		levelScore.setText(String.format(resources.getString(R.string.level_score), String.valueOf(score)));

		// Set the typeface of the content.
		levelScore.setTypeface(typeface);

		// Without a new high score, the highlight view keeps whatever its layout defines.
		if (newHighScore)
		{
			// Get the highlight view.
			TextView highlight = view.findViewById(R.id.highlight);

			// Set the text of the highlight.
			highlight.setText(resources.getString(R.string.new_highest_score));

			// Set the typeface of the highlight.
			highlight.setTypeface(typeface);
		}

		// Load the drawable.
		Drawable drawable = resources.getDrawable(drawableId);
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();

		// Get the size of the button.
		int drawableMaxWidth = layoutWidth;
		// The button may use 89% of the bottom height, for example 240 of 270. The same scale is
		// applied to both intrinsic dimensions, so the image keeps its aspect ratio.
		int drawableMaxHeight = (int) (bottomHeight * 0.89);

		// Calculate the scale for the image.
		double scale = ImageScaler.getScale(drawableWidth, drawableHeight, drawableMaxWidth, drawableMaxHeight);

		// Set the size of the button.
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int rightMargin = (int) (layoutWidth * 0.05);
		buttonLayoutParams.rightMargin = rightMargin;

		// Create the button.
		ImageView button = new ImageView(context);
		button.setId(buttonId);
		button.setLayoutParams(buttonLayoutParams);
		button.getLayoutParams().width = (int) (drawableWidth * scale);
		button.getLayoutParams().height = (int) (drawableHeight * scale);

		button.requestLayout();

		// Set the image of the button.
		button.setImageResource(drawableId);

		// Set the on-click listener for the button.
		button.setOnClickListener(this.clickListener);

		// Add the button to the bottom layout.
		bottomLayout.addView(button);

		// Show the popup window.
		try
		{
			popup.showAtLocation(this.parentLayout, Gravity.CENTER, 0, 0);

			// Called only once the window is shown.
			this.listener.onPopupShown();
		}
		catch (Throwable t)
		{
			// A popup that fails to show leaves the parent layout visible again.
			parentLayout.setAlpha(1.0f);
		}
	}

	public class ButtonClickListener
			implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Dismiss the pop-up.
			popup.dismiss();

			// Make the parent layout visible.
			parentLayout.setAlpha(1.0f);

			// Get the ID of the button.
			int buttonId = v.getId();

			// Finish the current activity.
			((Activity) context).finish();

			if (buttonId == 0)
			{
				// Process the next level action.
				listener.onNextLevel();
			}
			else if (buttonId == 1)
			{
				// Process the home action.
				listener.onHome();
			}
		}
	}
}

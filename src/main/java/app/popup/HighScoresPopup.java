package app.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import database.HighScoreRepository;

import com.talronix.android.apps.memorygame.animals.R;

import model.HighScoreEntry;

import util.DateFormatter;

import java.util.List;

/**
 * Read-only table of stored high scores. Unlike the other popups it takes no listener, so the
 * context does not need to implement any interface.
 */
public class HighScoresPopup
{
	private final Context context;
	private final Resources resources;
	private final int popupWidth;
	private final int popupHeight;
	private final LinearLayout parentLayout;
	private PopupWindow popup;

	public HighScoresPopup(Context context, int width, int height, LinearLayout parentLayout)
	{
		this.context = context;
		this.resources = context.getResources();
		this.popupWidth = width;
		this.popupHeight = height;
		this.parentLayout = parentLayout;
	}

	/**
	 * dismiss also fires onDismissed, which repeats the alpha restore.
	 */
	private void onCloseClicked(View v)
	{
		// Dismiss the pop-up.
		popup.dismiss();

		// Make the parent layout visible.
		parentLayout.setAlpha(1.0f);
	}

	private void onDismissed()
	{
		// Make the parent layout visible.
		parentLayout.setAlpha(1.0f);
	}

	/**
	 * Returns false until show() has created the window.
	 */
	public boolean isShowing()
	{
		return popup != null && popup.isShowing();
	}

	public void show()
	{
		// Get the device layout inflater service.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the layout.
		View view = inflater.inflate(R.layout.high_scores_popup, parentLayout, false);

		// Calculate the width of the popup window.
		int layoutWidth = (int) (popupWidth * 0.90);

		// Calculate the height of the popup window.
		int layoutHeight = (int) (popupHeight * 0.34);

		// Create the popup window.
		popup = new PopupWindow(view, layoutWidth, layoutHeight, false);

		// Set the elevation of the popup window.
		popup.setElevation(5);

		// Dim the parent layout.
		parentLayout.setAlpha(0.25f);

		// Calculate the height of the high scores header and content.
		int headerHeight = 21 * layoutHeight / 100;
		// Example: height 2000 gives layoutHeight 680, header 142 and content 538.
		int contentHeight = layoutHeight - headerHeight;

		// Resize the header.
		LinearLayout headerLayout = view.findViewById(R.id.high_scores_header);
		LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
		headerLayoutParams.height = headerHeight;
		headerLayout.setLayoutParams(headerLayoutParams);

		// Resize the content.
		LinearLayout contentLayout = view.findViewById(R.id.high_scores_content);
		LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
		contentLayoutParams.height = contentHeight;
		contentLayout.setLayoutParams(contentLayoutParams);

		// Resize the close button.
		ImageView closeButton = view.findViewById(R.id.close);
		// For example 99 pixels for a 142 pixel header.
		int closeButtonSize = (int) (headerHeight * 0.70);
		closeButton.getLayoutParams().width = closeButtonSize;
		closeButton.getLayoutParams().height = closeButtonSize;

		// Create the application typeface.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/maiandra.ttf");

		// Get the title view.
		TextView title = view.findViewById(R.id.title);

		// Resize the title.
		title.getLayoutParams().height = headerHeight;

		// Set the typeface of the title.
		title.setTypeface(typeface);

		// All scores are read and the database is closed before any views are built.
		HighScoreRepository highScoreRepository = new HighScoreRepository(context);

		// Open the database.
		highScoreRepository.open();

		// Read the list of scores from the database.
		List<HighScoreEntry> items = highScoreRepository.getAll();

		// Close the database.
		highScoreRepository.close();

		// Create a table layout to manage the layout of the high scores.
		TableLayout tableLayout = new TableLayout(context);

		// Set the width of each column.
		int scrollbarWidth = (int) (layoutWidth * 0.03);
		int rankWidth = (int) (layoutWidth * 0.150);
		int scoreWidth = (int) (layoutWidth * 0.350);
		// The date column takes what is left after rank, score and scrollbarWidth subtracted
		// twice. Example: layoutWidth 972 gives 29, 145 and 340, leaving a date column of 429.
		int dateWidth = layoutWidth - scrollbarWidth - rankWidth - scoreWidth -
				scrollbarWidth;

		// Set the margins of the header.
		int topMargin = 0;
		// Every row, including the header, gets a bottom gap of 3% of the content height, for
		// example 16 for 538.
		int bottomMargin = (int) (contentHeight * 0.03);

		// Create the high score header.
		TableRow headerRow = new TableRow(context);
		TableLayout.LayoutParams headerRowLayoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		headerRowLayoutParams.setMargins(0, topMargin, 0, bottomMargin);
		headerRow.setLayoutParams(headerRowLayoutParams);
		headerRow.setHorizontalGravity(Gravity.CENTER);

		TextView rankHeaderView = new TextView(context);
		rankHeaderView.setText(R.string.rank);
		rankHeaderView.setTypeface(typeface, Typeface.BOLD);
		rankHeaderView.setTextColor(Color.WHITE);
		// setTextSize(float) uses scaled pixels, so the text follows the user's font scale.
		rankHeaderView.setTextSize(18);
		rankHeaderView.setWidth(rankWidth);
		rankHeaderView.setBackgroundColor(resources.getColor(R.color.green));
		rankHeaderView.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView scoreHeaderView = new TextView(context);
		scoreHeaderView.setText(R.string.score);
		scoreHeaderView.setTypeface(typeface, Typeface.BOLD);
		scoreHeaderView.setTextColor(Color.WHITE);
		scoreHeaderView.setTextSize(18);
		scoreHeaderView.setWidth(scoreWidth);
		scoreHeaderView.setBackgroundColor(resources.getColor(R.color.green));
		scoreHeaderView.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView dateHeaderView = new TextView(context);
		dateHeaderView.setText(R.string.date);
		dateHeaderView.setTypeface(typeface, Typeface.BOLD);
		dateHeaderView.setTextColor(Color.WHITE);
		dateHeaderView.setTextSize(18);
		dateHeaderView.setWidth(dateWidth);
		dateHeaderView.setBackgroundColor(resources.getColor(R.color.green));
		dateHeaderView.setGravity(Gravity.CENTER_HORIZONTAL);

		headerRow.addView(rankHeaderView);
		headerRow.addView(scoreHeaderView);
		headerRow.addView(dateHeaderView);

		// Add the header row to the table.
		tableLayout.addView(headerRow);

		// Add the high scores to the table.
		int rank = 1;
		// Rows follow the repository's order, and ranks are numbered by position starting at 1. An
		// empty list leaves only the header row.
		for (HighScoreEntry item : items)
		{
			TableRow tableRow = new TableRow(context);
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, topMargin, 0, bottomMargin);
			tableRow.setLayoutParams(layoutParams);
			tableRow.setHorizontalGravity(Gravity.CENTER);

			TextView rankView = new TextView(context);
			rankView.setText(String.valueOf(rank++));
			rankView.setTypeface(typeface, Typeface.NORMAL);
			rankView.setTextColor(Color.BLACK);
			rankView.setTextSize(17);
			rankView.setWidth(rankWidth);
			rankView.setBackgroundColor(resources.getColor(R.color.gray));
			rankView.setGravity(Gravity.CENTER_HORIZONTAL);

			TextView scoreView = new TextView(context);
			scoreView.setText(String.valueOf(item.getScore()));
			scoreView.setTypeface(typeface, Typeface.NORMAL);
			scoreView.setTextColor(Color.BLACK);
			scoreView.setTextSize(17);
			scoreView.setWidth(scoreWidth);
			scoreView.setBackgroundColor(resources.getColor(R.color.gray));
			scoreView.setGravity(Gravity.CENTER_HORIZONTAL);

			TextView dateView = new TextView(context);
			dateView.setText(DateFormatter.format(item.getDate()));
			dateView.setTypeface(typeface, Typeface.NORMAL);
			dateView.setTextColor(Color.BLACK);
			dateView.setTextSize(17);
			dateView.setWidth(dateWidth);
			dateView.setBackgroundColor(resources.getColor(R.color.gray));
			dateView.setGravity(Gravity.CENTER_HORIZONTAL);

			tableRow.addView(rankView);
			tableRow.addView(scoreView);
			tableRow.addView(dateView);

			// Add the score to the table.
			tableLayout.addView(tableRow);
		}

		contentLayout.addView(tableLayout);

		// Set the on-click listener for the close button.
		closeButton.setOnClickListener(v -> onCloseClicked(v));

		// Set the dismiss listener of the popup window.
		popup.setOnDismissListener(() -> onDismissed());

		// Show the popup window.
		popup.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
	}
}

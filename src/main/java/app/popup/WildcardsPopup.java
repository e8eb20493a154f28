package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.talronix.android.apps.memorygame.animals.R;

import model.GridCellBounds;

import util.AdButtonFactory;
import util.CardStyler;
import util.GridFactory;
import util.PlayerStats;

/**
 * Popup that shows the player's two wildcard counts as cards, with an optional button offering
 * more wildcards for a rewarded ad. It is built with show(), and every size comes from the screen
 * dimensions passed in.
 */
public class WildcardsPopup
{
	private final Context context;
	private final Activity activity;
	private final LinearLayout parentLayout;
	private final int screenWidth;
	private final int screenHeight;
	private final WildcardsListener listener;
	private final String message;
	private final String adUnitId;
	private final boolean showRewardedAd;

	private Typeface typeface;
	private PopupWindow popup;
	private View popupView;
	private int popupHeight;
	private int headerHeight;
	private int contentWidth;
	private int messageHeight;
	private TextView messageView;
	private int buttonHeight;
	private Button rewardButton;
	private int gridWidth;
	private int gridHeight;
	private LinearLayout contentLayout;
	private RewardedAd rewardedAd;
	private boolean rewardedAdLoading;

	public interface WildcardsListener
	{
		void onClosed();
	}

	public WildcardsPopup(Context context,
	                      Activity activity,
	                      int screenWidth,
	                      int screenHeight,
	                      LinearLayout parentLayout,
	                      String message,
	                      String adUnitId,
	                      boolean showRewardedAd)
	{
		this.context = context;
		this.activity = activity;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.parentLayout = parentLayout;
		this.message = message;
		this.adUnitId = adUnitId;
		this.showRewardedAd = showRewardedAd;
		// The context must implement WildcardsListener, or this cast throws ClassCastException
		// when the popup is constructed.
		this.listener = (WildcardsListener) context;
	}

	private void setupHeader()
	{
		// Resize the header.
		LinearLayout headerLayout = popupView.findViewById(R.id.wildcards_header);
		LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
		headerLayoutParams.height = headerHeight;
		headerLayout.setLayoutParams(headerLayoutParams);

		// Resize the close button.
		ImageView closeButton = popupView.findViewById(R.id.close);
		int closeButtonSize = (int) (headerHeight * 0.7);
		closeButton.getLayoutParams().width = closeButtonSize;
		closeButton.getLayoutParams().height = closeButtonSize;

		// Resize the title.
		TextView titleView = popupView.findViewById(R.id.title);
		titleView.getLayoutParams().height = headerHeight;

		// Set the title typeface.
		titleView.setTypeface(typeface);

		// Set the listener for when the close button is clicked.
		closeButton.setOnClickListener(v -> onCloseClicked(v));
	}

	private void setupMessage(String message)
	{
		// Resize the message.
		LinearLayout messageLayout = popupView.findViewById(R.id.wildcards_message);
		LinearLayout.LayoutParams messageLayoutParams = (LinearLayout.LayoutParams) messageLayout.getLayoutParams();
		messageLayoutParams.height = messageHeight;
		messageLayout.setLayoutParams(messageLayoutParams);

		// Get the message view.
		messageView = popupView.findViewById(R.id.message);
		messageView.getLayoutParams().height = messageHeight;

		// Set the message typeface.
		messageView.setTypeface(typeface);

		// Set the message.
		messageView.setText(message);
	}

	private void setupRewardButton()
	{
		// When false, rewardButton stays null and the button area stays empty. The button is only
		// used from handlers that are reached through the button itself.
		if (showRewardedAd)
		{
			// Resize the button.
			LinearLayout buttonLayout = popupView.findViewById(R.id.wildcards_rewarded_ad_button);
			LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
			buttonLayoutParams.height = buttonHeight;
			buttonLayout.setLayoutParams(buttonLayoutParams);

			// Create the button.
			int rewardButtonWidth = (int) (contentWidth * 0.8);
			int rewardButtonHeight = (int) (buttonHeight * 0.75);
			rewardButton = AdButtonFactory.createButton(context, rewardButtonWidth, rewardButtonHeight);

			// Set the on-click listener for the button.
			rewardButton.setOnClickListener(v -> onRewardButtonClicked(v));

			// Add the button to the button layout.
			buttonLayout.addView(rewardButton);
		}
	}

	/**
	 * Builds one row of two cards inside contentLayout. It is called again after a reward, so it
	 * only reads the counts and changes no stored state.
	 */
	private void setupCardGrid()
	{
		// Create a table layout to manage the layout of the cards.
		TableLayout tableLayout = new TableLayout(context);

		// Calculate the size of the grid cells.
		int gridRows = 1;
		int gridColumns = 2;
		int gridBorderWidth = gridWidth;
		int gridBorderHeight = gridHeight;
		double gridRowMarginWeight = 0.0025;
		double gridColumnMarginWeight = 0.0025;
		double gridCellWidthWeight = 0.005;
		double gridCellHeightWeight = 0.005;
		GridCellBounds gridCellBounds = GridFactory.computeCellBounds(gridBorderWidth,
				gridBorderHeight,
				gridColumns,
				gridRows,
				gridRowMarginWeight,
				gridColumnMarginWeight,
				gridCellWidthWeight,
				gridCellHeightWeight);
		int cardSize = gridCellBounds.getCellSize();
		int cardLeftMargin = gridCellBounds.getLeftMargin();
		// Adding half the remaining height to the top margin moves the single row down by half the
		// unused space.
		int cardTopMargin = gridCellBounds.getTopMargin() + (gridCellBounds.getRemainingHeight() / 2);
		int cardRightMargin = gridCellBounds.getRightMargin();
		int cardBottomMargin = gridCellBounds.getBottomMargin();
		TableRow tableRow = createRow(gridColumns,
				0,
				cardSize,
				cardLeftMargin,
				cardTopMargin,
				cardRightMargin,
				cardBottomMargin);

		// Add the row to the table.
		tableLayout.addView(tableRow);

		// Add the table layout to the content layout.
		contentLayout.addView(tableLayout);
	}

	/**
	 * Each section height is an integer percentage of popupHeight, and the grid takes the
	 * remainder, so the four parts always add up to popupHeight. Example: screenHeight 2000 gives
	 * popupHeight 1160, header 150, message 394, button 255 and grid 361.
	 */
	private void computeSizes()
	{
		// Calculate the width of the popup.
		contentWidth = (int) (screenWidth * 0.98);

		// Calculate the height of the popup.
		popupHeight = (int) (screenHeight * 0.58);

		// Calculate the heights of the header, message, button and grid.
		headerHeight = 13 * popupHeight / 100;
		messageHeight = 34 * popupHeight / 100;
		buttonHeight = 22 * popupHeight / 100;
		gridHeight = popupHeight - headerHeight - messageHeight - buttonHeight;
	}

	/**
	 * Must run once, after computeSizes and before setupCardGrid, because it shrinks gridHeight in
	 * place and sets gridWidth and contentLayout. Example: gridHeight 361 and contentWidth 1058
	 * give margins of 9 and 21, so the grid becomes 1016 by 343.
	 */
	private void layoutGrid()
	{
		// Calculate the popup margins.
		int rightMargin = (int) (contentWidth * 0.0200);
		int topMargin = (int) (gridHeight * 0.0250);

		// Update the height of the grid.
		gridHeight -= topMargin * 2;

		// Update the width of the grid.
		gridWidth = contentWidth - rightMargin * 2;

		// Get the layout for the wildcards contents.
		contentLayout = popupView.findViewById(R.id.wildcards_content);

		// Resize the wildcards contents.
		LinearLayout.LayoutParams contentsLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		contentsLayoutParams.height = gridHeight;
		contentsLayoutParams.width = gridWidth;
		contentsLayoutParams.leftMargin = rightMargin;
		contentsLayoutParams.rightMargin = rightMargin;
		contentsLayoutParams.topMargin = topMargin;
		contentsLayoutParams.bottomMargin = topMargin;
		contentLayout.setLayoutParams(contentsLayoutParams);
	}

	private TableRow createRow(int columns,
	                           int row,
	                           int cardSize,
	                           int cardLeftMargin,
	                           int cardTopMargin,
	                           int cardRightMargin,
	                           int cardBottomMargin)
	{
		// Create the row.
		TableRow tableRow = new TableRow(context);

		// Set the gravity of the row for horizontal placement.
		tableRow.setHorizontalGravity(Gravity.CENTER);

		// Populate the row with cards.
		for (int col = 0; col < columns; col++)
		{
			View card =
					createCard(columns, row, col, cardSize, cardLeftMargin, cardTopMargin, cardRightMargin, cardBottomMargin);
			tableRow.addView(card);
		}

		return tableRow;
	}

	private View createCard(int columns,
	                        int row,
	                        int col,
	                        int cardWidth,
	                        int cardLeftMargin,
	                        int cardTopMargin,
	                        int cardRightMargin,
	                        int cardBottomMargin)
	{
		// Get the device layout inflater service.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Create the card's view and get references to the needed items.
		View view = layoutInflater.inflate(R.layout.card, parentLayout, false);
		LinearLayout cardLayout = view.findViewById(R.id.card_layout);
		ImageView cardImage = view.findViewById(R.id.card_image);
		AppCompatTextView cardPromptView = view.findViewById(R.id.card_text);

		// Set the position and bounds of the card.
		TableRow.LayoutParams cardLayoutParams = new TableRow.LayoutParams();
		cardLayoutParams.leftMargin = cardLeftMargin;
		cardLayoutParams.topMargin = cardTopMargin;
		cardLayoutParams.rightMargin = cardRightMargin;
		cardLayoutParams.bottomMargin = cardBottomMargin;

		// Calculate the ID of the card.
		int cardId = row * columns + col;

		cardLayout.setLayoutParams(cardLayoutParams);

		// Set the ID of the card.
		cardLayout.setId(cardId);

		cardLayout.getLayoutParams().height = cardWidth;
		cardLayout.getLayoutParams().width = cardWidth;
		cardLayout.requestLayout();

		// Resize the card image.
		cardImage.getLayoutParams().width = cardWidth;
		// The image height is 72% of the card side, for example 288 for a 400 pixel card, which
		// leaves room for the count text.
		cardImage.getLayoutParams().height = (int) (cardWidth * 0.72);

		// Determine the image of the card and set the content appropriately.
		int imageId = cardImageFor(cardId);
		cardImage.setImageResource(imageId);

		// Determine the text prompt of the card.
		String text = cardTextFor(cardId);

		// Set the text prompt of the card.
		cardPromptView.setText(text);

		// Set the typeface of the text prompt.
		cardPromptView.setTypeface(typeface, Typeface.BOLD);

		// Style the card.
		CardStyler.setAutoSize(cardPromptView, 5, 20);

		return cardLayout;
	}

	private int cardImageFor(int id)
	{
		return id == 0 ? R.drawable.rotate_card_wildcard : R.drawable.add_time_wildcard;
	}

	private String cardTextFor(int id)
	{
		return String.valueOf(id == 0 ? PlayerStats.getRotateCardWildcards(context) : PlayerStats.getAddTimeWildcards(context));
	}

	/**
	 * dismiss also fires onDismissed. onClosed is called only from this button, not when the popup
	 * is dismissed some other way.
	 */
	private void onCloseClicked(View v)
	{
		// Dismiss the pop-up.
		popup.dismiss();

		// Make the parent layout visible.
		parentLayout.setAlpha(1.0f);

		// Call the close callback method.
		listener.onClosed();
	}

	/**
	 * The loading label stays until a load or show callback replaces it.
	 */
	private void onRewardButtonClicked(View v)
	{
		// Load the rewarded ad.
		loadRewardedAd();

		// Change the text of the button to show that the rewarded ad is
		// loading.
		rewardButton.setText(R.string.rewarded_ad_button_loading);
	}

	/**
	 * Grants 3 add-time and 10 rotate-card wildcards, then rebuilds the cards so they show the new
	 * stored totals.
	 */
	private void onRewardEarned(RewardItem rewardItem)
	{
		int timeCards = PlayerStats.getAddTimeWildcards(context) + 3;
		int rotateCards = PlayerStats.getRotateCardWildcards(context) + 10;

		// Add the wildcards to the player's stats.
		PlayerStats.setAddTimeWildcards(context, timeCards);
		PlayerStats.setRotateCardWildcards(context, rotateCards);

		// Change the text of the message.
		Resources resources = context.getResources();
		// The arguments are passed as 10 then 3. They must match the format string's placeholders
		// and the amounts added above.
		String message = String.format(resources.getString(R.string.wildcards_earned_message),
				String.valueOf(10),
				String.valueOf(3));
		messageView.setText(message);

		// Remove the current cards.
		contentLayout.removeAllViews();

		// Setup the card grid. This should show the new wildcard counts.
		setupCardGrid();
	}

	private void onDismissed()
	{
		// Make the parent layout visible.
		parentLayout.setAlpha(1.0f);
	}

	/**
	 * Loads a rewarded ad.
	 */
	private void loadRewardedAd()
	{
		// Does nothing while an ad is loading or rewardedAd is set, so repeated clicks cannot start
		// another request until a callback clears both.
		if (rewardedAd == null && !rewardedAdLoading)
		{
			rewardedAdLoading = true;
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedAd.load(context, adUnitId, adRequest, new RewardedAdLoadCallback()
			{
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError)
				{
					// Clearing the fields lets the next click try again.
					rewardedAdLoading = false;
					rewardedAd = null;
					rewardButton.setText(R.string.rewarded_ad_button_load_failed);
				}

				@Override
				public void onAdLoaded(RewardedAd newAd)
				{
					// The ad is shown as soon as it arrives; it is not kept for later.
					rewardedAdLoading = false;
					rewardedAd = newAd;
					showRewardedAd();
				}
			});
		}
	}

	private void showRewardedAd()
	{
		if (rewardedAd == null)
		{
			return;
		}

		// Every path that sets rewardedAd back to null lets loadRewardedAd request again.
		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
		{
			@Override
			public void onAdDismissedFullScreenContent()
			{
				rewardedAd = null;
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError)
			{
				rewardButton.setText(R.string.rewarded_ad_button_load_failed);
				rewardedAd = null;
			}

			@Override
			public void onAdShowedFullScreenContent()
			{
				Resources resources = context.getResources();
				// Uses the same 10-then-3 argument order as the earned message.
				String rewardedAdButtonSeeAd = String.format(resources.getString(R.string.rewarded_ad_button_see_ad),
						String.valueOf(10),
						String.valueOf(3));
				rewardButton.setText(rewardedAdButtonSeeAd);
			}
		});

		rewardedAd.show(activity, reward -> onRewardEarned(reward));
	}

	/**
	 * Returns false until show() has created the window.
	 */
	public boolean isShowing()
	{
		return popup != null && popup.isShowing();
	}

	/**
	 * Order matters here: computeSizes must run before the PopupWindow is created, and the
	 * typeface must exist before the setup steps that apply it.
	 */
	public void show()
	{
		// Get the device layout inflater service.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the layout.
		popupView = inflater.inflate(R.layout.wildcards_popup, parentLayout, false);

		computeSizes();

		// Create popup window.
		popup = new PopupWindow(popupView, contentWidth, popupHeight, false);

		// Set the elevation of the popup window.
		popup.setElevation(5);

		// Dim the parent layout.
		parentLayout.setAlpha(0.25f);

		// Create the application typeface.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/maiandra.ttf");

		setupHeader();
		setupMessage(message);
		layoutGrid();
		setupCardGrid();
		setupRewardButton();

		// Set the dismiss listener of the popup window.
		popup.setOnDismissListener(() -> onDismissed());

		// Show the popup window.
		popup.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
	}
}

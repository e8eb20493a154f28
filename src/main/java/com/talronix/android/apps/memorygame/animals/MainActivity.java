package com.talronix.android.apps.memorygame.animals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.popup.ExitGamePopup;
import app.popup.HighScoresPopup;
import app.popup.MoreAppsPopup;
import app.popup.NeutralAgePopup;
import app.popup.RateUsPopup;
import app.popup.SettingsPopup;
import app.popup.WildcardsPopup;

import database.SettingsDatabase;
import database.UserProfileStore;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import model.GridCellBounds;
import model.IntSetting;
import model.StringSetting;

import util.DateFormatter;
import util.GridFactory;
import util.ImageScaler;
import util.ScreenMetrics;
import util.WindowStyler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main activity.
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class MainActivity extends Activity implements SettingsPopup.SettingsListener,
		NeutralAgePopup.DateListener, WildcardsPopup.WildcardsListener, ExitGamePopup.ExitGameListener {
	/**
	 * The lock object.
	 */
	private static final Object LOCK = new Object();

	/**
	 * The main layout.
	 */
	private LinearLayout mainLayout;

	/**
	 * The header table layout.
	 */
	private TableLayout headerTable;

	/**
	 * The tile click listener.
	 */
	private TileClickListener tileClickListener;

	/**
	 * The screen width.
	 */
	private int screenWidth;

	/**
	 * The screen height.
	 */
	private int screenHeight;

	/**
	 * The header height.
	 */
	private int headerHeight;

	/**
	 * The title height.
	 */
	private int titleHeight;

	/**
	 * The themes height.
	 */
	private int themesHeight;

	/**
	 * The header columns.
	 */
	private int headerColumns;

	/**
	 * The "unlocked" boolean.
	 */
	private boolean isUnlocked;

	/**
	 * The stored date of birth.
	 */
	private String birthDate;

	/**
	 * The rate us popup.
	 */
	private RateUsPopup rateUsPopup;

	/**
	 * The high scores popup.
	 */
	private HighScoresPopup highScoresPopup;

	/**
	 * The settings popup.
	 */
	private SettingsPopup settingsPopup;

	/**
	 * The more apps popup.
	 */
	private MoreAppsPopup moreAppsPopup;

	/**
	 * The exit game popup.
	 */
	private ExitGamePopup exitGamePopup;

	/**
	 * The wildcards popup.
	 */
	private WildcardsPopup wildcardsPopup;

	/**
	 * The date of birth popup shown before a theme is opened.
	 */
	private NeutralAgePopup neutralAgePopup;

	/**
	 * The context.
	 */
	private Context appContext;

	/**
	 * The consent information.
	 */
	private ConsentInformation consentInformation;

	/**
	 * Guards against the consent-driven exit being started more than once.
	 */
	private final AtomicBoolean exitRequested = new AtomicBoolean(false);

	/**
	 * The header and theme tile listener.
	 */
	class TileClickListener implements View.OnClickListener {

		/**
		 * Called when the tile is clicked.
		 * 
		 * @param view
		 *            The view.
		 */
		@Override
		public void onClick(View view) {
			// LOCK is static, so clicks from every instance of this activity are serialized. The
			// popup check and the popup creation run as one step.
			synchronized (LOCK) {
				// Clicks are ignored while any popup is visible, so only one popup opens at a
				// time.
				if (!canShowPopup()) {
					return;
				}
				int id = view.getId();
				// Header tiles use ids 1000 to 1999 and theme tiles start at 2000. The second test
				// matches any id from 2000 to 3999, but only 2000 to 2003 are ever created.
				if (id / 1000 == 1) {
					handleTileAction(id - 1000);
				} else if (id / 2000 == 1) {
					// Without a stored birth date the age popup opens first. It carries the tile
					// id, which comes back through onDateSelected to open the chosen theme.
					if (birthDate == null) {
						neutralAgePopup = new NeutralAgePopup(appContext,
								screenWidth, screenHeight, mainLayout, id);
						neutralAgePopup.show();
					} else {
						openDifficultyScreen(id);
					}
				}
			}
		}
	}

	/**
	 * Creates a tile view.
	 * 
	 * @param id
	 *            The base id.
	 * @param columns
	 *            The columns.
	 * @param y
	 *            The row.
	 * @param x
	 *            The column.
	 * @param size
	 *            The size.
	 * @param spaceLeft
	 *            The space left.
	 * @param spaceTop
	 *            The space top.
	 * @param spaceRight
	 *            The space right.
	 * @param spaceBottom
	 *            The space bottom.
	 * @return The view.
	 */
	private View createTileView(int id, int columns, int y, int x, int size,
			int spaceLeft, int spaceTop, int spaceRight, int spaceBottom) {
		ImageView imageView = new ImageView(this);
		TableRow.LayoutParams layout = new TableRow.LayoutParams();
		layout.leftMargin = spaceLeft;
		layout.topMargin = spaceTop;
		layout.rightMargin = spaceRight;
		layout.bottomMargin = spaceBottom;
		imageView.setLayoutParams(layout);
		// Each tile's id is the base plus its grid position, for example theme row 1, column 0
		// with 2 columns gives 2000 + 2 * 1 + 0 = 2002. That id later selects both the drawable
		// and the click action.
		id += columns * y + x;
		imageView.setId(id);
		imageView.getLayoutParams().height = size;
		imageView.getLayoutParams().width = size;
		imageView.requestLayout();
		imageView.setImageResource(getTileDrawable(id));
		imageView.setOnClickListener(tileClickListener);
		return imageView;
	}

	/**
	 * Creates a row of tiles.
	 * 
	 * @param id
	 *            The base id.
	 * @param columns
	 *            The columns.
	 * @param y
	 *            The row.
	 * @param size
	 *            The size.
	 * @param spaceLeft
	 *            The space left.
	 * @param spaceTop
	 *            The space top.
	 * @param spaceRight
	 *            The space right.
	 * @param spaceBottom
	 *            The space bottom.
	 * @return The row.
	 */
	private TableRow createTileRow(int id, int columns, int y, int size,
			int spaceLeft, int spaceTop, int spaceRight, int spaceBottom) {
		TableRow tileRow = new TableRow(this);
		tileRow.setHorizontalGravity(Gravity.CENTER);
		for (int x = 0; x < columns; x++) {
			tileRow.addView(createTileView(id, columns, y, x, size, spaceLeft,
					spaceTop, spaceRight, spaceBottom));
		}
		return tileRow;
	}

	/**
	 * Shows the high scores popup.
	 */
	private void showHighScoresPopup() {
		highScoresPopup = new HighScoresPopup(this, screenWidth,
				screenHeight, mainLayout);
		highScoresPopup.show();
	}

	/**
	 * Handles the action when the back button is pressed.
	 */
	private void handleBack() {
		// Whenever birthDate is non-null, onCreate or onDateSelected has already created
		// exitGamePopup, so this branch depends on those two places keeping that order.
		if (birthDate != null) {
			exitGamePopup.display();
		} else {
			// Without a stored birth date, back closes the activity without asking for
			// confirmation.
			super.onBackPressed();
		}
	}

	/**
	 * Gets the age rating.
	 *
	 * @param ageInYears
	 *            The age in years.
	 * @return The age rating.
	 */
	private String getAgeRating(int ageInYears) {
		// Age ranges map to ratings as follows: 18 and over MA, 13 to 17 T, 6 to 12 PG, under 6 G.
		// For example, an age of 12 gives PG.
		if (ageInYears >= 18) {
			return RequestConfiguration.MAX_AD_CONTENT_RATING_MA;
		}
		if (ageInYears >= 13) {
			return RequestConfiguration.MAX_AD_CONTENT_RATING_T;
		}
		if (ageInYears >= 6) {
			return RequestConfiguration.MAX_AD_CONTENT_RATING_PG;
		}
		return RequestConfiguration.MAX_AD_CONTENT_RATING_G;
	}

	/**
	 * Gets the tile drawable resource.
	 * 
	 * @param id
	 *            The id.
	 * @return The resource id.
	 */
	private int getTileDrawable(int id) {
		// Ids outside the known cases return 0.
		int result = 0;
		if (id / 1000 == 1) {
			// The two tables must stay in step with handleTileAction and with headerColumns. When
			// unlocked, slot 4 is wildcards and more apps and close shift to 5 and 6.
			if (isUnlocked) {
				switch (id - 1000) {
				case 0:
					result = R.drawable.rate;
					break;
				case 1:
					result = R.drawable.share;
					break;
				case 2:
					result = R.drawable.high_scores;
					break;
				case 3:
					result = R.drawable.settings;
					break;
				case 4:
					result = R.drawable.wildcards;
					break;
				case 5:
					result = R.drawable.more_apps;
					break;
				case 6:
					result = R.drawable.close;
					break;
				}
			} else {
				switch (id - 1000) {
				case 0:
					result = R.drawable.rate;
					break;
				case 1:
					result = R.drawable.share;
					break;
				case 2:
					result = R.drawable.high_scores;
					break;
				case 3:
					result = R.drawable.settings;
					break;
				case 4:
					result = R.drawable.more_apps;
					break;
				case 5:
					result = R.drawable.close;
					break;
				}
			}
		} else if (id / 2000 == 1) {
			switch (id - 2000) {
			case 0:
				result = R.drawable.theme01;
				break;
			case 1:
				result = R.drawable.theme02;
				break;
			case 2:
				result = R.drawable.theme03;
				break;
			case 3:
				result = R.drawable.theme04;
				break;
			}
		}
		return result;
	}

	/**
	 * Handles the action when a tile is clicked.
	 * 
	 * @param action
	 *            The action id.
	 */
	private void handleTileAction(int action) {
		// These indexes mirror getTileDrawable; a change to one table needs the same change in the
		// other.
		if (isUnlocked) {
			switch (action) {
			case 0:
				showRateUsPopup();
				break;
			case 1:
				shareApp();
				break;
			case 2:
				showHighScoresPopup();
				break;
			case 3:
				showSettingsPopup();
				break;
			case 4:
				showWildcardsPopup();
				break;
			case 5:
				showMoreAppsPopup();
				break;
			case 6:
				handleBack();
				break;
			}
		} else {
			switch (action) {
			case 0:
				showRateUsPopup();
				break;
			case 1:
				shareApp();
				break;
			case 2:
				showHighScoresPopup();
				break;
			case 3:
				showSettingsPopup();
				break;
			case 4:
				showMoreAppsPopup();
				break;
			case 5:
				handleBack();
				break;
			}
		}
	}

	/**
	 * Reads the screen size.
	 */
	private void readScreenSize() {
		ScreenMetrics metrics = new ScreenMetrics(this);
		screenWidth = metrics.getWidth();
		screenHeight = metrics.getHeight();
	}

	/**
	 * Sets up the header.
	 */
	private void setupHeader() {
		LinearLayout header = findViewById(R.id.main_header);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header
				.getLayoutParams();
		layoutParams.height = headerHeight;
		header.setLayoutParams(layoutParams);
		headerTable = new TableLayout(this);
		double percentX = 0.08;
		double paddingX = 0.07;
		double spaceHorizontal;
		double spaceVertical;
		// With six columns the tiles get wider spacing.
		if (isUnlocked) {
			spaceHorizontal = 0.08;
			spaceVertical = 0.08;
		} else {
			spaceHorizontal = 0.15;
			spaceVertical = 0.15;
		}
		GridCellBounds cellBounds = GridFactory.computeCellBounds(screenWidth,
				headerHeight, headerColumns, 1, spaceHorizontal, spaceVertical,
				percentX, paddingX);
		// Only the first row gets half of the remaining height above it, on top of the top margin.
		// setupThemes does the same for its first row and uses the top margin alone for the second.
		int spaceTop = (cellBounds.getRemainingHeight() / 2) + cellBounds.getTopMargin();
		headerTable.addView(createTileRow(1000, headerColumns, 0,
				cellBounds.getCellSize(), cellBounds.getLeftMargin(), spaceTop,
				cellBounds.getRightMargin(), cellBounds.getBottomMargin()));
		header.addView(headerTable);
	}

	/**
	 * Gets the theme name.
	 * 
	 * @param index
	 *            The index.
	 * @return The theme name.
	 */
	private String getThemeName(int index) {
		// Any index other than 0, 1 or 2 falls back to theme04.
		String result = "theme04";
		switch (index) {
		case 0:
			result = "theme01";
			break;
		case 1:
			result = "theme02";
			break;
		case 2:
			result = "theme03";
			break;
		}
		return result;
	}

	/**
	 * Gets the age group.
	 * 
	 * @param ageInYears
	 *            The age in years.
	 * @return The group id.
	 */
	private int getAgeGroup(int ageInYears) {
		// Ages under 13 are tagged as child-directed; 13 and over are not.
		if (ageInYears >= 13) {
			return RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
		}
		return RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
	}

	/**
	 * Creates the exit game popup.
	 */
	private void createExitGamePopup() {
		exitGamePopup = new ExitGamePopup(this, screenWidth, screenHeight,
				mainLayout);
		exitGamePopup.show();
	}

	/**
	 * Configures the ad request settings for the given age and initializes
	 * the Mobile Ads SDK.
	 *
	 * @param ageInYears
	 *            The age in years.
	 */
	private void initializeAds(int ageInYears) {
		try {
			List<String> testDeviceIds = new ArrayList<>();
			testDeviceIds.add("TEST_DEVICE_ID_PLACEHOLDER");
			testDeviceIds.add(getString(R.string.test_device_id_1));
			testDeviceIds.add(getString(R.string.test_device_id_2));
			// The configuration starts from the current one, so fields not set here keep their
			// values, and it is applied before the initialization call.
			RequestConfiguration configuration = MobileAds.getRequestConfiguration()
					.toBuilder()
					.setMaxAdContentRating(getAgeRating(ageInYears))
					.setTagForChildDirectedTreatment(getAgeGroup(ageInYears))
					.setTestDeviceIds(testDeviceIds)
					.build();
			MobileAds.setRequestConfiguration(configuration);
			MobileAds.initialize(this,
					MainActivity::onAdsInitialized);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the date of birth.
	 * 
	 * @return The date of birth.
	 */
	private String readBirthDate() {
		String result = null;
		UserProfileStore dataSource = new UserProfileStore(this);
		dataSource.open();
		StringSetting setting = dataSource.read("date_of_birth");
		// The store is closed before the value is read from the returned setting.
		dataSource.close();
		if (setting != null) {
			result = setting.getValue();
		}
		return result;
	}

	/**
	 * Determines whether no popup is currently showing.
	 * 
	 * @return The result.
	 */
	private boolean canShowPopup() {
		if (rateUsPopup != null && rateUsPopup.isShowing()) {
			return false;
		}
		if (highScoresPopup != null && highScoresPopup.isShowing()) {
			return false;
		}
		if (settingsPopup != null && settingsPopup.isShowing()) {
			return false;
		}
		if (moreAppsPopup != null && moreAppsPopup.isShowing()) {
			return false;
		}
		if (exitGamePopup != null && exitGamePopup.isShowing()) {
			return false;
		}
		if (wildcardsPopup != null && wildcardsPopup.isShowing()) {
			return false;
		}
		if (neutralAgePopup != null && neutralAgePopup.isShowing()) {
			return false;
		}
		return true;
	}

	/**
	 * Shows the settings popup.
	 */
	private void showSettingsPopup() {
		settingsPopup = new SettingsPopup(this, screenWidth, screenHeight,
				mainLayout);
		settingsPopup.show();
	}

	/**
	 * Shares the app.
	 */
	private void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.share_subject));
		intent.putExtra(Intent.EXTRA_TEXT, String.format(getResources()
				.getString(R.string.share_body), getPackageName()));
		startActivity(Intent.createChooser(intent, getText(R.string.share_via)));
	}

	/**
	 * Opens the difficulty level screen.
	 * 
	 * @param tileId
	 *            The tile id.
	 */
	private void openDifficultyScreen(int tileId) {
		Intent intent = new Intent(this, DifficultyLevelActivity.class);
		intent.putExtra("theme", getThemeName(tileId - 2000));
		startActivity(intent);
	}

	/**
	 * Gets the "is unlocked" setting from the database.
	 */
	private void loadWildcardsSetting() {
		SettingsDatabase dataSource = new SettingsDatabase(this);
		dataSource.open();
		IntSetting setting = dataSource.readIntSetting(3);
		if (setting != null) {
			// Only a stored value of 1 unlocks. With no stored row, isUnlocked keeps its current
			// value, which is false on first load.
			isUnlocked = setting.getValue().compareTo(1) == 0;
		}
		dataSource.close();
		// The column count must equal the number of cases in the matching table of
		// getTileDrawable, which is 7 with wildcards and 6 without.
		headerColumns = isUnlocked ? 7 : 6;
	}

	/**
	 * Shows the wildcards popup.
	 */
	private void showWildcardsPopup() {
		String message = getResources().getString(
				R.string.wildcards_description_message);
		String adUnitId = getText(R.string.home_rewarded_ad_unit_id)
				.toString();
		wildcardsPopup = new WildcardsPopup(this, this, screenWidth,
				screenHeight, mainLayout, message, adUnitId, birthDate != null);
		wildcardsPopup.show();
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void onClosed() {
	}

	/**
	 * When the user selects the date of birth.
	 * 
	 * @param date
	 *            The date.
	 * @param tileId
	 *            The tile id.
	 */
	@Override
	public void onDateSelected(Calendar date, int tileId) {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		// A date equal to today at midnight is moved back 18 years before it is stored, so the age
		// passed to initializeAds below comes out as 18.
		if (now.equals(date)) {
			date.add(Calendar.YEAR, -18);
		}
		String dateString = DateFormatter.format(date);
		StringSetting setting = new StringSetting();
		setting.setKey("date_of_birth");
		setting.setValue(dateString);
		// From here birthDate is non-null, so later theme clicks go straight to the difficulty
		// screen and back asks for confirmation.
		birthDate = dateString;
		UserProfileStore dataSource = new UserProfileStore(this);
		dataSource.open();
		dataSource.save(setting);
		dataSource.close();
		// Ads are configured for this age before the exit popup is created and the theme is
		// opened. The popup must exist before handleBack can run with a stored birth date.
		initializeAds(getAgeInYears(date));
		createExitGamePopup();
		openDifficultyScreen(tileId);
	}

	/**
	 * Computes size of the layout containers.
	 */
	private void computeLayoutSizes() {
		// The header takes 11% of the height, the title 30%, and the themes the rest. For a height
		// of 2000 this gives 220, 600 and 1180.
		headerHeight = screenHeight * 11 / 100;
		titleHeight = screenHeight * 30 / 100;
		themesHeight = screenHeight - headerHeight - titleHeight;
	}

	/**
	 * Sets up the title.
	 */
	private void setupTitle() {
		LinearLayout container = findViewById(R.id.main_title_container);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container
				.getLayoutParams();
		layoutParams.height = titleHeight;
		container.setLayoutParams(layoutParams);
		Drawable drawable = getResources().getDrawable(
				R.drawable.title_background);
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		// One scale factor is applied to both sides, so the title image keeps its aspect ratio.
		double scale = ImageScaler.getScale(imageWidth, imageHeight,
				screenWidth, titleHeight);
		imageWidth = (int) (imageWidth * scale);
		imageHeight = (int) (imageHeight * scale);
		LinearLayout background = findViewById(R.id.main_title_background);
		layoutParams = (LinearLayout.LayoutParams) background
				.getLayoutParams();
		layoutParams.height = imageHeight;
		layoutParams.width = imageWidth;
		background.setLayoutParams(layoutParams);
		background.setBackgroundResource(R.drawable.title_background);
		// The text layer is given the same size as the background image.
		LinearLayout text = findViewById(R.id.main_title_text);
		layoutParams = (LinearLayout.LayoutParams) text.getLayoutParams();
		layoutParams.height = imageHeight;
		layoutParams.width = imageWidth;
		text.setLayoutParams(layoutParams);
		text.setBackgroundResource(R.drawable.title_text);
	}

	/**
	 * Sets up the theme selection buttons.
	 */
	private void setupThemes() {
		LinearLayout holder = findViewById(R.id.main_themes);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder
				.getLayoutParams();
		layoutParams.height = themesHeight;
		holder.setLayoutParams(layoutParams);
		TableLayout table = new TableLayout(this);
		GridCellBounds cellBounds = GridFactory.computeCellBounds(screenWidth,
				themesHeight, 2, 2, 0.03, 0.03, 0.03, 0.03);
		for (int y = 0; y < 2; y++) {
			int spaceTop;
			if (y == 0) {
				spaceTop = (cellBounds.getRemainingHeight() / 2) + cellBounds.getTopMargin();
			} else {
				spaceTop = cellBounds.getTopMargin();
			}
			table.addView(createTileRow(2000, 2, y, cellBounds.getCellSize(),
					cellBounds.getLeftMargin(), spaceTop, cellBounds.getRightMargin(),
					cellBounds.getBottomMargin()));
		}
		holder.addView(table);
	}

	/**
	 * Gets the year component of an age.
	 * 
	 * @param birthday
	 *            The birthday.
	 * @return The age in years.
	 */
	private static int getAgeInYears(Calendar birthday) {
		Calendar today = Calendar.getInstance();
		// The age is the year difference, minus one if this year's birthday has not come yet. For
		// example, a difference of 14 with the birthday next month gives 13.
		int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
		if (birthday.get(Calendar.MONTH) > today.get(Calendar.MONTH)
				|| (birthday.get(Calendar.MONTH) == today.get(Calendar.MONTH)
				&& birthday.get(Calendar.DAY_OF_MONTH) > today
				.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * Checks the stored TCF consent strings for vendor 755 and the required
	 * purposes.
	 *
	 * @return The consent.
	 */
	public boolean hasVendorConsent() {
		SharedPreferences pm = PreferenceManager
				.getDefaultSharedPreferences(appContext.getApplicationContext());
		String vendorConsents = pm.getString("IABTCF_VendorConsents", "");
		String vendorLitis = pm.getString(
				"IABTCF_VendorLegitimateInterests", "");
		String purposeConsents = pm.getString("IABTCF_PurposeConsents", "");
		String purposeLitis = pm.getString(
				"IABTCF_PurposeLegitimateInterests", "");
		boolean hasVendorConsent = isConsentFlagSet(vendorConsents, 755);
		boolean hasVendorLitis = isConsentFlagSet(vendorLitis, 755);
		List<Integer> vendorFlags = new ArrayList<>();
		vendorFlags.add(1);
		List<Integer> purposes = new ArrayList<>();
		purposes.add(2);
		purposes.add(7);
		purposes.add(9);
		purposes.add(10);
		// Both checks must pass: purpose 1 needs an explicit consent plus the vendor consent, and
		// each of purposes 2, 7, 9 and 10 needs either basis.
		return hasVendorConsents(vendorFlags, purposeConsents, hasVendorConsent)
				&& hasPurposeConsents(purposes, purposeConsents, purposeLitis,
				hasVendorConsent, hasVendorLitis);
	}

	/**
	 * Checks if a consent flag is on.
	 *
	 * @param consent
	 *            The consent string.
	 * @param flag
	 *            The flag.
	 * @return The result.
	 */
	private boolean isConsentFlagSet(String consent, int flag) {
		if (consent == null) {
			return false;
		}
		// Flags are 1-based, so flag n is the character at index n - 1. A string shorter than n,
		// including the empty default, reads as not set.
		if (consent.length() < flag) {
			return false;
		}
		return consent.charAt(flag - 1) == '1';
	}

	/**
	 * Checks that all given purposes have consent and the vendor has consent.
	 *
	 * @param vendorFlags
	 *            The purpose numbers to check.
	 * @param purposeConsents
	 *            The purpose consents.
	 * @param hasVendorConsent
	 *            Whether the vendor has consent.
	 * @return Whether the app has consent.
	 */
	private boolean hasVendorConsents(List<Integer> vendorFlags,
									  String purposeConsents, boolean hasVendorConsent) {
		for (Integer flag : vendorFlags) {
			if (!isConsentFlagSet(purposeConsents, flag)) {
				return false;
			}
		}
		return hasVendorConsent;
	}

	/**
	 * Gets purpose consents.
	 *
	 * @param purposeFlags
	 *            The purpose flags to check.
	 * @param purposeConsents
	 *            The purpose consents.
	 * @param purposeLitis
	 *            The purpose legitimate interests.
	 * @param hasVendorConsent
	 *            Whether the vendor has consent.
	 * @param hasVendorLitis
	 *            Whether the vendor has legitimate interests.
	 * @return Whether the app has consent.
	 */
	private boolean hasPurposeConsents(List<Integer> purposeFlags,
									   String purposeConsents, String purposeLitis,
									   boolean hasVendorConsent, boolean hasVendorLitis) {
		for (Integer flag : purposeFlags) {
			boolean hasPurposeLi = isConsentFlagSet(purposeLitis, flag)
					&& hasVendorLitis;
			boolean hasPurposeConsent = isConsentFlagSet(purposeConsents, flag)
					&& hasVendorConsent;
			// A purpose passes on either basis, consent or legitimate interest, but each basis
			// counts only together with the vendor's flag of the same kind.
			if (!hasPurposeLi && !hasPurposeConsent) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks whether the app should exit.
	 */
	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * Called when the app is first launched.
	 * 
	 * @param savedInstanceState
	 *            The saved instance state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.appContext = this;
		initConsent();
		WindowStyler.applyImmersiveMode(getWindow());
		WindowStyler.applyNavigationStyle(getWindow());
		// The listener must exist before setupHeader and setupThemes, because createTileView
		// attaches it to every tile.
		tileClickListener = new TileClickListener();
		mainLayout = findViewById(R.id.main_layout);
		// The birth date and unlock state must be read before setupHeader, since the column count,
		// spacing and drawables depend on isUnlocked.
		birthDate = readBirthDate();
		loadWildcardsSetting();
		// Screen size must be read before computeLayoutSizes, which derives every container height
		// from it.
		readScreenSize();
		computeLayoutSizes();
		setupHeader();
		setupTitle();
		setupThemes();
		if (birthDate != null) {
			Calendar birthCal = Calendar.getInstance();
			birthCal.setTime(DateFormatter.parse(birthDate));
			initializeAds(getAgeInYears(birthCal));
			createExitGamePopup();
		}
	}

	/**
	 * Called when the device focus is changed.
	 * 
	 * @param hasFocus
	 *            Whether the window has focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Immersive mode is applied again each time the window regains focus.
			WindowStyler.applyImmersiveMode(getWindow());
		}
	}

	/**
	 * Requests the consent information update.
	 */
	private void initConsent() {
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(this, params, () -> loadConsentForm(), MainActivity::onConsentFormFailed);
		// This check also runs again in onConsentFormLoaded, so maybeShowExit can be reached twice
		// and relies on exitRequested to act only once.
		if (consentInformation.canRequestAds()) {
			maybeShowExit();
		}
	}

	/**
	 * Loads the consent form once the consent information was updated.
	 */
	private void loadConsentForm() {
		UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentFormLoaded);
	}

	/**
	 * Called when the consent form has been handled.
	 *
	 * @param formError The form error.
	 */
	private void onConsentFormLoaded(FormError formError) {
		if (consentInformation.canRequestAds()) {
			maybeShowExit();
		}
	}

	/**
	 * Called when the consent information update failed.
	 *
	 * @param formError The form error.
	 */
	private static void onConsentFormFailed(FormError formError) {
	}

	/**
	 * Called when Google Mobile Ads finishes initializing.
	 *
	 * @param initializationStatus The initialization status.
	 */
	private static void onAdsInitialized(InitializationStatus initializationStatus) {}

	/**
	 * Resets the consent and opens the exit screen when consent was given
	 * but the required vendor and purpose consents are missing.
	 */
	private void maybeShowExit() {
		if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
				&& !hasVendorConsent() && !exitRequested.get()) {
			// The flag is set before the consent call and the launch. Any later call from
			// initConsent or onConsentFormLoaded then finds it set and does nothing.
			exitRequested.set(true);
			consentInformation.reset();
			ExitActivity.launch(this);
		}
	}

	/**
	 * When the user confirms the exit.
	 */
	@Override
	public void onExitConfirmed() {
		// This calls the superclass directly, because the overridden onBackPressed would only open
		// the confirmation again.
		super.onBackPressed();
	}

	/**
	 * Shows the rate us popup.
	 */
	private void showRateUsPopup() {
		rateUsPopup = new RateUsPopup(this, screenWidth, screenHeight,
				mainLayout);
		rateUsPopup.show();
	}

	/**
	 * Shows the more apps popup.
	 */
	private void showMoreAppsPopup() {
		moreAppsPopup = new MoreAppsPopup(this, screenWidth, screenHeight,
				mainLayout);
		moreAppsPopup.show();
	}

	/**
	 * When the user saves the settings.
	 */
	@Override
	public void onSettingsSaved() {
		loadWildcardsSetting();
		// The old tiles are cleared because the column count may have changed. setupHeader then
		// adds a new table built from the setting just re-read.
		headerTable.removeAllViews();
		setupHeader();
	}

}

/*
 * Shows the screen where the player picks one of six difficulty levels, sizing every block from
 * fixed fractions of the screen height and width, with a banner ad at the bottom. When the
 * wildcards setting is unlocked, a header button loads a rewarded ad; the ad is shown as soon as
 * it loads, and the reward adds wildcards to the player's stats and opens a popup. The banner is
 * hidden while the full-screen ad is up and made visible again when the ad fails, when it is
 * dismissed with no popup open, or when the popup reports it has closed. Picking a level starts
 * the game screen with the incoming theme, level 1, score 0 and a fresh game id.
 */
package com.talronix.android.apps.memorygame.animals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import database.SettingsDatabase;

import util.AdButtonFactory;
import util.AdSizeFactory;
import util.CardStyler;
import util.DateFormatter;
import util.ImageScaler;
import util.ScreenMetrics;

import app.popup.WildcardsPopup;

import model.IntSetting;

import util.PlayerStats;
import util.WindowStyler;

public class DifficultyLevelActivity extends Activity implements WildcardsPopup.WildcardsListener {
	
	/**
	 * Set to this activity in onCreate and used for resource strings and player stats inside the
	 * ad callbacks.
	 */
	private Context appContext;
	/**
	 * Read from the launching intent's "theme" extra and forwarded unchanged to every game started
	 * here.
	 */
	private String theme;
	private int screenWidth;
	private int screenHeight;
	private int headerHeight;
	private int titleHeight;
	/**
	 * First set by computeLayoutSizes, then shrunk by layoutDifficultyArea to the inner height the
	 * buttons are sized from.
	 */
	private int difficultyAreaHeight;
	private int adsHeight;
	
	private LinearLayout layoutRoot;
	
	private AdView bannerAd;
	private RewardedAd rewardedAd;
	/**
	 * True from the start of a rewarded request until either load callback runs; blocks duplicate
	 * requests.
	 */
	private boolean rewardedAdLoading;
	/**
	 * Only created when wildcards are unlocked; the rewarded flow is reachable only through this
	 * button.
	 */
	private Button rewardedButton;
	/**
	 * Stays null until the first reward; checked when the rewarded ad is dismissed to decide
	 * whether to show the banner.
	 */
	private WildcardsPopup rewardDialog;
	private FrameLayout adContainer;
	
	/**
	 * Stays false when the setting row is missing.
	 */
	private boolean wildcardsUnlocked;
	
	/**
	 * Runs from a posted task in setupAdContainer, after the container has been attached and
	 * sized. The container is emptied first so a repeated call leaves a single AdView in it.
	 */
	private void loadBannerAd() {
		try {
			bannerAd = new AdView(this);
			bannerAd.setAdUnitId(getText(R.string.level_banner_ad_unit_id).toString());
			adContainer.removeAllViews();			
			adContainer.addView(bannerAd);
			AdSize adSize = AdSizeFactory.createAdaptiveSize(this, adContainer);
			bannerAd.setAdSize(adSize);
			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAd.loadAd(adRequest);
		} catch (Exception e) {
			//do nothing, especially don't crash the app
		}
	}
	
	/**
	 * A loaded ad is shown immediately from onAdLoaded, so a tap leads straight from load to
	 * display. On failure the field is cleared and the flag reset, so the next tap sends a fresh
	 * request.
	 */
	private void loadRewardedAd() {
		// A tap while an ad is still loading starts no second request.
		if (rewardedAd == null && !rewardedAdLoading) {
			rewardedAdLoading = true;
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedAd.load(
				this,
				getText(R.string.level_rewarded_ad_unit_id).toString(),
				adRequest, new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						rewardedAdLoading = false;
						rewardedAd = null;
						rewardedButton.setText(R.string.rewarded_ad_button_load_failed);
					}
			
					@Override
					public void onAdLoaded(RewardedAd ad) {
						rewardedAdLoading = false;
						rewardedAd = ad;
						showRewardedAd();
					}

				}
			);
		}
	}

	/**
	 * The flag becomes true only when the stored value equals 1; any other value sets it false.
	 * The database is opened and closed around this single read.
	 */
	private void readWildcardsUnlocked() {
		SettingsDatabase db = new SettingsDatabase(this);
		db.open();
		IntSetting setting = db.readIntSetting(3);
		if (setting != null) {
			wildcardsUnlocked = setting.getValue().compareTo(1) == 0;
		}
		db.close();		
	}

	/**
	 * The callback must be set before show so the banner hide and restore steps run for this ad.
	 */
	private void showRewardedAd() {
		if (rewardedAd == null) {
			return;
		}
		rewardedAd.setFullScreenContentCallback(
			new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// Clearing the ad makes the next button tap load a new one, as each rewarded
					// ad is shown once.
					rewardedAd = null;
					//restore the banner ad
					if (bannerAd != null) {
						// While the reward popup is open the banner stays hidden; onClosed makes
						// it visible when the popup closes.
						if ((rewardDialog == null) || (!rewardDialog.isShowing())) {
							bannerAd.setVisibility(View.VISIBLE);
						}
					}
				}
		
				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					//restore the banner ad
					if (bannerAd != null) {
						bannerAd.setVisibility(View.VISIBLE);
					}
					rewardedButton.setText(R.string.rewarded_ad_button_load_failed);
					rewardedAd = null;
				}

				@Override
				public void onAdShowedFullScreenContent() {
					//hide the banner ad while the rewarded ad is shown
					if (bannerAd != null) {
						bannerAd.setVisibility(View.INVISIBLE);
					}
					// The 10 and 3 must match the rotate-card and add-time wildcards added in
					// grantWildcards.
					String buttonCaption = String.format(
						appContext.getResources().getString(R.string.rewarded_ad_button_see_ad),
						String.valueOf(10),
						String.valueOf(3)
					);
					rewardedButton.setText(buttonCaption);
				}
			}
		);
		// The reward listener runs only when the user earns the reward, so closing the ad early
		// grants nothing.
		rewardedAd.show(this, rewardItem -> grantWildcards(rewardItem));
	}
	
	/**
	 * Counts are read, increased and written back. For example, 2 add-time and 0 rotate-card
	 * wildcards become 5 and 10.
	 */
	private void grantWildcards(RewardItem item) {
		//add 3 add-time and 10 rotate-card wildcards
		int timeCards = PlayerStats.getAddTimeWildcards(appContext) + 3;
		int rotateCards = PlayerStats.getRotateCardWildcards(appContext) + 10;
		PlayerStats.setAddTimeWildcards(appContext, timeCards);
		PlayerStats.setRotateCardWildcards(appContext, rotateCards);
		//show the user a new dialog telling how many wildcards have been earned
		showRewardDialog();
	}

	/**
	 * Passes this activity as the listener so the popup's close reaches onClosed. The title uses
	 * the same 10 and 3 as grantWildcards.
	 */
	private void showRewardDialog() {
		String title = String.format(
			appContext.getResources().getString(R.string.wildcards_earned_message),
			String.valueOf(10),
			String.valueOf(3)
		);
		String adUnitId = getString(R.string.level_rewarded_ad_unit_id);
		rewardDialog = new WildcardsPopup(this, this, screenWidth, screenHeight, layoutRoot, title, adUnitId, true);
		rewardDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_difficulty_level);
    	WindowStyler.applyNavigationStyle(getWindow());
    	WindowStyler.applyImmersiveMode(getWindow());
    	appContext = this;
    	theme = getIntent().getStringExtra("theme");
		layoutRoot = findViewById(R.id.difficulty_level_layout);
		//read if the user has unlocked the wildcards
		readWildcardsUnlocked();
    	//retrieve the screen size
    	readScreenSize();
    	//compute the widget sizes
    	computeLayoutSizes();
    	//layout the widgets
    	layoutHeader();
    	layoutTitle();
    	layoutDifficultyArea();
    	setupAdContainer();
	}

	private void readScreenSize() {
    	ScreenMetrics screenMetrics = new ScreenMetrics(this);
    	screenWidth = screenMetrics.getWidth();
    	screenHeight = screenMetrics.getHeight();
	}
	
	private void computeLayoutSizes() {
		// Integer math truncates, and the remainder goes to the difficulty area. For a 2000 px
		// height: header 220, title 480, ads 180, difficulty area 1120.
		headerHeight = screenHeight * 11 / 100;
		titleHeight = screenHeight * 24 / 100;
		adsHeight = screenHeight * 9 / 100; //same space for ads on all screens
		difficultyAreaHeight = screenHeight - headerHeight - titleHeight - adsHeight;
	}
	
	private void layoutHeader() {
		LinearLayout header = findViewById(R.id.difficulty_header);
		LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)header.getLayoutParams();
		//the margin is 1.3% of the screen width
		headerParams.leftMargin = (int)(0.013 * screenWidth);
		// Top and bottom margins are 4% of the header height, and the inner header height is what
		// remains.
		headerParams.topMargin = (int)(0.04 * headerHeight);
		headerParams.rightMargin = (int)(0.013 * screenWidth);
		headerParams.bottomMargin = (int)(0.040 * headerHeight);
		headerParams.height = headerHeight - headerParams.topMargin - headerParams.bottomMargin;
		headerParams.width = screenWidth - headerParams.leftMargin - headerParams.rightMargin;
		header.setLayoutParams(headerParams);
		// For a 974 px inner width, the back and empty slots get 112 each and the rewarded slot
		// gets 750.
		int backWidth = (int)(0.115 * headerParams.width);
		int emptyWidth = (int)(0.115 * headerParams.width);
		int rewardedAdWidth = headerParams.width - backWidth - emptyWidth;
		//layout the back button
		LinearLayout backLayout = findViewById(R.id.back_button);
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams)backLayout.getLayoutParams();
		backParams.width = backWidth;
		backLayout.setLayoutParams(backParams);
		ImageView backIcon = new ImageView(this);
		backIcon.requestLayout();
		backIcon.setImageResource(R.drawable.back);
		backIcon.setOnClickListener(view -> onBackClick(view));
		backLayout.addView(backIcon);
		//layout the rewarded ads button
		LinearLayout rewardedAdLayout = findViewById(R.id.rewarded_ad);
		LinearLayout.LayoutParams rewardedAdParams = (LinearLayout.LayoutParams)rewardedAdLayout.getLayoutParams();
		rewardedAdParams.width = rewardedAdWidth;
		rewardedAdLayout.setLayoutParams(rewardedAdParams);
		if (wildcardsUnlocked) {
			// The button fills 95% of its slot in both directions, leaving a small gap around it.
			int buttonWidth = (int)(0.95 * rewardedAdParams.width); 
			int buttonHeight = (int)(0.95 * headerParams.height);
			rewardedButton = AdButtonFactory.createButton(this, buttonWidth, buttonHeight);
			rewardedButton.setOnClickListener(view -> onRewardedButtonClick(view));
			rewardedAdLayout.addView(rewardedButton);
		}
		//layout the empty block
		LinearLayout empty = findViewById(R.id.empty);
		LinearLayout.LayoutParams emptyParams = (LinearLayout.LayoutParams)empty.getLayoutParams();
		emptyParams.width = emptyWidth;
		empty.setLayoutParams(emptyParams);
	}

	/**
	 * The caption is set after the request starts, and the load callbacks later replace it. A tap
	 * during loading only resets the caption.
	 */
	private void onRewardedButtonClick(View view) {
		loadRewardedAd();
		String buttonCaption = getString(R.string.rewarded_ad_button_loading);
		rewardedButton.setText(buttonCaption);
	}

	private void layoutTitle() {
		LinearLayout titleArea = findViewById(R.id.difficulty_title_container);
		LinearLayout.LayoutParams titleAreaParams = (LinearLayout.LayoutParams)titleArea.getLayoutParams();
		titleAreaParams.height = titleHeight;
		titleArea.setLayoutParams(titleAreaParams);
		//read the title image resolution
		Drawable titleImage = getResources().getDrawable(R.drawable.title_background);
		int rawTitleWidth = titleImage.getIntrinsicWidth();
		int rawTitleHeight = titleImage.getIntrinsicHeight();
		// One scale factor is applied to both sides, so the title keeps its aspect ratio.
		double scale = ImageScaler.getScale(rawTitleWidth, rawTitleHeight, screenWidth, titleHeight);
		int scaledTitleWidth = (int)(scale * rawTitleWidth);
		int scaledTitleHeight = (int)(scale * rawTitleHeight);
		//scale the background to fill exactly the inner text block
		LinearLayout background = findViewById(R.id.difficulty_title_background);
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams)background.getLayoutParams();
		backParams.height = scaledTitleHeight;
		backParams.width = scaledTitleWidth;
		background.setLayoutParams(backParams);
		background.setBackgroundResource(R.drawable.title_background);
		//scale the text block, it will be placed on top of the background
		LinearLayout titleText = findViewById(R.id.difficulty_title_text);
		LinearLayout.LayoutParams titleTextParams = (LinearLayout.LayoutParams)titleText.getLayoutParams();
		titleTextParams.height = scaledTitleHeight;
		titleTextParams.width = scaledTitleWidth;
		titleText.setLayoutParams(titleTextParams);
		titleText.setBackgroundResource(R.drawable.title_text);
	}

	private void layoutDifficultyArea() {
		//read the layout margins first - the margin is 10% of the screen width
		int margin = (int)(0.1 * screenWidth);
		int buttonWidth = screenWidth - margin * 2;
		//layout the area itself
		LinearLayout area = findViewById(R.id.difficulty_area);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)area.getLayoutParams();
		layoutParams.height = difficultyAreaHeight;
		// Removes a 5% band twice. For 1120 px, 56 is subtracted twice, leaving 1008, with 56 px
		// top and bottom margins.
		layoutParams.height -= (int)(0.05 * layoutParams.height) * 2;
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.topMargin = (int)(0.05 * difficultyAreaHeight);
		layoutParams.bottomMargin = layoutParams.topMargin;
		//the buttons are sized from the reduced area height
		difficultyAreaHeight = layoutParams.height;
		area.setLayoutParams(layoutParams);
		//add the buttons for different difficulty levels
		buildDifficultyButtons(area, buttonWidth);
	}

	private void buildDifficultyButtons(LinearLayout area, int width) {
		//the buttons leave a 12% margin on each side
		int buttonWidth = width - (int)(0.12 * width) * 2;
		Button beginner = createDifficultyButton(
			buttonWidth,
			R.string.beginner
		);
		Button easy = createDifficultyButton(
			buttonWidth,
			R.string.easy
		);
		Button medium = createDifficultyButton(
			buttonWidth,
			R.string.medium
		);
		Button hard = createDifficultyButton(
			buttonWidth,
			R.string.hard
		);
		Button hardest = createDifficultyButton(
			buttonWidth,
			R.string.hardest
		);
		Button master = createDifficultyButton(
			buttonWidth,
			R.string.master
		);
		// The order of addView fixes the top-to-bottom order of the levels.
		area.addView(beginner);
		area.addView(easy);
		area.addView(medium);
		area.addView(hard);
		area.addView(hardest);
		area.addView(master);
		beginner.setOnClickListener(view -> onBeginnerClick(view));
		easy.setOnClickListener(view -> onEasyClick(view));
		medium.setOnClickListener(view -> onMediumClick(view));
		hard.setOnClickListener(view -> onHardClick(view));
		hardest.setOnClickListener(view -> onHardestClick(view));
		master.setOnClickListener(view -> onMasterClick(view));
	}

	private Button createDifficultyButton(int width, int captionId) {
		// The six buttons share the area evenly. For 1008 px each unit is 168, with 20 px margins
		// above and below a 128 px button.
		int unitHeight = difficultyAreaHeight / 6;
		int margin = (int)(0.12 * unitHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			width,
			unitHeight - margin * 2
		);
		params.topMargin = margin; 
		params.bottomMargin = margin;
		// The font is loaded from the assets again for each button.
		Typeface maiandra = Typeface.createFromAsset(getAssets(), "fonts/maiandra.ttf");
		AppCompatButton button = new AppCompatButton(this);
		button.setBackgroundResource(R.drawable.white_button);
		button.setLayoutParams(params);
		button.setText(captionId);
		CardStyler.setAutoSize(button, 12, 24);
		button.setTextColor(getResources().getColor(R.color.green));
		button.setTypeface(maiandra, Typeface.NORMAL);
		button.setGravity(Gravity.CENTER);
		button.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.green));
		return button;
	}

	private void setupAdContainer() {
		LinearLayout ads = findViewById(R.id.difficulty_ads);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ads.getLayoutParams();
		// Gives the ad strip the fixed share of the height reserved in computeLayoutSizes.
		params.height = adsHeight;
		ads.setLayoutParams(params);
		//configure the ad block
		adContainer = findViewById(R.id.ad_view_container);
		adContainer.post(() -> loadBannerAd());
	}

	private void onBeginnerClick(View v) {
		startGame("beginner");
	}

	private void onEasyClick(View v) {
		startGame("easy");
	}
	
	private void onMediumClick(View v) {
		startGame("medium");
	}

	private void onHardClick(View v) {
		startGame("hard");
	}

	private void onHardestClick(View v) {
		startGame("hardest");
	}
	
	private void onMasterClick(View v) {
		startGame("master");
	}

	private void onBackClick(View v) {
		onBackPressed();
	}
	
	/**
	 * Every start creates a new game id and begins at level 1 with score 0. The activity stays on
	 * the back stack, so backing out of the game returns here.
	 */
	private void startGame(String difficulty) {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("theme", theme);
		intent.putExtra("difficulty", difficulty);
		intent.putExtra("level", 1);
		intent.putExtra("score", 0);
		String gameId = DateFormatter.createGameId();
		intent.putExtra("gameId", gameId);
		startActivity(intent);		
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
        	// Window setup and immersive mode are reapplied whenever focus returns, as the window
        	// style can be reset while focus is lost.
        	WindowStyler.applyNavigationStyle(getWindow());
        	WindowStyler.applyImmersiveMode(getWindow());
        }
    }
    
	@Override
	public void onPause() {
		// The banner is paused before the activity pauses and resumed after it resumes.
		if (bannerAd != null) {
			bannerAd.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	    if (bannerAd != null) {
	    	bannerAd.resume();
	    }
	}

	@Override
	public void onDestroy() {
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Called when the reward popup closes; this shows the banner again, since the dismiss handler
	 * left it hidden while the popup was open.
	 */
	@Override
	public void onClosed() {
		if (bannerAd != null) {
			bannerAd.setVisibility(View.VISIBLE);
		}		
	}

}

/*
 * Runs one level of a card-matching memory game. It reads theme, difficulty, level, score and game
 * id from the launching intent and feature flags from the settings database, sizes a header, a
 * board and an ad strip from the screen height, and builds a table of card image views whose ids
 * encode their row and column. Clicks reveal up to two cards under a shared lock, either at once
 * or through two-stage flip animations, and a second reveal sends a message 300 ms later to a
 * handler that scores a match or turns the pair back. When every pair is matched, any time left on
 * the countdown becomes bonus points, then finishLevel stores the high score and shows a popup
 * whose callbacks open the next level or the main menu. Wildcards add a minute to the timer or
 * reveal a matching pair, and onCreate must run its setup steps in order because later steps read
 * fields set by earlier ones.
 */
package com.talronix.android.apps.memorygame.animals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import database.HighScoreRepository;
import database.SettingsDatabase;

import util.AdSizeFactory;
import util.CardStyler;
import util.DateFormatter;
import util.GridFactory;
import util.PlayerStats;
import util.Randomizer;
import util.ScreenMetrics;
import util.WindowStyler;

import model.CardPosition;
import model.GridCellBounds;
import model.HighScoreEntry;
import model.IntSetting;

import app.popup.GameInfoPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Silences the lint hint about the HashMap with Integer keys used for soundIds.
 */
@SuppressLint("UseSparseArrays")
public class GameActivity extends Activity
        implements GameInfoPopup.GameInfoListener {

    /**
     * Static, so one lock is shared by every instance of this activity; click handling, pair
     * judging, the delay task and useRotate all take it around reads and writes of firstCard and
     * secondCard.
     */
    private static final Object cardLock = new Object();
    private LinearLayout gameLayout;
    private LinearLayout boardLayout;
    private RelativeLayout addTimeContainer;
    private RelativeLayout rotateContainer;
    private FrameLayout adContainer;
    private AppCompatTextView addTimeCountView;
    private AppCompatTextView rotateCountView;
    private TextView levelView;
    private TextView scoreView;
    private TextView timeView;
    private CountDownTimer countDownTimer;
    private GameHandler updateHandler;
    private SoundPool soundPool;
    private AudioManager audioManager;
    /**
     * Maps key 1 to the match sound, 2 to the mismatch sound and 3 to the level or game completion
     * sound; values are SoundPool sample ids, and the map exists only when sound is enabled.
     */
    private Map soundIds;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private Intent launchIntent;
    private CardClickListener cardClickListener;
    private Animation firstFlipOut;
    private Animation firstFlipIn;
    private Animation secondFlipOut;
    private Animation secondFlipIn;
    private Typeface font;
    /**
     * firstCard and secondCard hold the cards revealed this turn; when both are set a pair is
     * waiting to be judged and further clicks are ignored.
     */
    private CardPosition firstCard;
    private CardPosition secondCard;
    /**
     * Read when the second card's flip-in ends: true schedules judging of the pair, false means
     * the flip was the turn back after a mismatch, so the selection is cleared.
     */
    private boolean secondCardRevealed;
    private boolean soundEnabled;
    private boolean timerEnabled;
    private boolean wildcardsEnabled;
    private boolean flipAnimationMode;
    /**
     * Set on back press so that a bonus countdown ending later does not store scores or show the
     * popup.
     */
    private boolean exited;
    private int totalCards;
    private int pairCount;
    /**
     * Pair index for each cell, in the range 0 to pairCount - 1, with each index placed on exactly
     * two cells by shuffleBoard.
     */
    private int[][] boardValues;
    private int rows;
    private int columns;
    private int matchedPairs;
    private int level;
    private int score;
    private int highestScore;
    private int backResId;
    private int screenWidth;
    private int screenHeight;
    private int topBarHeight;
    private int adHeight;
    private int boardHeight;
    private int headerHeight;
    /**
     * Add-time uses in this level; useAddTime and addAddTimeButton stop at 3.
     */
    private int addTimeUsed;
    private int addTimeWildcards;
    private int rotateWildcards;
    private int addTimeWidth;
    private int rotateWidth;
    private float maxVolume;
    /**
     * Milliseconds left on the level timer: -1 until configureDifficulty runs, 0 when the timer is
     * off or has run out.
     */
    private long remainingTime = -1;
    /**
     * savedTimeBonus is the whole seconds left when the board was cleared; countedTimeBonus is the
     * part of it already added to the score by bonus ticks.
     */
    private long savedTimeBonus;
    private long countedTimeBonus;
    private List cardFaces;
    private List cardBacks;
    /**
     * View ids of cards not yet matched; an empty list means the board is cleared, which
     * onWindowFocusChanged and the wildcards check.
     */
    private List unmatchedCards;
    private String theme;
    private String difficulty;
    private String gameId;
    /**
     * Created in onCreate on the main thread, so its messages run on the main looper, where views
     * may be changed; it judges the two revealed cards.
     */
    class GameHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            synchronized (cardLock) {
                float volume = 0;
                Integer sound;

                if (soundEnabled) {
                    // Plays at the stream's current share of its maximum, for example 6 of 15
                    // gives 0.4 for both channels.
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
                }

                // Two cards match when they hold the same pair index.
                if (boardValues[firstCard.getRow()][firstCard.getColumn()]
                        == boardValues[secondCard.getRow()][secondCard.getColumn()]) {
                    matchedPairs ++;

                    // Integer.valueOf makes remove take the id as an element rather than as a list
                    // position.
                    unmatchedCards.remove(Integer.valueOf(cardId(firstCard.getRow(), firstCard.getColumn())));
                    unmatchedCards.remove(Integer.valueOf(cardId(secondCard.getRow(), secondCard.getColumn())));

                    //if all the cards are match then play the sound for level completed
                    //else the match sound
                    if (soundEnabled) {
                        // Matching the last pair plays sound 3 instead of the match sound.
                        if (matchedPairs == getPairCount()) {
                            sound = (Integer) soundIds.get(3);
                        } else {
                            sound = (Integer) soundIds.get(1);
                        }

                        if (sound != null) {
                            soundPool.play(sound, volume, volume, 1, 0, 1f);
                        }
                    }

                    // INVISIBLE keeps the cell's space so the rest of the table does not shift.
                    firstCard.getView().setVisibility(View.INVISIBLE);
                    secondCard.getView().setVisibility(View.INVISIBLE);

                    firstCard = null;
                    secondCard = null;

                    // Each matched pair is worth 20 points.
                    score += 20;
                    scoreView.setText(String.valueOf(score));

                    //if all the cards are match then do all these things
                    if (matchedPairs == getPairCount()) {

                        // With time left, the seconds remaining become the bonus and finishLevel
                        // runs when the bonus countdown ends; for example 37,500 ms left stores
                        // 37. Without a timer or with no time left, the level ends at once.
                        if (timerEnabled) {
                            cancelTimer();
                            if (remainingTime > 0) {
                                savedTimeBonus = remainingTime / 1000;
                                startBonusCountdown();
                            } else {
                                finishLevel();
                            }
                        } else {
                            finishLevel();
                        }

                    }
                } else {
                    // negative player sound
                    if (soundEnabled) {
                        sound = (Integer) soundIds.get(2);

                        if (sound != null) {
                            soundPool.play(sound, volume, volume, 1, 0, 1f);
                        }
                    }
                    // Clearing the flag first makes the second card's flip-in end clear the
                    // selection instead of scheduling another judgment.
                    setSecondCardRevealed(false);
                    if (flipAnimationMode) {
                        // The shared animations still carry the listeners bound to these two cards
                        // at reveal, so each card swaps its image at the midpoint of the turn
                        // back.
                        animateCardsBack();
                    } else {
                        resetCards();
                    }
                }
            }
        }
    }

    /**
     * Allows three streams at once; from level 10 up, the completion slot gets the game-completed
     * sound instead of the level-completed one. maxVolume is kept to scale playback volume.
     */
    private void loadSounds() {
        if (soundEnabled) {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            soundIds = new HashMap();
            soundIds.put(1, soundPool.load(this, R.raw.success, 1));
            soundIds.put(2, soundPool.load(this, R.raw.failure, 1));
            if (level < 10) {
                soundIds.put(3, soundPool.load(this, R.raw.level_completed, 1));
            } else {
                soundIds.put(3, soundPool.load(this, R.raw.game_completed, 1));
            }

            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    private void onAddTimeClick(View v) {
        useAddTime();
    }

    private void onRotateClick(View v) {
        useRotate();
    }

    /**
     * Separate animation objects for the first and second card let the listener tell by identity
     * which card and which stage an end event belongs to.
     */
    private void loadAnimations() {

        if (flipAnimationMode) {
            firstFlipOut = AnimationUtils.loadAnimation(this, R.anim.to_middle);
            firstFlipIn = AnimationUtils.loadAnimation(this, R.anim.from_middle);

            secondFlipOut = AnimationUtils.loadAnimation(this, R.anim.to_middle);
            secondFlipIn = AnimationUtils.loadAnimation(this, R.anim.from_middle);
        }
    }

    /**
     * Drives a two-stage flip: when the out stage ends the image is swapped and the in stage
     * starts; when the in stage ends the card's face flag is toggled.
     */
    class CardAnimationListener implements Animation.AnimationListener {

        private CardPosition card;

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view id encodes the card's cell, so row and column come from rowOf and columnOf.
            int id = card.getView().getId();
            int row = rowOf(id);
            int column = columnOf(id);

            Animation next = null;

            ImageView view = findViewById(id);

            // The finished animation object picks the next stage: an out stage leads to the
            // matching in stage.
            if (animation == firstFlipOut) {
                next = firstFlipIn;
            } else if (animation == secondFlipOut) {
                next = secondFlipIn;
            } else if (animation == firstFlipIn) {

                // The first card's flip ends here; nothing else waits on it.
                card.setFaceUp(!card.isFaceUp());

                return;
            } else if (animation == secondFlipIn) {

                // The second card's flip is the last step of a turn, so it either hands the pair
                // to the handler or, after a turn back, frees the selection for new clicks.
                card.setFaceUp(!card.isFaceUp());

                if (getSecondCardRevealed()) {
                    scheduleCardUpdate();
                } else {
                    firstCard = null;
                    secondCard = null;
                }

                return;
            }

            // An animation that is none of the four has no follow-up.
            if (next == null) {
                return;
            }

            // The image is swapped while the card is edge-on, choosing face or back from the face
            // flag as it stands before the in stage toggles it.
            view.setImageResource(card.isFaceUp() ?
                    (int) cardFaces.get(boardValues[row][column]) : backResId);

            view.clearAnimation();
            view.setAnimation(next);
            view.startAnimation(next);
        }

        private void setCard(CardPosition cardIcon) {
            card = cardIcon;
        }
    }


    /**
     * Handles clicks on card views, ignoring them while a pair is waiting to be judged.
     */
    class CardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            synchronized (cardLock) {
                if (firstCard != null && secondCard != null) {
                    return;
                }

                int id = v.getId();
                int row = rowOf(id);
                int column = columnOf(id);

                if (flipAnimationMode) {
                    revealFirstCard((ImageView) v, row, column);
                } else {
                    revealCardImage((ImageView) v, row, column);
                }
            }
        }

        /**
         * Reveals the clicked card with a flip: the first click fills firstCard, a click on
         * another cell fills secondCard, and a repeat click on the first card is ignored.
         */
        private void revealFirstCard(ImageView view, int row, int column) {

            Animation animation = null;

            if (firstCard == null) {
                firstCard = new CardPosition(row, column, view);

                // A new listener bound to this card replaces the one from any earlier turn on the
                // shared animations.
                CardAnimationListener l = new CardAnimationListener();
                l.setCard(firstCard);

                firstFlipOut.setAnimationListener(l);
                firstFlipIn.setAnimationListener(l);

                view.clearAnimation();
                view.setAnimation(firstFlipOut);
                animation = firstFlipOut;

            } else {
                if (firstCard.getRow() == row && firstCard.getColumn() == column) {
                    return;
                }

                secondCard = new CardPosition(row, column, view);
                CardAnimationListener l = new CardAnimationListener();
                l.setCard(secondCard);

                // Set before the flip so that its in-stage end schedules the judgment.
                setSecondCardRevealed(true);

                secondFlipOut.setAnimationListener(l);
                secondFlipIn.setAnimationListener(l);

                view.clearAnimation();
                view.setAnimation(secondFlipOut);
                animation = secondFlipOut;
            }

            view.startAnimation(animation);
        }

        /**
         * Reveals without animation: the face is drawn at once, and the second card schedules
         * judgment 300 ms later so the player sees both faces first.
         */
        private void revealCardImage(ImageView view, int row, int column) {

            if (firstCard == null) {
                firstCard = new CardPosition(row, column, view);
                // The pair index selects the face from cardFaces, which is shuffled per launch, so
                // each level shows a different subset of faces.
                view.setImageResource((int) cardFaces.get(boardValues[row][column]));
            } else {
                if (firstCard.getRow() == row && firstCard.getColumn() == column) {
                    return;
                }

                secondCard = new CardPosition(row, column, view);

                view.setImageResource((int) cardFaces.get(boardValues[row][column]));

                setSecondCardRevealed(true);

                scheduleCardUpdate();
            }
        }
    }

    public boolean getSecondCardRevealed() {
        return this.secondCardRevealed;
    }

    public void setSecondCardRevealed(boolean value) {
        this.secondCardRevealed = value;
    }

    /**
     * Runs after the container is laid out, so the adaptive size can be computed from its width;
     * if any step throws, the level goes on with no banner.
     */
    private void loadAd() {
        try {
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getText(R.string.game_banner_ad_unit_id).toString());
            adContainer.removeAllViews();
            adContainer.addView(bannerAd);

            AdSize adSize = AdSizeFactory.createAdaptiveSize(this, adContainer);
            bannerAd.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder().build();

            bannerAd.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Deals the board: the ids 0 to totalCards - 1 are shuffled and each becomes its value modulo
     * pairCount, so every pair index appears twice. For example, on a 3 by 2 board the values 0 to
     * 5 give 0, 1, 2, 0, 1, 2. Slot i is written to the cell rowOf(i), columnOf(i), and
     * unmatchedCards is refilled with every id.
     */
    private void shuffleBoard() {
        try {
            List cardResources = new ArrayList();

            unmatchedCards = new ArrayList();

            for (int i = 0; i < getTotalCards(); i++) {
                cardResources.add(i);
                unmatchedCards.add(i);
            }

            long seed = System.nanoTime();
            Collections.shuffle(cardResources, new Random(seed));

            for (int i = 0; i < cardResources.size(); i++) {
                int value = (int) cardResources.get(i) % getPairCount();
                boardValues[rowOf(i)][columnOf(i)] = value;
            }
        } catch(Exception e) {
            Log.e("shuffleBoard() -> ", e.getMessage());
        }
    }

    /**
     * Each theme supplies 21 to 23 faces and five backs; the largest board, 8 by 5, needs 20
     * faces. The faces are shuffled so the images used vary between launches.
     */
    private void loadThemeImages() {

        cardFaces = new ArrayList();
        cardBacks = new ArrayList();

        if ("theme01".equalsIgnoreCase(theme)) {
            cardFaces.add(R.drawable.theme01_card01);
            cardFaces.add(R.drawable.theme01_card02);
            cardFaces.add(R.drawable.theme01_card03);
            cardFaces.add(R.drawable.theme01_card04);
            cardFaces.add(R.drawable.theme01_card05);
            cardFaces.add(R.drawable.theme01_card06);
            cardFaces.add(R.drawable.theme01_card07);
            cardFaces.add(R.drawable.theme01_card08);
            cardFaces.add(R.drawable.theme01_card09);
            cardFaces.add(R.drawable.theme01_card10);
            cardFaces.add(R.drawable.theme01_card11);
            cardFaces.add(R.drawable.theme01_card12);
            cardFaces.add(R.drawable.theme01_card13);
            cardFaces.add(R.drawable.theme01_card14);
            cardFaces.add(R.drawable.theme01_card15);
            cardFaces.add(R.drawable.theme01_card16);
            cardFaces.add(R.drawable.theme01_card17);
            cardFaces.add(R.drawable.theme01_card18);
            cardFaces.add(R.drawable.theme01_card19);
            cardFaces.add(R.drawable.theme01_card20);
            cardFaces.add(R.drawable.theme01_card21);
            cardFaces.add(R.drawable.theme01_card22);

            cardBacks.add(R.drawable.theme01_back01);
            cardBacks.add(R.drawable.theme01_back02);
            cardBacks.add(R.drawable.theme01_back03);
            cardBacks.add(R.drawable.theme01_back04);
            cardBacks.add(R.drawable.theme01_back05);
        } else if ("theme02".equalsIgnoreCase(theme)) {
            cardFaces.add(R.drawable.theme02_card01);
            cardFaces.add(R.drawable.theme02_card02);
            cardFaces.add(R.drawable.theme02_card03);
            cardFaces.add(R.drawable.theme02_card04);
            cardFaces.add(R.drawable.theme02_card05);
            cardFaces.add(R.drawable.theme02_card06);
            cardFaces.add(R.drawable.theme02_card07);
            cardFaces.add(R.drawable.theme02_card08);
            cardFaces.add(R.drawable.theme02_card09);
            cardFaces.add(R.drawable.theme02_card10);
            cardFaces.add(R.drawable.theme02_card11);
            cardFaces.add(R.drawable.theme02_card12);
            cardFaces.add(R.drawable.theme02_card13);
            cardFaces.add(R.drawable.theme02_card14);
            cardFaces.add(R.drawable.theme02_card15);
            cardFaces.add(R.drawable.theme02_card16);
            cardFaces.add(R.drawable.theme02_card17);
            cardFaces.add(R.drawable.theme02_card18);
            cardFaces.add(R.drawable.theme02_card19);
            cardFaces.add(R.drawable.theme02_card20);
            cardFaces.add(R.drawable.theme02_card21);

            cardBacks.add(R.drawable.theme02_back01);
            cardBacks.add(R.drawable.theme02_back02);
            cardBacks.add(R.drawable.theme02_back03);
            cardBacks.add(R.drawable.theme02_back04);
            cardBacks.add(R.drawable.theme02_back05);
        } else if ("theme03".equalsIgnoreCase(theme)) {
            cardFaces.add(R.drawable.theme03_card01);
            cardFaces.add(R.drawable.theme03_card02);
            cardFaces.add(R.drawable.theme03_card03);
            cardFaces.add(R.drawable.theme03_card04);
            cardFaces.add(R.drawable.theme03_card05);
            cardFaces.add(R.drawable.theme03_card06);
            cardFaces.add(R.drawable.theme03_card07);
            cardFaces.add(R.drawable.theme03_card08);
            cardFaces.add(R.drawable.theme03_card09);
            cardFaces.add(R.drawable.theme03_card10);
            cardFaces.add(R.drawable.theme03_card11);
            cardFaces.add(R.drawable.theme03_card12);
            cardFaces.add(R.drawable.theme03_card13);
            cardFaces.add(R.drawable.theme03_card14);
            cardFaces.add(R.drawable.theme03_card15);
            cardFaces.add(R.drawable.theme03_card16);
            cardFaces.add(R.drawable.theme03_card17);
            cardFaces.add(R.drawable.theme03_card18);
            cardFaces.add(R.drawable.theme03_card19);
            cardFaces.add(R.drawable.theme03_card20);
            cardFaces.add(R.drawable.theme03_card21);
            cardFaces.add(R.drawable.theme03_card22);
            cardFaces.add(R.drawable.theme03_card23);

            cardBacks.add(R.drawable.theme03_back01);
            cardBacks.add(R.drawable.theme03_back02);
            cardBacks.add(R.drawable.theme03_back03);
            cardBacks.add(R.drawable.theme03_back04);
            cardBacks.add(R.drawable.theme03_back05);
        } else if ("theme04".equalsIgnoreCase(theme)) {
            cardFaces.add(R.drawable.theme04_card01);
            cardFaces.add(R.drawable.theme04_card02);
            cardFaces.add(R.drawable.theme04_card03);
            cardFaces.add(R.drawable.theme04_card04);
            cardFaces.add(R.drawable.theme04_card05);
            cardFaces.add(R.drawable.theme04_card06);
            cardFaces.add(R.drawable.theme04_card07);
            cardFaces.add(R.drawable.theme04_card08);
            cardFaces.add(R.drawable.theme04_card09);
            cardFaces.add(R.drawable.theme04_card10);
            cardFaces.add(R.drawable.theme04_card11);
            cardFaces.add(R.drawable.theme04_card12);
            cardFaces.add(R.drawable.theme04_card13);
            cardFaces.add(R.drawable.theme04_card14);
            cardFaces.add(R.drawable.theme04_card15);
            cardFaces.add(R.drawable.theme04_card16);
            cardFaces.add(R.drawable.theme04_card17);
            cardFaces.add(R.drawable.theme04_card18);
            cardFaces.add(R.drawable.theme04_card19);
            cardFaces.add(R.drawable.theme04_card20);
            cardFaces.add(R.drawable.theme04_card21);

            cardBacks.add(R.drawable.theme04_back01);
            cardBacks.add(R.drawable.theme04_back02);
            cardBacks.add(R.drawable.theme04_back03);
            cardBacks.add(R.drawable.theme04_back04);
            cardBacks.add(R.drawable.theme04_back05);
        }

        long seed = System.nanoTime();
        Collections.shuffle(cardFaces, new Random(seed));
    }

    /**
     * Sets rows and columns before anything else, because computeTotals, cardId, rowOf and
     * columnOf depend on them; boardValues must exist before shuffleBoard writes to it. It also
     * resets the turn state and the matched count for the new board.
     */
    private void buildBoard(int fieldRows, int fieldColumns) {
        rows = fieldRows;
        columns = fieldColumns;
        computeTotals();
        boardValues = new int[rows][columns];

        TableLayout table = new TableLayout(this);

        // Cell size and margins come from the board area, with 3% given to each margin.
        GridCellBounds grid = GridFactory.computeCellBounds(
                screenWidth, boardHeight, columns, rows,
                0.03, 0.03, 0.03, 0.03);

        for (int r = 0; r < rows; r ++) {
            int top;
            // The first row gets half the unused height added above it.
            if (r == 0) {
                top = grid.getTopMargin() + grid.getRemainingHeight() / 2;
            } else {
                top = grid.getTopMargin();
            }

            table.addView(createRow(r,
                    grid.getCellSize(),
                    grid.getLeftMargin(),
                    top,
                    grid.getRightMargin(),
                    grid.getBottomMargin()));
        }

        boardLayout.addView(table);

        firstCard = null;
        secondCard = null;
        matchedPairs = 0;

        shuffleBoard();

        // The add-time label exists only when the timer is on, because setupHeader builds that
        // button only then.
        if (wildcardsEnabled) {
            updateRotateLabel();

            if (timerEnabled) {
                updateAddTimeLabel();
            }
        }

        levelView.setText(String.valueOf(level));
        scoreView.setText(String.valueOf(score));
    }

    /**
     * Settings 1 to 4 control sound, timer, wildcards and flip animation; a flag is true only when
     * its stored value equals 1, and a missing row leaves it false.
     */
    private void loadFeatureFlags() {
        SettingsDatabase settingsDb = new SettingsDatabase(this);
        settingsDb.open();

        Integer trueValue = 1;

        IntSetting sound = settingsDb.readIntSetting(1);
        if (sound != null) {
            soundEnabled = (sound.getValue().compareTo(trueValue) == 0);
        }

        IntSetting timer = settingsDb.readIntSetting(2);
        if (timer != null) {
            timerEnabled = (timer.getValue().compareTo(trueValue) == 0);
        }

        IntSetting wildcards = settingsDb.readIntSetting(3);
        if (wildcards != null) {
            wildcardsEnabled = (wildcards.getValue().compareTo(trueValue) == 0);
        }

        IntSetting flipAnimation = settingsDb.readIntSetting(4);
        if (flipAnimation != null) {
            flipAnimationMode = (flipAnimation.getValue().compareTo(trueValue) == 0);
        }

        settingsDb.close();
    }

    /**
     * Counts are read only with wildcards enabled; otherwise they stay 0.
     */
    private void loadWildcardCounts() {
        if (wildcardsEnabled) {
            addTimeWildcards = PlayerStats.getAddTimeWildcards(this);
            rotateWildcards = PlayerStats.getRotateCardWildcards(this);
        }
    }

    /**
     * Stores the score and shows the level popup. An existing entry for this game id gets the new
     * running score and date. Otherwise the entry is inserted while fewer than five exist, or,
     * when it beats the entry at index 4, the entries from index 4 on are deleted and it is
     * inserted, keeping five. The code treats getAll as ordered highest first, as loadHighestScore
     * does.
     */
    private void finishLevel() {
        if (exited) {
            return;
        }

        boolean isHighScore = false;

        // A score of 0 is never stored and never counts as a high score.
        if (score > 0) {
            HighScoreRepository repository = new HighScoreRepository(this);
            repository.open();

            HighScoreEntry levelScore = repository.findByGameId(gameId);

            if (levelScore == null) {
                List<HighScoreEntry> scores = repository.getAll();

                if (scores.size() < 5) {
                    levelScore = new HighScoreEntry();
                    levelScore.setGameId(gameId);
                    levelScore.setDate(DateFormatter.currentDate());
                    levelScore.setScore(score);

                    repository.insert(levelScore);
                } else {
                    HighScoreEntry lowestScore = scores.get(4);
                    if (score > lowestScore.getScore()) {
                        for (int i = 4; i < scores.size(); i ++) {
                            repository.delete(scores.get(i).getId());
                        }

                        levelScore = new HighScoreEntry();
                        levelScore.setGameId(gameId);
                        levelScore.setDate(DateFormatter.currentDate());
                        levelScore.setScore(score);

                        repository.insert(levelScore);
                    }
                }
            } else {
                levelScore.setDate(DateFormatter.currentDate());
                levelScore.setScore(score);

                repository.update(levelScore);
            }

            repository.close();

            // Compared with the best score read at level 1 and carried through the intents.
            isHighScore = score > highestScore;
        }

        // Passes the same 10 that marks the last level in loadSounds and maybeShowInterstitial.
        GameInfoPopup popup = new GameInfoPopup(
                this, screenWidth, screenHeight, level, 10, score, isHighScore, gameLayout);
        popup.show();

        maybeShowInterstitial();
    }

    /**
     * For example, 8 by 5 gives 40 cards and 20 pairs.
     */
    private void computeTotals() {
        totalCards = rows * columns;
        pairCount = totalCards / 2;
    }

    /**
     * Starts the out stage on both cards; the reveal listeners still bound to the animations
     * finish the turn back.
     */
    private void animateCardsBack() {
        ImageView view;

        view = findViewById(firstCard.getView().getId());
        view.clearAnimation();
        view.setAnimation(firstFlipOut);
        view.startAnimation(firstFlipOut);

        view = findViewById(secondCard.getView().getId());
        view.clearAnimation();
        view.setAnimation(secondFlipOut);
        view.startAnimation(secondFlipOut);
    }

    /**
     * Without animation, a mismatch shows both backs at once and frees the selection.
     */
    private void resetCards() {
        firstCard.getView().setImageResource(backResId);
        secondCard.getView().setImageResource(backResId);

        firstCard = null;
        secondCard = null;
    }

    /**
     * The interstitial is loaded only at level 10 and shown only if it has loaded by now.
     */
    private void maybeShowInterstitial() {
        if (level == 10 && interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    // counts the remaining seconds down quickly, adding each one to the score
    private void startBonusCountdown() {
        if (remainingTime > 0) {
            // Runs at 250 times speed, one game second per 4 ms: 37,000 ms left gives a 148 ms
            // countdown, and millisUntilFinished / 4 gives the seconds still to count, starting at
            // 37. Each tick adds the seconds dropped since the last tick. onFinish adds whatever
            // part of savedTimeBonus the ticks missed, so the total bonus equals savedTimeBonus
            // even when ticks are skipped. remainingTime follows the ticks so a restart after a
            // focus change resumes from the seconds still left.
            countDownTimer = new CountDownTimer(remainingTime / 250, 4) {
                long lastTime = remainingTime / 1000;

                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 4;
                    timeView.setText(String.valueOf(seconds));

                    long elapsed = lastTime - seconds;
                    countedTimeBonus += elapsed;
                    score += elapsed;
                    scoreView.setText(String.valueOf(score));

                    lastTime = seconds;
                    remainingTime = 1000 * seconds;
                }

                @Override
                public void onFinish() {
                    remainingTime = 0;
                    timeView.setText(String.valueOf(remainingTime));

                    long remainingBonus = savedTimeBonus - countedTimeBonus;
                    score += remainingBonus;
                    scoreView.setText(String.valueOf(score));

                    finishLevel();
                }
            }.start();
        }
    }

    /**
     * Popup callback: starts the next level.
     */
    @Override
    public void onNextLevel() {
        startNextLevel();
    }

    @Override
    public void onHome() {
        openMainMenu();
    }

    /**
     * Hides the banner while the popup is up; INVISIBLE keeps its space.
     */
    @Override
    public void onPopupShown() {
        if (bannerAd != null) {
            bannerAd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens a new instance of this activity for the next level, carrying the running score and
     * best score so later levels do not reread the repository.
     */
    private void startNextLevel() {
        Intent intent = new Intent(
                this, GameActivity.class);
        intent.putExtra("theme", theme);
        intent.putExtra("difficulty", difficulty);
        intent.putExtra("level", level + 1);
        intent.putExtra("currentHighestScore", highestScore);
        intent.putExtra("score", score);
        intent.putExtra("gameId", gameId);
        startActivity(intent);
    }

    /**
     * CLEAR_TOP closes the activities above the main menu when it is already in the task,
     * including the stacked game levels.
     */
    private void openMainMenu() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Counts down in one-second ticks from remainingTime and keeps that field current, so
     * cancelling and restarting resumes where it stopped. At zero, the add-time button is rebuilt,
     * and it now looks disabled because remainingTime is 0.
     */
    private void startTimer() {
        if (remainingTime > 0) {

            countDownTimer = new CountDownTimer(remainingTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeView.setText(String.valueOf(millisUntilFinished / 1000));
                    remainingTime = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    remainingTime = 0;
                    timeView.setText(String.valueOf(remainingTime));

                    if (wildcardsEnabled) {
                        addTimeContainer.removeAllViews();
                        addAddTimeButton();
                        updateAddTimeLabel();
                    }
                }
            }.start();
        }
    }

    /**
     * Counts above 99 show a string resource instead of the number.
     */
    private void updateAddTimeLabel() {
        addTimeCountView.setText(
                (addTimeWildcards > 99 ? getText(R.string.wildcards_greater_than_99)
                        : String.valueOf(addTimeWildcards)));
    }

    private void updateRotateLabel() {
        rotateCountView.setText(
                (rotateWildcards > 99 ? getText(R.string.wildcards_greater_than_99)
                        : String.valueOf(rotateWildcards)));
    }

    /**
     * Sets the ad strip height and posts the banner load until the container has a size. Only
     * level 10 loads an interstitial, and the reference is cleared when it fails to load, fails to
     * show or is dismissed.
     */
    private void setupAds() {
        LinearLayout adsLayout = findViewById(R.id.game_ads);
        LinearLayout.LayoutParams adsLp = (LinearLayout.LayoutParams) adsLayout.getLayoutParams();
        adsLp.height = adHeight;
        adsLayout.setLayoutParams(adsLp);

        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(this::loadAd);

        if (level == 10) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(this, getString(R.string.game_interstitial_ad_unit_id), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd loadedAd) {
                                interstitialAd = loadedAd;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {}

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        interstitialAd = null;
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                interstitialAd = null;
                            }
                        });
            } catch (Exception e) {}
        }
    }

    /**
     * Gives the board the height left between the header and the ad strip.
     */
    private void setupBoardLayout() {
        boardLayout = findViewById(R.id.game_board);
        LinearLayout.LayoutParams boardLp = (LinearLayout.LayoutParams) boardLayout.getLayoutParams();
        boardLp.height = boardHeight;
        boardLayout.setLayoutParams(boardLp);
    }

    /**
     * Lays out the header from the screen width. The back button gets 12.5% plus 0.8% spacing,
     * add-time 12.5% plus spacing only with both timer and wildcards, rotate 12.5% plus spacing
     * with wildcards, and the info block the rest. For example, a 1000 px header with everything
     * on gives 1000 - 3 * 125 - 3 * 8 = 601 for info. headerHeight, addTimeWidth and rotateWidth
     * are set here before the wildcard buttons read them.
     */
    private void setupHeader() {
        LinearLayout header = findViewById(R.id.game_header);
        LinearLayout.LayoutParams headerLp = (LinearLayout.LayoutParams) header.getLayoutParams();

        headerLp.leftMargin = (int) (screenWidth * 0.012);
        headerLp.topMargin = (int) (topBarHeight * 0.08);
        headerLp.rightMargin = headerLp.leftMargin;
        headerLp.bottomMargin = (int) (topBarHeight * 0.02);

        // For example, a 180 px top bar has margins of 14 and 3, leaving 163 px.
        headerLp.height = topBarHeight - headerLp.topMargin - headerLp.bottomMargin;
        headerLp.width = screenWidth - headerLp.leftMargin - headerLp.rightMargin;
        header.setLayoutParams(headerLp);

        headerHeight = headerLp.height;

        int headerWidth = headerLp.width;

        int backWidth = (int) (headerWidth * 0.125);
        int headerSpacing = (int) (headerWidth * 0.008);

        addTimeWidth = (wildcardsEnabled && timerEnabled ?
                (int) (headerWidth * 0.125) : 0);
        int infoSpacing = (wildcardsEnabled && timerEnabled ? headerSpacing : 0);

        rotateWidth = (wildcardsEnabled ?
                (int) (headerWidth * 0.125) : 0);
        int wildcardSpacing = (wildcardsEnabled ? headerSpacing : 0);

        int infoWidth = headerWidth - backWidth - headerSpacing -
                addTimeWidth - infoSpacing - rotateWidth - wildcardSpacing;

        LinearLayout backButton = findViewById(R.id.back_button);
        LinearLayout.LayoutParams backLp = (LinearLayout.LayoutParams) backButton.getLayoutParams();
        backLp.width = backWidth;
        backLp.rightMargin = headerSpacing;
        backButton.setLayoutParams(backLp);

        ImageView back = new ImageView(this);
        back.requestLayout();
        back.setImageResource(R.drawable.back);
        back.setOnClickListener(this::onBackButtonClick);
        backButton.addView(back);

        LinearLayout info = findViewById(R.id.game_info);
        LinearLayout.LayoutParams infoLp = (LinearLayout.LayoutParams) info.getLayoutParams();
        infoLp.width = infoWidth;
        infoLp.rightMargin = wildcardSpacing;
        info.setLayoutParams(infoLp);

        // The local views named level and score hide the fields of the same name within this
        // method.
        LinearLayout level = findViewById(R.id.game_info_level);
        LinearLayout.LayoutParams levelLp = (LinearLayout.LayoutParams) level.getLayoutParams();
        // Level, score and time share the info width in thirds with the timer on; without it,
        // level and score take halves and time gets 0.
        levelLp.width = (timerEnabled ? infoWidth / 3 : infoWidth / 2);
        level.setLayoutParams(levelLp);

        LinearLayout score = findViewById(R.id.game_info_score);
        LinearLayout.LayoutParams scoreLp = (LinearLayout.LayoutParams) score.getLayoutParams();
        scoreLp.width = (timerEnabled ? infoWidth / 3 : infoWidth / 2);
        score.setLayoutParams(scoreLp);

        LinearLayout time = findViewById(R.id.game_info_time);
        LinearLayout.LayoutParams timeLp = (LinearLayout.LayoutParams) time.getLayoutParams();
        timeLp.width = (timerEnabled ? infoWidth / 3 : 0);
        time.setLayoutParams(timeLp);

        if (timerEnabled && wildcardsEnabled) {
            addTimeContainer = findViewById(R.id.add_time_wildcard);
            LinearLayout.LayoutParams addTimeLp =
                    (LinearLayout.LayoutParams) addTimeContainer.getLayoutParams();
            addTimeLp.width = addTimeWidth;
            addTimeLp.rightMargin = infoSpacing;
            addTimeContainer.setLayoutParams(addTimeLp);

            addAddTimeButton();
        }

        if (wildcardsEnabled) {
            rotateContainer = findViewById(R.id.rotate_card_wildcard);
            LinearLayout.LayoutParams rotateLp =
                    (LinearLayout.LayoutParams) rotateContainer.getLayoutParams();
            rotateLp.width = rotateWidth;
            rotateContainer.setLayoutParams(rotateLp);

            addRotateButton();
        }
    }

    /**
     * The enabled image and green count apply while wildcards remain, time has not run out and
     * fewer than 3 were used; during setup remainingTime is still -1, which counts as not run out.
     * The click listener is attached either way, and useAddTime repeats the checks. Each rebuild
     * makes a new count view, so callers update the label afterwards.
     */
    private void addAddTimeButton() {
        int image = (addTimeWildcards > 0 && remainingTime != 0 && addTimeUsed < 3 ?
                R.drawable.add_time_wildcard : R.drawable.add_time_wildcard_disabled);
        int color = (addTimeWildcards > 0 && remainingTime != 0 && addTimeUsed < 3 ?
                getResources().getColor(R.color.green) : getResources().getColor(R.color.gray));

        ImageView wildcard = new ImageView(this);
        wildcard.requestLayout();
        wildcard.setImageResource(image);
        wildcard.setOnClickListener(this::onAddTimeClick);

        LinearLayout.LayoutParams addTimeIconLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addTimeIconLp.gravity = Gravity.CENTER;
        wildcard.setLayoutParams(addTimeIconLp);

        int padding = (int) (addTimeWidth * 0.025);
        wildcard.setPadding(padding, padding, padding, padding);

        addTimeContainer.addView(wildcard);

        addTimeCountView = new AppCompatTextView(this);

        addTimeCountView.setWidth(addTimeWidth);
        addTimeCountView.setHeight(headerHeight);

        addTimeCountView.setGravity(Gravity.CENTER);
        addTimeCountView.setTypeface(font);
        addTimeCountView.setLineSpacing(0, 0.4f);

        addTimeCountView.setTextColor(color);

        CardStyler.setAutoSize(addTimeCountView, 5, 12);

        addTimeContainer.addView(addTimeCountView);
    }

    /**
     * Enabled image and green count while rotate wildcards remain; rebuilt by useRotate when the
     * last one is used.
     */
    private void addRotateButton() {
        int image = (rotateWildcards > 0 ? R.drawable.rotate_card_wildcard
                : R.drawable.rotate_card_wildcard_disabled);
        int color = (rotateWildcards > 0 ? getResources().getColor(R.color.green)
                : getResources().getColor(R.color.gray));

        ImageView rotate = new ImageView(this);
        rotate.requestLayout();
        rotate.setImageResource(image);
        rotate.setOnClickListener(this::onRotateClick);

        LinearLayout.LayoutParams rotateCardIconLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rotateCardIconLp.gravity = Gravity.CENTER;
        rotate.setLayoutParams(rotateCardIconLp);

        int padding = (int) (rotateWidth * 0.025);
        rotate.setPadding(padding, padding, padding, padding);

        rotateContainer.addView(rotate);

        rotateCountView = new AppCompatTextView(this);

        rotateCountView.setWidth(rotateWidth);
        rotateCountView.setHeight(headerHeight);

        rotateCountView.setGravity(Gravity.CENTER);
        rotateCountView.setTypeface(font);
        rotateCountView.setLineSpacing(0, 0.4f);

        rotateCountView.setTextColor(color);

        CardStyler.setAutoSize(rotateCountView, 5, 12);

        rotateContainer.addView(rotateCountView);
    }

    /**
     * Needs a wildcard, fewer than 3 uses, unmatched cards and time still running. The timer is
     * cancelled and restarted with a minute more, for example 12,000 ms becomes 72,000 ms. The new
     * count is saved to the player stats, and the button is rebuilt in its disabled look once the
     * wildcards or uses run out.
     */
    private void useAddTime() {

        if (addTimeWildcards > 0 && addTimeUsed < 3) {
            if (!unmatchedCards.isEmpty() && remainingTime > 0 ) {
                cancelTimer();

                remainingTime += 60 * 1000;

                startTimer();

                addTimeWildcards --;
                addTimeUsed ++;

                if (addTimeWildcards == 0 || addTimeUsed == 3) {
                    addTimeContainer.removeAllViews();
                    addAddTimeButton();
                }

                updateAddTimeLabel();

                PlayerStats.setAddTimeWildcards(this, addTimeWildcards);
            }
        }

    }

    /**
     * Reveals a matching pair with simulated clicks. With one card up, its match is clicked. With
     * none up, a random unmatched card is clicked first; both click paths set firstCard
     * synchronously, so its pair can be looked up right after. performClick runs the click
     * listener on this thread, and it takes cardLock again, which Java allows because monitors are
     * reentrant.
     */
    private void useRotate() {

        if (rotateWildcards > 0) {
            if (!unmatchedCards.isEmpty()) {

                View view;

                synchronized (cardLock) {
                    // Refused while a pair is already waiting to be judged.
                    if (firstCard != null && secondCard != null) {
                        return;
                    }

                    if (firstCard != null) {
                        view = findViewById(findPairId(firstCard));
                    } else {
                        //random card
                        int firstCardKey = Randomizer
                                .randomBetween(0, unmatchedCards.size() - 1);

                        view = findViewById((int) unmatchedCards.get(firstCardKey));
                        view.performClick();

                        view = findViewById(findPairId(firstCard));
                    }

                    view.performClick();

                    rotateWildcards --;

                    if (rotateWildcards == 0) {
                        rotateContainer.removeAllViews();
                        addRotateButton();
                    }

                    updateRotateLabel();

                    PlayerStats.setRotateCardWildcards(this, rotateWildcards);
                }
            }
        }

    }

    /**
     * The top bar and ad strip take 9% of the screen height each; for example 2000 px gives 180,
     * 180 and a 1640 px board.
     */
    private void computeBoardSizes() {
        topBarHeight = 9 * screenHeight / 100;
        adHeight = 9 * screenHeight / 100;
        boardHeight = screenHeight - topBarHeight - adHeight;
    }

    /**
     * Waits 300 ms on a one-shot non-daemon Timer thread, then posts to updateHandler so the pair
     * is judged on the main thread, where views may change.
     */
    private void scheduleCardUpdate() {
        Timer timer = new Timer(false);
        TimerTask handlerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    synchronized (cardLock) {
                        updateHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    Log.e("scheduleCardUpdate() -> ", e.getMessage());
                }
                // The task runs once, so its timer's thread ends with it.
                timer.cancel();
            }};
        timer.schedule(handlerTask, 300);
    }

    /**
     * Does nothing before any countdown has been created.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Builds one square card showing the back; its id is cardId(row, column), which is how the
     * listeners find the cell again.
     */
    private View createCardView(int row, int column, int cardSize,
                                int cardLeftMargin, int cardTopMargin, int cardRightMargin, int cardBottomMargin) {
        ImageView iv = new ImageView(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.leftMargin = cardLeftMargin;
        params.topMargin = cardTopMargin;
        params.rightMargin = cardRightMargin;
        params.bottomMargin = cardBottomMargin;

        iv.setLayoutParams(params);
        iv.setId(cardId(row, column));
        iv.getLayoutParams().width = cardSize;
        iv.getLayoutParams().height = cardSize;
        iv.requestLayout();
        iv.setImageResource(backResId);
        iv.setOnClickListener(cardClickListener);

        return iv;
    }

    private TableRow createRow(int row, int cardSize,
                               int cardLeftMargin, int cardTopMargin, int cardRightMargin, int cardBottomMargin) {
        TableRow tr = new TableRow(this);

        tr.setHorizontalGravity(Gravity.CENTER);

        for (int column = 0; column < columns; column ++) {
            tr.addView(createCardView(row, column, cardSize,
                    cardLeftMargin, cardTopMargin, cardRightMargin, cardBottomMargin));
        }

        return tr;
    }

    /**
     * Row-major id: with 4 columns, row 2 and column 3 give 11; rowOf(11) is 2 and columnOf(11) is
     * 3. All three helpers depend on columns, so they are valid only after buildBoard sets it.
     */
    private int cardId(int row, int column) {
        return (row * columns) + column;
    }

    private int rowOf(int cardId) {
        return cardId / columns;
    }

    private int columnOf(int cardId) {
        return cardId % columns;
    }

    /**
     * Marks the activity as exited before leaving, so a countdown finishing afterwards cannot run
     * finishLevel, and stops the timer.
     */
    @Override
    public void onBackPressed() {
        exited = true;

        if (timerEnabled) {
            cancelTimer();
        }

        super.onBackPressed();
    }

    /**
     * Level 1 reads the top stored score, taking the first entry as the highest, or 0 when there
     * are none; later levels use the value carried in the intent. This must run after
     * readIntentExtras.
     */
    private void loadHighestScore() {
        if (level == 1) {
            HighScoreRepository repository = new HighScoreRepository(this);
            repository.open();

            List<HighScoreEntry> scores = repository.getAll();
            highestScore = ((scores == null || scores.isEmpty()) ? 0 : scores.get(0).getScore());

            repository.close();
        } else {
            highestScore = launchIntent.getIntExtra("currentHighestScore", 0);
        }
    }

    private void setupTextViews() {
        AppCompatTextView levelText = findViewById(R.id.levelText);
        levelText.setTypeface(font);
        CardStyler.setAutoSize(levelText, 5, 19);

        AppCompatTextView scoreText = findViewById(R.id.scoreText);
        scoreText.setTypeface(font);
        CardStyler.setAutoSize(scoreText, 5, 19);

        AppCompatTextView timeText = findViewById(R.id.timeText);
        timeText.setTypeface(font);
        CardStyler.setAutoSize(timeText, 5, 19);

        levelView = findViewById(R.id.level);
        levelView.setTypeface(font);

        scoreView = findViewById(R.id.score);
        scoreView.setTypeface(font);

        timeView = findViewById(R.id.time);
        timeView.setTypeface(font);
    }

    /**
     * Scans the board row by row for the other cell with the same pair index and returns its id,
     * or -1 if none is found.
     */
    private int findPairId(CardPosition firstCard) {
        for (int i = 0; i < rows; i ++) {
            for (int j = 0; j < columns; j ++) {
                if (i != firstCard.getRow() || j != firstCard.getColumn() ) {
                    if (boardValues[i][j] == boardValues[firstCard.getRow()][firstCard.getColumn()]) {
                        return cardId(i,j);
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Missing extras default level to 1 and score to 0; theme, difficulty and gameId stay null.
     */
    private void readIntentExtras() {
        launchIntent = getIntent();

        theme = launchIntent.getStringExtra("theme");
        difficulty = launchIntent.getStringExtra("difficulty");
        level = launchIntent.getIntExtra("level", 1);
        score = launchIntent.getIntExtra("score", 0);
        gameId = launchIntent.getStringExtra("gameId");
    }

    private void loadScreenSize() {
        ScreenMetrics metrics = new ScreenMetrics(this);
        screenWidth = metrics.getWidth();
        screenHeight = metrics.getHeight();
    }

    /**
     * Each difficulty starts from its own time and loses 10 seconds per level. For example, medium
     * at level 4 gives (150 - 30) * 1000 = 120,000 ms on a 5 by 4 board. With the timer off,
     * remainingTime is 0.
     */
    private void configureDifficulty() {
        if ("beginner".equalsIgnoreCase(difficulty)) {
            remainingTime = (timerEnabled ? (110 - (level - 1) * 10) * 1000 : 0);
            buildBoard(3, 2);
        } else if ("easy".equalsIgnoreCase(difficulty)) {
            remainingTime = (timerEnabled ? (130 - (level - 1) * 10) * 1000 : 0);
            buildBoard(4, 3);
        } else if ("medium".equalsIgnoreCase(difficulty)) {
            remainingTime = (timerEnabled ? (150 - (level - 1) * 10) * 1000 : 0);
            buildBoard(5, 4);
        } else if ("hard".equalsIgnoreCase(difficulty)) {
            remainingTime = (timerEnabled ? (170 - (level - 1) * 10) * 1000 : 0);
            buildBoard(6, 4);
        } else if ("hardest".equalsIgnoreCase(difficulty)) {
            remainingTime = (timerEnabled ? (200 - (level - 1) * 10) * 1000 : 0);
            buildBoard(8, 4);
        } else if ("master".equalsIgnoreCase(difficulty)) {
            remainingTime = (timerEnabled ? (240 - (level - 1) * 10) * 1000 : 0);
            buildBoard(8, 5);
        }
    }

    /**
     * The setup steps depend on their order: the intent extras give level and theme to the sound,
     * image and back choices; the flags shape the sounds, animations and header; the screen size
     * feeds every layout size; and the board is built last. The timer is not started here, because
     * onWindowFocusChanged starts it when the window gains focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        WindowStyler.applyImmersiveMode(getWindow());
        WindowStyler.keepScreenOn(getWindow());

        cardClickListener = new CardClickListener();

        updateHandler = new GameHandler();

        font = Typeface.createFromAsset(getAssets(), "fonts/maiandra.ttf");

        //set the background resource
        gameLayout = findViewById(R.id.game_layout);
        gameLayout.setBackgroundResource(R.drawable.game_background);

        readIntentExtras();

        loadFeatureFlags();

        loadWildcardCounts();

        loadSounds();

        loadAnimations();

        loadThemeImages();

        // The back image cycles with the level: with five backs, level 1 uses index 1 and level 5
        // uses index 0.
        backResId = (int) cardBacks.get(level % cardBacks.size());

        loadScreenSize();

        computeBoardSizes();

        setupHeader();

        setupTextViews();

        setupBoardLayout();

        setupAds();

        loadHighestScore();

        configureDifficulty();
    }

    /**
     * Frees the banner and the sound samples when the activity ends.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    /**
     * The banner is paused and resumed with the activity.
     */
    @Override
    public void onPause() {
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

    /**
     * Reapplies immersive mode on focus. Losing focus pauses the timer; regaining it restarts the
     * level timer, or the bonus countdown once the board is cleared. Both restarts do nothing when
     * remainingTime is 0, so nothing starts again after the level ends.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            WindowStyler.applyImmersiveMode(getWindow());
        }

        if (timerEnabled) {
            if (hasFocus) {
                if (!unmatchedCards.isEmpty()) {
                    startTimer();
                } else {
                    startBonusCountdown();
                }
            } else {
                cancelTimer();
            }
        }
    }

    public int getTotalCards() {
        return totalCards;
    }

    /**
     * Set by computeTotals in buildBoard; 0 before that.
     */
    public int getPairCount() {
        return pairCount;
    }
}

/*
 * Robolectric tests of the game screen, driven through its real views on a paused main looper.
 * Each launch passes theme, difficulty, level, score and game id as extras. Most tests first turn
 * off the timer (setting 2), the flip animation (setting 4) or both. Helpers read the private
 * boardValues by reflection to find each pair, tap cards and wait for the comparison timer.
 * Results are checked on drawables, visibility, the score and time texts, popups, played sounds,
 * PlayerStats and the stored high scores. Robolectric gives each test fresh app storage.
 */
package com.talronix.android.apps.memorygame.animals;

import static com.talronix.android.apps.memorygame.animals.AppTestSupport.awaitComparison;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.click;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.idle;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.latestPopup;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.popupView;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.setSetting;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.media.SoundPool;
import android.widget.ImageView;

import database.HighScoreRepository;
import model.HighScoreEntry;
import util.PlayerStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each launch replaces this controller, and focus sends window focus changes through it.
     */
    private ActivityController<GameActivity> controller;

    private GameActivity launch(String difficulty, int level, int score, String gameId) {
        Intent intent = new Intent(app, GameActivity.class).putExtra("theme", "theme01")
                .putExtra("difficulty", difficulty).putExtra("level", level).putExtra("score", score)
                .putExtra("gameId", gameId);
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private void focus(boolean hasFocus) {
        // The timer test shows the countdown runs only while the window has focus.
        controller.windowFocusChanged(hasFocus);
        idle();
    }

    private static void idleFor(int seconds) {
        // Moves the looper's clock forward and runs every task due in that span, such as the
        // countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int drawn(GameActivity game, int id) {
        // Gives the resource id the card's drawable was made from, so a card's back and face can
        // be told apart.
        return shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int visibility(GameActivity game, int id) {
        return game.findViewById(id).getVisibility();
    }

    /** The ids of the two cards of each pair, by the pair's value. */
    private static int[][] pairs(GameActivity game) {
        // boardValues[row][column] holds each card's pair value, and the card's view id is row *
        // columns + column.
        int[][] values = ReflectionHelpers.getField(game, "boardValues");
        int columns = values[0].length;
        // There is one slot per pair, so the values must run from 0 to the pair count less one: a
        // 3 by 2 board has 6 cards and 3 slots.
        int[][] pairs = new int[values.length * columns / 2][];
        for (int id = 0; id < values.length * columns; id++) {
            int value = values[id / columns][id % columns];
            // The first card of a value stores {id, -1}, and the second keeps that id and adds its
            // own. With 2 columns and values {{0,1},{1,2},{0,2}} the pairs are {0,4}, {1,2} and
            // {3,5}.
            pairs[value] = pairs[value] == null ? new int[] { id, -1 } : new int[] { pairs[value][0], id };
        }
        return pairs;
    }

    private static void turn(GameActivity game, int first, int second) throws InterruptedException {
        click(game.findViewById(first));
        click(game.findViewById(second));
        // The second tap starts the 300 ms comparison, and its outcome can be checked only after
        // this returns.
        awaitComparison();
    }

    private static void matchAll(GameActivity game) throws InterruptedException {
        // Matching every pair clears the board, which ends the level.
        for (int[] pair : pairs(game)) {
            turn(game, pair[0], pair[1]);
        }
    }

    private List<Integer> storedScores() {
        HighScoreRepository repository = new HighScoreRepository(app);
        repository.open();
        List<Integer> scores = new ArrayList<>();
        // getAll gives the highest score first, so these lists run in descending order.
        for (HighScoreEntry entry : repository.getAll()) {
            scores.add(entry.getScore());
        }
        repository.close();
        return scores;
    }

    private static View wildcardButton(GameActivity game, int containerId) {
        // The button is at index 0 of each wildcard container, and its count text is at index 1.
        return ((ViewGroup) game.findViewById(containerId)).getChildAt(0);
    }

    @Test
    public void playHidesPairsScoresThemAndTurnsMismatchesBack() throws Exception {
        setSetting(2, 0);
        setSetting(4, 0);
        GameActivity game = launch("beginner", 1, 0, "g");
        ViewGroup board = (ViewGroup) ((ViewGroup) game.findViewById(R.id.game_board)).getChildAt(0);
        // Beginner is 3 rows of 2 cards.
        assertEquals(3, board.getChildCount());
        assertEquals(2, ((ViewGroup) board.getChildAt(0)).getChildCount());
        int[][] pairs = pairs(game);
        // Card 0 starts face down, so its drawable is the back.
        int back = drawn(game, 0);
        click(game.findViewById(pairs[0][0]));
        assertNotEquals(back, drawn(game, pairs[0][0]));
        // This card belongs to another pair, so the two taps make a mismatch.
        click(game.findViewById(pairs[1][0]));
        awaitComparison();
        assertEquals(back, drawn(game, pairs[0][0]));
        assertEquals(back, drawn(game, pairs[1][0]));
        // A mismatch scores nothing and plays the failure sound.
        assertEquals("0", text(game.findViewById(R.id.score)));
        SoundPool sounds = ReflectionHelpers.getField(game, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.failure));
        turn(game, pairs[0][0], pairs[0][1]);
        assertEquals(View.INVISIBLE, visibility(game, pairs[0][0]));
        assertEquals(View.INVISIBLE, visibility(game, pairs[0][1]));
        assertEquals(View.VISIBLE, visibility(game, pairs[1][0]));
        // A matched pair adds 20 points at this level and hides both its cards.
        assertEquals("20", text(game.findViewById(R.id.score)));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.success));
    }

    @Test
    public void boardsAreSizedByDifficultyInsideTheScreen() {
        String[] difficulties = { "beginner", "easy", "medium", "hard", "hardest", "master" };
        // Rows by columns for each difficulty, in the order of the difficulty buttons.
        int[][] sizes = { { 3, 2 }, { 4, 3 }, { 5, 4 }, { 6, 4 }, { 8, 4 }, { 8, 5 } };
        for (int i = 0; i < difficulties.length; i++) {
            GameActivity game = launch(difficulties[i], 1, 0, "g");
            ViewGroup boardLayout = game.findViewById(R.id.game_board);
            ViewGroup board = (ViewGroup) boardLayout.getChildAt(0);
            assertEquals(difficulties[i], sizes[i][0], board.getChildCount());
            int height = 0;
            for (int row = 0; row < board.getChildCount(); row++) {
                ViewGroup cards = (ViewGroup) board.getChildAt(row);
                assertEquals(difficulties[i], sizes[i][1], cards.getChildCount());
                ViewGroup.MarginLayoutParams card = (ViewGroup.MarginLayoutParams) cards.getChildAt(0).getLayoutParams();
                assertEquals(card.width, card.height);
                assertTrue(difficulties[i], card.width > 0);
                // One row of cards with both margins fits within 320, the test screen's width.
                assertTrue(difficulties[i], sizes[i][1] * (card.leftMargin + card.width + card.rightMargin) <= 320);
                height += card.topMargin + card.height + card.bottomMargin;
            }
            // The rows with their margins stay within the height set on the board layout.
            assertTrue(difficulties[i], height <= boardLayout.getLayoutParams().height);
        }
    }

    @Test
    public void mismatchTurnsBackWithTheFlipAnimation() throws Exception {
        // Only the timer is turned off, so the flip animation stays on.
        setSetting(2, 0);
        GameActivity game = launch("beginner", 1, 0, "g");
        int[][] pairs = pairs(game);
        int back = drawn(game, 0);
        click(game.findViewById(pairs[0][0]));
        assertNotEquals(back, drawn(game, pairs[0][0]));
        click(game.findViewById(pairs[1][0]));
        assertNotEquals(back, drawn(game, pairs[1][0]));
        awaitComparison();
        // With the animation on, the cards turn back only after another pass of the looper
        // following the comparison.
        idle();
        assertEquals(back, drawn(game, pairs[0][0]));
        assertEquals(back, drawn(game, pairs[1][0]));
        // Tapping the unseen card first matches the pair all the same.
        turn(game, pairs[1][1], pairs[1][0]);
        assertEquals(View.INVISIBLE, visibility(game, pairs[1][0]));
        assertEquals("20", text(game.findViewById(R.id.score)));
    }

    @Test
    public void timerCountsDownPausesWithoutFocusAndRunningOutDoesNotEndTheLevel() throws Exception {
        setSetting(4, 0);
        GameActivity game = launch("beginner", 1, 0, "g");
        focus(true);
        // Beginner at level 1 starts with 110 seconds.
        assertEquals("110", text(game.findViewById(R.id.time)));
        idleFor(5);
        assertEquals("105", text(game.findViewById(R.id.time)));
        focus(false);
        idleFor(5);
        // Without focus the clock holds, so five more seconds change nothing.
        assertEquals("105", text(game.findViewById(R.id.time)));
        focus(true);
        // 200 seconds is more than the 105 left, so the clock stops at 0 and no popup shows, and
        // the board can still be cleared.
        idleFor(200);
        assertEquals("0", text(game.findViewById(R.id.time)));
        assertNull(latestPopup());
        matchAll(game);
        // This is 3 pairs at 20 points, with no seconds left to add.
        assertEquals("60", text(game.findViewById(R.id.score)));
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void finishingWithTimeLeftAddsAPointASecond() throws Exception {
        setSetting(4, 0);
        GameActivity game = launch("easy", 2, 0, "g");
        focus(true);
        idleFor(20);
        matchAll(game);
        // No popup shows right after the last pair, and the level's end comes with the next tick
        // that idleFor(1) runs.
        assertNull(latestPopup());
        idleFor(1);
        // This is 6 pairs at 20 points plus one point for each of the 100 seconds left.
        assertEquals(String.valueOf(6 * 20 + 100), text(game.findViewById(R.id.score)));
        // Only the level's total is stored, as a single entry.
        assertEquals(List.of(220), storedScores());
    }

    @Test
    public void addTimeWildcardAddsAMinuteAtMostThreeTimesALevel() {
        setSetting(4, 0);
        // The player holds five wildcards, more than the three a level allows.
        PlayerStats.setAddTimeWildcards(app, 5);
        GameActivity game = launch("beginner", 1, 0, "g");
        focus(true);
        for (int i = 0; i < 4; i++) {
            click(wildcardButton(game, R.id.add_time_wildcard));
        }
        // 110 s and three minutes, less the milliseconds the clock has moved on
        assertEquals(290, Integer.parseInt(text(game.findViewById(R.id.time))), 1);
        // Five held less three used leaves 2, so the fourth tap uses none.
        assertEquals(2, PlayerStats.getAddTimeWildcards(app));
        assertEquals("2", text(((ViewGroup) game.findViewById(R.id.add_time_wildcard)).getChildAt(1)));
    }

    @Test
    public void rotateCardWildcardTurnsOverTheOpenCardsPairOrARandomPair() throws Exception {
        setSetting(2, 0);
        setSetting(4, 0);
        PlayerStats.setRotateCardWildcards(app, 2);
        GameActivity game = launch("easy", 1, 0, "g");
        int[][] pairs = pairs(game);
        // With one card open, the wildcard turns up its partner and the pair matches.
        click(game.findViewById(pairs[3][1]));
        click(wildcardButton(game, R.id.rotate_card_wildcard));
        awaitComparison();
        assertEquals(View.INVISIBLE, visibility(game, pairs[3][0]));
        assertEquals(View.INVISIBLE, visibility(game, pairs[3][1]));
        assertEquals(1, PlayerStats.getRotateCardWildcards(app));
        // With no card open, the wildcard matches some other pair.
        click(wildcardButton(game, R.id.rotate_card_wildcard));
        awaitComparison();
        // Two matched pairs at 20 points each.
        assertEquals("40", text(game.findViewById(R.id.score)));
        assertEquals(0, PlayerStats.getRotateCardWildcards(app));
    }

    @Test
    public void levelEndStoresTheScoreAndOffersTheNextLevel() throws Exception {
        setSetting(2, 0);
        setSetting(4, 0);
        GameActivity game = launch("beginner", 1, 0, "g1");
        matchAll(game);
        assertEquals(String.format(app.getString(R.string.level_complete), "1"), text(popupView(R.id.title)));
        assertEquals(String.format(app.getString(R.string.level_score), "60"), text(popupView(R.id.content)));
        // With no earlier scores, the level's 60 is a new high score.
        assertEquals(app.getString(R.string.new_highest_score), text(popupView(R.id.highlight)));
        assertEquals(List.of(60), storedScores());
        // The first button in the popup's bottom row goes on to the next level.
        click(((ViewGroup) popupView(R.id.game_info_bottom)).getChildAt(0));
        assertTrue(game.isFinishing());
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("level", 0));
        // The next level carries the running score and the same game id, so its result adds to
        // this game's entry.
        assertEquals(60, next.getIntExtra("score", 0));
        assertEquals("g1", next.getStringExtra("gameId"));
        assertEquals("beginner", next.getStringExtra("difficulty"));

        game = launch("beginner", 10, 500, "g2");
        // An interstitial ad is held during this level and cleared by the time the game ends.
        assertNotNull(ReflectionHelpers.getField(game, "interstitialAd"));
        matchAll(game);
        assertNull(ReflectionHelpers.getField(game, "interstitialAd"));
        assertEquals(app.getString(R.string.game_complete), text(popupView(R.id.title)));
        click(((ViewGroup) popupView(R.id.game_info_bottom)).getChildAt(0));
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Going home clears the activities above MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void highScoresKeepTheFiveBestWithOneEntryAGame() throws Exception {
        setSetting(2, 0);
        setSetting(4, 0);
        HighScoreRepository repository = new HighScoreRepository(app);
        repository.open();
        // Five scores from other games fill the table before play.
        for (int score : new int[] { 50, 100, 70, 90, 80 }) {
            HighScoreEntry entry = new HighScoreEntry();
            entry.setGameId("s" + score);
            entry.setScore(score);
            entry.setDate(Calendar.getInstance());
            repository.insert(entry);
        }
        repository.close();
        matchAll(launch("beginner", 1, 0, "g"));
        // Game g's 60 enters and the lowest score, 50, drops out, so five remain.
        assertEquals(List.of(100, 90, 80, 70, 60), storedScores());
        matchAll(launch("beginner", 2, 60, "g"));
        // Game g now reaches 120. Its own entry is raised rather than a second one added, so 60
        // leaves the list.
        assertEquals(List.of(120, 100, 90, 80, 70), storedScores());
        matchAll(launch("beginner", 1, 0, "h"));
        // Game h's 60 is below 70, the lowest of the five, so nothing changes.
        assertEquals(List.of(120, 100, 90, 80, 70), storedScores());
    }

    @Test
    public void backLeavesTheLevelAndNothingIsStored() throws Exception {
        setSetting(2, 0);
        setSetting(4, 0);
        GameActivity game = launch("beginner", 1, 0, "g");
        int[][] pairs = pairs(game);
        turn(game, pairs[0][0], pairs[0][1]);
        turn(game, pairs[1][0], pairs[1][1]);
        // The third pair is tapped, but its comparison has not run yet when back is pressed.
        click(game.findViewById(pairs[2][0]));
        click(game.findViewById(pairs[2][1]));
        game.onBackPressed();
        // The comparison still pending after back must neither end the level nor store a score.
        awaitComparison();
        assertTrue(game.isFinishing());
        assertNull(latestPopup());
        // The two pairs already scored are not stored either.
        assertEquals(List.of(), storedScores());
    }
}

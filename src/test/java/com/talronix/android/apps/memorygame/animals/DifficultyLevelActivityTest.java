/*
 * Robolectric tests of the difficulty screen, each building the activity for theme03. They check
 * the six difficulty buttons and the extras those buttons pass to GameActivity. They also cover
 * the back icon, the banner's ad unit and width, and the rewarded-ad button. That button's reward
 * goes into PlayerStats, and the button is left out when the wildcards setting is off.
 */
package com.talronix.android.apps.memorygame.animals;

import static com.talronix.android.apps.memorygame.animals.AppTestSupport.cardTexts;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.click;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.idle;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.latestPopup;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.setSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import util.PlayerStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DifficultyLevelActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs the activity through create, start and resume, and idle then runs what those
     * steps posted to the main looper.
     */
    private DifficultyLevelActivity launch() {
        Intent intent = new Intent(app, DifficultyLevelActivity.class).putExtra("theme", "theme03");
        DifficultyLevelActivity activity = Robolectric.buildActivity(DifficultyLevelActivity.class, intent)
                .setup().get();
        idle();
        return activity;
    }

    @Test
    public void difficultyButtonsStartTheGameAtLevelOne() {
        DifficultyLevelActivity activity = launch();
        ViewGroup area = activity.findViewById(R.id.difficulty_area);
        String[] difficulties = { "beginner", "easy", "medium", "hard", "hardest", "master" };
        assertEquals(difficulties.length, area.getChildCount());
        for (int i = 0; i < difficulties.length; i++) {
            click(area.getChildAt(i));
            // getNextStartedActivity takes the intent off the queue, so each click's intent is
            // read on its own.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("theme03", intent.getStringExtra("theme"));
            assertEquals(difficulties[i], intent.getStringExtra("difficulty"));
            assertEquals(1, intent.getIntExtra("level", 0));
            assertEquals(0, intent.getIntExtra("score", -1));
            // Only the presence of a game id is checked, not its value.
            assertNotNull(intent.getStringExtra("gameId"));
        }
    }

    @Test
    public void backIconReturnsToTheMainScreen() {
        DifficultyLevelActivity activity = launch();
        // The back button is a container, and its first child takes the click.
        click(((ViewGroup) activity.findViewById(R.id.back_button)).getChildAt(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerFillsTheAdRow() {
        ViewGroup container = launch().findViewById(R.id.ad_view_container);
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(app.getString(R.string.level_banner_ad_unit_id), banner.getAdUnitId());
        // The adaptive banner is sized from the container's width in dp, which is 320 on
        // Robolectric's default screen.
        assertEquals(320, banner.getAdSize().getWidth());
    }

    @Test
    public void rewardedAdAddsWildcardsAndShowsTheirCounts() {
        DifficultyLevelActivity activity = launch();
        View button = ((ViewGroup) activity.findViewById(R.id.rewarded_ad)).getChildAt(0);
        // A second tap while the ad is still loading starts no second ad.
        button.performClick();
        click(button);
        // These are the 10 rotate-card and 3 add-time wildcards that the button's text announces.
        assertEquals(3, PlayerStats.getAddTimeWildcards(app));
        assertEquals(10, PlayerStats.getRotateCardWildcards(app));
        assertTrue(latestPopup().isShowing());
        // The popup's card grid lists the rotate-card count first, then the add-time count.
        assertEquals("10,3", cardTexts(R.id.wildcards_content));
        // Setting 3 is wildcards, and with it off a new launch adds no rewarded-ad button.
        setSetting(3, 0);
        assertEquals(0, ((ViewGroup) launch().findViewById(R.id.rewarded_ad)).getChildCount());
    }
}

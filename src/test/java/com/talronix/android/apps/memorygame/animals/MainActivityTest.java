/*
 * Robolectric tests that launch MainActivity and drive its main menu by view id, then check the
 * outcome in popups, started intents, the on-device stores and the ad SDK's request configuration.
 * Popups are reached through the AppTestSupport helpers, and data is written straight into the
 * stores before a fresh launch() so that the activity reads it. The age-based ad settings and the
 * consent gate are tested with tables of inputs and expected results.
 */
package com.talronix.android.apps.memorygame.animals;

import static com.talronix.android.apps.memorygame.animals.AppTestSupport.cardTexts;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.click;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.idle;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.latestPopup;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.popupView;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.setSetting;
import static com.talronix.android.apps.memorygame.animals.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import database.HighScoreRepository;
import database.SettingsDatabase;
import database.UserProfileStore;
import model.HighScoreEntry;
import model.StringSetting;
import util.PlayerStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used for the stores, strings, package name and default preferences, so these tests and the
     * activity see the same data.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume. idle() then lets work posted
     * during start-up run before any assertion, such as the ad stubs' main-looper callbacks.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Uses the same key that the activity later writes, so a launch() after this call finds a
     * stored birth date and skips the date prompt.
     */
    private void storeBirthDate(String date) {
        UserProfileStore store = new UserProfileStore(app);
        store.open();
        StringSetting setting = new StringSetting();
        setting.setKey("date_of_birth");
        setting.setValue(date);
        store.save(setting);
        store.close();
    }

    /**
     * The last child of the header is a table, and the cells of its first row are the menu tiles:
     * 7 by default, 6 once setting 3 is off.
     */
    private int headerTiles(MainActivity activity) {
        ViewGroup header = activity.findViewById(R.id.main_header);
        TableLayout table = (TableLayout) header.getChildAt(header.getChildCount() - 1);
        return ((ViewGroup) table.getChildAt(0)).getChildCount();
    }

    @Test
    public void startShowsHeaderTitleAndThemes() {
        MainActivity activity = launch();
        assertEquals(7, headerTiles(activity));
        assertNotNull(((LinearLayout) activity.findViewById(R.id.main_title_text)).getBackground());
        // Ids 2000 to 2003 are the four theme images, and each must have its drawable set.
        for (int id = 2000; id < 2004; id++) {
            assertNotNull(activity.<android.widget.ImageView>findViewById(id).getDrawable());
        }
        assertFalse(activity.isFinishing());
        // No consent string is stored, so the consent gate starts no ExitActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void headerTileIdsFollowTheWildcardsSetting() {
        // With default settings, tile 1004 opens the wildcards popup.
        click(launch().findViewById(1004));
        assertNotNull(popupView(R.id.wildcards_content));
        // This is written outside the activity, so a new launch is needed to rebuild the header
        // from it.
        setSetting(3, 0);
        MainActivity activity = launch();
        // With the tile gone, the later ids shift down by one: 1004 now opens more apps and 1005
        // closes the app.
        assertEquals(6, headerTiles(activity));
        click(activity.findViewById(1004));
        assertNotNull(popupView(R.id.more_apps_content));
        latestPopup().dismiss();
        click(activity.findViewById(1005));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageAndLaterOnlyCloses() {
        MainActivity activity = launch();
        click(activity.findViewById(1000));
        // Later only dismisses the popup and starts nothing.
        click(popupView(R.id.later));
        assertFalse(latestPopup().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity.findViewById(1000));
        click(popupView(R.id.rate));
        // Rate sends ACTION_VIEW with the market URI for this package, aimed at the Play Store
        // app.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void shareOpensAChooserWithThePackageName() {
        MainActivity activity = launch();
        click(activity.findViewById(1001));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
    }

    @Test
    public void highScoresListTheStoredScoresHighestFirst() {
        MainActivity activity = launch();
        click(activity.findViewById(1002));
        // With no scores stored, the table holds a single row, which is its header.
        TableLayout empty = (TableLayout) ((ViewGroup) popupView(R.id.high_scores_content)).getChildAt(0);
        assertEquals(1, empty.getChildCount());
        click(popupView(R.id.close));
        HighScoreRepository repository = new HighScoreRepository(app);
        repository.open();
        // The lower score is inserted first, so the order checked below comes from sorting and not
        // from insertion.
        for (int score : new int[] { 40, 90 }) {
            HighScoreEntry entry = new HighScoreEntry();
            entry.setGameId("game" + score);
            entry.setScore(score);
            Calendar date = Calendar.getInstance();
            date.set(2026, Calendar.MARCH, 5);
            entry.setDate(date);
            repository.insert(entry);
        }
        repository.close();
        // The popup is rebuilt from the repository on each open, so the scores written above
        // appear without a relaunch.
        click(activity.findViewById(1002));
        TableLayout table = (TableLayout) ((ViewGroup) popupView(R.id.high_scores_content)).getChildAt(0);
        // The three rows are the header plus the two scores, and row 1 holds rank 1, the higher
        // score and its date as year-month-day.
        assertEquals(3, table.getChildCount());
        ViewGroup first = (ViewGroup) table.getChildAt(1);
        assertEquals("1", text(first.getChildAt(0)));
        assertEquals("90", text(first.getChildAt(1)));
        assertEquals("2026-03-05", text(first.getChildAt(2)));
        assertEquals("40", text(((ViewGroup) table.getChildAt(2)).getChildAt(1)));
    }

    @Test
    public void settingsSaveStoresEveryBoxAndCancelStoresNothing() {
        MainActivity activity = launch();
        click(activity.findViewById(1003));
        // The popup view with id 4 is the label of the flip animation setting.
        assertEquals(app.getString(R.string.flip_animation), text(popupView(4)));
        ((CheckBox) popupView(1)).setChecked(false);
        click(popupView(R.id.cancel));
        SettingsDatabase settings = new SettingsDatabase(app);
        settings.open();
        // Cancel left setting 1 at 1 even though its box was unchecked.
        assertEquals(1, settings.readIntSetting(1).getValue().intValue());
        // The reopened popup is built from the stored values, so the box-1 change discarded by
        // cancel is gone.
        click(activity.findViewById(1003));
        ((CheckBox) popupView(3)).setChecked(false);
        click(popupView(R.id.save));
        assertEquals(0, settings.readIntSetting(3).getValue().intValue());
        // Save writes every box, so setting 1 is stored again with its shown value of 1.
        assertEquals(1, settings.readIntSetting(1).getValue().intValue());
        settings.close();
        // Save rebuilds the header at once: turning off setting 3 drops a tile without a relaunch.
        assertEquals(6, headerTiles(activity));
    }

    @Test
    public void wildcardsRewardAddsRotateAndAddTimeWildcards() {
        MainActivity activity = launch();
        click(activity.findViewById(1004));
        // Without a stored birth date, no rewarded-ad button is added.
        assertEquals(0, ((ViewGroup) popupView(R.id.wildcards_rewarded_ad_button)).getChildCount());
        click(popupView(R.id.close));
        storeBirthDate("2000-01-01");
        activity = launch();
        click(activity.findViewById(1004));
        assertEquals("0,0", cardTexts(R.id.wildcards_content));
        View button = ((ViewGroup) popupView(R.id.wildcards_rewarded_ad_button)).getChildAt(0);
        // A second tap while the ad is still loading starts no second ad.
        button.performClick();
        // Totals of 10 and 3, and not double that, show that the two taps granted one reward.
        click(button);
        assertEquals(10, PlayerStats.getRotateCardWildcards(app));
        assertEquals(3, PlayerStats.getAddTimeWildcards(app));
        // The popup's cards are updated in place with the new totals.
        assertEquals("10,3", cardTexts(R.id.wildcards_content));
        assertEquals(String.format(app.getString(R.string.wildcards_earned_message), "10", "3"),
                text(popupView(R.id.message)));
    }

    @Test
    public void moreAppsCardOpensItsStoreLink() {
        MainActivity activity = launch();
        click(activity.findViewById(1005));
        assertEquals("Christmas Memory Game,Dogs Memory Game", cardTexts(R.id.more_apps_content));
        ViewGroup table = (ViewGroup) ((ViewGroup) popupView(R.id.more_apps_content)).getChildAt(0);
        assertEquals(2, table.getChildCount());
        click(((ViewGroup) table.getChildAt(1)).getChildAt(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.flags_memory_game_link), intent.getDataString());
        assertFalse(latestPopup().isShowing());
        click(activity.findViewById(1005));
        click(popupView(R.id.close));
        assertFalse(latestPopup().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeAsksOnlyOnceABirthDateIsStored() {
        MainActivity activity = launch();
        // With no birth date stored, the close tile finishes at once without asking.
        click(activity.findViewById(1006));
        assertTrue(activity.isFinishing());
        storeBirthDate("2000-01-01");
        activity = launch();
        // Back shows the same confirm popup as the close tile.
        activity.onBackPressed();
        // The native ad arrives through a main-looper post, so the looper must run before the
        // template holds it.
        idle();
        assertTrue(latestPopup().isShowing());
        TemplateView template = (TemplateView) popupView(R.id.ads_template);
        // The stub TemplateView has no getter for its ad, so the field is read by reflection.
        assertNotNull(ReflectionHelpers.getField(template, "nativeAd"));
        click(popupView(R.id.no));
        assertFalse(latestPopup().isShowing());
        // No dismisses the popup and keeps the activity running.
        assertFalse(activity.isFinishing());
        click(activity.findViewById(1006));
        click(popupView(R.id.yes));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstThemeAsksTheBirthDateThenOpensTheDifficultyScreen() {
        MainActivity activity = launch();
        // A theme tapped while no birth date is stored opens the date picker first.
        click(activity.findViewById(2001));
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -10);
        ((DatePicker) popupView(R.id.datePicker)).updateDate(birth.get(Calendar.YEAR),
                birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        click(popupView(R.id.save));
        UserProfileStore store = new UserProfileStore(app);
        store.open();
        assertEquals(util.DateFormatter.format(birth), store.read("date_of_birth").getValue());
        store.close();
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        // A birth date 10 years back gives age 10, which falls in the PG band with the
        // child-directed tag set, as in the age table below.
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_PG, configuration.getMaxAdContentRating());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
                configuration.getTagForChildDirectedTreatment());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DifficultyLevelActivity.class.getName(), intent.getComponent().getClassName());
        // Image id 2001 maps to theme02, and 2003 to theme04.
        assertEquals("theme02", intent.getStringExtra("theme"));
        // The date is now stored, so this theme opens the next screen directly without asking
        // again.
        click(activity.findViewById(2003));
        assertEquals("theme04", shadowOf(activity).getNextStartedActivity().getStringExtra("theme"));
    }

    @Test
    public void adsAreConfiguredForTheAge() {
        MainActivity activity = launch();
        // years before today, days after: the rating and the child-directed tag expected
        Object[][] cases = {
            { 18, 0, "MA", 0 }, { 18, 1, "T", 0 }, { 13, 0, "T", 0 }, { 13, 1, "PG", 1 },
            { 6, 0, "PG", 1 }, { 6, 1, "G", 1 }, { 0, 0, "MA", 0 } };
        // Each row is years back and days forward, then the expected rating and tag. For example,
        // 18,0 is an 18th birthday today and gives MA. With 18,1 the birthday is tomorrow, so the
        // age is 17 and gives T. With 6,1 the age is 5 and gives G. With 0,0 the age is 0, which
        // is expected to give MA and tag 0.
        for (Object[] c : cases) {
            Calendar birth = Calendar.getInstance();
            // Midnight is used so that adding one day moves the birthday across today exactly,
            // whatever the time of day the test runs.
            birth.set(Calendar.HOUR_OF_DAY, 0);
            birth.set(Calendar.MINUTE, 0);
            birth.set(Calendar.SECOND, 0);
            birth.set(Calendar.MILLISECOND, 0);
            birth.add(Calendar.YEAR, -(int) c[0]);
            birth.add(Calendar.DAY_OF_MONTH, (int) c[1]);
            activity.onDateSelected(birth, 2000);
            RequestConfiguration configuration = MobileAds.getRequestConfiguration();
            // The years/days message names the row that failed.
            assertEquals(c[0] + "/" + c[1], c[2], configuration.getMaxAdContentRating());
            assertEquals(c[0] + "/" + c[1], c[3], configuration.getTagForChildDirectedTreatment());
        }
    }

    /**
     * Clears the preferences, stores a consent string with the four bit strings and launches. It
     * reports whether an ExitActivity was started, and asserts that a close always comes with the
     * stored consent string being removed, and that no close leaves it in place.
     */
    private boolean closesWith(String vendorConsents, String vendorInterests, String purposeConsents,
            String purposeInterests) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().clear().putString("IABTCF_TCString", "stored")
                .putString("IABTCF_VendorConsents", vendorConsents)
                .putString("IABTCF_VendorLegitimateInterests", vendorInterests)
                .putString("IABTCF_PurposeConsents", purposeConsents)
                .putString("IABTCF_PurposeLegitimateInterests", purposeInterests).commit();
        MainActivity activity = launch();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        boolean closes = intent != null && intent.getComponent().getClassName().equals(ExitActivity.class.getName());
        assertEquals(closes, !preferences.contains("IABTCF_TCString"));
        return closes;
    }

    @Test
    public void consentGateClosesTheAppWithoutVendorOrPurposes() {
        // Both vendor strings are 755 positions long; the vendor string sets only the last one,
        // and the none string sets no position.
        String vendor = "0".repeat(754) + "1";
        String none = "0".repeat(755);
        String all = "1111111111";
        // Vendor consent plus consent to all ten purposes keeps the app open.
        assertFalse(closesWith(vendor, none, all, ""));
        // Without the vendor bit the app closes.
        assertTrue(closesWith(none, none, all, ""));
        // Purpose 1 without consent closes the app.
        assertTrue(closesWith(vendor, none, "0111111111", ""));
        // Purpose 7 without consent or legitimate interest closes the app.
        assertTrue(closesWith(vendor, none, "1111110111", ""));
        // Purpose 7 through legitimate interest is accepted when the vendor's legitimate-interest
        // bit is also set.
        assertFalse(closesWith(vendor, vendor, "1111110111", "0000001000"));
        // The same purpose interest without the vendor's legitimate-interest bit closes the app.
        assertTrue(closesWith(vendor, none, "1111110111", "0000001000"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // With no consent string stored, the gate does nothing.
        assertNull(shadowOf(launch()).getNextStartedActivity());
        // ExitActivity finishes itself as soon as it is set up.
        assertTrue(Robolectric.buildActivity(ExitActivity.class).setup().get().isFinishing());
    }
}

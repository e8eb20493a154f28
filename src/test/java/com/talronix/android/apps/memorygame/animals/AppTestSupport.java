package com.talronix.android.apps.memorygame.animals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import database.SettingsDatabase;
import model.IntSetting;

import org.robolectric.RuntimeEnvironment;

/** Steps the tests share: the main looper, the popups and the stored settings. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the game's 300 ms comparison timer to post (3 s at most), then runs it. */
    static void awaitComparison() throws InterruptedException {
        Thread.sleep(300);
        for (int i = 0; i < 60 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        idle();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View popupView(int id) {
        return latestPopup().getContentView().findViewById(id);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of each card of a popup's card grid, in order. */
    static String cardTexts(int contentId) {
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) popupView(contentId)).getChildAt(0)).getChildAt(0);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.append(i == 0 ? "" : ",").append(text(row.getChildAt(i).findViewById(R.id.card_text)));
        }
        return texts.toString();
    }

    static void setSetting(int id, int value) {
        SettingsDatabase settings = new SettingsDatabase(RuntimeEnvironment.getApplication());
        settings.open();
        IntSetting setting = new IntSetting();
        setting.setId(id);
        setting.setValue(value);
        settings.update(setting);
        settings.close();
    }
}

/*
 * Stores the add-time and rotate-card wildcard counts in the private player_stats shared
 * preferences, apart from the SQLite database. Each setter saves with apply, which writes in the
 * background, and each getter gives 0 for a key never written.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's wildcard counts, kept across games; a new player has none.
 */
public class PlayerStats {
    private static final String PREFERENCES = "player_stats";
    private static final String ADD_TIME_WILDCARDS = "add_time_wildcards";
    private static final String ROTATE_CARD_WILDCARDS = "rotate_card_wildcards";

    public static int getAddTimeWildcards(Context context) {
        return preferences(context).getInt(ADD_TIME_WILDCARDS, 0);
    }

    public static void setAddTimeWildcards(Context context, int count) {
        // A set replaces the count, so callers pass the new total.
        preferences(context).edit().putInt(ADD_TIME_WILDCARDS, count).apply();
    }

    public static int getRotateCardWildcards(Context context) {
        return preferences(context).getInt(ROTATE_CARD_WILDCARDS, 0);
    }

    public static void setRotateCardWildcards(Context context, int count) {
        preferences(context).edit().putInt(ROTATE_CARD_WILDCARDS, count).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

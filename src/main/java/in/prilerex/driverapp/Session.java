/*
 * Keeps one shared Session that stores the user's activity type as an int in the preference file
 * the boot receiver reads. getSharedInstance must run first, because the other methods use the
 * preferences it loads.
 */
package in.prilerex.driverapp;

import android.content.Context;
import android.content.SharedPreferences;

class Session {
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static Session instance;

    /** fields used as key from savedPreference*/
    private String KEY_ACTIVITY_TYPE = "activity_type";

    static Session getSharedInstance (Context context) {
        if(instance == null) {
            instance = new Session();
            preferences = context.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
        }

        return instance;
    }

    void updateUserActivityType(int type) {
        try {
            editor = preferences.edit();
            editor.putInt(KEY_ACTIVITY_TYPE, type);
            editor.apply();
        } catch (NullPointerException ignored) {}
    }

    int getUserActivityType() {
        // Returns 99 when no type has been saved.
        return preferences.getInt(KEY_ACTIVITY_TYPE, 99);
    }
}

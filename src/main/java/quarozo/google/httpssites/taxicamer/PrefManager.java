package quarozo.google.httpssites.taxicamer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps in the SharedPreferences whether the application is launched for the first time.
 */
public class PrefManager {
    private static final String PREFS = "WelcomePrefs";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    // True until setFirstTimeLaunch(false) is called.
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}

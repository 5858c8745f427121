/*
 * Writes login and start-up flags to the private preferences file named setting. Each setter opens
 * its own editor and calls apply, which updates memory at once and saves to disk in the
 * background, so a caller never waits on storage.
 */
package app.player.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private static final String PREF_NAME = "setting";
    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setIsLogged(boolean isLogged) {
        sharedPreferences.edit().putBoolean("isLogged", isLogged).apply();
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        sharedPreferences.edit().putBoolean("isAutoLogin", isAutoLogin).apply();
    }

    public void setIsFirst(boolean isFirst) {
        sharedPreferences.edit().putBoolean("isFirst", isFirst).apply();
    }

    public void setLoginDetails(String id, String name, String mobile, String email, String image, String authId, boolean isRemember, String password, String loginType) {
        // All login fields go through one editor, so they are saved together and a reader never
        // sees some of them updated and others not.
        sharedPreferences.edit()
                .putString("id", id)
                .putString("name", name)
                .putString("mobile", mobile)
                .putString("email", email)
                .putString("image", image)
                .putString("authId", authId)
                .putBoolean("isRemember", isRemember)
                .putString("password", password)
                .putString("loginType", loginType)
                .apply();
    }
}

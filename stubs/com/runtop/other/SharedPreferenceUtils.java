// Stand-in for the camera maker's SDK preferences helper (not served by any registry): stores the UI language.
package com.runtop.other;

import android.content.Context;

public class SharedPreferenceUtils {
    private static final String NAME = "runtop";
    private static final String KEY_LANGUAGE = "defaultLanguage";

    public static void setDefaultLanguage(Context context, String language) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply();
    }

    /** Null until a language is stored. */
    public static String getDefaultLanguage(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
    }
}

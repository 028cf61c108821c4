// Stand-in for the camera maker's SDK base activity (not served by any registry): applies the stored default
// language to the activity's resources before the subclass sets its content.
package com.runtop.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.runtop.other.SharedPreferenceUtils;

import java.util.Locale;

public abstract class RtBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = SharedPreferenceUtils.getDefaultLanguage(getApplicationContext());
        if (language != null) {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            config.setLocale(new Locale(language));
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public abstract void OnServiceConnected();
}

/*
 * Checks the home screen and app start-up: the settings file opened at start, the single
 * process-lifecycle observer, the version label, the permission request and its logging, the start
 * label chosen by locale, and whether the click tone follows the ring setting. Tone checks read
 * the current SoundPool through FlightScreen.tonePlayed.
 */
package com.belveza.yeeplane.activity;

import static com.belveza.yeeplane.FlightScreen.tonePlayed;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.SaveData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The four permissions home must request, in this order, under request code 0.
     */
    private final String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private HomeActivity home() {
        return Robolectric.setupActivity(HomeActivity.class);
    }

    private String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private String startWord() {
        // The start button is a ViewGroup whose first child holds its label.
        return ((TextView) ((ViewGroup) home().findViewById(R.id.farui_btn_start)).getChildAt(0)).getText().toString();
    }

    @Test
    public void appStartOpensSettingsAndWatchesTheProcess() {
        SaveData.setRing(false);
        // Reading the file named "flydv009" directly shows that SaveData writes to that
        // preferences file.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("flydv009", 0).getBoolean("ring", true));
        // Exactly one observer is expected; this count holds from test to test because TestMyApp
        // resets the lifecycle singletons.
        assertEquals(1, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
    }

    @Test
    public void showsVersionAndAsksForMissingPermissions() {
        HomeActivity home = home();
        assertEquals("v1.0.0", text(home, R.id.farui_tv_version));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Arrays.asList(perms), Arrays.asList(request.requestedPermissions));

        home.onRequestPermissionsResult(0, new String[]{perms[0], perms[2]},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // With one grant and one denial, two lines are logged under "zsr", and the second must end
        // with the denied permission in brackets, e.g.
        // "[android.permission.READ_EXTERNAL_STORAGE]".
        assertEquals(2, ShadowLog.getLogsForTag("zsr").size());
        assertTrue(ShadowLog.getLogsForTag("zsr").get(1).msg.endsWith("[" + perms[2] + "]"));
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // With all four already granted, no request is made.
        assertNull(shadowOf(home()).getLastRequestedPermission());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaShowsChinese() {
        assertEquals("开始", startWord());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void otherCountriesShowEnglish() {
        // Chinese with a Taiwan region still shows "Start", so only the China region selects the
        // Chinese label.
        assertEquals("Start", startWord());
    }

    @Test
    public void clickToneFollowsTheSoundSetting() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.farui_btn_start).performClick();
        assertTrue(tonePlayed(R.raw.tone_click));

        // tonePlayed reads whichever pool SoundPlayUtils holds at call time, so this passes only
        // if no click tone is recorded on it after the ring setting is turned off.
        SaveData.setRing(false);
        home = home();
        home.findViewById(R.id.farui_btn_start).performClick();
        assertFalse(tonePlayed(R.raw.tone_click));
    }
}

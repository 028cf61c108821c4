/*
 * Checks which screen each home button opens for a given Wi-Fi state. The click helper configures
 * the Robolectric Wi-Fi shadow (enabled flag, SSID, address), creates a fresh home screen, drops
 * whatever it started during setup, clicks the button and returns the next intent started. For the
 * start button it also pins when that intent appears. The settings and help screens are then
 * opened from those intents to check saved switches and help text.
 */
package com.belveza.yeeplane.activity;

import static com.belveza.yeeplane.FlightScreen.tonePlayed;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.MainFPVActivity;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /** Home on the given Wi-Fi (null: Wi-Fi off); clicks the button and returns what it started. */
    private Intent click(String ip, String ssid, int button) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A null ip turns Wi-Fi off and sets no address, but the SSID is still set.
        wifi.setWifiEnabled(ip != null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        if (ip != null) {
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        }
        shadowOf(wifi).setConnectionInfo(info);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Drops any activity started during setup, so the returned intent is the one the click
        // started.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(button).performClick();
        if (button == R.id.farui_btn_start) {
            // After 499 ms of main-looper time nothing may have started; the last 1 ms makes 500
            // ms, when the intent must be there, so the delay is exactly 500 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
            assertNull(shadowOf(home).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void startOpensTheScreenForTheAddress() throws Exception {
        Intent fh = click("172.16.10.1", "drone", R.id.farui_btn_start);
        assertEquals(MainFHActivity.class.getName(), fh.getComponent().getClassName());
        assertTrue(fh.getBooleanExtra("FH", false));
        assertEquals(MainActivity.class.getName(), click("192.168.99.5", "drone", R.id.farui_btn_start).getComponent().getClassName());
        assertEquals(MainFPVActivity.class.getName(), click("10.0.0.7", "drone", R.id.farui_btn_start).getComponent().getClassName());
        assertEquals(MainFPVActivity.class.getName(), click(null, "drone", R.id.farui_btn_start).getComponent().getClassName());
    }

    @Test
    public void settingsGetFhAndKeepTheirSwitches() throws Exception {
        assertTrue(click(null, "FH-drone", R.id.farui_btn_set).getBooleanExtra("FH", false));
        assertFalse(click("192.168.99.5", "drone", R.id.farui_btn_set).getBooleanExtra("FH", true));
        assertTrue(click("10.0.0.7", "drone", R.id.farui_btn_set).getBooleanExtra("FH", false));
        Intent settings = click(null, "drone", R.id.farui_btn_set);
        assertFalse(settings.getBooleanExtra("FH", true));

        // Switches changed here must persist, since a second SettingActivity built without the
        // intent shows ring off, auto-save still at its default on, and right-hand on.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        assertTrue(((Switch) screen.findViewById(R.id.farui_switch_ring)).isChecked());
        ((Switch) screen.findViewById(R.id.farui_switch_ring)).setChecked(false);
        ((Switch) screen.findViewById(R.id.farui_switch_right_hand)).setChecked(true);
        screen = Robolectric.setupActivity(SettingActivity.class);
        assertFalse(((Switch) screen.findViewById(R.id.farui_switch_ring)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.farui_switch_auto_save)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.farui_switch_right_hand)).isChecked());
        // With ring now off, a start click must record no click tone.
        click(null, "drone", R.id.farui_btn_start);
        assertFalse(tonePlayed(R.raw.tone_click));
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        Intent help = click(null, "drone", R.id.farui_btn_help);
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help screen opened from the home intent must show text containing "Wi-Fi".
        assertTrue(((TextView) screen.findViewById(R.id.farui_tv_help)).getText().toString().contains("Wi-Fi"));
    }
}

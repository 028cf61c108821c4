/*
 * Start screen that routes the user to the right flight screen. Before the base activity is
 * created, it stores a default language chosen from the device locale. It then shows the app
 * version and asks for audio and storage permissions through EasyPermissions. The start button
 * reads the current Wi-Fi IPv4 address to pick which activity to open after a short delay. The
 * settings button passes an "FH" flag worked out from the SSID and the IP. The ring preference is
 * read in onStart and decides whether a click sound plays.
 */
package com.belveza.yeeplane.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.MainFPVActivity;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;
import com.runtop.other.SharedPreferenceUtils;
import com.runtop.ui.RtBaseActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends RtBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final String TAG = "zsr";
    private LinearLayout farui_btn_start;
    private LinearLayout farui_btn_set;
    private LinearLayout farui_btn_help;
    TextView farui_tv_version;
    boolean isRing;

    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Locale locale = this.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        Log.d("getConfiguration"  , "country: " + country);
        // Any country other than "CN", including an empty country code, falls back to English.
        if (country.equals ("CN")){
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        }else {
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "en");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        bindEvent();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        farui_tv_version.setText("v" + getVersion());
        SoundPlayUtils.init(this);
        // If all four permissions are already held, it only logs. Otherwise it requests them with
        // request code 0, and the results come back through onRequestPermissionsResult and the two
        // permission callbacks below.
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Log.i(TAG, "已获取权限");
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "必要的权限", 0, perms);
        }
    }

    /**
     * Reads versionName for this app's own package. That lookup should always find the package, so
     * the not-found case is treated as impossible and raised as an AssertionError.
     */
    private String getVersion() {
        PackageManager m = getApplicationContext().getPackageManager();
        try {
            return m.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError();
        }
    }

    @Override
    public void OnServiceConnected() {
    }

    public void initView() {
        farui_btn_start = (LinearLayout) findViewById(R.id.farui_btn_start);
        farui_btn_set = (LinearLayout) findViewById(R.id.farui_btn_set);
        farui_btn_help = (LinearLayout) findViewById(R.id.farui_btn_help);
        farui_tv_version = (TextView) findViewById(R.id.farui_tv_version);
    }

    public void bindEvent() {
        farui_btn_start.setOnClickListener(this);
        farui_btn_set.setOnClickListener(this);
        farui_btn_help.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every onStart, so a ring setting changed while this screen was stopped
        // applies as soon as the user returns.
        isRing = SaveData.getRing();
    }

    @Override
    public void onClick(View v) {
        Log.d("test","onClick");
        Intent intent;
        switch (v.getId()) {
            case R.id.farui_btn_start:
                playVoice();
                int time = 500;
                final Intent finalIntent;
                if (wifiManager.isWifiEnabled()) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    String ip = intToIp(ipAddress);
                    Log.d("test","ip = " + ip);
                    if (ip != null && ip.contains("172.16.")) {
                        time = 500;
                        finalIntent = new Intent(this, MainFHActivity.class);
                        finalIntent.putExtra("FH", true);
                    } else if (ip != null && ip.contains("192.168.99")) {
                        time = 500;
                        finalIntent = new Intent(this, MainActivity.class);
                    } else {
                        finalIntent = new Intent(this, MainFPVActivity.class);
                    }
                } else {
                    finalIntent = new Intent(this, MainFPVActivity.class);
                }

                // The launch is posted to the button's message queue and runs time milliseconds
                // later (500 on every path). finalIntent is final so the anonymous Runnable can
                // capture it.
                farui_btn_start.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(finalIntent);
                    }
                }, time);
                break;
            case R.id.farui_btn_set:
                intent = new Intent(this, SettingActivity.class);
                // An SSID containing "FH" gives FH=true. Otherwise FH starts as false and, if
                // Wi-Fi is enabled, is replaced: an IP containing "192.168.99" keeps it false, and
                // any other IP, null included, sets it true.
                if (wifiManager.getConnectionInfo().getSSID().contains("FH")){
                    intent.putExtra("FH", true);
                } else {
                    intent.putExtra("FH", false);
                    if (wifiManager.isWifiEnabled()) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int ipAddress = wifiInfo.getIpAddress();
                        String ip = intToIp(ipAddress);
                        Log.d("test", "ip = " + ip);
                        if (ip != null && ip.contains("192.168.99")) {
                            intent.putExtra("FH", false);
                        } else {
                            intent.putExtra("FH", true);
                        }
                    }
                }
                startActivity(intent);
                break;
            case R.id.farui_btn_help:
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * WifiInfo stores the IPv4 address with the first octet in the low byte, so the bytes are read
     * from low to high. For example, 0x0100A8C0 becomes 192.168.0.1. The & 0xFF masks drop sign
     * extension for negative ints. A value of 0, meaning no Wi-Fi address, falls back to
     * getLocalIpAddress.
     */
    public String intToIp(int ipAddress) {
        return (ipAddress != 0) ? ((ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF)) : getLocalIpAddress();
    }

    /**
     * Returns the first address, in enumeration order, that is neither loopback nor link-local on
     * any interface. It may be an IPv6 string. It returns null if no interface has such an address
     * or if enumeration throws SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private void playVoice() {
        // Sound id 4 plays only when the ring preference read in onStart is on.
        if (isRing) {
            SoundPlayUtils.play(4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i(TAG, "获取成功的权限" + perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial is only logged; the screen keeps working and does not ask again.
        Log.i(TAG, "获取失败的权限" + perms);
    }
}

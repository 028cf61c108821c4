package com.belveza.yeeplane.activity;

import com.belveza.yeeplane.activity.fpv.MainFPVActivity;

/** The flight screen that Home opens on a 192.168.99.x Wi-Fi address. */
public class MainActivity extends MainFPVActivity {
}

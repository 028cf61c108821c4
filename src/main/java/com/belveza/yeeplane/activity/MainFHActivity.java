package com.belveza.yeeplane.activity;

import com.belveza.yeeplane.activity.fpv.MainFPVActivity;

/** The flight screen that Home opens on a 172.16.x Wi-Fi address. */
public class MainFHActivity extends MainFPVActivity {
}

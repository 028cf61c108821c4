// Stand-in for the camera maker's SDK device helper (not served by any registry): keeps the application context.
package com.example.yeelens.network;

import android.content.Context;

public class DeviceUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}

// Stand-in for the camera SDK's constants (not served by any registry): where photos and videos are saved.
package com.dash;

import android.os.Environment;

import java.io.File;

public class Const {
    public static String PHONE_SNAPSHOT_PATH;
    public static String PHONE_RECORD_PATH;

    /** Puts the photo and the video folder under the given folder on external storage. */
    public static void setFileFolder(String folder) {
        File base = new File(Environment.getExternalStorageDirectory(), folder);
        PHONE_SNAPSHOT_PATH = new File(base, "Photo").getAbsolutePath();
        PHONE_RECORD_PATH = new File(base, "Video").getAbsolutePath();
    }
}

// Stand-in for the camera maker's SDK system helper (not served by any registry): has the media scanner scan a file.
package com.runtop.other;

import android.content.Context;
import android.media.MediaScannerConnection;

public class SystemUtils {
    public static void mediaFrush(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}

// Stand-in for the camera maker's SDK base application (not served by any registry): a plain Application.
package com;

import android.app.Application;

public class UFOApp extends Application {
}

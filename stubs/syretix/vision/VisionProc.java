// Stand-in for the native face and hand-gesture detector (a trained model no registry serves).
// Plain Java: detection returns what setSeenObjects says the camera sees (nothing by default).
package syretix.vision;

import android.content.res.AssetManager;
import android.os.SystemClock;

import syretix.vision.objectdetector.DetectedObject;

public class VisionProc {
    private static DetectedObject[] sSeenObjects = new DetectedObject[0];
    private static int sMinTimeInterval;
    private static long sLastDetectTime = Long.MIN_VALUE / 2;

    /** Sets the objects that every later frame shows (called by a test or a run). */
    public static synchronized void setSeenObjects(DetectedObject... objects) {
        sSeenObjects = objects.clone();
    }

    public static boolean _initObjectDetector(AssetManager assetManager) {
        return true;
    }

    public static DetectedObject[] _detectObject(int width, int height, int format, byte[] data) {
        return detect();
    }

    public static DetectedObject[] _detectObject(int width, int height, byte[] argb) {
        return detect();
    }

    public static DetectedObject[] _detectObject(int width, int height, int format, long pyuv) {
        return detect();
    }

    public static DetectedObject[] _detectObject(int width, int height, long argb) {
        return detect();
    }

    public static boolean _isObjectDetectorBusy() {
        return false;
    }

    public static synchronized void _setMinTimeInterval(int tv) {
        sMinTimeInterval = tv;
    }

    private static synchronized DetectedObject[] detect() {
        long now = SystemClock.elapsedRealtime();
        // A clock set back (a new test's) counts as a fresh start.
        if (now >= sLastDetectTime && now - sLastDetectTime < sMinTimeInterval) {
            return new DetectedObject[0];
        }
        sLastDetectTime = now;
        DetectedObject[] objects = new DetectedObject[sSeenObjects.length];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = new DetectedObject(sSeenObjects[i].label, sSeenObjects[i].prob);
        }
        return objects;
    }
}

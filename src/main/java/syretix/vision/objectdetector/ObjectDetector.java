/*
 * Singleton front for the VisionProc detector entry points. init loads the detector from the app's
 * assets. The four detectObject overloads accept a frame as a byte array with a format code, as
 * ARGB bytes, or as long handles for YUV or ARGB data, and each returns the detected objects.
 * Callers can also ask whether detection is busy and set the minimum time between processed
 * frames.
 */
package syretix.vision.objectdetector;

import android.content.res.AssetManager;

import syretix.vision.VisionProc;

public class ObjectDetector {
    /**
     * Values matched against DetectedObject.label. OBJECT_LABEL_FACE is the one
     * ObjectDetectorHelper uses to confirm a face.
     */
    public static final int OBJECT_LABEL_FACE    = 1;
    public static final int OBJECT_LABEL_OK      = 2;
    public static final int OBJECT_LABEL_YES     = 3;
    public static final int OBJECT_LABEL_PALM    = 4;

    private static ObjectDetector instance = null;

    public static ObjectDetector getInstance() {
        if (instance == null) {
            instance = new ObjectDetector();
        }
        return instance;
    }

    private ObjectDetector() {
    }

    public boolean init(AssetManager assetManager) {
        return VisionProc._initObjectDetector(assetManager);
    }

    public DetectedObject[] detectObject(int width, int height, int format, byte[] data)
    {
        return VisionProc._detectObject(width,height,format,data);
    }

    public DetectedObject[] detectObject(int width, int height, byte[] argb)
    {
        return VisionProc._detectObject(width,height,argb);
    }

    public DetectedObject[] detectObject(int width, int height, int format, long pyuv)
    {
        return VisionProc._detectObject(width, height, format, pyuv);
    }

    public DetectedObject[] detectObject(int width, int height, long argb)
    {
        return VisionProc._detectObject(width,height,argb);
    }

    //是否正在识别处理
    public boolean isBusy()
    {
        return VisionProc._isObjectDetectorBusy();
    }

    // 处理的最小间隔时间
    public void setMinTimeInterval(int tv)
    {
        VisionProc._setMinTimeInterval(tv);
    }
}

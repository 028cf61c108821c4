/*
 * Stand-in for the camera module's native ijkplayer build (RTSP/RTP client, decoder, snapshot and
 * recorder) and for the camera behind it. It opens no connection: a started player reports
 * prepared, and a test or run plays the camera through the static camera* methods. Every player
 * event is posted to the main looper.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IjkMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 3;
    /** Overlay pixel format, the fourcc "RV32". */
    public static final int SDL_FCC_RV32 = 'R' | 'V' << 8 | '3' << 16 | '2' << 24;

    /** Player events, called on the main thread. */
    public interface Listener {
        void onPrepared();

        void onError(int what, int extra);

        void onRtcpSrData(byte[] data);

        void onData(byte[] data);

        void onFrame(byte[] data, int width, int height, int bytesPerPixel);

        void onTookPicture(int result, String path);

        void onRecordVideo(int result, String path);
    }

    private static final List<IjkMediaPlayer> STARTED = new CopyOnWriteArrayList<>();
    private static final List<byte[]> RR_DATA = new ArrayList<>();
    private static volatile int sVideoWidth = 640;
    private static volatile int sVideoHeight = 480;

    private Listener mListener;
    private volatile boolean mStarted;
    private boolean mVrMode;
    private volatile boolean mOutputVideo;
    /** Last RGBA frame of the stream, null before the first. */
    private byte[] mFrame;
    private int mFrameWidth;
    private int mFrameHeight;
    private FileOutputStream mRecordOut;
    private String mRecordPath;
    private int mRecordWidth;
    private int mRecordHeight;
    private ByteArrayOutputStream mMovi;
    private List<Integer> mChunkSizes;

    /** There are no native libraries to load. */
    public static void loadLibrariesOnce(Object loader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /** Options tune the native client and decoder, which this stand-in does not have. */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** The stream's address, which is never contacted. */
    public void setDataSource(String path) {
    }

    /** Starts playing; prepared is reported unless stopped first. */
    public void start() {
        if (!mStarted) {
            mStarted = true;
            STARTED.add(this);
            post(() -> {
                if (mStarted) {
                    mListener.onPrepared();
                }
            });
        }
    }

    /** Stops the stream and any recording. */
    public void stop() {
        mStarted = false;
        STARTED.remove(this);
        stopRecordVideo();
    }

    public void release() {
        stop();
    }

    public int getVideoWidth() {
        return sVideoWidth;
    }

    public int getVideoHeight() {
        return sVideoHeight;
    }

    public boolean isVrMode() {
        return mVrMode;
    }

    public void setVrMode(boolean enable) {
        mVrMode = enable;
    }

    /** While on, each frame goes to onFrame. */
    public void setOutputVideo(boolean enable) {
        mOutputVideo = enable;
    }

    /** Data for the camera in the RTCP receiver reports of a started stream; any thread. */
    public void sendRtcpRrData(byte[] data) {
        if (mStarted) {
            synchronized (RR_DATA) {
                RR_DATA.add(data.clone());
            }
        }
    }

    /** Saves the last frame as dir/name.jpg, or name_1.jpg... for several; fails before any frame. */
    public synchronized void takePicture(String dir, String name, int width, int height, int number) {
        if (mFrame == null) {
            post(() -> mListener.onTookPicture(-1, null));
            return;
        }
        for (int i = 1; i <= number; i++) {
            post(() -> mListener.onTookPicture(1, null));
            File file = new File(dir, number == 1 ? name + ".jpg" : name + "_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
                post(() -> mListener.onTookPicture(0, file.getPath()));
            } catch (IOException e) {
                post(() -> mListener.onTookPicture(-1, null));
            }
        }
    }

    /** The last frame scaled to width x height; -1 x -1 is the stream's size. */
    private Bitmap picture(int width, int height) {
        if (width < 0) {
            width = sVideoWidth;
            height = sVideoHeight;
        }
        Bitmap frame = Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[mFrameWidth * mFrameHeight];
        for (int i = 0; i < pixels.length; i++) {
            int j = i * 4;
            pixels[i] = Color.argb(mFrame[j + 3] & 0xff, mFrame[j] & 0xff, mFrame[j + 1] & 0xff, mFrame[j + 2] & 0xff);
        }
        frame.setPixels(pixels, 0, mFrameWidth, 0, 0, mFrameWidth, mFrameHeight);
        return Bitmap.createScaledBitmap(frame, width, height, true);
    }

    /** Records the frames that arrive to dir/name, an MJPEG AVI; -1 x -1 is the stream's size. */
    public synchronized void startRecordVideo(String dir, String name, int width, int height) {
        if (mRecordOut != null) {
            return;
        }
        File file = new File(dir, name);
        try {
            mRecordOut = new FileOutputStream(file);
        } catch (IOException e) {
            post(() -> mListener.onRecordVideo(-1, null));
            return;
        }
        String path = file.getPath();
        mRecordPath = path;
        mRecordWidth = width < 0 ? sVideoWidth : width;
        mRecordHeight = width < 0 ? sVideoHeight : height;
        mMovi = new ByteArrayOutputStream();
        mChunkSizes = new ArrayList<>();
        post(() -> mListener.onRecordVideo(0, path));
    }

    public synchronized void stopRecordVideo() {
        if (mRecordOut == null) {
            return;
        }
        String path = mRecordPath;
        try (FileOutputStream out = mRecordOut) {
            out.write(avi());
            post(() -> mListener.onRecordVideo(1, path));
        } catch (IOException e) {
            post(() -> mListener.onRecordVideo(-1, null));
        }
        mRecordOut = null;
    }

    private synchronized void onCameraFrame(byte[] data, int width, int height) {
        mFrame = data;
        mFrameWidth = width;
        mFrameHeight = height;
        if (mRecordOut != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture(mRecordWidth, mRecordHeight).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            int size = jpeg.size();
            ByteBuffer chunk = ByteBuffer.allocate(8 + size + size % 2).order(ByteOrder.LITTLE_ENDIAN);
            fourcc(chunk, "00dc");
            chunk.putInt(size);
            chunk.put(jpeg.toByteArray());
            mMovi.write(chunk.array(), 0, chunk.capacity());
            mChunkSizes.add(size);
        }
        if (mOutputVideo) {
            post(() -> mListener.onFrame(data, width, height, 4));
        }
    }

    /** The recorded JPEG frames as an AVI file at 10 frames per second. */
    private byte[] avi() {
        int n = mChunkSizes.size();
        int w = mRecordWidth;
        int h = mRecordHeight;
        ByteBuffer b = ByteBuffer.allocate(232 + mMovi.size() + 16 * n).order(ByteOrder.LITTLE_ENDIAN);
        fourcc(b, "RIFF");
        b.putInt(b.capacity() - 8);
        fourcc(b, "AVI LIST");
        b.putInt(192);
        fourcc(b, "hdrlavih");
        putInts(b, 56, 100000, 0, 0, 0x10, n, 0, 1, 0, w, h, 0, 0, 0, 0);
        fourcc(b, "LIST");
        b.putInt(116);
        fourcc(b, "strlstrh");
        b.putInt(56);
        fourcc(b, "vidsMJPG");
        putInts(b, 0, 0, 0, 1, 10, 0, n, 0, -1, 0, 0, w | h << 16);
        fourcc(b, "strf");
        putInts(b, 40, 40, w, h, 1 | 24 << 16);
        fourcc(b, "MJPG");
        putInts(b, w * h * 3, 0, 0, 0, 0);
        fourcc(b, "LIST");
        b.putInt(4 + mMovi.size());
        fourcc(b, "movi");
        b.put(mMovi.toByteArray());
        fourcc(b, "idx1");
        b.putInt(16 * n);
        int offset = 4;
        for (int size : mChunkSizes) {
            fourcc(b, "00dc");
            putInts(b, 0x10, offset, size);
            offset += 8 + size + size % 2;
        }
        return b.array();
    }

    private static void fourcc(ByteBuffer b, String codes) {
        b.put(codes.getBytes(StandardCharsets.US_ASCII));
    }

    private static void putInts(ByteBuffer b, int... values) {
        for (int v : values) {
            b.putInt(v);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // Camera side, played by tests and runs.

    /** Forgets all players and the RR data; the video size goes back to 640 x 480. */
    public static void cameraReset() {
        STARTED.clear();
        synchronized (RR_DATA) {
            RR_DATA.clear();
        }
        cameraSetVideoSize(640, 480);
    }

    /** The stream's own size. */
    public static void cameraSetVideoSize(int width, int height) {
        sVideoWidth = width;
        sVideoHeight = height;
    }

    public static void cameraSendRtcpSrData(byte[] data) {
        for (IjkMediaPlayer p : STARTED) {
            post(() -> p.mListener.onRtcpSrData(data));
        }
    }

    public static void cameraSendData(byte[] data) {
        for (IjkMediaPlayer p : STARTED) {
            post(() -> p.mListener.onData(data));
        }
    }

    /** An RGBA frame: shown to players with output video on, and recorded while recording. */
    public static void cameraSendFrame(byte[] data, int width, int height) {
        for (IjkMediaPlayer p : STARTED) {
            p.onCameraFrame(data, width, height);
        }
    }

    /** The stream fails for every started player: it ends, with any recording, then reports. */
    public static void cameraFail(int what, int extra) {
        for (IjkMediaPlayer p : STARTED) {
            p.stop();
            post(() -> p.mListener.onError(what, extra));
        }
    }

    /** Every payload sent with sendRtcpRrData since the last reset, in order. */
    public static List<byte[]> cameraReceivedRtcpRrData() {
        synchronized (RR_DATA) {
            return new ArrayList<>(RR_DATA);
        }
    }
}

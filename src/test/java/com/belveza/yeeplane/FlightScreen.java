package com.belveza.yeeplane;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import com.belveza.yeeplane.activity.fpv.MainFPVActivity;
import com.belveza.yeeplane.utils.ControlUtil;
import com.belveza.yeeplane.utils.SoundPlayUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import syretix.vision.VisionProc;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Base of the flight-screen tests: MainFPVActivity on the stand-in camera, its stream prepared and showing a frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public abstract class FlightScreen {
    protected ActivityController<? extends MainFPVActivity> controller;
    protected MainFPVActivity activity;

    @Before
    public void startFlight() {
        IjkMediaPlayer.cameraReset();
        VisionProc.setSeenObjects();
        ControlUtil.CONTROL_FLAG = 0;
        controller = Robolectric.buildActivity(MainFPVActivity.class).setup();
        activity = controller.get();
        idle();
        sendFrame();
    }

    @After
    public void stopFlight() {
        controller.pause().stop().destroy();
    }

    /** The camera sends a 4 x 4 black frame. */
    protected static void sendFrame() {
        IjkMediaPlayer.cameraSendFrame(new byte[64], 4, 4);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether SoundPlayUtils played the tone loaded from that raw resource. */
    public static boolean tonePlayed(int rawId) throws ReflectiveOperationException {
        Field pool = SoundPlayUtils.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(rawId);
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Waits up to 3 s for what a background thread does, running the main looper meanwhile. */
    protected static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Whether data is an 8-byte control frame (0x66 ... 0x99). */
    protected static boolean isControlFrame(byte[] data) {
        return data.length == 8 && data[0] == 0x66;
    }

    /** The first 8-byte control frame (0x66 ... 0x99) the camera receives from now on. */
    protected static byte[] nextControlFrame() {
        final int from = IjkMediaPlayer.cameraReceivedRtcpRrData().size();
        final byte[][] found = new byte[1][];
        await(() -> {
            List<byte[]> sent = IjkMediaPlayer.cameraReceivedRtcpRrData();
            for (int i = from; i < sent.size() && found[0] == null; i++) {
                if (isControlFrame(sent.get(i))) {
                    found[0] = sent.get(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}

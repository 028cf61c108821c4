/*
 * Robolectric tests that drive the flight screen through its buttons, sticks, sensor and keys, and
 * check the eight-byte control frames it sends. Those frames are read back from the packets
 * recorded by IjkMediaPlayer.cameraReceivedRtcpRrData. The expect helper polls frames until chosen
 * byte positions match, so an assertion tolerates frames that still carry the previous state.
 * touch, hold and recreate dispatch input or rebuild the activity, then idle the looper so that
 * posted work runs before the next check. Several tests depend on the static
 * ControlUtil.CONTROL_FLAG, whose one-shot bits clear on a one-second timer advanced by idleFor.
 */
package com.belveza.yeeplane.activity.fpv;

import static com.belveza.yeeplane.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belveza.yeeplane.FlightScreen;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.ControlUtil;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.view.JoystickControlView;
import com.belveza.yeeplane.view.SeekBarControlView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FlightControlTest extends FlightScreen {
    /** Waits for a control frame whose bytes at the given indexes hold the given values. */
    private static byte[] expect(int... iv) {
        // iv holds index/value pairs. Up to 60 frames are read, and the first one in which every
        // listed byte matches is returned.
        for (int n = 0; n < 60; n++) {
            byte[] f = nextControlFrame();
            boolean ok = true;
            for (int k = 0; k < iv.length; k += 2) {
                // Bytes are compared unsigned, so expect(1, 255) matches a stored -1.
                ok &= (f[iv[k]] & 255) == iv[k + 1];
            }
            if (ok) {
                return f;
            }
        }
        // The message lists the pairs that were never seen together in one frame, for example [5,
        // 179].
        throw new AssertionError("no frame " + Arrays.toString(iv));
    }

    private static long frames() {
        // Counts every recorded packet that FlightScreen.isControlFrame accepts, including any
        // sent before the test body started.
        return IjkMediaPlayer.cameraReceivedRtcpRrData().stream().filter(FlightScreen::isControlFrame).count();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0. The idle lets handlers posted by the
        // view run before the caller asserts.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private JoystickControlView joy(int id) {
        return (JoystickControlView) view(id);
    }

    private void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    /**
     * Keeps the view pressed until the condition holds, so an auto-repeating control gets as many
     * steps as it needs rather than a fixed count.
     */
    private static void hold(View v, BooleanSupplier until) {
        touch(v, MotionEvent.ACTION_DOWN, 0, 0);
        await(until);
        touch(v, MotionEvent.ACTION_UP, 0, 0);
    }

    @Test
    public void sendLoopFramesOnlyWhenOnAndPrepared() throws Exception {
        // The activity is stopped while the power button is turned on, then resumed. Sleeping 200
        // ms without idling must produce no control frame, so nothing goes out until the looper
        // has run after the resume.
        Thread.sleep(200);
        controller.pause().stop().start();
        click(farui_btn_off);
        controller.resume();
        Thread.sleep(200);
        assertEquals(0, frames());
        idle();
        // 0x66 and 0x99 bracket the frame. -128 is 0x80, which the test expects for centred
        // sticks, and bytes 3 and 5 are zero.
        assertArrayEquals(new byte[]{0x66, -128, -128, 0, -128, 0, -128, (byte) 0x99}, nextControlFrame());
    }

    @Test
    public void oneKeyButtonsSetTheirBits() {
        click(farui_btn_off);
        joy(JoystickControlViewLeft).move(0, 0);
        for (int id : new int[]{farui_btn_nohead, farui_btn_flyback, farui_btn_up, farui_btn_down, farui_btn_fix}) {
            click(id);
        }
        // The five buttons together give 0xB3 in byte 5. After one second 0x30 remains, so the
        // 0x83 bits are the ones the timer clears.
        expect(5, 0xB3);
        idleFor(1000);
        expect(5, 0x30);
        // Stop sets 0x04. A second later byte 5 is 0 and flyback is deselected, so stop also drops
        // the 0x30 bits.
        click(farui_btn_stop);
        expect(5, 0x04);
        idleFor(1000);
        expect(5, 0);
        assertFalse(view(farui_btn_flyback).isSelected());
        click(farui_btn_nohead);
        expect(5, 0x10);
        click(farui_btn_rotate);
        assertTrue(IjkMediaPlayer.cameraReceivedRtcpRrData().stream()
                .anyMatch(d -> Arrays.equals(d, new byte[]{0x55, 1, 2, 3, (byte) 0xCC})));
        // While the activity is stopped, a button press shows the no-connection toast.
        controller.pause().stop().start();
        click(farui_btn_nohead);
        assertEquals(activity.getString(R.string.no_connect_device), ShadowToast.getTextOfLatestToast());
        controller.resume();
    }

    @Test
    public void speedCyclesAndFlipRollsAtFullDeflection() {
        click(farui_btn_off);
        JoystickControlView r = joy(JoystickControlViewRight);
        r.move(r.getWidth(), r.getCenterY());
        // Each row gives the byte 1 value at full right deflection, and the icon expected, after
        // one more speed press.
        int[][] steps = {{204, R.mipmap.btn_six}, {255, R.mipmap.btn_ten}, {166, R.mipmap.btn_three}};
        for (int[] s : steps) {
            click(farui_btn_speed);
            expect(1, s[0]);
            assertEquals(s[1], shadowOf(((ImageView) view(farui_btn_speed)).getDrawable()).getCreatedFromResId());
        }
        r.move(r.getCenterX(), r.getCenterY());
        // Flip is armed with the stick centred. Pushing the stick out then sends 255 with flag bit
        // 8 until flip deselects itself.
        click(farui_btn_flip);
        r.move(r.getWidth() * .8f, r.getCenterY());
        expect(1, 255, 5, 8);
        await(() -> !view(farui_btn_flip).isSelected());
        // At the last speed step, full deflection adds 38 to the 128 centre. 0.8 of the width is
        // 0.6 of the way from centre to edge, so 128 + 0.6 × 38 ≈ 151; at 0.6 of the width, 128 +
        // 0.2 × 38 ≈ 135.
        expect(1, 151, 5, 0);
        click(farui_btn_flip);
        // Stop disarms the re-armed flip, so the full push afterwards leaves bit 8 clear.
        click(farui_btn_stop);
        r.move(r.getWidth() * .6f, r.getCenterY());
        expect(1, 135);
        r.move(r.getWidth(), r.getCenterY());
        assertEquals(0, ControlUtil.CONTROL_FLAG & 8);
    }

    @Test
    public void trimsStepWithTonesAndAreSaved() throws Exception {
        SeekBarControlView sb = (SeekBarControlView) view(sb_right_down);
        ViewGroup g = (ViewGroup) sb.getParent();
        // Child 2 steps the trim up and child 0 steps it down, each past progress 20. Both the
        // step tone and the middle tone are expected to have played.
        hold(g.getChildAt(2), () -> sb.getCurrentProgress() > 20);
        hold(g.getChildAt(0), () -> sb.getCurrentProgress() < 20);
        assertTrue(tonePlayed(R.raw.tone_step) && tonePlayed(R.raw.tone_middle));
        touch(g.getChildAt(2), MotionEvent.ACTION_DOWN, 0, 0);
        await(() -> sb.getCurrentProgress() > 20);
        // ACTION_CANCEL must end the auto-repeat as ACTION_UP does: the value read after 250 ms
        // must be unchanged 300 ms later.
        touch(g.getChildAt(2), MotionEvent.ACTION_CANCEL, 0, 0);
        Thread.sleep(250);
        idle();
        int v = sb.getCurrentProgress();
        Thread.sleep(300);
        idle();
        assertEquals(v, sb.getCurrentProgress());
        // The trim value survives recreating the activity, so it is stored and not just held by
        // the view.
        recreate();
        assertEquals(v, ((SeekBarControlView) view(sb_right_down)).getCurrentProgress());
    }

    @Test
    public void heightHoldAndRightHand() {
        click(farui_btn_off);
        View l = view(JoystickControlViewLeft);
        // A tap and release at the stick's corner. In the first pass byte 3 reads 128, and after
        // height is toggled it reads 255; byte 4 stays 128 in both.
        for (int thr : new int[]{128, 255}) {
            touch(l, MotionEvent.ACTION_DOWN, 0, 0);
            touch(l, MotionEvent.ACTION_UP, 0, 0);
            expect(3, thr, 4, 128);
            click(farui_btn_height);
        }
        // Handedness is read when the activity is created, so the activity is rebuilt; the left
        // stick's layout then lies to the right of the right one.
        SaveData.setRightHand(true);
        recreate();
        assertTrue(view(layout_content_joy_left).getX() > view(layout_content_joy_right).getX());
    }

    @Test
    public void gravityMovesTheRightStickAndExcludesPathAndVoice() {
        SensorManager m = activity.getSystemService(SensorManager.class);
        // The accelerometer is registered before recreating, so the new activity finds it when
        // gravity mode is turned on.
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(m).addSensor(s);
        recreate();
        click(farui_btn_off);
        click(farui_btn_gravity);
        shadowOf(m).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[]{-6, 3, 6}).setTimestamp(1).build());
        idle();
        // Sensor values (-6, 3, 6) move bytes 1 and 2 to 144 and 163.
        expect(1, 144, 2, 163);
        touch(view(JoystickControlViewRight), MotionEvent.ACTION_DOWN, 0, 0);
        // While gravity drives the right stick, a touch on it does not mark it as touched.
        assertFalse(joy(JoystickControlViewRight).isTouch);
        // Gravity, path and voice exclude each other: turning one on deselects the others, and
        // leaving gravity removes the sensor listener.
        click(farui_btn_path);
        assertTrue(!view(farui_btn_gravity).isSelected() && shadowOf(m).getListeners().isEmpty());
        click(farui_btn_voice);
        assertTrue(!view(farui_btn_path).isSelected() && view(farui_trackView).getVisibility() != View.VISIBLE);
        click(farui_btn_gravity);
        assertFalse(view(farui_btn_voice).isSelected());
    }

    @Test
    public void pathIsFlown() {
        click(farui_btn_off);
        click(farui_btn_path);
        View t = view(farui_trackView);
        touch(t, MotionEvent.ACTION_DOWN, 50, 150);
        touch(t, MotionEvent.ACTION_MOVE, 150, 50);
        touch(t, MotionEvent.ACTION_UP, 150, 50);
        // A stroke from (50,150) up and right to (150,50) sends 155 on bytes 1 and 2. After four
        // seconds both bytes are back at the 128 centre.
        expect(1, 155, 2, 155);
        idleFor(4000);
        expect(1, 128, 2, 128);
    }

    @Test
    public void moreThreeDAndExit() {
        click(farui_btn_more);
        assertEquals(View.VISIBLE, view(layout_content_second).getVisibility());
        click(farui_btn_3d);
        assertTrue(view(layout_content3d).getVisibility() == View.VISIBLE && activity.mVideoView.isVrMode());
        KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While 3D is shown, the first back press does not finish the activity; the second one
        // does.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, k);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, k);
        assertTrue(activity.isFinishing());
        recreate();
        click(farui_btn_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneShotBitClearsOneSecondAfterTheLastPress() {
        // The second press at 600 ms restarts the one-second timer, so the flag is still 1 at 1200
        // ms and 0 by 1600 ms.
        ControlUtil.setFlyUp();
        idleFor(600);
        ControlUtil.setFlyUp();
        idleFor(600);
        assertEquals(1, ControlUtil.CONTROL_FLAG);
        idleFor(400);
        assertEquals(0, ControlUtil.CONTROL_FLAG);
    }

    @Test
    public void stickClampsSpringsBackAndWaitsForLayout() {
        JoystickControlView r = joy(JoystickControlViewRight), j = new JoystickControlView(activity);
        // A touch far outside the view clamps both axes to 0 on the 0–255 scale. After release the
        // stick reads 128 again.
        touch(r, MotionEvent.ACTION_DOWN, -50, 500);
        assertEquals("0 0", r.getXValue(0, 255) + " " + r.getYValue(0, 255));
        touch(r, MotionEvent.ACTION_UP, 0, 0);
        // j has not been laid out yet, and after move it still reports the 128 centre.
        j.move(9, 9);
        assertEquals("128 128 128", r.getXValue(0, 255) + " " + r.getYValue(0, 255) + " " + j.getXValue(0, 255));
    }
}

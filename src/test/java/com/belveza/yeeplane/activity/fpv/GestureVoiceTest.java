/*
 * Robolectric tests for gesture capture and voice control on the flight screen.
 * VisionProc.setSeenObjects fixes what the detector reports. frame() sends a camera frame and
 * waits on the vision handler, so detections have reached the activity before any assertion. The
 * countdown, the picture tone and the recording state are then read from MainFPVActivity's static
 * animation and sound pool and from the activity. Voice tests feed results into Robolectric's
 * ShadowSpeechRecognizer, and say() reports whether listening was started again after each result.
 */
package com.belveza.yeeplane.activity.fpv;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.belveza.yeeplane.FlightScreen;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.countdownanimation.CountDownAnimation;
import com.belveza.yeeplane.utils.CommandListener;
import com.belveza.yeeplane.utils.RecognizerUtil;
import com.belveza.yeeplane.view.JoystickControlView;

import java.util.*;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import syretix.vision.VisionProc;
import syretix.vision.objectdetector.DetectedObject;

/** Gesture capture and voice control. */
public class GestureVoiceTest extends FlightScreen {
    private static final DetectedObject FACE = new DetectedObject(1, 1);

    private static void sees(DetectedObject... o) {
        VisionProc.setSeenObjects(o);
    }

    private static void frame() throws InterruptedException {
        sendFrame();
        idle();
        // The latch is posted to the vision handler behind the work already queued by sendFrame,
        // so its countdown means that frame has been processed. The 3 s bound turns a stalled
        // handler into a failure, and the second idle delivers the results posted back to the main
        // thread.
        CountDownLatch l = new CountDownLatch(1);
        MainFPVActivity.mVisionProcHandler.post(l::countDown);
        assertTrue(l.await(3, SECONDS));
        idle();
    }

    private int icon() {
        return shadowOf(((ImageView) view(R.id.farui_btn_gesture)).getDrawable()).getCreatedFromResId();
    }

    private static boolean counting() {
        return MainFPVActivity.mTakePhotoCountDownAnimation.isCountingDown();
    }

    private static boolean tone() {
        return shadowOf(MainFPVActivity.mSoundPool).wasResourcePlayed(R.raw.picture_time);
    }

    /**
     * Delivers the words as one recognition result. Returns true when a new recognizer intent was
     * recorded, meaning listening restarted after the result was handled.
     */
    private static boolean say(ShadowSpeechRecognizer r, String... words) {
        Intent i = r.getLastRecognizerIntent();
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        r.triggerOnResults(b);
        idle();
        return i != r.getLastRecognizerIntent();
    }

    @Test
    public void gestureButton() throws Exception {
        // The button toggles its icon between btn_gesture2 and btn_gesture. While it is off, a
        // frame with objects present starts no countdown; once it is on again, the same objects
        // start one.
        sees(FACE, new DetectedObject(2, 1));
        click(R.id.farui_btn_gesture);
        assertEquals(R.mipmap.btn_gesture2, icon());
        click(R.id.farui_btn_gesture);
        assertEquals(R.mipmap.btn_gesture, icon());
        sendFrame();
        idle();
        assertFalse(counting());
        click(R.id.farui_btn_gesture);
        frame();
        assertTrue(counting());
    }

    @Test
    public void okGestureTakesPhoto() throws Exception {
        click(R.id.farui_btn_gesture);
        sees(new DetectedObject(2, 1));
        frame();
        // With 0.7 as its second value the type-2 object starts neither the countdown nor the
        // tone. With 0.9 the picture tone plays.
        sees(FACE, new DetectedObject(2, .7f));
        frame();
        assertFalse(counting() || tone());
        sees(FACE, new DetectedObject(2, .9f));
        frame();
        assertTrue(tone());
        TextView t = (TextView) view(R.id.farui_countdown_textView);
        String shown = "";
        // The texts shown one second apart are collected until the countdown view hides, giving 3,
        // 2, 1. The photo success toast follows.
        while (t.getVisibility() == View.VISIBLE) {
            shown += t.getText();
            idleFor(1000);
        }
        assertEquals("321", shown);
        String ok = activity.getString(R.string.control_panel_alert_save_photo_success);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(ok));
    }

    @Test
    public void yesGestureRecordsOnce() throws Exception {
        click(R.id.farui_btn_gesture);
        // The type-3 object starts recording. A second frame with the same gesture leaves
        // recording on rather than toggling it off.
        sees(FACE, new DetectedObject(3, 1));
        frame();
        await(() -> activity.recording);
        frame();
        assertTrue(activity.recording);
    }

    /** A tap through the window at the view's centre, so a view lying above it takes it instead. */
    private void press(int id) {
        View v = view(id);
        int[] p = new int[2];
        v.getLocationInWindow(p);
        float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void voiceCommands() {
        click(R.id.farui_btn_off);
        press(R.id.farui_btn_voice);
        assertEquals(View.VISIBLE, view(R.id.farui_recognizeText).getVisibility());
        ShadowSpeechRecognizer r = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        JoystickControlView j = (JoystickControlView) view(R.id.JoystickControlViewRight);
        // "turn left" pushes the right stick's X below 64 and restarts listening. "向前" pushes Y
        // above 191, an unknown word leaves Y as it was, and 上升 and "down" select the up and down
        // buttons.
        assertTrue(say(r, "turn left"));
        assertTrue(j.getXValue(0, 255) < 64);
        say(r, "向前");
        int y = j.getYValue(0, 255);
        assertTrue(y > 191);
        say(r, "hello");
        assertEquals(y, j.getYValue(0, 255));
        say(r, "上升");
        assertTrue(view(R.id.farui_btn_up).isSelected());
        say(r, "down");
        assertTrue(view(R.id.farui_btn_down).isSelected());
        press(R.id.farui_btn_voice);
        // Once voice is off, a result no longer restarts listening.
        assertFalse(say(r, "left"));
    }

    @Test
    public void recognizerWordsAndErrors() {
        StringBuilder b = new StringBuilder();
        RecognizerUtil u = new RecognizerUtil(activity);
        u.setCommandListener(new CommandListener() {
            public void flyTo(int d, String t) { b.append(d); }
            public void flyUp(String t) { b.append('U'); }
            public void flyDown(String t) { b.append('D'); }
            public void onMessage(String t) { b.append('M'); }
        });
        u.startRecognize();
        ShadowSpeechRecognizer r = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The expected "1133MDM" gives 1 for both right words and 3 for both back words. "upload"
        // gives a message rather than an up, and 下降 gives D. Of the two candidates "hi" and
        // "left", only "hi" is acted on. Case is ignored, as "Go RIGHT" shows.
        for (String w : new String[] {"Go RIGHT", "向右", "back", "后退", "upload", "下降"}) {
            say(r, w);
        }
        say(r, "hi", "left");
        assertEquals("1133MDM", b.toString());
        Intent i = r.getLastRecognizerIntent();
        // A no-match error restarts listening with a new intent, and exitRecognize destroys the
        // recognizer.
        r.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertNotSame(i, r.getLastRecognizerIntent());
        u.exitRecognize();
        assertTrue(r.isDestroyed());
    }

    @Test
    public void cancelledCountdown() {
        CountDownAnimation c = MainFPVActivity.mTakePhotoCountDownAnimation;
        // Cancelled one second in, the countdown stops and hides its text. No toast appears even
        // after the remaining three seconds.
        c.start();
        idleFor(1000);
        assertTrue(c.isCountingDown());
        c.cancel();
        idleFor(3000);
        assertFalse(c.isCountingDown() || view(R.id.farui_countdown_textView).isShown());
        assertNull(ShadowToast.getLatestToast());
    }
}

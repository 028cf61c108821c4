/*
 * Robolectric tests of the live camera view: stream display and reconnection, snapshots and
 * recordings, capture size, camera commands and aspect fitting. The camera side is driven through
 * static IjkMediaPlayer hooks that send frames, data and RTCP sender packets, or fail the stream.
 * Packets the app sends back are read from cameraReceivedRtcpRrData. saved() checks the latest
 * toast, which carries a success text followed by the file path, keeps that file in last for pixel
 * checks, and returns its pixel size.
 */
package com.belveza.yeeplane.activity.fpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.belveza.yeeplane.FlightScreen;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.gosky.activities.PreviewActivity;
import com.dash.Const;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveVideoTest extends FlightScreen {
    /**
     * Builds the expected packet from ints so that values above 127 can be written plainly, then
     * looks for an exact match among all sent packets.
     */
    static boolean sent(int... d) {
        byte[] b = new byte[d.length];
        for (int i = 0; i < d.length; i++) b[i] = (byte) d[i];
        for (byte[] s : IjkMediaPlayer.cameraReceivedRtcpRrData()) if (Arrays.equals(s, b)) return true;
        return false;
    }

    boolean played(int res) {
        return shadowOf(MainFPVActivity.mSoundPool).wasResourcePlayed(res);
    }

    int vis(int id) {
        return view(id).getVisibility();
    }

    File last;

    String saved(int text, String dir) {
        // The toast text is the message followed by the file path, and the path must lie under
        // dir.
        String t = ShadowToast.getTextOfLatestToast(), p = activity.getString(text);
        assertTrue(t, t.startsWith(p + dir));
        File f = last = new File(t.substring(p.length()));
        assertTrue(f.length() > 0);
        // inJustDecodeBounds is not set here, so the whole file is decoded, but only outWidth and
        // outHeight are used.
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(f.getPath(), o);
        return o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void liveView() {
        assertSame(activity.mVideoView1, activity.mVideoView);
        assertEquals(View.GONE, activity.mVideoView2.getVisibility());
        assertEquals(View.VISIBLE, activity.mVideoView1.getVisibility());
        assertEquals(View.GONE, vis(R.id.farui_progressbar));
        assertEquals(View.GONE, vis(R.id.farui_btn_background));
        assertEquals(View.INVISIBLE, vis(R.id.gosky_progressBar));
        assertTrue(activity.isLoadEnd);
        // Once the stream has loaded, the packet 55 04 05 06 CC must eventually be sent.
        await(() -> sent(0x55, 4, 5, 6, 0xcc));
    }

    @Test // the failed stream ends with its recording; the new one snaps from its first frame
    public void reconnect() {
        // Recording starts, then stream 1 fails. Within 600 ms the second video view takes over
        // and the recording is saved.
        click(R.id.farui_btn_video);
        IjkMediaPlayer.cameraFail(1, 0);
        idleFor(600);
        assertSame(activity.mVideoView2, activity.mVideoView);
        assertEquals(View.GONE, activity.mVideoView1.getVisibility());
        saved(R.string.control_panel_alert_record_video_success, Const.PHONE_RECORD_PATH);
        // A SHORT request before the new stream has delivered a frame fails. After one frame it
        // writes exactly one snapshot file.
        IjkMediaPlayer.cameraSendData("SHORT".getBytes());
        idle();
        assertEquals(activity.getString(R.string.control_panel_alert_save_photo_fail), ShadowToast.getTextOfLatestToast());
        sendFrame();
        IjkMediaPlayer.cameraSendData("SHORT".getBytes());
        idle();
        assertEquals(1, new File(Const.PHONE_SNAPSHOT_PATH).list().length);
        // The video button starts a new recording on the second stream.
        click(R.id.farui_btn_video);
        assertTrue(activity.recording);
    }

    @Test // the photo holds the camera's colours
    public void photo() {
        // Sixteen RGBA pixels of (230, 20, 20, 255) make a 4×4 red frame.
        byte[] red = new byte[64];
        for (int i = 0; i < 64; i += 4) {
            red[i] = (byte) 230;
            red[i + 1] = red[i + 2] = 20;
            red[i + 3] = (byte) 255;
        }
        IjkMediaPlayer.cameraSendFrame(red, 4, 4);
        for (int id : new int[] {R.id.farui_btn_takePic, R.id.farui_btn_takePic2, R.id.farui_btn_takePic3}) {
            shadowOf(MainFPVActivity.mSoundPool).clearPlayed();
            click(id);
            // Each shutter button saves a 640×480 image scaled from the frame and plays the
            // shutter sound. The centre pixel must stay within 6 of the sent colour.
            assertEquals("640x480", saved(R.string.control_panel_alert_save_photo_success, Const.PHONE_SNAPSHOT_PATH));
            assertTrue(played(R.raw.shutter));
            int c = BitmapFactory.decodeFile(last.getPath()).getPixel(320, 240);
            assertEquals(230, Color.red(c), 6);
            assertEquals(20, Color.green(c), 6);
            assertEquals(20, Color.blue(c), 6);
        }
        // A path below a device file cannot be written, so the save ends with the fail toast.
        Const.PHONE_SNAPSHOT_PATH = "/dev/null/x";
        click(R.id.farui_btn_takePic);
        assertEquals(activity.getString(R.string.control_panel_alert_save_photo_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recording() {
        // Starting plays the start tone, shows the timer and swaps the button icon, and video2
        // stops the recording.
        click(R.id.farui_btn_video);
        assertTrue(played(R.raw.record_start));
        assertEquals(View.VISIBLE, vis(R.id.farui_tv_recTime));
        assertEquals(R.mipmap.btn_video2, shadowOf(((ImageView) view(R.id.farui_btn_video)).getDrawable()).getCreatedFromResId());
        click(R.id.farui_btn_video2);
        assertTrue(played(R.raw.record_stop));
        saved(R.string.control_panel_alert_record_video_success, Const.PHONE_RECORD_PATH);
        Const.PHONE_RECORD_PATH = "/dev/null/x";
        // With an unwritable record path, video3 plays the fail tone and shows the write-error
        // toast.
        click(R.id.farui_btn_video3);
        assertTrue(played(R.raw.record_fail));
        assertEquals(activity.getString(R.string.control_panel_alert_write_video_file_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureSize() {
        String[] d = {"4K", "1080P", "720P"};
        for (int i = 0; i < 3; i++) {
            view(R.id.farui_progressbar).setVisibility(View.VISIBLE);
            // Each size string sets PreviewActivity.width (4K to 3840, 1080P to 1920, 720P to
            // 1280) and hides the progress bar made visible just before.
            IjkMediaPlayer.cameraSendData(d[i].getBytes());
            idle();
            assertEquals(new int[] {3840, 1920, 1280}[i], PreviewActivity.width);
            assertEquals(View.GONE, vis(R.id.farui_progressbar));
        }
        // SHORT takes a snapshot at the last size, 1280×720. The two LONG commands turn recording
        // on and then off.
        IjkMediaPlayer.cameraSendData("SHORT".getBytes());
        idle();
        assertEquals("1280x720", saved(R.string.control_panel_alert_save_photo_success, Const.PHONE_SNAPSHOT_PATH));
        IjkMediaPlayer.cameraSendData("LONG".getBytes());
        idle();
        assertTrue(activity.recording);
        IjkMediaPlayer.cameraSendData("LONG".getBytes());
        idle();
        assertFalse(activity.recording);
        // Sets the static size back to -1 so that later tests do not inherit 1280×720.
        PreviewActivity.width = PreviewActivity.height = -1;
    }

    void hw(int... d) {
        // The four header bytes are followed by up to three payload bytes. copyOf trims the packet
        // to the header plus the bytes given, so hw(0, 6) sends six bytes.
        byte[] b = {0x0f, 0x5a, 0x1e, 0x69, 0, 0, 0};
        for (int i = 0; i < d.length; i++) b[i + 4] = (byte) d[i];
        IjkMediaPlayer.cameraSendRtcpSrData(Arrays.copyOf(b, d.length + 4));
        idle();
    }

    @Test
    public void hwActions() {
        hw(0, 6);
        // Neither hw(0, 6) nor a packet with 0x68 in place of 0x69 leads to a toast.
        IjkMediaPlayer.cameraSendRtcpSrData(new byte[] {0x0f, 0x5a, 0x1e, 0x68, 0, 7, 1});
        idle();
        assertNull(ShadowToast.getLatestToast());
        // hw(0, 7, 1) saves a photo into the preview photo folder. hw(1, 7, 1) toggles recording,
        // which is saved on the second call.
        hw(0, 7, 1);
        saved(R.string.control_panel_alert_save_photo_success, PreviewActivity.getPhotoDirPath());
        hw(1, 7, 1);
        assertTrue(activity.recording);
        hw(1, 7, 1);
        saved(R.string.control_panel_alert_record_video_success, PreviewActivity.getVideoDirPath());
    }

    @Test
    public void previewButtons() {
        click(R.id.take_picture_button);
        assertEquals("640x480", saved(R.string.control_panel_alert_save_photo_success, PreviewActivity.getPhotoDirPath()));
        click(R.id.record_video_button);
        click(R.id.record_video_button);
        saved(R.string.control_panel_alert_record_video_success, PreviewActivity.getVideoDirPath());
        // The send button emits the centred control frame. The VR button toggles VR mode, and the
        // rotation button turns the render view between 180 and 0 degrees.
        click(R.id.send_data_button);
        assertTrue(sent(0x66, 0x80, 0x80, 0x80, 0x80, 0, 0, 0x99));
        click(R.id.set_vr_mode_button);
        assertTrue(activity.mVideoView.isVrMode());
        click(R.id.set_vr_mode_button);
        assertFalse(activity.mVideoView.isVrMode());
        View r = activity.mVideoView.getChildAt(0);
        click(R.id.set_video_rotation_button);
        assertEquals(180, r.getRotation(), 0);
        click(R.id.set_video_rotation_button);
        assertEquals(0, r.getRotation(), 0);
    }

    @Test // leaving stops the recording and the stream, returning plays again
    public void pauseResume() {
        click(R.id.record_video_button);
        // Stopping the activity ends the recording and the stream: data sent while stopped is not
        // recorded, and after restart and resume it is.
        controller.pause().stop();
        idle();
        saved(R.string.control_panel_alert_record_video_success, PreviewActivity.getVideoDirPath());
        activity.sendFlyControllerData(new byte[1]);
        assertFalse(sent(0));
        controller.restart().resume();
        idle();
        assertEquals(View.INVISIBLE, vis(R.id.gosky_progressBar));
        activity.sendFlyControllerData(new byte[1]);
        assertTrue(sent(0));
    }

    @Test // the render view fits the frame by the aspect mode once the size is known
    public void aspectRatio() {
        View r = activity.mVideoView.getChildAt(0);
        // Each row of five holds the video width and height, the aspect mode, and the expected
        // render width and height. For example, 640×480 in mode 3 gives 480×360, and 320×180 in
        // mode 4 expects -1 (MATCH_PARENT) on both sides.
        int[] c = {640, 480, 3, 480, 360, 1280, 480, 2, 1280, 480, 1280, 480, 1, 640, 240,
                320, 180, 1, 320, 180, 320, 180, 3, 640, 360, 320, 180, 4, -1, -1};
        for (int i = 0; i < c.length; i += 5) {
            IjkMediaPlayer.cameraSetVideoSize(c[i], c[i + 1]);
            activity.mVideoView.setAspectRatio(c[i + 2]);
            assertEquals(c[i + 3] + "x" + c[i + 4], r.getLayoutParams().width + "x" + r.getLayoutParams().height);
        }
    }
}

/*
 * Plays a live RTSP camera stream through two IjkVideoView instances so that, after a player
 * error, the hidden one can be released and reopened while the other stays on screen; whichever
 * view reports prepared becomes mVideoView, and every capture, record and send call goes through
 * that reference. Commands reach the activity in two ways: RTCP sender-report payloads that pass a
 * four-byte signature check, and plain data strings such as "SHORT", "LONG" or a resolution name.
 * These trigger photos, toggle recording, or set the static width and height later passed to
 * capture. When MainFPVActivity.bDetectingObject is set, received frames go to ObjectDetector on
 * MainFPVActivity's vision handler, and detected labels start a photo countdown or toggle
 * recording. The recording flag is set only by record callbacks and decides whether recordVideo,
 * clickRecordVideo and onPause start or stop a recording.
 */
package com.belveza.yeeplane.activity.fpv.gosky.activities;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import syretix.vision.objectdetector.DetectedObject;
import syretix.vision.objectdetector.ObjectDetector;

import com.dash.Const;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.MainFPVActivity;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.FreeSpaceMonitor;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView.IVideoView.OnCompletionListener;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView.IVideoView.OnErrorListener;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView.IVideoView.OnPreparedListener;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView.IVideoView.OnReceivedDataListener;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView.IVideoView.OnReceivedFrameListener;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView.IVideoView.OnRecordVideoListener;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView.IVideoView.OnTookPictureListener;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PreviewActivity extends AppCompatActivity {
    private static final String TAG = "PreviewActivity";
    private static final String HOME_PATH_NAME = "MediaStream";
    private static final String PHOTO_PATH_NAME = "Image";
    private static final String VIDEO_PATH_NAME = "Movie";

    /**
     * Used in two ways: as the millisecond delay before stopAndRestartPlayback restarts the hidden
     * view, and multiplied by 1000 for the microsecond timeouts, so 500 becomes 500000
     * microseconds (half a second) for initial_timeout and stimeout.
     */
    private static final int RECONNECT_INTERVAL = 500;
    // RTP/JPEG库解包方法，1：逐packet传输至库解包，2：传输一帧assembled-jpeg至库解包
    private static final int RTP_JPEG_PARSE_PACKET_METHOD = 1;
    // VideoView Render，1：SurfaceView，2：TextureView，3：GLView
    private static final int VIDEO_VIEW_RENDER = 2;
    // VideoView显示时，视频帧尺寸的调整方式，1：视频帧中心与显示区域中心对齐，">"符号调整
    // 2：同1，"<"符号调整，3：视频帧中心与显示区域中心对齐，显示全部视频帧
    // 4：视频帧全屏非等比显示
    private static final int VIDEO_VIEW_ASPECT = 3;

    /**
     * Container of the preview views, looked up once in onCreate and not otherwise used here.
     */
    public RelativeLayout layout_gosky_content;

    // Using ijkplayer to play rtsp and rtsp over rtp streaming media
    public IjkVideoView mVideoView;
    /**
     * The two views alternate as the visible player; mVideoView1 starts as the active one, and
     * onPrepared switches the active reference to whichever view finished preparing.
     */
    public IjkVideoView mVideoView1;
    public IjkVideoView mVideoView2;
    /**
     * Stream address shared by both views, read by onCreate, onResume and every restart.
     */
    private String mVideoPath;
    private Button mTakePictureButton;
    private Button mRecordVideoButton;
    private Button mSendDataButton;
    private Button mSetVrModeButton;
    private Button mSetVideoRotationButton;
    private ProgressBar mProgressBar;

    /**
     * True from a record result of 0 until a negative or positive result arrives; recordVideo and
     * clickRecordVideo read it to choose between starting and stopping.
     */
    public boolean recording =false;

    private boolean isFake720P = false;
    /**
     * Stay at -1 until a resolution string ("720P", "1080P" or "4K") arrives on the data listener;
     * clickTakePhotos and clickRecordVideo forward them to the player unchanged, so captures made
     * before then pass -1, -1.
     */
    public static int width = -1;
    public static int height = -1;
    /**
     * Count handed to takePicture by clickTakePhotos; each resolution string resets it to 1.
     */
    public int number = 1;
    public boolean isLoadEndp = false;

    /**
     * Static, so the chosen rotation persists across activity instances; the rotation button is
     * the only code shown that changes it.
     */
    public static int videoRotationDegree = 0;

    private FreeSpaceMonitor mFreeSpaceMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        mVideoPath = "rtsp://192.168.1.1:7070/webcam";

        // The native libraries have to be loaded before any IjkVideoView configures a player,
        // which initVideoView does next; loadLibrariesOnce does nothing on repeated calls.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        layout_gosky_content = (RelativeLayout) findViewById(R.id.layout_gosky_content);
        mVideoView1 = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView2 = (IjkVideoView) findViewById(R.id.video_view2);

        // Both views get the same listeners, options and path, so either one can become the active
        // view after a restart; a false result here only means the view was not found in the
        // layout.
        if (!initVideoView(mVideoView1, mVideoPath)) {
            Log.e(TAG, "initVideoView fail");
            finish();
        }
        if (!initVideoView(mVideoView2, mVideoPath)) {
            Log.e(TAG, "initVideoView fail");
            finish();
        }
        // View 1 is the active view until the first onPrepared callback confirms or changes the
        // choice.
        mVideoView=mVideoView1;

        // These settings apply to whichever view is active at this point, which is always
        // mVideoView1 during onCreate.
        mVideoView.setRtpJpegParsePacketMethod(RTP_JPEG_PARSE_PACKET_METHOD);
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);

        // Read once at creation; playVoice checks only this cached value, so a setting changed
        // later has no effect until the activity is created again.
        isRing= SaveData.getRing();

        mTakePictureButton = (Button) findViewById(R.id.take_picture_button);
        mTakePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(1);
            }
        });

        mRecordVideoButton = (Button) findViewById(R.id.record_video_button);
        mRecordVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              recordVideo();
            }
        });

        mSendDataButton = (Button) findViewById(R.id.send_data_button);
        mSendDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed eight-byte payload, sent over RTCP through the active view by
                // sendFlyControllerData.
                byte[] data = { (byte) 0x66, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x00, (byte) 0x00, (byte) 0x99 };
                sendFlyControllerData(data);
            }
        });

        mSetVrModeButton = (Button) findViewById(R.id.set_vr_mode_button);
        mSetVrModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new mode is the opposite of the active view's current mode, so each click
                // flips it.
                boolean bVrModeEn = mVideoView.isVrMode();
                setVrMode(!bVrModeEn);

            }
        });


        mSetVideoRotationButton = (Button) findViewById(R.id.set_video_rotation_button);
        mSetVideoRotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from 0, the first click gives 180 and the next gives 360 % 360 = 0, so
                // repeated clicks alternate between 180 and 0.
                videoRotationDegree = videoRotationDegree + 180;
                videoRotationDegree = videoRotationDegree % 360;
                setVideoRotation(videoRotationDegree);
            }
        });

        this.mProgressBar = (ProgressBar) findViewById(R.id.gosky_progressBar);
    }
    /**
     * Follows the same result convention as the record listener: negative is an error and 0 means
     * recording started; a positive result means recording finished, which also clears the flag.
     * In this class it is called only with -1, when startRecordVideo throws.
     */
    public void videoRecordCallBack(int result ,String path){
        if (result < 0) {
            recording = false;
        }
        else if (result == 0) {
            recording = true;
        }
        else {
            recording = false;
        }


    }

    /**
     * Result 1 shows a completion toast, 0 shows the saved path, and a negative value shows an
     * error toast; in this class it is called only with -1 and a null path, when takePicture
     * throws.
     */
    public void takePhotoCallBack(int result,String path){
        if (result == 1) {
            showToast("拍照完成");
        }
        else if (result == 0) {
            showToast("已拍摄："+path);
        }
        else if (result < 0) {
            showToast("拍照发生错误");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish so that the slide animation replaces the default exit transition.
        overridePendingTransition(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Each view is released on its own: a view with background play enabled keeps playing in
        // the background, and any other view is stopped and released.
        if (!mVideoView1.isBackgroundPlayEnabled()) {
            mVideoView1.stopPlayback();
            mVideoView1.release(true);
            mVideoView1.stopBackgroundPlay();
        } else {
            mVideoView1.enterBackground();
        }
        if (!mVideoView2.isBackgroundPlayEnabled()) {
            mVideoView2.stopPlayback();
            mVideoView2.release(true);
            mVideoView2.stopBackgroundPlay();
        } else {
            mVideoView2.enterBackground();
        }
        // The progress bar comes back so the screen shows loading until the next onPrepared calls
        // onStartPlayback, which hides it.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only the active view is restarted here. The other view stays released until an error
        // causes stopAndRestartPlayback to reopen it.
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();//开始第一个视频
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only asks the player to stop. The flag is cleared later by the record listener when it
        // reports the result.
        if(recording) {
            mVideoView.stopRecordVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with native_profileBegin in onCreate.
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Returns false only for a null view; a null path logs, calls finish and still returns true.
     * The listeners have to be attached before setVideoPath so that the prepare and error
     * callbacks from that source reach this activity.
     */
    private boolean initVideoView(IjkVideoView videoView, String videoPath) {
        if (videoView == null) {
            return false;
        }
        videoView.setRender(VIDEO_VIEW_RENDER);
        videoView.setAspectRatio(VIDEO_VIEW_ASPECT);

        videoView.setOnPreparedListener(mPlayerPreparedListener);
        videoView.setOnErrorListener(mPlayerErrorListener);

        videoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
        videoView.setOnReceivedDataListener(mReceivedDataListener);
        videoView.setOnTookPictureListener(mTookPictureListener);
        videoView.setOnRecordVideoListener(mRecordVideoListener);
        videoView.setOnReceivedFrameListener(mReceivedFrameListener);
        videoView.setOnCompletionListener(mPlayerCompletionListener);

        applyOptionsToVideoView(videoView);
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
        } else {
            Log.e(TAG, "Null Data Source\n");
            finish();
        }

        return true;
    }

    /**
     * Options must be set before setVideoPath opens the player. mediacodec 0 turns off MediaCodec
     * hardware decoding, opensles 0 turns off OpenSL ES audio output, framedrop 1 lets the player
     * drop late frames, and start-on-prepared 0 stops playback from starting automatically when
     * preparation finishes.
     */
    private void applyOptionsToVideoView(IjkVideoView videoView) {
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        // 探测时间
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "initial_timeout", RECONNECT_INTERVAL * 1000); //单位microseconds
        // IO open以及read超时时间
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout", RECONNECT_INTERVAL * 1000); //单位microseconds
        // skip_loop_filter takes FFmpeg's AVDiscard scale, on which 48 is AVDISCARD_ALL, so
        // deblocking is skipped for every frame. The readtimeout below is 2500 * 1000 = 2500000.
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        // 是否跳过循环过滤
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        //readtimeout
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "readtimeout", 2500*1000);

        // *********************************************************************
        // 图片相关参数设置
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "image-quality-min", 2);
        // The image and video quality keys, the transcoding switch and x264-params are passed to
        // the player as given; their effect depends on the player build.
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "image-quality-max", 20);
        // *********************************************************************
        // 视频相关参数设置
        // decide whether the video need transcoding
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-need-transcoding", 1);
        // video-quality-parameter
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-quality-min", 2);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-quality-max", 20);

        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "x264-params", "crf=20");
    }

    /**
     * Runs from onPrepared each time a view becomes active, so it runs again after every restart.
     * The command goes out on a new thread, after a 10 ms sleep, so the UI thread is not blocked.
     */
    public void onStartPlayback() {
        // 视频播出后关闭界面等待动画
        mProgressBar.setVisibility(View.INVISIBLE);
        Log.d("rotate", "123");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The values are kept in an int array because 0xcc does not fit in a signed byte
                // literal; the cast in the loop wraps it to -52 while keeping the same bit
                // pattern.
                int[] cmd = new int[5];
                byte[] bytes = new byte[cmd.length];
                cmd[0] =0x55;cmd[1]=0x04;cmd[2]=0x05;cmd[3]=0x06;cmd[4]=0xcc;
                for(int i=0;i<cmd.length;i++){
                    bytes[i] = (byte)cmd[i];
                }
                sendFlyControllerData(bytes);
                Log.d("rotate",""+ Arrays.toString(cmd) +"");
            }

        }).start();

    }

    /**
     * Restarts only the view that is not active, while the active view stays on screen. When the
     * new view prepares, onPrepared makes it visible and active, so the two views take turns after
     * each error.
     */
    private void stopAndRestartPlayback() {
        if(mVideoView.equals(mVideoView1)){
            // Both runnables go into the UI message queue. The release is posted first with no
            // delay, so it always runs before the restart, which is queued RECONNECT_INTERVAL (500
            // ms) later.
            mVideoView2.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("post","12");
                    mVideoView2.stopPlayback();                         //停止播放
                    mVideoView2.release(true);
                    mVideoView2.stopBackgroundPlay();
                }
            });
            mVideoView2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("post","34");
                    mVideoView2.setRender(VIDEO_VIEW_RENDER);                         //调节窗口大小
                    mVideoView2.setAspectRatio(VIDEO_VIEW_ASPECT);
                    mVideoView2.setVideoPath(mVideoPath);
                    mVideoView2.start();
                }
            },RECONNECT_INTERVAL);
        }else {
            mVideoView1.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("post","56");
                    mVideoView1.stopPlayback();                         //停止播放
                    mVideoView1.release(true);
                    mVideoView1.stopBackgroundPlay();
                }
            });
            mVideoView1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("post","78");
                    mVideoView1.setRender(VIDEO_VIEW_RENDER);                         //调节窗口大小
                    mVideoView1.setAspectRatio(VIDEO_VIEW_ASPECT);
                    mVideoView1.setVideoPath(mVideoPath);
                    mVideoView1.start();
                }
            },RECONNECT_INTERVAL);

        }
    }

    /**
     * Always sends through the view that is active at call time; any exception is printed and
     * dropped, and the caller is not told.
     */
    public void sendFlyControllerData(byte[] data) {
        try {
            Log.d("mVideoView","mVideoView="+mVideoView);
            mVideoView.sendRtcpRrData(data); //发送系统数据
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * width and height go to takePicture as -1, -1, unlike clickTakePhotos, which passes the
     * received resolution. num is passed through unchanged.
     */
    public void takePhoto(int num) {
        // Either directory helper can return null when the storage path cannot be resolved; the
        // value is passed to takePicture as is.
        String savePath = getPhotoDirPath();
        String fileName = getMediaFileName();

        // takePicture's own result arrives later through mTookPictureListener. Only an exception
        // thrown here goes to takePhotoCallBack.
        try {
            mVideoView.takePicture(savePath, fileName, -1, -1,num);
        } catch (Exception e) {
            e.printStackTrace();
            takePhotoCallBack(-1, null);
        }
    }

    /**
     * Toggles based on the recording flag. Because that flag changes only when the record listener
     * reports back, a second call made before the start result arrives will try to start again.
     */
    public void recordVideo() {
        if (recording) {
            mVideoView.stopRecordVideo();
        } else {
            String savePath = getVideoDirPath();
            String fileName = getMediaFileName();

            try {
                // The timestamp from getMediaFileName gets an ".avi" extension. -1, -1 are passed
                // as width and height, unlike clickRecordVideo, which passes the received
                // resolution.
                mVideoView.startRecordVideo(savePath, fileName + ".avi", -1, -1);
            } catch (Exception e) {
                e.printStackTrace();
                videoRecordCallBack(-1, null);
            }
        }
    }

    private void setVrMode(boolean en) {
        mVideoView.setVrMode(en);
    }

    public void setVideoRotation(int degree) {
        mVideoView.setVideoRotation(degree);
    }

    private void showToast(String tip) {
        Toast toast = Toast.makeText(this, tip, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Resolves the canonical external storage root and appends "MediaStream". If resolving fails
     * it returns null, and getSubDir then also returns null.
     */
    public static String getHomePath() {
        String path = null;
        try {
            path = Environment.getExternalStorageDirectory().getCanonicalPath();
            File homePath = new File(path, HOME_PATH_NAME);
            path = homePath.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Creates the folder if it is missing but does not check the result of mkdirs. It returns null
     * only for a null parent or an exception, so the path it returns may not exist.
     */
    public static String getSubDir(String prePath, String subName) {
        String subPath = null;
        if (prePath == null) {
            return null;
        }
        try {
            File subDir = new File(prePath, subName);

            if (!subDir.exists()) {
                subDir.mkdirs();
            }

            subPath = subDir.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subPath;
    }

    public static String getPhotoPath() {
        return getSubDir(getHomePath(), PHOTO_PATH_NAME);
    }

    public static String getVideoPath() {
        return getSubDir(getHomePath(), VIDEO_PATH_NAME);
    }

    /**
     * Checks the directory again and returns its absolute path only if it exists or mkdirs
     * succeeds; otherwise it returns null. getVideoDirPath below follows the same steps for the
     * video folder.
     */
    public static String getPhotoDirPath() {
        String saveDirPath = null;
        String photoDirPath = getPhotoPath();

        if (photoDirPath == null) {
            return null;
        }
        File saveDir = new File(photoDirPath);

        if (saveDir.exists() || saveDir.mkdirs()) {
            saveDirPath = saveDir.getAbsolutePath();
        }

        return saveDirPath;
    }

    public static String getVideoDirPath() {
        String saveDirPath = null;
        String videoDirPath = getVideoPath();

        if (videoDirPath == null) {
            return null;
        }
        File saveDir = new File(videoDirPath);

        if (saveDir.exists() || saveDir.mkdirs()) {
            saveDirPath = saveDir.getAbsolutePath();
        }

        return saveDirPath;
    }

    /**
     * In this pattern "sss" is the seconds field padded to three digits, so second 7 becomes
     * "007". Two calls within the same second produce the same name.
     */
    public static String getMediaFileName() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Dispatches on the class byte and then on the command byte. Among the pairs shown, only class
     * 0 with command 1 (photo), class 1 with command 1 (record toggle) and class 2 with command 1
     * (setting isFake720P) do anything; every other combination is ignored.
     */
    private void doHwAction(byte cmdClass, byte cmd) {

        switch (cmdClass) {
            // Take photo
            case HW_ACTION_CLASS_TAKE_PHOTO:
                switch (cmd) {
                    case HW_ACTION_COMMAND_TAKE_PHOTO:
                        takePhoto(1);
                        break;
                    default:
                        break;
                }
                break;
            // Record Video
            case HW_ACTION_CLASS_RECORD_VIDEO:
                switch (cmd) {
                    case HW_ACTION_COMMAND_RECORD_VIDEO:
                        recordVideo();
                        break;
                    default:
                        break;
                }
                break;
            case SETTING_CLASS_SET_FAKE_720P:
                switch (cmd) {
                    case SETTING_COMMAND_SET_FAKE_720P:
                        isFake720P = true;
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    /**
     * A payload is accepted only if it has at least seven bytes, its first four bytes match the
     * signature constants, and byte 5 equals the total length. A seven-byte command, for example,
     * must carry 7 at index 5; the caller then reads the class from index 4 and the command from
     * index 6.
     */
    private boolean checkIfIsValidHwActionCommand(byte[] data) {
        if (data.length >= 7
                && data[0] == HW_ACTION_SIGNATURE_BYTE_1
                && data[1] == HW_ACTION_SIGNATURE_BYTE_2
                && data[2] == HW_ACTION_SIGNATURE_BYTE_3
                && data[3] == HW_ACTION_SIGNATURE_BYTE_4
                && data.length == data[5]) {
            return true;
        } else {
            return false;
        }
    }
    public void clickTakePhotos(int width,int height,int number) {

        // Saves under Const.PHONE_SNAPSHOT_PATH with a dash-separated timestamp, not in the
        // MediaStream folders. The result of mkdirs is not checked.
        final File filePath = new File(Const.PHONE_SNAPSHOT_PATH);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String tmpName = formatter.format(curDate);

        try {
            // Passes the static resolution and count set by the data listener. An IOException is
            // only printed; unlike takePhoto, it is not reported through takePhotoCallBack.
            mVideoView.takePicture(filePath.getAbsolutePath(), tmpName, width, height,number);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same toggle as recordVideo, but it writes to Const.PHONE_RECORD_PATH with the received width
     * and height. A start failure is only printed and leaves the recording flag unchanged.
     */
    public void clickRecordVideo(int width,int height) {
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String tmpName = formatter.format(curDate);

        final File filePath = new File(Const.PHONE_RECORD_PATH);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        if (recording) {
            mVideoView.stopRecordVideo();

        } else {

            try {
                mVideoView.startRecordVideo(Const.PHONE_RECORD_PATH, tmpName + ".avi", width,height);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isRing;
    /**
     * Plays SoundPlayUtils sound 4 only when the cached isRing value is true.
     */
    private void playVoice() {
        if (isRing){
            SoundPlayUtils.play(4);
        }
    }

    /////////////////////////////////////////////////////////RTP/RTCP Callback//////////////////////////////////////////////////////
    private OnPreparedListener mPlayerPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(IjkVideoView mp) {
            // The view that just prepared becomes visible and is assigned to mVideoView, and the
            // other view is hidden. This is the only place where the active reference changes
            // after onCreate.
            if (mp.equals(mVideoView1)){
                Log.d("post","mVideoView1");
                mVideoView1.setVisibility(View.VISIBLE);
                mVideoView2.setVisibility(View.GONE);
                mVideoView=mVideoView1;
            }else {
                Log.d("post","mVideoView2");
                mVideoView1.setVisibility(View.GONE);
                mVideoView2.setVisibility(View.VISIBLE);
                mVideoView=mVideoView2;
            }
            onStartPlayback();
        }
    };

    private OnErrorListener mPlayerErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView mp, int what, int extra) {
            stopAndRestartPlayback();
            return true;
        }
    };

    private OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new OnReceivedRtcpSrDataListener() {
        @Override
        public void onReceivedRtcpSrData(IjkVideoView mp, byte[] data) {
            // received system data
            Log.d(TAG, new String(data)+Arrays.toString(data));

            // Only payloads that pass the signature and length check are acted on; all other
            // sender-report data is only logged.
            if (checkIfIsValidHwActionCommand(data)) {
                byte cmdClass = data[4];
                byte cmd = data[6];
                doHwAction(cmdClass, cmd);
            }
        }
    };

    /**
     * Decodes each payload with the platform default charset and compares it exactly to fixed
     * strings. "SHORT" takes a photo and "LONG" toggles recording, both at the current static
     * resolution. A resolution string sets width and height (for example, "1080P" gives 1920 x
     * 1080), resets number to 1, sets isLoadEndp, shows the active view and hides
     * MainFPVActivity's faruiProgressbar and faruiBtnBackground. Any other payload is only logged.
     */
    private OnReceivedDataListener mReceivedDataListener = new OnReceivedDataListener() {
        @Override
        public void onReceivedData(IjkVideoView mp, byte[] data) {
            Log.d("ReceivedData",new String(data)+Arrays.toString(data)+", "+data+", "+new String(data));
            if(new String(data).equals("SHORT")){
                clickTakePhotos(width,height,number);
                Log.d("ReceivedData","width=" + width + ", height=" + height+", number"+number);
            }else if(new String(data).equals("LONG")){
                clickRecordVideo(width,height);
            } else if(new String(data).equals("720P")) {
                width=1280;
                height=720;
                number = 1;
                isLoadEndp=true;
                Log.d("ReceivedData","width=" + width + ", height=" + height+", number="+number+", isLoadEndp="+isLoadEndp);
                mVideoView.setVisibility(View.VISIBLE);
                MainFPVActivity.faruiProgressbar.setVisibility(View.GONE);
                MainFPVActivity.faruiBtnBackground.setVisibility(View.GONE);
            }else if(new String(data).equals("1080P")) {
                width=1920;
                height=1080;
                number = 1;
                isLoadEndp=true;
                Log.d("ReceivedData","width=" + width + ", height=" + height+", number="+number+", isLoadEndp="+isLoadEndp);
                mVideoView.setVisibility(View.VISIBLE);
                MainFPVActivity.faruiProgressbar.setVisibility(View.GONE);
                MainFPVActivity.faruiBtnBackground.setVisibility(View.GONE);
            }else if(new String(data).equals("4K")) {
                width=3840;
                height=2160;
                number=1;
                isLoadEndp=true;
                Log.d("ReceivedData","width=" + width + ", height=" + height+", number="+number+", isLoadEndp="+isLoadEndp);
                mVideoView.setVisibility(View.VISIBLE);
                MainFPVActivity.faruiProgressbar.setVisibility(View.GONE);
                MainFPVActivity.faruiBtnBackground.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stops and releases the active view instead of the mp argument; no restart is scheduled here.
     */
    private OnCompletionListener mPlayerCompletionListener= new OnCompletionListener(){
        @Override
        public void onCompletion(IjkVideoView mp) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }

    };


    /**
     * The message defaults to the failure text. Result 1 only plays the shutter sound, with no
     * toast. Result 0 with a path shows the success text plus the path only if the file exists; it
     * shows the failure text if the file is missing. A negative result shows the failure text.
     */
    private OnTookPictureListener mTookPictureListener = new OnTookPictureListener() {
        @Override
        public void onTookPicture(IjkVideoView mp, int result, String path) {

            String toastTip = getResources().getString(R.string.control_panel_alert_save_photo_fail);
            if (result == 1) {
                MainFPVActivity.mSoundPool.play(MainFPVActivity.mSoundIdShutter,1,1,0,0,1);
            } else if (result == 0 && path != null) {
                // Scanning the file registers it with the media store, so the new image appears in
                // other apps.
                File file = new File(path);
                if (file.exists()) {
                    mediaScan(file);
                    toastTip = getResources().getString(R.string.control_panel_alert_save_photo_success);
                    toastTip += path;
                }

                Toast.makeText(PreviewActivity.this, toastTip, Toast.LENGTH_SHORT).show();
            } else if (result < 0) {
                Toast.makeText(PreviewActivity.this, toastTip, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The result is posted to the main looper because the branches update views, show toasts and
     * change the recording flag.
     */
    private OnRecordVideoListener mRecordVideoListener = new OnRecordVideoListener() {
        @Override
        public void onRecordVideo(IjkVideoView mp, final int result, final String path) {
            Handler handler=new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String toastTip;
                    // Negative results clear the flag and restore the idle button; 0 sets the flag
                    // and starts the chronometer. Any positive result counts as a finished file:
                    // it is scanned and announced, and the flag is cleared.
                    if (result < 0) {
                        MainFPVActivity.mSoundPool.play(MainFPVActivity.mSoundIdRecordFail,1,1,0,0,1);
                        recording = false;
                        toastTip = getResources().getString(R.string.control_panel_alert_write_video_file_error);
                        Toast.makeText(PreviewActivity.this, toastTip, Toast.LENGTH_SHORT).show();
                        MainFPVActivity.faruiBtnVideo.setImageResource(R.mipmap.btn_video);
                        MainFPVActivity.showChronometer(false);
                    }
                    else if (result == 0) {
                        recording = true;
                        MainFPVActivity.mSoundPool.play(MainFPVActivity.mSoundIdRecordStart,1,1,0,0,1);
                        MainFPVActivity.showChronometer(true);
                        MainFPVActivity.faruiBtnVideo.setImageResource(R.mipmap.btn_video2);
                    }
                    else {
                        File file = new File(path);
                        mediaScan(file);
                        toastTip = getResources().getString(R.string.control_panel_alert_record_video_success);
                        Toast.makeText(PreviewActivity.this, toastTip + path, Toast.LENGTH_SHORT).show();
                        MainFPVActivity.faruiBtnVideo.setImageResource(R.mipmap.btn_video);
                        MainFPVActivity.showChronometer(false);
                        MainFPVActivity.mSoundPool.play(MainFPVActivity.mSoundIdRecordStop,1,1,0,0,1);
                        recording = false;
                    }
                }
            });

        }
    };


    /**
     * Does nothing unless MainFPVActivity.bDetectingObject is set. Frames are also dropped while
     * the detector is busy, or while the photo countdown is running and mVideoPostureCountdown is
     * nonzero.
     */
    private OnReceivedFrameListener mReceivedFrameListener = new OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView mp, final byte[] data, final int width,final int height,int bytesPerPixel) {
            if (MainFPVActivity.bDetectingObject) {
                Log.d(TAG, "onReceivedFrame: 识别手势");
                if (ObjectDetector.getInstance().isBusy()) {
                    return;
                }

                // 拍照休息阶段不进行视频识别
                if (MainFPVActivity.mTakePhotoCountDownAnimation.isCountingDown() && MainFPVActivity.mVideoPostureCountdown != 0) {
                    return;
                }


                // Detection runs on MainFPVActivity's vision handler. The countdown condition is
                // checked again there, because it can change between posting and running, and the
                // frame is skipped if it is now true.
                MainFPVActivity.mVisionProcHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onReceivedFrame: 识别手势      1111111111111111111");
                        // 拍照休息阶段不进行视频识别
                        if (MainFPVActivity.mTakePhotoCountDownAnimation.isCountingDown() && MainFPVActivity.mVideoPostureCountdown != 0) {
                            return;
                        }

                        Log.d(TAG, "onReceivedFrame: 进行图像数据识别      222222222222222222");
                        DetectedObject[] objects = ObjectDetector.getInstance().detectObject(width, height, data);

                        // 查找拍照手势
                        if (!MainFPVActivity.mTakePhotoCountDownAnimation.isCountingDown()) {

                            Log.d(TAG, "onReceivedFrame: 查找拍照手势      33333333333333333333");
                            if (MainFPVActivity.mPhotoPostureHelper.findObjectWithFace(ObjectDetector.OBJECT_LABEL_OK, objects)) {
                                findViewById(R.id.farui_countdown_textView).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "onReceivedFrame: 查找拍照手势      444444444444444444444444");
                                        MainFPVActivity.mSoundPool.play(MainFPVActivity.mSoundIdPictureTime,1,1,0,0,1);
                                        MainFPVActivity.startCountDownAnimation();
                                    }
                                });
                            }
                        }

                        // 查找视频手势
                        if (MainFPVActivity.mVideoPostureCountdown == 0 && MainFPVActivity.mVideoPostureHelper.findObjectWithFace(ObjectDetector.OBJECT_LABEL_YES, objects)) {
                            MainFPVActivity.initVideoPostureCountDown();
                            clickRecordVideo(PreviewActivity.width,PreviewActivity.height);
                        }
                    }
                });
            }
        }
    };
    /////////////////////////////////////////////////////////Callback End//////////////////////////////////////////////////////
    private void mediaScan(File file) {
        // The null MIME type lets the scanner infer the type from the file extension; the
        // completion callback only logs the resulting URI.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("MediaScanWork", "file " + path
                                + " was scanned seccessfully: " + uri);
                    }
                });
    }

    /**
     * These four values must appear at indexes 0 to 3 of an RTCP sender-report payload before
     * checkIfIsValidHwActionCommand accepts it.
     */
    private static final byte HW_ACTION_SIGNATURE_BYTE_1 = 0x0f;
    private static final byte HW_ACTION_SIGNATURE_BYTE_2 = 0x5a;
    private static final byte HW_ACTION_SIGNATURE_BYTE_3 = 0x1e;
    private static final byte HW_ACTION_SIGNATURE_BYTE_4 = 0x69;

    /**
     * Class and command pairs compared against index 4 and index 6 of an accepted payload in
     * doHwAction.
     */
    private static final byte HW_ACTION_CLASS_TAKE_PHOTO = 0;
    private static final byte HW_ACTION_COMMAND_TAKE_PHOTO = 1;

    private static final byte HW_ACTION_CLASS_RECORD_VIDEO = 1;
    private static final byte HW_ACTION_COMMAND_RECORD_VIDEO = 1;

    private static final byte SETTING_CLASS_SET_FAKE_720P = 2;
    private static final byte SETTING_COMMAND_SET_FAKE_720P = 1;
}

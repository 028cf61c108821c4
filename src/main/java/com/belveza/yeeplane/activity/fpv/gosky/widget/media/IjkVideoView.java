package com.belveza.yeeplane.activity.fpv.gosky.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Shows the camera's live stream. Playback, capture and control data go through the player opened
 * by start(); its events arrive on the main thread and reach the listeners with this view.
 */
public class IjkVideoView extends FrameLayout {

    /** Listener types of the video view. */
    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView mp);
        }

        interface OnErrorListener {
            /** Returns true when the error is handled; otherwise playback completes. */
            boolean onError(IjkVideoView mp, int what, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView mp);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView mp, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView mp, byte[] data);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView mp, byte[] data, int width, int height, int bytesPerPixel);
        }

        interface OnTookPictureListener {
            /** 1 taken, 0 saved to path, negative failed. */
            void onTookPicture(IjkVideoView mp, int result, String path);
        }

        interface OnRecordVideoListener {
            /** 0 started, positive stopped and saved to path, negative failed. */
            void onRecordVideo(IjkVideoView mp, int result, String path);
        }
    }

    private IVideoView.OnPreparedListener mOnPreparedListener;
    private IVideoView.OnErrorListener mOnErrorListener;
    private IVideoView.OnCompletionListener mOnCompletionListener;
    private IVideoView.OnReceivedRtcpSrDataListener mOnReceivedRtcpSrDataListener;
    private IVideoView.OnReceivedDataListener mOnReceivedDataListener;
    private IVideoView.OnReceivedFrameListener mOnReceivedFrameListener;
    private IVideoView.OnTookPictureListener mOnTookPictureListener;
    private IVideoView.OnRecordVideoListener mOnRecordVideoListener;

    /** Read by background threads sending control data. */
    private volatile IjkMediaPlayer mPlayer;
    private String mPath;
    private int mRender;
    private View mRenderView;
    private int mAspectRatio = 3;
    private int mRtpJpegParsePacketMethod = 1;
    /** Options for each player start() opens, as category, name and a Long or String value. */
    private final List<Object[]> mOptions = new ArrayList<>();

    private final IjkMediaPlayer.Listener mPlayerListener = new IjkMediaPlayer.Listener() {
        @Override
        public void onPrepared() {
            applyAspectRatio();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(IjkVideoView.this);
            }
        }

        @Override
        public void onError(int what, int extra) {
            if ((mOnErrorListener == null || !mOnErrorListener.onError(IjkVideoView.this, what, extra))
                    && mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(IjkVideoView.this);
            }
        }

        @Override
        public void onRtcpSrData(byte[] data) {
            if (mOnReceivedRtcpSrDataListener != null) {
                mOnReceivedRtcpSrDataListener.onReceivedRtcpSrData(IjkVideoView.this, data);
            }
        }

        @Override
        public void onData(byte[] data) {
            if (mOnReceivedDataListener != null) {
                mOnReceivedDataListener.onReceivedData(IjkVideoView.this, data);
            }
        }

        @Override
        public void onFrame(byte[] data, int width, int height, int bytesPerPixel) {
            if (mOnReceivedFrameListener != null) {
                mOnReceivedFrameListener.onReceivedFrame(IjkVideoView.this, data, width, height, bytesPerPixel);
            }
        }

        @Override
        public void onTookPicture(int result, String path) {
            if (mOnTookPictureListener != null) {
                mOnTookPictureListener.onTookPicture(IjkVideoView.this, result, path);
            }
        }

        @Override
        public void onRecordVideo(int result, String path) {
            if (mOnRecordVideoListener != null) {
                mOnRecordVideoListener.onRecordVideo(IjkVideoView.this, result, path);
            }
        }
    };

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
        mOnReceivedRtcpSrDataListener = l;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
        mOnReceivedDataListener = l;
    }

    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) {
        mOnReceivedFrameListener = l;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
        mOnTookPictureListener = l;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
        mOnRecordVideoListener = l;
    }

    /** The stream start() opens. */
    public void setVideoPath(String path) {
        mPath = path;
    }

    /** Opens a player on the path if none is open; it plays once prepared. */
    public void start() {
        if (mPlayer == null && mPath != null) {
            IjkMediaPlayer player = new IjkMediaPlayer();
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtp-jpeg-parse-packet-method", mRtpJpegParsePacketMethod);
            for (Object[] o : mOptions) {
                if (o[2] instanceof String) {
                    player.setOption((Integer) o[0], (String) o[1], (String) o[2]);
                } else {
                    player.setOption((Integer) o[0], (String) o[1], (Long) o[2]);
                }
            }
            player.setListener(mPlayerListener);
            player.setDataSource(mPath);
            mPlayer = player;
        }
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /** Releases the player; clearTargetState also forgets the path. */
    public void release(boolean clearTargetState) {
        IjkMediaPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            player.release();
        }
        if (clearTargetState) {
            mPath = null;
        }
    }

    /** 1 renders to a SurfaceView, 2 to a TextureView. */
    public void setRender(int render) {
        if (render == mRender) {
            return;
        }
        if (mRenderView != null) {
            removeView(mRenderView);
        }
        mRender = render;
        mRenderView = render == 1 ? new SurfaceView(getContext()) : new TextureView(getContext());
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        applyAspectRatio();
    }

    /**
     * How the frame fits the view, centred: 1 shrinks it to fit only when larger, 2 enlarges it
     * to fit only when smaller, 3 scales it to fit, 4 stretches it over the whole view.
     */
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        applyAspectRatio();
    }

    /** Sizes the render view once the video size is known. */
    private void applyAspectRatio() {
        IjkMediaPlayer player = mPlayer;
        if (mRenderView == null || player == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int vw = player.getVideoWidth();
        int vh = player.getVideoHeight();
        float fit = Math.min((float) getWidth() / vw, (float) getHeight() / vh);
        float scale = mAspectRatio == 1 ? Math.min(fit, 1) : mAspectRatio == 2 ? Math.max(fit, 1) : fit;
        mRenderView.setLayoutParams(mAspectRatio == 4
                ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)
                : new LayoutParams(Math.round(vw * scale), Math.round(vh * scale), Gravity.CENTER));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                applyAspectRatio();
            }
        });
    }

    /** Sets an option on each player opened from now on. */
    public void setOption(int category, String name, long value) {
        mOptions.add(new Object[]{category, name, value});
    }

    public void setOption(int category, String name, String value) {
        mOptions.add(new Object[]{category, name, value});
    }

    /** 1 passes each RTP packet to the JPEG parser, 2 one assembled JPEG frame; used by the next player opened. */
    public void setRtpJpegParsePacketMethod(int method) {
        mRtpJpegParsePacketMethod = method;
    }

    /** Turns the picture by rotating the render view. */
    public void setVideoRotation(int degree) {
        if (mRenderView != null) {
            mRenderView.setRotation(degree);
        }
    }

    public boolean isVrMode() {
        IjkMediaPlayer player = mPlayer;
        return player != null && player.isVrMode();
    }

    public void setVrMode(boolean enable) {
        IjkMediaPlayer player = mPlayer;
        if (player != null) {
            player.setVrMode(enable);
        }
    }

    /** While on, decoded frames go to the OnReceivedFrameListener. */
    public void setOutputVideo(boolean enable) {
        IjkMediaPlayer player = mPlayer;
        if (player != null) {
            player.setOutputVideo(enable);
        }
    }

    /** Sends data in the stream's RTCP receiver reports; may be called from any thread. */
    public void sendRtcpRrData(byte[] data) {
        IjkMediaPlayer player = mPlayer;
        if (player != null) {
            player.sendRtcpRrData(data);
        }
    }

    /** Saves number pictures as dir/name.jpg; -1 x -1 keeps the stream's size. */
    public void takePicture(String dir, String name, int width, int height, int number) throws IOException {
        IjkMediaPlayer player = mPlayer;
        if (player != null) {
            player.takePicture(dir, name, width, height, number);
        }
    }

    /** Records to dir/name; -1 x -1 keeps the stream's size. */
    public void startRecordVideo(String dir, String name, int width, int height) {
        IjkMediaPlayer player = mPlayer;
        if (player != null) {
            player.startRecordVideo(dir, name, width, height);
        }
    }

    public void stopRecordVideo() {
        IjkMediaPlayer player = mPlayer;
        if (player != null) {
            player.stopRecordVideo();
        }
    }

    /** Background play is never turned on, so there is no background player to keep or stop. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
    }

    public void stopBackgroundPlay() {
    }
}

/*
 * Drives a live-video flight screen: it inflates a control layout into the parent preview screen
 * and turns joystick, trim, gravity-sensor, drawn-path and voice input into an 8-byte control
 * frame. A background loop sends that frame every 50 ms while the controls are on and the stream
 * has started. Toggle state lives in view tags (Boolean, or Integer 1 to 3 for speed), which
 * onStart resets and which the click handler, stick listeners and send loop read. Gravity, path
 * and voice modes each take over the right stick, so turning one on turns the others off. Photo
 * and video capture, gesture detection and bus messages share the capture resolution fields, the
 * static views and the sound IDs.
 */
package com.belveza.yeeplane.activity.fpv;

import android.content.Intent;
import android.graphics.PointF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import syretix.vision.objectdetector.ObjectDetector;
import syretix.vision.objectdetector.ObjectDetectorHelper;

import com.dash.Const;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.FileFromPickActivity;
import com.belveza.yeeplane.activity.fpv.gosky.activities.PreviewActivity;
import com.belveza.yeeplane.activity.fpv.gosky.comm.TCPMessage;
import com.belveza.yeeplane.activity.fpv.gosky.common.BackgroundThread;
import com.belveza.yeeplane.activity.fpv.gosky.eventbus.BusProvider;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.countdownanimation.CountDownAnimation;
import com.belveza.yeeplane.entity.Control;
import com.belveza.yeeplane.utils.CMDSendUtil;
import com.belveza.yeeplane.utils.CommandListener;
import com.belveza.yeeplane.utils.ControlUtil;
import com.belveza.yeeplane.utils.GSensor;
import com.belveza.yeeplane.utils.RecognizerUtil;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;
import com.belveza.yeeplane.view.JoystickControlView;
import com.belveza.yeeplane.view.SeekBarControlView;
import com.belveza.yeeplane.view.path.TrackView;
import com.runtop.other.SystemUtils;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class MainFPVActivity extends PreviewActivity implements View.OnClickListener {
	private String TAG = "MainFPVActivity";
	/**
	 * Static so the static showChronometer can reach it; the recording timers of pages 2 and 3 are
	 * instance fields. All static views here are assigned in setViewId, so anything reading them
	 * must run after onCreate.
	 */
	static Chronometer faruiTvRecTime;
	public static ProgressBar faruiProgressbar;
	public static TextView faruiCountdownTextView;
	public static ImageView faruiBtnBackground;
	public static ImageView faruiBtnVideo;
	/**
	 * Read once from SaveData in onCreate; when true, every trim step writes the bar's 0-based
	 * progress back to SaveData at once.
	 */
	private boolean isAutoSave;//设置中确定：声音和自动保存
	/**
	 * When true, the layout pass posted in onCreate swaps the two joystick containers' x positions
	 * and places the vertical trim bar by a different formula.
	 */
	private boolean isRightHand;
	/**
	 * Gates every button and trim sound in both playVoice methods.
	 */
	private boolean isRing;
	private RecognizerUtil recognizerUtil;
	/**
	 * Scale factor, 0.3, 0.6 or 1, that narrows the right stick's roll and pitch output around
	 * 127.5. Arming flip forces 1, and clearing flip restores the value that matches the speed
	 * tag.
	 */
	private float currentSpeed = 0.3f;
	private boolean isPath;
	/**
	 * Roll and pitch values the send loop uses instead of stick or path input while
	 * is360RollResetModeReseting is true; 128 is the resting value written back after the 300 ms
	 * hold.
	 */
	private int mX360 = 128;
	private int mY360 = 128;
	/**
	 * Set by onStartPlayback and cleared by loading. While false the send loop sends nothing and
	 * several flight buttons only show a not-connected toast.
	 */
	boolean isLoadEnd = false;
	boolean isFirstLoad = true;
	/**
	 * Written by resetDefaultSpeed on the UI thread and cleared from a posted runnable; the send
	 * loop reads it on its own thread.
	 */
	boolean is360RollResetModeReseting = false;
	int reconnectCount = 0;
	RelativeLayout layoutContentControl;
	LinearLayout layoutContentBottom;
	RelativeLayout layoutContent;
	LinearLayout layoutContent3dBg;
	/**
	 * Mirrors the off button's tag: true means control frames may be sent. onStop and onDestroy
	 * clear it.
	 */
	boolean isOn;
	boolean is3Dmode;
	RelativeLayout layoutContent3d;
	LinearLayout layoutContentCentent;
	ImageView faruiBtnExit, faruiBtnTakePic, faruiBtnFolder, faruiBtnHeight, faruiBtnPath, faruiBtn3d,
			faruiBtnSpeed, faruiBtnGravity, faruiBtnOff, faruiBtnMore, faruiBtnLight, faruiBtnGesture, faruiBtnFix,
			faruiBtnFlip, faruiBtnFlyback, faruiBtnUp, faruiBtnDown, faruiBtnStop, faruiBtnNohead, faruiBtnVoice, faruiBtnRotate;
	LinearLayout layoutContentJoyLeft, layoutContentSeekbarRight,
			layoutContentJoyRight, layoutContentSeekbarRightUp,
			layoutContentSecond;
	SeekBarControlView sbLeftDown, sbRightDown, sbRightUp;
	JoystickControlView JoystickControlViewLeft, JoystickControlViewRight;
	LinearLayout layoutContentTop;
	TextView faruiRecognizeText;
	TrackView faruiTrackView;
	// 陀螺仪 page 2
	ImageView faruiBtnBackground2, faruiBtnTakePic2, faruiBtnVideo2, faruiBtnFolder2, faruiBtn3d2;
	Chronometer faruiTvRecTime2;
	// ==============page 3==============
	ImageView faruiBtnBackground3, faruiBtnTakePic3, faruiBtnVideo3, faruiBtnFolder3, faruiBtn3d3;
	Chronometer faruiTvRecTime3;
	// ==========重力感应==================
	private GSensor mGSensor = new GSensor() {

		// Maps tilt readings, treated as 0 to 255 with 127.5 as centre, onto the right stick's
		// pixel area so the stick feeds the send loop as if touched. Readings from 118 to 138 snap
		// to centre so small hand shake sends no motion. Example: a 300-pixel-wide stick and a
		// left-right reading of 200 give x = 300 × 200 / 255 ≈ 235. The front-back axis is
		// inverted because screen y grows downward, so a reading of 255 gives y = 0.
		@Override
		public void onOrientation(int valueBeforeAndAfter, int valueLeftAndRight) {
			float kV = valueBeforeAndAfter;
			float kH = valueLeftAndRight;
			if (valueBeforeAndAfter <= 138 && valueBeforeAndAfter >= 118) {//防抖
				kV = 127.5f;
			}
			if (valueLeftAndRight <= 138 && valueLeftAndRight >= 118) {//防抖
				kH = 127.5f;
			}
			float x = (JoystickControlViewRight.getWidth() * kH) / 255;
			float y = JoystickControlViewRight.getHeight() - (JoystickControlViewRight.getHeight() * kV / 255);
			JoystickControlViewRight.move(x, y);
		}

		@Override
		public void onAcceleration(float defX, float defY, float defZ) {
		}

	};
	// ============拍照====================
	public static Handler mVisionProcHandler;
	/**
	 * Created by detectObject(true) and quit by detectObject(false); mVisionProcHandler is built
	 * on its looper and set back to null together with it.
	 */
	private HandlerThread mVisionProcHandlerThread;
	/**
	 * Current gesture-detection state. detectObject returns early when asked for the state it
	 * already has, and onStart clears it.
	 */
	public static boolean bDetectingObject = false;
	/**
	 * Built in initCountDownAnimation; the static startCountDownAnimation needs it to be set
	 * first.
	 */
	public static CountDownAnimation mTakePhotoCountDownAnimation;
	public static ObjectDetectorHelper mPhotoPostureHelper;
	// ============录像====================
	public static int mVideoPostureCountdown;
	public static ObjectDetectorHelper mVideoPostureHelper;
	// ====================================
	private void setViewId() {
		// Binds every view by ID. Pages 2 and 3 repeat the capture, video, folder and 3D buttons,
		// which share their cases in onClick; the background images and chronometers get no click
		// listener.
		faruiTvRecTime = (Chronometer) findViewById(R.id.farui_tv_recTime);
		faruiTvRecTime2 = (Chronometer) findViewById(R.id.farui_tv_recTime2);
		faruiTvRecTime3 = (Chronometer) findViewById(R.id.farui_tv_recTime3);
		faruiProgressbar = (ProgressBar) findViewById(R.id.farui_progressbar);
		faruiRecognizeText = (TextView) findViewById(R.id.farui_recognizeText);
		faruiBtnTakePic2 = (ImageView) findViewById(R.id.farui_btn_takePic2);
		faruiBtnTakePic2.setOnClickListener(this);
		faruiBtnVideo2 = (ImageView) findViewById(R.id.farui_btn_video2);
		faruiBtnVideo2.setOnClickListener(this);
		faruiBtnFolder2 = (ImageView) findViewById(R.id.farui_btn_folder2);
		faruiBtnFolder2.setOnClickListener(this);
		faruiBtn3d2 = (ImageView) findViewById(R.id.farui_btn_3d2);
		faruiBtn3d2.setOnClickListener(this);
		faruiBtnTakePic3 = (ImageView) findViewById(R.id.farui_btn_takePic3);
		faruiBtnTakePic3.setOnClickListener(this);
		faruiBtnVideo3 = (ImageView) findViewById(R.id.farui_btn_video3);
		faruiBtnVideo3.setOnClickListener(this);
		faruiBtnFolder3 = (ImageView) findViewById(R.id.farui_btn_folder3);
		faruiBtnFolder3.setOnClickListener(this);
		faruiBtn3d3 = (ImageView) findViewById(R.id.farui_btn_3d3);
		faruiBtn3d3.setOnClickListener(this);
		faruiBtnBackground2 = (ImageView) findViewById(R.id.farui_btn_background2);
		faruiBtnBackground3 = (ImageView) findViewById(R.id.farui_btn_background3);
		faruiBtnBackground = (ImageView) findViewById(R.id.farui_btn_background);
		layoutContent3d = (RelativeLayout) findViewById(R.id.layout_content3d);
		layoutContentControl = (RelativeLayout) findViewById(R.id.layout_content_control);
		layoutContentBottom = (LinearLayout) findViewById(R.id.layout_content_bottom);
		layoutContent = (RelativeLayout) findViewById(R.id.layout_content);
		faruiTrackView = (TrackView) findViewById(R.id.farui_trackView);
		JoystickControlViewLeft = (JoystickControlView) findViewById(R.id.JoystickControlViewLeft);
		JoystickControlViewRight = (JoystickControlView) findViewById(R.id.JoystickControlViewRight);
		sbLeftDown = (SeekBarControlView) findViewById(R.id.sb_left_down);
		sbRightDown = (SeekBarControlView) findViewById(R.id.sb_right_down);
		sbRightUp = (SeekBarControlView) findViewById(R.id.sb_right_up);
		layoutContentJoyLeft = (LinearLayout) findViewById(R.id.layout_content_joy_left);
		layoutContentSeekbarRight = (LinearLayout) findViewById(R.id.layout_content_seekbar_right);
		layoutContentJoyRight = (LinearLayout) findViewById(R.id.layout_content_joy_right);
		layoutContentSeekbarRightUp = (LinearLayout) findViewById(R.id.layout_content_seekbar_right_up);
		layoutContentSecond = (LinearLayout) findViewById(R.id.layout_content_second);
		layoutContentCentent = (LinearLayout) findViewById(R.id.layout_content_centent);
		layoutContent3dBg = (LinearLayout) findViewById(R.id.layout_content3d_bg);
		layoutContentTop = (LinearLayout) findViewById(R.id.layout_content_top);
		faruiCountdownTextView = (TextView) findViewById(R.id.farui_countdown_textView);

		faruiBtnExit = (ImageView) findViewById(R.id.farui_btn_exit);
		faruiBtnExit.setOnClickListener(this);
		faruiBtnTakePic = (ImageView) findViewById(R.id.farui_btn_takePic);
		faruiBtnTakePic.setOnClickListener(this);
		faruiBtnVideo = (ImageView) findViewById(R.id.farui_btn_video);
		faruiBtnVideo.setOnClickListener(this);
		faruiBtnFolder = (ImageView) findViewById(R.id.farui_btn_folder);
		faruiBtnFolder.setOnClickListener(this);
		faruiBtnHeight = (ImageView) findViewById(R.id.farui_btn_height);
		faruiBtnHeight.setOnClickListener(this);
		faruiBtnSpeed = (ImageView) findViewById(R.id.farui_btn_speed);
		faruiBtnSpeed.setOnClickListener(this);
		faruiBtnGravity = (ImageView) findViewById(R.id.farui_btn_gravity);
		faruiBtnGravity.setOnClickListener(this);
		faruiBtnOff = (ImageView) findViewById(R.id.farui_btn_off);
		faruiBtnOff.setOnClickListener(this);
		faruiBtnMore = (ImageView) findViewById(R.id.farui_btn_more);
		faruiBtnMore.setOnClickListener(this);
		faruiBtnLight = (ImageView) findViewById(R.id.farui_btn_light);
		faruiBtnLight.setOnClickListener(this);
		faruiBtnGesture = (ImageView) findViewById(R.id.farui_btn_gesture);
		faruiBtnGesture.setOnClickListener(this);
		faruiBtn3d = (ImageView) findViewById(R.id.farui_btn_3d);
		faruiBtn3d.setOnClickListener(this);
		faruiBtnPath = (ImageView) findViewById(R.id.farui_btn_path);
		faruiBtnPath.setOnClickListener(this);
		faruiBtnFix = (ImageView) findViewById(R.id.farui_btn_fix);
		faruiBtnFix.setOnClickListener(this);
		faruiBtnNohead = (ImageView) findViewById(R.id.farui_btn_nohead);
		faruiBtnNohead.setOnClickListener(this);
		faruiBtnFlyback = (ImageView) findViewById(R.id.farui_btn_flyback);
		faruiBtnFlyback.setOnClickListener(this);
		faruiBtnFlip = (ImageView) findViewById(R.id.farui_btn_flip);
		faruiBtnFlip.setOnClickListener(this);
		faruiBtnVoice = (ImageView) findViewById(R.id.farui_btn_voice);
		faruiBtnVoice.setOnClickListener(this);
		faruiBtnUp = (ImageView) findViewById(R.id.farui_btn_up);
		faruiBtnUp.setOnClickListener(this);
		faruiBtnStop = (ImageView) findViewById(R.id.farui_btn_stop);
		faruiBtnStop.setOnClickListener(this);
		faruiBtnDown = (ImageView) findViewById(R.id.farui_btn_down);
		faruiBtnDown.setOnClickListener(this);
		faruiBtnRotate = (ImageView) findViewById(R.id.farui_btn_rotate);
		faruiBtnRotate.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View controlView = getLayoutInflater().inflate(R.layout.activity_main, null);
		layout_gosky_content.addView(controlView);
		// Registers for TCPMessage events delivered to onReceiveMessage; onDestroy unregisters
		// from the same bus.
		BusProvider.getBus().register(this);

		// SoundPool.Builder exists from API 21. Older devices use the constructor with the same
		// single stream on the system stream type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setMaxStreams(1);
			AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
			attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
			builder.setAudioAttributes(attrBuilder.build());
			mSoundPool = builder.build();
		} else {
			mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		}
		// Sample IDs go into public static fields, reachable without an instance. The samples load
		// asynchronously, and the pool is released in onDestroy.
		mSoundIdShutter = mSoundPool.load(this, R.raw.shutter, 1);
		mSoundIdPictureTime = mSoundPool.load(this, R.raw.picture_time, 1);
		mSoundIdRecordStart = mSoundPool.load(this, R.raw.record_start, 1);
		mSoundIdRecordStop = mSoundPool.load(this, R.raw.record_stop, 1);
		mSoundIdRecordFail = mSoundPool.load(this, R.raw.record_fail, 1);
		// Initialises the object detector from assets off the UI thread. Only the outcome is
		// logged; gesture detection does not wait for it.
		BackgroundThread.post(new Runnable() {
			@Override
			public void run() {
				boolean success = ObjectDetector.getInstance().init(MainFPVActivity.this.getAssets());
				if (success) {
					Log.i(TAG, "ObjectDetector init successfully");
				} else {
					Log.e(TAG, "ObjectDetector init fail");
				}
			}
		});
		// initCountDownAnimation looks up the countdown text view itself, so it can run before
		// setViewId. Its end callback reads faruiCountdownTextView, which setViewId assigns long
		// before any countdown can finish.
		initPostureHelpers();
		initCountDownAnimation();
		setViewId();
		isAutoSave = SaveData.getAutoSave();
		isRightHand = SaveData.getRightHand();
		isRing = SaveData.getRing();
		Const.setFileFolder("CH-UFO");
		JoystickControlViewLeft.setDirection(false);
		// Any movement of the left stick cancels fly-back, so touching it takes control back from
		// that mode.
		JoystickControlViewLeft.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
			@Override
			public void onMoveChange(float positionX, float positionY) {
				if ((Boolean) faruiBtnFlyback.getTag()) {
					faruiBtnFlyback.setSelected(false);
					faruiBtnFlyback.setTag(false);
					ControlUtil.setFlyBack(false);
				}
			}
		});
		// Thresholds are 191.25 and 63.75, a quarter of the range from each end. With flip armed,
		// a push past either on any axis snaps both values through maxFilter, holds them for 300
		// ms via resetDefaultSpeed and sets the 360 roll flag. Example: x = 200, y = 128 snaps to
		// x = 255, y = 128. A vertical push past a threshold also cancels fly-back, using the
		// snapped y when flip fired.
		JoystickControlViewRight.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
			@Override
			public void onMoveChange(float positionX, float positionY) {
				int xValue = JoystickControlViewRight.getXValue(0, 255);
				int yValue = JoystickControlViewRight.getYValue(0, 255);
				double maxMove50 = 255 * 0.75f;
				double minMove50 = 255 * 0.25f;
				//==========十字球 上下左右（不包含中间）=================
				if ((xValue >= maxMove50 || yValue >= maxMove50 || xValue <= minMove50 || yValue <= minMove50)
						&& (Boolean) faruiBtnFlip.getTag()) {
					xValue = maxFilter(xValue);
					yValue = maxFilter(yValue);
					resetDefaultSpeed(xValue, yValue);
					ControlUtil.setFly360Roll(true);
				}
				//=======翻回============
				if ((Boolean) faruiBtnFlyback.getTag() && (yValue >= maxMove50 || yValue <= minMove50)) {
					faruiBtnFlyback.setSelected(false);
					faruiBtnFlyback.setTag(false);
					ControlUtil.setFlyBack(false);
				}
			}
		});
		// Runs once after the first layout, when the track view has its size. The listener removes
		// itself first, using the pre-API-16 method name on older devices, then sets speed level
		// 1.
		faruiTrackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < 16) {
					faruiTrackView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					faruiTrackView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				faruiTrackView.setSpeedLevel(1);
			}
		});
		recognizerUtil = new RecognizerUtil(getApplicationContext());
		recognizerUtil.setCommandListener(new CommandListener() {
			// Voice commands move the right stick as a touch would. Directions 0 and 1 put it one
			// sixth of the width in from the left or right edge at centre height. Directions 2 and
			// 3 keep x and set y to width/6 or width − width/6. Any other value leaves it centred.
			// Each move is undone by reset 3 s later.
			@Override
			public void flyTo(int direction, String text) {
				JoystickControlViewRight.move(JoystickControlViewRight.getCenterX(), JoystickControlViewRight.getCenterY());
				int width = JoystickControlViewRight.getWidth() / 6;
				switch (direction) {
					case 0:
						JoystickControlViewRight.move(width, JoystickControlViewRight.getCenterY());
						break;
					case 1:
						JoystickControlViewRight.move(JoystickControlViewRight.getWidth() - width, JoystickControlViewRight.getCenterY());
						break;
					case 2:
						JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), width);
						break;
					case 3:
						JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), JoystickControlViewRight.getWidth() - width);
						break;
				}
				JoystickControlViewRight.postDelayed(new Runnable() {
					@Override
					public void run() {
						JoystickControlViewRight.reset();
					}
				}, 3000);
			}

			// performClick runs the up button's onClick case, including its sound and setFlyUp.
			// Selecting the button only highlights it; the highlight and the right stick are both
			// reset 3 s later.
			@Override
			public void flyUp(String text) {
				Log.d("test", "----------flyUp----------");
				faruiBtnUp.performClick();
				faruiBtnUp.setSelected(true);
				faruiBtnUp.postDelayed(new Runnable() {
					@Override
					public void run() {
						JoystickControlViewRight.reset();
						faruiBtnUp.setSelected(false);
					}
				}, 3000);
			}

			// Same as flyUp, for the down button and setFlyDown.
			@Override
			public void flyDown(String text) {
				Log.d("test", "----------flyDown----------");
				faruiBtnDown.performClick();
				faruiBtnDown.setSelected(true);
				faruiBtnDown.postDelayed(new Runnable() {
					@Override
					public void run() {
						JoystickControlViewRight.reset();
						faruiBtnDown.setSelected(false);
					}
				}, 3000);
			}

			@Override
			public void onMessage(String message) {
			}

		});
		// Posted so it runs after layout, when the trim container has its size; rotating by −90
		// turns the bar vertical. Left-hand example: a 1920-pixel screen and a 200-pixel-high
		// container give x = (1920 − 100) × 0.835 ≈ 1519. Right-hand: crosswidth = width −
		// (int)((1920 − 100) × 0.165 + 100) = width − 400, so a 600-wide container lands at x =
		// −200.
		sbRightUp.post(new Runnable() {
			@Override
			public void run() {
				layoutContentSeekbarRightUp.setRotation(-90);
				int widthPixels = getResources().getDisplayMetrics().widthPixels;
				if (isRightHand) {
					int crosswidth = layoutContentSeekbarRightUp.getWidth()
							- (int) ((widthPixels - (layoutContentSeekbarRightUp.getHeight() / 2)) * 0.165f
							+ (layoutContentSeekbarRightUp.getHeight() / 2));
					layoutContentSeekbarRightUp.setX(-crosswidth);
					float tempX = layoutContentJoyLeft.getX();
					layoutContentJoyLeft.setX(layoutContentJoyRight.getX());
					layoutContentJoyRight.setX(tempX);
				} else {
					layoutContentSeekbarRightUp.setX((int) ((widthPixels - (layoutContentSeekbarRightUp.getHeight() / 2)) * 0.835));
				}
			}
		});
		// Seek bars hold progress from 0 to MAX − MIN. Every reader adds MIN back to get the real
		// trim value, and SaveData stores the 0-based progress.
		sbRightDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN);
		sbRightUp.setMax(ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN);
		sbLeftDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);
		sbRightDown.setCurrentProgress(SaveData.getCsbhLR());
		sbRightUp.setCurrentProgress(SaveData.getCsbhUD());
		sbLeftDown.setCurrentProgress(SaveData.getCsbhSP());
		bindCsbhEvent(sbRightDown);
		bindCsbhEvent(sbRightUp);
		bindCsbhEvent(sbLeftDown);
		SoundPlayUtils.init(getApplication());
		mGSensor.initSensor(this);
		// Starts the frame loop now. It stays idle until isOn and isLoadEnd are both true, and it
		// exits once onDestroy sets isStopThread.
		sendCommand();
		Log.d("test", toString() + "     task id = " + getTaskId());
	}

	/**
	 * Bus callback for device messages. Each branch turns the content into the text of
	 * Arrays.toString without brackets. A one-byte content of 20 gives "20", while longer content
	 * gives comma-separated text that matches none of the compared values. Bytes are signed, so
	 * values above 127 appear negative.
	 */
	@Subscribe
	public void onReceiveMessage(TCPMessage message) {
		byte messageId = message.getMessageId();
		byte[] content = message.getContent();
		Log.d(TAG, "onReceiveMessage: message = " + message + ", messageId = " +
                messageId + ", content = " + content + ", new String(data) = "
                + new String(content) + ", Arrays.toString(data) = " + Arrays.toString(content) + ", new Int(data) = ");
        printfArray(content, content.length);

		// Message 0x5F only computes and logs the checksum; no state changes.
		if (messageId == 0x5F) {
		    //校验和
            int checkSum = getCheckSum(content, content.length);
            String text = Arrays.toString(content).replace("[", "");
            String value = text.replace("]", "");
            Log.d(TAG, "onReceiveMessage: checkSum = " + checkSum + ", text = " + text + ", value = " + value);

        } else if (messageId == 0x60) {
            // 根据返回值设置拍照分辨率
            String text = Arrays.toString(content).replace("[", "");
            // Message 0x60 sets the capture resolution used by the photo button, the countdown and
            // the remote triggers. "20" gives 1920 × 1080, "21" gives 3840 × 2160 and "0" gives −1
            // × −1. Any other value leaves the fields as they were.
            String value = text.replace("]", "");
            Log.d(TAG, "onReceiveMessage: text = " + text + ", value = " + value);
            if (value.equals("0")){
                width = -1;
                height = -1;
                number = 1;
                isLoadEndp = true;
            }else if (value.equals("20")){
                width = 1920;
                height = 1080;
                number = 1;
                isLoadEndp = true;
            }else if (value.equals("21")){
                width = 3840;
                height = 2160;
                number = 1;
                isLoadEndp = true;
            }
        } else if (messageId == 0x41) {
            // Messages 0x41 and 0x40 take a photo or call clickRecordVideo with the current
            // resolution, and only when the content is the single byte 0.
            String text = Arrays.toString(content).replace("[", "");
            String value = text.replace("]", "");
            Log.d(TAG, "onReceiveMessage: 遥控器抓拍 text = " + text + ", value = " + value);
            if (value.equals("0"))
                clickTakePhotos(width, height, number);

        }else if (messageId == 0x40){
            String text = Arrays.toString(content).replace("[", "");
            String value = text.replace("]", "");
            Log.d(TAG, "onReceiveMessage: 遥控器录像 text = " + text + ", value = " + value);
            if (value.equals("0"))
                clickRecordVideo(width, height);
        }
	}

	@Override
	protected void onStart() {
		//================加载=============
		isFirstLoad = true;
		// loading runs before super.onStart, so isLoadEnd is false and the progress bar shows
		// before the parent's start work.
		loading();
		//===================================
		super.onStart();
		// Resets every toggle to off. The click handlers and stick listeners cast these view tags
		// to Boolean or Integer, so the tags must be set before any input arrives; a missing tag
		// would fail on unboxing.
		layoutContent.setVisibility(View.VISIBLE);
		layoutContent3d.setVisibility(View.INVISIBLE);
		JoystickControlViewLeft.setDefaultPosition(2);
		layoutContentBottom.setVisibility(View.GONE);
		faruiBtnVoice.setVisibility(View.INVISIBLE);
		faruiBtnFlip.setVisibility(View.INVISIBLE);
		layoutContentControl.setVisibility(View.INVISIBLE);
		faruiTvRecTime.setVisibility(View.GONE);
		layoutContentSecond.setVisibility(View.INVISIBLE);//更多->第二页->陀螺仪...
		faruiBtnGravity.setTag(false);
		faruiBtnGravity.setSelected(false);
		faruiBtnOff.setTag(false);
		faruiBtnOff.setImageResource(R.mipmap.btn_off);
		isOn = false;
		// Speed tag 1 matches factor 0.3. The tag runs from 1 to 3 and indexes the factor table in
		// the stop case.
		faruiBtnSpeed.setTag(1);
		faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
		currentSpeed = 0.3f;
		faruiBtnFlip.setTag(false);
		faruiBtnFlip.setSelected(false);
		// Height defaults to on. Its tag also decides whether the bottom bar and voice button
		// appear when controls are switched on.
		faruiBtnHeight.setTag(true);
		faruiBtnHeight.setSelected(true);
		faruiBtnHeight.setImageResource(R.mipmap.btn_height2);
		JoystickControlViewLeft.setCanReset(true);
		if ((Boolean) faruiBtnOff.getTag()) {
			layoutContentBottom.setVisibility(View.VISIBLE);
			faruiBtnVoice.setVisibility(View.VISIBLE);
		}
		faruiBtnNohead.setTag(false);
		faruiBtnNohead.setSelected(false);
		faruiBtnPath.setTag(false);
		faruiBtnPath.setSelected(false);
		isPath = false;
		layoutContentJoyRight.setVisibility(View.VISIBLE);
		layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
		faruiTrackView.setVisibility(View.INVISIBLE);
		faruiTrackView.reset();
		faruiBtnMore.setTag(false);
		faruiBtnMore.setSelected(false);
		faruiBtnLight.setVisibility(View.GONE);
		faruiBtnGesture.setVisibility(View.VISIBLE);
		faruiBtnGesture.setImageResource(R.mipmap.btn_gesture);
		//=======手势拍照====================
		bDetectingObject = false;
		faruiBtnFlyback.setTag(false);
		faruiBtnFlyback.setSelected(false);
		ControlUtil.setFlyBack(false);
		faruiBtnVoice.setTag(false);
		faruiBtnVoice.setSelected(false);
		//======3D=======
		faruiBtn3d.setTag(false);
		faruiBtn3d.setSelected(false);
		mVideoView.setVrMode(false);
		//=========录像===
		faruiBtnVideo.setTag(false);
		faruiBtnVideo.setSelected(false);
		faruiBtnVideo2.setSelected(false);
		faruiBtnVideo3.setSelected(false);
	}

	/**
	 * Expects the seek bar's parent to hold one button at child 0 and another at child 2. Tag 1
	 * steps the bar down and tag 2 steps it up in OnTouchClickListener.click.
	 */
	private void bindCsbhEvent(SeekBarControlView csbh) {
		ViewGroup vg = (ViewGroup) csbh.getParent();
		View left = vg.getChildAt(0);
		View right = vg.getChildAt(2);
		left.setTag(1);
		right.setTag(2);
		left.setOnTouchListener(new OnTouchClickListener(csbh));
		right.setOnTouchListener(new OnTouchClickListener(csbh));
	}

	/**
	 * Result 1 shows success and passes the file to mediaFrush. A negative result shows failure.
	 * Result 0 and values above 1 show nothing.
	 */
	@Override
	public void takePhotoCallBack(int resultCode, String fileName) {
		if (resultCode == 1) {
			Toast.makeText(MainFPVActivity.this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
			SystemUtils.mediaFrush(getApplication(), fileName);
			Log.d("test", "fileName=" + fileName);
		}else if (resultCode < 0 ){
			Toast.makeText(MainFPVActivity.this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The view work is posted with runOnUiThread. Result 0 starts all three recording timers from
	 * now with the "REC %s" format and selects the video buttons. A positive result stops and
	 * hides the timers, deselects the buttons and passes the file to mediaFrush. A negative result
	 * only shows an error toast.
	 */
	@Override
	public void videoRecordCallBack(final int resultCode, final String fileName) {
		super.videoRecordCallBack(resultCode, fileName);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (resultCode < 0) {
					Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
				} else if (resultCode == 0) {
					faruiTvRecTime3.setVisibility(View.VISIBLE);
					faruiTvRecTime2.setVisibility(View.VISIBLE);
					faruiTvRecTime.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setText("REC 00:00:00");
                    faruiTvRecTime3.setText("REC 00:00:00");
                    faruiTvRecTime.setText("REC 00:00:00");
                    faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime2.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime3.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime.setFormat("REC %s");
                    faruiTvRecTime2.setFormat("REC %s");
                    faruiTvRecTime3.setFormat("REC %s");
					faruiBtnVideo.setSelected(true);
					faruiBtnVideo2.setSelected(true);
					faruiBtnVideo3.setSelected(true);
					faruiTvRecTime.start();
					faruiTvRecTime2.start();
					faruiTvRecTime3.start();
				} else {
					faruiBtnVideo.setSelected(false);
					faruiBtnVideo2.setSelected(false);
					faruiBtnVideo3.setSelected(false);
					faruiTvRecTime.setVisibility(View.INVISIBLE);
					faruiTvRecTime2.setVisibility(View.INVISIBLE);
					faruiTvRecTime3.setVisibility(View.INVISIBLE);
                    faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime2.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime3.setBase(SystemClock.elapsedRealtime());
					faruiTvRecTime.stop();
                    faruiTvRecTime2.stop();
                    faruiTvRecTime3.stop();
					SystemUtils.mediaFrush(getApplication(), fileName);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each toggle keeps its state in its view's tag and flips it here; onStart sets the
		// starting values.
		switch (v.getId()) {
			case R.id.farui_btn_exit:
				playVoice();
				finish();
				break;
			case R.id.farui_btn_folder2:
			case R.id.farui_btn_folder3:
			case R.id.farui_btn_folder:
				// Opening the file list is refused while either stick is held. The video view's VR
				// mode is switched off before leaving when 3D is on.
				if (!JoystickControlViewLeft.isTouch && !JoystickControlViewRight.isTouch) {
					playVoice();
					Intent intentPhoto = new Intent(this, FileFromPickActivity.class);
					intentPhoto.putExtra("activityName","fpv");
					startActivity(intentPhoto);
					if (is3Dmode) {
						mVideoView.setVrMode(false);
					}
				}
				break;
			case R.id.farui_btn_takePic2:
			case R.id.farui_btn_takePic3:
			case R.id.farui_btn_takePic:
				// All three capture buttons are disabled for 1 s to absorb repeated taps. The
				// re-enable is posted first, then the buttons are disabled, then the photo is
				// taken with the current width, height and number.
				faruiBtnTakePic.postDelayed(new Runnable() {
					@Override
					public void run() {
						faruiBtnTakePic.setEnabled(true);
						faruiBtnTakePic2.setEnabled(true);
						faruiBtnTakePic3.setEnabled(true);
					}
				}, 1000);
				faruiBtnTakePic.setEnabled(false);
				faruiBtnTakePic2.setEnabled(false);
				faruiBtnTakePic3.setEnabled(false);
				Log.d("takePhoto", "width=" + width + ", height=" + height + ", number=" + number + ", isLoadEndp=" + isLoadEndp);
				clickTakePhotos(width, height, number);
				break;
			case R.id.farui_btn_video2:
			case R.id.farui_btn_video3:
			case R.id.farui_btn_video:
				// Same 1 s debounce for the three video buttons before recording is started or
				// stopped through clickRecordVideo.
				faruiBtnVideo.postDelayed(new Runnable() {
					@Override
					public void run() {
						faruiBtnVideo.setEnabled(true);
						faruiBtnVideo2.setEnabled(true);
						faruiBtnVideo3.setEnabled(true);
					}
				}, 1000);
				faruiBtnVideo.setEnabled(false);
				faruiBtnVideo2.setEnabled(false);
				faruiBtnVideo3.setEnabled(false);
				clickRecordVideo(width, height);
				break;
			case R.id.farui_btn_flyback:
				// Fly-back can only be switched while flip, path and voice are all off and the
				// left stick's vertical value, scaled 0 to 100, is above 40. Otherwise the tap is
				// ignored without a sound.
				if (!isLoadEnd) {
					Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
				} else if (!(Boolean) faruiBtnFlip.getTag() && !isPath && !(Boolean) faruiBtnVoice.getTag()
						&& JoystickControlViewLeft.getYValue(0, 100) > 40) {
					playVoice();
					boolean state = (Boolean) faruiBtnFlyback.getTag();
					faruiBtnFlyback.setTag(!state);
					faruiBtnFlyback.setSelected(!state);
					ControlUtil.setFlyBack(!state);
				}
				break;
			case R.id.farui_btn_3d2:
			case R.id.farui_btn_3d3:
			case R.id.farui_btn_3d:
				// The tag and the three button highlights flip together, but is3Dmode is taken
				// from the video view's own VR state. The 3D page's background stays visible until
				// the stream has loaded.
				playVoice();
				boolean status = (Boolean) faruiBtn3d.getTag();
				faruiBtn3d.setTag(!status);
				faruiBtn3d.setSelected(!status);
				faruiBtn3d2.setSelected(!status);
				faruiBtn3d3.setSelected(!status);
				is3Dmode = !mVideoView.isVrMode();
				mVideoView.setVrMode(is3Dmode);
				if (is3Dmode) {
					layoutContent3d.setVisibility(View.VISIBLE);
					layoutContent.setVisibility(View.GONE);
					if (isLoadEnd) {
						layoutContent3dBg.setVisibility(View.GONE);
					} else {
						layoutContent3dBg.setVisibility(View.VISIBLE);
					}
				} else {
					layoutContent3d.setVisibility(View.GONE);
					layoutContent.setVisibility(View.VISIBLE);
					layoutContent3dBg.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.farui_btn_height:
				playVoice();
				// Height on lets the left stick spring back; height off stops it resetting. The
				// bottom bar and voice button follow the new state only while controls are on.
				boolean isHeight = (Boolean) faruiBtnHeight.getTag();
				faruiBtnHeight.setTag(!isHeight);
				faruiBtnHeight.setSelected(!isHeight);
				JoystickControlViewLeft.setCanReset(!isHeight);
				if ((Boolean) faruiBtnOff.getTag()) {
					if (!isHeight) {
						layoutContentBottom.setVisibility(View.VISIBLE);
						faruiBtnVoice.setVisibility(View.VISIBLE);
					} else {
						layoutContentBottom.setVisibility(View.GONE);
						faruiBtnVoice.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case R.id.farui_btn_speed:
				// Cycles 1 → 2 → 3 → 1, with factors 0.3, 0.6 and 1. With 0.3 the right stick
				// spans round(89.25) = 89 to round(166.75) = 167 instead of 0 to 255.
				int speed = (Integer) faruiBtnSpeed.getTag();
				speed++;
				if (speed >= 4) {
					speed = 1;
				}
				faruiBtnSpeed.setTag(speed);
				playVoice();
				switch (speed) {
					case 1:
						faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
						currentSpeed = 0.3f;
						break;
					case 2:
						faruiBtnSpeed.setImageResource(R.mipmap.btn_six);
						currentSpeed = 0.6f;
						break;
					case 3:
						faruiBtnSpeed.setImageResource(R.mipmap.btn_ten);
						currentSpeed = 1f;
						break;
				}
				break;
			case R.id.farui_btn_gravity:
				playVoice();
				// Gravity, path and voice each drive the right stick. Turning gravity on first
				// clears path or voice, then locks the stick against touch so only the sensor
				// moves it. Turning it off unlocks and recentres the stick.
				if (mGSensor.isOpen()) {
					JoystickControlViewRight.setCanTouch(true);
					JoystickControlViewRight.reset();
					mGSensor.onPause();
					faruiBtnGravity.setSelected(false);
				} else {
					if ((Boolean) faruiBtnPath.getTag()) {
						faruiBtnPath.setSelected(false);
						faruiBtnPath.setTag(false);
						isPath = false;
						layoutContentJoyRight.setVisibility(View.VISIBLE);
						layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
						faruiTrackView.setVisibility(View.INVISIBLE);
						faruiTrackView.reset();
					} else if ((Boolean) faruiBtnVoice.getTag()) {
						faruiBtnVoice.setSelected(false);
						faruiBtnVoice.setTag(false);
						JoystickControlViewRight.setCanTouch(true);
						JoystickControlViewRight.reset();
						recognizerUtil.stopRecognize();
						faruiRecognizeText.setVisibility(View.GONE);
					}
					JoystickControlViewRight.setCanTouch(false);
					mGSensor.onResume();
					faruiBtnGravity.setSelected(true);
				}
				break;
			case R.id.farui_btn_off:
				playVoice();
				// A true tag means controls are shown and frames are sent; isOn is the copy the
				// send loop checks. The bottom bar and voice button appear only if height is also
				// on.
				boolean state = (Boolean) faruiBtnOff.getTag();
				if (state) {
					faruiBtnOff.setImageResource(R.mipmap.btn_off);
					layoutContentControl.setVisibility(View.GONE);
					layoutContentBottom.setVisibility(View.GONE);
					isOn = false;
					faruiBtnFlip.setVisibility(View.INVISIBLE);
					faruiBtnVoice.setVisibility(View.INVISIBLE);
				} else {
					faruiBtnOff.setImageResource(R.mipmap.btn_on);
					faruiBtnFlip.setVisibility(View.VISIBLE);
					layoutContentControl.setVisibility(View.VISIBLE);
					isOn = true;
					if ((Boolean) faruiBtnHeight.getTag()) {
						faruiBtnVoice.setVisibility(View.VISIBLE);
						layoutContentBottom.setVisibility(View.VISIBLE);
					}
				}
				faruiBtnOff.setTag(!state);
				break;
			case R.id.farui_btn_fix:
				// Calibration is sent only when connected and neither stick is held.
				if (!isLoadEnd) {
					Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
				} else if (!JoystickControlViewLeft.isTouch && !JoystickControlViewRight.isTouch) {
					playVoice();
					ControlUtil.setFlyCalibration();
				}
				break;
			case R.id.farui_btn_more:
				playVoice();
				boolean selected = (Boolean) faruiBtnMore.getTag();
				if (selected) {
					layoutContentSecond.setVisibility(View.INVISIBLE);
				} else {
					layoutContentSecond.setVisibility(View.VISIBLE);
				}
				faruiBtnMore.setTag(!selected);
				faruiBtnMore.setSelected(!selected);
				break;
			case R.id.farui_btn_light:
				playVoice();
				break;
			case R.id.farui_btn_gesture:
				playVoice();
				detectObject(!bDetectingObject);
				break;
			case R.id.farui_btn_voice:
				// Turning voice on clears gravity or path and locks the right stick so that only
				// recognised commands move it. It then starts recognition and clears the hint text
				// after 5 s. Turning voice off unlocks and recentres the stick and stops
				// recognition.
				if (!isLoadEnd) {
					Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
				} else {
					playVoice();
					selected = !(Boolean) faruiBtnVoice.getTag();
					faruiBtnVoice.setTag(selected);
					faruiBtnVoice.setSelected(selected);
					faruiBtnVoice.postDelayed(new Runnable() {
						@Override
						public void run() {
							faruiBtnVoice.setEnabled(true);
						}
					}, 1000);
					if (selected) {
						if (mGSensor.isOpen()) {
							JoystickControlViewRight.setCanTouch(true);
							JoystickControlViewRight.reset();
							mGSensor.onPause();
							faruiBtnGravity.setSelected(false);
						} else if (isPath) {
							faruiBtnPath.setSelected(false);
							faruiBtnPath.setTag(false);
							isPath = false;
							layoutContentJoyRight.setVisibility(View.VISIBLE);
							layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
							faruiTrackView.setVisibility(View.INVISIBLE);
							faruiTrackView.reset();
						}
						JoystickControlViewRight.setCanTouch(false);
						JoystickControlViewRight.reset();
						recognizerUtil.startRecognize();
						faruiRecognizeText.setVisibility(View.VISIBLE);
						faruiRecognizeText.setText(R.string.ic_voice_tips);
						// 5秒后清空提示
						faruiRecognizeText.postDelayed(new Runnable() {
							@Override
							public void run() {
								faruiRecognizeText.setText("");
							}
						}, 5000);
					} else {
						JoystickControlViewRight.setCanTouch(true);
						JoystickControlViewRight.reset();
						recognizerUtil.stopRecognize();
						faruiRecognizeText.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.farui_btn_rotate:
				// The sound plays even when not connected. When connected, the button is blocked
				// for 1.5 s and a fixed five-byte sequence is sent once. Casting each int to byte
				// keeps its low 8 bits, so 0xCC goes out with that bit pattern.
				playVoice();
				if (!isLoadEnd) {
					Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
				} else {
					faruiBtnRotate.setEnabled(false);
					faruiBtnRotate.postDelayed(new Runnable() {
						@Override
						public void run() {
							faruiBtnRotate.setEnabled(true);
						}
					}, 1500);
					int[] rcmd = new int[5];
					byte[] bytes = new byte[rcmd.length];
					rcmd[0] = 0x55;
					rcmd[1] = 0x01;
					rcmd[2] = 0x02;
					rcmd[3] = 0x03;
					rcmd[4] = 0xCC;
					for (int i = 0; i < rcmd.length; i++) {
						bytes[i] = (byte) rcmd[i];
					}
					sendFlyControllerData(bytes);
					Log.d("rotate", "" + Arrays.toString(rcmd));
				}
				break;
			case R.id.farui_btn_nohead:
				if (!isLoadEnd) {
					Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
				} else {
					playVoice();
					boolean isNoHead = (Boolean) faruiBtnNohead.getTag();
					faruiBtnNohead.setSelected(!isNoHead);
					faruiBtnNohead.setTag(!isNoHead);
					ControlUtil.setFlyNoHead(!isNoHead);
				}
				break;
			//==========翻转==========
			case R.id.farui_btn_flip:
				// Flip can be armed only with fly-back and path off. Arming sets the factor to 1,
				// so the right stick's output spans the full 0 to 255. Disarming clears the roll
				// flag and restores the factor from the speed tag.
				if (!isLoadEnd) {
					Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
				} else if (!(Boolean) faruiBtnFlyback.getTag() && !isPath) {
					playVoice();
					state = (Boolean) faruiBtnFlip.getTag();
					faruiBtnFlip.setTag(!state);
					faruiBtnFlip.setSelected(!state);
					if (!state) {
						currentSpeed = 1;
					} else {
						ControlUtil.setFly360Roll(false);
						int speed1 = (Integer) faruiBtnSpeed.getTag();
						switch (speed1) {
							case 1:
								currentSpeed = 0.3f;
								break;
							case 2:
								currentSpeed = 0.6f;
								break;
							case 3:
								currentSpeed = 1f;
								break;
						}
					}
				}
				break;
			case R.id.farui_btn_path:
				// Path mode can be toggled only with fly-back and flip off. The local isPath holds
				// the old state, so !isPath means path is being turned on. Gravity or voice is
				// then cleared, the right stick and trim bar are hidden and the track view is
				// shown. Turning path off restores them and clears the drawn track.
				if (!(Boolean) faruiBtnFlyback.getTag() && !(Boolean) faruiBtnFlip.getTag()) {
					playVoice();
					boolean isPath = (Boolean) faruiBtnPath.getTag();
					faruiBtnPath.setTag(!isPath);
					faruiBtnPath.setSelected(!isPath);
					this.isPath = !isPath;
					if (!isPath) {
						if (mGSensor.isOpen()) {
							JoystickControlViewRight.setCanTouch(true);
							JoystickControlViewLeft.setCanTouch(true);
							JoystickControlViewRight.reset();
							mGSensor.onPause();
							faruiBtnGravity.setSelected(false);
						} else if ((Boolean) faruiBtnVoice.getTag()) {
							faruiBtnVoice.setSelected(false);
							faruiBtnVoice.setTag(false);
							JoystickControlViewRight.setCanTouch(true);
							JoystickControlViewRight.reset();
							recognizerUtil.stopRecognize();
							faruiRecognizeText.setVisibility(View.GONE);
						}
						layoutContentJoyRight.setVisibility(View.INVISIBLE);
						layoutContentSeekbarRightUp.setVisibility(View.INVISIBLE);
						faruiTrackView.setVisibility(View.VISIBLE);
					} else {
						layoutContentJoyRight.setVisibility(View.VISIBLE);
						layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
						faruiTrackView.setVisibility(View.INVISIBLE);
						faruiTrackView.reset();
					}
				}
				break;
			case R.id.farui_btn_up:
				playVoice();
				ControlUtil.setFlyUp();
				break;
			case R.id.farui_btn_stop://飞机停止
				playVoice();
				// Stop also clears headless, flip and fly-back with their tags, so none stays
				// latched after the stop command. Clearing flip restores the speed level's factor.
				if(faruiBtnNohead.isSelected()) {
					ControlUtil.setFlyNoHead(false);
					faruiBtnNohead.setSelected(false);
					faruiBtnNohead.setTag(false);
				}
				if(faruiBtnFlip.isSelected()) {
					ControlUtil.setFly360Roll(false);
					faruiBtnFlip.setSelected(false);
					faruiBtnFlip.setTag(false);
					// Speed tag 1 to 3 indexes this table, so tag 2 gives 0.6.
					currentSpeed = new float[]{0.3f, 0.6f, 1f}[(Integer) faruiBtnSpeed.getTag() - 1];
				}
				faruiBtnFlyback.setSelected(false);
				faruiBtnFlyback.setTag(false);
				ControlUtil.setFlyBack(false);
				ControlUtil.setFlyStop();
				break;
			case R.id.farui_btn_down:
				playVoice();
				ControlUtil.setFlyDown();
				break;
		}
	}

	/**
	 * Sends the snapped stick values instead of live input for about 300 ms, which is about six
	 * frames at the loop's 50 ms period. A new thread then resets them to 128 and, on the UI
	 * thread, disarms flip and the roll flag and restores the speed factor.
	 */
	private void resetDefaultSpeed(int nowX, int nowY) {
		mX360 = nowX;
		mY360 = nowY;
		is360RollResetModeReseting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Centre values are written before the UI post clears the flag, so frames sent in
				// between carry 128 on both axes.
				mX360 = 128;
				mY360 = 128;
				faruiBtnFlip.post(new Runnable() {
					@Override
					public void run() {
						ControlUtil.setFly360Roll(false);
						faruiBtnFlip.setSelected(false);
						faruiBtnFlip.setTag(false);
						is360RollResetModeReseting = false;
						int speed = (Integer) faruiBtnSpeed.getTag();
						switch (speed) {
							case 1:
								currentSpeed = 0.3f;
								break;
							case 2:
								currentSpeed = 0.6f;
								break;
							case 3:
								currentSpeed = 1f;
								break;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Snaps a 0–255 stick value to the nearest end once it is within a quarter range of it: 200 →
	 * 255 and 60 → 0, while 100 stays 100.
	 */
	private int maxFilter(int value) {
		double maxMove50 = 255 * 0.75f;
		double minMove50 = 255 * 0.25f;
		if (value >= maxMove50) {
			value = 255;
		} else if (value <= minMove50) {
			value = 0;
		}
		return value;
	}

	/**
	 * Blocks sending until onStartPlayback sets isLoadEnd. The background image appears only when
	 * isFirstLoad is set, which onStart does each time before calling here.
	 */
	public void loading() {
		isLoadEnd = false;
		if (isFirstLoad) {
			isFirstLoad = false;
			faruiBtnBackground.setVisibility(View.VISIBLE);
		}
		faruiProgressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Marks the stream as started; from here the send loop and the connection-gated buttons work.
	 */
	@Override
	public void onStartPlayback() {
		super.onStartPlayback();
		faruiProgressbar.setVisibility(View.GONE);
		isLoadEnd = true;
		isFirstLoad = false;
		faruiBtnBackground.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		Log.d("test", "---start----onStop-------");
		super.onStop();
		// Stops frame sending and releases voice and gravity control, so the stick is touchable
		// again on return. Gesture detection ends too, as onStart shows it off.
		isOn = false;
		if (((Boolean) faruiBtnVoice.getTag())) {
			if (recognizerUtil != null) {
				recognizerUtil.stopRecognize();
				JoystickControlViewRight.setCanTouch(true);
				JoystickControlViewRight.reset();
			}
			faruiBtnVoice.setTag(false);
		}
		if (mGSensor != null && mGSensor.isOpen()) {
			mGSensor.onPause();
			JoystickControlViewRight.setCanTouch(true);
			JoystickControlViewRight.reset();
		}
		if (is3Dmode) {
			is3Dmode = false;
		}
		detectObject(false);
	}

	@Override
	public void onDestroy() {
		// Releases the bus, sound pool, command connection, sensor and recognizer. isStopThread
		// makes the send loop leave after its current 50 ms sleep.
		super.onDestroy();
		BusProvider.getBus().unregister(this);
		mSoundPool.release();
		CMDSendUtil.disconnect();
		if (mGSensor != null) {
			mGSensor.onDestroy();
		}
		if (recognizerUtil != null) {
			recognizerUtil.exitRecognize();
		}
		isOn = false;
		isStopThread = true;
		Log.d("test", "MainActivity" + "  onDestroy");
		System.gc();
	}

	/**
	 * Time in ms of the last back press that showed the exit hint. It starts at 0, so the first
	 * press always shows the hint.
	 */
	double exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within 2 s finishes the screen; otherwise the press only records the
		// time and shows a hint. Back is consumed, while every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				exitTime = System.currentTimeMillis();
				Toast.makeText(this, getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	/**
	 * Trim feedback: nothing at MAX or MIN, sample 3 at MID and sample 1 anywhere else, and only
	 * when isRing is set.
	 */
	private void playVoice(int progress, Control control) {
		if (isRing) {
			if (progress != control.MAX && progress != control.MIN) {
				if (progress == control.MID) {
					SoundPlayUtils.play(3);
				} else {
					SoundPlayUtils.play(1);
				}
			}
		}
	}

	/**
	 * Button-click sound, sample 4, played only when isRing is set.
	 */
	private void playVoice() {
		if (isRing) {
			SoundPlayUtils.play(4);
		}
	}

	/**
	 * isStopThread ends the send loop; isStopSend pauses it without ending it.
	 */
	boolean isStopSend, isStopThread;

    /**
     * Adds bytes as unsigned values from index 1, so index 0 is skipped as well as index 3, then
     * keeps the low 8 bits. Example: {9, 200, 100, 7, 10} sums 200 + 100 + 10 = 310, and 310 &
     * 0xFF = 54.
     */
    public static int getCheckSum(byte[] data, int dataLen){
        int checkSum = 0;
        for(int i = 1; i < dataLen; i++)    //从第1位开始累加，跳过第3位（校验和）
        {
            if(i == 3)
                continue;
            checkSum += data[i] & 0x000000FF;
        }
        checkSum = checkSum & 0xFF;
        return checkSum;
    }

    /**
     * Logs up to printLen bytes as space-prefixed two-digit upper-case hex, stopping early at the
     * array's end. For example, {−1, 5} logs " FF 05".
     */
    public void printfArray(byte[] data, int printLen) {
	    int i;
        String string = "";
        for(i = 0; i < data.length && i < printLen; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if(hex.length() == 1)
                string = string + " 0" + hex;
            else
                string = string + " " + hex;
        }
        Log.d(TAG, "xyz十六进制打印 = " + string.toUpperCase());
    }

	/**
	 * Builds and sends one 8-byte frame every 50 ms, reusing the same two buffers on each pass.
	 * Bytes 0 and 7 are fixed, and bytes 1 and 2 are roll and pitch. Byte 3 is the left stick's
	 * vertical value, byte 4 is yaw with trim and byte 5 is ControlUtil.CONTROL_FLAG. Byte 6 is
	 * the XOR of bytes 1 to 5.
	 */
	private void sendCommand() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int[] cmd = new int[8];
				byte[] bytes = new byte[cmd.length];
				while (!isStopThread) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					if (isStopSend) {
						continue;
					}
					// Frames stop while controls are off or the stream has not started.
					if (!isOn || !isLoadEnd) {
						continue;
					}
					cmd[0] = 0x66;
					// During a flip hold the snapped values replace both stick and path input.
					if (is360RollResetModeReseting) {
						cmd[1] = mX360;
						cmd[2] = mY360;
					} else {
						cmd[1] = adjust(getAileValue());
						cmd[2] = adjust(getElevValue());
                        Log.d("建荣cmd", "cmd[1]:" + cmd[1] + ",cmd[2]:" + cmd[2]);
                    }
					// Left stick vertical value on a 1 to 255 scale; adjustTHR turns 1 and 2 into
					// 0.
					cmd[3] = adjustTHR(JoystickControlViewLeft.getYValue(1, 255));
                    // antiShake maps the left stick's horizontal axis to 0–255 with a wide centre
                    // band. Then the trim's absolute value (progress + MIN) is added and the sum
                    // is clamped.
                    cmd[4] = adjust(antiShake() + sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);//微调
					cmd[5] = ControlUtil.CONTROL_FLAG;//操作位
					// Example: bytes 1 to 5 of 128, 128, 0, 128, 0 give 128 ^ 128 ^ 0 ^ 128 ^ 0 =
					// 128.
					cmd[6] = (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5]) & 0xFF;
					cmd[7] = 0x99;
					// Casting keeps the low 8 bits, so 255 goes out as byte −1 with the same bits.
					for (int i = 0; i < cmd.length; i++) {
						bytes[i] = (byte) cmd[i];
					}
					sendFlyControllerData(bytes);
					Log.d("test", "" + Arrays.toString(cmd));
				}
			}
		}).start();
	}

	/**
	 * In path mode with a finger on the track, the touch point's y is scaled by the speed factor
	 * and mapped to 0–255. With factor 1, y = −1 gives 0, y = 0 gives round(127.5) = 128 and y = 1
	 * gives 255. Otherwise the stick is scaled into the speed-narrowed range and the trim's
	 * absolute value is added; the send loop clamps the sum.
	 */
	private int getElevValue() {
		//俯仰
		if (isPath && faruiTrackView.isMove()) {
			PointF point = faruiTrackView.getCurrentTouchPoint();
			float y = (point.y * currentSpeed + 1) / 2;
			return Math.round(y * 255);
		} else {
            int minValue = Math.round(127.5f - currentSpeed * 127.5f);
            int maxValue = Math.round(currentSpeed * 127.5f + 127.5f);
            int stickValue = JoystickControlViewRight.getYValue(minValue, maxValue);
            int sbValue = sbRightUp.getCurrentProgress();
			return stickValue + sbValue + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
		}
	}

	/**
	 * Treats readings of 2 or less as zero: 2 → 0, 3 → 3.
	 */
	private int adjustTHR(int num) {
		return num <=2 ? 0 : num;
	}

	/**
	 * Same mapping as getElevValue on the horizontal axis, using the left-right trim bar.
	 */
	private int getAileValue() {
		//滚转
		if (isPath && faruiTrackView.isMove()) {
			PointF point = faruiTrackView.getCurrentTouchPoint();
			float x = (point.x * currentSpeed + 1) / 2;
			return Math.round(x * 255);
		} else {
            int minValue = Math.round(127.5f - currentSpeed * 127.5f);
            int maxValue = Math.round(currentSpeed * 127.5f + 127.5f);
            int stickValue = JoystickControlViewRight.getXValue(minValue, maxValue);
            int sbValue = sbRightDown.getCurrentProgress();
			return stickValue + sbValue + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
		}
	}

	/**
	 * Clamps to one unsigned byte: 300 → 255 and −4 → 0.
	 */
	private int adjust(int num) {
		if (num > 255)
			num = 255;
		return num < 0 ? 0 : num;
	}

	/**
	 * With shakePercent 0.2, maxValue = (int)(255 / 0.8) = 318, raised to the odd 319; middleValue
	 * = 160 and floatValue = 32. Raw readings from 128 to 192 all give 128. Readings above 192
	 * drop by 64, so 319 gives 255, and readings below 128 pass through unchanged.
	 */
	private int antiShake() {
		//应该偏移的摇杆值
		double shakePercent = 0.2;
		int maxValue = (int) (255 / (1 - shakePercent));
		if (maxValue % 2 != 1)
			maxValue++;
		int middleValue = maxValue / 2 + 1;//所得的中间值
		int floatValue = (maxValue - 255) / 2;//上下浮动的值  往上+，往下-
        //旋转遥控摇杆最大值
        int num = JoystickControlViewLeft.getXValue(0, maxValue);
		if (num >= middleValue - floatValue && num <= middleValue + floatValue)
			num = 128;
		else if (num > middleValue + floatValue) {
			num -= floatValue * 2;
		}
		return num;
	}

	/**
	 * Makes the trim buttons repeat while held. touch is volatile because the repeat thread reads
	 * it while the UI thread writes it. Returning true claims the whole gesture, so ACTION_UP and
	 * ACTION_CANCEL arrive here.
	 */
	class OnTouchClickListener implements View.OnTouchListener {
		private volatile boolean touch = false;
		private SeekBarControlView csbh;

		public OnTouchClickListener(SeekBarControlView csbh) {
			this.csbh = csbh;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touch = true;
					onAutoTouch(v);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					touch = false;
					break;
			}
			return true;
		}

		/**
		 * While the finger stays down, one step is posted to the UI thread every 100 ms. The first
		 * step comes 100 ms after the press. The loop ends when ACTION_UP or ACTION_CANCEL clears
		 * touch.
		 */
		public void onAutoTouch(final View v) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (touch) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						v.post(new Runnable() {
							@Override
							public void run() {
								click(v);
							}
						});
					}
				}
			}).start();
		}

		/**
		 * Tag 1 lowers progress and tag 2 raises it, stopping at 0 and getMax. The bar that
		 * changed decides the sound, the logged absolute value and which SaveData slot stores the
		 * 0-based progress. Any bar other than sbRightDown and sbRightUp is handled as the turn
		 * trim.
		 */
		private void click(View v) {
			int cp = csbh.getCurrentProgress();
			switch ((Integer) v.getTag()) {
				case 1:
					if (cp > 0) {
						csbh.setCurrentProgress(cp - 1);
					}
					break;
				case 2:
					if (cp < csbh.getMax()) {
						csbh.setCurrentProgress(cp + 1);
					}
					break;
			}
			if (csbh == sbRightDown) {
				int progress = sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
				playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT);
				System.out.println("左右方向微调:" + progress);
				if (isAutoSave) {
					SaveData.setCsbhLR(sbRightDown.getCurrentProgress());
				}
			} else if (csbh == sbRightUp) {
				int progress = sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
				playVoice(progress, ControlUtil.FINE_TUNING_BEFORE_AFTER);
				System.out.println("前后方向微调:" + progress);
				if (isAutoSave) {
					SaveData.setCsbhUD(sbRightUp.getCurrentProgress());
				}
			} else {
				int progress = sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN;
				playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN);
				System.out.println("转向微调:" + progress);
				if (isAutoSave) {
					SaveData.setCsbhSP(sbLeftDown.getCurrentProgress());
				}
			}
		}
	}

	//=========================================以下为拍照录像命令=====================================================

	public static SoundPool mSoundPool;
	/**
	 * Set by onCreate from SoundPool.load; zero until then.
	 */
	public static int mSoundIdShutter = 0;
	public static int mSoundIdPictureTime = 0;
	public static int mSoundIdRecordStart = 0;
	public static int mSoundIdRecordStop = 0;
	public static int mSoundIdRecordFail = 0;
	// 手势拍照
	private void initCountDownAnimation() {
		Log.d(TAG, "onReceivedFrame: 手势拍照倒计时      55555555555555555555");
		// Three-count animation on the countdown text view. When it ends, the photo is taken on
		// the UI thread with the width, height and number current at that moment.
		mTakePhotoCountDownAnimation = new CountDownAnimation(
				(TextView) findViewById(R.id.farui_countdown_textView), 3);
		mTakePhotoCountDownAnimation
				.setCountDownListener(new CountDownAnimation.CountDownListener() {
					@Override
					public void onCountDownEnd(CountDownAnimation animation) {
						faruiCountdownTextView.post(new Runnable() {
							@Override
							public void run() {
								clickTakePhotos(width, height, number);
							}
						});
					}
				});
	}

	/**
	 * Each count shrinks to nothing around its centre while fading out; AnimationSet(false) lets
	 * the scale and the fade keep their own interpolators. Needs initCountDownAnimation to have
	 * run.
	 */
	public static void startCountDownAnimation() {
		Animation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		mTakePhotoCountDownAnimation.setAnimation(animationSet);
		mTakePhotoCountDownAnimation.start();
	}

	private void cancelCountDownAnimation() {
		mTakePhotoCountDownAnimation.cancel();
	}

	/**
	 * The timer's first run is immediate, so the value goes 3 → 2 at 0 s, → 1 at 1 s and → 0 at 2
	 * s, when the timer cancels itself. The static field is written on the Timer's thread.
	 */
	public static void initVideoPostureCountDown() {
		mVideoPostureCountdown = 3;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mVideoPostureCountdown--;
				if (mVideoPostureCountdown == 0) {
					timer.cancel();
				}
			}
		}, 0, 1000);
	}

	/**
	 * Both helpers use the same settings: a face threshold of 0.5, an object threshold of 0.8 and
	 * a trigger count of 1.
	 */
	private void initPostureHelpers() {
		mPhotoPostureHelper = new ObjectDetectorHelper();
		mPhotoPostureHelper.setFaceProbThreshold(0.5f);
		mPhotoPostureHelper.setProbThreshold(0.8f);
		mPhotoPostureHelper.setTriggerCount(1);
		mVideoPostureHelper = new ObjectDetectorHelper();
		mVideoPostureHelper.setFaceProbThreshold(0.5f);
		mVideoPostureHelper.setProbThreshold(0.8f);
		mVideoPostureHelper.setTriggerCount(1);
	}

	/**
	 * Returns at once when already in the requested state. Enabling needs mVideoView; without it
	 * the state stays off. Enabling turns on frame output and starts a "DetectObject" handler
	 * thread whose handler is published in the static mVisionProcHandler. Disabling quits that
	 * thread and clears the handler. The gesture icon is then set from bDetectingObject.
	 */
	private void detectObject(boolean enable) {
		if (enable == bDetectingObject) {
			return;
		}
		if (enable) {
			if (mVideoView != null) {
				mVideoView.setOutputVideo(true);
				mVisionProcHandlerThread = new HandlerThread("DetectObject");
				mVisionProcHandlerThread.start();
				mVisionProcHandler = new Handler(
						mVisionProcHandlerThread.getLooper());
				bDetectingObject = true;
				Log.d(TAG, "onReceivedFrame: 识别手势              true");
			}
		} else {
			bDetectingObject = false;
			if (mVideoView != null) {
				mVideoView.setOutputVideo(false);
			}
			if (mVisionProcHandlerThread != null) {
				mVisionProcHandlerThread.quit();
				mVisionProcHandlerThread = null;
			}
			mVisionProcHandler = null;
		}
		faruiBtnGesture
				.setImageResource(bDetectingObject ? R.mipmap.btn_gesture2
						: R.mipmap.btn_gesture);
	}

	/**
	 * Controls only the main-page timer. When shown it counts from now; when hidden it stops and
	 * its text is cleared.
	 */
	public static void showChronometer(boolean bShow) {
		if (bShow) {
			faruiTvRecTime.setVisibility(View.VISIBLE);
			faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
			faruiTvRecTime.start();
		} else {
			faruiTvRecTime.stop();
			faruiTvRecTime.setVisibility(View.INVISIBLE);
			faruiTvRecTime.setText("");
		}
	}
}

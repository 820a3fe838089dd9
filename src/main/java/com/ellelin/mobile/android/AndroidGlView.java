/*
 * Hosts the OpenGL surface that drives a native app: on the GL thread, onDrawFrame paces frames to
 * a target rate and then runs native update, draw and garbage collection. Lifecycle calls (stop,
 * pause, unpause, resume, suspend) update flags here and use queueEvent to run the matching
 * NativeApp call on the GL thread; RenderingThreadRunner is set up to use the same queue. Touch,
 * mouse, joystick and key input become MotionEventData objects sent to AndroidUserInteractionApi.
 * Surface size, density and cutout insets go to the device API on each surface create or change.
 * The first surface change starts the native app.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.render.ConfigChooser;
import com.ellelin.mobile.android.render.ContextFactory;
import com.ellelin.mobile.android.render.RenderSettings;
import com.ellelin.mobile.api.device.DisplayMetricsData;
import com.ellelin.mobile.api.interaction.AndroidUserInteractionApi;
import com.ellelin.mobile.utils.JavaSampler;
import com.ellelin.mobile.utils.LogcatReader;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.Runner;
import com.ellelin.mobile.utils.input.MotionEventData;
import com.ellelin.mobile.utils.input.MotionEventType;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.ExceptionReporter;

public class AndroidGlView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Splits a sleep given in nanoseconds into the millisecond and nanosecond arguments of
	 * Thread.sleep.
	 */
	public static final long NANOS_IN_MILLIS = 1_000_000L;
	public final SurfaceRedrawNeededAsyncWorkaround redrawWorkaround = new SurfaceRedrawNeededAsyncWorkaround();
	public final Activity activity;
	public final DisplayMetrics displayMetrics;
	public final AndroidPreferences preferences;
	/**
	 * Target nanoseconds per frame. onDrawFrame sleeps for whatever part of it the last frame did
	 * not use.
	 */
	public long frameTime;
	/**
	 * Last stick values sent, scaled by 1000, stored as x,y pairs: slots 0 and 1 for stick 0,
	 * slots 2 and 3 for stick 1.
	 */
	public final int[] gamepadAxes = new int[4];
	/**
	 * Last hat direction sent for each axis, as -1, 0 or 1. Index 0 is horizontal and index 1 is
	 * vertical.
	 */
	public final int[] gamepadHat = new int[2];
	public boolean started = false;
	/**
	 * Atomic so that resume and suspend each act only once per state change, through
	 * compare-and-set.
	 */
	public final AtomicBoolean suspended = new AtomicBoolean(false);
	public boolean paused = false;
	/**
	 * True from the moment a resume is queued until NativeApp.resume has returned on the GL
	 * thread; glSuspendInProgress does the same for suspend.
	 */
	public final AtomicBoolean glResumeInProgress = new AtomicBoolean(false);
	public final AtomicBoolean glSuspendInProgress = new AtomicBoolean(false);
	/**
	 * Start time the previous frame was scheduled for, in System.nanoTime units.
	 */
	public long drawTimestamp = System.nanoTime();
	public final LogcatReader logcatReader = new LogcatReader();
	public static final String PREF_KEY_READ_LOGS = "PREF_LOGREAD";

	public final Log log = AndroidLog.forClass(getClass());
	/**
	 * Constant switch: when true, each frame runs through sampledDrawFrame and the sampler is
	 * turned on.
	 */
	public static final boolean PROFILING = false;

	public AndroidGlView(Activity activity,
						 DisplayMetrics displayMetrics,
						 AndroidPreferences preferences) {
		this(activity, displayMetrics, preferences, new RenderSettings());
	}

	public AndroidGlView(Activity activity,
						 DisplayMetrics displayMetrics,
						 AndroidPreferences preferences,
						 RenderSettings settings) {
		super(activity);
		this.activity = activity;
		this.displayMetrics = displayMetrics;
		this.preferences = preferences;
		// settings.targetFps must be nonzero, because setTargetFps divides by it.
		setTargetFps(settings.targetFps);
		// Asks GLSurfaceView to keep the EGL context across onPause, so GL resources can survive a
		// pause.
		setPreserveEGLContextOnPause(true);
		// Sends tasks given to RenderingThreadRunner to this view's GL thread.
		RenderingThreadRunner.init(new Runner() {
			@Override
			public void run(Runnable task) {
				queueEvent(task);
			}
		});
		// GLSurfaceView accepts a context factory and config chooser only before setRenderer, so
		// configureSurface sets them first.
		configureSurface(this, settings);
		if (PROFILING) {
			log.info("Profiling ENABLED");
			JavaSampler.enabled(true);
		} else {
			log.info("Profiling disabled");
			JavaSampler.enabled(false);
		}
	}

	public void configureSurface(Renderer renderer, RenderSettings settings) {
		setEGLContextFactory(new ContextFactory(settings));
		setEGLConfigChooser(new ConfigChooser(settings));
		setRenderer(renderer);
		// In continuous mode onDrawFrame is called again and again; the sleep inside it sets the
		// actual rate.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Sends a back-button event to the interaction API with position 0,0 and id 0.
	 */
	public void onBackButtonPressed() {
		MotionEventData data = new MotionEventData();
		data.setMotionEventType(MotionEventType.BUTTON_BACK);
		data.setX(0);
		data.setY(0);
		data.setId(0);
		AndroidUserInteractionApi.getInstance().onMotionEvent(data);
	}

	@Override
	public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
		// GLSurfaceView gets the finishDrawing callback only after redrawWorkaround has wrapped
		// it.
		super.surfaceRedrawNeededAsync(holder, redrawWorkaround.register(finishDrawing));
	}

	public void stop() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				NativeApp.stop();
			}
		});
	}

	/**
	 * The paused flag makes repeated pause calls queue just one native pause, and unpause queues a
	 * native unpause only after a pause. sendDeviceLogs runs in the same GL task, after the native
	 * pause.
	 */
	public void pause() {
		if (!paused) {
			paused = true;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					NativeApp.pause();
					sendDeviceLogs();
				}
			});
		}
	}

	public void unpause() {
		if (paused) {
			paused = false;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					NativeApp.unpause();
				}
			});
		}
	}

	/**
	 * The compare-and-set acts only on a suspended-to-resumed change, and each such change queues
	 * one native resume.
	 */
	public void resume() {
		if (suspended.compareAndSet(true, false)) {
			// onResume restarts GLSurfaceView rendering. The native resume then runs on the GL
			// thread and clears glResumeInProgress when it finishes.
			onResume();
			glResumeInProgress.set(true);
			queueEvent(this::resumeOnGlThread);
		}
	}

	private void resumeOnGlThread() {
		NativeApp.resume();
		glResumeInProgress.set(false);
	}

	public void suspend() {
		// Only a change from resumed to suspended queues the native suspend. The view itself is
		// paused later, on the UI thread, after NativeApp.suspend returns.
		if (suspended.compareAndSet(false, true)) {
			glSuspendInProgress.set(true);
			queueEvent(this::suspendOnGlThread);
		}
	}

	private void suspendOnGlThread() {
		NativeApp.suspend();
		// Goes back to the UI thread for onPause. glSuspendInProgress is cleared right after
		// posting, without waiting for that UI task.
		activity.runOnUiThread(this::pauseIfSuspendedInstance);
		glSuspendInProgress.set(false);
	}

	private void pauseIfSuspendedInstance() {
		// If resume runs between the native suspend and this UI task, it clears suspended, and the
		// view is then not paused.
		if (suspended.get()) {
			onPause();
		}
	}

	private void checkReadLogs() {
	}

	private void sendDeviceLogs() {
	}

	private void defaultDrawFrame() {
		// Runs in this order every frame: update, then draw, then garbage collection.
		NativeApp.callUpdate();

		NativeApp.callDraw();
		NativeApp.performGc();
	}

	private void sampledDrawFrame() {
		// Runs the same steps as defaultDrawFrame, each between measure and finish under its own
		// label. The samples are flushed once per frame.
		JavaSampler.measure("motion-events");
		JavaSampler.finish("motion-events");
		JavaSampler.measure("update");
		NativeApp.callUpdate();
		JavaSampler.finish("update");
		JavaSampler.measure("draw");
		NativeApp.callDraw();
		JavaSampler.finish("draw");
		JavaSampler.measure("gc");
		NativeApp.performGc();
		JavaSampler.finish("gc");
		JavaSampler.flush();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		final long timestamp = System.nanoTime();
		// The sleep is frameTime minus the time since the last scheduled start. At 60 fps
		// frameTime is 16,666,666 ns. If 10,000,000 ns have passed, sleepDelta is 6,666,666 ns, so
		// the thread sleeps 6 ms and 666,666 ns.
		long sleepDelta = frameTime - (timestamp - drawTimestamp);
		if (sleepDelta > 0) {
			try {
				Thread.sleep(sleepDelta / NANOS_IN_MILLIS, (int) (sleepDelta % NANOS_IN_MILLIS));
			} catch (InterruptedException e) {
				ExceptionReporter.report(e);

				// An interrupt skips this frame and leaves drawTimestamp unchanged.
				return;
			}
		}
		// Moving the timestamp to the planned wake time, not the real one, shortens the next sleep
		// by any oversleep. A late frame restarts from now, so lost time is not made up.
		drawTimestamp = sleepDelta > 0 ? timestamp + sleepDelta : timestamp;
		if (PROFILING) {
			sampledDrawFrame();
		} else {
			defaultDrawFrame();
		}
		checkReadLogs();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		updateSurfaceSize(width, height);
		if (!started) {
			NativeApp.start();
			started = true;
			final AppCompatActivity someActivity = (AppCompatActivity) getContext();
			// getContext must be an AppCompatActivity, or this cast throws. Immersive mode is set
			// on the UI thread because it changes the window.
			someActivity.runOnUiThread(() -> applyImmersiveWindowNow(someActivity));
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Sends the view's current size before telling native code the canvas exists.
		updateSurfaceSize(getWidth(), getHeight());
		NativeApp.onCanvasCreated();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MotionEventData data = createMotionEventData(event);
		AndroidUserInteractionApi.getInstance().onMotionEvent(data);
		// Every touch event is used here, whatever its action.
		return true;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Hover enter, move and exit are all sent as MOUSE_MOVE with the pointer position. Scroll
		// sends the vertical wheel axis cut to an int, so 0.9 or -0.9 becomes 0. Other mouse
		// actions return false and are left to the system.
		if (event.isFromSource(InputDevice.SOURCE_MOUSE)) {
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_HOVER_MOVE:
			case MotionEvent.ACTION_HOVER_ENTER:
			case MotionEvent.ACTION_HOVER_EXIT:
				MotionEventData data = new MotionEventData();
				data.setMotionEventType(MotionEventType.MOUSE_MOVE);
				data.setX((int)event.getX());
				data.setY((int)event.getY());
				AndroidUserInteractionApi.getInstance().onMotionEvent(data);
				return true;

			case MotionEvent.ACTION_SCROLL:
				data = new MotionEventData();
				data.setMotionEventType(MotionEventType.SCROLL);
				data.setWheelDelta((int)event.getAxisValue(MotionEvent.AXIS_VSCROLL));
				AndroidUserInteractionApi.getInstance().onMotionEvent(data);
				return true;
			}

			return false;
		}

		if (event.isFromSource(InputDevice.SOURCE_JOYSTICK) && event.getAction() == MotionEvent.ACTION_MOVE) {
			// While the soft keyboard is active every axis reads 0, so sticks report centre and
			// held hats are released. The event is then reported as not handled.
			boolean isGameInput = !NativeApp.getSoftKeyboard().isActive();
			updateGamepadStick(0, gamepadAxis(event, MotionEvent.AXIS_X, isGameInput), gamepadAxis(event, MotionEvent.AXIS_Y, isGameInput));
			// The Z and RZ axes make up the second stick.
			updateGamepadStick(1, gamepadAxis(event, MotionEvent.AXIS_Z, isGameInput), gamepadAxis(event, MotionEvent.AXIS_RZ, isGameInput));
			// virtual key codes: left 37, right 39, up 38, down 40
			updateGamepadHat(0, gamepadAxis(event, MotionEvent.AXIS_HAT_X, isGameInput), 37, 39);
			updateGamepadHat(1, gamepadAxis(event, MotionEvent.AXIS_HAT_Y, isGameInput), 38, 40);
			return isGameInput;
		}

		return false;
	}

	private float gamepadAxis(MotionEvent event, int axis, boolean isGameInput) {
		return isGameInput ? event.getAxisValue(axis) : 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the soft keyboard is active, keys are left to it. Keys with no virtual mapping
		// (-1) are left to the system. onKeyUp follows the same rules and sends RELEASED_KEY.
		if (NativeApp.getSoftKeyboard().isActive()) {
			return false;
		}
		keyCode = AndroidKeyMapper.getVirtualKeyCode(keyCode);
		if (keyCode == -1) {
			return false;
		}

		MotionEventData data = new MotionEventData();
		data.setMotionEventType(MotionEventType.PRESSED_KEY);
		data.setKeyCode(keyCode);
		AndroidUserInteractionApi.getInstance().onMotionEvent(data);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (NativeApp.getSoftKeyboard().isActive()) {
			return false;
		}
		keyCode = AndroidKeyMapper.getVirtualKeyCode(keyCode);
		if (keyCode == -1) {
			return false;
		}

		MotionEventData data = new MotionEventData();
		data.setMotionEventType(MotionEventType.RELEASED_KEY);
		data.setKeyCode(keyCode);
		AndroidUserInteractionApi.getInstance().onMotionEvent(data);
		return true;
	}

	private void setTargetFps(long fps) {
		// Integer division in nanoseconds, so 30 fps gives 33,333,333.
		frameTime = 1_000_000_000 / fps;
	}

	private MotionEventData createMotionEventData(MotionEvent event) {
		MotionEventData data = new MotionEventData();
		// The acting pointer's index is both the id and the index used to read x and y.
		// Coordinates hold an x,y pair for every pointer in index order, and each pair matches
		// pointerIds at the same position. Two pointers give [x0, y0, x1, y1] and [id0, id1].
		data.setId(event.getActionIndex());
		data.setX((int) event.getX(data.getId()));
		data.setY((int) event.getY(data.getId()));
		data.setMotionEventType(convertType(event));
		final int pointerCount = event.getPointerCount();
		ArrayList<Integer> coordinates = new ArrayList<>();
		ArrayList<Integer> pointerIds = new ArrayList<>();
		for (int i = 0; i < pointerCount; i++) {
			coordinates.add((int) event.getX(i));
			coordinates.add((int) event.getY(i));
			pointerIds.add(event.getPointerId(i));
		}
		data.setCoordinates(coordinates);
		data.setPointerIds(pointerIds);
		return data;
	}

	public static MotionEventType convertType(MotionEvent event) {
		// Any masked action not listed above becomes CANCEL.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return MotionEventType.POINTER_DOWN;
		case MotionEvent.ACTION_UP:
			return MotionEventType.POINTER_UP;
		case MotionEvent.ACTION_MOVE:
			return MotionEventType.POINTER_MOVE;
		case MotionEvent.ACTION_POINTER_DOWN:
			return MotionEventType.NEXT_POINTER_DOWN;
		case MotionEvent.ACTION_POINTER_UP:
			return MotionEventType.NEXT_POINTER_UP;
		case MotionEvent.ACTION_CANCEL:
		default:
			return MotionEventType.CANCEL;
		}
	}

	private void updateGamepadStick(int id, float x, float y) {
		// Axis values are scaled by 1000 and rounded, so 0.4567 becomes 457. An event is sent only
		// when one value of the pair changes, so repeats are dropped.
		int valueX = Math.round(x * 1000);
		int valueY = Math.round(y * 1000);
		int i = id * 2;
		if (gamepadAxes[i] != valueX || gamepadAxes[i + 1] != valueY) {
			gamepadAxes[i] = valueX;
			gamepadAxes[i + 1] = valueY;
			MotionEventData data = new MotionEventData();
			data.setMotionEventType(MotionEventType.GAMEPAD_AXIS);
			data.setId(id);
			data.setX(valueX);
			data.setY(valueY);
			AndroidUserInteractionApi.getInstance().onMotionEvent(data);
		}
	}

	private void updateGamepadHat(int id, float value, int negativeKeyCode, int positiveKeyCode) {
		int current = 0;
		// A limit of ±0.5 turns the axis into -1, 0 or 1. On a change, the old direction's key is
		// released before the new one is pressed: on hat 0, going from -1 to 1 releases 37 and
		// then presses 39.
		if (value > 0.5f) {
			current = 1;
		} else if (value < -0.5f) {
			current = -1;
		}
		if (current != gamepadHat[id]) {
			int last = gamepadHat[id];
			gamepadHat[id] = current;
			if (last != 0) {
				sendGamepadKey(
						MotionEventType.RELEASED_KEY,
						last < 0 ? negativeKeyCode : positiveKeyCode);
			}
			if (current != 0) {
				sendGamepadKey(
						MotionEventType.PRESSED_KEY,
						current < 0 ? negativeKeyCode : positiveKeyCode);
			}
		}
	}

	private void sendGamepadKey(MotionEventType type, int keyCode) {
		MotionEventData data = new MotionEventData();
		data.setMotionEventType(type);
		data.setKeyCode(keyCode);
		AndroidUserInteractionApi.getInstance().onMotionEvent(data);
	}

	private void updateSurfaceSize(int width, int height) {
		DisplayMetricsData displayMetricsData = new DisplayMetricsData();
		displayMetricsData.setWidth(width);
		displayMetricsData.setHeight(height);
		displayMetricsData.setDpi(displayMetrics.densityDpi);
		displayMetricsData.setDensity(displayMetrics.density);
		// Safe-area insets come from the display cutout on Android P and later; without a cutout
		// they keep the values DisplayMetricsData starts with.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowInsets windowInsets = getRootWindowInsets();
			DisplayCutout cutout = windowInsets.getDisplayCutout();
			if (windowInsets.hasInsets() && cutout != null) {
				displayMetricsData.setSafeAreaTop(cutout.getSafeInsetTop());
				displayMetricsData.setSafeAreaBottom(cutout.getSafeInsetBottom());
				displayMetricsData.setSafeAreaLeft(cutout.getSafeInsetLeft());
				displayMetricsData.setSafeAreaRight(cutout.getSafeInsetRight());
			}
		}
		NativeAndroidApplication.getInstance().getDeviceApi().updateDisplayMetrics(displayMetricsData);
	}

	public static void applyImmersiveWindowNow(AppCompatActivity activity) {
		android.view.Window window = activity.getWindow();
		// Clears the window background. Immersive sticky mode is set only if the activity has
		// window focus at that moment.
		window.setBackgroundDrawable(null);
		if (activity.hasWindowFocus()) {
			Utils.setImmersiveStickyWithHiddenSystemBars(activity);
		}
	}
}

/*
 * Bridges an Android activity to a native library loaded by the static block, so native code gets
 * lifecycle, frame, input, network, storage, logging and device-info services through static
 * methods. init must run first: it stores the activity, preferences, sound and music players,
 * creates the HTTP executor and soft keyboard, takes the first connectivity snapshot and registers
 * the connectivity receiver and memory callbacks. Most other methods read those static fields
 * without null checks. Callbacks that come from Android threads (keyboard text, network changes,
 * low memory) are posted through a RenderingThreadRunner before calling back into native code, and
 * HTTP results go back to native code tagged with the caller's integer handle. The static ioDelta,
 * reset by callUpdate, collects the I/O time spent within each update.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.network.RequestExecutor;
import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.NetworkStateListener;
import com.ellelin.mobile.security.Base64;
import com.ellelin.mobile.sound.Music;
import com.ellelin.mobile.sound.Sound;
import com.ellelin.mobile.utils.BaseEncryptionFlow;
import com.ellelin.mobile.utils.JavaSampler;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.StreamUtils;
import com.ellelin.mobile.utils.Toaster;
import com.ellelin.mobile.utils.compress.AndroidCompressor;
import com.ellelin.mobile.utils.compress.AndroidDecompressor;
import com.ellelin.mobile.utils.input.InputListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class NativeApp {
    /**
     * Base name passed to System.loadLibrary in the static block; the platform maps it to the
     * platform's shared-library file name.
     */
    private static final String VIZORNATIVE = "vizornative";
    /**
     * Set only by init and read by nearly every method here; calls made before init will
     * dereference null.
     */
    private static Activity context;
    private static AndroidSoundPlayer soundPlayer;
    private static AndroidMusicPlayer musicPlayer;
    private static ConnectivityManager connectivityManager;
    private static AndroidPreferences preferences;
    /**
     * Cached connectivity flag read by isNetworkAvailable; written by init and by the connectivity
     * receiver on every broadcast.
     */
    private static boolean internetConnectionActive = false;
    private static RenderingThreadRunner renderingThreadRunner;
    private static AndroidSoftKeyboard softKeyboard;
    private static BroadcastReceiver networkStateReceiver;
    /**
     * Listeners keyed by the native caller's handle, so subscribing again with the same handle
     * replaces the earlier listener; a concurrent map lets the receiver iterate while subscribe or
     * unsubscribe change it from other threads.
     */
    private static final Map<Integer, NetworkStateListener> networkStateListeners = new ConcurrentHashMap<Integer, NetworkStateListener>();

    private static RequestExecutor requestExecutor;

    /**
     * Milliseconds; callDraw and callUpdate toast when a frame step runs longer than this, and at
     * its default of 0 any step of 1 ms or more is reported.
     */
    public static long longOperationThreshold;
    /**
     * Accumulated nanoseconds (not milliseconds) spent in loadResource, loadData and saveData
     * since callUpdate last reset it.
     */
    public static long ioDelta = 0;
    /**
     * Built without a context so toasts before init have a target; init swaps in one bound to the
     * activity.
     */
    public static Toaster toaster = new Toaster(null);

    /**
     * Returns the same array it is given, with no transform applied.
     */
    public static byte[] decryptBytes(byte[] value) {
        return value;
    }

    /**
     * Returns the same array it is given, with no transform applied.
     */
    public static byte[] encryptBytes(byte[] value) {
        return value;
    }

    /**
     * One worker and an unbounded queue, so queued saveData writes run one at a time in submission
     * order and the caller never blocks on a full queue.
     */
    @Deprecated
    private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1,
            10000L, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque<Runnable>());

    /**
     * Builds the default HTTP configuration, switched to secure when the build flag asks for it,
     * and delegates to the full init.
     */
    public static void init(final Activity context, AndroidPreferences prefs, final AndroidSoundPlayer soundPlayer, final AndroidMusicPlayer musicPlayer) {
        com.ellelin.mobile.network.Configuration.Builder builder = new com.ellelin.mobile.network.Configuration.Builder();
        if (BuildConfig.secureConnection)
            builder.secure();
        init(context, prefs, soundPlayer, musicPlayer, builder.build());
    }

    public static void init(final Activity context, AndroidPreferences prefs, final AndroidSoundPlayer soundPlayer, final AndroidMusicPlayer musicPlayer, com.ellelin.mobile.network.Configuration httpConfiguration) {
        // The native side is initialised first, before any Java field it might call back into is
        // set.
        onInit();
        NativeApp.context = context;
        NativeApp.soundPlayer = soundPlayer;
        NativeApp.musicPlayer = musicPlayer;
        NativeApp.preferences = prefs;
        softKeyboard = new AndroidSoftKeyboard(NativeApp.context);
        renderingThreadRunner = new RenderingThreadRunner();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network (null) counts as offline.
        internetConnectionActive = info != null && info.isConnected();

        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                internetConnectionActive = info != null && info.isConnected();

                // The flag was refreshed just above, so every listener in this pass sees the same
                // new state.
                for (NetworkStateListener listener : networkStateListeners.values()) {
                    if (isNetworkAvailable()) {
                        listener.onConnectionEstablished();
                    } else {
                        listener.onConnectionLost();
                    }
                }
            }

            private void debugIntent(Intent intent) {
                Log.v("ellelin", "action: " + intent.getAction());
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.v("ellelin", "no extras");
                    return;
                }
                for (String key : extras.keySet()) {
                    Log.v("ellelin", "key [" + key + "]: " + extras.get(key));
                }
            }
        };

        // Unregistered only by exit; the field is nulled there so a second exit skips
        // unregistering.
        context.registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        requestExecutor = new RequestExecutor(httpConfiguration);

        // Send old Error log if it exists
        byte[] oldLog = null;
        // The error log lives in app-private storage (save true) and is read unencrypted.
        if (fileExists("error_log", true))
            oldLog = loadData("error_log", true, false);
        // loadData returns an empty array rather than null when the read throws, so this check
        // also passes in that case.
        if (oldLog != null) {
            new ServerLogErrorRequest(getSharedPrefsString("USER", "not registered"), "Sending stored error log.", new String(oldLog), null).send();
        }

        // Replaces the context-free toaster now that an activity exists.
        toaster = new Toaster(NativeApp.context);
        // Registered on the application context, so memory callbacks are tied to the application
        // rather than to this activity.
        NativeApp.context.getApplicationContext().registerComponentCallbacks(componentCallbacks);

    }

    /**
     * Each of suspend, resume, pause and unpause tells the native side first, then the sound
     * player, then the music player; the players must have been set by init.
     */
    public static void suspend() {
        onSuspend();
        soundPlayer.onSuspend();
        musicPlayer.onSuspend();
    }

    public static void resume() {
        onResume();
        soundPlayer.onResume();
        musicPlayer.onResume();
    }

    public static void pause() {
        onPause();
        soundPlayer.onPause();
        musicPlayer.onPause();
    }

    private static String libraryAbi;

    /**
     * The ABI string is fetched from native code once, on the first canvas creation; until then
     * logMessage prefixes tags with "unknown".
     */
    public static void canvasCreated(int w, int h, int style, float density) {
        onCanvasCreated(w, h, style, density);

        if (libraryAbi == null) {
            libraryAbi = getLibraryAbi();
        }
    }

    /**
     * Called by the view once its GL surface exists: the canvas is the activity's content area at
     * the display's density (no style is known here, so 0).
     */
    public static void onCanvasCreated() {
        // The content view must already be laid out, or its width and height read as 0.
        View content = context.findViewById(android.R.id.content);
        canvasCreated(content.getWidth(), content.getHeight(), 0, context.getResources().getDisplayMetrics().density);
    }

    public static void canvasSizeChanged(int w, int h) {
        onCanvasSizeChanged(w, h);
    }

    public static void start() {
        onStart();
    }

    public static void stop() {
        onStop();
    }

    public static void draw() {
        onDraw();
    }

    public static void update() {
        onUpdate();
    }

    /**
     * Runs native GC without timing; performGc below does the same but toasts how long it took.
     */
    public static void performGC() {
        callPerformGc();
    }

    public static void unpause() {
        onUnpause();
        soundPlayer.onUnpause();
        musicPlayer.onUnpause();
    }

    public static native void onLowMemory();

    /**
     * Despite its name, ms first holds nanoseconds and is converted before the check; a collection
     * under 1 ms truncates to 0 and is not toasted.
     */
    public static void performGc() {
        long ms = System.nanoTime();
        callPerformGc();
        ms = System.nanoTime() - ms;
        ms=TimeUnit.NANOSECONDS.toMillis(ms);
        if (ms > 0) {
            toaster.toast(Toaster.ToastLevel.gc, "GC takes " + ms + " ms");
        }
    }

    /**
     * Example: a draw taking 18,400,000 ns becomes 18 ms, which is toasted when
     * longOperationThreshold is 16.
     */
    public static void callDraw() {
        long ms = System.nanoTime();
        onDraw();
        ms = System.nanoTime() - ms;
        ms=TimeUnit.NANOSECONDS.toMillis(ms);
        if (ms > longOperationThreshold) {
            toaster.toast(Toaster.ToastLevel.long_operation, "Long (> " + longOperationThreshold + " ms) DRAW takes " + ms + " ms");
        }
    }

    public static void callUpdate() {
        // Starts a fresh I/O tally for this update, so ioDelta afterwards covers only the I/O done
        // by this onUpdate.
        ioDelta = 0;
        long ms = System.nanoTime();
        onUpdate();
        ms = System.nanoTime() - ms;
        ms=TimeUnit.NANOSECONDS.toMillis(ms);
        if (ms > longOperationThreshold) {
            toaster.toast(Toaster.ToastLevel.long_operation, "Long (> " + longOperationThreshold + " ms) UPDATE takes " + ms + " ms");
        }
    }


    /**
     * Always closes the stream, whether or not reading it succeeds.
     */
    private static byte[] loadFully(InputStream is) throws IOException {
        // The stream is closed in finally, so a read error still releases it before the exception
        // reaches the caller.
        try {
            return StreamUtils.streamToByteArray(is);
        } finally {
            StreamUtils.close(is);
        }
    }

    public static byte[] loadResource(String name) {
        try {
            // A leading slash makes getResourceAsStream look from the classpath root instead of
            // this class's package; "sounds/a.ogg" becomes "/sounds/a.ogg".
            name = name.startsWith("/") ? name : "/" + name;
            JavaSampler.measure("io");
            long ms = System.nanoTime();
            byte[] result = loadFully(NativeApp.class.getResourceAsStream(name));
            JavaSampler.finish("io");
            ms = System.nanoTime() - ms;
            ioDelta += ms;
            toaster.toast(Toaster.ToastLevel.io_read, "Read " + name +" takes " + TimeUnit.NANOSECONDS.toMillis(ms) + "ms");
            return result;
        } catch (Exception e) {
            // e.toString() always includes the exception class name and so is never empty;
            // serverLogError therefore goes on to start the crash report screen and kill the
            // process from a UI-thread task, while this method itself returns null.
            serverLogError("io_error:read", name + ", " + e.getMessage(), e.toString());
            return null;
        }
    }

    /**
     * The save flag picks the location: true means app-private internal storage, false means the
     * "/ellelin/" directory resolved by sdcardFile, matching loadData and saveData.
     */
    public static boolean fileExists(String fileName, boolean save) {
        return AbstractAndroidContext.fileExists(context, fileName, save);
    }

    public static void removeFile(String fileName) {
        AbstractAndroidContext.deleteFile(context, fileName);
    }

    /**
     * Returns the file's bytes, decrypted and decompressed first when encrypted is true; any
     * failure is logged as a server warning and yields an empty array instead of null.
     */
    public static byte[] loadData(final String name, final boolean save, final boolean encrypted) {
        byte[] result = null;
        InputStream is = null;
        try {
            long ms = System.nanoTime();
            JavaSampler.measure("io");
            if (save) {
                is = context.openFileInput(name);
            } else {
                is = new FileInputStream(AbstractAndroidContext.sdcardFile("/ellelin/", name));
            }
            // The wrapper undoes what writeFully does when encrypting: decryption plus Inflater
            // decompression around the raw file stream.
            if (is != null && encrypted) {
                is = BaseEncryptionFlow.encryptedCompressedInput(is, new AndroidDecompressor(new Inflater()));
            }
            result = is == null ? null : loadFully(is);
            JavaSampler.finish("io");
            ms = System.nanoTime() - ms;
            ioDelta += ms;
            toaster.toast(Toaster.ToastLevel.io_read, "Read " + name +"takes " + TimeUnit.NANOSECONDS.toMillis(ms));
        } catch (Exception e) {
            // The success path closes the stream inside loadFully; this covers failures that
            // happen before loadFully takes ownership.
            StreamUtils.close(is);
            serverLogWarning("io_error:read", name + ", " + e.getMessage());
            result = new byte[0];
        }
        return result;
    }

    /**
     * Only schedules the write on the single-thread pool and returns at once; the toast and
     * ioDelta measure the queuing cost, not the disk write, and write errors appear later as
     * server warnings.
     */
    public static void saveData(final String name, byte[] data, final boolean save, final boolean encrypted) {
        long ms = System.nanoTime();
        JavaSampler.measure("io");

        // The pool writes a private copy, so the caller may reuse or change data as soon as this
        // returns.
        final byte[] copyArray = new byte[data.length];
        System.arraycopy(data, 0, copyArray, 0, copyArray.length);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    writeFully(name, copyArray, save, encrypted);
                } catch (Exception e) {
                    serverLogWarning("io_error:write", name + ", " + e.getMessage());
                }
            }
        });
        JavaSampler.finish("io");
        ms = System.nanoTime() - ms;
        toaster.toast(Toaster.ToastLevel.io_write, "Write to" + name + " takes " + TimeUnit.NANOSECONDS.toMillis(ms) + "ms");
        ioDelta += ms;
    }

    /**
     * Runs on the pool thread; encrypted data is encoded entirely in memory before the file is
     * opened, so an encoding error leaves the existing file untouched.
     */
    private static void writeFully(String name, byte[] data, boolean save, boolean encrypted) throws IOException {
        long ms = System.currentTimeMillis();

        if (encrypted) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStream os = BaseEncryptionFlow.encryptedCompressedOutput(baos, new AndroidCompressor(new Deflater(Deflater.BEST_COMPRESSION)));
            os.write(data, 0, data.length);
            // Closing the encrypting wrapper before taking the buffer lets it flush any compressed
            // data it still holds into baos.
            os.close();
            data = baos.toByteArray();
        }

        OutputStream os = null;
        if (save) {
            // MODE_PRIVATE replaces any existing file of that name with the new bytes rather than
            // appending.
            os = context.openFileOutput(name, Context.MODE_PRIVATE);
        } else {
            os = new FileOutputStream(AbstractAndroidContext.sdcardFile("/ellelin/", name));
        }
        try {
            os.write(data);
        } finally {
            os.close();
        }
        ms = System.currentTimeMillis() - ms;


    }

    /**
     * Unregisters the connectivity receiver before finishing the activity, since the activity
     * registered it.
     */
    public static void exit() {
        if (networkStateReceiver != null) {
            context.unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
        context.finish();
    }

    public static Sound loadSound(String name) {
        return soundPlayer.loadSound(name);
    }

    public static Music loadMusic(String name) {
        return musicPlayer.loadMusic(name);
    }

    public static String getDeviceId() {
        return AbstractAndroidContext.getDeviceId(context);
    }

    /**
     * Any failure, including a missing package entry, falls back to the "version unknown" text.
     */
    public static String getAppVersion() {
        String result = "version unknown";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Collects package, build and display facts into a map, then flattens it into alternating key
     * and value entries, for example {"Model", "X", "Brand", "Y", ...}.
     */
    public static String[] getInfo() {
        Map<String, String> kvInfo = new HashMap<String, String>();
        try {
            PackageInfo info = context.getApplication().getPackageManager().getPackageInfo(context.getApplication().getPackageName(), 0);
            kvInfo.put("versionName", info.versionName);
            kvInfo.put("versionCode", String.valueOf(info.versionCode));
            kvInfo.put("Board", Build.BOARD);
            kvInfo.put("Brand", Build.BRAND);
            kvInfo.put("Device", Build.DEVICE);
            kvInfo.put("Model", Build.MODEL);
            kvInfo.put("Product", Build.PRODUCT);
            kvInfo.put("TAGS", Build.TAGS);
            kvInfo.put("Build release", Build.VERSION.RELEASE + ", Inc: '" + Build.VERSION.INCREMENTAL + "'");
            kvInfo.put("Display build", Build.DISPLAY);
            kvInfo.put("Finger print", Build.FINGERPRINT);
            kvInfo.put("Build ID", Build.ID);
            kvInfo.put("Time", String.valueOf(Build.TIME));
            kvInfo.put("Type", Build.TYPE);
            kvInfo.put("User", Build.USER);

            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            kvInfo.put("density", String.valueOf(metrics.density));
            kvInfo.put("densityDpi", String.valueOf(metrics.densityDpi));
            kvInfo.put("scaledDensity", String.valueOf(metrics.scaledDensity));
            kvInfo.put("xdpi", String.valueOf(metrics.xdpi));
            kvInfo.put("ydpi", String.valueOf(metrics.ydpi));

            kvInfo.put("DENSITY_DEFAULT", String.valueOf(DisplayMetrics.DENSITY_DEFAULT));
            kvInfo.put("DENSITY_LOW", String.valueOf(DisplayMetrics.DENSITY_LOW));
            kvInfo.put("DENSITY_MEDIUM", String.valueOf(DisplayMetrics.DENSITY_MEDIUM));
            kvInfo.put("DENSITY_HIGH", String.valueOf(DisplayMetrics.DENSITY_HIGH));

            kvInfo.put("heightPixels", String.valueOf(metrics.heightPixels));
            kvInfo.put("widthPixels", String.valueOf(metrics.widthPixels));
        } catch (Exception e) {
        }
        // HashMap order is unspecified, so only pairs stay adjacent; callers must not depend on
        // the order of keys.
        List<String> result = new ArrayList<String>(kvInfo.size());
        for (Map.Entry<String, String> entry : kvInfo.entrySet()) {
            result.add(entry.getKey());
            result.add(entry.getValue());
        }
        return result.toArray(new String[result.size()]);
    }

    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getTimeZone() {
        // The short name for standard time in US English; false means daylight saving is not
        // reflected in the name.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
    }

    public static int getTimeZoneRawOffset() {
        // Milliseconds from UTC without any daylight-saving shift.
        return TimeZone.getDefault().getRawOffset();
    }

    /**
     * Safe before init: with no preferences the default is returned.
     */
    public static String getSharedPrefsString(String key, String defValue) {
        if (preferences == null)
            return defValue;
        else
            return preferences.getStringPreference(key, defValue);
    }

    public static void putSharedPrefsString(String key, String value) {
        // A null value, or preferences not yet set, is not stored; a server warning is sent
        // instead.
        if (value != null && preferences != null) {
            preferences.putStringPreference(key, value);
        } else {
            serverLogWarning("Trying save null string value in shared preferences", "Cannot save null value, for key: " + key);
        }
    }

    /**
     * This method and the other boolean and remove helpers below dereference preferences directly,
     * so init must have run.
     */
    public static void putSharedPrefsBoolean(String key, boolean value) {
        preferences.putBooleanPreference(key, value);
    }

    public static void removePrefs(String key) {
        preferences.removePreference(key);
    }

    public static boolean getSharedPrefsBoolean(String key, boolean defValue) {
        return preferences.getBooleanPreference(key, defValue);
    }

    /**
     * Text events from the keyboard arrive on an Android thread and are posted through the
     * rendering-thread runner so native input handlers run there.
     */
    public static void keyboard(boolean visible, final String title) {
        softKeyboard.setVisible(visible, title, new InputListener() {
            @Override
            public void onTextChanged(final String text) {
                renderingThreadRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        onInputListenerTextChanged(text);
                    }
                });
            }

            @Override
            public void onFinished(final String text) {
                renderingThreadRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        onInputListenerFinished(text);
                    }
                });
            }
        });
    }

    public static void logMessage(String type, String tag, String msg) {
        // The native ABI prefixes each tag; for example tag "net" becomes "arm64-v8a::net" once
        // known, or "unknown::net" before the first canvas.
        AbstractAndroidContext.logMessage(context, type, (libraryAbi == null ? "unknown" : libraryAbi) + "::" + tag, msg);
    }

    /**
     * Sends without a stack trace, so unlike serverLogError it never opens a crash report or kills
     * the process.
     */
    public static void serverLogWarning(String tag, String msg) {
        new ServerLogWarningRequest(getSharedPrefsString("USER", "not registered"), tag, msg).send();
    }

    public static void serverLogError(String tag, String msg, String stackTrace) {
        serverLogError(context, tag, msg, stackTrace);
    }

    public static void serverLogError(Activity context, String tag, String msg, String stackTrace) {
        // Both flags true: a non-empty stack trace leads to the crash report screen and then to
        // the process being killed.
        serverLogError(context, tag, msg, stackTrace, true, true);
    }

    /**
     * Without a context nothing is reported; otherwise all work happens later on the UI thread,
     * after this method returns.
     */
    public static void serverLogError(final Activity context, final String tag, final String msg, final String stackTrace, final boolean needCrashReportActivity, final boolean needKillProcess) {
        if (context == null) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Falls back to fresh preferences for the activity when init has not run, so
                // crashes during startup still carry the stored user id.
                AndroidPreferences prefs = preferences == null ? new AndroidPreferences(context) : preferences;
                String uid = prefs.getStringPreference("USER", "not registered");
                String message = msg == null ? "null" : msg;
                boolean filePathPassed = message.startsWith("file://");
                if (filePathPassed) {
                    try {
                        byte[] attach = loadFully(context.openFileInput(msg.replaceFirst("file://", "")));
                        message = Base64.encodeWebSafe(attach, false);
                    } catch (IOException e) {
                    }
                }
                new ServerLogErrorRequest(uid, tag, message, stackTrace).send();
                // The crash report screen and process kill happen only when a stack trace is
                // given; plain errors are just sent.
                if (stackTrace != null && !stackTrace.isEmpty()) {
                    Intent intent = new Intent(context, CrashReportActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("body", ServerLogErrorRequest.getMessageBody(uid, tag, stackTrace, message));
                    intent.putExtra("appVersion", getAppVersion());
                    if (filePathPassed) {
                        String fileProviderAuthority = context.getApplicationContext().getPackageName() + ".internalFileProvider";
                        intent.putExtra("attachment", msg.replaceFirst("file://", "content://" + fileProviderAuthority + "/"));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    if (needCrashReportActivity)
                        context.startActivityForResult(intent, CrashReportActivity.REQUEST_CODE);
                    // The kill follows right after the start request in the same task.
                    if (needKillProcess)
                        android.os.Process.killProcess(android.os.Process.myPid());
                }

            }
        });
    }

    /**
     * Same reporting as serverLogError, except the process is killed even without a stack trace
     * and an attachment is described as "see attachment" in the report body instead of being
     * inlined.
     */
    public static void serverLogFatalError(final Activity context, final String tag, final String msg, final String stackTrace) {

        AndroidLog.forClass(NativeApp.class).debug("server log fatal error: " + tag);
        if (context == null) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidPreferences prefs = preferences == null ? new AndroidPreferences(context) : preferences;
                String uid = prefs.getStringPreference("USER", "not registered");
                String message = msg == null ? "null" : msg;
                boolean filePathPassed = message.startsWith("file://");
                if (filePathPassed) {
                    try {
                        byte[] attach = loadFully(context.openFileInput(msg.replaceFirst("file://", "")));
                        message = Base64.encodeWebSafe(attach, false);
                    } catch (IOException e) {
                    }
                }
                new ServerLogErrorRequest(uid, tag, message, stackTrace).send();
                if (stackTrace != null && !stackTrace.isEmpty()) {
                    Intent intent = new Intent(context, CrashReportActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("body", ServerLogErrorRequest.getMessageBody(uid, tag, stackTrace, filePathPassed ? "see attachment" : msg));
                    intent.putExtra("appVersion", getAppVersion());
                    if (filePathPassed) {
                        String fileProviderAuthority = context.getApplicationContext().getPackageName() + ".internalFileProvider";
                        intent.putExtra("attachment", msg.replaceFirst("file://", "content://" + fileProviderAuthority + "/"));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    context.startActivityForResult(intent, CrashReportActivity.REQUEST_CODE);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public static void serverLogFatalError(String tag, String msg, String stackTrace) {
        serverLogFatalError(context, tag, msg, stackTrace);
    }

    /**
     * If building the compressed request throws, the batch is dropped without any report.
     */
    public static void serverLogBatch(byte[] content) {
        ServerCompressedLogRequest request = null;
        try {
            String uid = getSharedPrefsString("USER", "not registered");
            request = new ServerCompressedLogRequest(uid, content);
        } catch (IOException e) {
            return;
        }
        request.send();
    }

    /**
     * Starts a viewer only when some activity can resolve the intent, which avoids an unhandled
     * launch failure and lets the caller learn through the return value that nothing opened.
     */
    public static boolean openURI(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean isSuccessfull = false;
        if (context.getPackageManager().resolveActivity(i, 0) != null) {
            isSuccessfull = true;
        }

        if (isSuccessfull)
            context.startActivity(i);
        return isSuccessfull;
    }

    /**
     * Translates a native request into an HttpRequest and routes the outcome back to native code
     * tagged with handle; the timeout is narrowed to int.
     */
    public static void sendHttpRequest(String url, String method, byte[] data, String contentType, long timeout, final int handle) {
        HttpRequest request = new HttpRequest(method);
        request.setUrl(url);
        request.setTimeOut((int) timeout);
        // POST sends data as the raw body, with a content type only when one is given.
        if (method.equalsIgnoreCase("POST")) {
            if (contentType != null && contentType.length() > 0) {
                request.setType(contentType);
            }
            request.setContent(data);
        } else if (method.equalsIgnoreCase("GET")) {
            // GET treats data as "k=v&k2=v2" and rebuilds it with each value URL-encoded as UTF-8;
            // keys stay as they are and a parameter without "=" is kept bare, for example "q=a
            // b&x" becomes "q=a+b&x".
            String str = new String(data);
            if (!str.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                String[] params = str.split("&");
                int count = params.length;
                for (String param : params) {
                    // The limit of 2 keeps later "=" inside the value: "t=a=b" gives value "a=b",
                    // encoded as "a%3Db".
                    String[] qParams = param.split("=", 2);
                    String encodedValue = null;
                    try {
                        encodedValue = qParams.length > 1 ? URLEncoder.encode(qParams[1], "UTF-8") : null;
                    } catch (UnsupportedEncodingException ignore) {
                        encodedValue = qParams.length > 1 ? qParams[1] : null;
                    }
                    builder.append(qParams[0]);
                    if (encodedValue != null)
                        builder.append("=").append(encodedValue);
                    // count falls to 0 on the last parameter, so no trailing "&" is added.
                    if (--count > 0)
                        builder.append("&");
                }
                request.setContent(builder.toString());
            }
        }
        sendHttpRequest(request, new HttpResponseHandler() {
            @Override
            public void handle(HttpResponse response) {
                onResponse(response.statusCode(), response.getResult(), response.statusMessage(), response.contentType(), handle);
            }

            @Override
            public void onFailed(int errorCode) {
                onResponseFailed(errorCode, handle);
            }
        });
    }

    public static void sendHttpRequest(HttpRequest request, final HttpResponseHandler handler) {
        // Uses the cached connectivity flag; when offline, the request is never queued and the
        // handler fails at once with code -3 on the calling thread.
        if (isNetworkAvailable()) {
            requestExecutor.execute(request, new HttpResponseHandler() {
                @Override
                public void handle(HttpResponse response) {
                    if (handler != null)
                        handler.handle(response);
                }

                @Override
                public void onFailed(int errorCode) {
                    if (handler != null)
                        handler.onFailed(errorCode);
                }
            });
        } else {
            // no network connection
            if (handler != null)
                handler.onFailed(-3);
        }
    }

    /**
     * Registers a listener for handle and reports the current state to it immediately, so native
     * code learns the state without waiting for the next broadcast; both callbacks post to the
     * rendering thread.
     */
    public static void subscribe(final int handle) {
        NetworkStateListener listener = new NetworkStateListener() {
            @Override
            public void onConnectionEstablished() {
                renderingThreadRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        onNetworkStateChanged(handle, true);
                    }
                });
            }

            @Override
            public void onConnectionLost() {
                renderingThreadRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        onNetworkStateChanged(handle, false);
                    }
                });
            }
        };
        networkStateListeners.put(handle, listener);
        if (isNetworkAvailable()) {
            listener.onConnectionEstablished();
        } else {
            listener.onConnectionLost();
        }
    }

    /**
     * Removing an unknown handle does nothing.
     */
    public static void unsubscribe(final int handle) {
        networkStateListeners.remove(handle);
    }

    public static boolean isNetworkAvailable() {
        return internetConnectionActive;
    }

    public static String libraryAbi() {
        return libraryAbi;
    }

    public static AndroidPreferences getPreferences() {
        return preferences;
    }

    /**
     * The input bar of the new text input (keyboard package); the launcher calls its init(root,
     * activity). The softKeyboard field is the old one, used only by keyboard(boolean, String).
     */
    public static com.ellelin.mobile.android.keyboard.AndroidSoftKeyboard getSoftKeyboard() {
        return inputSoftKeyboard;
    }

    /**
     * Created during class initialisation, before init, so it exists whenever getSoftKeyboard is
     * called.
     */
    private static final com.ellelin.mobile.android.keyboard.AndroidSoftKeyboard inputSoftKeyboard = new com.ellelin.mobile.android.keyboard.AndroidSoftKeyboard();

    /**
     * Called once from the static block right after the library loads.
     */
    private static native void onClassLoad();

    public static native void onAccelerate(float x, float y, float z);

    public static native void onRotate(float x, float y, float z);

    /**
     * Draw and update are reached only through the draw/update and timed callDraw/callUpdate
     * wrappers.
     */
    private static native void onDraw();

    private static native void onUpdate();

    private static native void onCanvasCreated(int w, int h, int style, float density);

    private static native void onCanvasSizeChanged(int w, int h);

    public static native void onInit();

    private static native void onStart();

    private static native void onStop();

    private static native void onResume();

    private static native void onPause();

    private static native void onSuspend();
    private static native void onUnpause();

    public static native void onInputListenerTextChanged(String text);

    public static native void onInputListenerFinished(String text);

    /**
     * Receives a successful response together with the handle passed to sendHttpRequest.
     */
    public static native void onResponse(int statusCode, byte[] data, String statusMessage, String contentType, int handle);

    /**
     * Failure path for the same handle; -3 means no network was available when the request was
     * made.
     */
    public static native void onResponseFailed(int errorCode, int handle);

    public static native void addMotion(int type, int frame1, int frame2);

    public static native void fireMotion();

    public static native void setupMotion(int frame1, int frame2, int duration, int frame3, long t1);

    /**
     * networkIsOn is true after a connection was established and false after it was lost.
     */
    private static native void onNetworkStateChanged(int handle, boolean networkIsOn);

    private static native String getLibraryAbi();

    private static native void callPerformGc();

    /**
     * Forwards memory pressure from the system to native code via the rendering thread.
     */
    private static ComponentCallbacks2 componentCallbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            // This unqualified call resolves to the callback's own onLowMemory below, not the
            // native one, so every trim level goes through its logging and rendering-thread path.
            onLowMemory();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {
            ActivityManager act = (ActivityManager) NativeApp.context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            act.getMemoryInfo(info);
            // Logs available memory and the system's low-memory threshold, both in bytes, before
            // notifying native code.
            AndroidLog.forClass(NativeApp.class).debug("low memory", "Triggered. Avail {}, threshold {}.", info.availMem, info.threshold);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    // Qualified with NativeApp so it calls the native method rather than this
                    // callback again.
                    NativeApp.onLowMemory();
                }
            });

        }
    };

    static {
        // Runs on first use of the class, after the static fields above are initialised, so every
        // native method is bound before any static method can call one.
        System.loadLibrary(VIZORNATIVE);
        onClassLoad();
    }

}

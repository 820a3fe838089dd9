/*
 * Sets up the game's Android activity: onCreate builds preferences, music and sound players and
 * the GL view, runs the subclass's initializeApis hook, then hands everything to NativeApp. The
 * steps share these fields, so their order in onCreate matters. Immersive fullscreen is reapplied
 * on creation, resume and regained focus. The subclass's muteReceiver is switched on at creation
 * and resume and off at pause, alongside pausing and resuming CacheManager downloads.
 */
package com.pribeto.zombiesettlersv2;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.fyber.cache.CacheManager;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AndroidGlView;
import com.ellelin.mobile.android.AndroidPreferences;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

abstract class BaseActivity extends NativeAndroidActivity {
    private final Log log = AndroidLog.forClass(getClass());

    private AndroidGlView gameView;
    private AndroidSoundPlayer soundPlayer;
    private AndroidMusicPlayer musicPlayer;
    protected AndroidPreferences preferences;

    @Override
    public AndroidGlView getView() {
        return gameView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called with true here and in onResume, and with false in onPause, so the receiver state
        // follows the activity's foreground state.
        muteReceiver(true);
        trimCache();
        initializeBaseApis();
        initializeApis();
        initializeView();
        // The view and players are built before super.onCreate runs, so getView already returns a
        // non-null view during the parent's setup.
        super.onCreate(savedInstanceState);
        enableImmersiveSticky();
        initializeGame();
    }

    private void enableImmersiveSticky() {
        // Only API 19 and later, the first level above JELLY_BEAN_MR2 (18), has
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            final View decorView = getWindow().getDecorView();

            // ORing in the current visibility keeps any flags already set while adding the
            // fullscreen ones.
            final int newUiOptions =
                    decorView.getSystemUiVisibility() |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }

    private void initializeBaseApis() {
        preferences = new AndroidPreferences(this);

        AssetManager am = getAssets();
        musicPlayer = new AndroidMusicPlayer(am);
        soundPlayer = new AndroidSoundPlayer(am);
    }

    abstract protected void initializeApis();

    private void initializeView() {
        // Needs the preferences from initializeBaseApis, so it must run after that call.
        gameView = new AndroidGlView(this, getResources().getDisplayMetrics(), preferences);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        log.info("onWindowFocusChanged, now: " + hasFocus);

        // Only regaining focus reapplies the flags, since the system bars may have been shown
        // while focus was elsewhere.
        if (hasFocus) {
            enableImmersiveSticky();
        }
    }

    private void initializeGame() {
        // Runs last in onCreate because it needs the preferences and players created in
        // initializeBaseApis.
        NativeApp.init(this, preferences, soundPlayer, musicPlayer);
    }

    private void trimCache() {
        File dir = getCacheDir();

        // The product 3,600,000 ms fits in an int; if now is 10,000,000 ms, the cutoff is
        // 6,400,000 ms.
        long oneHourAgo = System.currentTimeMillis() - (60 * 60 * 1000);
        List<File> files = new ArrayList<>();
        scan(dir, files, oneHourAgo);

        // Matched files are only logged here, with their path relative to the cache directory.
        for (File file : files) {
            log.info("DELETE", "[{}]{}", new Date(file.lastModified()), file.getPath().replace(dir.getPath(), ""));
        }
    }

    // Collects mp4 files modified after the given time, logging every other file as skipped.
    private void scan(File file, List<File> list, long oneHourAgo) {
        // Directories are walked recursively and never logged themselves; only plain files reach
        // the other two branches.
        if (file.isDirectory()) {
            for (File content : file.listFiles()) {
                scan(content, list, oneHourAgo);
            }
        } else if (file.isFile() && file.getName().endsWith("mp4") && file.lastModified() > oneHourAgo) {
            list.add(file);
        } else {
            log.info("skip", "[{}]{}", new Date(file.lastModified()), file.getPath().replace(getCacheDir().getPath(), ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        muteReceiver(true);
        enableImmersiveSticky();
        CacheManager.resumeDownloads(this);
    }

    @Override
    protected void onPause() {
        // Downloads are paused and the receiver switched off before super.onPause, mirroring
        // onResume, where they come after super.onResume.
        CacheManager.pauseDownloads(this);
        muteReceiver(false);
        super.onPause();
    }

    abstract protected void muteReceiver(boolean value);
}

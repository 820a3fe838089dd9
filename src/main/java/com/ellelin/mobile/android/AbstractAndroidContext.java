package com.ellelin.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.ellelin.mobile.utils.async.AsyncExecutor;

import java.io.File;

public class AbstractAndroidContext {
	public static final String TAG = "ellelin";
	public static final String APP_LANGUAGE = "app_language_id";

	/**
	 * Deletion is queued and this returns at once. A fileExists call straight afterwards can still
	 * see the file.
	 */
	public static void deleteFile(Context context,String fileName){ AsyncExecutor.INSTANCE.submit(() -> deleteFile(fileName, context));}

	/**
	 * Returning Void makes the call a value-returning task for submit.
	 */
	private static Void deleteFile(String fileName, Context context) {
	    context.deleteFile(fileName);
	    return null;
	}

	public static boolean fileExists(Context context,String fileName){
		File file = context.getFileStreamPath(fileName);
		// A directory with the same name counts as absent.
		return file.exists() && file.isFile();

	}

	/**
	 * save names the app's private files; otherwise the file lies in the "/ellelin/" folder of the
	 * external storage.
	 */
	public static boolean fileExists(Context context, String fileName, boolean save) {
		return save ? fileExists(context, fileName) : sdcardFile("/ellelin/", fileName).isFile();
	}

	/**
	 * The folder is made when missing, so the file can be written at once.
	 */
	public static File sdcardFile(String dir, String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		return new File(folder, name);
	}

	public static String getDeviceId(Activity context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * type names the level: "error", "warning", "info", "debug" or "verbose" (first letter, any
	 * case); anything else logs as info.
	 */
	public static void logMessage(Activity context, String type, String tag, String msg) {
		char level = type == null || type.isEmpty() ? 'i' : Character.toLowerCase(type.charAt(0));
		switch (level) {
			case 'e': Log.e(tag, msg); break;
			case 'w': Log.w(tag, msg); break;
			case 'd': Log.d(tag, msg); break;
			case 'v': Log.v(tag, msg); break;
			default: Log.i(tag, msg);
		}
	}

}

package com.ellelin.mobile.android;

import android.content.Context;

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

}

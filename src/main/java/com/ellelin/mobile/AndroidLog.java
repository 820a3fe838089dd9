/*
 * Supplies two Log implementations: AndroidLog writes to Android logcat under a tag built from the
 * base "ellelin", and Dummy discards every call. Each one-argument overload passes a null tag to
 * its tagged form. The tagged form formats message with args through Strings.format and gets its
 * tag from getLoggerTag. The static factories forClass and just both return the same shared Dummy
 * instance.
 */
package com.ellelin.mobile;

import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.sucre.Strings;

public class AndroidLog implements Log {
    /**
     * Returns the shared Dummy, so nothing logged through the result reaches logcat.
     */
    public static Log forClass(Class cls){
        return DUMMY;
    }

	/**
	 * Base tag. The constructor may extend it once with "::" and a suffix, and getLoggerTag adds
	 * per-call tags after that.
	 */
	private String defaultTag = "ellelin";
	/**
	 * The one Dummy instance, returned by both forClass and just.
	 */
	private static final Log DUMMY = new Dummy();

	/**
	 * Every method has an empty body, so all levels are dropped. The private constructor means
	 * only AndroidLog can create one.
	 */
	public static final class Dummy implements Log {
		private Dummy() {
		}

		@Override
		public void info(String message, Object... args) {
		}

		@Override
		public void info(String tag, String message, Object... args) {
		}

		@Override
		public void error(String message, Object... args) {
		}

		@Override
		public void error(String tag, String message, Object... args) {
		}

		@Override
		public void error(String message, Throwable cause) {
		}

		@Override
		public void warning(String message, Object... args) {
		}

		@Override
		public void warning(String tag, String message, Object... args) {
		}

		@Override
		public void debug(String message, Object... args) {
		}

		@Override
		public void debug(String tag, String message, Object... args) {
		}
	}


	/**
	 * With tag "ui" the base becomes "ellelin::ui". A null or empty tag keeps plain "ellelin".
	 */
	private AndroidLog(String tag) {
		if (tag != null && !tag.isEmpty()) {
			this.defaultTag += "::" + tag;
		}
	}

	@Override
	public void info(String message, Object... args) {
		// A null tag makes getLoggerTag use the base tag alone; the other one-argument overloads
		// below work the same way.
		info(null, message, args);
	}

	@Override
	public void info(String tag, String message, Object... args) {
		android.util.Log.i(getLoggerTag(tag), Strings.format(message, args));
	}

	@Override
	public void debug(String message, Object... args){
		debug(null, message, args);
	}

	@Override
	public void debug(String tag, String message, Object... args){
		android.util.Log.d(getLoggerTag(tag), Strings.format(message, args));
	}

	@Override
	public void error(String message, Object... args) {
		error(null, message, args);
	}

	@Override
	public void error(String tag, String message, Object... args) {
		android.util.Log.e(getLoggerTag(tag), Strings.format(message, args));
	}

	@Override
	public void error(String message, Throwable cause) {
		// Unlike the other error overloads, message is passed as is, without Strings.format, and
		// Android logs the throwable's stack trace after it.
		android.util.Log.e(getLoggerTag(null), message, cause);
	}

	@Override
	public void warning(String message, Object... args) {
		warning(null,message,args);
	}

	@Override
	public void warning(String tag, String message, Object... args) {
		android.util.Log.w(getLoggerTag(tag), Strings.format(message, args));
	}


	/**
	 * The per-call tag is appended to the base. For example, base "ellelin::ui" with tag "net" gives
	 * "ellelin::ui::net". A null or empty tag falls back to the base alone.
	 */
	private String getLoggerTag(String tag) {
		if (tag != null && !tag.isEmpty()) {
			return this.defaultTag + "::" +tag;
		} else {
			return this.defaultTag;
		}
	}

	/**
	 * Returns the same no-op logger as forClass.
	 */
	public static Log just() {
		return DUMMY;
	}
}

/*
 * Keeps a table of NotificationsProtocolApi implementations addressed by integer handles and
 * forwards each static entry point to the implementation in that handle's slot. initialize
 * installs the supplier, link fills a slot from it and returns the slot index as the handle, and
 * unlink empties the slot so link can reuse it. Asynchronous results come back through small
 * wrapper objects that hold two opaque native longs, turn any structured result into bytes, and
 * hand a Runnable calling the matching native callback to a new RenderingThreadRunner. Status
 * enums are encoded as a one-byte null flag followed by the constant's ordinal.
 */
package com.ellelin.mobile.api;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Extends ObjectMapper to reach the byte-array conversion helpers used below, such as
 * convert_ByteArray_To_StringToStringMap and convert_IntArray_To_ByteArray, which are not declared
 * in this class; all state and entry points here are static.
 */
public final class AndroidNotificationsProtocolApi extends ObjectMapper {
  /**
   * Factory that link calls once per new handle, so each handle holds whatever object that get()
   * call returned.
   */
  public interface Supplier {
    NotificationsProtocolApi get();
  }

  /**
   * Must be set through initialize before the first link: link calls get() on it without a null
   * check, so calling link first throws NullPointerException.
   */
  private static Supplier implementationSupplier;

  public static void initialize(final Supplier implementationSupplier) {
    AndroidNotificationsProtocolApi.implementationSupplier = implementationSupplier;
  }

  /**
   * The list index is the handle, and a null element marks a slot freed by unlink. The
   * synchronized wrapper makes each single call atomic, and link also locks the list for its
   * multi-step find-and-fill.
   */
  private static List<NotificationsProtocolApi> implementations =
    Collections.synchronizedList(new ArrayList<>());

  /**
   * Reuses the lowest freed slot before growing the list. Example: with slots [A, null, B],
   * indexOf(null) is 1, so slot 1 is refilled and 1 is returned; with [A, B] there is no null, so
   * a third element is appended and 2 is returned.
   */
  public static int link() {
    int result;
    // Locking on the list itself, the same monitor its synchronized wrapper uses, keeps indexOf
    // and the following add or set together; otherwise two concurrent link calls could both see
    // the same free index and get the same handle.
    synchronized (implementations) {
      result = implementations.indexOf(null);
      if (result < 0) {
        result = implementations.size();
        // The supplier runs while the lock is held, so other link calls wait until it returns.
        implementations.add(implementationSupplier.get());
      } else {
        implementations.set(result, implementationSupplier.get());
      }
    }
    return result;
  }

  /**
   * Writes null instead of removing the element, so every other handle keeps its index and link
   * can hand this slot out again. Unlinking an already freed handle passes the range check and
   * leaves the slot null.
   */
  public static void unlink(int handle) {
    if (handle < 0 || handle >= implementations.size()) {
      throw new RuntimeException("Invalid handle: " + handle);
    }
    implementations.set(handle, null);
  }

  /**
   * Only the range is checked, so a handle freed by unlink returns null rather than throwing.
   */
  public static NotificationsProtocolApi getImplementation(int handle) {
    if (handle < 0 || handle >= implementations.size()) {
      throw new RuntimeException("Invalid handle: " + handle);
    }
    return implementations.get(handle);
  }

  /**
   * Stands in for a native callback target. pointer and ctxPointer are opaque to Java and are
   * passed back unchanged to the native callbacks.
   */
  private static class NativeLocalRegistrationListener implements LocalRegistrationListener {
    private final long pointer;
    private final long ctxPointer;

    NativeLocalRegistrationListener(final long pointer, final long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    /**
     * Two wrappers are equal when both longs match, so a fresh wrapper built from the same pair
     * compares equal to an earlier one.
     */
    @Override
    public boolean equals(final Object o) {
      return o instanceof NativeLocalRegistrationListener &&
          pointer == ((NativeLocalRegistrationListener)o).pointer &&
          ctxPointer == ((NativeLocalRegistrationListener)o).ctxPointer;
    }

    @Override
    public int hashCode() {
      // XOR of the two long hashes, consistent with equals. Example: pointer 16 and ctxPointer 16
      // give 16 ^ 16 = 0.
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess() {
      // The native callback is not called on the thread that reports success; it is wrapped in a
      // Runnable and handed to a new RenderingThreadRunner.
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          LocalRegistrationListener_onSuccess(pointer, ctxPointer);
        }
      });
    }

    @Override
    public void onFail() {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          LocalRegistrationListener_onFail(pointer, ctxPointer);
        }
    	});
    }
  }

  /**
   * The handle indexes the table directly and must be a live value from link. A new listener
   * wrapper is created for each call.
   */
  public static void registerLocalNotifications(final int handle, final long pointer,
      final long ctxPointer) {
    final NativeLocalRegistrationListener listener =
        new NativeLocalRegistrationListener(pointer, ctxPointer);
    implementations.get(handle).registerLocalNotifications(listener);
  }

  /**
   * Same wrapper pattern as the local listener, but success carries a String id and failure an
   * error message. Both strings go to native code unchanged.
   */
  private static class NativeRemoteRegistrationListener implements RemoteRegistrationListener {
    private final long pointer;
    private final long ctxPointer;

    NativeRemoteRegistrationListener(final long pointer, final long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(final Object o) {
      return o instanceof NativeRemoteRegistrationListener &&
          pointer == ((NativeRemoteRegistrationListener)o).pointer &&
          ctxPointer == ((NativeRemoteRegistrationListener)o).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess(final String id) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          RemoteRegistrationListener_onSuccess(pointer, ctxPointer, id);
        }
      });
    }

    @Override
    public void onFail(final String errorMessage) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          RemoteRegistrationListener_onFail(pointer, ctxPointer, errorMessage);
        }
    	});
    }
  }

  public static void registerRemoteNotification(final int handle, final long pointer,
      final long ctxPointer) {
    final NativeRemoteRegistrationListener listener =
        new NativeRemoteRegistrationListener(pointer, ctxPointer);
    implementations.get(handle).registerRemoteNotification(listener);
  }

  public static void cancelAllLocalNotifications(final int handle) {
    implementations.get(handle).cancelAllLocalNotifications();
  }

  public static int scheduleLocalNotification(final int handle, final int notificationId,
      final long time, final String title, final String message, final String icon)
        throws IllegalStateException {
    return implementations.get(handle).scheduleLocalNotification(notificationId, time, title,
        message, icon);
  }

  /**
   * The raw bytes are decoded into a String-to-String map by the inherited ObjectMapper helper, so
   * their layout must match what that helper reads.
   */
  public static int scheduleLocalNotification(final int handle, final byte[] userInfoRaw)
      throws IllegalStateException {
    final Map<String, String> userInfo = convert_ByteArray_To_StringToStringMap(userInfoRaw);
    return implementations.get(handle).scheduleLocalNotification(userInfo);
  }

  /**
   * The payload on app start arrives as bytes and is forwarded without decoding.
   */
  private static class NativeNotificationAppStartListener implements
      NotificationAppStartListener {
    private final long pointer;
    private final long ctxPointer;

    NativeNotificationAppStartListener(final long pointer, final long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(final Object o) {
      return o instanceof NativeNotificationAppStartListener &&
          pointer == ((NativeNotificationAppStartListener)o).pointer &&
          ctxPointer == ((NativeNotificationAppStartListener)o).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onStartFromNotification(final byte[] notificationData) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          NotificationAppStartListener_onStartFromNotification(pointer, ctxPointer,
              notificationData);
        }
      });
    }
  }

  /**
   * A new wrapper is created for this pointer pair and passed to the implementation as the
   * listener.
   */
  public static void setNotificationAppStartListener(final int handle, final long pointer,
      final long ctxPointer) {
    final NativeNotificationAppStartListener listener =
      new NativeNotificationAppStartListener(pointer, ctxPointer);
    implementations.get(handle).setNotificationAppStartListener(listener);
  }

  /**
   * Removal passes a newly built wrapper, which can match the one given to
   * setNotificationAppStartListener only through equals and hashCode on the same pointer pair.
   * Callers must therefore pass the identical pair, and an implementation that compares listeners
   * by identity would not find it.
   */
  public static void removeNotificationAppStartListener(final int handle, final long pointer,
      final long ctxPointer) {
    final NativeNotificationAppStartListener listener =
      new NativeNotificationAppStartListener(pointer, ctxPointer);
    implementations.get(handle).removeNotificationAppStartListener(listener);
  }

  public static byte[] getLocalNotifications(final int handle) {
    // The id array is encoded to bytes by the inherited convert_IntArray_To_ByteArray so native
    // code receives a single byte array.
    return convert_IntArray_To_ByteArray(implementations.get(handle).getLocalNotifications());
  }

  public static boolean cancelLocalNotification(final int handle, final int notificationId) {
    return implementations.get(handle).cancelLocalNotification(notificationId);
  }

  public static long getLocalNotificationTime(final int handle, final int notificationId) {
    return implementations.get(handle).getLocalNotificationTime(notificationId);
  }

  public static String getLocalNotificationTitle(final int handle, final int notificationId) {
    return implementations.get(handle).getLocalNotificationTitle(notificationId);
  }

  public static String getLocalNotificationMessage(final int handle, final int notificationId) {
    return implementations.get(handle).getLocalNotificationMessage(notificationId);
  }

  public static String getLocalNotificationIcon(final int handle, final int notificationId) {
    return implementations.get(handle).getLocalNotificationIcon(notificationId);
  }

  /**
   * The map result is encoded to bytes before the hand-off.
   */
  private static class NativeNotificationUserInfoListener implements
      NotificationUserInfoListener {
    private final long pointer;
    private final long ctxPointer;

    NativeNotificationUserInfoListener(final long pointer, final long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(final Object o) {
      return o instanceof NativeNotificationUserInfoListener &&
          pointer == ((NativeNotificationUserInfoListener)o).pointer &&
          ctxPointer == ((NativeNotificationUserInfoListener)o).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess(final Map<String, String> userInfoMap) {
      // Encoding happens on the reporting thread, before the hand-off, so the Runnable carries
      // only the byte array.
      final byte[] l_userInfo = convert_StringToStringMap_To_ByteArray(userInfoMap);
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          NotificationUserInfoListener_onSuccess(pointer, ctxPointer, l_userInfo);
        }
      });
    }
  }

  /**
   * The user info is not returned; it arrives later through onSuccess of the wrapper built from
   * this pointer pair.
   */
  public static void getLocalNotificationUserInfo(final int handle, final int notificationId,
      final long pointer, final long ctxPointer) {
    final NativeNotificationUserInfoListener listener =
        new NativeNotificationUserInfoListener(pointer, ctxPointer);
    implementations.get(handle).getLocalNotificationUserInfo(notificationId, listener);
  }

  public static void commitNotificationsChanges(final int handle) {
    implementations.get(handle).commitNotificationsChanges();
  }

  public static void muteReceiver(final int handle, final boolean formerInit) {
    implementations.get(handle).muteReceiver(formerInit);
  }

  /**
   * Encodes the enum result with writeAuthorizationStatus before scheduling the native callback.
   */
  private static class NativeAuthorizationStatusCompletionHandler implements
      AuthorizationStatusCompletionHandler {
    private final long pointer;
    private final long ctxPointer;

    NativeAuthorizationStatusCompletionHandler(final long pointer, final long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(final Object o) {
      return o instanceof NativeAuthorizationStatusCompletionHandler &&
          pointer == ((NativeAuthorizationStatusCompletionHandler)o).pointer &&
          ctxPointer == ((NativeAuthorizationStatusCompletionHandler)o).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void handleAuthorizationStatus(final AuthorizationStatus authorizationStatus) {
      final byte[] l_authorizationStatus =
          convert_AuthorizationStatus_To_ByteArray(authorizationStatus);
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          AuthorizationStatusCompletionHandler_handleAuthorizationStatus(pointer, ctxPointer,
              l_authorizationStatus);
        }
      });
    }
  }

  public static void getNotificationAuthorizationStatus(final int handle, final long pointer,
      final long ctxPointer) {
    final NativeAuthorizationStatusCompletionHandler handler =
        new NativeAuthorizationStatusCompletionHandler(pointer, ctxPointer);
    implementations.get(handle).getNotificationAuthorizationStatus(handler);
  }

  /**
   * Shared by the four settings queries below. The callback carries only the encoded status, so
   * native code tells the queries apart by the pointer pair it supplied to each.
   */
  private static class NativeSettingCompletionHandler implements SettingCompletionHandler {
    private final long pointer;
    private final long ctxPointer;

    NativeSettingCompletionHandler(final long pointer, final long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(final Object o) {
      return o instanceof NativeSettingCompletionHandler &&
          pointer == ((NativeSettingCompletionHandler)o).pointer &&
          ctxPointer == ((NativeSettingCompletionHandler)o).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void handleSettingStatus(final NotificationStatus notificationStatus) {
      final byte[] l_notificationStatus = convert_NotificationStatus_To_ByteArray(notificationStatus);
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          SettingCompletionHandler_handleSettingStatus(pointer, ctxPointer, l_notificationStatus);
        }
      });
    }
  }

  public static void getNotificationSoundSetting(final int handle, final long pointer,
      final long ctxPointer) {
    final NativeSettingCompletionHandler handler =
      new NativeSettingCompletionHandler(pointer, ctxPointer);
    implementations.get(handle).getNotificationSoundSetting(handler);
  }

  public static void getNotificationAlertSetting(final int handle, final long pointer,
      final long ctxPointer) {
    final NativeSettingCompletionHandler handler =
      new NativeSettingCompletionHandler(pointer, ctxPointer);
    implementations.get(handle).getNotificationAlertSetting(handler);
  }

  public static void getNotificationBadgeSetting(final int handle, final long pointer,
      final long ctxPointer) {
    final NativeSettingCompletionHandler handler =
      new NativeSettingCompletionHandler(pointer, ctxPointer);
    implementations.get(handle).getNotificationBadgeSetting(handler);
  }

  public static void getNotificationCriticalAlertSetting(final int handle, final long pointer,
      final long ctxPointer) {
    final NativeSettingCompletionHandler handler =
      new NativeSettingCompletionHandler(pointer, ctxPointer);
    implementations.get(handle).getNotificationCriticalAlertSetting(handler);
  }

  /**
   * Same pattern for the previews status, encoded by writeNotificationPreviewsStatus.
   */
  private static class NativePreviewStatusCompletionHandler implements
      PreviewStatusCompletionHandler {
    private final long pointer;
    private final long ctxPointer;

    NativePreviewStatusCompletionHandler(final long pointer, final long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(final Object o) {
      return o instanceof NativePreviewStatusCompletionHandler &&
          pointer == ((NativePreviewStatusCompletionHandler)o).pointer &&
          ctxPointer == ((NativePreviewStatusCompletionHandler)o).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void handlePreviewStatus(final NotificationPreviewsStatus notificationPreviewsStatus) {
      final byte[] l_notificationPreviewsStatus =
          convert_NotificationPreviewsStatus_To_ByteArray(notificationPreviewsStatus);
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          PreviewStatusCompletionHandler_handlePreviewStatus(pointer, ctxPointer,
              l_notificationPreviewsStatus);
        }
      });
    }
  }

  public static void getNotificationPreviewsSetting(final int handle, final long pointer,
      final long ctxPointer) {
    final NativePreviewStatusCompletionHandler handler =
        new NativePreviewStatusCompletionHandler(pointer, ctxPointer);
    implementations.get(handle).getNotificationPreviewsSetting(handler);
  }

  /**
   * Collects the encoding in a MemoryOutputStream. The array is read before the DataOutputStream
   * closes, which works because DataOutputStream passes each write straight to the underlying
   * stream. Any IOException is rethrown unchecked.
   */
  private static byte[] convert_NotificationStatus_To_ByteArray(final NotificationStatus input) {
    final MemoryOutputStream os = new MemoryOutputStream();
    try {
      try (DataOutputStream dos = new DataOutputStream(os)) {
        writeNotificationStatus(input, dos);
        return os.getByteArray();
      }
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Same structure as the NotificationStatus converter, using writeAuthorizationStatus.
   */
  private static byte[] convert_AuthorizationStatus_To_ByteArray(final AuthorizationStatus input) {
    final MemoryOutputStream os = new MemoryOutputStream();
    try {
      try (DataOutputStream dos = new DataOutputStream(os)) {
        writeAuthorizationStatus(input, dos);
        return os.getByteArray();
      }
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Same structure again, using writeNotificationPreviewsStatus.
   */
  private static byte[] convert_NotificationPreviewsStatus_To_ByteArray(final NotificationPreviewsStatus input) {
    final MemoryOutputStream os = new MemoryOutputStream();
    try {
      try (DataOutputStream dos = new DataOutputStream(os)) {
        writeNotificationPreviewsStatus(input, dos);
        return os.getByteArray();
      }
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Layout: one byte, 1 for null or 0 for present, then for a present value a four-byte big-endian
   * ordinal. Example: null gives the single byte 01, and a constant with ordinal 2 gives 00 00 00
   * 00 02. Reordering the enum's constants changes the numbers native code reads.
   */
  private static void writeNotificationStatus(final NotificationStatus input,
      final DataOutputStream out) throws IOException {
    if (input == null) {
      out.writeBoolean(true);
    } else {
      out.writeBoolean(false);
      out.writeInt(input.ordinal());
    }
  }

  /**
   * Same null-flag-plus-ordinal layout as writeNotificationStatus.
   */
  private static void writeAuthorizationStatus(final AuthorizationStatus input,
      final DataOutputStream out) throws IOException {
    if (input == null) {
      out.writeBoolean(true);
    } else {
      out.writeBoolean(false);
      out.writeInt(input.ordinal());
    }
  }

  /**
   * Same null-flag-plus-ordinal layout as writeNotificationStatus.
   */
  private static void writeNotificationPreviewsStatus(final NotificationPreviewsStatus input,
      final DataOutputStream out) throws IOException {
    if (input == null) {
      out.writeBoolean(true);
    } else {
      out.writeBoolean(false);
      out.writeInt(input.ordinal());
    }
  }

  /**
   * Bodies are in native code. Each callback receives the pointer pair stored in the wrapper that
   * scheduled it.
   */
  public static native void LocalRegistrationListener_onSuccess(long pointer,
      long ctxPointer);

  public static native void LocalRegistrationListener_onFail(long pointer, long ctxPointer);

  public static native void RemoteRegistrationListener_onSuccess(long pointer, long ctxPointer,
      String id);

  public static native void RemoteRegistrationListener_onFail(long pointer, long ctxPointer,
      String errorMessage);

  /**
   * userInfoMap holds the bytes produced by convert_StringToStringMap_To_ByteArray.
   */
  public static native void NotificationUserInfoListener_onSuccess(long pointer, long ctxPointer,
      byte[] userInfoMap);

  public static native void NotificationAppStartListener_onStartFromNotification(long pointer,
      long ctxPointer, byte[] notificationData);

  /**
   * The byte arrays for this and the two following callbacks use the null-flag-plus-ordinal layout
   * written above.
   */
  public static native void AuthorizationStatusCompletionHandler_handleAuthorizationStatus(
      long pointer, long ctxPointer, byte[] authorizationStatus);

  public static native void SettingCompletionHandler_handleSettingStatus(long pointer,
      long ctxPointer, byte[] notificationStatus);

  public static native void PreviewStatusCompletionHandler_handlePreviewStatus(long pointer,
      long ctxPointer, byte[] notificationPreviewsStatus);
}

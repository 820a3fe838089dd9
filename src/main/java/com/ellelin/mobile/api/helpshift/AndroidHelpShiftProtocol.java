/*
 * Connects native code to a HelpShiftProtocol implementation through integer handles that index a
 * static list. Native code calls link to get a handle, passes that handle to the static forwarding
 * methods, and calls unlink when it is done. initialize must supply the Supplier before the first
 * link. Enum arguments cross the boundary as byte arrays holding a null flag and an ordinal, and
 * are decoded here before forwarding. Callbacks travel the other way: pointer pairs from native
 * code are wrapped in Native* objects whose interface methods call the matching native methods
 * through a RenderingThreadRunner.
 */
package com.ellelin.mobile.api.helpshift;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.helpshift.HelpShiftConversationHandler;
import com.ellelin.mobile.helpshift.HelpShiftDelegate;
import com.ellelin.mobile.helpshift.HelpShiftNotificationHandler;
import com.ellelin.mobile.helpshift.HelpShiftProtocol;
import com.ellelin.mobile.helpshift.HelpshiftError;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.ExceptionHandler;
import unnamed.ListFactory;
import unnamed.MethodNames;

public final class AndroidHelpShiftProtocol extends ObjectMapper {
  /**
   * Called once per link call to fill the slot that the new handle names.
   */
  public interface Supplier {
    HelpShiftProtocol get();
  }

  /**
   * Each handle is a position in this list. unlink stores null instead of removing the entry, so
   * the list never shrinks and the handles of other slots keep their positions.
   */
  private static List<HelpShiftProtocol> implementations = ListFactory.newList();
  /**
   * Set by initialize and read by link, which calls it without a null check, so initialize must
   * run first.
   */
  private static Supplier implementationSupplier;

  public static void initialize(Supplier supplier) {
    implementationSupplier = supplier;
  }

  // Reuses a freed slot when one exists, otherwise appends a new one.
  public static int link() {
    // Locking the list stops two concurrent link calls from finding the same free slot and both
    // taking it.
    synchronized (implementations) {
      // Example: with slots [A, null, B] the search gives 1 and slot 1 is refilled in place. With
      // [A, B] it gives -1, so a new entry is appended and the handle is 2.
      int index = implementations.indexOf(null);
      if (index < 0) {
        index = implementations.size();
        implementations.add(implementationSupplier.get());
        return index;
      }
      implementations.set(index, implementationSupplier.get());
      return index;
    }
  }

  public static void unlink(int handle) {
    // Only the range is checked. Unlinking a slot that is already null just stores null again.
    if (handle < 0 || handle >= implementations.size()) {
      ErrorLogger.log(MethodNames.concat(handle, "Invalid handle: "));
      return;
    }
    implementations.set(handle, null);
  }

  /**
   * Returns null both for an out-of-range handle, which is logged, and for an unlinked slot, which
   * is not logged.
   */
  public static HelpShiftProtocol getImplementation(int handle) {
    if (handle < 0 || handle >= implementations.size()) {
      ErrorLogger.log(MethodNames.concat(handle, "Invalid handle: "));
      return null;
    }
    return implementations.get(handle);
  }

  /**
   * NativeHelpShiftDelegate.didReceiveError calls this to turn the error into bytes before handing
   * it to native code.
   */
  public static byte[] encodeError(HelpshiftError error) {
    return convert_HelpshiftError_To_ByteArray(error);
  }

  private static ContactUsPolicy convert_ByteArray_To_ContactUsPolicy(byte[] byteArray) {
    ContactUsPolicy result = null;
    // try-with-resources closes the stream. An empty or too-short array makes readBoolean or
    // readInt throw EOFException, which goes to ExceptionHandler and leaves result null. That is
    // the same result as an encoded null, so the caller cannot tell the two apart.
    try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(byteArray))) {
      result = readContactUsPolicy(stream);
    } catch (IOException e) {
      ExceptionHandler.handle(e);
    }
    return result;
  }

  /**
   * Uses the same layout and failure rules as the ContactUsPolicy decoding above.
   */
  private static FaqFilteringOperator convert_ByteArray_To_FaqFilteringOperator(byte[] byteArray) {
    FaqFilteringOperator result = null;
    try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(byteArray))) {
      result = readFaqFilteringOperator(stream);
    } catch (IOException e) {
      ExceptionHandler.handle(e);
    }
    return result;
  }

  private static byte[] convert_HelpshiftError_To_ByteArray(HelpshiftError data) {
    MemoryOutputStream stream = new MemoryOutputStream();
    writeHelpshiftError(data, stream);
    return stream.getByteArray();
  }

  // A leading true flag marks a null value; otherwise the enum ordinal follows.
  private static ContactUsPolicy readContactUsPolicy(DataInputStream stream) throws IOException {
    // readBoolean consumes one byte and treats any nonzero value as true. readInt then reads four
    // big-endian bytes. Example: bytes 0,0,0,0,2 decode to values()[2]. An ordinal outside
    // values() throws ArrayIndexOutOfBoundsException, which the caller's IOException catch does
    // not cover.
    if (stream.readBoolean()) {
      return null;
    }
    return ContactUsPolicy.values()[stream.readInt()];
  }

  /**
   * Uses the same flag-then-ordinal layout as readContactUsPolicy.
   */
  private static FaqFilteringOperator readFaqFilteringOperator(DataInputStream stream) throws IOException {
    if (stream.readBoolean()) {
      return null;
    }
    return FaqFilteringOperator.values()[stream.readInt()];
  }

  /**
   * Mirrors the layout that the read methods expect. The ordinal follows the declaration order of
   * HelpshiftError's constants, so reordering them changes the encoded values.
   */
  private static void writeHelpshiftError(HelpshiftError data, MemoryOutputStream stream) {
    if (data == null) {
      stream.writeBoolean(true);
    } else {
      stream.writeBoolean(false);
      stream.writeInt(data.ordinal());
    }
  }

  /**
   * The forwarding methods from here on index the list directly, without getImplementation's
   * checks. The handle must come from link and must not have been unlinked.
   */
  public static void showSupportConversation(int handle) {
    implementations.get(handle).showSupportConversation();
  }

  public static void showOutboundSupport(int handle, String attribution) {
    implementations.get(handle).showOutboundSupport(attribution);
  }

  /**
   * The fresh wrapper equals the one built by addDelegate for the same pointer pair, because
   * equals compares both longs.
   */
  public static void removeDelegate(int handle, long pointer, long ctxPointer) {
    HelpShiftDelegate delegate = new NativeHelpShiftDelegate(pointer, ctxPointer);
    implementations.get(handle).removeDelegate(delegate);
  }

  public static void addDelegate(int handle, long pointer, long ctxPointer) {
    HelpShiftDelegate delegate = new NativeHelpShiftDelegate(pointer, ctxPointer);
    implementations.get(handle).addDelegate(delegate);
  }

  public static void setUserIdentifier(int handle, String identifier, String email, String name) {
    // The implementation receives name before email, which is the reverse of this method's
    // parameter order.
    implementations.get(handle).setUserIdentifier(identifier, name, email);
  }

  public static void addUserIntProperty(int handle, String key, int property) {
    implementations.get(handle).addUserIntProperty(key, property);
  }

  public static void addUserBooleanProperty(int handle, String key, boolean property) {
    implementations.get(handle).addUserBooleanProperty(key, property);
  }

  public static void addUserStringProperty(int handle, String key, String property) {
    implementations.get(handle).addUserStringProperty(key, property);
  }

  public static void addUserDateProperty(int handle, String key, String property) {
    implementations.get(handle).addUserDateProperty(key, property);
  }

  public static void showFAQ(int handle) {
    implementations.get(handle).showFAQ();
  }

  public static void showFAQ(int handle, String sectionId) {
    implementations.get(handle).showFAQ(sectionId);
  }

  public static void showSingleFAQ(int handle, String faqId) {
    implementations.get(handle).showSingleFAQ(faqId);
  }

  public static void setup(int handle, String orgId, String domain, String bundleId) {
    implementations.get(handle).setup(orgId, domain, bundleId);
  }

  public static void setLanguage(int handle, String lang) {
    implementations.get(handle).setLanguage(lang);
  }

  public static void addStringIssueField(int handle, String key, String label, String value) {
    implementations.get(handle).addStringIssueField(key, label, value);
  }

  public static void addLongIssueField(int handle, String key, String label, long value) {
    // The long value goes to the implementation's addIntIssueField.
    implementations.get(handle).addIntIssueField(key, label, value);
  }

  public static void clearIssueFields(int handle) {
    implementations.get(handle).clearIssueFields();
  }

  public static void setEnableContactUs(int handle, byte[] policy) {
    // policyObj is null when the null flag was set or when decoding failed.
    ContactUsPolicy policyObj = convert_ByteArray_To_ContactUsPolicy(policy);
    implementations.get(handle).setEnableContactUs(policyObj);
  }

  public static void setFullPrivacy(int handle, boolean fullPrivacy) {
    implementations.get(handle).setFullPrivacy(fullPrivacy);
  }

  public static void clearProperties(int handle) {
    implementations.get(handle).clearProperties();
  }

  public static void leaveBreadCrumb(int handle, String breadCrumb) {
    implementations.get(handle).leaveBreadCrumb(breadCrumb);
  }

  public static void clearBreadCrumbs(int handle) {
    implementations.get(handle).clearBreadCrumbs();
  }

  public static void setFaqFilter(int handle, byte[] operator, byte[] tags) {
    // Both arrays are decoded before the implementation is called. operatorObj can be null under
    // the same rules as the policy decoding.
    FaqFilteringOperator operatorObj =
        convert_ByteArray_To_FaqFilteringOperator(operator);
    String[] tagsArray = ObjectMapper.convert_ByteArray_To_StringArray(tags);
    implementations.get(handle).setFaqFilter(operatorObj, tagsArray);
  }

  public static void setTags(int handle, byte[] tags) {
    String[] tagsArray = ObjectMapper.convert_ByteArray_To_StringArray(tags);
    implementations.get(handle).setTags(tagsArray);
  }

  public static void requestUnreadMessagesCount(int handle, long pointer, long ctxPointer) {
    // The wrapper carries the pointer pair, so the implementation's answer reaches native code
    // through handleNotificationCountUpdate or handleNotificationError.
    HelpShiftNotificationHandler notificationHandler = new NativeHelpShiftNotificationHandler(pointer, ctxPointer);
    implementations.get(handle).requestUnreadMessagesCount(notificationHandler);
  }

  public static void checkIfConversationActive(int handle, long pointer, long ctxPointer) {
    // The result comes back through handleConversationUpdate or handleConversationError on this
    // wrapper.
    HelpShiftConversationHandler conversationHandler = new NativeHelpShiftConversationHandler(pointer, ctxPointer);
    implementations.get(handle).checkIfConversationActive(conversationHandler);
  }

  public static boolean isSupported(int handle) {
    boolean result = implementations.get(handle).isSupported();
    return result;
  }

  /**
   * Each native callback receives the pointer pair unchanged from its wrapper, followed by the
   * event's own data.
   */
  public static native void HelpShiftConversationHandler_handleConversationUpdate(long pointer, long ctxPointer, boolean isConversationActive);

  public static native void HelpShiftConversationHandler_handleConversationError(long pointer, long ctxPointer);

  public static native void HelpShiftNotificationHandler_handleNotificationCountUpdate(long pointer, long ctxPointer, int count);

  public static native void HelpShiftNotificationHandler_handleNotificationError(long pointer, long ctxPointer);

  public static native void HelpShiftDelegate_userRepliedToConversation(long pointer, long ctxPointer, String message);

  public static native void HelpShiftDelegate_newConversationStarted(long pointer, long ctxPointer, String message);

  public static native void HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(long pointer, long ctxPointer, int rating, String feedback);

  public static native void HelpShiftDelegate_didReceiveNotification(long pointer, long ctxPointer, int messageCount);

  /**
   * errorData holds the bytes produced by encodeError: a null flag, then the ordinal when the flag
   * is false.
   */
  public static native void HelpShiftDelegate_didReceiveError(long pointer, long ctxPointer, byte[] errorData, String message);

  public static native void HelpShiftDelegate_conversationEnded(long pointer, long ctxPointer);

  public static native void HelpShiftDelegate_sessionBegan(long pointer, long ctxPointer);

  public static native void HelpShiftDelegate_sessionEnded(long pointer, long ctxPointer);

  /**
   * Stands in for a native delegate inside the Java implementation. Each interface method forwards
   * its arguments to the native method of the same name.
   */
  public static class NativeHelpShiftDelegate implements HelpShiftDelegate {
    /**
     * Opaque values from native code. Java only stores them, compares them and passes them back.
     */
    private final long pointer;
    private final long ctxPointer;

    public NativeHelpShiftDelegate(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    public static long getPointer(NativeHelpShiftDelegate delegate) {
      return delegate.pointer;
    }

    public static long getCtxPointer(NativeHelpShiftDelegate delegate) {
      return delegate.ctxPointer;
    }

    @Override
    public void didReceiveError(HelpshiftError data, String message) {
      // The error is encoded before the Runnable is created, so the Runnable captures bytes rather
      // than the enum.
      byte[] errorCopy = encodeError(data);
      // Every callback builds a new RenderingThreadRunner and passes it a Runnable that makes the
      // native call.
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftDelegate_didReceiveError(getPointer(NativeHelpShiftDelegate.this), getCtxPointer(NativeHelpShiftDelegate.this),
              errorCopy, message);
        }
      });
    }

    @Override
    public void userRepliedToConversation(String newMessage) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftDelegate_userRepliedToConversation(getPointer(NativeHelpShiftDelegate.this), getCtxPointer(NativeHelpShiftDelegate.this),
              newMessage);
        }
      });
    }

    @Override
    public void newConversationStarted(String newConversationMessage) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftDelegate_newConversationStarted(getPointer(NativeHelpShiftDelegate.this), getCtxPointer(NativeHelpShiftDelegate.this),
              newConversationMessage);
        }
      });
    }

    @Override
    public void conversationEnded() {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftDelegate_conversationEnded(getPointer(NativeHelpShiftDelegate.this), getCtxPointer(NativeHelpShiftDelegate.this));
        }
      });
    }

    @Override
    public void sessionBegan() {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftDelegate_sessionBegan(getPointer(NativeHelpShiftDelegate.this), getCtxPointer(NativeHelpShiftDelegate.this));
        }
      });
    }

    @Override
    public void didReceiveNotification(int messageCount) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftDelegate_didReceiveNotification(getPointer(NativeHelpShiftDelegate.this), getCtxPointer(NativeHelpShiftDelegate.this),
              messageCount);
        }
      });
    }

    @Override
    public void sessionEnded() {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftDelegate_sessionEnded(getPointer(NativeHelpShiftDelegate.this), getCtxPointer(NativeHelpShiftDelegate.this));
        }
      });
    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(getPointer(NativeHelpShiftDelegate.this), getCtxPointer(NativeHelpShiftDelegate.this),
              rating, feedback);
        }
      });
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof NativeHelpShiftDelegate) {
        NativeHelpShiftDelegate delegate = (NativeHelpShiftDelegate) o;
        if (pointer == delegate.pointer && ctxPointer == delegate.ctxPointer) {
          return true;
        }
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Both fields feed the hash, so equal wrappers always hash alike. Example: pointer 5 and
      // ctxPointer 3 give 5 ^ 3 = 6. Swapping the two values gives the same hash for unequal
      // wrappers, which is only a collision.
      int hash = Long.hashCode(pointer);
      return hash ^ Long.hashCode(ctxPointer);
    }
  }

  /**
   * Built by checkIfConversationActive to deliver that one request's result back to the native
   * pointer pair.
   */
  public static class NativeHelpShiftConversationHandler implements HelpShiftConversationHandler {
    private final long pointer;
    private final long ctxPointer;

    public NativeHelpShiftConversationHandler(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    public static long getPointer(NativeHelpShiftConversationHandler conversationHandler) {
      return conversationHandler.pointer;
    }

    public static long getCtxPointer(NativeHelpShiftConversationHandler conversationHandler) {
      return conversationHandler.ctxPointer;
    }

    @Override
    public void handleConversationUpdate(boolean isConversationActive) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftConversationHandler_handleConversationUpdate(getPointer(NativeHelpShiftConversationHandler.this), getCtxPointer(NativeHelpShiftConversationHandler.this),
              isConversationActive);
        }
      });
    }

    @Override
    public void handleConversationError() {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftConversationHandler_handleConversationError(getPointer(NativeHelpShiftConversationHandler.this), getCtxPointer(NativeHelpShiftConversationHandler.this));
        }
      });
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof NativeHelpShiftConversationHandler) {
        NativeHelpShiftConversationHandler conversationHandler = (NativeHelpShiftConversationHandler) o;
        if (pointer == conversationHandler.pointer && ctxPointer == conversationHandler.ctxPointer) {
          return true;
        }
      }
      return false;
    }

    @Override
    public int hashCode() {
      int hash = Long.hashCode(pointer);
      return hash ^ Long.hashCode(ctxPointer);
    }
  }

  /**
   * Built by requestUnreadMessagesCount to deliver the count, or an error, back to the native
   * pointer pair.
   */
  public static class NativeHelpShiftNotificationHandler implements HelpShiftNotificationHandler {
    private final long pointer;
    private final long ctxPointer;

    public NativeHelpShiftNotificationHandler(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    public static long getPointer(NativeHelpShiftNotificationHandler notificationHandler) {
      return notificationHandler.pointer;
    }

    public static long getCtxPointer(NativeHelpShiftNotificationHandler notificationHandler) {
      return notificationHandler.ctxPointer;
    }

    @Override
    public void handleNotificationCountUpdate(int count) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftNotificationHandler_handleNotificationCountUpdate(getPointer(NativeHelpShiftNotificationHandler.this), getCtxPointer(NativeHelpShiftNotificationHandler.this),
              count);
        }
      });
    }

    @Override
    public void handleNotificationError() {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          HelpShiftNotificationHandler_handleNotificationError(getPointer(NativeHelpShiftNotificationHandler.this), getCtxPointer(NativeHelpShiftNotificationHandler.this));
        }
      });
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof NativeHelpShiftNotificationHandler) {
        NativeHelpShiftNotificationHandler notificationHandler = (NativeHelpShiftNotificationHandler) o;
        if (pointer == notificationHandler.pointer && ctxPointer == notificationHandler.ctxPointer) {
          return true;
        }
      }
      return false;
    }

    @Override
    public int hashCode() {
      int hash = Long.hashCode(pointer);
      return hash ^ Long.hashCode(ctxPointer);
    }
  }
}

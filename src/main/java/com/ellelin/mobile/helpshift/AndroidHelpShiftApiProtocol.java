/*
 * Keeps a table of HelpShiftApiProtocol instances addressed by integer handles and forwards each
 * static API call to the instance its handle names. initialize stores a factory, link builds an
 * instance into the first free slot and returns that slot's index, and unlink frees the slot for
 * reuse. Calls that carry ptr and ctx longs wrap the pair in a small handler or delegate object.
 * Each callback on that object hands the event to RenderingThreadRunner, which calls the matching
 * static native method with the same pair. Byte-array arguments are decoded into tags or a
 * ContactUsPolicy before the call is forwarded.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidHelpShiftApiProtocol extends ObjectMapper {

    /**
     * A factory that link calls once for each handle it hands out. Every handle gets its own
     * freshly built instance.
     */
    public interface Supplier {
        HelpShiftApiProtocol get();
    }

    /**
     * Stays null until initialize runs, and link dereferences it. initialize must therefore come
     * before the first link, or link throws NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * The list index is the handle. A null entry marks a slot freed by unlink, which link fills
     * before it grows the list. The synchronized wrapper makes each single list call atomic.
     */
    private static List<HelpShiftApiProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    // Runtime methods
    public static int link() {
        // Finding a free slot and then filling it is a compound step, so the list's own monitor is
        // held across both. Without it, two concurrent link calls could both see the same null
        // slot and get the same handle.
        synchronized (implementations) {
            // For example, slots [A, null, B] give index 1, which is reused. Slots [A, B] give -1,
            // so a new entry is appended at index 2.
            int index = implementations.indexOf(null);

            if (index >= 0) {
                implementations.set(index, implementationSupplier.get());
            } else {
                index = implementations.size();
                implementations.add(implementationSupplier.get());
            }

            return index;
        }
    }

    public static void unlink(int handle) {
        // Only the range is checked. Unlinking a slot that is already free just writes null again,
        // and the freed index can later be reissued by link.
        if (handle >= 0 && handle < implementations.size()) {
            implementations.set(handle, null);
        } else {
            throw new RuntimeException("Invalid handle: " + handle);
        }
    }

    /**
     * A handle in range but already unlinked returns null here rather than throwing.
     */
    public static HelpShiftApiProtocol getImplementation(int handle) {
        if (handle >= 0 && handle < implementations.size()) {
            return implementations.get(handle);
        } else {
            throw new RuntimeException("Invalid handle: " + handle);
        }
    }

    // API methods

    public static void setup(
            int handle,
            String apiKey,
            String domainName,
            String appId) {
        // These API methods call get on the list without the range check used by
        // getImplementation. An out-of-range handle throws IndexOutOfBoundsException from the
        // list, and an unlinked handle throws NullPointerException on the call that follows.
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.setup(apiKey, domainName, appId);
    }

    public static void addUserIntProperty(
            int handle,
            String key,
            int value) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.addUserIntProperty(key, value);
    }

    public static void addUserDateProperty(
            int handle,
            String key,
            String date) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.addUserDateProperty(key, date);
    }

    public static void addUserStringProperty(
            int handle,
            String key,
            String value) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.addUserStringProperty(key, value);
    }

    public static void addUserBooleanProperty(
            int handle,
            String key,
            boolean value) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.addUserBooleanProperty(key, value);
    }

    public static void clearProperties(int handle) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.clearProperties();
    }

    public static void setLanguage(
            int handle,
            String language) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.setLanguage(language);
    }

    public static void setTags(
            int handle,
            byte[] _tags) {
        // The byte array is decoded before the implementation is looked up. A decoding failure
        // therefore surfaces even when the handle would have been invalid.
        String[] tags = convert_ByteArray_To_StringArray(_tags);
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.setTags(tags);
    }

    public static void showSupportConversation(int handle) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.showSupportConversation();
    }

    public static void showFAQ(int handle) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.showFAQ();
    }

    public static void showFAQ(
            int handle,
            String tag) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.showFAQ(tag);
    }

    public static void showSingleFAQ(
            int handle,
            String publishId) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.showSingleFAQ(publishId);
    }

    public static void setUserIdentifier(
            int handle,
            String identifier,
            String name,
            String email) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.setUserIdentifier(identifier, name, email);
    }

    public static void setEnableContactUs(
            int handle,
            byte[] _policy) {
        // The decoded policy can be null when the stream's leading flag says so (see
        // readContactUsPolicy), and it is passed on as is.
        ContactUsPolicy policy = convert_ByteArray_To_ContactUsPolicy(_policy);
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.setEnableContactUs(policy);
    }

    public static void requestUnreadMessagesCount(
            int handle,
            long ptr,
            long ctx) {
        // A fresh wrapper is made per request. It carries the caller's two longs so that the
        // result can be routed back to the matching native callback.
        HelpShiftNotificationHandler handler = new NativeHelpShiftNotificationHandler(ptr, ctx);
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.requestUnreadMessagesCount(handler);
    }

    public static void checkIfConversationActive(
            int handle,
            long ptr,
            long ctx) {
        // Same pattern as the unread-count request: the conversation result comes back through
        // this wrapper's pointer pair.
        HelpShiftConversationHandler handler = new NativeHelpShiftConversationHandler(ptr, ctx);
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.checkIfConversationActive(handler);
    }

    public static void addDelegate(
            int handle,
            long ptr,
            long ctx) {
        // The delegate is identified only by its ptr and ctx values. See removeDelegate for how
        // that identity is used.
        HelpShiftDelegate delegate = new NativeHelpShiftDelegate(ptr, ctx);
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.addDelegate(delegate);
    }

    public static void removeDelegate(
            int handle,
            long ptr,
            long ctx) {
        // A new wrapper is built here rather than the one passed to addDelegate. Removal therefore
        // finds the earlier delegate only through equals and hashCode, which compare the two
        // longs.
        HelpShiftDelegate delegate = new NativeHelpShiftDelegate(ptr, ctx);
        HelpShiftApiProtocol implementation = implementations.get(handle);
        implementation.removeDelegate(delegate);
    }

    public static boolean isAvailable(int handle) {
        HelpShiftApiProtocol implementation = implementations.get(handle);
        return implementation.isAvailable();
    }

    // ENUMS
    private static ContactUsPolicy convert_ByteArray_To_ContactUsPolicy(byte[] data) {
        // try-with-resources closes the stream. Any IOException, such as EOFException on a
        // truncated array, is rethrown unchecked so that these static entry points need no throws
        // clause.
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data))) {
            return readContactUsPolicy(stream);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    // NATIVE DELEGATE
    private static class NativeHelpShiftDelegate implements HelpShiftDelegate {

        /**
         * Opaque values that are never read in Java. They are handed back unchanged to every
         * native callback so the receiver can tell which registration fired.
         */
        private final long pointer;
        private final long ctxPointer;

        NativeHelpShiftDelegate(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(final Object other) {
            // Two delegates are equal exactly when both longs match. This is what lets
            // removeDelegate remove the instance registered by addDelegate.
            return (other instanceof NativeHelpShiftDelegate) && pointer == ((NativeHelpShiftDelegate) other).pointer
                    && ctxPointer == ((NativeHelpShiftDelegate) other).ctxPointer;
        }

        @Override
        public int hashCode() {
            // XOR of the two long hashes, which agrees with equals since equal pairs give equal
            // hashes. Different pairs can collide, for example when pointer equals ctxPointer the
            // hash is 0.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void sessionBegan() {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_sessionBegan(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void sessionEnded() {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_sessionEnded(pointer, ctxPointer);
                }
            });
        }

        /**
         * The message parameter is final so the anonymous Runnable can capture it for the later
         * native call.
         */
        @Override
        public void newConversationStarted(final String newConversationMessage) {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_newConversationStarted(pointer, ctxPointer, newConversationMessage);
                }
            });
        }

        @Override
        public void conversationEnded() {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_conversationEnded(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void userRepliedToConversation(final String newMessage) {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_userRepliedToConversation(pointer, ctxPointer, newMessage);
                }
            });
        }

        /**
         * Rating and feedback are captured together and passed in one native call, so the receiver
         * gets both values from the same survey event.
         */
        @Override
        public void userCompletedCustomerSatisfactionSurvey(final int rating, final String feedback) {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(pointer, ctxPointer, rating, feedback);
                }
            });
        }

        @Override
        public void didReceiveNotification(final int newMessagesCount) {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_didReceiveNotification(pointer, ctxPointer, newMessagesCount);
                }
            });
        }

    }

    // NATIVE CONVERSATION HANDLER
    private static class NativeHelpShiftConversationHandler implements HelpShiftConversationHandler {

        private final long pointer;
        private final long ctxPointer;

        /**
         * Same pair-holding scheme as NativeHelpShiftDelegate, but routed to the
         * conversation-handler native methods.
         */
        NativeHelpShiftConversationHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(final Object other) {
            // Equality compares both longs, mirroring the delegate wrapper.
            return (other instanceof NativeHelpShiftConversationHandler) && pointer == ((NativeHelpShiftConversationHandler) other).pointer
                    && ctxPointer == ((NativeHelpShiftConversationHandler) other).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void handleConversationUpdate(final boolean active) {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftConversationHandler_handleConversationUpdate(pointer, ctxPointer, active);
                }
            });
        }

        /**
         * An error carries no payload, so only the pointer pair reaches native code.
         */
        @Override
        public void handleConversationError() {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftConversationHandler_handleConversationError(pointer, ctxPointer);
                }
            });
        }

    }

    // NATIVE NOTIFICATION HANDLER
    private static class NativeHelpShiftNotificationHandler implements HelpShiftNotificationHandler {

        private final long pointer;
        private final long ctxPointer;

        /**
         * Same pair-holding scheme again, here for unread-count results.
         */
        NativeHelpShiftNotificationHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(final Object other) {
            return (other instanceof NativeHelpShiftNotificationHandler) && pointer == ((NativeHelpShiftNotificationHandler) other).pointer
                    && ctxPointer == ((NativeHelpShiftNotificationHandler) other).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * The count reaches native code unchanged, through RenderingThreadRunner like the other
         * callbacks.
         */
        @Override
        public void handleNotificationCountUpdate(final int count) {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftNotificationHandler_handleNotificationCountUpdate(pointer, ctxPointer, count);
                }
            });
        }

        @Override
        public void handleNotificationError() {
            //noinspection Convert2Lambda
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftNotificationHandler_handleNotificationError(pointer, ctxPointer);
                }
            });
        }

    }

    // Compound readers

    private static ContactUsPolicy readContactUsPolicy(DataInputStream stream) throws IOException {
        // Wire format: one boolean byte, where any nonzero byte means null and nothing more is
        // read. Otherwise a big-endian 4-byte int follows, used as an ordinal into
        // ContactUsPolicy.values(). For example, bytes 00 00 00 00 01 select the second constant.
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        if (stream.readBoolean()) return null;
        return ContactUsPolicy.values()[stream.readInt()];
    }

    //external methods

    public static native void HelpShiftDelegate_sessionBegan(long pointer, long ctxPointer);

    /**
     * Each native method takes the pointer pair first, exactly as stored in the wrapper, followed
     * by the event's own values.
     */
    public static native void HelpShiftDelegate_sessionEnded(long pointer, long ctxPointer);

    public static native void HelpShiftDelegate_newConversationStarted(long pointer, long ctxPointer, String newConversationMessage);

    public static native void HelpShiftDelegate_conversationEnded(long pointer, long ctxPointer);

    public static native void HelpShiftDelegate_userRepliedToConversation(long pointer, long ctxPointer, String newMessage);

    public static native void HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(long pointer, long ctxPointer, int rating, String feedback);

    public static native void HelpShiftDelegate_didReceiveNotification(long pointer, long ctxPointer, int newMessagesCount);

    public static native void HelpShiftConversationHandler_handleConversationUpdate(long pointer, long ctxPointer, boolean active);

    public static native void HelpShiftConversationHandler_handleConversationError(long pointer, long ctxPointer);

    public static native void HelpShiftNotificationHandler_handleNotificationCountUpdate(long pointer, long ctxPointer, int count);

    public static native void HelpShiftNotificationHandler_handleNotificationError(long pointer, long ctxPointer);
}

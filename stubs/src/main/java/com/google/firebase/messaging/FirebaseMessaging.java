// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging), a push service
// this build has no access to: hands out this installation's registration token, made here once
// per process (a random id, as FCM's tokens are opaque). Called members only.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "Firebase-Messaging");
            thread.setDaemon(true);
            return thread;
        }
    });
    private String token;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    /**
     * The token, fetched on the messaging executor: "<sender id>:<random id>".
     */
    public Task<String> getToken() {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseMessaging.this) {
                    if (token == null) {
                        token = app.getOptions().getGcmSenderId() + ":" + UUID.randomUUID();
                    }
                    source.setResult(token);
                }
            }
        });
        return source.getTask();
    }
}

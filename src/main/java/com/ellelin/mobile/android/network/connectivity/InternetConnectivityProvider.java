/*
 * Tracks whether the internet is reachable and tells registered listeners when that changes. A
 * single daemon thread runs every check: it is fed both by a fixed-delay schedule and by the
 * system network callback, which only queues work. Each check asks the system for a connected
 * network and, only if there is one, pings the configured url; the result is compared with the
 * shared volatile flag. The first addListener registers the callback and starts the schedule, and
 * the last removeListener undoes both, with both methods synchronized on the provider.
 */
package com.ellelin.mobile.android.network.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.network.ConnectionType;
import com.ellelin.mobile.api.network.NetworkStateListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Whether the internet can be reached: the system must report a connected network, and when the
 * ping configuration names a url, that url must answer. The state is checked again whenever a
 * network with internet comes or goes and, while listeners are registered, every ping interval;
 * listeners are told each time it changes.
 */
public class InternetConnectivityProvider {
    private final ConnectivityManager connectivityManager;
    private final OkHttpClient pingClient;
    private final PingConfiguration pingConfiguration;
    private final CopyOnWriteArrayList<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One thread means checks never overlap, so only one thread at a time reads and writes the
     * flag inside check. Daemon threads do not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "connectivity");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Both callbacks only queue a check, so the ping never runs on the thread that delivers system
     * network events.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            checkLater();
        }

        @Override
        public void onLost(Network network) {
            checkLater();
        }
    };
    /**
     * Volatile because check writes it on the executor thread while isNetworkAvailable reads it on
     * callers' threads.
     */
    private volatile boolean available;
    /**
     * Non-null exactly while listeners are registered and watching is on; read and written only
     * under the provider's monitor.
     */
    private ScheduledFuture<?> periodicCheck;

    public InternetConnectivityProvider(BaseActivity activity, OkHttpClient client, PingConfiguration pingConfiguration) {
        this.connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.pingConfiguration = pingConfiguration;
        // With a configuration, pings use a copy of the client that has the configured call
        // timeout; without one, the given client is used unchanged.
        this.pingClient = pingConfiguration == null ? client : client.newBuilder()
                .callTimeout(pingConfiguration.getTimeoutMs(), TimeUnit.MILLISECONDS)
                .build();
        // The first value comes from the system alone, with no ping, so a captive network counts
        // as available until the first check.
        this.available = isSystemConnected();
    }

    /**
     * The first listener starts the watching, and the state is checked at once.
     */
    public synchronized void addListener(NetworkStateListener listener) {
        listeners.addIfAbsent(listener);
        // A null future means nothing is watching yet, so only the first listener registers the
        // callback and starts the schedule.
        if (periodicCheck == null) {
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                    networkCallback);
            // A missing configuration or a non-positive interval gives Long.MAX_VALUE, so the
            // check runs once at start and, in practice, never repeats. With intervalMs 30000 the
            // next check starts 30 s after the previous one ends.
            long interval = pingConfiguration == null || pingConfiguration.getIntervalMs() <= 0
                    ? Long.MAX_VALUE : pingConfiguration.getIntervalMs();
            periodicCheck = executor.scheduleWithFixedDelay(this::check, 0, interval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The last listener removed stops the watching.
     */
    public synchronized void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && periodicCheck != null) {
            // Passing false lets a check that is already running finish, so listeners may still
            // get one more notification.
            periodicCheck.cancel(false);
            periodicCheck = null;
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * The state last found; between checks the system's word alone can only take it away.
     */
    public boolean isNetworkAvailable() {
        // A system disconnect makes this false at once, but a reconnect only counts once a later
        // check has pinged successfully.
        return available && isSystemConnected();
    }

    public ConnectionType getConnectionType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which reads as NONE.
        if (info == null || !info.isConnected()) {
            return ConnectionType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
            // Tethering-capable mobile connections count as cellular too.
            case ConnectivityManager.TYPE_MOBILE_DUN:
                return ConnectionType.CELLULAR;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.ETHERNET;
            default:
                return ConnectionType.OTHER;
        }
    }

    /**
     * Checks the state again on the provider's thread (used on network changes).
     */
    private void checkLater() {
        executor.execute(this::check);
    }

    private void check() {
        // The && skips the ping entirely when the system reports no connection.
        boolean now = isSystemConnected() && ping();
        // Listeners hear only about changes; repeated equal results stay silent.
        if (now != available) {
            available = now;
            // The copy-on-write list is iterated over a snapshot, so listeners added or removed
            // during notification do not disturb this loop.
            for (NetworkStateListener listener : listeners) {
                listener.onConnectivityStatusChanged(now);
            }
        }
    }

    private boolean isSystemConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private boolean ping() {
        // With no configuration or no url, the ping step always passes, leaving the system's
        // report as the only test.
        if (pingConfiguration == null || pingConfiguration.getUrl() == null) {
            return true;
        }
        Request request;
        try {
            request = new Request.Builder().url(pingConfiguration.getUrl()).build();
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Any response counts as reachable, whatever its status code; try-with-resources closes
        // it.
        try (Response ignored = pingClient.newCall(request).execute()) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Holds fixed connection settings (a retry flag, a pool size and a pool timeout) and two mutable
 * maps: one from exception classes to NetworkErrorType categories, and one from header names to
 * values. A Configuration is made only through its nested Builder, either directly or through
 * createConfiguration, which feeds its three arguments into a fresh Builder. Each Builder starts
 * with a base exception table and may add more classes or headers. build() then hands its own map
 * objects to the new Configuration instead of copies, so later builder changes still show in what
 * it built.
 */
package com.ellelin.mobile.api.network;

import com.ellelin.mobile.api.network.errors.NetworkErrorType;

import java.io.InterruptedIOException;
import java.io.SyncFailedException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

public final class Configuration {
    public final boolean retryOnConnectionFailure;
    /**
     * Keys are matched by Class equality, so a subclass of a listed exception is a separate key,
     * and it is absent unless added itself.
     */
    public Map<Class, NetworkErrorType> supportedExceptions;
    public final int connectionPoolSize;
    public final int connectionPoolTimeOut;
    public Map<String, String> headers;

    private Configuration(
            boolean retryOnConnectionFailure,
            int connectionPoolSize,
            int connectionPoolTimeOut,
            Map<Class, NetworkErrorType> supportedExceptions,
            Map<String, String> headers) {
        this.retryOnConnectionFailure = retryOnConnectionFailure;
        this.supportedExceptions = supportedExceptions;
        this.connectionPoolSize = connectionPoolSize;
        this.connectionPoolTimeOut = connectionPoolTimeOut;
        this.headers = headers;
    }

    /**
     * Sets only the three scalar settings, so the result carries the Builder's base exception
     * table and an empty header map. The Builder can only turn the retry flag on, so passing false
     * just skips that call and keeps the default.
     */
    public static Configuration createConfiguration(boolean retryOnConnectionFailure, int connectionPoolSize, int connectionPoolTimeOut) {
        Builder builder = new Configuration.Builder();
        if (retryOnConnectionFailure) {
            builder.retryOnConnectionFailure();
        }
        builder.setConnectionPoolSize(connectionPoolSize);
        builder.setConnectionPoolTimeOut(connectionPoolTimeOut);
        return builder.build();
    }

    public final static class Builder {
        private boolean retryOnConnectionFailure = false;
        private int connectionPoolSize = 5;
        private int connectionPoolTimeOut = 300000; // 5 Minutes default

        private Map<Class, NetworkErrorType> supportedExceptions = new HashMap<Class, NetworkErrorType>();

        private Map<String, String> headers = new HashMap<String, String>();

        public Builder() {
            addingBaseExceptions();
        }

        /**
         * Runs from the constructor, so every Builder starts with the base entries before any
         * caller can add to it. It fills from a table built anew on each call.
         */
        @SuppressWarnings("unchecked")
        private void addingBaseExceptions() {
            this.supportedExceptions.putAll(generateBaseExceptions());
        }

        private static Map<Class, NetworkErrorType> generateBaseExceptions() {
            Map<Class, NetworkErrorType> exceptionsMap = new HashMap<Class, NetworkErrorType>();

            Class[] sslErrors = new Class[]{SSLHandshakeException.class, SSLPeerUnverifiedException.class, SSLKeyException.class, SSLProtocolException.class, SSLException.class};
            Class[] sslCertificateLifetimeExceptions = new Class[]{CertificateNotYetValidException.class, CertificateExpiredException.class};
            Class[] socketErrorExceptions = new Class[]{BindException.class, ConnectException.class, NoRouteToHostException.class, PortUnreachableException.class, SocketException.class};
            // UnknownHostException is mapped here to UNSPECIFIED_ERROR but is put again below. The
            // later HOST_NOT_FOUND value replaces this one, so the table ends with 22 distinct
            // keys.
            Class[] unspecifiedErrorExceptions = new Class[]{ProtocolException.class, UnknownHostException.class, UnknownServiceException.class, IllegalStateException.class, SyncFailedException.class, MalformedURLException.class, HttpRetryException.class, InvalidPropertiesFormatException.class};
            Class timeOutException = SocketTimeoutException.class;
            Class interruptedIOException = InterruptedIOException.class;
            Class unknownHostException = UnknownHostException.class;

            for (int i = 0; i < sslErrors.length; i++) {
                Class item = sslErrors[i];
                exceptionsMap.put(item, NetworkErrorType.SSL_ERROR);
            }

            for (int i = 0; i < sslCertificateLifetimeExceptions.length; i++) {
                Class item = sslCertificateLifetimeExceptions[i];
                exceptionsMap.put(item, NetworkErrorType.SSL_CERTIFICATE_LIFETIME_ERROR);
            }

            for (int i = 0; i < socketErrorExceptions.length; i++) {
                Class item = socketErrorExceptions[i];
                exceptionsMap.put(item, NetworkErrorType.SOCKET_ERROR);
            }

            for (int i = 0; i < unspecifiedErrorExceptions.length; i++) {
                Class item = unspecifiedErrorExceptions[i];
                exceptionsMap.put(item, NetworkErrorType.UNSPECIFIED_ERROR);
            }

            // The socket timeout and its InterruptedIOException superclass both map to TIME_OUT,
            // because each class is a separate key.
            exceptionsMap.put(timeOutException, NetworkErrorType.TIME_OUT);
            exceptionsMap.put(interruptedIOException, NetworkErrorType.TIME_OUT);

            // Must stay after the unspecified loop, because placed earlier that loop would reset
            // UnknownHostException to UNSPECIFIED_ERROR.
            exceptionsMap.put(unknownHostException, NetworkErrorType.HOST_NOT_FOUND);
            return exceptionsMap;
        }

        /**
         * Adds a class only when it is absent, and always as UNSPECIFIED_ERROR, so a known class
         * keeps its category. For example, adding SocketTimeoutException.class leaves it at
         * TIME_OUT. It returns void, so unlike the other builder methods it cannot be chained.
         */
        public void addException(final Class exceptionClass) {
            if (!this.supportedExceptions.containsKey(exceptionClass)) {
                this.supportedExceptions.put(exceptionClass, NetworkErrorType.UNSPECIFIED_ERROR);
            }
        }

        /**
         * Adding a header name that is already present replaces its earlier value, since the map
         * holds one value per name.
         */
        public Builder addHeader(String headerField, String value) {
            this.headers.put(headerField, value);
            return this;
        }

        /**
         * Can be called more than once, and every Configuration it builds shares this builder's
         * two maps.
         */
        public Configuration build() {
            return new Configuration(retryOnConnectionFailure, connectionPoolSize, connectionPoolTimeOut, supportedExceptions, headers);
        }

        public Builder retryOnConnectionFailure() {
            this.retryOnConnectionFailure = true;
            return this;
        }

        public Builder setConnectionPoolSize(int connectionPoolSize) {
            this.connectionPoolSize = connectionPoolSize;
            return this;
        }

        public Builder setConnectionPoolTimeOut(int connectionPoolTimeOut) {
            this.connectionPoolTimeOut = connectionPoolTimeOut;
            return this;
        }

        /**
         * Registers the runtime class of the given instance, not its declared type. A null
         * argument throws NullPointerException at getClass.
         */
        public Builder supportException(final Throwable throwable) {
            addException(throwable.getClass());
            return this;
        }
    }
}

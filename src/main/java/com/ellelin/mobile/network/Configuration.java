/*
 * Holds the connection settings (a secure flag, a retry flag, read and connection timeouts) and a
 * map from exception classes to NetworkErrorType categories. Instances come only from the nested
 * Builder, since the constructor is private. The Builder starts with fixed defaults and a
 * prefilled exception map. Callers then flip flags, set timeouts or register extra exception
 * classes, and build() passes every value to the constructor.
 */
package com.ellelin.mobile.network;

import com.ellelin.mobile.network.errors.NetworkErrorType;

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

  public final boolean secure;
  public final boolean retryOnConnectionFailure;

  public final int readTimeOut;
  public final int connectionTimeOut;

  /**
   * Keyed by exact exception class, with one category per key; it is the map the Builder filled,
   * passed over without copying.
   */
  public Map<Class, NetworkErrorType> supportedExceptions;

  static public final String HTTP = "http";
  static public final String HTTPS = "https";

  private Configuration(boolean secure, boolean retryOnConnectionFailure, int readTimeOut, int connectionTimeOut,
                       Map<Class, NetworkErrorType> supportedExceptions) {
    this.secure = secure;
    this.retryOnConnectionFailure = retryOnConnectionFailure;
    this.readTimeOut = readTimeOut;
    this.connectionTimeOut = connectionTimeOut;
    this.supportedExceptions = supportedExceptions;
  }

  public static final class Builder {

    /**
     * Defaults used when the setters are never called: read timeout 20000, connection timeout
     * 10000, not secure and no retry.
     */
    private int readTimeOut = 20000;
    private int connectionTimeOut = 10000;

    private boolean secure = false;
    private boolean retryOnConnectionFailure = false;

    private Map<Class, NetworkErrorType> supportedExceptions = new HashMap<>();

    /**
     * Prefills the map so every Builder already holds the base categories before any addException
     * or supportException call.
     */
    public Builder() {
      addingBaseExceptions();
    }

    private void addingBaseExceptions() {
      Class[] SSL = { // SSL_ERROR
               SSLHandshakeException.class,
               SSLPeerUnverifiedException.class,
               SSLKeyException.class,
               SSLProtocolException.class,
               SSLException.class,
      };

      Class[] SSL_CERTIFICATE_LIFETIME = { // SSL_CERTIFICATE_LIFETIME_ERROR
               CertificateNotYetValidException.class,
               CertificateExpiredException.class
      };

      Class[] SOCKET = { // SOCKET_ERROR
              BindException.class,
              ConnectException.class,
              NoRouteToHostException.class,
              PortUnreachableException.class,
              SocketException.class
      };

      Class[] UNSPECIFIED = {
                ProtocolException.class,
                UnknownHostException.class,
                UnknownServiceException.class,
                IllegalStateException.class,
                SyncFailedException.class,
                MalformedURLException.class,
                HttpRetryException.class,
                InvalidPropertiesFormatException.class
      };

      // Each group's classes are put with one shared category; a class appearing in a later loop
      // or put overwrites the earlier value.
      for (Class errorType : SSL) {
        supportedExceptions.put(errorType, NetworkErrorType.SSL_ERROR);
      }
      for (Class errorType : SSL_CERTIFICATE_LIFETIME) {
        supportedExceptions.put(errorType, NetworkErrorType.SSL_CERTIFICATE_LIFETIME_ERROR);
      }
      for (Class errorType : SOCKET) {
        supportedExceptions.put(errorType, NetworkErrorType.SOCKET_ERROR);
      }
      for (Class errorType : UNSPECIFIED) {
        supportedExceptions.put(errorType, NetworkErrorType.UNSPECIFIED_ERROR);
      }
      // SocketTimeoutException is not in any group above, so this single put gives it its own
      // TIME_OUT category.
      supportedExceptions.put(SocketTimeoutException.class, NetworkErrorType.TIME_OUT);

      // Must run after the UNSPECIFIED loop: UnknownHostException is also listed there, and this
      // later put overwrites that entry, so its final category is HOST_NOT_FOUND.
      supportedExceptions.put(UnknownHostException.class, NetworkErrorType.HOST_NOT_FOUND);
    }

    /**
     * Only adds classes not yet in the map, always as UNSPECIFIED_ERROR; a class already mapped,
     * e.g. SSLException, keeps SSL_ERROR.
     */
    public void addException(Class exceptionClass) {
      if (!supportedExceptions.containsKey(exceptionClass))
        this.supportedExceptions.put(exceptionClass, NetworkErrorType.UNSPECIFIED_ERROR);
    }

    /**
     * The builder's own map object is handed over, so exceptions added to this Builder after
     * build() also appear in the built Configuration.
     */
    public Configuration build() {
      return new Configuration(secure, retryOnConnectionFailure, readTimeOut, connectionTimeOut, supportedExceptions);
    }

    public Builder retryOnConnectionFailure() {
      retryOnConnectionFailure = true;
      return this;
    }

    public Builder secure() {
      secure = true;
      return this;
    }

    public Builder setConnectionTimeOut(int time) {
      connectionTimeOut = time;
      return this;
    }

    public Builder setReadTimeOut(int time) {
      readTimeOut = time;
      return this;
    }

    /**
     * Registers the runtime class of the given instance, not its declared type; a null argument
     * throws NullPointerException at getClass().
     */
    public Builder supportException(Throwable ex) {
      addException(ex.getClass());
      return this;
    }
  }

}

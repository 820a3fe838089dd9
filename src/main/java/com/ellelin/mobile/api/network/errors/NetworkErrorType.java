package com.ellelin.mobile.api.network.errors;

/**
 * Categories an exception class maps to in Configuration's supportedExceptions. Sent to native
 * code by ordinal; same constants in the same order as network.errors.NetworkErrorType.
 */
public enum NetworkErrorType {
  HOST_NOT_FOUND,
  SOCKET_ERROR,
  SSL_SECURE_CONNECTION_FAILED,
  SSL_CLOSED_NO_NOTIFY,
  SSL_ERROR,
  SSL_CERTIFICATE_LIFETIME_ERROR,
  HTTP_ERROR,
  TIME_OUT,
  CONNECTION_LOST,
  UNSPECIFIED_ERROR
}

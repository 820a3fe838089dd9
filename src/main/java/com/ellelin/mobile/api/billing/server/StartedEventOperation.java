/*
 * Names the two started-event operations a StartedEventListener reports: adding and removing.
 */
package com.ellelin.mobile.api.billing.server;

public enum StartedEventOperation {
    ADD,
    REMOVE,
}

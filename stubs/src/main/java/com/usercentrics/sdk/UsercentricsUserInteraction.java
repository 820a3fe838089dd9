// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk), which no registry serves.
package com.usercentrics.sdk;

public enum UsercentricsUserInteraction {
    ACCEPT_ALL,
    DENY_ALL,
    GRANULAR,
    NO_INTERACTION
}

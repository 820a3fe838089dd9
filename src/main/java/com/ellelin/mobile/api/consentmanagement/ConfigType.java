package com.ellelin.mobile.api.consentmanagement;

/**
 * What the id given to setup names: a setting, or a geolocation rule set that picks the setting
 * for the user's location. Read by ordinal from native code.
 */
public enum ConfigType {
    SETTINGS_ID,
    RULESET_ID
}

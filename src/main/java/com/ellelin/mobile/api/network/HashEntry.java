package com.ellelin.mobile.api.network;

/**
 * Expected hash of a downloaded file: the algorithm and the digest as a hex string.
 */
public class HashEntry {
    private HashType type;
    private String value;

    public HashType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setType(HashType type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

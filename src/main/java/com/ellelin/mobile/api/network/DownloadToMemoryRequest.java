/*
 * Describes a download kept in memory, adding a buffer size to the inherited URI and timeout. Its
 * Builder fills and returns one shared instance.
 */
package com.ellelin.mobile.api.network;

public class DownloadToMemoryRequest extends DownloadRequest {
    /**
     * Only the three-argument constructor or the setters change this value. The other constructors
     * keep it.
     */
    private long bufferSize = 0x10000; // 64kb

    public DownloadToMemoryRequest() {
    }

    public DownloadToMemoryRequest(String uri) {
        super(uri);
    }

    public DownloadToMemoryRequest(String uri, long callTimeoutMs, long bufferSize) {
        super(uri, callTimeoutMs);

        this.bufferSize = bufferSize;
    }

    public long getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(long bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Every build() call returns the same object, so setter calls made later change a request that
     * was already returned.
     */
    public static class Builder {
        private final DownloadToMemoryRequest request;

        public Builder() {
            this.request = new DownloadToMemoryRequest();
        }

        public DownloadToMemoryRequest build() {
            return request;
        }

        public Builder setBufferSize(long bufferSize) {
            request.setBufferSize(bufferSize);
            return this;
        }

        public Builder setCallTimeoutMs(long callTimeoutMs) {
            request.setCallTimeoutMs(callTimeoutMs);
            return this;
        }

        public Builder setUri(String uri) {
            request.setUri(uri);
            return this;
        }
    }
}

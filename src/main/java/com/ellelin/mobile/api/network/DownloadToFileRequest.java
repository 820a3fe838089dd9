/*
 * Describes a download written to a file path, with an optional expected hash value and hash type,
 * on top of the inherited URI and timeout. The fields can be set by constructors, by setters or by
 * the nested Builder, which fills a single instance through those same setters.
 */
package com.ellelin.mobile.api.network;

public class DownloadToFileRequest extends DownloadRequest {
    private String absoluteFilePath;
    private HashType hashType;
    private String hashValue;

    public DownloadToFileRequest() {
    }

    public DownloadToFileRequest(String uri, long callTimeoutMs, String absoluteFilePath, String hashValue, HashType hashType) {
        super(uri, callTimeoutMs);

        this.absoluteFilePath = absoluteFilePath;
        this.hashValue = hashValue;
        this.hashType = hashType;
    }

    /**
     * Takes the file path first and the URI second, the reverse of the five-argument constructor,
     * and leaves both hash fields null.
     */
    public DownloadToFileRequest(String absoluteFilePath, String uri) {
        super(uri);
        this.absoluteFilePath = absoluteFilePath;
    }

    public DownloadToFileRequest(String absoluteFilePath, String uri, long callTimeoutMs) {
        super(uri, callTimeoutMs);
        this.absoluteFilePath = absoluteFilePath;
    }

    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }

    public HashType getHashType() {
        return hashType;
    }

    public String getHashValue() {
        return hashValue;
    }

    public void setAbsoluteFilePath(String absoluteFilePath) {
        this.absoluteFilePath = absoluteFilePath;
    }

    public void setHashType(HashType hashType) {
        this.hashType = hashType;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    /**
     * build() returns the same instance every time, so setter calls made after build() change a
     * request that was already handed out.
     */
    public static class Builder {
        private final DownloadToFileRequest request;

        /**
         * Starts from the no-argument constructor, so an unset URI stays null and the timeout
         * keeps its 15000 default.
         */
        public Builder() {
            this.request = new DownloadToFileRequest();
        }

        public DownloadToFileRequest build() {
            return request;
        }

        public Builder setAbsoluteFilePath(String absoluteFilePath) {
            request.setAbsoluteFilePath(absoluteFilePath);
            return this;
        }

        public Builder setCallTimeoutMs(long callTimeoutMs) {
            request.setCallTimeoutMs(callTimeoutMs);
            return this;
        }

        public Builder setHashType(HashType hashType) {
            request.setHashType(hashType);
            return this;
        }

        public Builder setHashValue(String hashValue) {
            request.setHashValue(hashValue);
            return this;
        }

        public Builder setUri(String uri) {
            request.setUri(uri);
            return this;
        }
    }
}

/*
 * Names the object to fetch by bucket and key, and carries a local path for the caller.
 */
package com.lordazo.ossmodule.model;

/**
 * Fetches an object; downloadFilePath is where the caller saves its content.
 */
public class GetObjectRequest {

    private final String bucketName;
    private final String objectKey;
    /**
     * OSSClient.getObject uses only the bucket and key. The content comes back through the
     * result's stream.
     */
    private final String downloadFilePath;

    public GetObjectRequest(String bucketName, String objectKey, String downloadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.downloadFilePath = downloadFilePath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }
}

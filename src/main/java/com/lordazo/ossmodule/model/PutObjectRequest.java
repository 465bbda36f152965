/*
 * Describes one upload: the target bucket and key, the bytes to send, and optional metadata for
 * the content type.
 */
package com.lordazo.ossmodule.model;

public class PutObjectRequest {

    private final String bucketName;
    private final String objectKey;
    /**
     * The array is stored as given and sent whole, with a fixed Content-Length.
     */
    private final byte[] uploadData;
    /**
     * Optional and may stay null; OSSClient then falls back to a default content type.
     */
    private ObjectMetadata metadata;

    public PutObjectRequest(String bucketName, String objectKey, byte[] uploadData) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadData = uploadData;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public byte[] getUploadData() {
        return uploadData;
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ObjectMetadata metadata) {
        this.metadata = metadata;
    }
}

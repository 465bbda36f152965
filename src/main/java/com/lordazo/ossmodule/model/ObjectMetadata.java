/*
 * Carries the upload's Content-Type. When it is null, OSSClient sends and signs
 * application/octet-stream.
 */
package com.lordazo.ossmodule.model;

public class ObjectMetadata {

    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}

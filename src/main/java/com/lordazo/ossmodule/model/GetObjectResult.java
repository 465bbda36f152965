/*
 * Wraps a GET reply. From OSSClient the status is 2xx, because other statuses throw, and the
 * stream reads a body already held in memory.
 */
package com.lordazo.ossmodule.model;

import java.io.InputStream;

public class GetObjectResult {

    private final int statusCode;
    private final InputStream objectContent;

    public GetObjectResult(int statusCode, InputStream objectContent) {
        this.statusCode = statusCode;
        this.objectContent = objectContent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }
}

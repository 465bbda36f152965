/*
 * Holds the status of a PUT that OSSClient accepted, which is always 2xx.
 */
package com.lordazo.ossmodule.model;

public class PutObjectResult {

    private final int statusCode;

    public PutObjectResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

package com.lordazo.ossmodule.common.auth;

/**
 * Supplies the key pair that signs each request.
 */
public interface OSSCredentialProvider {

    String getAccessKeyId();

    String getSecretKeyId();
}

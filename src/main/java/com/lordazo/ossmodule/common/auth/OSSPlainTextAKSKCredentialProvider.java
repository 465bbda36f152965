/*
 * Returns a fixed key pair given at construction. OSSClient puts the access key id in the
 * Authorization header and uses the secret as the HMAC-SHA1 key.
 */
package com.lordazo.ossmodule.common.auth;

/**
 * A key pair given in plain text.
 */
public class OSSPlainTextAKSKCredentialProvider implements OSSCredentialProvider {

    private final String accessKeyId;
    private final String secretKeyId;

    public OSSPlainTextAKSKCredentialProvider(String accessKeyId, String secretKeyId) {
        this.accessKeyId = accessKeyId;
        this.secretKeyId = secretKeyId;
    }

    @Override
    public String getAccessKeyId() {
        return accessKeyId;
    }

    @Override
    public String getSecretKeyId() {
        return secretKeyId;
    }
}

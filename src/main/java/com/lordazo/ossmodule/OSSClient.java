/*
 * Each public call picks a method, a content type and a body, then execute takes a permit and
 * calls send in a retry loop. send builds the bucket URL, stamps a GMT date, signs a canonical
 * string, streams any body and buffers the whole reply. A non-2xx reply becomes a ServiceException
 * and is not retried. An IOException is retried, and once attempts run out the last one is wrapped
 * in a ClientException. One request holds its permit across all of its attempts.
 */
package com.lordazo.ossmodule;

import android.content.Context;
import android.util.Base64;

import com.lordazo.ossmodule.common.auth.OSSCredentialProvider;
import com.lordazo.ossmodule.model.GetObjectRequest;
import com.lordazo.ossmodule.model.GetObjectResult;
import com.lordazo.ossmodule.model.PutObjectRequest;
import com.lordazo.ossmodule.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Talks to an OSS-style object store over HTTP: objects live at
 * {@code <scheme>://<bucket>.<endpoint host>/<key>} and each request is signed with the key pair
 * ("Authorization: OSS <accessKeyId>:<signature>"). Network failures are retried up to
 * maxErrorRetry times; at most maxConcurrentRequest requests run at once.
 */
public class OSSClient implements OSS {

    private final URI endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ClientConfiguration conf;
    private final Semaphore permits;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = URI.create(endpoint);
        this.credentialProvider = credentialProvider;
        this.conf = conf;
        // Math.max keeps at least one permit, so a configured 0 or negative value cannot block
        // every request.
        this.permits = new Semaphore(Math.max(1, conf.getMaxConcurrentRequest()));
    }

    @Override
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        // Metadata is optional. When it or its content type is missing, the PUT uses
        // application/octet-stream, and that same value is both sent and signed.
        String contentType = request.getMetadata() == null ? null : request.getMetadata().getContentType();
        Response response = execute("PUT", request.getBucketName(), request.getObjectKey(),
                contentType == null ? "application/octet-stream" : contentType, request.getUploadData());
        return new PutObjectResult(response.code);
    }

    @Override
    public GetObjectResult getObject(GetObjectRequest request) throws ClientException, ServiceException {
        // The GET has no body, so send sets no Content-Type header. The empty string keeps the
        // signed line matching that.
        Response response = execute("GET", request.getBucketName(), request.getObjectKey(), "", null);
        // The object is already fully in memory here; the stream only reads back the buffered
        // bytes.
        return new GetObjectResult(response.code, new ByteArrayInputStream(response.body));
    }

    private Response execute(String method, String bucket, String key, String contentType, byte[] body)
            throws ClientException, ServiceException {
        IOException failure = null;
        // The wait is uninterruptible. The finally releases the permit whether the request returns
        // or throws.
        permits.acquireUninterruptibly();
        try {
            // attempt runs from 0 to maxErrorRetry inclusive, so 2 gives three tries. A
            // ServiceException leaves the loop at once.
            for (int attempt = 0; attempt <= conf.getMaxErrorRetry(); attempt++) {
                try {
                    return send(method, bucket, key, contentType, body);
                } catch (IOException e) {
                    failure = e;
                }
            }
        } finally {
            permits.release();
        }
        // Reached only after every attempt threw an IOException. The last failure becomes the
        // cause.
        throw new ClientException("OSS request failed: " + failure, failure);
    }

    private Response send(String method, String bucket, String key, String contentType, byte[] body)
            throws IOException, ServiceException {
        // Builds a virtual-host address: with endpoint host h, bucket b and key a.jpg, the URL is
        // <scheme>://b.h/a.jpg. A URI port of -1 means the scheme's default port.
        URL url = new URL(endpoint.getScheme(), bucket + "." + endpoint.getHost(), endpoint.getPort(), "/" + key);
        // A new formatter is made for each call, because SimpleDateFormat is not thread-safe and
        // several sends can run at once. Locale.US keeps the day and month names in English.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(conf.getConnectionTimeout());
            connection.setReadTimeout(conf.getSocketTimeout());
            connection.setRequestMethod(method);
            connection.setRequestProperty("Date", date);
            // The signed string joins the method, an empty Content-MD5, the content type, the date
            // and /bucket/key with newlines. For example, "PUT", "", "image/jpeg", the date and
            // "/b/a.jpg". The date must equal the Date header set above.
            connection.setRequestProperty("Authorization", "OSS " + credentialProvider.getAccessKeyId() + ":"
                    + sign(method + "\n\n" + contentType + "\n" + date + "\n/" + bucket + "/" + key));
            if (body != null) {
                connection.setRequestProperty("Content-Type", contentType);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Integer division groups statuses by hundreds: 204 gives 2 and passes, while 404
            // gives 4 and throws.
            if (code / 100 != 2) throw new ServiceException(code, connection.getResponseMessage());
            return new Response(code, readAll(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    private String sign(String stringToSign) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The secret's UTF-8 bytes key an HMAC-SHA1. NO_WRAP keeps the Base64 on one line so
            // it fits in a header. A security failure becomes an IllegalStateException, which
            // execute does not retry.
            mac.init(new SecretKeySpec(credentialProvider.getSecretKeyId().getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 4 KB chunks until read returns -1, and closes the stream even when a read
        // fails.
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static class Response {
        final int code;
        final byte[] body;

        Response(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }
    }
}

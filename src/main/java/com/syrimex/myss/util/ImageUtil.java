/*
 * Prepares picked images and moves them to and from object storage through BaseApplication.oss.
 * setImage turns a content Uri into an Intent carrying the file path and the width-to-height
 * ratio. setOssPut downsamples a file and re-encodes it as JPEG near 200 KB into a put request.
 * updatePicture and downloadPicture each call the client directly and report success only on
 * status 200. The two Observable factories run a list of such requests in order inside subscribe,
 * so the caller chooses the thread with subscribeOn.
 */
package com.syrimex.myss.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lordazo.ossmodule.ClientException;
import com.lordazo.ossmodule.ServiceException;
import com.lordazo.ossmodule.model.GetObjectRequest;
import com.lordazo.ossmodule.model.GetObjectResult;
import com.lordazo.ossmodule.model.ObjectMetadata;
import com.lordazo.ossmodule.model.PutObjectRequest;
import com.lordazo.ossmodule.model.PutObjectResult;
import com.syrimex.myss.base.BaseApplication;
import com.syrimex.myss.retrofit.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

public class ImageUtil {
    /**
     * Shared formatter that gives the ratio exactly four decimal places, e.g. 0.5625 or 1.3333.
     */
    public static DecimalFormat format = new DecimalFormat("0.0000");

    public static Intent setImage(Uri uri, ContentResolver resolver) {
        Intent result = new Intent();
        // A null cursor yields only ISNULL set to true, with no path. Otherwise the DATA column of
        // the first row supplies the file path, and the cursor is closed before that path is
        // decoded.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null)
            result.putExtra(Constants.ISNULL, true);
        else {
            try {
                if (cursor.moveToFirst())
                    result.putExtra(Constants.IMGPATH, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            } finally {
                cursor.close();
            }
            result = setImage(result.getStringExtra(Constants.IMGPATH), result);
        }
        return result;
    }

    public static Intent setImage(String path, Intent intent) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Width over height to 4 places, rounded half-up. For example, 1080×1920
        // gives 0.5625.
        double radio = new BigDecimal(options.outWidth).divide(new BigDecimal(options.outHeight), 4, BigDecimal.ROUND_HALF_UP).doubleValue();
        intent.putExtra(Constants.ISNULL, false);
        intent.putExtra(Constants.IMGPATH, path);
        // A ratio of zero is stored as 1.0000 instead.
        intent.putExtra(Constants.ASPECT_RATIO, radio == 0 ? "1.0000" : format.format(radio));
        return intent;
    }

    public static PutObjectRequest setOssPut(String filename, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size scales landscape images wider than 480 by width/480 and portrait images
        // taller than 800 by height/800; square images stay at 1. Example: 3000×4000 gives
        // 4000/800 = 5.
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;
        float hh = 800f;
        float ww = 480f;
        int be = 1;
        if (width > height && width > ww) {
            be = (int) (options.outWidth / ww);
        } else if (width < height && height > hh) {
            be = (int) (options.outHeight / hh);
        }
        if (be <= 0) be = 1;
        options.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoding starts at full quality. The loop below re-encodes while the size in whole
        // kilobytes exceeds 200, i.e. from 205,824 bytes up, and stops at quality 0 even if the
        // result is still larger.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 压缩到200KB以内: the quality drops by 10 a step, no lower than 0
        while (baos.toByteArray().length / 1024 > 200 && quality > 0) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The bucket name is fixed, the key is the caller's filename, and the body is the
        // compressed bytes, tagged image/jpeg to match the encoder.
        PutObjectRequest result = new PutObjectRequest("biyong", filename, baos.toByteArray());
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentType("image/jpeg");
        result.setMetadata(meta);
        return result;
    }

    public static boolean updatePicture(Context mContext, PutObjectRequest request) {
        boolean result = false;
        try {
            // Client and service exceptions are shown through JsonUtil.showError and leave the
            // result false.
            PutObjectResult putResult = BaseApplication.oss.putObject(request);
            if (putResult.getStatusCode() == 200) result = true;
        } catch (ClientException | ServiceException e) {
            JsonUtil.showError(mContext, e);
        }
        return result;
    }

    public static boolean downloadPicture(Context mContext, GetObjectRequest request) {
        boolean result = false;
        try {
            GetObjectResult getResult = BaseApplication.oss.getObject(request);
            // The body is copied in 2048-byte chunks to the request's download path. true is set
            // only after the copy and both closes succeed; an IOException is printed and leaves
            // false.
            if (getResult.getStatusCode() == 200) {
                InputStream inputStream = getResult.getObjectContent();
                FileOutputStream outputStream = null;
                byte[] buffer = new byte[2048];
                try {
                    int len;
                    outputStream = new FileOutputStream(new File(request.getDownloadFilePath()));
                    while ((len = inputStream.read(buffer)) != -1)
                        outputStream.write(buffer, 0, len);
                    inputStream.close();
                    outputStream.close();
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        if (outputStream != null)
                            outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (ClientException | ServiceException e) {
            JsonUtil.showError(mContext, e);
        }
        return result;
    }

    public static Observable<Boolean> obserbableUpdate(final Context mContext, final ArrayList<PutObjectRequest> requests) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Uploads run one after another, and the first false ends the stream with an
                    // error, skipping the rest. If all succeed, or the list is empty, a single
                    // true is emitted and the stream completes.
                    for (PutObjectRequest request : requests)
                        if (!updatePicture(mContext, request)) {
                            subscriber.onError(new Throwable("上传图片失败"));
                            return;
                        }
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public static Observable<Boolean> obserbableDownload(final Context mContext, final ArrayList<GetObjectRequest> requests) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Same contract as obserbableUpdate, applied to downloads.
                    for (GetObjectRequest request : requests)
                        if (!downloadPicture(mContext, request)) {
                            subscriber.onError(new Throwable("下载图片失败"));
                            return;
                        }
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}

/*
 * Shows a bottom sheet of text rows, built in code, that lets the user take a photo with the
 * camera or pick one from the album, with an optional extra row and a cancel row. A chosen row
 * starts the album picker or the camera, and the camera waits for the camera permission first.
 * When the launching Intent asks for cropping, either image then goes through the system crop
 * screen. The camera and the crop screen both write into the shared temp file mTmpFile.
 * onActivityResult turns the final image into an Intent through ImageUtil.setImage and returns it
 * with RESULT_OK.
 */
package com.syrimex.myss.ui.PhotoPage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.util.DensityUtil;
import com.syrimex.myss.util.FileUtils;
import com.syrimex.myss.util.ImageUtil;

import java.io.File;
import java.io.IOException;

public class AvatarActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell the launched
     * screens and the permission request apart, so the four private values must stay distinct.
     */
    private static final int REQ_ALBUM = 1;
    private static final int REQ_CARMER = 2;
    private static final int REQ_CROP = 3;
    private static final int REQ_PERMISSIONS = 4;
    public static final  int REQ_DRI_PAS  = 1;
    /**
     * Boolean extra keys read from the launching Intent: HASTEXT adds the extra row, and ISCROP
     * sends both album and camera results through the crop screen.
     */
    public static final String HASTEXT = "hasText";
    public static final String ISCROP = "isCrop";

    /**
     * One file serves as the camera's output and as the crop screen's output, so a crop overwrites
     * the photo it was made from.
     */
    private        File mTmpFile;
    LinearLayout       mContentContainer;
    AppCompatTextView  mCancel;
    AppCompatTextView  mFromCarmra;
    AppCompatTextView  mFormAlbum;
    AppCompatTextView mFromText;
    private boolean haText;//是否含有文字或其他选项
    private boolean isCrop;//是否裁剪
    /**
     * Pixel sizes computed once when the class loads and applied with COMPLEX_UNIT_PX, so they are
     * not scaled again by the text-size setting.
     */
    private static final int marginParent = DensityUtil.getPercentWidthSize(40);
    private static final int textSize     = DensityUtil.getPercentWidthSize(46);

    /**
     * Opaque dark grey in ARGB form, used for the text of every row.
     */
    int colorTitle = 0xFF333333;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transparent window lets the screen underneath show around the rows, which the bottom
        // gravity packs at the foot of the full-size container.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        // The file is created up front because the camera and the crop screen both write into it.
        // A screen recreated while they are open keeps the file saved in onSaveInstanceState.
        // A failure is only logged and leaves mTmpFile null; takePhoto tries again and
        // cropImgWithPath checks for null.
        try {
            mTmpFile = savedInstanceState != null ? (File) savedInstanceState.getSerializable("tmpFile") : FileUtils.createTmpFile(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        haText = getIntent().getBooleanExtra(HASTEXT,false);
        isCrop = getIntent().getBooleanExtra(ISCROP,false);
        mContentContainer = new LinearLayout(mContext);
        mContentContainer.setGravity(Gravity.BOTTOM);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mContentContainer.setFitsSystemWindows(true);
        mContentContainer.setClipToPadding(true);

        // Each row gets its own LayoutParams, because the cancel row's params are changed to add a
        // top margin.
        LinearLayout.LayoutParams paramsRecEdit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mFromCarmra = new AppCompatTextView(mContext);
        mFromCarmra.setText("拍照");
        mFromCarmra.setTextColor(colorTitle);
        mFromCarmra.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mFromCarmra.setGravity(Gravity.CENTER);
        mFromCarmra.setBackgroundResource(R.drawable.bg_bottom);
        mFromCarmra.setPadding(0, marginParent, 0, marginParent);
        mContentContainer.addView(mFromCarmra, paramsRecEdit);
        LinearLayout.LayoutParams paramsRecEdit1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mFormAlbum = new AppCompatTextView(mContext);
        mFormAlbum.setText("相册");
        mFormAlbum.setTextColor(colorTitle);
        mFormAlbum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mFormAlbum.setGravity(Gravity.CENTER);
        mFormAlbum.setBackgroundResource(R.drawable.bg_bottom);
        mFormAlbum.setPadding(0, marginParent, 0, marginParent);
        mContentContainer.addView(mFormAlbum, paramsRecEdit1);

        // Without the flag mFromText stays null, which is why initView and onClick guard every use
        // of it.
        if (haText){
            LinearLayout.LayoutParams  fromtext = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mFromText = new AppCompatTextView(mContext);
            mFromText.setText("文字");
            mFromText.setTextColor(colorTitle);
            mFromText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mFromText.setGravity(Gravity.CENTER);
            mFromText.setBackgroundResource(R.drawable.bg_bottom);
            mFromText.setPadding(0, marginParent, 0, marginParent);
            mContentContainer.addView(mFromText, fromtext);
        }

        LinearLayout.LayoutParams paramsRecEdit2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mCancel = new AppCompatTextView(mContext);
        mCancel.setText("取消");
        mCancel.setTextColor(colorTitle);
        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mCancel.setGravity(Gravity.CENTER);
        mCancel.setPadding(0, marginParent, 0, marginParent);
        mCancel.setBackgroundColor(Color.WHITE);
        // The margin separates the cancel row from the option rows above it.
        paramsRecEdit2.topMargin = marginParent;
        mContentContainer.addView(mCancel, paramsRecEdit2);
        setContentView(mContentContainer);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or crop screen may write to this file after the process has been recreated,
        // so the path is saved for onCreate to restore.
        outState.putSerializable("tmpFile", mTmpFile);
    }

    @Override
    protected void initView() {
        // Uses the views built in onCreate, so it must run after they exist.
        mFromCarmra.setOnClickListener(this);
        mFormAlbum.setOnClickListener(this);
        if (mFromText != null){
            mFromText.setOnClickListener(this);
        }

        // Taps on the empty area above the rows land on the container and close the screen with no
        // result; mCancel has no listener and is not clickable, so its taps also fall through to
        // here.
        mContentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSIONS) {
            // Only the camera asks with REQ_PERMISSIONS. When it is granted, takePhoto runs again
            // and starts the camera.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许
                takePhoto();
            } else {
                showMsg("申请相机权限失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mFormAlbum) {
            chooseAlbum();
        } else if (v == mFromCarmra) {
            takePhoto();
        } else if (haText && v == mFromText){//文字
            // Finishing without setResult returns RESULT_CANCELED to the caller.
            finish();
        }

    }


    private void chooseAlbum() {
        // The picked image comes back as a content Uri in the result's data, read in the REQ_ALBUM
        // case.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQ_ALBUM);

    }

    private void takePhoto() {
        // Without the permission it only asks for it; a grant calls this method again through
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (mTmpFile == null) {
                try {
                    mTmpFile = FileUtils.createTmpFile(this);
                } catch (IOException e) {
                    e.printStackTrace();
                    showMsg("未找到保存路径");
                    return;
                }
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to mTmpFile instead of returning it, so the
            // REQ_CARMER case reads the file and ignores the data Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            intent.putExtra("orientation", 0);
            startActivityForResult(intent, REQ_CARMER);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQ_PERMISSIONS);
        }
    }

    /**
     * 剪切一张图片
     */
    private void cropImgWithPath(String path, Uri fileUri) {
        // The crop result has nowhere to go without the temp file.
        if (mTmpFile == null){
            showMsg("未找到保存路径");
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        // A non-empty path wins over the Uri: the camera passes a path and null, while the album
        // passes null and its content Uri.
        intent.setDataAndType(TextUtils.isEmpty(path) ? fileUri : Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // With return-data false the crop screen writes to mTmpFile instead of putting the image
        // in the result, and REQ_CROP reads the file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQ_CROP);
    }

    /**
     * Creates an empty file at path when none exists and swallows any failure, so the caller can't
     * tell whether the file exists afterwards.
     */
    private void checkFile(String path) {
        File _file = new File(path);
        if (!_file.exists()) {
            try {
                _file.createNewFile();
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 拍照和相册的操作（裁剪的情况）
         * 如果有裁剪就把裁剪的图片路径传递过去
         */
        Intent intent;
        // Any result other than RESULT_OK, from any of the three screens, goes to the else branch,
        // which removes the temp file.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片文件
                case REQ_ALBUM://相册
                    if (isCrop){//需要裁剪
                        cropImgWithPath(null, data.getData());
                        return;
                    }

                    // The extra isNull defaults to true, so an Intent that lacks it counts as no
                    // image and the screen stays open.
                    intent = ImageUtil.setImage(data.getData(), getContentResolver());

                    if (intent.getBooleanExtra("isNull", true)) {
                        showMsg("未找到图片!");
                        return;
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case REQ_CARMER://拍照
                    if (isCrop){//需要裁剪
                        // The photo's own file is the crop input and also its output.
                        cropImgWithPath(mTmpFile.getAbsolutePath(), null);
                        return;
                    }
                    intent = ImageUtil.setImage(mTmpFile.getAbsolutePath(), new Intent());

                    if (intent.getBooleanExtra("isNull", true)) {
                        showMsg("未找到图片!");
                        return;
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case REQ_CROP:
                    // The crop result was written to mTmpFile, so the same read as the camera path
                    // applies.
                    intent = ImageUtil.setImage(mTmpFile.getAbsolutePath(), new Intent());
                    if (intent.getBooleanExtra("isNull", true)) {
                        showMsg("未找到图片!");
                        return;
                    }
                    setResult(RESULT_OK, intent);
                    finish();

                    break;
                default:

                    break;
            }
        } else {//取消了操作
            // Deletion is tried once. The field keeps the path, which the camera and the crop
            // screen write into again on the next try.
            if (null != mTmpFile && mTmpFile.exists()) {
                mTmpFile.delete();
            }

        }
        // The early returns above skip this call.
        super.onActivityResult(requestCode, resultCode, data);
    }






}

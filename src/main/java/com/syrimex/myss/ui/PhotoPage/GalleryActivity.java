/*
 * Shows a full-screen, swipeable set of images on a black background, with a circle indicator that
 * follows the pager. The Intent supplies the list, the starting position and a type. Type 0 turns
 * each String into a remote Uri, and type 1 loads a local file from each Intent, resized to the
 * screen width. Any other type, or an empty or missing list, leaves the pager without an adapter.
 */
package com.syrimex.myss.ui.PhotoPage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import butterknife.Bind;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lordazo.photodraweeview.CircleIndicator;
import com.lordazo.photodraweeview.DraweePagerAdapter;
import com.lordazo.photodraweeview.DraweePagerAdapter2;
import com.lordazo.photodraweeview.MultiTouchViewPager;
import com.lordazo.photodraweeview.PhotoDraweeView;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.util.DensityUtil;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {

    /**
     * The list holds Strings for type 0 and Intents for type 1.
     */
    public static final String KEY = "imageList";//列表
    public static final String POSITION = "position";//当前位置
    public static final String TYPE = "type";//类型，type=0是网络图片，type=1是本地的图片

    @Bind(R.id.viewPager)
    MultiTouchViewPager mViewPager;
    @Bind(R.id.indicator)
    CircleIndicator mIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.black);
        setContentView(R.layout.activity_gallery);
    }

    @Override
    protected void initView() {
        // A missing type counts as 0, the remote case.
        int type = getIntent().getIntExtra(TYPE,0);
        if (0 == type){//网络图片
            ArrayList<String> imageList = getIntent().getStringArrayListExtra(KEY);
            if (imageList != null && !imageList.isEmpty()) {
                mViewPager.setAdapter(new DraweePagerAdapter<String>(imageList) {
                    @Override
                    public Uri convert(PhotoDraweeView photoView, String item) {
                        // Each item is a path appended to a fixed remote base address.
                        return Uri.parse("http://image-bucket.example/" + item);
                    }
                });
            }
        }else if (type == 1){//本地
            ArrayList<Intent> imageList = getIntent().getParcelableArrayListExtra(KEY);
            if (imageList != null && !imageList.isEmpty()){
                mViewPager.setAdapter(new DraweePagerAdapter2<Intent>(imageList) {

                    @Override
                    public PipelineDraweeControllerBuilder convert(PhotoDraweeView photoView, PipelineDraweeControllerBuilder controller, Intent item) {
                        // Height is screen width divided by the item's aspectRatio, which must
                        // parse as a double; for example, width 1080 and ratio 1.5 give 720.
                        int h = (int) (DensityUtil.getIntance().getScreenWidth()/Double.parseDouble(item.getStringExtra("aspectRatio")));
                        return controller.setImageRequest(ImageRequestBuilder.
                                newBuilderWithSource(Uri.parse("file://com.syrimex.myss/" + item.getStringExtra("_imgPath")))
                                .setResizeOptions(new ResizeOptions(DensityUtil.getIntance().getScreenWidth(), h))
                                .build());
                    }

                });
            }

        }
        // The position defaults to 0 and is set before the indicator attaches, so the indicator
        // starts on that page.
        mViewPager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
        mIndicator.setViewPager(mViewPager);
    }

}
